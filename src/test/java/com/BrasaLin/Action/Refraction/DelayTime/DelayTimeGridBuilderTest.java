package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

/**
 * DelayTimeGridBuilder run through the session: the slowness grid of a layer is made from the used picks
 * of that layer within the velocity limits only, and a layer beyond the refractor table is refused.
 */
public class DelayTimeGridBuilderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
		DelayTimeData.gridOne = DelayTimeData.gridTwo = null;
		DelayTimeData.shotKey = DelayTimeData.timeKey = DelayTimeData.distanceKey = 0;
		DelayTimeData.flagKey = DelayTimeData.inlineKey = DelayTimeData.crosslineKey = 0;
	}

	@Test
	public void gridOfLayerTakesOnlyItsUsedPicksWithinLimits() throws Exception
	{
		File project = folder.newFolder("project");
		DelayTimeCalculator table = new DelayTimeCalculator();
		table.addRow(0, 1000, 2000);
		table.saveAs(new File(project, DelayTimeRecord.CALCULATOR_FILE).getPath());
		// key, layer, time (ms), distance, use flag, inline, crossline; picks at bins 0/0 and 4/4
		Table_Memory traces = new Table_Memory();
		traces.setName("traces");
		String[] names = { "", "layer", "time", "distance", "flag", "inline", "crossline" };
		for (String name : names)
			traces.column_append(name, name.equals("time") || name.equals("distance") ? DataType.Float : DataType.Int);
		double[][] rows = { { 1, 1, 50, 100, 0, 0, 0 }, { 2, 1, 50, 100, 0, 4, 4 }, // 2000 m/s: used
				{ 1, 1, 200, 100, 1, 0, 0 }, // not to be used
				{ 1, 2, 200, 100, 0, 4, 4 }, // another layer
				{ 2, 1, 5, 100, 0, 0, 0 }, // 20000 m/s: beyond the limits
				{ 2, 1, 10, 5, 0, 4, 4 } }; // too short a distance
		for (double[] values : rows)
		{
			int row = traces.row_increment();
			for (int c = 0; c < values.length; c++)
				traces.putDouble(row, c, values[c]);
		}
		DelayTimeTestProject.open(project, traces);
		RefractionSession session = RefractionSession.getInstance();
		// the choices the window that runs the job sets
		DelayTimeData.shotKey = 1;
		DelayTimeData.timeKey = 2;
		DelayTimeData.distanceKey = 3;
		DelayTimeData.flagKey = 4;
		DelayTimeData.inlineKey = 5;
		DelayTimeData.crosslineKey = 6;
		DelayTimeData.gridOne = new DelayTimeData.LayerField(session.getFieldData());
		DelayTimeData.gridTwo = new DelayTimeData.LayerField(session.getFieldData());

		DelayTimeGridBuilder builder = new DelayTimeGridBuilder();
		assertTrue(session.execute(builder));
		for (FieldData grid : new FieldData[] { DelayTimeData.gridOne, DelayTimeData.gridTwo })
		{
			float[][] values = grid.getValues();
			assertTrue(values.length > 4 && values[0].length > 4);
			for (float[] row : values)
				for (float value : row)
					assertEquals(1000.0f / 2000.0f, value, 1e-5f);
		}
		assertTrue(DelayTimeData.gridOne.modified);
		assertTrue(new File(project, RefractionSession.HISTORY_FILE).isFile());

		// the layer (hidden key) beyond the project's one refractor
		builder = new DelayTimeGridBuilder();
		builder.parameters.int_put("", 2);
		assertFalse(session.execute(builder));
		assertTrue(builder.hasError);
	}
}
