/*
 * Modal dialog that gathers a folder and a list of SEG-Y files and turns them into a SegyImport
 * action on the shared RefractionSession. A caller runs showDialog, which resets confirmed and
 * blocks in setVisible until Import or Cancel disposes the window; confirmed then tells which was
 * pressed. importSelectedFiles keeps only files that Segy accepts and that the project's file
 * table does not already record, shows an error when none remain, and otherwise executes the
 * import. Its interface strings, layout positions and parameter keys all come from the static
 * labels table, filled when the class is initialized.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
// Members
	protected RefractionSession project;
	protected FileSelectWidget fileChooser;
	protected FileListWidget fileList;
	/**
	 * labels is filled by the static initializer when the class is initialized, before any
	 * instance field initializer reads labels[5] or labels[6].
	 */
	protected JButton importButton = new JButton(labels[5]), cancelButton = new JButton(labels[6]);
	/**
	 * True only after Import was pressed; showDialog sets it back to false each time.
	 */
	public boolean confirmed = false;


// Constructor	
	public SegyImportDialog()
	{
	// Default construction
		try
		{
			// Basic construction
				this.project = RefractionSession.getInstance();
				this.getContentPane().setLayout(new BorderLayout());
				LinearLayoutWidget linearLayout1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
				
		
			// Open file select interface
				this.fileChooser = new FileSelectWidget(false,false,3,labels[4],this);
				linearLayout1.addComponent(this.fileChooser,0);
				
			// Create file list interface
				this.fileList = new FileListWidget(labels[0]);
				linearLayout1.addComponent(this.fileList, 10);

			// Add button panel
				LinearLayoutWidget linearLayout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null);
				
				linearLayout2.addComponent(this.importButton,0);
				linearLayout2.addComponent(this.cancelButton,0);
				linearLayout2.addStretch(10);
				
			// Add action listeners
				this.importButton.addActionListener(this);
				this.cancelButton.addActionListener(this);
			
			// Finalize
				this.getContentPane().add(linearLayout1, labels[1]);
				this.getContentPane().add(linearLayout2, labels[2]);
				this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				// Closing the window only hides it, which also ends the modal wait, with confirmed
				// left false.
				this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
				// pack runs before setLocationRelativeTo so the window is centred at its packed
				// size.
				this.pack();
				this.setTitle(labels[11]);
				this.setLocationRelativeTo(null);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

// Accessors
	public ArrayList<String> getFileList()
	{
		return (this.fileList.getFiles());
	}
	public String getFilePath()
	{
		// The chooser's path, used as the import's home folder here and as the header dictionary
		// by the binned import.
		return (this.fileChooser.getPath());
	}

// Dialog
	public void showDialog()
	{
		try
		{
			// Reset first so a confirm from an earlier showing does not carry over into this one.
			this.confirmed = false;
			this.setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	public void handleGenericObjectListener(Object param1, Object param2)
	{
	}
	
// State control
	protected boolean importSelectedFiles()
	{
		String[] format = SourceSelectWidget.SourceKind.kinds();
		
		try
		{
		// Create import action
			SegyImport sgyImp;
			ArrayList<String> fileList;
			String homeDir;
			
			sgyImp = new SegyImport();
			homeDir = this.fileChooser.getPath();
			fileList = this.getFileList();
			
			// The home folder is stored under the key labels[3].
			sgyImp.parameters.string_put(SegyImportDialog.labels[3], homeDir);
			
		// Import files
			{
			// Skip files that already exist in the project database
			
			// Check for existing files, and add file to import file list parameter
				String f;
				ArrayList<String> filesToImport;
				boolean fileExists;
				
				filesToImport = new ArrayList<String>();
				for (String itemTemp_1 : fileList) 
				{
					Segy sgy;
					f = itemTemp_1;
					fileExists = false;
					
				// Get file database table
				{
					String fileDbPath;
					String[] columnLabels = labels;
					int colindPathTemp;
					int colindFileTemp;
					Table_Abstract fileDb;
					
					// The project's file table is read again for each listed file, from the
					// project path with the table name labels[8].
					fileDbPath = RefractionSession.getInstance().projectPath() + "";
					fileDb = Table_Memory.readTable(fileDbPath, columnLabels[8]);
					colindPathTemp = fileDb.column_indexOfColumn(columnLabels[10]);
					colindFileTemp = fileDb.column_indexOfColumn(columnLabels[9]);
				
				// Search existing files
					for(int i1=0; i1<fileDb.row_count(); i1++)
					{
						String s;

						// Each row joins its file column and path column, and any row equal to the
						// listed path, ignoring case, marks the file as already in the project.
						s = fileDb.getString(i1, colindFileTemp) 
							+ "" + fileDb.getString(i1, colindPathTemp);
						if (s.equalsIgnoreCase(f) == true)
						{
							fileExists = true;
						}
					}
				}
					
				// Check if file is valid 
				
					sgy = new Segy();
					sgy.setFileName(f,true);
					// A file is kept only if Segy accepts it and no row matched; the same path
					// listed twice is kept twice, since only the file table is searched.
					if (sgy.isFileOK())
					{
						if (fileExists == false)
						{
							filesToImport.add(f);
						}
					}

				}
				
			// Error check
				if (filesToImport.size()<1)
				{
					// With nothing left to import, an error message is shown and false returned
					// without running any action.
					String errorTitle, errorMsg;
					
					errorMsg = labels[13];
					errorTitle = labels[7];
					JOptionPane.showMessageDialog(null,errorMsg,errorTitle,JOptionPane.ERROR_MESSAGE);
					return (false);
				}
				
			// Apply list to import parameters
				sgyImp.parameters.stringList_put(SegyImportDialog.labels[12], filesToImport);
			}
		
		// Run import action
			this.project.execute(sgyImp);
			// True once the action has been handed to execute; any exception above returns false
			// instead.
			return (true);
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);return (false);}
	}
	
// Action performed
	@Override
	public void actionPerformed(ActionEvent evt) {
		try
		{
			if (evt.getSource() == this.importButton)
			{
				// Set before dispose so the value is already in place when the modal setVisible
				// returns.
				this.confirmed = true;
				this.dispose();
			}
			else if (evt.getSource() == this.cancelButton)
			{
				this.dispose();
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

// Encoded interface strings
	private static final String[] labels;
	static
	{
		String[] decoded = new String[14];
		// The second call starts at the index the first one returned, so both sources fill the one
		// 14-slot array.
		int count = decodeLabels(decoded, 0, "", '\u0011', 87);
		decodeLabels(decoded, count, "", '\b', 21);
		labels = decoded;
	}

	// Decodes length-prefixed chunks of data into target, starting at index; returns the next free index
	private static int decodeLabels(String[] target, int index, String data, int chunkLength, int key)
	{
		int position = -1;
		// An empty data string fills every slot from index to the end with empty strings and
		// returns the array length.
		if (data.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
		while (true)
		{
			// position starts at -1 so the first chunk begins at 0; later the increment steps past
			// the length character read at the end of the previous pass.
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 98; break;
					case 1: mask = 42; break;
					case 2: mask = 87; break;
					case 3: mask = 17; break;
					case 4: mask = 67; break;
					case 5: mask = 116; break;
					default: mask = 78; break;
				}
				// Each character is XORed with key XOR a mask chosen by its place in the chunk
				// modulo 7, so applying the same step twice gives back the original character.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			// With a first chunk of length 3, position moves from 0 to 3; the character at 3 gives
			// the next length n, and the next chunk covers 4 to 3 + n.
			position += chunkLength;
			if (position >= data.length())
			{
				return (index);
			}
			chunkLength = data.charAt(position);
		}
	}
}
