package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Volume.VolumeProject;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget
	implements DocumentListener
{
	protected GenericObjectListener changeListeners = new GenericObjectListener();
	protected JTextField nameField = new JTextField("");
	protected JLabel statusLabel = new JLabel("", 2);
	protected JLabel pathLabel = new JLabel("", 2);

	private static int[] buffer;

	private static final String[] messages;

	// Decodes the string table: two packed blocks of length-prefixed entries, each masked with a rotating key.
	static {
		String[] decoded = new String[10];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0005';
		setBuffer(null);
		int pos = -1;
		int key = 10;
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
						mask = 4;
						break;
					case 2:
						mask = 125;
						break;
					case 3:
						mask = 102;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 116;
						break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '$';
			pos = -1;
			key = 45;
		}
		messages = decoded;
	}

	public VolumeNameWidget(int gap) {
		super(gap, messages[5]);
		try {
			nameField.getDocument().addDocumentListener(this);

			int row = 0;
			addComponent(new JLabel(messages[0]), row, 0, 0.0, 0.0);
			addComponent(nameField, row, 1, 0.0, 10.0);
			row++;

			addComponent(new JLabel(messages[1]), row, 0);
			addComponent(statusLabel, row, 1, 1.0, 10.0);
			row++;

			addComponent(new JLabel(messages[9]), row, 0, 0.0, 0.0);
			addComponent(pathLabel, row, 1, 1.0, 10.0);
			Tools_FontChanger.changeSizeOfFont(pathLabel, -2);
			row++;
			validateName();
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public GenericObjectListener getChangeListeners()
	{
		return changeListeners;
	}

	public String getEnteredName()
	{
		return nameField.getText();
	}

	public boolean validateName()
	{
		boolean nameIsValid = false;
		int[] oriBuffer = getBuffer();

		try {
			String name = nameField.getText();
			statusLabel.setText("");
			if (name.length() < 3) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[8]);
			}
			else if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[6]);
			}
			else if (Tools_Strings.startsWithNumber(name)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[3]);
			}
			else {
				String workDirectory = VolumeProject.getInstance().getWorkDirectory();
				String fullPath = workDirectory + "" + name;
				pathLabel.setText(fullPath);
				if (Tools_FileSystem.exists_path(fullPath)) {
					statusLabel.setForeground(Color.red);
					statusLabel.setText(messages[7]);
				}
				else {
					statusLabel.setForeground(Color.blue);
					statusLabel.setText(messages[4]);
					nameIsValid = true;
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			statusLabel.setText(messages[2]);
			if (oriBuffer != null) {
				RefractionSession.setFlags(new int[3]);
			}
		}

		return nameIsValid;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try {
			validateName();
			changeListeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try {
			validateName();
			changeListeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try {
			validateName();
			changeListeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public static void setBuffer(int[] buffer)
	{
		VolumeNameWidget.buffer = buffer;
	}

	public static int[] getBuffer()
	{
		return buffer;
	}
}
