package com.SoldeBex.Windows.Shared;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A panel that lays out its children one after the other, in a row
 * ({@link Direction#Horizontal}) or in a column ({@link Direction#Vertical}).
 * <br><br>
 * Each child is added with a weight: the space the panel has beyond the preferred
 * size of its children is shared among the children in proportion to their weights
 * (weight 0: the child keeps its preferred length). Across the direction of the
 * layout every child fills the panel.
 * <br>
 * The spacing is the gap, in pixels, between two children and around the children;
 * a title, when given, is shown in a border around the panel.
 * <br><br>
 * The create... methods make a child (a button, a label, a field, a nested layout),
 * add it at the end and return it.
 */
public class LinearLayoutWidget
	extends JPanel
{
	/** the direction in which the children follow each other **/
	public enum Direction
	{
		Horizontal,
		Vertical
	}

	protected Direction		direction;
	protected int			spacing;
	protected String		title;
	protected GridBagLayout	gridBagLayout;

	/** position the next child is added at **/
	protected int			nextIndex;

	/**
	 * @param direction
	 * direction in which the children follow each other.
	 * @param spacing
	 * gap in pixels between the children and around them.
	 * @param title
	 * title shown in a border around the panel, or <code>null</code> for no border.
	 */
	public LinearLayoutWidget(Direction direction, int spacing, String title)
	{
		super();

		this.direction = (direction == null) ? Direction.Vertical : direction;
		this.spacing = Math.max(0, spacing);
		this.title = title;
		this.nextIndex = 0;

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
	 * Adds a child at the end of the layout.
	 *
	 * @param weight
	 * share of the extra space the child gets along the layout's direction
	 * (0: the child keeps its preferred length).
	 */
	public void addComponent(Component component, int weight)
	{
		try
		{
			if (component == null)
				return;

			GridBagConstraints constraints = new GridBagConstraints();
			boolean horizontal = (direction == Direction.Horizontal);
			double w = Math.max(0, weight);

			constraints.gridx = horizontal ? nextIndex : 0;
			constraints.gridy = horizontal ? 0 : nextIndex;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = horizontal ? w : 1.0;
			constraints.weighty = horizontal ? 1.0 : w;
			constraints.anchor = horizontal ? GridBagConstraints.WEST : GridBagConstraints.NORTHWEST;
			if (w > 0)
				constraints.fill = GridBagConstraints.BOTH;
			else
				constraints.fill = horizontal ? GridBagConstraints.VERTICAL : GridBagConstraints.HORIZONTAL;

			int gap = (nextIndex > 0) ? spacing : 0;
			constraints.insets = horizontal ? new Insets(0, gap, 0, 0) : new Insets(gap, 0, 0, 0);

			add(component, constraints);
			nextIndex++;

			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds an empty space that takes a share of the extra space of the layout.
	 */
	public void addStretch(int weight)
	{
		try
		{
			Box.Filler filler = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
			addComponent(filler, Math.max(1, weight));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds an empty label of a fixed length along the layout's direction.
	 *
	 * @param size
	 * length of the gap in pixels.
	 */
	public JLabel createGapLabel(int size)
	{
		JLabel label = new JLabel();
		try
		{
			Dimension dimension = (direction == Direction.Horizontal) ? new Dimension(size, 0) : new Dimension(0, size);
			label.setPreferredSize(dimension);
			label.setMinimumSize(dimension);
			addComponent(label, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return label;
	}

	/**
	 * Adds a row holding two components side by side.
	 *
	 * @param firstWeight
	 * weight of the first component in the row.
	 * @param secondWeight
	 * weight of the second component in the row.
	 */
	public void addHorzPair(Component first, int firstWeight, Component second, int secondWeight)
	{
		try
		{
			LinearLayoutWidget row = new LinearLayoutWidget(Direction.Horizontal, 0, null);
			row.spacing = spacing;
			row.addComponent(first, firstWeight);
			row.addComponent(second, secondWeight);
			addComponent(row, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a nested layout.
	 *
	 * @param weight
	 * weight of the nested layout in this one.
	 * @return the nested layout.
	 */
	public LinearLayoutWidget createLinearLayoutWidget(Direction childDirection, int childSpacing, String childTitle, int weight)
	{
		LinearLayoutWidget child = new LinearLayoutWidget(childDirection, childSpacing, childTitle);
		try
		{
			addComponent(child, weight);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return child;
	}

	/**
	 * Adds a nested grid layout.
	 *
	 * @return the grid.
	 */
	public GridLayoutWidget createGridLayoutWidget(int childSpacing, String childTitle, int weight)
	{
		GridLayoutWidget grid = new GridLayoutWidget(childSpacing, childTitle);
		try
		{
			addComponent(grid, weight);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return grid;
	}

	/**
	 * Adds a nested grid layout without a title.
	 *
	 * @return the grid.
	 */
	public GridLayoutWidget createGridLayoutWidget(int childSpacing, int weight)
	{
		return createGridLayoutWidget(childSpacing, null, weight);
	}

	/**
	 * Adds a button.
	 *
	 * @param listener
	 * told when the button is pressed, or <code>null</code>.
	 */
	public JButton createButton(String text, ActionListener listener, int weight)
	{
		JButton button = new JButton(text);
		try
		{
			if (listener != null)
				button.addActionListener(listener);
			addComponent(button, weight);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return button;
	}

	/**
	 * Adds a label.
	 *
	 * @param alignment
	 * horizontal alignment of the text (SwingConstants.LEFT, CENTER, RIGHT...).
	 */
	public JLabel createLabel(String text, int alignment, int weight)
	{
		JLabel label = new JLabel(text);
		try
		{
			label.setHorizontalAlignment(alignment);
			addComponent(label, weight);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return label;
	}

	/**
	 * Adds a text field.
	 *
	 * @param listener
	 * told when Enter is pressed in the field, or <code>null</code>.
	 */
	public JTextField createTextField(String text, ActionListener listener, int weight)
	{
		JTextField field = new JTextField(text);
		try
		{
			if (listener != null)
				field.addActionListener(listener);
			addComponent(field, weight);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return field;
	}

	/**
	 * Adds a row holding a label and a text field that takes the rest of the row.
	 *
	 * @param listener
	 * told when Enter is pressed in the field, or <code>null</code>.
	 * @return the field.
	 */
	public JTextField createSubTextField(String labelText, String text, ActionListener listener)
	{
		JTextField field = new JTextField(text);
		try
		{
			if (listener != null)
				field.addActionListener(listener);
			addHorzPair(new JLabel(labelText), 0, field, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return field;
	}

	/**
	 * Adds a row holding a label and an empty combo box that takes the rest of the row.
	 *
	 * @param listener
	 * told when the selection of the combo box changes, or <code>null</code>.
	 * @return the combo box.
	 */
	public JComboBox<String> createSubComboBox(String labelText, ItemListener listener)
	{
		JComboBox<String> combo = new JComboBox<String>();
		try
		{
			if (listener != null)
				combo.addItemListener(listener);
			addHorzPair(new JLabel(labelText), 0, combo, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return combo;
	}
}
