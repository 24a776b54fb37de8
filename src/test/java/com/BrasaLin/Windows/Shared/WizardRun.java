package com.BrasaLin.Windows.Shared;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

import com.BrasaLin.Windows.Wizard.WizardDialog;

/**
 * Runs a button that shows a wizard as a user would: clicks it on the event thread without
 * waiting on the modal wizard, lets the test fill in and close the wizard it shows (on the event
 * thread), then waits until the button's handler has ended. The test sets its own timeout.
 */
public class WizardRun
{
	public static void run(AbstractButton button, Consumer<WizardDialog> fill) throws Exception
	{
		boolean[] done = { false };
		SwingUtilities.invokeLater(() -> { button.doClick(); done[0] = true; });
		WizardDialog wizard = null;
		while (wizard == null)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof WizardDialog && w.isShowing())
					wizard = (WizardDialog) w;
		}
		WizardDialog shown = wizard;
		SwingUtilities.invokeAndWait(() -> fill.accept(shown));
		// the button's handler goes on once the wizard is closed
		while (!done[0])
			Thread.sleep(50);
	}

	/** the wizard's next button (the arrow to the east, outside the scroll bars) **/
	public static void next(WizardDialog wizard)
	{
		for (BasicArrowButton b : all(wizard, BasicArrowButton.class))
			if (b.getDirection() == SwingConstants.EAST && SwingUtilities.getAncestorOfClass(JScrollBar.class, b) == null)
				b.doClick();
	}

	/** the wizard's OK button, which finishes its last page **/
	public static void finish(WizardDialog wizard)
	{
		for (JButton b : all(wizard, JButton.class))
			if (UIManager.getString("OptionPane.okButtonText").equals(b.getText()))
				b.doClick();
	}

	/** every component of the kind inside c, c included **/
	public static <T> List<T> all(Component c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				found.addAll(all(k, type));
		return found;
	}
}
