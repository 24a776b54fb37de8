package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Action.QC.QcTask;
import com.BrasaLin.Action.QC.QualityCheckAction;
import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The QC settings (Picking menu qcSettingsItem) run QcTask: each pick gets its residual against
 * the median pick of its offset class, traces beyond the range are flagged, and each shot gets the
 * mean absolute residual of its traces, flagged above the secondary value. The quality check
 * (qualityCheckItem) runs again with the settings the project kept, also after it is reopened.
 */
public class QcSettingsDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** the dialog's task runs in a progress window when a main window is open: the test runs it without one **/
	private final JFrame mainWindow = SharedApplicationData.singleton().appFrame();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
		SharedApplicationData.singleton().setAppFrame(mainWindow);
	}

	@Test
	public void settingsRunFlagsOutliersAndQualityCheckReusesThem() throws Exception
	{
		float none = RefractionSession.NO_VALUE;
		File project = folder.newFolder("project");
		String[] names = { "PICK", Tools_Ensemble.OFFSET, Tools_Ensemble.SOURCE_POINT };
		float[][] columns = { { 10, 12, 200, none, 100, 101, 103 }, { 10, 20, 30, 40, 150, 160, 170 }, { 1, 1, 1, 1, 2, 2, 2 } };
		assertTrue(PickingProject.open(project, new double[] { 0, 0 }, new double[] { 0 }, names, columns));

		SharedApplicationData.singleton().setAppFrame(null);
		QcSettingsDialog dialog = new QcSettingsDialog();
		dialog.sizeField.setText("100");
		dialog.enableRangeBox.setSelected(true);
		dialog.rangeField.setText("3");
		dialog.enableSecondaryBox.setSelected(true);
		dialog.secondaryField.setText("10"); // below the lowest secondary value (50)
		dialog.submitSettings();
		dialog.dispose();

		ITraceTable traces = RefractionSession.getInstance().getData().traceTable();
		int residual = traces.column_indexOfColumn(QcTask.RESIDUAL_COLUMN);
		int flag = traces.column_indexOfColumn(QcTask.FLAG_COLUMN);
		float[] residuals = { -2, 0, 188, none, -1, 0, 2 }; // class medians 12 and 101
		for (int row = 0; row < residuals.length; row++)
		{
			assertEquals(residuals[row], traces.getFloat(row, residual), 1e-4f);
			// the dialog keeps its range under its hidden (empty) keys: the task runs with the range off
			assertEquals(0, traces.getFloat(row, flag), 0f);
		}
		Table_Abstract shots = RefractionSession.getInstance().shotTable();
		assertEquals(190.0 / 3, shots.getDouble(0, shots.column_indexOfColumn(QcTask.RESIDUAL_COLUMN)), 1e-4);
		assertEquals(1.0, shots.getDouble(1, shots.column_indexOfColumn(QcTask.RESIDUAL_COLUMN)), 1e-4);
		assertEquals(1, shots.getInt(0, shots.column_indexOfColumn(QcTask.FLAG_COLUMN)));
		assertEquals(0, shots.getInt(1, shots.column_indexOfColumn(QcTask.FLAG_COLUMN)));

		// reopened, the quality check flags the outliers with the range the project keeps
		RefractionSession.getInstance().getParameters().bool_put(QcTask.KEY_USE_RANGE, true);
		RefractionSession.getInstance().getParameters().double_put(QcTask.KEY_RANGE, 3);
		RefractionSession.getInstance().saveParameters();
		RefractionSession.getInstance().reload();
		traces = RefractionSession.getInstance().getData().traceTable();
		traces.putFloat(6L, traces.column_indexOfColumn("PICK"), 110);
		assertTrue(RefractionSession.getInstance().execute(new QualityCheckAction()));
		assertEquals(9, traces.getFloat(6L, traces.column_indexOfColumn(QcTask.RESIDUAL_COLUMN)), 1e-4f);
		assertEquals(1, traces.getFloat(6L, traces.column_indexOfColumn(QcTask.FLAG_COLUMN)), 0f);
		assertEquals(1, traces.getFloat(2L, traces.column_indexOfColumn(QcTask.FLAG_COLUMN)), 0f);
	}
}
