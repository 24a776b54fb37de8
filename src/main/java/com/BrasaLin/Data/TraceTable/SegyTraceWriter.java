package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionFiles.SegyFileRef;
import com.BrasaLin.Windows.Refraction.Database.RefractionDatabaseDialog.ColumnSpec;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class SegyTraceWriter extends TraceTableScanner {
	private static final String[] labels;
	protected ArrayList<ColumnSpec> columns;
	protected String basePath;
	protected boolean loaded = false;
	/** The id of the currently loaded segy file. */
	protected int currentId = -9999;
	/** Information about the currently open segy file */
	protected SegyFileRef fileInfo = null;
	/** The currently open segy file */
	protected Segy segy = null;
	protected int traceBytes;
	protected ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	protected int batchSize = 2000;
	protected ByteBuffer buffer;
	protected int batchOffset;
	protected int batchPos;
	/** Index of the next trace to be written to the buffer */
	protected int traceIndex;
	protected int tracesInBatch = 0;
	protected String outputPath;
	protected double scale = 1;
	protected double scaleSecondary = 1;
	
	public int shotIndex2 = -9999;
	public float sampleValue = -9999;
	public boolean dirty = false;
	
	static {
		// Decode the packed label strings
		String[] decoded = new String[16];
		int count = 0;
		count = decodeLabels("", 7, 9, decoded, count);
		count = decodeLabels("", 8, 96, decoded, count);
		labels = decoded;
	}
	
	/**
	 * Decodes a sequence of length-prefixed segments into the target array.
	 *
	 * @return the number of entries filled in the target array
	 */
	private static int decodeLabels(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true) {
			char[] chars = packed.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 80;
						break;
					case 3:
						mask = 116;
						break;
					case 4:
						mask = 17;
						break;
					case 5:
						mask = 6;
						break;
					default:
						mask = 24;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[count++] = new String(chars).intern();
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
	}
	
	/**
	 * Constructs a new instance.
	 *
	 * @param basePath the base location where the files should be saved
	 * @param columns the <code>ColumnSpecs</code> to use
	 * @throws Exception for anything
	 */
	public SegyTraceWriter(String basePath, ArrayList<ColumnSpec> columns) throws Exception {
		try {
			this.columns = columns;
			this.basePath = basePath;
			for (ColumnSpec column : columns) {
				column.primaryKey = column.name.equalsIgnoreCase(labels[7]);
				column.unique = column.name.equalsIgnoreCase(labels[6]);
				column.indexed = column.name.equalsIgnoreCase(labels[4]);
				column.sqlType = DataType.Int;
				column.hidden = column.alias.equalsIgnoreCase(labels[12]);
				column.readOnly = column.alias.equalsIgnoreCase(labels[9]) || column.alias.equalsIgnoreCase(labels[13]);
				if (column.unique) {
				
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	@Override
	public void finish() throws Exception {
	
	}
	
	protected void resolveColumns() {
		try {
			this.loaded = true;
			
			for (ColumnSpec column : columns) {
				column.ascending = false;
				column.primaryKey = column.name.equalsIgnoreCase(labels[2]);
				column.unique = column.name.equalsIgnoreCase(labels[14]);
				column.indexed = column.name.equalsIgnoreCase(labels[11]);
				column.sqlType = DataType.Int;
				column.hidden = column.alias.equalsIgnoreCase(labels[3]);
				column.readOnly = column.alias.equalsIgnoreCase(labels[0]) || column.alias.equalsIgnoreCase(labels[1]);
				
				if (column.unique) {
					if (receiverTable.column_exists(column.alias)) {
						column.ascending = true;
						column.scale = receiverTable.column_indexOfColumn(column.alias);
						column.sqlType = receiverTable.column_type(column.scale);
					}
				}
				if (column.primaryKey) {
					if (shotTable.column_exists(column.alias)) {
						column.ascending = true;
						column.scale = shotTable.column_indexOfColumn(column.alias);
						column.sqlType = shotTable.column_type(column.scale);
					}
				}
				if (column.indexed) {
					if (traceTable.column_exists(column.alias)) {
						column.ascending = true;
						column.scale = traceTable.column_indexOfColumn(column.alias);
						column.sqlType = traceTable.column_type(column.scale);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void readScaleFactors() {
		try {
			scale = 1;
			scaleSecondary = 1;
			int pos1 = (batchOffset + 68);
			int pos2 = (batchOffset + 70);
			
			int temp = buffer.getShort(pos1);
			if (temp > 1) {
				scaleSecondary = temp;
			}
			if (temp < -1) {
				scaleSecondary = -1.0 / temp;
			}
			
			temp = buffer.getShort(pos2);
			if (temp > 1) {
				scale = temp;
			}
			if (temp < -1) {
				scale = -1.0 / temp;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void processRow() throws Exception {
		try {
			if (!loaded) {
				resolveColumns();
			}
			
			// Don't bother with negative quality
			if (qualityValue < 0) {
				return;
			}
			
			// Open segy file
			if (currentId != qualityValue) {
				openOutput();
			}
			// Check for null file
			if (segy == null) {
				System.out.println(labels[10]);
				return;
			}
			// The trace number must match the next trace of the file
			if (sequenceValue != traceIndex) {
				System.out.println(labels[15]);
				segy = null;
			}
			
			// Compute offset from beginning of buffer
			batchOffset = traceBytes * batchPos;
			
			// Read the scale factors
			readScaleFactors();
			for (ColumnSpec column : columns) {
				if (!column.ascending) {
					continue;
				}
					
				// Get column value from table
				double value = 0;
				int intValue = 0;
				if (column.primaryKey) {
					if (column.sqlType == DataType.Int) {
						intValue = shotTable.getInt(shotSlot, column.scale);
						value = intValue;
					} else {
						value = shotTable.getDouble(shotSlot, column.scale);
						intValue = (int) (value + 0.1);
					}
				}
				if (column.indexed) {
					if (column.sqlType == DataType.Int) {
						intValue = traceTable.getInt(this.rowIndex, column.scale);
						value = intValue;
					} else {
						value = traceTable.getFloat(this.rowIndex, column.scale);
						intValue = (int) (value + 0.1);
					}
				}
				if (column.unique) {
					if (column.sqlType == DataType.Int) {
						intValue = receiverTable.getInt(receiverSlot, column.scale);
						value = intValue;
					} else {
						value = receiverTable.getDouble(receiverSlot, column.scale);
						intValue = (int) (value + 0.1);
					}
				}
				if (column.hidden) {
					value = value / scaleSecondary;
					intValue = (int) (value + 0.5);
				}
				if (column.readOnly) {
					value = value / scale;
					intValue = (int) (value + 0.5);
				}
				
				// Compute the byte position to write to
				int p = -1;
				p = column.precision - 1;
				p = (batchPos * traceBytes) + p;
				
				// Write the value to the buffer
				if (column.dataType == DataType.Short) {
					buffer.putShort(p, (short) intValue);
				}
				if (column.dataType == DataType.Int) {
					buffer.putInt(p, intValue);
				}
				if (column.dataType == DataType.Float) {
					buffer.putFloat(p, (float) value);
				}
			}
			
			// Increment count of traces in the buffer
			++batchPos;
			++traceIndex;
			
			// Check if we need to flush the buffer
			if (batchPos >= tracesInBatch) {
				// Write the batch to file
				RandomAccessFile outputFile = new RandomAccessFile(outputPath, labels[5]);
				outputFile.seek(3600 + (long) (traceIndex - tracesInBatch) * traceBytes);
				outputFile.write(buffer.array(), 0, tracesInBatch * traceBytes);
				outputFile.close();
				
				// Open the buffer for another batch
				batchPos = 0;
				if (traceIndex >= segy.traceCount()) {
					segy = null;
					return;
				}
				long location = 3600;
				location = location + ((long) traceIndex * traceBytes);
				RandomAccessFile sourceFile = new RandomAccessFile(fileInfo.path, "");
				sourceFile.seek(location);
				
				// Read the needed traces
				tracesInBatch = batchSize;
				if (traceIndex + tracesInBatch - 1 >= (int) segy.traceCount()) {
					tracesInBatch = ((int) segy.traceCount() - 1) - traceIndex + 1;
				}
				sourceFile.read(buffer.array(), 0, tracesInBatch * traceBytes);
				sourceFile.close();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Opens a segy file and copies its header to the output file,
	 * preparing to write to it.
	 */
	protected void openOutput() {
		try {
			segy = null;
			currentId = qualityValue;
			fileInfo = refraction.findFileRef(currentId);
			if (fileInfo == null) {
				return;
			}
			if (fileInfo.data instanceof Segy) {
				segy = (Segy) fileInfo.data;
			}
			if (segy == null) {
				return;
			}
			
			// Compute the byte order
			byteOrder = segy.binaryHeader().byteOrder;
			// Compute the size for the buffer
			traceBytes = segy.binaryHeader().bytesPerTrace;
			int bufferSize = traceBytes * batchSize;
			// Open buffer for first batch
			buffer = ByteBuffer_Shared.buffer(0, bufferSize);
			buffer.order(byteOrder);
			
			// Copy the header to the new file
			RandomAccessFile sourceFile = new RandomAccessFile(fileInfo.path, "");
			sourceFile.read(buffer.array(), 0, 3600);
			
			// Open the output file for editing
			outputPath = basePath + "" + fileInfo.name;
			RandomAccessFile outputFile = new RandomAccessFile(outputPath, labels[8]);
			outputFile.write(buffer.array(), 0, 3600);
			outputFile.close();
			
			// Read the first batch and prepare for writing
			batchPos = 0;
			traceIndex = 0;
			tracesInBatch = batchSize;
			if (traceIndex + tracesInBatch - 1 >= (int) segy.traceCount()) {
				tracesInBatch = ((int) segy.traceCount() - 1) - traceIndex + 1;
			}
			sourceFile.read(buffer.array(), 0, tracesInBatch * traceBytes);
			sourceFile.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			segy = null;
		}
	}
}
