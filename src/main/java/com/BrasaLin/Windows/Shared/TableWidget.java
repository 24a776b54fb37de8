package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A table in a scroll pane.
 */
public class TableWidget
	extends JScrollPane
{
	protected JTable	table	= new JTable();

	public TableWidget()
	{
		super();

		try
		{
			table.setGridColor(Color.LIGHT_GRAY);
			table.setFillsViewportHeight(true);
			getViewport().setView(table);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the table shown.
	 */
	public JTable getTable()
	{
		return table;
	}

	/**
	 * Sets the width of a column of the table's current model.
	 * Columns that the model does not have are left alone.
	 *
	 * @param column
	 * index of the column in the view.
	 * @param width
	 * width in pixels.
	 */
	public void setColumnWidth(int column, int width)
	{
		try
		{
			TableColumnModel columns = table.getColumnModel();
			if ((column < 0) || (column >= columns.getColumnCount()))
				return;

			TableColumn tableColumn = columns.getColumn(column);
			tableColumn.setPreferredWidth(width);
			tableColumn.setWidth(width);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
