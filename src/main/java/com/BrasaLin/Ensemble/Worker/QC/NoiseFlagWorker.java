/*
 * Measures a noise level for each trace of an ensemble, stores it in a new header entry and sets
 * each trace's noise flag when the level exceeds a threshold. It then asks an ensemble tool to
 * compute DC bias and, when a given header entry exists, ORs the noise and bias flags into that
 * boolean header. Settings live in the inherited parameters store and are edited through a Swing
 * panel that is built on first request, whose edits call saveSettings and broadcast. The ensemble
 * passed to work is changed in place and handed back unchanged by reference through output.
 */
package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class NoiseFlagWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    /**
     * Looked up by index throughout the class and filled once by the static initializer below.
     */
    private static final String[] STRINGS;

    static {

        int fileNumber=0;

        String data = "";
        int strLen = data.length();

        // length of the next encoded chunk
        char startDelimiter= 4;

        // Holds 30 slots; indexes 0 to 29 are read elsewhere, and decoding a 31st chunk would
        // throw ArrayIndexOutOfBoundsException.
        String[] r=new String[30];
        String workString;

        // Combined by XOR with the position-dependent key of each character, so the two blocks use
        // different masks.
        int workInt=63;
        int pos=-1;
        // set once the second block is being decoded
        boolean endOfFile=false;

        // A zero-length data string skips decoding; the loop runs only when there is data.
        if (strLen == 0) java.util.Arrays.fill(r, ""); else
        while(true){
            pos++;
            // pos starts at -1 and is bumped first, so the first chunk spans indexes 0 to 3; after
            // it pos becomes 4, the character there gives the next length, and the next chunk
            // starts at 5.
            workString = data.substring(pos, pos + startDelimiter);

            char[] dataArray=workString.toCharArray();

            for(int i=0;i<dataArray.length;i++){
                int xorChar;
                // The key cycles every 7 characters within a chunk, e.g. i=8 gives i%7=1, so the
                // mask is 87^63.
                switch (i % 7){
                    case 0: xorChar=1;
                        break;
                    case 1: xorChar=87;
                        break;
                    case 2: xorChar=56;
                        break;
                    case 3: xorChar=1;
                        break;
                    case 4: xorChar=71;
                        break;
                    case 5: xorChar=27;
                        break;
                    default: xorChar=10;
                        break;
                }
                dataArray[i]=(char) (dataArray[i] ^ (workInt ^ xorChar));
            }

            // Slots fill in chunk order, and fileNumber carries on into the second block so its
            // strings follow the first block's.
            r[fileNumber]=new String(dataArray).intern();
            fileNumber++;
            pos+=startDelimiter;
            // The character right after a chunk holds the length of the next one.
            if(pos<strLen) {
                startDelimiter = data.charAt(pos);
                continue;
            }
            if (endOfFile){
                break;
            }
            // the second block uses its own data and key
            data="";
            strLen  = data.length();
            // Resets position, length and key for the second block; endOfFile makes the loop stop
            // when that block runs out.
            startDelimiter= 6;
            pos=-1;
            workInt=73;
            endOfFile=true;
        }

        STRINGS =r;
    }

    /**
     * One estimator is reused for every trace in every call to work.
     */
    protected ArrayRenormalization noiseEstimator=new ArrayRenormalization();

    /**
     * The unique ID of this Worker
     */
    @Override
    public String uniqueID() {
        return STRINGS[12];
    }

    /**
     * Assigned at the start of work, even if the run later fails; null until then, which
     * outputValid reports as no output.
     */
    protected Ensemble inputEnsemble=null;

    /**
     * Null until editorWidget builds it; getParametersFromWidget uses that to skip reading
     * widgets.
     */
    protected LinearLayoutWidget editorPanel;

    protected SliderWidget noiseWindowSlider;
    protected JCheckBox noiseCheckBox;
    protected JTextField thresholdField;
    protected JCheckBox biasCheckBox;
    protected JTextField biasWindowField;

    /**
     * Reads every widget, so it needs the editor panel built first; otherwise the null widget
     * access is caught and logged. The text fields go through extractDouble with 10.0, 0.01 and
     * 100.0 for the threshold and 100.0, 10.0 and 3000.0 for the bias window.
     */
    protected void saveSettings(boolean shouldBroadcast) {
        try{

            parameters.double_put(STRINGS[5],noiseWindowSlider.getDoubleValue());
            double widgetDouble=Tools_Widget.extractDouble(thresholdField,10.0,0.01,100.0);
            parameters.double_put(STRINGS[26],widgetDouble);
            parameters.bool_put(STRINGS[15],noiseCheckBox.isSelected());
            parameters.bool_put(STRINGS[28],biasCheckBox.isSelected());
            widgetDouble=Tools_Widget.extractDouble(biasWindowField,100.0,10.0,3000.0);
            parameters.double_put(STRINGS[1],widgetDouble);

            // Only user edits broadcast; getParametersFromWidget passes false.
            if(shouldBroadcast){
                this.broadcast(this,STRINGS[23]);
            }
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try{
            // Checkbox toggles and text-field actions both arrive here.
            this.saveSettings(true);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    public void handleParameterWidgetChanged(Object source) {
        try{
            this.saveSettings(true);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget(){
        //Return if the widget has not been initialized
        try{
            if(editorPanel==null){
                return;
            }
            this.saveSettings(false);
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget(){
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try{
            // Built once; later calls return the same panel, so widget values reflect the
            // parameters only as they stood at the first call.
            if(editorPanel==null){

                //Init the panel
                editorPanel=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

                double sliderStartDouble=parameters.double_get(STRINGS[5],100.0);
                // The slider spans 12 to 2000 and starts at the stored value, defaulting to 100.
                noiseWindowSlider=new SliderWidget(this,null,STRINGS[20],0,sliderStartDouble,12.0,2000.0);
                noiseWindowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(noiseWindowSlider,-1,null,true);
                editorPanel.addComponent(noiseWindowSlider,0);


                //Noise flagging settings
                LinearLayoutWidget flagPanel=editorPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,STRINGS[16],0);
                boolean checkBoxVar =parameters.bool_get(STRINGS[0],true);


                noiseCheckBox =new JCheckBox(STRINGS[3]);
                noiseCheckBox.setSelected(checkBoxVar);
                // Registering this worker means each toggle saves and broadcasts through
                // actionPerformed.
                noiseCheckBox.addActionListener(this);
                flagPanel.addComponent(noiseCheckBox,0);

                double doubleVar=parameters.double_get(STRINGS[7],20.0);
                thresholdField=flagPanel.createSubTextField(STRINGS[25],Double.toString(doubleVar),this);

                LinearLayoutWidget biasPanel=editorPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,STRINGS[8],0);
                checkBoxVar=parameters.bool_get(STRINGS[11],true);


                biasCheckBox=new JCheckBox(STRINGS[14]);
                biasCheckBox.setSelected(checkBoxVar);
                biasCheckBox.addActionListener(this);
                biasPanel.addComponent(biasCheckBox,0);

                doubleVar=parameters.double_get(STRINGS[21],150.0);
                biasWindowField=biasPanel.createSubTextField(STRINGS[13],Double.toString(doubleVar),this);
                biasWindowField.addActionListener(this);
                editorPanel.addStretch(10);
            }
            return editorPanel;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
            // Logged, then rethrown so the caller sees the failure.
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams(){

    }

    //Parameters
    public void setNoiseCutoff(double cutoff){
        // The setters write straight to the parameters store and leave any existing widgets
        // unchanged.
        try{
            parameters.double_put(STRINGS[27],cutoff);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void setNoiseThreshold(double thresh){
        try{
            parameters.double_put(STRINGS[26],thresh);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void setThresholdEnabled(boolean enable){
        try{
            parameters.bool_put(STRINGS[15],enable);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void setBiasEnabled(boolean enable){
        try{
            parameters.bool_put(STRINGS[28],enable);
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }


    /**
     * Reused across traces and reallocated only when a trace's length differs from the last one.
     */
    protected float[] sampleBuffer=null;

    /**
     * Performs the work of the EnsembleWorker
     * @param inputData The data to process
     */
    protected void work(Ensemble inputData) throws Exception{
        // Fetched once before processing; the loops check this single value.
        String cancelMessage= QualityCheckWorker.getCancelMessage();
        try{
            inputEnsemble=inputData;

            double noiseCutoff=parameters.double_get(STRINGS[5],100.0);
            double noiseThreshold=parameters.double_get(STRINGS[26],10.0);
            boolean OIB = parameters.bool_get(STRINGS[15], true);
            // Rejects cutoffs under 4 in magnitude, e.g. -3 gives 3 < 4; inputEnsemble is already
            // set, so output still returns the untouched ensemble.
            if(Math.abs(noiseCutoff)<4.0){
                this.workSucceeded=false;
                this.errorMessage= STRINGS[18];
                return;
            }

            EnsembleHeaderDictionary dict = inputData.dictionary();
            // The returned index is where each trace's noise level is written.
            int headerNumber=dict.addEntry(STRINGS[24],STRINGS[10],DataType.Double);
            int cutoffIndex;

            for (int i = 0; i < inputData.traceCount(); i++) {
                EnsembleTrace currentTrace=inputData.trace(i);
                if(cancelMessage!=null){
                    return;
                }
                // Traces without data keep their header and their existing noise flag.
                if(!currentTrace.hasData())
                    continue;
                FloatArrayWrapper traceData=currentTrace.data();
                if(this.sampleBuffer==null){
                    sampleBuffer=new float[traceData.length()];
                }
                if(sampleBuffer.length!=traceData.length()){
                    sampleBuffer=new float[traceData.length()];
                }
                traceData.copyToArray(sampleBuffer);
                // Truncates cutoff over sample interval, e.g. 100/3 gives 33. A zero interval
                // gives Infinity in double division, which the cast turns into Integer.MAX_VALUE.
                cutoffIndex=(int)(noiseCutoff/traceData.getSampleInterval());

                // The estimate is scaled by 100 before comparison, e.g. 0.12 becomes 12.0, which
                // exceeds a threshold of 10 and flags the trace.
                float nLevel=100.0f*noiseEstimator.computeNoiseLevel(sampleBuffer,cutoffIndex);
                currentTrace.header().putDouble(headerNumber,nLevel);
                // Cleared first so a flag left from an earlier run does not survive.
                currentTrace.noiseFlagged =false;
                if(OIB && nLevel >noiseThreshold){
                    currentTrace.noiseFlagged =true;
                }
            }

            double biasWindow=parameters.double_get(STRINGS[1],150.0);
            boolean biasFlag = parameters.bool_get(STRINGS[28], true);
            // Runs after all noise flags are set; the merge loop below then reads biasFlagged from
            // each trace.
            ensembleTools.computeDCBias(inputData, biasFlag, biasWindow);

            if(inputData.dictionary().containsEntry(STRINGS[19], STRINGS[2])){
                headerNumber=inputData.dictionary().getEntryIndex(STRINGS[19], STRINGS[6]);
                for (int i = 0; i < inputData.traceCount(); i++) {
                    EnsembleTrace currentTrace=inputData.trace(i);
                    // Read before the cancel check, so the header value is fetched even for the
                    // trace where processing stops.
                    boolean biasedFlag=currentTrace.header().getBool(headerNumber);
                    if(cancelMessage!=null){
                        return;
                    }
                    // Flags are only ORed in, so a header that is already true stays true and
                    // nothing here clears it.
                    if(OIB){
                        biasedFlag=biasedFlag || currentTrace.noiseFlagged ;
                    }
                    if(biasFlag){
                        biasedFlag=biasedFlag || currentTrace.biasFlagged ;
                    }
                    currentTrace.header().putBool(headerNumber, biasedFlag);
                }
            }
        }
        catch(Exception e){
            // Any failure is logged, marks the run failed and keeps the exception message for
            // display.
            ExceptionMonitor.add(e);
            this.workSucceeded=false;
            this.errorMessage=e.getMessage();
        }
    }

    /**
     * The number of output datatypes provided by the Worker
     * @return The quantity of output datatypes that this Worker natively produces
     */
    public int outputCount() {
        return 1;
    }

    /**
     * A function that determines whether the requested output port is valid
     * @param outputIndex The requested output index (0 to outputCount)
     * @return True for index 0 once an ensemble has been processed, otherwise false
     */
    public boolean outputValid(int outputIndex) throws Exception {

        try {
            switch(outputIndex){

                case 0:
                    // True once work has run, whether or not it succeeded.
                    return inputEnsemble!=null;
            }
        }catch (Exception e){
            throw e;
        }
        return false;
    }

    /**
     * A function that returns the processed output by index
     *
     * @param outputIndex The index to access the output data (0 to outputCount)
     * @return The processed output of the EnsembleWorker
     */
    @Override
    public Ensemble output(int outputIndex) throws Exception {
        try {
            switch (outputIndex) {
                case 0:
                    // The same object given to work, with its headers and flags changed in place.
                    return inputEnsemble;
            }
        }catch (Exception e){
            throw e;
        }
        return null;
    }

    public String outputName(int i) throws Exception{
        try{
            switch (i){
                case 0: return STRINGS[22];
            }
        }
        catch(Exception e){
            throw e;
        }
        // Any index other than 0 gets entry 29.
        return STRINGS[29];
    }


    public NoiseFlagWorker() {
        try{
            // Title, category and description come from the string table; the worker starts
            // enabled.
            title= STRINGS[4];
            category= STRINGS[17];
            description= STRINGS[9];
            enabled= true;
        }
        catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Used by work for the DC bias pass.
     */
    protected Tools_Ensemble ensembleTools=new Tools_Ensemble();
}
