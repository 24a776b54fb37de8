package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

/**
 * Shows what the running program is: its version, the Java runtime and operating
 * system it runs on, its memory use (updated while the panel is shown), its folders
 * and the number of errors recorded so far. Each row names the property or method
 * the value comes from.
 */
public class InformationPanel
	extends LinearLayoutWidget
	implements ActionListener
{
	/** the system properties shown, by key **/
	protected static final String[]	PROPERTY_KEYS	=
	{
		"java.version", "java.vendor", "java.vm.name", "java.vm.version", "java.home",
		"os.name", "os.version", "os.arch",
		"user.name", "user.home", "user.dir", "file.encoding"
	};

	protected TableWidget		tableWidget	= new TableWidget();
	protected DefaultTableModel	model;
	protected Timer				timer		= new Timer(2000, this);

	/** first row of the values that change while the program runs **/
	protected int				firstLiveRow;

	public InformationPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			model = new DefaultTableModel(new Object[] { "", "" }, 0)
			{
				@Override
				public boolean isCellEditable(int row, int column)
				{
					return false;
				}
			};

			addRow("ChangeLog_Flatirons.currentVersion()", ChangeLog_Flatirons.singleton().currentVersion());
			for (String key : PROPERTY_KEYS)
				addRow(key, System.getProperty(key));

			SharedApplicationData data = SharedApplicationData.singleton();
			addRow("SharedApplicationData.getOS()", data.getOS());
			addRow("SharedApplicationData.homeDirectory()", data.homeDirectory());
			addRow("SharedApplicationData.defaultGuiDirectory()", data.defaultGuiDirectory());
			addRow("SharedApplicationData.databaseDriver()", data.databaseDriver());
			addRow("SharedApplicationData.projectName", data.projectName);
			addRow("Runtime.availableProcessors()", Integer.toString(Runtime.getRuntime().availableProcessors()));

			firstLiveRow = model.getRowCount();
			addRow("Runtime.maxMemory()", "");
			addRow("Runtime.totalMemory()", "");
			addRow("Runtime.freeMemory()", "");
			addRow("Runtime.totalMemory() - Runtime.freeMemory()", "");
			addRow("MemoryMonitor.used_bean()", "");
			addRow("ExceptionMonitor.getRowCount()", "");
			updateLiveValues();

			tableWidget.getTable().setModel(model);
			tableWidget.getTable().setTableHeader(null);
			tableWidget.setColumnWidth(0, 320);
			tableWidget.setColumnWidth(1, 480);
			addComponent(tableWidget, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void addRow(String name, String value)
	{
		model.addRow(new Object[] { name, (value == null) ? "" : value });
	}

	/**
	 * Reads the memory use and the number of recorded errors again.
	 */
	protected void updateLiveValues()
	{
		try
		{
			Runtime runtime = Runtime.getRuntime();
			long total = runtime.totalMemory();
			long free = runtime.freeMemory();
			MemoryMonitor monitor = MemoryMonitor.singleton();

			int row = firstLiveRow;
			model.setValueAt(formatBytes(runtime.maxMemory()), row++, 1);
			model.setValueAt(formatBytes(total), row++, 1);
			model.setValueAt(formatBytes(free), row++, 1);
			model.setValueAt(formatBytes(total - free), row++, 1);
			model.setValueAt((monitor == null) ? "" : formatBytes(monitor.used_bean()), row++, 1);
			model.setValueAt(Integer.toString(ExceptionMonitor.instance().getRowCount()), row++, 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static String formatBytes(long bytes)
	{
		return String.format("%,d", bytes);
	}

	/**
	 * Starts updating the live values when the panel is put on screen.
	 */
	@Override
	public void addNotify()
	{
		super.addNotify();
		try
		{
			updateLiveValues();
			timer.start();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Stops updating the live values when the panel is taken off screen.
	 */
	@Override
	public void removeNotify()
	{
		try
		{
			timer.stop();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		super.removeNotify();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == timer)
				updateLiveValues();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
