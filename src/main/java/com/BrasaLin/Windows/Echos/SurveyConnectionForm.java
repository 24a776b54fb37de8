package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JTextField;

/**
 * The fields that name an Echos survey: the two parts of its connection name and the access
 * asked for.
 */
public class SurveyConnectionForm extends LinearLayoutWidget {

	protected JTextField pipeField;
	protected JTextField probeField;
	protected JTextField hostIdField;

	public SurveyConnectionForm() {
		super(Direction.Vertical, 3, null);
		try {
			pipeField = createSubTextField("", "", null);
			probeField = createSubTextField("", "", null);
			hostIdField = createSubTextField("", "0", null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public String getPipeName() {
		return pipeField.getText().trim();
	}

	public String getProbeName() {
		return probeField.getText().trim();
	}

	public int getHostId() {
		return Tools_Widget.extractInteger(hostIdField, 0, 0, Integer.MAX_VALUE);
	}
}
