/*
 * Shows a RefractionPanel in an application-modal dialog and disposes the dialog when the panel
 * reports that it closed or failed. The constructor builds and shows the dialog. Its interface
 * strings come from a static table that is decoded when the class loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class PanelHostDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RefractionPanel.PanelListener
{
// Members
	protected RefractionPanel panel;
	protected int status = 0;
	
// Constructor	
	public PanelHostDialog(boolean interactive, boolean enableImport)
	{
	// Default construction
		try
		{
			// The panel gets this dialog as its listener, which is how onClose and onFailure are
			// reached.
			this.panel = new RefractionPanel(interactive, this, enableImport);
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(this.panel, labels[2]);
			
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setSize(650, 750);
			this.setTitle(labels[1]);
			this.setLocationRelativeTo(null);
			// For a modal dialog this call blocks until the dialog is disposed, so all setup must
			// come before it.
			this.setVisible(true);
			this.requestFocus();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

// Dialog
	public void handleGenericObjectListener(Object param1, Object param2)
	{
	}

// Panel
	@Override
	public void onClose(RefractionPanel sender)
	{
		try
		{
			this.dispose();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	@Override
	public void onFailure(RefractionPanel sender)
	{
		try
		{
			// Reports the failure on standard output before closing.
			System.out.println(labels[0]);
			this.dispose();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
	
// Action performed
	@Override
	public void actionPerformed(ActionEvent evt) {
	}
	
// Encoded interface strings
	private static final String[] labels;
	static
	{
		String[] decoded = new String[3];
		decodeLabels(decoded, 0, "", '\n', 57);
		labels = decoded;
	}

	// Decodes length-prefixed chunks of data into target, starting at index; returns the next free index
	private static int decodeLabels(String[] target, int index, String data, int chunkLength, int key)
	{
		int position = -1;
		// With no data, every slot from index onward is filled and the full array length is
		// returned.
		if (data.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
		while (true)
		{
			// Position starts at -1 so the first chunk begins at 0, and later passes step over the
			// length character. With a length of 3, the chunk covers 0..2, position becomes 3, and
			// the next chunk starts at 4.
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 22; break;
					case 1: mask = 61; break;
					case 2: mask = 36; break;
					case 3: mask = 127; break;
					case 4: mask = 73; break;
					case 5: mask = 28; break;
					default: mask = 90; break;
				}
				// Each character is XORed with key^mask, and the mask cycles every seven
				// characters.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length())
			{
				return (index);
			}
			// The character at position is read as its numeric value and gives the length of the
			// next chunk.
			chunkLength = data.charAt(position);
		}
	}
}
