package com.BrasaLin.Windows.Refraction.DelayTime;

import java.io.File;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Action.QC.QcTask;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * A project whose trace table holds the first breaks of a two-layer model: 500 m/s over 2000 m/s,
 * stations 1..6 (each a shot and a receiver) 50 m apart, the refractor THICKNESS[i] below
 * station i + 1. Every shot-receiver pair is a trace; traces at offsets of at least 100 m carry
 * the refracted time (the two station delays plus offset / 2000), nearer ones the direct wave,
 * and the trace from a station to itself no pick.
 */
public class TwoLayerPicks
{
	public static final double[]	THICKNESS	= { 5, 6, 7, 8, 6, 5 };
	public static final double		SPACING		= 50, V1 = 500, V2 = 2000;
	public static final int			TRACES		= THICKNESS.length * THICKNESS.length;
	public static final int			PICKS		= TRACES - THICKNESS.length;

	/** the delay time (ms) of station i + 1 at the refractor **/
	public static double delay(int i)
	{
		return 1000 * THICKNESS[i] * Math.sqrt(1 / (V1 * V1) - 1 / (V2 * V2));
	}

	public static void open(File project) throws Exception
	{
		int n = THICKNESS.length;
		double[] x = new double[n];
		for (int i = 0; i < n; i++)
			x[i] = SPACING * i;
		float[][] columns = new float[4][TRACES];
		for (int s = 0; s < n; s++)
			for (int r = 0; r < n; r++)
			{
				int row = s * n + r;
				double offset = Math.abs(x[r] - x[s]);
				columns[0][row] = s + 1;
				columns[1][row] = r + 1;
				columns[2][row] = (float) offset;
				columns[3][row] = (float) (s == r ? RefractionSession.NO_VALUE
					: offset >= 100 ? delay(s) + delay(r) + 1000 * offset / V2 : 1000 * offset / V1);
			}
		String[] names = { RefractionSession.TRACE_SHOT_COLUMN, RefractionSession.TRACE_RECEIVER_COLUMN, Tools_Ensemble.OFFSET, QcTask.PICK_COLUMN };
		if (!PickingProject.open(project, x, x, names, columns))
			throw new Exception("project not opened: " + project);
	}
}
