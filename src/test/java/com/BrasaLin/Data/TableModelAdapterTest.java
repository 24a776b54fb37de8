package com.BrasaLin.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A table model over a memory table shows the table's rows, columns and values,
 * and a value edited in a JTable goes into the table as the column's type.
 */
public class TableModelAdapterTest
{
	@Test
	public void valuesShownAndEditedGoThroughToTheTable() throws Exception
	{
		Table_Memory table = new Table_Memory();
		int idColumn = table.column_append("ID", DataType.Int);
		int depthColumn = table.column_append("DEPTH", DataType.Double);
		int nameColumn = table.column_append("NAME", DataType.Text);
		for (int i = 0; i < 3; i++)
		{
			int row = table.row_increment();
			table.putInt(row, idColumn, 100 + i);
			table.putDouble(row, depthColumn, 1.5 * i);
			table.putString(row, nameColumn, "shot" + i);
		}

		TableModelAdapter model = new TableModelAdapter(table);
		JTable view = new JTable(model);

		assertEquals(3, view.getRowCount());
		assertEquals(3, view.getColumnCount());
		assertEquals("DEPTH", view.getColumnName(depthColumn));
		assertEquals("101", view.getValueAt(1, idColumn));
		assertEquals(table.getString(2, depthColumn), view.getValueAt(2, depthColumn));
		assertEquals("shot2", view.getValueAt(2, nameColumn));

		// Edits through the view land in the table with the column's type
		assertTrue(view.isCellEditable(0, idColumn));
		view.setValueAt("42", 0, idColumn);
		view.setValueAt("12.25", 1, depthColumn);
		view.setValueAt("renamed", 2, nameColumn);
		assertEquals(42, table.getInt(0, idColumn));
		assertEquals(12.25, table.getDouble(1, depthColumn), 1e-12);
		assertEquals("renamed", table.getString(2, nameColumn));

		// A text that a numeric column can't read leaves the value as it was
		view.setValueAt("deep", 1, depthColumn);
		assertEquals(12.25, table.getDouble(1, depthColumn), 1e-12);

		// Rows added to the table show once the model is told
		int row = table.row_increment();
		table.putInt(row, idColumn, 7);
		model.fireTableDataChanged();
		assertEquals(4, view.getRowCount());
		assertEquals("7", view.getValueAt(3, idColumn));
	}
}
