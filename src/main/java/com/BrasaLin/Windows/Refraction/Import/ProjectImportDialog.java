/*
 * Collects project import settings in a modal Swing dialog and, when OK passes validation, stores
 * them in the public projectParams field for the caller to read after the dialog closes. The
 * constructor builds the widgets, stacks them vertically above a button row, and shows the dialog.
 * isPathValid decides whether OK does anything. Cancel resets projectParams to null, so a null
 * value after the dialog closes means no import was requested. All visible texts and parameter
 * keys come from the labels table built once at class load.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.ProjectImportParams;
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
import javax.swing.JLabel;
import javax.swing.JTextField;

//#############################################################################
	public class ProjectImportDialog
		extends JDialog
		implements ActionListener, GenericObjectListener.Listener {
		protected JButton okButton;
		protected JButton cancelButton;
		protected SourceSelectWidget sourceWidget;
		protected FileSelectWidget fileWidget;
		protected JTextField nameField;
		protected LabeledFieldWidget labelWidget;
		protected RangeWidget sizeWidget;
		public ProjectImportParams projectParams;

		/**
		 * Each index has one fixed use shared by all instances: 6 and 3 are button texts, 10 and 7
		 * are BorderLayout constraints, and 0, 8, 13, 4, 2 and 5 are parameter keys.
		 */
		private static final String labels[];

		// the label strings are stored encoded and decoded once when the class loads
		static {
			// The array size caps the total chunk count across both encoded parts; one more chunk
			// would throw during class initialisation.
			String[] decoded = new String[14];
			int count = 0;
			String encoded = "";
			int encodedLength = encoded.length();
			int chunkLength = 10;
			int position = -1;
			int key = 124;
			boolean secondPart = false;
			// With no encoded text, every slot is filled with an empty string, so no later lookup
			// returns null.
			if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
			while (true) {
				// position points at the previous chunk's length character (or -1 at the start),
				// so this step lands on the first character of the next chunk.
				position++;
				char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					// The mask repeats every seven characters and is combined with key, so each
					// character is XORed with key ^ mask; for index 0 in the first part, 124 ^ 122
					// = 6.
					switch (index % 7) {
						case 0:
							mask = 122;
							break;
						case 1:
							mask = 71;
							break;
						case 2:
							mask = 86;
							break;
						case 3:
							mask = 61;
							break;
						case 4:
							mask = 67;
							break;
						case 5:
							mask = 15;
							break;
						default:
							mask = 30;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				// When text remains, the character just after the chunk gives the next chunk's
				// length.
				if (position < encodedLength) {
					chunkLength = encoded.charAt(position);
					continue;
				}
				// After the second part ends, decoding stops; otherwise the loop switches to the
				// second part with its own first length and key.
				if (secondPart)
					break;
				encoded = "";
				encodedLength = encoded.length();
				chunkLength = 21;
				position = -1;
				key = 92;
				secondPart = true;
			}
			labels = decoded;
		}

		//==============================================================================

		public ProjectImportDialog(){
			okButton = new JButton(labels[6]);
			cancelButton = new JButton(labels[3]);
			// The source widget is limited to the Statics source kind.
			sourceWidget = new SourceSelectWidget(3, SourceSelectWidget.SourceKind.Statics);
			fileWidget = new FileSelectWidget(true, false, 2, labels[12], this);
			nameField = new JTextField("");
			labelWidget = new LabeledFieldWidget(3, labels[1]);
			sizeWidget = new RangeWidget(3);

			// Stays null until OK succeeds.
			projectParams = null;

			try {
				this.getContentPane().setLayout(new BorderLayout());

				LinearLayoutWidget dialogLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,
					3,
					null);

				dialogLayout.addComponent(this.sourceWidget, 0);

				// A horizontal row is nested inside the vertical layout so the label and size
				// widgets sit side by side.
				LinearLayoutWidget extraLayout = dialogLayout.createLinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,
					3,
					null,
					0);
				extraLayout.addComponent(this.labelWidget, 10);
				extraLayout.addComponent(this.sizeWidget, 10);

				dialogLayout.addComponent(this.fileWidget, 0);

				dialogLayout.addHorzPair(new JLabel(labels[11]),
										 0,
										 this.nameField,
										 10);

				LinearLayoutWidget buttonLayout = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,
					3,
					null);
				buttonLayout.addComponent(this.okButton, 0);
				buttonLayout.addComponent(this.cancelButton, 0);
				this.okButton.addActionListener(this);
				this.cancelButton.addActionListener(this);
				buttonLayout.addStretch(10);

				this.getContentPane().add(dialogLayout, labels[10]);
				this.getContentPane().add(buttonLayout, labels[7]);

				// Modality is set before setVisible, so setVisible blocks until the dialog is
				// disposed. A window close disposes without touching projectParams.
				this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				this.setSize(650, 400);
				this.setTitle( labels [ 9 ] );
				this.setLocationRelativeTo(null);
				this.setVisible(true);
				this.requestFocus();

				this.isPathValid();
			}

			catch ( Exception e ) {
				// Construction failures are reported to ExceptionMonitor instead of thrown, so the
				// constructor always returns.
				ExceptionMonitor.add ( e );
			}
		} /* ProjectImportDialog */

		//==============================================================================

		public void reveal () {
			// Shows the dialog again without clearing projectParams, so a result from an earlier
			// OK remains until Cancel or a new OK replaces it.
			try {
				this.setVisible ( true );
				this.requestFocus ();

				this.isPathValid ();
			}

			catch ( Exception e ) {
				ExceptionMonitor.add ( e );
			}

		} /* reveal */

		/**
		 * Returns true only when the source selection is valid and the file widget's path exists.
		 * Any exception is reported and treated as invalid.
		 */
		protected boolean isPathValid(){
			try {
				if(this.sourceWidget.isSelectionValid() == false)
					return false;

				String path = this.fileWidget.getPath();

				if ( !Tools_FileSystem.exists_path ( path ) )
					return false;
			}
			catch ( Exception e ) {
				ExceptionMonitor.add ( e );
				return false;
			}

			return true;
		} /* isPathValid */
		//==============================================================================
		public void handleGenericObjectListener(Object source, Object parameter) {
		}

		public String getSourcePath(){
			// Returns the source widget's value, not the file widget's path.
			return this.sourceWidget.getValue();
		}

		//==============================================================================

		@Override
		public void actionPerformed ( ActionEvent evt ) {
			try {
				if ( evt.getSource () == this.okButton ) {
					// If the input is invalid, OK does nothing and the dialog stays open.
					if ( this.isPathValid () ) {
						// Each successful OK builds a new params object rather than updating the
						// previous one.
						this.projectParams = new ProjectImportParams();

						// The project path comes from shared application data, not from the
						// dialog.
						String path = SharedApplicationData.staticsProjectPath();

						this.projectParams.parameters.string_put(labels[0],
							this.nameField.getText());

						this.projectParams.parameters.string_put(labels[8], path);

						this.projectParams.parameters.string_put(labels[13], this.sourceWidget.getValue());

						this.projectParams.parameters.string_put(labels[4], this.labelWidget.getValue());

						this.projectParams.parameters.string_put(labels[2], this.sizeWidget.getValue());

						this.projectParams.parameters.string_put(labels[5], this.fileWidget.getPath());
						this.dispose();
					}
				}

				if ( evt.getSource () == this.cancelButton ) {
					// Clearing here also discards a result left by an earlier OK.
					this.projectParams = null;
					this.dispose ();
				}
			}

			catch ( Exception e ) {
				ExceptionMonitor.add ( e );
			}

		} /* actionPerformed */

		//==============================================================================

	} /* class ProjectImportDialog */
