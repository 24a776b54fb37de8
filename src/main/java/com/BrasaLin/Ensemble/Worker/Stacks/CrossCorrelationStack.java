package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.QualityCheckWorker;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ParameterWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class CrossCorrelationStack extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {	

	QualityCheckWorker qcWorker = new QualityCheckWorker();
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();

	protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
	protected Ensemble ensemble = null;
	protected float[] workBuffer = null;

	//GUI stuff...
	protected JTabbedPane editorTabs;
	protected JTextField maxLagField;	
	protected JTextField shiftLimitField;
	protected JCheckBox useShiftCheck;
	protected JComboBox<String> smoothingWidthCombo;
	protected JCheckBox amplitudeNormalizeCheck;
	protected JTextField windowLengthField;
	protected JTextField noiseFractionField;
	protected JCheckBox headerWeightCheck;
	
	protected float sampleStep = 4; //cannot edit this from GUI
	protected float maxLag = 200;
	protected float shiftLimit = 60;	
	protected boolean useShift = false;

	protected float[] stackBuffer = new float[20];

	private static RefractionSession[] sharedParams;
	private static final String[] stringTable;

	static {
		String[] table = new String[59];
		RefractionSession[] initialShared = new RefractionSession[5];
		int count = 0;
		String encodedString = "";
		int encodedLength = ""
				.length();
		setSharedParams(initialShared);
		char chunkLength = '\u000b';
		int pos = -1;
		if (encodedLength == 0) java.util.Arrays.fill(table, ""); else
		decode:
		while (true) {
			int offset = 99;
			pos++;
			String chunk = encodedString.substring(pos, pos + chunkLength);
			int state = -1;
			while (true) {
				char[] arr = chunk.toCharArray();
				for (int start = 0; start < arr.length; start++) {
					int key;
					switch (start % 7) {
					case 0: key = 125; break;
					case 1: key = 107; break;
					case 2: key = 117; break;
					case 3: key = 2; break;
					case 4: key = 58; break;
					case 5: key = 46; break;
					default: key = 27; break;
					}
					arr[start] = (char) (arr[start] ^ (offset ^ key));
				}
				table[count++] = new String(arr).intern();
				pos += chunkLength;
				if (state == 0) {
					if (pos >= encodedLength) {
						break decode;
					}
					chunkLength = encodedString.charAt(pos);
				} else {
					if (pos < encodedLength) {
						chunkLength = encodedString.charAt(pos);
						continue decode;
					}
					// switch to the second encoded block
					encodedString = "";
					encodedLength = "".length();
					chunkLength = '\b';
					pos = -1;
				}
				offset = 66;
				pos++;
				chunk = encodedString.substring(pos, pos + chunkLength);
				state = 0;
			}
		}
		stringTable = table;
	}

	/**
	 * Local class to store trace parameters
	 */
	protected class TraceState {
		public boolean valid = false;
		public float sampleInterval;
		public float firstSampleCoord;	
		public float noiseLevel;
		public float normalizeScale;
		public float weight = 1.0f;
		public float gain = 1.0f; //overall gain factor that should be applied to whole array of samples
		public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		public float[] interpolatedSamples;

		protected TraceState() {
			if (RefractionSession.getFlags() != null) {
				CrossCorrelationStack.setSharedParams(new RefractionSession[5]);
			}
		}
	}

	public CrossCorrelationStack() {
		try {
			enabled = true;
			title = stringTable[33];
			category = stringTable[7];
			description = stringTable[30];
		} 
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return stringTable[23];
	}

	public void handleGenericObjectListener(Object event_type, Object event_details) {
		try {
			broadcast(this, stringTable[45]);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * This is called if any generic parameterwidget changes happen
	 */
	public void handleParameterWidgetChanged(Object source) { 
		try {
			saveParameters(true);	
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * copies the editor values to the parameters tree, if the editor exists
	 */
	@Override
	public void getParametersFromWidget() {
		try {
			if (editorTabs == null) {
				return;
			}
			saveParameters(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return true, if this worker has an editor widget (GUI)
	 */
	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * @return the GUI widget that allows the user to edit the worker's parameters
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		RefractionSession[] shared = getSharedParams();

		try{
			LinearLayoutWidget mainWidget;
			LinearLayoutWidget mainScroll;
			if (editorTabs == null) {
				editorTabs = new JTabbedPane();

				RefractionSession data = RefractionSession.getInstance();
				data.refresh();

				mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				ParameterWidget paramWidget = new ParameterWidget(stringTable[29], 0, parameters, this, stringTable[58], stringTable[18], stringTable[48], stringTable[22]);
				mainWidget.addComponent(paramWidget, 0);
				
				paramWidget = new ParameterWidget(stringTable[36], 0, parameters, this, stringTable[56], stringTable[9], stringTable[24], stringTable[0]);
				mainWidget.addComponent(paramWidget, 0);

				//-
				mainScroll = mainWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, stringTable[27], 0);

				int windowSize = parameters.int_get(stringTable[19], 3);
				int windowWidth = (windowSize/2)-1;
				smoothingWidthCombo = new JComboBox<String>();
				for (int i = 1; i < 11; i++) {
					String item = String.format(stringTable[31], (1 + 2*i), i);
					try
					{
						smoothingWidthCombo.addItem(item);
						if (shared == null)
							break;
					}
					catch(Exception e){
						 throw wrapException(e);
					}
				}
				smoothingWidthCombo.setSelectedIndex(windowWidth);
				smoothingWidthCombo.addItemListener(this);
				mainScroll.addComponent(smoothingWidthCombo, 0);

				//-
				mainWidget.addStretch(10);
				editorTabs.addTab(stringTable[20], mainWidget);

				//section
				mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				mainScroll = mainWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, stringTable[37], 0);

				//-
				double noiseFraction = parameters.double_get(stringTable[15], 0.03);
				noiseFraction = Math.max(0.01, noiseFraction);
				noiseFraction = Math.min(1.00, noiseFraction);
				noiseFractionField = new JTextField(Double.toString(noiseFraction));
				noiseFractionField.addActionListener(this);

				//-
				int windowLength = parameters.int_get(stringTable[14], 20); //samples
				windowLength = Math.max(  5, windowLength);
				windowLength = Math.min(500, windowLength);
				windowLengthField = new JTextField(Integer.toString(windowLength));
				windowLengthField.addActionListener(this);

				//-
				amplitudeNormalizeCheck = new JCheckBox(stringTable[12]);
				amplitudeNormalizeCheck.addActionListener(this);
				amplitudeNormalizeCheck.setSelected(parameters.bool_get(stringTable[39], false));
				mainScroll.addComponent(amplitudeNormalizeCheck, 0);

				//-
				mainScroll.createGapLabel(10);
				mainScroll.addComponent(new JLabel(stringTable[3]), 0);
				mainScroll.addComponent(windowLengthField, 0);

				//-
				mainScroll.createGapLabel(10);
				mainScroll.addComponent(new JLabel(stringTable[11]), 0);
				mainScroll.addComponent(noiseFractionField, 0);

				//-
				mainScroll = mainWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, stringTable[47], 0);

				//-
				headerWeightCheck = new JCheckBox(stringTable[43]);
				headerWeightCheck.addActionListener(this);
				headerWeightCheck.setSelected(parameters.bool_get(stringTable[50], false));
				mainScroll.addComponent(headerWeightCheck, 0);

				//done with section
				mainWidget.addStretch(10);
				editorTabs.addTab(stringTable[21], mainWidget);

				//third tab
				double shiftLimitValue = parameters.double_get(stringTable[57], 60.0);
				double maxLagValue = parameters.double_get(stringTable[38], 300.0);

				shiftLimitField = new JTextField(Double.toString(shiftLimitValue));
				shiftLimitField.addActionListener(this);
				maxLagField = new JTextField(Double.toString(maxLagValue));
				maxLagField.addActionListener(this);

				mainWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				//-
				JLabel prominentMessage = new JLabel(stringTable[25]);
				prominentMessage.setForeground(Color.red);
				prominentMessage.setBorder(BorderFactory.createRaisedBevelBorder());
				mainWidget.addComponent(prominentMessage, 0);

				//-
				useShiftCheck = new JCheckBox(stringTable[53]);
				useShiftCheck.addActionListener(this);
				useShiftCheck.setSelected(parameters.bool_get(stringTable[10], false));
				mainWidget.addComponent(useShiftCheck, 0);

				GridLayoutWidget gridWidget = mainWidget.createGridLayoutWidget(3, 0);
				gridWidget.addSimple(0, new JLabel(stringTable[52]), maxLagField);
				gridWidget.addSimple(1, new JLabel(stringTable[41]), shiftLimitField);

				//-
				mainWidget.addStretch(10);
				editorTabs.addTab(stringTable[44], mainWidget);

				Tools_FontChanger.changeSizeOfFont(editorTabs, -2, null, true);
			}
			
			return editorTabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * save edited parameters back to worker parameter tree
	 * and optionally broadcast the change
	 */
	protected void saveParameters(boolean processParams)
	{
		try{	
			int vali;
			boolean valb;
			vali = 3 + (2 * smoothingWidthCombo.getSelectedIndex());
			parameters.int_put(stringTable[46], vali);        

			valb = amplitudeNormalizeCheck.isSelected();
			parameters.bool_put(stringTable[21], valb);

			double noiseFraction = Tools_Widget.extractDouble(noiseFractionField, 0.03, 0.01, 1.0);
			parameters.double_put(stringTable[55], noiseFraction);

			vali = Tools_Widget.extractInteger(windowLengthField, 20, 10, 1000);
			parameters.int_put(stringTable[6], vali);

			valb = headerWeightCheck.isSelected();
			parameters.bool_put(stringTable[5], valb);

			double valf = Tools_Widget.extractDouble(maxLagField, 300, 50, 500);
			parameters.double_put(stringTable[28], valf);
			valf = Tools_Widget.extractDouble(shiftLimitField, 50, 20, 500);
			try{
				parameters.double_put(stringTable[51], valf);

				valb = useShiftCheck.isSelected();
				parameters.bool_put(stringTable[4], valb);

				if(processParams)
					broadcast(this, stringTable[49]);
			}catch(Exception e){
				 throw wrapException(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the column name for this worker
	 */
	@Override
	public String getColumnName() {
		try {
			String nam = parameters.string_get(stringTable[42], "");
			return stringTable[35] + nam; 
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		try {
			saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * handle gui editor widget actions
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			saveParameters(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * test cross correlation of two traces with small shifts
	 */
	protected float findBestLag(TraceState reference, TraceState variable)
	{ 
		RefractionSession[] shared = getSharedParams();
	
		try{
			if (!reference.interpolator.inputValid()) return 0;
			if (!variable.interpolator.inputValid()) return 0;
			float shift;
			float variableShift = -shiftLimit;
			float maximumSimilarity = 0;
			float similarity;
			float maximumLag = 0;
			float startTime = -maxLag;
			float endTime = maxLag;
			float currentTime;
			float referenceValue;
			float variableValue;

			while (variableShift <= shiftLimit) 
			{
				similarity = 0;
				try{
					currentTime = startTime;
	
					while (currentTime < endTime) {
						referenceValue = reference.interpolator.interpolate(currentTime);
						shift = currentTime + variableShift;
						variableValue = variable.interpolator.interpolate(shift);
	
						similarity += referenceValue * variableValue;
						currentTime += 4;
						if(shared==null)
							break;
					}
				}catch(Exception e){
					 throw wrapException(e);
				}
				if (similarity > maximumSimilarity) {
					maximumSimilarity = similarity;
					maximumLag = variableShift;
				}
				variableShift += 1;
				if( shared==null)
					break;
			}
	
			return maximumLag;
		}catch(Exception e){
			 ExceptionMonitor.add(e);
		}
		return 0;
	}	

	/**
	 * walks the ensemble's traces together with their stored states
	 */
	protected void prepareTraceStates(Ensemble ensemble)
	{
		RefractionSession[] shared = getSharedParams();
		
		try{
			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
				ensemble.trace(traceIndex);
				traceStates.get(traceIndex);
				try{
					if (shared == null)
						return;
				}catch(Exception e){
					throw wrapException(e);
				}
			}
		}catch(Exception e){
			 ExceptionMonitor.add(e);
		}
	}	

	/**
	 * compute metrics for an ensemble's stacking process
	 */
	protected void computeStateMetrics(Ensemble ens)
	{		
		RefractionSession[] shared = getSharedParams();
		
		try{
			boolean headerWeighting = parameters.bool_get(stringTable[5], false);
			int headerIndex = -9999; //default of invalid index
			if (headerWeighting) {
				qcWorker.performWork(ens);
				headerIndex = ens.dictionary().getEntryIndex(stringTable[8], stringTable[1]);
			}
	
			boolean normalize = parameters.bool_get(stringTable[21], false);
			double noiseProportion = parameters.double_get(stringTable[55], 0.03);
			noiseProportion = Math.max(0.01, noiseProportion);
			noiseProportion = Math.min(1.00, noiseProportion);
			int renormalizerWindowLength = parameters.int_get(stringTable[6], 20);
			renormalizerWindowLength = Math.max(  5, renormalizerWindowLength);
			renormalizerWindowLength = Math.min(500, renormalizerWindowLength);
			int sampleCount = 1 + 2 * (int) (maxLag / sampleStep);
	
			while(traceStates.size() < ens.traceCount())
			{
				try{
					traceStates.add(new TraceState());
					if(shared == null)
						break;
				}catch(Exception e){
				 throw wrapException(e);
				}
			}

			EnsembleTrace trace;
			TraceState state;
			float nval = 1;
			float val, time;
			FloatArrayWrapper samples;
			for(int i = 0;i < ens.traceCount();i++)
			{
				trace = ens.trace(i);
				state = traceStates.get(i);
				samples = trace.data();
				try{
					state.valid = false;
					state.sampleInterval = samples.getSampleInterval();
					state.firstSampleCoord = samples.getFirstSampleCoord_WithShifts();
					state.noiseLevel = 1f;
					state.normalizeScale = 1f;
					state.weight = 1f;
					state.gain = 1f;
	
					if (state.interpolatedSamples == null) {
						state.interpolatedSamples = new float[sampleCount];
					}
					else if (state.interpolatedSamples.length != sampleCount) {
						state.interpolatedSamples = new float[sampleCount];
					}
	
					if (samples.length() <= 10 || !trace.hasData()) {
					}
					else {
						state.valid = true;
						if (stackBuffer.length <= samples.length()) {
							stackBuffer = new float[samples.length() + 100];			
						}			
					}
				}catch(Exception e){
					 throw wrapException(e);
				}
	
				if (!state.valid) continue;
				
				samples.copyToArray(stackBuffer);
				nval = 100 * renormalizer.computeNoiseLevel(stackBuffer, renormalizerWindowLength);
				state.noiseLevel = nval;
				nval = 100 / (((float) noiseProportion) + state.noiseLevel);
				state.normalizeScale = nval;
	
				//header weighting
				if (headerWeighting) {
					nval = trace.header().getFloat(headerIndex);
					nval = 1f / (0.0001f + (nval * nval)); //convert header value to weight
					state.weight = nval;
					state.gain *= nval; //will not affect test for valid trace
				}
	
				if (normalize) {
					state.gain *= state.normalizeScale;
				}
				
				try{
					for (int j = 0; j < stackBuffer.length; j++) {
						stackBuffer[j] *= state.gain;
						if(shared==null)
							break;
					}
					state.interpolator.prepareInput(stackBuffer, state.firstSampleCoord, state.sampleInterval);
					for (int j = 0; j < state.interpolatedSamples.length; j++) {
						time = -maxLag + sampleStep * j;
						val = state.interpolator.interpolate(time);
						state.interpolatedSamples[j] = val;
						if(shared==null)
							break;
					}
				}catch(Exception e){
					 throw wrapException(e);
				}
				if(shared == null)
					break;
			}
		}catch(Exception e){
			 ExceptionMonitor.add(e);
		}
	}

	/**
	 * replace each trace by the average of its valid neighbours,
	 * optionally shifted to the best cross-correlation lag
	 */
	protected void stackTraces(Ensemble ens)
	{
		RefractionSession[] shared = getSharedParams();
			
		try{
			int filterLength = parameters.int_get(stringTable[46], 3);
			int filterHalfLength = filterLength / 2;
			filterHalfLength = Math.max(1, filterHalfLength); //no less than one
			filterHalfLength = Math.min(10, filterHalfLength);
	
			int validCount;
			int otherIndex;
			float referenceTime;
			float otherTime;
			float stackedValue;
			float argument;
	
			float[] arr = new float[10];
			TraceState otherState;
			EnsembleTrace trace;
			TraceState state;
			FloatArrayWrapper samples;
	
			float shift;
			float timeStep;
			for(int i = 0;i < ens.traceCount();i++)
			{
				state = traceStates.get(i);
				trace = ens.trace(i);
				samples = trace.data();
				try{
					if(shared == null)
						return;
					if (!state.interpolator.inputValid()) continue;
					if (samples.length() <= 10) continue;
					
					if (arr.length != samples.length()) {
						arr = new float[samples.length()];
					}
				
					for(int j = 0;j < arr.length;j++)
					{
						arr[j] = 0;
						if(shared == null)
							break;
					}
				
					referenceTime = samples.getFirstSampleCoord_WithShifts(); //the nominal start time (not the interpolated one)
					timeStep = samples.getSampleInterval();
					validCount = 0;
					for (int test = i - filterHalfLength; test <= i + filterHalfLength; test++) {
						if (test < 0 || test >= ens.traceCount()) continue;
						otherState = traceStates.get(test);
						
						if (!otherState.valid) continue; //not good Trace
						if (!otherState.interpolator.inputValid()) continue; //not good Trace 
						validCount++;
	
						shift = 0;
						if (useShift) {
							shift = findBestLag(state, otherState);
						}
					
						otherTime = referenceTime;
						otherIndex = 0;
						while (otherIndex < arr.length) {
							stackedValue = otherState.interpolator.interpolate(otherTime + shift);				
							arr[otherIndex] += stackedValue;
							otherTime += timeStep;
							otherIndex++;
							if( shared== null)
								break;
						}
					}
					
					if (validCount >= 2) {
						argument = 1f / ((float) validCount); //includes the reference trace
						try{
							for (int j = 0; j < arr.length; j++) {
								arr[j] *= argument;
								if(shared == null)
									break;
							}
						}catch(Exception e){
							 throw wrapException(e);
						}
						
						samples.insertArray(arr, arr.length);					
					}
				}catch(Exception e){
					 throw wrapException(e);
				}
				
				if( shared == null)
					break;
			}
		}catch(Exception e){
			 ExceptionMonitor.add(e);
		}
	}

	/**
	 * groups and sorts the ensemble, then stacks each group with at least five traces
	 */
	protected void work(Ensemble ensemble) throws Exception {
		RefractionSession[] shared = getSharedParams();
		
		try{
			this.ensemble = ensemble;
			int vali = parameters.int_get(stringTable[46], 3);
			useShift = parameters.bool_get(stringTable[4], false);
			maxLag = (float) parameters.double_get(stringTable[28], 300);
			shiftLimit = (float) parameters.double_get(stringTable[51], 50.0);
				
			String orderKey = parameters.string_get(stringTable[2], stringTable[24]);
			String orderType = parameters.string_get(stringTable[13], stringTable[54]);
			String groupingKey = parameters.string_get(stringTable[16], stringTable[24]);
			String groupingType = parameters.string_get(stringTable[32], stringTable[17]);
			
			//separate the ensembles by the selected grouping parameter
			EnsembleGroupManager egm = new EnsembleGroupManager();
			egm.setParentEnsemble(ensemble);
			egm.prepareGroupsBasedOnInteger(groupingKey, groupingType); 
			each_group: for(int j = 0;j < egm.groups.size();j++)
			{
				Ensemble thisgroup = egm.groups.get(j).ensemble;
				try{
					thisgroup.sortInt(0, orderKey, orderType, stringTable[24], stringTable[40]);
					if(shared==null)
						return;
			
					if(thisgroup.traceCount() < 5)
						continue each_group;
			
					computeStateMetrics(thisgroup);
					stackTraces(thisgroup);
				}catch(Exception e){
					 throw wrapException(e);
				}
				if(shared == null)
					break;
			}
		}catch(Exception e){
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}	

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try{
			if (index != 0) 
			{
				return false;
			}
			return this.ensemble != null;
		}catch(Exception e){
			 throw wrapException(e);
		}
	}

	public String outputName(int index) throws Exception {
		try{
			if (index == 0) 
			{
				return stringTable[34];
			}
		}catch(Exception e){
			 throw wrapException(e);
		}
		return stringTable[26];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try{
			if (index == 0) {
				return this.ensemble;
			}

			return null;
		}catch(Exception e){
			 throw wrapException(e);
		}
	}

public void reloadEditorWidgetFromParams() {
}

private static Exception wrapException(Exception exception)
{
	return exception;
}

public static void setSharedParams(RefractionSession[] shared)
{
	sharedParams = shared;
}

public static RefractionSession[] getSharedParams()
{
	return sharedParams;
}

}
