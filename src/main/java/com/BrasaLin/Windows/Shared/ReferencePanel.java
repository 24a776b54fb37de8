/*
 * Three row sources fill one read-only model: system properties sorted by name, environment
 * variables sorted by key, and class path entries keyed by their position. The model feeds a row
 * sorter that the constructor creates and that applyFilter later swaps filters on, so the sorter
 * must exist before the filter field's listener is attached.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Reference list of the environment the program runs in: every system property,
 * every environment variable and every entry of the class path, one per row with
 * the call it comes from. The field above the list keeps only the rows that contain
 * its text.
 */
public class ReferencePanel
	extends LinearLayoutWidget
	implements DocumentListener
{
	protected JTextField							filterField	= new JTextField("");
	protected TableWidget							tableWidget	= new TableWidget();
	protected DefaultTableModel						model;
	protected TableRowSorter<TableModel>			sorter;

	public ReferencePanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			// The anonymous model turns every cell read-only, whatever row or column is asked.
			model = new DefaultTableModel(new Object[] { "", "", "" }, 0)
			{
				@Override
				public boolean isCellEditable(int row, int column)
				{
					return false;
				}
			};

			Properties properties = System.getProperties();
			// The property names are copied into a list, because the set's order is unspecified,
			// and sorted so the rows come in name order.
			ArrayList<String> propertyNames = new ArrayList<String>(properties.stringPropertyNames());
			Collections.sort(propertyNames);
			for (String name : propertyNames)
				model.addRow(new Object[] { "System.getProperty", name, properties.getProperty(name, "") });

			// Copying into a TreeMap orders the variables by key.
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(System.getenv()).entrySet())
				model.addRow(new Object[] { "System.getenv", entry.getKey(), entry.getValue() });

			String classPath = System.getProperty("java.class.path", "");
			// Pattern.quote makes split treat the separator literally rather than as a regex. With
			// ":" as the separator, "a.jar::b.jar" yields "a.jar", "" and "b.jar"; the empty one
			// is skipped, so the rows keep indices 0 and 2.
			String[] entries = classPath.split(Pattern.quote(File.pathSeparator));
			for (int i = 0; i < entries.length; i++)
			{
				if (entries[i].length() > 0)
					model.addRow(new Object[] { "java.class.path", Integer.toString(i), entries[i] });
			}

			tableWidget.getTable().setModel(model);
			tableWidget.getTable().setTableHeader(null);
			// The sorter wraps the filled model, and applyFilter only swaps its row filter.
			sorter = new TableRowSorter<TableModel>(model);
			tableWidget.getTable().setRowSorter(sorter);
			tableWidget.setColumnWidth(0, 140);
			tableWidget.setColumnWidth(1, 260);
			tableWidget.setColumnWidth(2, 520);

			filterField.getDocument().addDocumentListener(this);
			addComponent(filterField, 0);
			addComponent(tableWidget, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Keeps the rows that contain the text of the filter field, ignoring case.
	 */
	protected void applyFilter()
	{
		try
		{
			String text = filterField.getText().trim();
			// Blank or all-space text clears the filter, so every row shows again.
			if (text.length() == 0)
				sorter.setRowFilter(null);
			else
				sorter.setRowFilter(RowFilter.regexFilter("(?i)" + Pattern.quote(text)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		applyFilter();
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		applyFilter();
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		applyFilter();
	}
}
