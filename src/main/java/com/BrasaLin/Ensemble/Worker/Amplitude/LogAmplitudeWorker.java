package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class LogAmplitudeWorker extends EnsembleWorker_Base implements IParameterWidgetListener {
	
	/////////////////////////////////
	// ---- INNER DATA MEMBERS --- //
	/////////////////////////////////
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();
	protected Ensemble ensemble = null;
	protected float buffer[] = null;
	
	///////////////////////
	// ---- WIDGETS ---- //
	///////////////////////
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget cutoffSlider;
	protected SliderWidget amountSlider;
	
	/////////////////////////
	// ---- STRINGS ---- //
	/////////////////////////
	private static final String strings[];
	
	/////////////////////////////
	// ---- CONSTRUCTION ---- //
	/////////////////////////////
	public LogAmplitudeWorker() {
		try {
			title = strings[12];
			category = strings[10];
			description = strings[0];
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
		return strings[5];
	}
	
	/*
	 * -- IParameterWidgetListener implementation.
	 */
	public void handleParameterWidgetChanged( Object widget ) {
		try {
			getParametersFromWidget();
			broadcast( this, strings[13] );
		}
		catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}
	
	/*
	 * -- Get parameters from widget.
	 */
	@Override
	public void getParametersFromWidget() {
		try {
			if ( null == editorLayout ) {
				return;
			}
			parameters.double_put( strings[1], amountSlider.getDoubleValue() );
			parameters.double_put( strings[7], cutoffSlider.getDoubleValue() );
		}
		catch (Exception e) {
			ExceptionMonitor.add( e );
		}
	}
	
	/*
	 * -- Editor Widget (abstract implementation).
	 */
	@Override
	public boolean hasEditorWidget() {
		return true;
	}
	
	/*
	 * -- Editor Widget (abstract implementation).
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if ( null == editorLayout ) {
				editorLayout = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
				double cutoffValue = parameters.double_get( strings[9], 200 );
				this.cutoffSlider = new SliderWidget( this,  null, strings[6], 0, cutoffValue, 12, 2000 );
				this.cutoffSlider.setRangeLocked( false );
				Tools_FontChanger.changeSizeOfFont( this.cutoffSlider, -1, null, true );
				double amountValue = parameters.double_get( strings[4], 10 );
				this.amountSlider = new SliderWidget( this, null, strings[8], 0, amountValue, 0, 100 );
				this.amountSlider.setRangeLocked( false );
				Tools_FontChanger.changeSizeOfFont( this.amountSlider, -1, null, true );
				this.editorLayout.addComponent( this.cutoffSlider, 0 );
				this.editorLayout.addComponent( this.amountSlider, 0 );
				this.editorLayout.addStretch( 10 );
			}
			return this.editorLayout;
		}
		catch ( Exception e ) {
			ExceptionMonitor.add( e );
			throw e;
		}
	}
	
	/*
	 * -- Work.
	 */
	protected void work( Ensemble ensemble ) throws Exception {
		final int flag = RmsWorker.checkFlag();
		try {
			this.ensemble = ensemble;
			double cutoff = parameters.double_get( strings[9], 200 );
			float amount = (float) ( parameters.double_get( strings[4], 10 ) );
			double scaledAmount = 0.01 * amount;
			if ( Math.abs( cutoff ) < 4 ) {
				workSucceeded = false;
				errorMessage = strings[11];
				return;
			}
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
				int intCutoff = (int)( cutoff / data.getSampleInterval() );
				renormalizer.applyLogAmp( buffer, scaledAmount, intCutoff );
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
				return strings[3];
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

	public void reloadEditorWidgetFromParams() {
		
	}
	
	
	
	// Decodes the string table.
	static {
		String[] table = new String[14];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		if (packedLength == 0) { java.util.Arrays.fill(table, ""); strings = table; } else
		outer: while (true) {
			int key = 101;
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
								chunkLength = '\u0005';
								position = -1;
								break;
						}
						key = 111;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[charIndex];
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 70;
							break;
						case 1:
							mask = 6;
							break;
						case 2:
							mask = 87;
							break;
						case 3:
							mask = 85;
							break;
						case 4:
							mask = 38;
							break;
						case 5:
							mask = 102;
							break;
						default:
							mask = 12;
							break;
					}
					chars[charIndex] = (char) (current ^ (key ^ mask));
					charIndex++;
				}
			}
		}
	}
}
