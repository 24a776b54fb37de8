package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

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
import com.SoldeBex.Shared.Pecos;

/**
 * DelayCorrection (Delay-time menu browserItem): the shot and receiver buttons write, for each
 * trace of its ensemble, the original value plus the given percentage of the correction into the
 * delay-time column of the chosen layer (never below 0); corrections outside +-300 ms are
 * skipped. The hidden names make the original value and the correction the same (blank) entry.
 */
public class DelayCorrectionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void buttonsWriteCorrectedDelaysIntoTheChosenLayer() throws Exception
	{
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		RefractionSession session = RefractionSession.getInstance();
		for (int layer = 1; layer <= 2; layer++)
		{
			session.addShotColumn(Pecos.getColNameDT(layer), 7);
			session.addReceiverColumn(Pecos.getColNameDT(layer), 7);
		}
		Ensemble ensemble = new Ensemble();
		int value = ensemble.dictionary().addEntry("", "", DataType.Double);
		double[][] values = { { 40, -100 }, { 400, 10 } }; // shots, receivers
		DelayCorrection correction = new DelayCorrection();
		correction.layerSpinner.setValue(2);

		Table_Abstract[] tables = { session.shotTable(), session.receiverTable() };
		String[] percentages = { "20", "200" }; // the second is above the highest (100)
		for (int kind = 0; kind < 2; kind++)
		{
			ensemble.clearTraces(false);
			for (int i = 0; i < 2; i++)
			{
				EnsembleTrace trace = ensemble.addTrace();
				trace.id = i + 1;
				trace.header().putDouble(value, values[kind][i]);
			}
			correction.setEnsemble(ensemble);
			correction.percentField.setText(percentages[kind]);
			(kind == 0 ? correction.shotButton : correction.receiverButton).doClick();
		}
		int shotColumn = tables[0].column_indexOfColumn(Pecos.getColNameDT(2));
		assertEquals(48, tables[0].getDouble(0, shotColumn), 1e-9);
		assertEquals(0, tables[0].getDouble(1, shotColumn), 0); // -120 is cut at 0
		int receiverColumn = tables[1].column_indexOfColumn(Pecos.getColNameDT(2));
		assertEquals(7, tables[1].getDouble(0, receiverColumn), 0); // correction out of range: kept
		assertEquals(20, tables[1].getDouble(1, receiverColumn), 1e-9);
		// the other layer is left alone
		assertEquals(7, tables[0].getDouble(0, tables[0].column_indexOfColumn(Pecos.getColNameDT(1))), 0);
		assertEquals(7, tables[1].getDouble(1, tables[1].column_indexOfColumn(Pecos.getColNameDT(1))), 0);
	}
}
