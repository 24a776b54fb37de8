/*
 * For each trace-table row, computes the earliest of three arrival times (one direct path and two
 * paths through a two-layer model) and stores it as a float in a named trace-table column. The
 * column index and the calculator are set up on the first row and reused afterwards. Per row, only
 * the top-layer thickness changes: first from the source depth, then from the receiver depth.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator2;

public class DelayTimeTable extends TraceTableScanner {
	private static final String columnName;
	/**
	 * A negative value means the column has not been looked up yet, so the lookup at processRow
	 * runs once.
	 */
	protected int columnIndex = -9999;
	public boolean enabled = false;
	public double[] times = new double[10];
	public double[] distances = new double[10];
	public double[] delays = new double[10];
	protected DelayTimeCalculator2 solver;
	
	static {
		// Decode the column name
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 52;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 89;
					break;
			}
			chars[i] = (char) (chars[i] ^ (93 ^ mask));
		}
		columnName = new String(chars).intern();
	}
	
	@Override
	public void processRow() throws Exception {
		try {
			if (columnIndex < 0) {
				columnIndex = traceTable.column_indexOfColumn(columnName);
			}
			if (solver == null) {
				solver = new DelayTimeCalculator2();
				solver.layerCount = 2;
				solver.thicknesses[1] = distances[0 + 1] - distances[0 + 2];
				solver.velocities[0] = times[0];
				solver.velocities[1] = times[1];
				solver.velocities[2] = times[2];
				delays[1] = solver.delayTime(1);
				delays[2] = solver.delayTime(2);
			}
			
			// Compute delay at source
			double hnSource = this.sourceZ - this.amplitude;
			// The source thickness must be set before these two calls; the receiver assignment
			// below overwrites it.
			solver.thicknesses[0] = hnSource - distances[0 + 1];
			double sourceDelayD1 = solver.delayTime(1);
			double sourceDelayD0 = solver.delayTime(2);
			
			// Compute delay at receiver
			solver.thicknesses[0] = this.recZ - distances[0 + 1];
			double recDelayD1 = solver.delayTime(1);
			double recDelayD0 = solver.delayTime(2);
			
			// Compute delay time
			float delayTime = 0;
			// Example: halfOffset 50 and times[0] 500 give 1000 * 50 / 500 = 100.
			double direct = 1000.0 * this.halfOffset / times[0];
			double ref1 = 1000.0 * this.halfOffset / times[1] + sourceDelayD1 + recDelayD1;
			double ref0 = 1000.0 * this.halfOffset / times[2] + sourceDelayD0 + recDelayD0;
			// The smallest of the three candidates is stored.
			delayTime = (float) Math.min(direct, Math.min(ref1, ref0));
			
			// Put value in trace table
			traceTable.putFloat(this.rowIndex, columnIndex, delayTime);
		} catch (Exception ex) {
			// The exception is recorded, then rethrown so the caller still sees the failure.
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void finish() throws Exception {
		
	}
}
