package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackWidget;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The volume stack (VolumeStackWidget: stack panel with first breaks, and the stack trace table of
 * the current volume) as a component window. ToolsMenu opens it through the component manager,
 * which creates it by its public no-arg constructor.
 */
public class VolumeWindow extends JPanel {

	protected VolumeStackWidget stackWidget;

	public VolumeWindow() {
		super(new BorderLayout());
		try {
			stackWidget = new VolumeStackWidget();
			add(stackWidget, BorderLayout.CENTER);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
