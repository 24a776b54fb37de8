/*
 * Renormalizes the amplitudes of every trace in an ensemble in place, using a window length, a
 * percentage, an invert flag and a smoothing flag held in the worker's parameters. A lazily built
 * editor of two sliders and two check boxes writes its values back into those parameters and
 * broadcasts a change. work then reads the parameters, turns the window into a sample count for
 * each trace, and hands that trace's samples to ArrayRenormalization.applyPrePost. The processed
 * ensemble is kept as the single output, so output 0 is valid only after work has run.
 */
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

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class AmplitudeRenormalizeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener{

	/**
	 * One instance serves every trace; work calls its applyPrePost once per trace.
	 */
	protected ArrayRenormalization renormalizer=new ArrayRenormalization();
	protected Ensemble ensemble=null;
	/**
	 * Scratch buffer reused across traces and calls; it is reallocated only when a trace's length
	 * differs from the current buffer, so equal-length traces share one allocation.
	 */
	protected float samples[]=null;

	private static final String[] TEXT;

	// The string table is stored encoded and decoded when the class loads.
	static {
		// Holds at most 20 entries; the loop below indexes it with no bound check, so more chunks
		// than that would throw ArrayIndexOutOfBoundsException during class initialisation.
		String[] table=new String[20];
		int count=0;
		String data="";
		int dataLength=data.length();
		int chunkLength=16;
		int position=-1;
		int key=112;
		boolean lastBlock=false;
		// Each pass decodes one chunk, and the length of every chunk after the first is read from
		// the character that follows the previous chunk; when the first block runs out, the loop
		// switches to a second block with its own key and first chunk length, and stops when that
		// block ends.
		if (dataLength == 0) java.util.Arrays.fill(table, ""); else
		while (true){
			position++;
			table[count++]=decode(data.substring(position,position+chunkLength),key);
			position+=chunkLength;
			if (position<dataLength){
				chunkLength=data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;
			data="";
			dataLength=data.length();
			chunkLength=9;
			position=-1;
			key=61;
			lastBlock=true;
		}
		TEXT=table;
	}

	/**
	 * Each character is XORed with the block key combined with a mask picked by the character's
	 * position modulo 7, so the same chunk and key always give the same string; the result is
	 * interned.
	 */
	private static String decode(String chunk,int key){
		char[] chars=chunk.toCharArray();
		for (int k=0;k<chars.length;k++){
			int mask;
			switch (k%7){
				case 0:
					mask=124;
					break;
				case 1:
					mask=91;
					break;
				case 2:
					mask=103;
					break;
				case 3:
					mask=54;
					break;
				case 4:
					mask=86;
					break;
				case 5:
					mask=69;
					break;
				default:
					mask=45;
					break;
			}
			chars[k]=(char)(chars[k]^(key^mask));
		}
		return new String(chars).intern();
	}

	/**
	 * Sets defaults for the four parameters that work reads: a window length of 50, a percentage
	 * of 2, and both flags off.
	 */
	public 	AmplitudeRenormalizeWorker(){
		try {
			title=TEXT[4];
			category=TEXT[16];
			description=TEXT[7];
			enabled=true;
			
			parameters.double_put(TEXT[5],50.0);
			parameters.double_put(TEXT[11],2.0);
			parameters.bool_put(TEXT[1],false);
			parameters.bool_put(TEXT[18],false);
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		}
	}
	public 	String 	uniqueID()
		{ return TEXT[3];}
	public void setWindowLength(double window){
		try {
			// Clamps to a minimum of 20, so a request of 10 stores 20; larger values pass through
			// unchanged.
			window=Math.max(20.0,window);
			parameters.double_put(TEXT[5],window);
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		}
	}
	/**
	 * Copies all editor values into the parameters before broadcasting, so listeners see the new
	 * state.
	 */
	public void handleParameterWidgetChanged(Object widget){
		try {
			getParametersFromWidget();
			broadcast(this,TEXT[9]);
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();
			broadcast(this,TEXT[12]);
		} catch (Exception ee)
		{	ExceptionMonitor.add(ee);
		}
	}
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget windowSlider;
	protected SliderWidget percentSlider;
	protected JCheckBox invertCheckBox,smoothCheckBox;

	@Override
	public boolean	hasEditorWidget()
		{ return true; }
	@Override
	public JComponent editorWidget() throws Exception
		{	try {
				// Built only once, so later calls return the same layout and the widget fields
				// stay non-null after the first call.
				if (editorLayout==null){
					editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
					
					double window=parameters.double_get(TEXT[10],50.0);
					windowSlider=new SliderWidget(this,null,TEXT[8],0,window,12.0,400.0);
					windowSlider.setRangeLocked(false);
					Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
					double percent=parameters.double_get(TEXT[6],2.0);
					percentSlider=new SliderWidget(this,null,TEXT[11],0,percent,1.0,50.0);
					percentSlider.setRangeLocked(true);
					Tools_FontChanger.changeSizeOfFont(percentSlider, -1, null, true);
					invertCheckBox=new JCheckBox(TEXT[14]);
					invertCheckBox.addActionListener(this);
					invertCheckBox.setSelected(parameters.bool_get(TEXT[2],false));
					smoothCheckBox=new JCheckBox(TEXT[19]);
					smoothCheckBox.addActionListener(this);
					smoothCheckBox.setSelected(parameters.bool_get(TEXT[17],false));
	
					editorLayout.addComponent(windowSlider,0);
					editorLayout.addComponent(percentSlider,0);
					editorLayout.addComponent(invertCheckBox,0);
					editorLayout.addComponent(smoothCheckBox,0);
					editorLayout.addStretch(10);
				}		
				
				return editorLayout;		
			} catch (Exception e)
			{	ExceptionMonitor.add(e);
				throw e;
			}
		};
	@Override
	public void getParametersFromWidget(){
		try {
			// Before the editor exists there are no widgets to read, so the parameters keep their
			// current values.
			if (editorLayout==null)
				return;
			parameters.double_put(TEXT[5],windowSlider.getDoubleValue());
			parameters.double_put(TEXT[11],percentSlider.getDoubleValue());		
			parameters.bool_put(TEXT[1],invertCheckBox.isSelected());		
			parameters.bool_put(TEXT[18],smoothCheckBox.isSelected());			
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		}
	}


	protected void work(Ensemble ensembleIn)
		throws Exception
		{	int flag =  RmsWorker.checkFlag();
			try {
				ensemble=ensembleIn;
				
				double window=parameters.double_get(TEXT[5],200.0);
				float percent=(float)parameters.double_get(TEXT[11],2.0);
				boolean invert=parameters.bool_get(TEXT[1],false);
				boolean smooth=parameters.bool_get(TEXT[18],false);
				
				// Turns the percentage into a fraction, so 2.0 becomes 0.02.
				percent*=0.010f;
				
				double windowMagnitude;
				windowMagnitude = Math.abs(window);
				// A window whose magnitude is below 4, such as 3 or -3, ends the call with
				// workSucceeded false before any trace is touched; a negative window of magnitude
				// 4 or more passes this check.
				if (  windowMagnitude < 4.0) {
					workSucceeded=false;
					errorMessage=TEXT[0];
					return ;
				}
				
				for (int isc=0;isc<ensembleIn.traceCount();isc++){
					EnsembleTrace trace=ensembleIn.trace(isc);
					
					if (flag ==0)
						break;
					
					// Traces without data are skipped and left unchanged.
					if (!trace.hasData() )
						continue;
					FloatArrayWrapper fa=trace.data();
					
					if (samples==null)
						samples=new float[fa.length()];
					if (samples.length != fa.length())
						samples = new float[fa.length()];
								
					fa.copyToArray(samples);
					// Converts the window to a sample count using this trace's own sample
					// interval: 200 with an interval of 4 gives 50, and the int cast truncates, so
					// 10 with an interval of 4 gives 2.
					int aL=(int)(window / fa.getSampleInterval());
					// The invert check box is passed negated, so its default unchecked state
					// passes true.
					renormalizer.applyPrePost(samples,percent,aL,!invert,smooth);

					// Writes the processed samples back into the trace, so the ensemble passed in
					// is changed in place and is also the output.
					fa.insertArray(samples,samples.length);
				}
			} catch (Exception e)
				{	ExceptionMonitor.add(e);
					// An exception in any trace stops processing of the remaining traces, while
					// traces already written keep their changes.
					workSucceeded=false;
					errorMessage=e.getMessage();
				}
		}
	@Override
	public int 		outputCount()
		{ return 1;}
	public boolean	outputValid(int index)
		throws Exception
		{	if (index==0)
				return ensemble!=null;
			return false;		
		}
	public String	outputName(int index) throws Exception
		{	if (index==0)
				return TEXT[13];
			return TEXT[15];
		}
	public Ensemble	output(int index)
		throws Exception
		{	if (index==0)
				return ensemble;
			return null;
		}
	public void 	reloadEditorWidgetFromParams(){}
}
