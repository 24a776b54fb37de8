package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A panel that lays out its children in the cells of a grid of rows and columns.
 * <br><br>
 * Each child is put at a row and a column, and may span several rows and columns.
 * The space the panel has beyond the preferred size of its children is shared among
 * the rows in proportion to the row weights, and among the columns in proportion to
 * the column weights, of the children in them.
 * <br>
 * The spacing is the gap, in pixels, between two cells and around the grid; a title,
 * when given, is shown in a border around the panel.
 */
public class GridLayoutWidget
	extends JPanel
{
	/** column weight given by {@link #addSimple(int, Component...)} to every component but the first **/
	protected static final double	SIMPLE_WEIGHT	= 10.0;

	protected int			spacing;
	protected String		title;
	protected GridBagLayout	gridBagLayout;

	/**
	 * @param spacing
	 * gap in pixels between the cells and around the grid.
	 * @param title
	 * title shown in a border around the panel, or <code>null</code> for no border.
	 */
	public GridLayoutWidget(int spacing, String title)
	{
		super();

		this.spacing = Math.max(0, spacing);
		this.title = title;

		try
		{
			gridBagLayout = new GridBagLayout();
			setLayout(gridBagLayout);

			Border inner = BorderFactory.createEmptyBorder(this.spacing, this.spacing, this.spacing, this.spacing);
			if (title != null)
				setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(title), inner));
			else
				setBorder(inner);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A grid without a title.
	 */
	public GridLayoutWidget(int spacing)
	{
		this(spacing, null);
	}

	/**
	 * Puts a component in one cell; it keeps its preferred size.
	 */
	public void addComponent(Component component, int row, int column)
	{
		addComponent(component, row, column, 0.0, 0.0, 1, 1);
	}

	/**
	 * Puts a component in one cell.
	 *
	 * @param rowWeight
	 * share of the extra height given to the component's row.
	 * @param columnWeight
	 * share of the extra width given to the component's column.
	 */
	public void addComponent(Component component, int row, int column, double rowWeight, double columnWeight)
	{
		addComponent(component, row, column, rowWeight, columnWeight, 1, 1);
	}

	/**
	 * Puts a component in a block of cells.
	 *
	 * @param rowWeight
	 * share of the extra height given to the component's rows.
	 * @param columnWeight
	 * share of the extra width given to the component's columns.
	 * @param rowSpan
	 * number of rows the component covers.
	 * @param columnSpan
	 * number of columns the component covers.
	 */
	public void addComponent(Component component, int row, int column, double rowWeight, double columnWeight, int rowSpan, int columnSpan)
	{
		try
		{
			if (component == null)
				return;

			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = Math.max(0, column);
			constraints.gridy = Math.max(0, row);
			constraints.gridwidth = Math.max(1, columnSpan);
			constraints.gridheight = Math.max(1, rowSpan);
			constraints.weightx = Math.max(0.0, columnWeight);
			constraints.weighty = Math.max(0.0, rowWeight);
			constraints.anchor = GridBagConstraints.WEST;
			constraints.fill = (rowWeight > 0.0) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
			constraints.insets = new Insets((row > 0) ? spacing : 0, (column > 0) ? spacing : 0, 0, 0);

			add(component, constraints);

			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills one row with components, one per column from the first column on.
	 * The first component (usually a label) keeps its preferred width; the others
	 * share the extra width.
	 */
	public void addSimple(int row, Component... components)
	{
		try
		{
			if (components == null)
				return;

			double[] weights = new double[components.length];
			for (int i = 1; i < weights.length; i++)
				weights[i] = SIMPLE_WEIGHT;

			addRow(row, components, weights);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills one row with three components, each with its column weight.
	 */
	public void addSimple(int row, Component first, Component second, Component third,
		int firstWeight, int secondWeight, int thirdWeight)
	{
		addRow(row, new Component[] { first, second, third },
			new double[] { firstWeight, secondWeight, thirdWeight });
	}

	/**
	 * Fills one row with four components, each with its column weight.
	 */
	public void addSimple(int row, Component first, Component second, Component third, Component fourth,
		int firstWeight, int secondWeight, int thirdWeight, int fourthWeight)
	{
		addRow(row, new Component[] { first, second, third, fourth },
			new double[] { firstWeight, secondWeight, thirdWeight, fourthWeight });
	}

	/**
	 * Fills one row with five components, each with its column weight.
	 */
	public void addSimple(int row, Component first, Component second, Component third, Component fourth, Component fifth,
		int firstWeight, int secondWeight, int thirdWeight, int fourthWeight, int fifthWeight)
	{
		addRow(row, new Component[] { first, second, third, fourth, fifth },
			new double[] { firstWeight, secondWeight, thirdWeight, fourthWeight, fifthWeight });
	}

	/**
	 * Puts a label in one cell.
	 *
	 * @return the label.
	 */
	public JLabel createLabel(String text, int row, int column)
	{
		JLabel label = new JLabel(text);
		try
		{
			addComponent(label, row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return label;
	}

	/**
	 * Puts a button in one cell.
	 *
	 * @param listener
	 * told when the button is pressed, or <code>null</code>.
	 * @return the button.
	 */
	public JButton createButton(String text, ActionListener listener, int row, int column)
	{
		JButton button = new JButton(text);
		try
		{
			if (listener != null)
				button.addActionListener(listener);
			addComponent(button, row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return button;
	}

	/**
	 * Puts a text field in a block of cells, see
	 * {@link #addComponent(Component, int, int, double, double, int, int)}.
	 *
	 * @return the field.
	 */
	public JTextField createTextField(String text, int row, int column, double rowWeight, double columnWeight, int rowSpan, int columnSpan)
	{
		JTextField field = new JTextField(text);
		try
		{
			addComponent(field, row, column, rowWeight, columnWeight, rowSpan, columnSpan);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return field;
	}

	/**
	 * Takes a component out of the grid and lays out the rest again.
	 */
	@Override
	public void remove(Component component)
	{
		try
		{
			super.remove(component);
			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Takes all components out of the grid.
	 */
	@Override
	public void removeAll()
	{
		try
		{
			super.removeAll();
			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void addRow(int row, Component[] components, double[] weights)
	{
		try
		{
			for (int column = 0; column < components.length; column++)
				addComponent(components[column], row, column, 0.0, weights[column], 1, 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
