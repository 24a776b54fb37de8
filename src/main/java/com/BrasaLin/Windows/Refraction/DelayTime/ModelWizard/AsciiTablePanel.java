package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Detail of ModelParameterDialog for a parameter read from a text file: the file's rows
 * (x, then elevation, velocity, delay time) become the layer's table.
 */
@SuppressWarnings("serial")
public class AsciiTablePanel extends JPanel implements ActionListener
{
	protected LayerEntry	group;
	protected ParameterKind	kind;
	protected JTextField	fileField	= new JTextField();
	protected JButton		browseButton	= new JButton(UIManager.getString("FileChooser.openButtonText"));

	public AsciiTablePanel(LayerEntry group, ParameterKind kind)
	{
		super(new BorderLayout());
		try
		{
			this.group = group;
			this.kind = kind;
			ModelItem item = group.getModelItem(kind);
			if (item.type == ModelType.AsciiTable)
				fileField.setText(item.source);
			LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			row.addComponent(fileField, 10);
			row.addComponent(browseButton, 0);
			browseButton.addActionListener(this);
			add(row, BorderLayout.NORTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** picks the file and reads it into the layer's table; the parameter then reads from it **/
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() != browseButton)
				return;
			JFileChooser chooser = new JFileChooser(fileField.getText());
			if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			String path = chooser.getSelectedFile().getPath();
			fileField.setText(path);
			group.getAsciiTable().importFile(path);
			ModelItem item = group.getModelItem(kind);
			item.type = ModelType.AsciiTable;
			item.source = path;
			if (group.owner != null)
				group.owner.save();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
