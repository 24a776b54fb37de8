/*
 * Scales each trace of an ensemble in place by a gain taken from its own amplitude envelope: a
 * sliding-window sum of absolute values divided by the running total of all absolute values so
 * far, raised to an integer power and floored at 0.2. The window length and the power come from
 * the worker's parameters, which a lazily built editor of a slider and a text field fills through
 * pushParameters. The trace loop stops as soon as the flag read from RmsWorker is non-zero. After
 * the loop, the flag is incremented and stored back whenever RefractionSession.getFlags() returns
 * non-null.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EnvelopeSmoothingWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener{
	
	protected Ensemble ensemble=null;
	/**
	 * Scratch buffers reused across traces; each one is reallocated only when a trace's length
	 * differs from the buffer's.
	 */
	protected float samples[]=null,magnitudes[]=null;

	private static final String[] TEXT;

	// The string table is stored encoded and decoded when the class loads.
	static {
		// Capacity 13; the loop below indexes it with no bound check.
		String[] table=new String[13];
		int count=0;
		String data="";
		int dataLength=data.length();
		int chunkLength=5;
		int position=-1;
		int key=117;
		boolean lastBlock=false;
		// Decodes one chunk per pass, taking each later chunk length from the character that
		// follows the previous chunk, then repeats once for a second block with its own key.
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
			chunkLength=6;
			position=-1;
			key=44;
			lastBlock=true;
		}
		TEXT=table;
	}

	/**
	 * XORs each character with the key combined with a mask chosen by position modulo 7, then
	 * interns the result.
	 */
	private static String decode(String chunk,int key){
		char[] chars=chunk.toCharArray();
		for (int k=0;k<chars.length;k++){
			int mask;
			switch (k%7){
				case 0:
					mask=73;
					break;
				case 1:
					mask=72;
					break;
				case 2:
					mask=59;
					break;
				case 3:
					mask=12;
					break;
				case 4:
					mask=29;
					break;
				case 5:
					mask=106;
					break;
				default:
					mask=51;
					break;
			}
			chars[k]=(char)(chars[k]^(key^mask));
		}
		return new String(chars).intern();
	}
	
	public 	EnvelopeSmoothingWorker(){
		try {
			title=TEXT[10];
			category=TEXT[5];
			description=TEXT[12];
			enabled=true;
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		}
	}
	
	public 	String 	uniqueID()
		{ return TEXT[4];}

	public void handleParameterWidgetChanged(Object widget){
		try {
			pushParameters(true);
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		}
	}
	/**
	 * Only actions from the order field, such as pressing Enter in it, cause an update; other
	 * sources are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource()==orderField)
				pushParameters(true);
		} catch (Exception ee){
			ExceptionMonitor.add(ee);
		}
	}
	/**
	 * Copies the order field and the window slider into the parameters. Broadcasting is optional
	 * so that getParametersFromWidget can sync without notifying listeners, while widget changes
	 * do notify them. Returns early if the editor has not been built.
	 */
	protected void pushParameters(boolean broadcastChange){
		try {
			if (editorLayout==null)
				return;
			int order=Tools_Widget.extractInteger(orderField,2,1,20);
			parameters.int_put(TEXT[2],order);
			parameters.double_put(TEXT[8],windowSlider.getDoubleValue());
			if (broadcastChange)
				broadcast(this,TEXT[9]);
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		};
	}
	@Override
	public void getParametersFromWidget(){
		try {
			if (editorLayout==null)
				return;
			pushParameters(false);
		} catch (Exception e)
		{	ExceptionMonitor.add(e);
		}
	}
	
	protected LinearLayoutWidget editorLayout;
	protected SliderWidget windowSlider;
	protected JTextField orderField;
	@Override
	public boolean	hasEditorWidget()
		{ return true; }
	@Override
	public JComponent editorWidget() throws Exception
		{	try {
				// Built once and then reused, which is why a non-null editorLayout in
				// pushParameters means the widgets exist.
				if (editorLayout==null){
					editorLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);
					double window=parameters.double_get(TEXT[8],50.0);
					windowSlider=new SliderWidget(this,null,TEXT[1],0,window,1.0,500.0);
					windowSlider.setRangeLocked(false);
					Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);
					editorLayout.addComponent(windowSlider,0);
					// Grid holding the labelled order field.
					GridLayoutWidget grid=editorLayout.createGridLayoutWidget(3,0);
					int order=parameters.int_get(TEXT[2],2);
					orderField=new JTextField(Integer.toString(order));
					orderField.addActionListener(this);
					grid.addSimple(1,new JLabel(TEXT[3]),orderField);
					
					
					editorLayout.addStretch(10);
				}		
				
				return editorLayout;		
			} catch (Exception e)
			{	ExceptionMonitor.add(e);
				throw e;
			}
		};
		
	
	protected void work(Ensemble ensembleIn)
		throws Exception
		{	int flag =  RmsWorker.getFlag();
			try {
				ensemble=ensembleIn;
				
				int order=parameters.int_get(TEXT[0],2);
				double depth=parameters.double_get(TEXT[11],50.0);
				
				check1:
					for (int isc=0;isc<ensembleIn.traceCount();isc++){
						EnsembleTrace trace=ensembleIn.trace(isc);
						
						if (flag !=0)
							break check1;
						
						if (trace.hasData() ==false)
							continue check1;
						FloatArrayWrapper fa=trace.data();
						
						if (samples==null)
							samples=new float[fa.length()];
						if (samples.length != fa.length())
							samples = new float[fa.length()];
						if (magnitudes==null)
							magnitudes=new float[fa.length()];
						if (magnitudes.length!=fa.length())
							magnitudes=new float[fa.length()];
						fa.copyToArray(samples);
						// Window in samples for this trace, at least 2: a depth of 50 with an
						// interval of 4 gives 12, and with an interval of 40 it gives 1, which is
						// raised to 2.
						int aL=(int)(depth / fa.getSampleInterval());
						aL=Math.max(2,aL);
						
						// The first 2*aL magnitudes, or all of them for a shorter trace, are set
						// to zero and never take sample values.
						for (int padSamples=0;padSamples<Math.min(2*aL,magnitudes.length) ; padSamples++){
							magnitudes[padSamples]=0.0f;
							if (flag !=0)
								break;
						}
						
						// From index 2*aL onward the buffer holds absolute amplitudes; for a trace
						// shorter than 2*aL this loop does nothing.
						for (int s=2*aL ; s< samples.length ; s++)
							magnitudes[s]=Math.abs(samples[s]);             
						double sumUp=0.0;
						// The tiny starting value keeps the division below defined while every
						// magnitude seen so far is zero.
						double sumIn=1e-40;
						
						// Primes both sums with the first aL magnitudes, which are all zero
						// because aL is below 2*aL, so the sums start at 0 and 1e-40.
						for (int s=0 ; s<Math.min(aL,magnitudes.length);s++){
							sumUp+=magnitudes[s];
							sumIn+=magnitudes[s];
							if (flag !=0) 
								break;
						}
						check3:
							for (int s=aL ; s< samples.length ;s++){
								sumUp -=magnitudes[s-aL];
								sumUp+=magnitudes[s];
								sumIn+=magnitudes[s];
									
								double alevel=sumUp/sumIn;
								
								// With order 2, a ratio of 0.5 gives 0.25, which is used as is,
								// while a ratio of 0.3 gives 0.09, which is raised to the 0.2
								// floor.
								alevel=Math.pow(alevel,order);
								alevel=Math.max(alevel,0.200);
								
								samples[s]*=(float)alevel;
								
								if (flag !=0)
									break check3;
							}
						
						// Writes the scaled samples back, so the input ensemble is changed in
						// place and is also the output.
						fa.insertArray(samples,samples.length);
						
						if (flag !=0)
							break check1;
					}
			} catch (Exception e)
				{	ExceptionMonitor.add(e);
					workSucceeded=false;
					errorMessage=e.getMessage();
				}
			// Runs after the loop even when an exception was caught, so the incremented flag is
			// stored whenever getFlags returns non-null.
			if (RefractionSession.getFlags()!=null){
				flag++;
				RmsWorker.setFlag(flag);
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
				return TEXT[6];
			return TEXT[7];
		}
	public Ensemble	output(int index)
		throws Exception
		{	if (index==0)
				return ensemble;
			return null;
		}
	public void 	reloadEditorWidgetFromParams()
		{}

}
