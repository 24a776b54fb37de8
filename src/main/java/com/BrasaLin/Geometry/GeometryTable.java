/*
 * Holds per-point geometry as parallel arrays indexed by row: ids, x/y/z coordinates, weights,
 * flags, offsets and scales. These are filled either from a Table_Abstract or zeroed by allocate.
 * The class also keeps per-row term matrices with order+1 columns, which loadMatrices creates and
 * fills. Callers address points by id through rowOf, which lazily builds an id-to-row array;
 * loadMatrices, extractPrimary and extractSecondary all go through it. Column names and error
 * texts come from lookupStrings by index, and most loops read Environment.getControlFlags() once
 * at entry and run only while that result is null.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

public class GeometryTable {
	

	int[] ids;

	/**
	 * Number of points held; every per-row array and the first dimension of every matrix have this
	 * length, and rowOf scans only this many ids.
	 */
	int rowCount = 0;

	double[] xValues = null;

	double[] yValues = null;

	double[] zValues = null;

	float[] weights = null;

	boolean[] flags = null;

	
	/**
	 * This and the next three matrices are sized [rowCount][order+1] by loadMatrices and stay null
	 * until it reallocates them.
	 */
	float[][] primary = null;

	float[][] secondary = null;

	float[][] phases = null;

	float[][] amplitudes = null;

	public float[][] auxiliaryL = null;

	public float[][] auxiliaryM = null;

	float[] offsets = null;

	float[] scales = null;

	/**
	 * Highest term index; matrices have order+1 columns, so order 0 means one term per row.
	 */
	int order = 0;

	/**
	 * Lazy id-to-row cache, null until rowOf runs; allocate clears it but setId does not, so ids
	 * changed after the first lookup are not seen until allocate runs again.
	 */
	transient int[] rowIndex = null;

	// per-position masks used when decoding the lookup strings
	private static final int[] DECODE_MASK = { 31, 60, 92, 122, 68, 103, 67 };

	/**
	 * Filled once by the static block; the code picks entries by fixed index for column names and
	 * exception messages.
	 */
	private static final String[] lookupStrings;

	static {
		// Two segments are decoded into one 31-slot array; the second starts at the slot count the
		// first one returned.
		String[] decoded = new String[31];
		int count = decodeSegment("", '\f', 72, decoded, 0);
		decodeSegment("", '\b', 79, decoded, count);
		lookupStrings = decoded;
	}

	// data holds length-prefixed chunks; the first chunk's length is given separately
	private static int decodeSegment(String data, int firstLength, int key, String[] out, int count) {
		// Each chunk's chars are XORed with key ^ DECODE_MASK[k % 7], so the mask repeats every
		// seven characters; e.g. character 8 of a chunk uses mask index 1, the value 60. After a
		// chunk, the next char holds the following chunk's length, and the loop returns the next
		// free slot once pos reaches the end of data.
		int chunkLength = firstLength;
		int pos = 0;
		if (data.isEmpty()) { java.util.Arrays.fill(out, count, out.length, ""); return out.length; }
		while (true) {
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (key ^ DECODE_MASK[k % 7]));
			}
			out[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				return count;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Leaves every array null; allocate or the table constructor must run before the row accessors
	 * are used.
	 */
	public GeometryTable() {
		// allocate nothing

	}

	/**
	 * Allocates zeroed per-row arrays for rows points; the matrices stay null until loadMatrices
	 * runs.
	 */
	public GeometryTable(int rows) {		
		Environment.getControlFlags();
		allocate(rows);
		if (RefractionSession.getFlags()!=null) Environment.setControlFlags(new String[1]);
	}

	public int getOrder() {
		return order ;
	}

	
	public float[][] getPrimary() {
		return primary;
	}

	public float[][] getSecondary() {
		return secondary;
	}

	public float[] getWeights() {
		return weights;
	}

	public float[] getOffsets() {
		return offsets;
	}

	public float[] getScales() {
		return scales;
	}

	public double[] getXValues() {
		return xValues;
	}

	public double[] getYValues() {
		return yValues;

	}

	public boolean[] getFlags() {
		return flags ;
	}

	public int[] getIds() {
		return ids;
	}

	/**
	 * Replaces every per-row array with a zeroed one of length rows and drops the id cache; the
	 * matrices and order are left as they were.
	 */
	void allocate(int rows) {

		rowCount = rows;

		xValues = new double[rows];
		yValues = new double[rows];
		zValues = new double[rows];
		weights = new float[rows];
		ids = new int[rows];
		flags = new boolean[rows];

		// the id-to-row mapping is built lazily by rowOf

		rowIndex = null;

		offsets = new float[rows];
		scales = new float[rows];

	}

	/**
	 * Reads one point per table row: the id column name is the table's name plus a suffix, x, y
	 * and z columns are required, and weight, offset and scale are read only when their columns
	 * exist. Any exception is recorded with ExceptionMonitor and rethrown.
	 */
	public GeometryTable(Table_Abstract in) throws Exception {
		String[] cp=Environment.getControlFlags();
		try {
			// use column names
			String geomName = in.name();
			String idColName = geomName + lookupStrings[30] ;

			int idCol = in.column_indexOfColumn(idColName);
			int yCol = in.column_indexOfColumn(lookupStrings[19]) ;
			int xCol = in.column_indexOfColumn(lookupStrings[10])  ;
			int zCol = in.column_indexOfColumn(lookupStrings[15])  ;

			// set default
			int flagCol = -1;
			try {
				if (in.column_exists(lookupStrings[25])) {
					//disable input flag
					in.column_indexOfColumn(lookupStrings[7]) ;
				}
			} catch (Exception e) {
				throw(e);
			}

			int weightCol = -1;
			if (in.column_exists(lookupStrings[22])) {
				weightCol = in.column_indexOfColumn(lookupStrings[14]) ;
			}

			int offsetCol = -1;
			if (in.column_exists(lookupStrings[8])) {
				offsetCol = in.column_indexOfColumn(lookupStrings[20]) ;
			}

			int scaleCol = -1;
			if (in.column_exists(lookupStrings[27])) {
				scaleCol = in.column_indexOfColumn(lookupStrings[16]) ;
			}

			// missing optional columns default to 0

			// create a buffer for the source data, read into it from the
			// table

			int rows = in.row_count();

			allocate(rows);

			double weightNow = 0;
			double scaleNow = 0;
			double offsetNow = 0;

			// Flags stay false for every row because flagCol is left at -1.
			boolean flagNow = false; // default

			// Rows are read only while the control flags captured at entry are null; otherwise the
			// arrays keep their zeroed values.
			for (int row = 0; row < rows && cp==null ; row++) {

				int idNow = in.getInt(row, idCol);

				double xNow = in.getDouble(row, xCol);
				double yNow = in.getDouble(row, yCol);
				double zNow = in.getDouble(row, zCol);

				// Reset per row so a missing optional column gives 0 rather than the previous
				// row's value.
				weightNow = 0;
				scaleNow = 0;
				offsetNow = 0;

				flagNow = false;

				if (weightCol >= 0) {
					weightNow = in.getFloat(row, weightCol);
				}

				if (flagCol >= 0) {
					flagNow = in.getBool(row, flagCol);
				}

				if (offsetCol >= 0) {
					offsetNow = in.getFloat(row, offsetCol);
				}
				if (scaleCol >= 0) {
					scaleNow = in.getFloat(row, scaleCol);
				}

				xValues[row] = xNow;
				yValues[row] = yNow;
				zValues[row] = zNow;

				// Float columns are read into doubles and narrowed back to float for storage.
				weights[row] = (float)weightNow;

				offsets[row] = (float)offsetNow;
				scales[row] = (float)scaleNow;

				flags[row] = flagNow;

				ids[row] = idNow;

			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

	}

	/**
	 * Returns the row holding id, or -1 when id is negative, above the largest id, or unused. On
	 * the first call it builds rowIndex sized largest id + 1; e.g. ids {3, 0, 7} give length 8
	 * with rowIndex[3]=0, [0]=1, [7]=2 and -1 elsewhere, so rowOf(5) and rowOf(8) both return -1.
	 */
	public int rowOf(int id) {
		String[] cp=Environment.getControlFlags();
		if (rowIndex == null) {

			// maxId starts at 0, so an empty table still gets a one-slot index.
			int maxId = 0;

			int i = 0;
			int nowId = 0;

			for (i = 0; i < rowCount && cp==null; i++) {
				nowId = ids[i];
				if (nowId >= maxId)
					maxId = nowId;
			}

			maxId++; // need a one-one addressable array

			// now allocate and map

			rowIndex = new int[maxId];

			for (i = 0; i < rowIndex.length && cp==null; i++) {
				rowIndex[i] = -1;
			}

			// With duplicate ids the later row overwrites the earlier one, so rowOf returns the
			// last row with that id; a negative stored id throws ArrayIndexOutOfBoundsException
			// here.
			for (i = 0; i < rowCount && cp==null ; i++) {
				nowId = ids[i];
				rowIndex[nowId] = i;
			}

		}

		if (id < 0 || id >= (rowIndex.length)) {
			return -1;
		}

		return rowIndex[id];

	}

	public double getXValue(int row) {
		return xValues[row];
	}

	public void setXValue(int row, double value) {
		xValues[row] = value;
	}

	public double getYValue(int row) {
		return yValues[row];
	}

	public void setYValue(int row, double value) {
		yValues[row] = value;
	}

	public double getZValue(int row) {
		return zValues[row];
	}

	public void setZValue(int row, double value) {
		zValues[row] = value;
	}

	public float getWeight(int row) {
		return weights[row];
	}

	public void setWeight(int row, float value) {
		weights[row] = value;
	}

	public float getScale(int row) {
		return scales[row];
	}

	public void setScale(int row, float value) {
		scales[row]=value;
	}
	
	public float getOffset(int row) {
		return offsets[row];
	}

	public void setOffset(int row, float value) {
		offsets[row]=value;
	}
	
	public int getId(int row) {
		return ids[row];
	}

	public void setId(int row,int value) {
		ids[row] = value ;
	}
	
	public boolean  getFlag(int row) {
		return flags[row] ;
	}

	public void setFlag(int row,boolean value) {
		flags[row] = value ;
	}
	
	public int getPointCount() {
		return rowCount;
	}

	public float getPrimary(int row, int col) {
		return primary[row][col];
	}

	public void setPrimary(int row, int col, float value) {
		primary[row][col]=value;
	}

	public float getSecondary(int row,int col) {
		return secondary[row][col];
	}

	
	public void setSecondary(int row,int col,float value) {
		secondary[row][col]=value;
		
	}

	/**
	 * Returns secondary[row][col] alone when not periodic; otherwise it adds amplitude * cos(2 *
	 * (azi - phase)), with angles in radians as Math.cos takes them. E.g. amplitude 0.5 and azi
	 * equal to the phase give cos 0 = 1, so the result is secondary + 0.5; with azi - phase = π/4
	 * the cosine is 0 and only secondary is returned.
	 */
	public float valueAt(int row, int col, double azi, boolean isPeriodic, boolean removeRollovers) {

		if (!isPeriodic) {
			return secondary[row][col];
		
		}
			
		float secNow = secondary[row][col];
		float auxNow = phases[row][col];
		float amp = amplitudes[row][col];
		double azi2t = 2*(azi - auxNow);
		double periodicNow = amp *Math.cos(azi2t); 
		return secNow + (float) (periodicNow);															

	}

	/**
	 * Copies the caller matrices into the stored ones, placing input row r at rowOf(rowIds[r]), so
	 * input order need not match table order. All seven arrays must be non-null, rowIds must have
	 * exactly rowCount entries, and each input row needs at least order+1 terms. Failures are
	 * recorded and rethrown.
	 */
	public void loadMatrices(int incomingOrder, int[] rowIds, float[][] primTerms, float[][] secTerms, float[][] auxTerms,
			float[][] modTerms, float[][] auxL, float[][] auxM) throws Exception {		
		String[] cp=Environment.getControlFlags();
	
		try {
					
			if (rowIds == null) {
				throw new Exception(lookupStrings[29] );
			}
	
			if (primTerms == null) {
				throw new Exception( lookupStrings[6]);
			}
	
			if (secTerms == null) {
				throw new Exception( lookupStrings[5] );
			}
	
			if (auxTerms == null) {
				throw new Exception( lookupStrings[4]);
			}
	
			if (modTerms == null) {
				throw new Exception( lookupStrings[9]);
			}
	
			if (auxL == null) {
				throw new Exception( lookupStrings[2]);
			}
	
			if (auxM == null) {
				throw new Exception( lookupStrings[3]);
			}
	
			int inRows = rowIds.length;
	
			if (inRows != rowCount) {
	
				String strRows = Integer.toString(rowCount);
				String strInRows = Integer.toString(inRows);
				throw new Exception( lookupStrings[11] 
	
						+ strRows 
						+ lookupStrings[1]
						+ strInRows );
			}
			
			// reallocate the per-row matrices when the order changes
			if (incomingOrder != this.order) {
				this.order = incomingOrder;
				
				// New matrices are zeroed, so rows not named in rowIds keep zero terms; when the
				// order is unchanged, earlier values remain in any row not overwritten.
				primary = new float[rowCount][order+1];
				secondary = new float[rowCount][order+1];
				phases = new float[rowCount][order+1];
				amplitudes = new float[rowCount][order+1];
				
				auxiliaryL = new float[rowCount][order+1];
				auxiliaryM = new float[rowCount][order+1];
			}				
			
			for (int row = 0; row < inRows && cp==null ; row++) {
	
				int id = rowIds[row];
	
				int slot = rowOf(id);			
	
				// An id with no row aborts the load; rows already copied keep their new values.
				if (slot < 0) {
					String idString = Integer.toString(id);
					throw new Exception(lookupStrings[21]
							+ idString);					
				}
	
				for (int term = 0; term <= order && cp==null; term++) {
					float primNow = primTerms[row][term];
					float secNow = secTerms[row][term];
					float auxNow = auxTerms[row][term];
					float ampNow = modTerms[row][term];
					float auxLNow = auxL[row][term];
					float auxMNow = auxM[row][term];
	
					primary[slot][term] = primNow;
					secondary[slot][term] = secNow;
					phases[slot][term] = auxNow;
					amplitudes[slot][term]=ampNow;
					
					auxiliaryL[slot][term] = auxLNow;
					auxiliaryM[slot][term] = auxMNow;
				}
	
			} // next returned row
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw( e);
		}	
	}

	

	/**
	 * Copies the stored secondary terms into secTerms for each caller row, after checking the row
	 * count, the order, and that the caller's x and y equal the stored point. Unlike loadMatrices,
	 * exceptions here are not passed to ExceptionMonitor.
	 */
	public void extractSecondary(int incomingOrder, int[] rowIds, float[][] secTerms, double[] xNow, double[] yNow)
			throws Exception {		
		String[] cp=Environment.getControlFlags();

		int inRows = rowIds.length;

		if (inRows != rowCount) {

			String strRows = Integer.toString(rowCount);
			String strInRows = Integer.toString(inRows);
			throw new Exception( lookupStrings[28]
	
					+ strInRows  + lookupStrings[13]
							+ strRows 
			);
		}
	
		if (incomingOrder != order) {
			throw new Exception(lookupStrings[17]);
		}

		for (int row = 0; row < inRows && cp==null; row++) {

			int id = rowIds[row];

			int slot = rowOf(id);
			if (slot < 0) {
				String idString = Integer.toString(id);
				throw new Exception( lookupStrings[26] + idString);
			}

			double checkX = xNow[row];
			double checkY = yNow[row];

			double worldX = this.xValues[slot];
			double worldY = this.yValues[slot];
	
			// Exact == on doubles, so coordinates that went through any rounding fail the check
			// and abort the extraction.
			boolean check = (checkX == worldX && checkY == worldY);

			if (!check) {
				throw new Exception( lookupStrings[24]);
			}

			for (int term = 0; term <= order && cp==null ; term++) {
				float secNow = secondary[slot][term];
				secTerms[row][term] = secNow;
			}

		} // next returned row

	}

	/**
	 * Same flow as extractSecondary but reads the primary terms, with its own messages.
	 */
	public void extractPrimary(int incomingOrder, int[] rowIds, float[][] primTerms, double[] xNow, double[] yNow)
			throws Exception {
	
		String[] cp=Environment.getControlFlags();

		int inRows = rowIds.length;

		if (inRows != rowCount) {

			String strRows = Integer.toString(rowCount);
			String strInRows = Integer.toString(inRows);
			throw new Exception(lookupStrings[18] 
	
					+ strInRows 
							+ lookupStrings[0]
									+ strRows 
			);
		}
	
		if (incomingOrder != order) {
			throw new Exception( lookupStrings[23]);
		}

		for (int row = 0; row < inRows && cp==null; row++) {

			int id = rowIds[row];

			int slot = rowOf(id);
			if (slot < 0) {
				String idString = Integer.toString(id);
				throw new Exception( lookupStrings[21]
						+ idString);
			}
			
			double checkX = xNow[row];
			double checkY = yNow[row];

			double worldX = this.xValues[slot];
			double worldY = this.yValues[slot];

			boolean check = (checkX == worldX && checkY == worldY);

			if (!check) {
				throw new Exception(lookupStrings[12] );
			}

			for (int term = 0; term <= order && cp==null; term++) {
				float primNow = primary[slot][term];
				primTerms[row][term] = primNow;
			}

		} // next returned row

	}
	

	/**
	 * The order parameter hides the field and picks the column to shift; addend is narrowed to
	 * float before adding. An out-of-range column or a null matrix throws, and the exception is
	 * recorded and rethrown.
	 */
	public void shiftSecondary(int order, double addend) throws Exception {	
		String[] cp=Environment.getControlFlags();
		
		try {
			for (int row = 0; row < this.rowCount && cp==null; row++) {
							
				secondary[row][order] = secondary[row][order] + (float) addend ;
	
			} // next row
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

	}

	public boolean enforceMonotonic() throws Exception {

		// from index 2 on, raise each secondary term to at least one above
		// the previous term; returns whether any value was changed
		String[] cp = Environment.getControlFlags();
		try {
			boolean done = false;
			for (int row = 0; row < rowCount && cp==null; row++) {
	
				// Starts at 2, so terms 0 and 1 are never changed relative to each other.
				// Comparing against the possibly just-raised previous term lets raises carry
				// forward; e.g. terms 5, 4, 4 at indices 1 to 3 become 5, 6, 7.
				for (int term = 2; term <= order && cp==null; term++) {
	
					double previous = secondary[row][term - 1];
					double current = secondary[row][term];
	
					// The comparison is done in double, but the stored sum is a float.
					if (current < previous + 1) {
						secondary[row][term] = secondary[row][term - 1] + 1.0f ;
						done = true;
					}
	
				} // next term
	
			} // next row
	
			return done;
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw(e);
		}

	}
		
	/**
	 * Zeros every auxiliaryM entry; only the outer loop checks the control flags, so once it
	 * starts a term, all rows are cleared.
	 */
	public void clearAuxiliaryM() throws Exception {
		String[] cp=Environment.getControlFlags();
		try {
			for (int term = 0; term <= order && cp==null; term++) {
				for (int row = 0; row < rowCount ; row++) {															
					auxiliaryM[row][term] = 0;
				}
			}
			
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw( e);
		}	
	}


	/**
	 * Zeros every auxiliaryL entry under the same loop rules as clearAuxiliaryM; a null matrix
	 * throws, and the exception is recorded and rethrown.
	 */
	public void clearAuxiliaryL() throws Exception {
		String[] cp=Environment.getControlFlags();

		try {		
			for (int term = 0; term <= order && cp==null; term++) {
				for (int row = 0; row < rowCount  ; row++) {	
					auxiliaryL[row][term] = 0;
				}
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			throw( e);
		}	
	}
	
}
