package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyExport;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The delay-time options submenu of DelayTimeMenu: computing delay times from another
 * project and applying them (simple and advanced form of DelayTimeComputeAndApplyDialog),
 * and entering the refractor velocities (VelocityInputDialog); building the slowness grid of a
 * layer from the picks of the trace table (DelayTimeGridBuilder, after the trace-table columns it
 * reads are chosen) and the SEG-Y export of the layered velocity model (DelayTimeSegyExport).
 * Labels come from the hidden string tables and stay blank.
 */
public class DelayOptionsMenu
	implements ActionListener
{
	protected JMenu		submenu;
	protected JMenuItem	computeItem;
	protected JMenuItem	advancedItem;
	protected JMenuItem	velocityItem;
	protected JMenuItem	gridItem;
	protected JMenuItem	exportItem;

	/**
	 * Build the submenu and add it to the parent menu.
	 *
	 * @param parent The menu the submenu is added to.
	 */
	public DelayOptionsMenu(JMenu parent)
	{
		try
		{
			submenu = new JMenu("");
			parent.add(submenu);
			computeItem = addMenuItem(submenu);
			advancedItem = addMenuItem(submenu);
			submenu.addSeparator();
			velocityItem = addMenuItem(submenu);
			submenu.addSeparator();
			gridItem = addMenuItem(submenu);
			exportItem = addMenuItem(submenu);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem addMenuItem(JMenu menu)
	{
		try
		{
			JMenuItem item = new JMenuItem("");
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == computeItem)
				new DelayTimeComputeAndApplyDialog(false).showDialog();
			else if (event.getSource() == advancedItem)
				new DelayTimeComputeAndApplyDialog(true).showDialog();
			else if (event.getSource() == velocityItem)
				new VelocityInputDialog();					// shows itself
			else if (event.getSource() == gridItem)
				buildGrid();
			else if (event.getSource() == exportItem)
				RefractionSession.getInstance().execute(new DelayTimeSegyExport());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Asks for the trace-table columns that the grid builder reads (one list each, in the order of
	 * DelayTimeData: layer, pick time, distance, use flag, inline, crossline), then builds the grid
	 * of the layer into the two grid fields of DelayTimeData (made on the project's bin grid the first time).
	 */
	protected void buildGrid()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable table = session.getData().traceTable();
			int[] keys = { DelayTimeData.shotKey, DelayTimeData.timeKey, DelayTimeData.distanceKey, DelayTimeData.flagKey,
					DelayTimeData.inlineKey, DelayTimeData.crosslineKey };
			JPanel panel = new JPanel(new GridLayout(0, 1));
			JComboBox<String>[] columns = new JComboBox[keys.length];
			for (int k = 0; k < keys.length; k++)
			{
				columns[k] = new JComboBox<String>();
				for (int c = 0; c < table.column_count(); c++)
					columns[k].addItem(table.column_name(c));
				if (keys[k] < table.column_count())
					columns[k].setSelectedIndex(keys[k]);
				panel.add(columns[k]);
			}
			if (JOptionPane.showConfirmDialog(null, panel, "", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;
			DelayTimeData.shotKey = columns[0].getSelectedIndex();
			DelayTimeData.timeKey = columns[1].getSelectedIndex();
			DelayTimeData.distanceKey = columns[2].getSelectedIndex();
			DelayTimeData.flagKey = columns[3].getSelectedIndex();
			DelayTimeData.inlineKey = columns[4].getSelectedIndex();
			DelayTimeData.crosslineKey = columns[5].getSelectedIndex();
			if (DelayTimeData.gridOne == null)
				DelayTimeData.gridOne = new DelayTimeData.LayerField(session.gridConversion());
			if (DelayTimeData.gridTwo == null)
				DelayTimeData.gridTwo = new DelayTimeData.LayerField(session.gridConversion());
			session.execute(new DelayTimeGridBuilder());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
