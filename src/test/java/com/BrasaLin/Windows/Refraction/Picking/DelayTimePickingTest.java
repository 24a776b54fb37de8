package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * DelayTimePicking (Picking menu delayPickingItem): its shot and receiver buttons add the given
 * percentage of each trace's delay to its pick and write the result into the station's row.
 * The hidden names make the delay, the pick and the station column all the blank ones, so a
 * station gets value * (1 + percentage); delays outside +-3000 ms leave the station unchanged.
 */
public class DelayTimePickingTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void buttonsWriteCorrectedPicksIntoStationTables() throws Exception
	{
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		RefractionSession session = RefractionSession.getInstance();
		Ensemble ensemble = new Ensemble();
		int value = ensemble.dictionary().addEntry("", "", DataType.Double);
		double[] values = { 40, 5000 };
		for (int i = 0; i < values.length; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.id = i + 1;
			trace.header().putDouble(value, values[i]);
		}
		DelayTimePicking picking = new DelayTimePicking();
		picking.setEnsemble(ensemble);
		Container controls = (Container) picking.getComponent(0); // spinner, percentage, shot and receiver buttons
		Component[] parts = controls.getComponents();

		((JTextField) parts[1]).setText("20");
		((JButton) parts[2]).doClick();
		Table_Abstract shots = session.shotTable();
		int column = shots.column_indexOfColumn("");
		assertEquals(48, shots.getDouble(0, column), 1e-9);
		assertEquals(100, shots.getDouble(1, column), 0); // out of range: kept

		((JTextField) parts[1]).setText("1"); // below the lowest percentage (5)
		((JButton) parts[3]).doClick();
		Table_Abstract receivers = session.receiverTable();
		assertEquals(42, receivers.getDouble(0, receivers.column_indexOfColumn("")), 1e-9);
		assertEquals(100, receivers.getDouble(1, receivers.column_indexOfColumn("")), 0);
		assertEquals(48, shots.getDouble(0, column), 1e-9); // the shots are left alone
	}
}
