/*
 * A wizard page where the user picks a SEG-Y dictionary file and sees whether it can be used. The
 * Open and Save buttons run a file chooser, point the shared SegyImportSettings dictionary at the
 * chosen path and then re-run isPageValid. isPageValid sets the message label, the status label
 * and the Next button from the dictionary's checks and from the static import mode. The Next
 * button only broadcasts through the listener, which the wizard gets from getListener. Every label
 * comes from the class's string table, by index.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyFileSelectWidget extends LinearLayoutWidget implements WizardPage, ActionListener
{	
	/**
	 * Settings object passed in by the wizard; this page only reads and changes its dictionary.
	 */
	protected SegyImportSettings settings;
	
	/**
	 * Handed out by getListener; the Next button broadcasts through it, with this page as the
	 * source.
	 */
	protected GenericObjectListener listener = new GenericObjectListener();
		
	/**
	 * Not editable, so its text changes only after a chooser returns a path.
	 */
	protected JTextField pathField = new JTextField("");
						
	protected JButton saveButton;
	protected JButton openButton;
	protected JButton nextButton;
	
	protected JLabel statusLabel = new JLabel(" ");
	protected JLabel messageLabel = new JLabel(" ");
	
	
	public SegyFileSelectWidget(SegyImportSettings settings_) 
	{
		// Stacks the rows vertically with a spacing of 3.
		super(Direction.Vertical, 3, null);		
		
		try
		{
			settings = settings_;
			
			/* settings */ 
			
			JLabel title = new JLabel(string_get(2));
			title.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(title, 0);
			createGapLabel(30);

			LinearLayoutWidget layout;
			
			layout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, string_get(7), 0);
				layout.addComponent(pathField, 10);
				pathField.setEditable(false);
							
				// This row is created through the page itself, not through the path row, because
				// layout was reassigned on the line before.
				layout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
					openButton = layout.createButton(string_get(9), this, 0);
					saveButton = layout.createButton(string_get(5), this, 0);
					layout.addStretch(10);

			// The message label shows file-name problems, and the status label further down shows
			// the pre-stack result.
			addComponent(messageLabel, 0);				
			createGapLabel(30);
				
				
			/* messages */ 
						
			layout = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, string_get(4), 0);
				nextButton = layout.createButton(string_get(3), this, 0);
				layout.addComponent(statusLabel, 10);
				
					
			addStretch(10);			
		}		
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	

	@Override
	public void onPageShown()
	{
	}
	
	@Override
	public GenericObjectListener getListener()
	{
		return listener;
	}
			
	@Override
	public boolean isPageValid()
	{
		// Reads the static mode shared through SegyImportSettings, not the instance's mode string.
		int mode = SegyImportSettings.getMode();
		
		try
		{
			// Resetting first means that every early return leaves Next disabled, unless the
			// pre-stack check below enables it.
			nextButton.setEnabled(false);
			statusLabel.setText("");
	
			/* accept SEG-Y */
					
			if (settings.dictionary.isFileNameValid() == false )
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(string_get(8));
				return false;
			}
							
			/* info */
			
			try
			{
				messageLabel.setText(" ");
					
				// Trace: valid pre-stack with mode 0 gives blue status and true. With any other
				// mode the blue text is overwritten by the red one below, Next stays enabled and
				// the result is false.
				if (settings.dictionary.isValidPreStack() == true)
				{
					nextButton.setEnabled(true);
					
					statusLabel.setForeground(Color.blue);
					statusLabel.setText(string_get(0));
					
					if (mode == 0) return true;
				}
				
				statusLabel.setForeground(Color.red);
				statusLabel.setText(string_get(6));
				return false;
			}
			catch (Exception ue)
			{
				// passThrough returns the same exception, so the outer catch reports it and
				// returns false.
				throw passThrough(ue);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}		
	}
	
	@Override
	public void saveSettings()
	{
	}
	
	@Override
	public void refresh()
	{
		try
		{
			// The boolean result is dropped; this is called only for its effect on the labels and
			// the Next button.
			isPageValid();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
		
	/* file menu */
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// The Next button does no checking itself; it only tells the listener.
			if (event.getSource() == nextButton) 
				{ listener.broadcast(SegyFileSelectWidget.this, string_get(11)); return; }
			
			if (event.getSource() == saveButton)
			{
				String parent = Tools_Chooser.getSaveFileName(Segy_Dictionary.EXTENSIONS);
				// A null return is treated as a cancelled chooser, and the dictionary is left as
				// it was.
				if (parent == null) return;
								
				// Clearing the dictionary and adding the defaults before naming it means a newly
				// saved file starts with the default entries only.
				settings.dictionary.removeAll();
				settings.dictionary.addDefaultEntries();				
				settings.dictionary.setFileName(parent);
					
				pathField.setText(parent);
					
				isPageValid();
			}
								
			if (event.getSource() == openButton)
			{
				FileNameExtensionFilter extensions = new FileNameExtensionFilter(string_get(10), Segy_Dictionary.EXTENSIONS);
				String parent = Tools_Chooser.getFileName(string_get(1), extensions);
				if (parent == null) return;			 
	
				settings.dictionary.setOpenFileName(parent);
				// The field shows the name the dictionary reports after opening, not the raw
				// chooser path.
				pathField.setText(settings.dictionary.getFileName());
				
				isPageValid();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}

	private static final String[] strings; 
	// decodes the string table
	static {
		// Twelve slots, which matches the highest index used by string_get, 11.
		String[] x = new String[12];
		int idx = 0;
		String y = "";
		int len = "".length();
		int blk = ' ';
		int i = -1;
		int k = 48;
		int j = -1;
		// The loop runs only when the encoded text has characters. Each block is XORed, character
		// by character, with k ^ key[ptr % 7], and the character after a block gives the length of
		// the next block. When the first text is used up, j = 0 switches to a second text with k
		// 57 and a first block of 16, and the loop stops after that pass.
		if (len == 0) { java.util.Arrays.fill(x, ""); strings = x; } else
		while (true) {
			i++;
			String part = y.substring(i, i + blk);
			char[] c = part.toCharArray();
			for (int ptr = 0, limit = c.length; limit > ptr; ptr++) {
				int pos = ptr % 7;
				char keyLetter;
				switch (pos) {
					case 0 :
						keyLetter = (char) 65;
						break;
					case 1 :
						keyLetter = (char) 18;
						break;
					case 2 :
						keyLetter = (char) 25;
						break;
					case 3 :
						keyLetter = (char) 82;
						break;
					case 4 :
						keyLetter = (char) 83;
						break;
					case 5 :
						keyLetter = (char) 55;
						break;
					default :
						keyLetter = (char) 51;
						break;
				}
				c[ptr] = (char) (c[ptr] ^ (k ^ keyLetter));
			}
			String s = new String(c).intern();
			x[idx++] = s;
			i += blk;
			if (i < len) {
				blk = y.charAt(i);
				continue;
			}
			if (j == 0) {
				strings = x;
				break;
			}
			// second encoded block
			y = "";
			len = "".length();
			blk = 16;
			i = -1;
			k = 57;
			j = 0;
		}
	}
	
	/**
	 * Valid indices are 0 through 11; any other index throws ArrayIndexOutOfBoundsException.
	 */
	private String string_get(int i) {
		return strings[i];
	}

	private static Exception passThrough(Exception x) {
		return x;
	}
}
