/*
 * Gathers statics import settings in a modal dialog and, on a valid OK, builds an
 * ImportStaticsAction and runs it at once through the RefractionSession singleton; no result is
 * kept for the caller. The constructor builds a vertical layout of source, file and label/size
 * widgets above a button row and shows the dialog. isInputValid gates OK: it needs a valid source
 * selection and an existing file. Cancel only disposes.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.Import.ImportStaticsAction;
import com.BrasaLin.Windows.Refraction.SourceSelectWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Windows.Shared.LabeledFieldWidget;
import com.BrasaLin.Windows.Shared.RangeWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

//#############################################################################
public class StaticsImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected JButton okButton;
	protected JButton cancelButton;
	protected FileSelectWidget fileWidget;
	protected SourceSelectWidget sourceWidget;
	protected LabeledFieldWidget labelWidget;
	protected RangeWidget sizeWidget;

	/**
	 * Indexes 1 and 11 are button texts, 8 and 5 are BorderLayout constraints, and 4, 0, 7, 9 and
	 * 3 are action parameter keys.
	 */
	private static final String labels[];

	// the label strings are stored encoded and decoded once when the class loads
	static {
		String[] decoded = new String[12];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int chunkLength = 11;
		int position = -1;
		// The first part uses key 104 and the second uses 69; for index 0, 104 ^ 56 = 80 is XORed
		// into the character.
		int key = 104;
		boolean secondPart = false;
		if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 98;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 15;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 73;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < encodedLength) {
				// The character after each chunk gives the next chunk's length.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = 14;
			position = -1;
			key = 69;
			secondPart = true;
		}
		labels = decoded;
	}
//==============================================================================

public StaticsImportDialog() {
	// fileWidget is created inside the try block, after the source widget has been added, unlike
	// the other widgets.
	okButton = new JButton(labels[1]);
	cancelButton = new JButton(labels[11]);
	sourceWidget = new SourceSelectWidget(3, SourceSelectWidget.SourceKind.Statics);
	labelWidget = new LabeledFieldWidget(3, labels[2]);
	sizeWidget = new RangeWidget(3);

	try {
		this.getContentPane().setLayout(new BorderLayout());

		LinearLayoutWidget dialogLayout = new LinearLayoutWidget(
			LinearLayoutWidget.Direction.Vertical,
			3,
			null);

		dialogLayout.addComponent(this.sourceWidget,0);

		//----------
		this.fileWidget = new FileSelectWidget(
			false,
			3,
			labels[10],
			this);
		dialogLayout.addComponent(this.fileWidget, 0);

		LinearLayoutWidget extraLayout = dialogLayout.createLinearLayoutWidget(
			LinearLayoutWidget.Direction.Horizontal,
			3,
			null,
			0);
		extraLayout.addComponent(this.labelWidget, 10);
		extraLayout.addComponent(this.sizeWidget, 10);

		LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
			LinearLayoutWidget.Direction.Horizontal,
			3,
			null);
		buttonLayout.addComponent(this.okButton,0);
		buttonLayout.addComponent(this.cancelButton,0);
		this.okButton.addActionListener(this);
		this.cancelButton.addActionListener(this);
		buttonLayout.addStretch(10);

		this.getContentPane().add(dialogLayout, labels[8]);
		this.getContentPane().add(buttonLayout, labels[5]);

		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack sets the preferred height first; the width is then forced to 650 while keeping that
		// height.
		this.pack();
		this.setSize(650, this.getSize().height);
		this.setTitle(labels[6]);
		this.setLocationRelativeTo(null);
		// Because the dialog is application modal, this call blocks until the dialog is disposed.
		this.setVisible(true);
		this.requestFocus();
	} catch (Exception e) {
		ExceptionMonitor.add(e);
	}
}

//==============================================================================

protected boolean isInputValid(){
	// Unlike the project dialog, this requires an existing file via exists_file, not just an
	// existing path.
	try {
		if(this.sourceWidget.isSelectionValid() == false)
			return false;

		String imported_path = this.fileWidget.getPath();
		if (Tools_FileSystem.exists_file(imported_path) == false) {
			return false;
		}
	} catch (Exception e){
		ExceptionMonitor.add(e);
		return false;
	}

	return true;
}

//==============================================================================

public void handleGenericObjectListener(Object source, Object parameter) {
}

//==============================================================================

@Override
public void actionPerformed(ActionEvent evt) {
	try {
		if (evt.getSource() == this.okButton) {
			// Invalid input leaves the dialog open with no feedback.
			if (!this.isInputValid())
				return;

			ActionList actions = new ActionList();
			ImportStaticsAction action = new ImportStaticsAction();
			// The project path comes from shared application data, not from the dialog.
			String path = SharedApplicationData.staticsProjectPath();
			action.parameters.string_put(labels[4], path);

			action.parameters.string_put(
				labels[0],
				this.sourceWidget.getValue());

			action.parameters.string_put(
				labels[7],
				this.labelWidget.getValue());

			action.parameters.string_put(
				labels[9],
				this.sizeWidget.getValue());

			action.parameters.string_put(
				labels[3],
				this.fileWidget.getPath());

			actions.add(action);
			// The action is executed before dispose, so if execute throws, the exception is
			// reported and the dialog stays open.
			com.BrasaLin.Refraction.RefractionSession.getInstance().execute(action);

			this.dispose();
		}

		if (evt.getSource() == this.cancelButton) {
			this.dispose();
		}
	} catch (Exception e) {
		ExceptionMonitor.add(e);
	}
}

//==============================================================================

}
