package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Detail of ModelParameterDialog for a parameter with one value everywhere (a Function).
 */
@SuppressWarnings("serial")
public class FunctionPanel extends JPanel implements ActionListener
{
	protected LayerEntry	group;
	protected ParameterKind	kind;
	protected JTextField	valueField	= new JTextField();

	/**
	 * @param editable True when the value can be changed here.
	 */
	public FunctionPanel(LayerEntry group, ParameterKind kind, boolean editable)
	{
		super(new BorderLayout());
		try
		{
			this.group = group;
			this.kind = kind;
			valueField.setText(Double.toString(group.getModelItem(kind).constant));
			valueField.setEditable(editable);
			valueField.addActionListener(this);
			add(valueField, BorderLayout.NORTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Enter in the field: the parameter becomes that value everywhere, and the model is kept **/
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			ModelItem item = group.getModelItem(kind);
			item.type = ModelType.Function;
			item.constant = Tools_Widget.extractDouble(valueField, item.constant, -1e9, 1e9);
			item.source = "";
			if (group.owner != null)
				group.owner.save();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
