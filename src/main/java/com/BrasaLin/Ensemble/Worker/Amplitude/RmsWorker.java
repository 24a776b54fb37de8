package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;

import javax.swing.JComponent;

public class RmsWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

	/////////////////////////////////
	// ---- INNER DATA MEMBERS --- //
	/////////////////////////////////
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float buffer[] = null;
	static private int flag;
	
	/////////////////////////
	// ---- STRINGS ---- //
	/////////////////////////
	private static final String strings[];
	
	/*
	 * Set flag; a non-zero flag stops the worker.
	 */
	public static void setFlag( int flag ) {
		RmsWorker.flag = flag;
	}
	
	/*
	 * Get flag to check stop condition.
	 */
	public static int getFlag() {
		return flag;
	}
	
	/*
	 * Check flag. Returns non-zero value if 
	 * worker safe to continue. Stop if 0.
	 */
	public static int checkFlag() {
		return getFlag() == 0 ? 46 : 0;
	}
	
	/////////////////////////////
	// ---- CONSTRUCTION ---- //
	/////////////////////////////
	public RmsWorker() {
		try {
			title = strings[0];
			category = strings[4];
			description = strings[1];
			configurable = true;
		}
		catch ( Exception e ) {
			ExceptionMonitor.add( e );
		}
	}
	
	/*
	 * -- Unique ID
	 */
	@Override
	public String uniqueID() {
		return strings[3];
	}
	
	/*
	 * -- IParameterWidgetListener implementation. (NON-IMPL)
	 */
	public void handleParameterWidgetChanged( Object widget ) {
		
	}
	
	/*
	 * -- Get parameters from widget. (NON-IMPL)
	 */
	@Override
	public void getParametersFromWidget() {
		
	}
	
	/*
	 * -- Editor Widget (abstract implementation).
	 */
	@Override
	public boolean hasEditorWidget() {
		return false;
	}
	
	/*
	 * -- Editor Widget (abstract implementation).
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		return null;
	}
	
	/*
	 * -- Work.
	 */
	protected void work( Ensemble ensemble ) throws Exception {
		final int flag = checkFlag();
		try {
			this.ensemble = ensemble;
			for( int i = 0; i < ensemble.traceCount(); i++ ) {
				EnsembleTrace t = ensemble.trace(i);
				if ( flag == 0 ) {
					return;
				}
				if ( ! t.hasData() ) {
					continue;
				}
				FloatArrayWrapper data = t.data();
				if ( null == buffer ) {
					buffer = new float[data.length()];
				}
				if ( buffer.length != data.length() ) {
					buffer = new float[data.length()];
				}
				data.copyToArray( buffer );
				renormalizer.rms( buffer );
				data.insertArray( buffer, buffer.length );
			}
		}
		catch ( Exception e ) {
			ExceptionMonitor.add( e );
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}
	
	/*
	 * -- Number of Outputs.
	 */
	public int outputCount() {
		return 1;
	}
	
	/*
	 * -- Output Validation.
	 */
	public boolean outputValid( int outputIndex ) throws Exception {
		try {
			if ( 0 != outputIndex ) {
				return false;
			}
			return null != ensemble;
		}
		catch ( Exception e ) {
			throw e;
		}
	}
	
	/*
	 * -- Output Name.
	 */
	public String outputName( int outputIndex ) throws Exception {
		try {
			if ( outputIndex == 0 ) {
				return strings[5];
			}
			return strings[2];
		}
		catch ( Exception e ) {
			throw e;
		}
	}
	
	/*
	 * -- Output Data.
	 */
	@Override
	public Ensemble output( int outputIndex ) throws Exception {
		try {
			return outputIndex == 0 ? ensemble : null;
		}
		catch ( Exception e ) {
			throw e;
		}
	}

	public void reloadEditorWidgetFromParams() { }
	
	
	
	// Decodes the string table.
	static {
		String[] table = new String[6];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0003';
		setFlag(0);
		int position = -1;
		if (packedLength == 0) { java.util.Arrays.fill(table, ""); strings = table; } else
		outer: while (true) {
			int key = 35;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (true) {
					if (charCount <= charIndex) {
						String decoded = new String(chars).intern();
						switch (stage) {
							case 0:
								table[index++] = decoded;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								strings = table;
								break outer;
							default:
								table[index++] = decoded;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u0011';
								position = -1;
								break;
						}
						key = 98;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[charIndex];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 78;
							break;
						case 1:
							mask = 1;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 65;
							break;
						case 4:
							mask = 104;
							break;
						case 5:
							mask = 60;
							break;
						default:
							mask = 111;
							break;
					}
					chars[charIndex] = (char) (current ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
}
