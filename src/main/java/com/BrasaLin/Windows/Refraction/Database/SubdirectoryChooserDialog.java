package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

public class SubdirectoryChooserDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    private static final String[] decodedStrings;

    // Decodes the string table used by this dialog
    static {
        String[] result = new String[18];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
            .length();
        char chunkLength = '\u0005';
        int position = -1;
        if (encodedLength == 0) { java.util.Arrays.fill(result, ""); decodedStrings = result; } else
        l1: while (true) {
            int seed = 41;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int state = -1;
            while (true) {
                int mode = state;
                int unusedMode = state;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] charArray = chars;
                int key = seed;
                int charIndex = 0;
                while (true) {
                    int count = charCount;
                    char[] unusedChars = charArray;
                    int keyCopy = key;
                    charCount = count;
                    if (count <= charIndex) {
                        String decoded = new String(charArray).intern();
                        int keyValue = charCount;
                        switch (mode) {
                            case 0:
                                result[index++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                decodedStrings = result;
                                break l1;
                            default:
                                result[index++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue l1;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u0011';
                                position = -1;
                                break;
                        }
                        seed = 53;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        state = 0;
                        break;
                    }
                    char[] chars2 = charArray;
                    int keyValue2 = key;
                    int idx = charIndex;
                    char ch = chars2[idx];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 98;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 65;
                            break;
                        case 3:
                            mask = 79;
                            break;
                        case 4:
                            mask = 45;
                            break;
                        case 5:
                            mask = 64;
                            break;
                        default:
                            mask = 117;
                            break;
                    }
                    chars2[idx] = (char) (ch ^ (keyValue2 ^ mask));
                    charIndex++;
                }
            }
        }
    }

	protected JButton cancelButton;
	protected JButton saveButton;
	protected JButton selectButton;
	protected JList directoryList;
	protected JLabel currentLabel;
	protected ArrayList<String> subdirectories;
    protected RefractionSession refractionProject;

	public SubdirectoryChooserDialog() {

		cancelButton = new JButton(decodedStrings[13]);
		directoryList = new JList();
		currentLabel = new JLabel();

		try {
            refractionProject = RefractionSession.getInstance();

            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget chooserWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			JLabel chooserTitle = new JLabel(decodedStrings[14]);
			chooserWidget.addComponent(chooserTitle, 0);

            refractionProject = RefractionSession.getInstance();
			currentLabel.setText(decodedStrings[16] + refractionProject.projectName());
			currentLabel.setForeground(Color.BLUE);
			Tools_FontChanger.changeSizeOfFont(currentLabel, 1);
			currentLabel.setBorder(BorderFactory.createRaisedBevelBorder());

			chooserWidget.addComponent(currentLabel, 0);

            chooserWidget.addComponent(new JScrollPane(directoryList), 10);

			saveButton = chooserWidget.createButton(decodedStrings[10], this, 0);
			selectButton = chooserWidget.createButton(decodedStrings[5], this, 0);

			loadSubdirectories();

			LinearLayoutWidget actionsWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

            actionsWidget.addStretch(10);
			actionsWidget.addComponent(cancelButton, 0);
            actionsWidget.addStretch(10);

			cancelButton.addActionListener(this);

			getContentPane().add(chooserWidget, decodedStrings[1]);
			getContentPane().add(actionsWidget, decodedStrings[0]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			setTitle(decodedStrings[8]);
			setLocationRelativeTo(null);

			setVisible(true);
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadSubdirectories() {
		try {
			String directory = refractionProject.getProjectsFolder();
            subdirectories = Tools_FileSystem.subdirectories(directory, false);
			directoryList.setListData(subdirectories.toArray());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


    public void handleGenericObjectListener(Object sender, Object arg) {
    }


    protected void copyToNewDirectory() {
		// Unloads the current session, creates a fresh database in the new subdirectory,
		// copies the current files into it, switches to it and records the change in the history
        try {
			JOptionPane.showMessageDialog(null, decodedStrings[15], "", JOptionPane.INFORMATION_MESSAGE);
			
			String newSubdirectory = JOptionPane.showInputDialog(null, decodedStrings[7], decodedStrings[9], JOptionPane.PLAIN_MESSAGE);
            if (newSubdirectory == null) {
				return;
			}
            if (newSubdirectory.length() < 1) {
				return;
			}

            String directory = refractionProject.getProjectsFolder();
			String newDirectory = Tools_FileSystem.confirmSubDirectoryExists(directory, newSubdirectory);
            if (newDirectory == null) {
				JOptionPane.showMessageDialog(null, decodedStrings[17], decodedStrings[2], JOptionPane.ERROR_MESSAGE);
				return;
			}

            String oldSubdirectory = refractionProject.projectPath();
            String oldDirectory = refractionProject.projectName();

            refractionProject.unload();

			String filename = newDirectory + decodedStrings[6];
			DatabaseConnection con = JdbcHelper.createForDefaultDriver(false, filename);
            con.createTable(refractionProject.shotTable());
            con.exportInsertStatements(refractionProject.shotTable(), 0);
            con.createTable(refractionProject.receiverTable());
            con.exportInsertStatements(refractionProject.receiverTable(), 0);
            con = null;
			System.gc();

			Tools_FileSystem.copySubdirectory(oldSubdirectory, newDirectory, decodedStrings[11]);

            refractionProject.switchSubdirectory(newSubdirectory);

            History history = RefractionSession.getInstance().getProjectData().getHistory();
            history.addWithTime(decodedStrings[3]);
            history.add(decodedStrings[12] + oldDirectory);
            history.add(decodedStrings[4] + newSubdirectory);
            history.save();

            dispose();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}



	@Override
	public void actionPerformed(ActionEvent e) {
        try {
			
			if (e.getSource() == selectButton) {

				int index = directoryList.getSelectedIndex();
				if (index < 0) {
					return;
				}
				String selectedSubdirectory = subdirectories.get(index);

                if (selectedSubdirectory.equalsIgnoreCase(refractionProject.projectName())) {
					return;
				}

                refractionProject.switchSubdirectory(selectedSubdirectory);

                dispose();
				return;
			}

			if (e.getSource() == saveButton) {
				copyToNewDirectory();
				return;
			}
			
			if (e.getSource() == cancelButton) {
				dispose();
				return;
			}
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
    }
}
