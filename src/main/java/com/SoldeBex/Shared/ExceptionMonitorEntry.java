/*
 * Wraps one Exception as a Swing table model of its stack trace, one row per frame and four
 * columns: class, file, line and method. The constructor records the exception, a timestamp from
 * Date.toString and the frames; every other method reads the saved frames, so a null trace shows
 * as an empty table. Column headers come from a six-element array built at class load the same way
 * as the constants in Aram.
 */
package com.SoldeBex.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

public class ExceptionMonitorEntry extends AbstractTableModel {
	public Exception exception;
	public String timestamp;
	protected StackTraceElement [] stackTrace;

	/**
	 * With a null exception, the field is set to null and the timestamp is taken before
	 * getStackTrace throws; the catch prints the error and leaves stackTrace null, so the model
	 * has no rows or columns.
	 */
	public ExceptionMonitorEntry(Exception exception) {
		try {
			this.exception = exception;
			timestamp = new Date().toString();
			stackTrace = exception.getStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public StackTraceElement [] getStackTraceArray() {
		return stackTrace;
	}

	@Override
	public int getRowCount() {
		if(stackTrace == null) {
			return 0;
		} else {
			return stackTrace.length;
		}
	}

	@Override
	public int getColumnCount() {
		if(stackTrace == null) {
			return 0;
		} else {
			return 4;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			if(stackTrace == null) {
				return "";
			}

			// Rows outside 0 to getRowCount()-1 and columns outside 0 to 3 return an empty string
			// rather than throwing.
			if((rowIndex < 0) || (rowIndex >= getRowCount())) {
				return "";
			}

			if((columnIndex < 0) || (columnIndex >= 4)) {
				return "";
			}

			if(columnIndex == 0) {
				return stackTrace[rowIndex].getClassName();
			} else if(columnIndex == 1) {
				return stackTrace[rowIndex].getFileName();
			} else if(columnIndex == 2) {
				// The line number is returned as text; StackTraceElement gives a negative number
				// when it is unknown.
				return Integer.toString(stackTrace[rowIndex].getLineNumber());
			} else if(columnIndex == 3) {
				return stackTrace[rowIndex].getMethodName();
			} else {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public String getColumnName(int column) {
		try {
			// Headers are taken out of order: columns 0 to 3 use slots 5, 1, 4 and 3, any other
			// column uses slot 2, and slot 0 is only reached if a lookup throws.
			if(column == 0) {
				return columnNames[5];
			} else if(column == 1) {
				return columnNames[1];
			} else if(column == 2) {
				return columnNames[4];
			} else if(column == 3) {
				return columnNames[3];
			} else {
				return columnNames[2];
			}
		} catch (Exception e) {
			e.printStackTrace();
			return columnNames[0];
		}
	}

    private static final String[] columnNames;
    static {
        String[] temp = new String[6];
        int tempIndex = 0;
        // Each block is a run of segments; every segment after the first is
        // preceded by a char holding its length.
        String[] blocks = new String[] { "", "" };
        int[] firstLengths = new int[] { 23, 11 };
        int[] seeds = new int[] { 108, 3 };
        int mask;
        for(int block = 0; block < blocks.length; ++block) {
            String data = blocks[block];
            int seed = seeds[block];
            int segmentLength = firstLengths[block];
            int pos = 0;
            if (data.isEmpty()) java.util.Arrays.fill(temp, tempIndex, temp.length, ""); else
            while(true) {
                char[] cc = data.substring(pos, pos + segmentLength).toCharArray();
                for(int i = 0; i < cc.length; ++i) {
                    switch(i % 7) {
                        case 0: mask = 66; break;
                        case 1: mask = 98; break;
                        case 2: mask = 113; break;
                        case 3: mask = 108; break;
                        case 4: mask = 100; break;
                        case 5: mask = 31; break;
                        default: mask = 62; break;
                    }
                    cc[i] ^= seed ^ mask;
                }

                temp[tempIndex++] = new String(cc).intern();

                pos += segmentLength;
                if(pos >= data.length()) {
                    break;
                }
                segmentLength = data.charAt(pos);
                ++pos;
            }
        }

        columnNames = temp;
    }
	}
