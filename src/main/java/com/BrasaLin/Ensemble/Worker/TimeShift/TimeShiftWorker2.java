package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class TimeShiftWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener,
		ActionListener, Messenger.Listener {

	protected Ensemble ensemble = null;

	protected JTabbedPane tabbedPane;

	// -------------------------
	// event widget parameters
	// -------------------------

	protected ArrayList<ParameterWidget> tabPanels;
	protected ArrayList<JCheckBox> checkBoxes;
	protected ArrayList<JTextField> textFields;

	protected ArrayList<String> keys;
	protected ArrayList<String> valueKeys;
	protected ArrayList<String> shiftKeys;
	protected ArrayList<String> enabledKeys;

	private static final String[] STRINGS;

	// decodes the packed string table
	static {
		String[] strings = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0006';
		int position = -1;
		int key = 108;
		boolean secondPart = false;
		if (packedLength == 0) java.util.Arrays.fill(strings, ""); else
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int j = 0; j < chars.length; j++) {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 54;
						break;
					case 1:
						mask = 84;
						break;
					case 2:
						mask = 121;
						break;
					case 3:
						mask = 82;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 102;
						break;
					default:
						mask = 15;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001a';
			position = -1;
			key = 25;
			secondPart = true;
		}
		STRINGS = strings;
	}

 	public TimeShiftWorker2() { 

 		keys = new ArrayList<String>();
		valueKeys = new ArrayList<String>();
		shiftKeys = new ArrayList<String>();
		enabledKeys = new ArrayList<String>();

		try {
			title = STRINGS[10];
			category = STRINGS[11];
			description = STRINGS[18];
			enabled = true;

			for (int i = 0; i < 4; ++i) {
				keys.add(STRINGS[17] + Integer.toString(i));
				valueKeys.add(STRINGS[13] + Integer.toString(i));
				shiftKeys.add(STRINGS[0] + Integer.toString(i));
				enabledKeys.add(STRINGS[3] + Integer.toString(i));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

 	}

	/**
	 * Returns a String unique to this class.
	 * 
	 * @return unique id
	 */
	@Override
	public String uniqueID() {
		return STRINGS[19];
	}

	/**
	 * Calls onDataChanged when the columns or the project version change.
	 */
	public void handleMessenger(Messenger.Message event, Object source, Object object) {
		try {
			if (event == Messenger.Message.ColumnsModified || event == Messenger.Message.ProjectVersionChanged) {
				onDataChanged();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object caller, Object object) {
		try {
			RefractionSession.init();
			broadcast(this, STRINGS[14]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		try {
			for (int i = 0; i < tabPanels.size(); ++i) {

				if (event.getSource() == checkBoxes.get(i)) {
					parameters.bool_put(enabledKeys.get(i), checkBoxes.get(i).isSelected());
				}

				if (event.getSource() == textFields.get(i)) {
					parameters.double_put(shiftKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
				}
			}

			broadcast(this, STRINGS[5]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Pushes the values of the editor widgets into the parameters.
	 */
	@Override
	public void getParametersFromWidget() {

		try {
			if (tabbedPane == null) {
				return;
			}

			RefractionSession.init();

			for (int i = 0; i < tabPanels.size(); ++i) {
				parameters.bool_put(enabledKeys.get(i), checkBoxes.get(i).isSelected());
				parameters.double_put(shiftKeys.get(i), Double.parseDouble(textFields.get(i).getText()));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * This worker has an editor widget.
	 * 
	 * @return true
	 */
	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * Builds the tabbed editor on first use and returns it.
	 */
	@Override
	public JComponent editorWidget() throws Exception {

		try {
			if (tabbedPane == null) {

				tabbedPane = new JTabbedPane();

				checkBoxes = new ArrayList<JCheckBox>();
				textFields = new ArrayList<JTextField>();

				tabPanels = new ArrayList<ParameterWidget>();

				for (int i = 0; i < keys.size(); ++i) {

					LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

					tabbedPane.addTab(String.format(STRINGS[15], Integer.valueOf(i + 1)), layout);

					ParameterWidget pw = new ParameterWidget(null, 0, parameters, this, keys.get(i), valueKeys.get(i),
							STRINGS[1], STRINGS[20]);

					JCheckBox checkBox = new JCheckBox(STRINGS[12]);
					checkBox.addActionListener(this);
					checkBoxes.add(checkBox);

					JTextField textField = new JTextField(STRINGS[2]);
					textField.addActionListener(this);
					textFields.add(textField);

					tabPanels.add(pw);

					pw.addSimple(2, new JLabel(STRINGS[16]), textField);
					pw.addSimple(3, new JLabel(" "), checkBox);

					layout.addComponent(pw, 0);

					double value = parameters.double_get(shiftKeys.get(i),1.0);
					textField.setText(Double.toString(value));
					boolean enabled = parameters.bool_get(enabledKeys.get(i),false);
					checkBox.setSelected(enabled);

					layout.addStretch(10);
				}

				onDataChanged();

				Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);

				Messenger.singleton().addListener(this);
			}

			return tabbedPane;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Called after the editor is built and when the columns or the project version change.
	 * Does nothing here.
	 */
	protected void onDataChanged() {
	}

	// -------------------
	// other
	// -------------------

	public boolean requiresTraceTableColumns() {

		try {
			for (int i = 0; i < keys.size(); ++i) {

				String key = parameters.string_get(keys.get(i), STRINGS[7]);
				boolean enabled = parameters.bool_get(enabledKeys.get(i), false);

				if (!enabled) {
					continue;
				}

				if (key.equalsIgnoreCase(STRINGS[8])) {
					return true;
				}
			}

			return false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// -------------------
	// business method code
	// -------------------

	protected void work(Ensemble input) throws Exception {

		try {
			ensemble = input;

			if (tabbedPane != null) {
				for (int i = 0; i < shiftKeys.size(); ++i) {
					double time = Double.parseDouble(textFields.get(i).getText());
					parameters.double_put(shiftKeys.get(i), time);
				}
			}

			for (int i = 0; i < keys.size(); ++i) {

				String key = parameters.string_get(keys.get(i), STRINGS[9]);
				String valueKey = parameters.string_get(valueKeys.get(i), STRINGS[9]);
				double timeShift = parameters.double_get(shiftKeys.get(i), 1.0);
				boolean enabled = parameters.bool_get(enabledKeys.get(i), false);

				if ( (enabled) && ( ensemble.dictionary().containsEntry(key, valueKey) ) ) {

					int index = ensemble.dictionary().getEntryIndex(key, valueKey);

					for (int iTrace = 0; iTrace < ensemble.traceCount(); ++iTrace) { 

						EnsembleTrace trace = ensemble.trace(iTrace);

						double val = trace.header().getDouble(index);

						double timeShiftMsec = timeShift * val;

						trace.data().addShiftToFirstSampleCoord((float) timeShiftMsec);

					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}

	}

	// -------------------
	// outputs
	// -------------------

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		if (index == 0) {
			return ensemble != null;
		} else {
			return false;
		}
	}

	public String outputName(int index) throws Exception {
		if (index == 0) {
			return STRINGS[4];
		}
		return STRINGS[6];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		if (index == 0) {
			return ensemble;
		}
		return null;
	}

	/**
	 * Nothing to reload.
	 */
	public void reloadEditorWidgetFromParams() { }

}
