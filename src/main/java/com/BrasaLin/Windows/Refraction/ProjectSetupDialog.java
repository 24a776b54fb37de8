package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Windows.Shared.LabeledFieldWidget;
import com.BrasaLin.Windows.Shared.RangeWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ProjectSetupDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
// Members
	protected JButton closeButton = new JButton(labels[1]), doneButton = new JButton(labels[0]);

	protected FileSelectWidget directoryChooser;
	protected SourceSelectWidget settingsPanel = new SourceSelectWidget(3,SourceSelectWidget.SourceKind.Statics);
	protected FileListWidget fileListPanel = new FileListWidget(labels[4]);

	protected LabeledFieldWidget labelledField = new LabeledFieldWidget(3, labels[5]);
	protected RangeWidget extraWidget = new RangeWidget(3);
	
// Constructor	
	public ProjectSetupDialog()
	{
	// Default construction
		try
		{
			LinearLayoutWidget linearLayout1, linearLayout2;
			
			this.getContentPane().setLayout(new BorderLayout());

		// Interface
		{
		// Create primary layout
			linearLayout1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			
		// > Add source selection
			linearLayout1.addComponent(this.settingsPanel, 0);
			
		// Open file select interface
			String directoryPath = SharedApplicationData.singleton().homeSubDirectory(labels[8]);
			this.directoryChooser = new FileSelectWidget(true,3, labels[2], this);
			this.directoryChooser.setPath(directoryPath);
			linearLayout1.addComponent(this.directoryChooser, 0);

			// > Place field and range panels in horizontal layout
				linearLayout2 = linearLayout1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null, 0);
				linearLayout2.addComponent(this.labelledField,10);
				linearLayout2.addComponent(this.extraWidget,10);

			// > Create file list interface
				linearLayout1.addComponent(this.fileListPanel,10);

		// > Add button panel
			linearLayout2 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null);
				
			linearLayout2.addComponent(this.closeButton,0);
			linearLayout2.addComponent(this.doneButton,0);
			this.closeButton.addActionListener(this);
			this.doneButton.addActionListener(this);
			linearLayout2.addStretch(10);
			
		// Finalize
			this.getContentPane().add(linearLayout1, labels[7]);
			this.getContentPane().add(linearLayout2, labels[6]);
		}
		
	// GUI Setup	
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setSize(650, 700);
		this.setTitle(labels[3]);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		this.requestFocus();
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

// Accessors
	protected boolean isInputValid()
	{
		try
		{
		// Check source selection
			if (this.settingsPanel.isSelectionValid() == false)
			{
				return (false);
			}
			
		// Check for at least one file
			if (this.fileListPanel.getFiles().size()<1)
			{
				return (false);
			}
				
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);return(false);}
		return (true);
	}

// Dialog
	public void handleGenericObjectListener(Object param1, Object param2)
	{
	}
		
// Action performed
	@Override
	public void actionPerformed(ActionEvent evt) {
		try
		{
			if (evt.getSource() == this.closeButton)
			{
				this.dispose();
			}
			else if (evt.getSource() == this.doneButton)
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
		String[] decoded = new String[9];
		int count = decodeLabels(decoded, 0, "", '\u0006', 47);
		decodeLabels(decoded, count, "", '\u0006', 5);
		labels = decoded;
	}

	// Decodes length-prefixed chunks of data into target, starting at index; returns the next free index
	private static int decodeLabels(String[] target, int index, String data, int chunkLength, int key)
	{
		int position = -1;
		if (data.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0: mask = 34; break;
					case 1: mask = 49; break;
					case 2: mask = 95; break;
					case 3: mask = 73; break;
					case 4: mask = 73; break;
					case 5: mask = 79; break;
					default: mask = 121; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			position += chunkLength;
			if (position >= data.length())
			{
				return (index);
			}
			chunkLength = data.charAt(position);
		}
	}
}
