package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Table model of a header mapping table: a {@link TableModelAdapter} whose columns can be made read-only,
 * whose rows and columns can be hidden from the tables that show it, and which makes the cell editor
 * (a choice among given names) and the cell renderer of its mapping columns.
 * <br><br>
 * Row and column indexes are those of the source table, whatever is hidden: hiding is done in the views
 * (a row filter and the removal of the column from each table's column model), so a cell editor set
 * on a column stays with it while other columns are hidden or shown.
 */
public class HeaderTableModel extends TableModelAdapter
{
	protected HashSet<Integer> readOnlyColumns = new HashSet<Integer>();
	protected HashSet<Integer> hiddenColumns = new HashSet<Integer>();
	protected HashSet<Integer> hiddenRows = new HashSet<Integer>();

	// Columns taken out of each table's column model, by source column index
	protected Map<JTable, Map<Integer, TableColumn>> removedColumns = new WeakHashMap<JTable, Map<Integer, TableColumn>>();

	// Row sorters installed to hide rows, by table
	protected Map<JTable, TableRowSorter<TableModel>> rowSorters = new WeakHashMap<JTable, TableRowSorter<TableModel>>();

	public HeaderTableModel(Table_Abstract table)
	{
		super(table);
	}

	/**
	 * Returns the table that the model shows and edits
	 */
	public Table_Abstract getSourceTable()
	{
		return table;
	}

	/**
	 * Sets whether the cells of a column can be edited (all columns can by default)
	 */
	public void setColumnEditable(int column, boolean editable)
	{
		try
		{
			if (editable) readOnlyColumns.remove(column);
			else readOnlyColumns.add(column);
			if (getRowCount() > 0) fireTableRowsUpdated(0, getRowCount() - 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		try
		{
			if (readOnlyColumns.contains(columnIndex)) return false;
			return super.isCellEditable(rowIndex, columnIndex);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Shows or hides a column in every table that shows this model
	 */
	public void setColumnVisible(int column, boolean visible)
	{
		try
		{
			if (visible) hiddenColumns.remove(column);
			else hiddenColumns.add(column);
			for (JTable view : views())
				applyColumnVisibility(view);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shows or hides a row in every table that shows this model
	 */
	public void setRowVisible(int row, boolean visible)
	{
		try
		{
			if (visible) hiddenRows.remove(row);
			else hiddenRows.add(row);
			for (JTable view : views())
				applyRowVisibility(view);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes an editor that offers the given names as the values of a cell
	 */
	public HeaderCellEditor createCellEditor(List<String> names)
	{
		try
		{
			return new HeaderCellEditor(names);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Makes a renderer that shows the cells of read-only columns greyed
	 */
	public HeaderCellRenderer createCellRenderer()
	{
		try
		{
			return new HeaderCellRenderer();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * After a change of structure the tables rebuild their columns: hide again the hidden ones
	 */
	@Override
	public void fireTableChanged(TableModelEvent event)
	{
		super.fireTableChanged(event);
		try
		{
			if (event == null || event.getFirstRow() != TableModelEvent.HEADER_ROW) return;
			for (JTable view : views())
			{
				if (!view.getAutoCreateColumnsFromModel()) continue;
				removedColumns.remove(view);
				applyColumnVisibility(view);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the tables that currently show this model
	 */
	protected ArrayList<JTable> views()
	{
		ArrayList<JTable> views = new ArrayList<JTable>();
		for (TableModelListener listener : getTableModelListeners())
		{
			if (listener instanceof JTable && ((JTable) listener).getModel() == this)
				views.add((JTable) listener);
		}
		return views;
	}

	/**
	 * Takes the hidden columns out of a table's column model and puts the shown ones back in source order
	 */
	protected void applyColumnVisibility(JTable view)
	{
		Map<Integer, TableColumn> removed = removedColumns.get(view);
		if (removed == null)
		{
			removed = new HashMap<Integer, TableColumn>();
			removedColumns.put(view, removed);
		}
		TableColumnModel columns = view.getColumnModel();

		for (int position = columns.getColumnCount() - 1; position >= 0; position--)
		{
			TableColumn column = columns.getColumn(position);
			if (hiddenColumns.contains(column.getModelIndex()))
			{
				removed.put(column.getModelIndex(), column);
				columns.removeColumn(column);
			}
		}

		for (int index = 0; index < getColumnCount(); index++)
		{
			if (hiddenColumns.contains(index) || !removed.containsKey(index)) continue;
			TableColumn column = removed.remove(index);
			columns.addColumn(column);
			int target = 0;
			for (int position = 0; position < columns.getColumnCount() - 1; position++)
			{
				if (columns.getColumn(position).getModelIndex() < index) target++;
			}
			columns.moveColumn(columns.getColumnCount() - 1, target);
		}
	}

	/**
	 * Filters the hidden rows out of a table, through a row sorter that doesn't sort
	 */
	protected void applyRowVisibility(final JTable view)
	{
		TableRowSorter<TableModel> sorter = rowSorters.get(view);
		if (sorter == null || view.getRowSorter() != sorter)
		{
			final TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(this)
			{
				@Override
				public boolean isSortable(int column)
				{
					return false;
				}
			};
			rowSorter.setRowFilter(new RowFilter<TableModel, Integer>()
			{
				@Override
				public boolean include(Entry<? extends TableModel, ? extends Integer> entry)
				{
					return !hiddenRows.contains(entry.getIdentifier());
				}
			});
			view.setRowSorter(rowSorter);
			rowSorters.put(view, rowSorter);

			// The sorter belongs to this model: remove it when the table is given another model
			view.addPropertyChangeListener("model", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent event)
				{
					if (event.getNewValue() == HeaderTableModel.this) return;
					if (view.getRowSorter() == rowSorter) view.setRowSorter(null);
					rowSorters.remove(view);
					view.removePropertyChangeListener("model", this);
				}
			});
			return;
		}
		sorter.sort();
	}

	/**
	 * Cell editor that offers a list of names
	 */
	public class HeaderCellEditor extends DefaultCellEditor
	{
		protected HeaderCellEditor(List<String> names)
		{
			super(new JComboBox<String>());
			try
			{
				@SuppressWarnings("unchecked")
				JComboBox<String> combo = (JComboBox<String>) getComponent();
				for (String name : names)
					combo.addItem(name);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/**
	 * Cell renderer that shows the cells that can't be edited greyed
	 */
	public class HeaderCellRenderer extends DefaultTableCellRenderer
	{
		protected HeaderCellRenderer()
		{
			super();
		}

		@Override
		public Component getTableCellRendererComponent(JTable view, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component component = super.getTableCellRendererComponent(view, value, isSelected, hasFocus, row, column);
			try
			{
				int modelRow = view.convertRowIndexToModel(row);
				int modelColumn = view.convertColumnIndexToModel(column);
				boolean editable = isCellEditable(modelRow, modelColumn);
				if (!isSelected)
				{
					component.setForeground(editable ? view.getForeground() : Color.GRAY);
					component.setBackground(editable ? view.getBackground() : new Color(235, 235, 235));
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return component;
		}
	}
}
