/*
 * Modal dialog that gathers a volume name, a stack type, a SEG-Y file path and a second path from
 * a file widget, and rechecks them on each change. When OK is pressed and the checks pass, it
 * queues a SegyImport3 action on the VolumeProject singleton, with those values as string
 * parameters. Changes from the name and stack widgets, the browse button and the OK button all run
 * updateOkState. That method clears the message line, reruns the name, file and Segy checks, and
 * enables OK only when all of them pass. The labels table, filled once in the static block,
 * supplies the captions, messages and parameter keys.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImport3;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Tools.IconLibrary;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Windows.Shared.LabeledFieldWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyImportDialog extends JDialog
	implements ActionListener, GenericObjectListener.Listener
{
	protected JButton okButton,cancelButton;
	protected VolumeNameWidget nameWidget;
	protected FileSelectWidget fileWidget;
	protected LabeledFieldWidget stackWidget;
	/**
	 * Read-only field: only the browse handler sets its text, so validation only sees a path
	 * picked through the chooser.
	 */
	protected JTextField filePathField;
	protected JButton browseButton;
	protected JLabel messageLabel;

	/**
	 * Looked up by position, so every index used below depends on the order in which the static
	 * block stores its entries.
	 */
	private static final String[] labels;

	// Decodes the string table: two packed blocks of length-prefixed entries, each masked with a rotating key.
	static {
		String[] decoded = new String[20];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\t';
		// Starting at -1 lets the first entry begin at index 0 with the preset length, because the
		// loop steps pos before reading.
		int pos = -1;
		int key = 42;
		boolean secondBlock = false;
		if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 36;
						break;
					case 1:
						mask = 20;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 70;
						break;
					case 4:
						mask = 43;
						break;
					case 5:
						mask = 103;
						break;
					default:
						mask = 104;
						break;
				}
				// Each char is XORed with the block key combined with one of seven masks, picked
				// by the char's position in its entry, so the masks repeat every seven chars.
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			// The char right after an entry holds the next entry's length; reaching the end of the
			// data ends the current block.
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// When the first block ends, the loop resets to the second block with its own key; the
			// end of the second block stops the loop.
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\t';
			pos = -1;
			key = 118;
		}
		labels = decoded;
	}

	public SegyImportDialog()
	{
		okButton = new JButton(labels[8]);
		cancelButton = new JButton(labels[3]);
		nameWidget = new VolumeNameWidget(3);
		stackWidget = new LabeledFieldWidget(3, labels[11]);
		messageLabel = new JLabel(" ");

		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			mainLayout.addComponent(nameWidget, 0);
			mainLayout.addComponent(stackWidget, 0);
			stackWidget.getListener().addListener(this);
			mainLayout.addComponent(createFilePanel(), 0);
			fileWidget = new FileSelectWidget(false, 3, labels[12], this);
			mainLayout.addComponent(fileWidget, 10);
			nameWidget.getChangeListeners().addListener(this);
			
			LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonLayout.addStretch(10);

			getContentPane().add(mainLayout, labels[13]);
			getContentPane().add(buttonLayout, labels[16]);
			updateOkState();
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// 1 is WindowConstants.HIDE_ON_CLOSE, so the close box only hides the dialog, while
			// the OK and cancel handlers dispose it.
			setDefaultCloseOperation(1);
			pack();
			// Keeps the packed height but fixes the width at 650 pixels.
			setSize(650, getSize().height);
			setTitle(labels[10]);
			setLocationRelativeTo(null);
			updateOkState();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createFilePanel()
	{
		JComponent panel = null;

		try {
			LinearLayoutWidget filePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[6]);
			LinearLayoutWidget fileRow = filePanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			filePathField = fileRow.createTextField("", null, 10);
			filePathField.setEditable(false);
			browseButton = IconLibrary.addButton(fileRow, ButtonType.FileOpen, "", this);
			LinearLayoutWidget messageRow = filePanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			messageRow.addComponent(messageLabel, 10);
			panel = filePanel;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return panel;
	}

	protected boolean validateInputs()
	{
		boolean valid = false;

		try {
			String fileName = filePathField.getText();
			// Cleared first so that a message from an earlier check never outlives the current
			// result.
			messageLabel.setText(" ");
			// Checks run in order and stop at the first failure: empty path, missing file, a file
			// name rejected by Segy_Dictionary, then the post-stack test. Only the last branch
			// sets valid.
			if (fileName.isEmpty()) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(labels[17]);
			}
			else if (!Tools_FileSystem.exists_file(fileName)) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(labels[4]);
			}
			else {
				Segy_Dictionary dict = new Segy_Dictionary();
				dict.setOpenFileName(fileName);
				if (!dict.isFileNameValid()) {
					messageLabel.setForeground(Color.red);
					messageLabel.setText(labels[2]);
				}
				else {
					// The file is tested as post-stack when the stack widget's text matches
					// labels[1], ignoring case; any other value tests it as not post-stack.
					boolean isPostStack = stackWidget.getValue().equalsIgnoreCase(labels[1]);
					if (!dict.isValidPostStack(isPostStack)) {
						messageLabel.setForeground(Color.red);
						// Here the dictionary's own error text is shown instead of a fixed label.
						messageLabel.setText(dict.errorMessage);
					}
					else {
						messageLabel.setForeground(Color.blue);
						messageLabel.setText(labels[5]);
						valid = true;
					}
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		return valid;
	}

	public void showDialog()
	{
		try {
			// Because the dialog is application modal, setVisible blocks until the dialog is
			// hidden or disposed, so the next two calls run only after it closes.
			setVisible(true);

			requestFocus();
			updateOkState();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected boolean updateOkState()
	{
		boolean isOkState = false;

		try {
			messageLabel.setText(" ");
			// OK starts disabled, so if any check below throws, it stays disabled.
			okButton.setEnabled(false);
			isOkState = true;
			// The checks do not short-circuit: validateInputs still runs when the name is invalid,
			// so the message line always reports on the file.
			if (!nameWidget.validateName()) {
				isOkState = false;
			}
			if (!validateInputs()) {
				isOkState = false;
			}

			// This is a separate check on the file widget's path, not on the path field; both
			// paths must pass.
			Segy segy = new Segy();
			segy.setFileName(fileWidget.getPath());
			if (!segy.isFileOK()) {
				isOkState = false;
			}

			okButton.setEnabled(isOkState);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			isOkState = false;
		}

		return isOkState;
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try {
			// Sender and data are ignored; any notice from a registered widget reruns the whole
			// check.
			updateOkState();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			if (e.getSource() == browseButton) {
				FileNameExtensionFilter filter = new FileNameExtensionFilter(labels[9], Segy_Dictionary.EXTENSIONS);
				String fileName = Tools_Chooser.getFileName(labels[7], filter);
				// Null means the chooser was closed without a choice, so the field keeps its old
				// path.
				if (fileName == null) {
					return;
				}
				filePathField.setText(fileName);
				updateOkState();
			}

			if (e.getSource() == okButton) {
				// Files are rechecked at the moment OK is pressed, so a file removed since the
				// last check blocks the import.
				if (!updateOkState()) {
					return;
				}

				SegyImport3 action = new SegyImport3();
				String importFolder = VolumeProject.getInstance().getWorkDirectory();

				action.parameters.string_put(labels[18], stackWidget.getValue());
				action.parameters.string_put(labels[15], importFolder);
				action.parameters.string_put(labels[0], nameWidget.getEnteredName());
				action.parameters.string_put(labels[14], filePathField.getText());
				action.parameters.string_put(labels[19], fileWidget.getPath());
				
				// The action is handed to the project and the dialog is disposed; the dialog
				// itself does not run the import.
				VolumeProject.getInstance().addAction(action);
				dispose();
			}

			if (e.getSource() == cancelButton) {
				dispose();
				return;
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
