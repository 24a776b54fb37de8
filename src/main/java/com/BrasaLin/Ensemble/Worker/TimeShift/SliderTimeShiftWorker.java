package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.WorkerParameterWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

public class SliderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener, IParameterWidgetListener {
    protected Ensemble currentEnsemble = null;

    // widget stuff
    protected LinearLayoutWidget layoutWidget;
    protected SliderWidget shiftSlider;

    protected WorkerParameterWidget firstTabPanel;
    protected WorkerParameterWidget secondTabPanel;
    protected WorkerParameterWidget thirdTabPanel;

    private static RefractionSession sharedArray[];
    public static void setSharedArray(RefractionSession values[]){ sharedArray = values; }
    public static RefractionSession[] getSharedArray() { return sharedArray; }

    // string table, decoded once at class load
    private static final String[] STRINGS;

    static {
        String[] strings = new String[28];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        setSharedArray(new RefractionSession[1]);
        char segmentLength = '\u0007';
        int pos = -1;
        int key = 81;
        boolean lastBlock = false;
        if (dataLength == 0) java.util.Arrays.fill(strings, ""); else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 67;
                        break;
                    case 2:
                        mask = 109;
                        break;
                    case 3:
                        mask = 18;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 100;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if ((pos += segmentLength) < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = '\u0005';
            pos = -1;
            key = 44;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    public SliderTimeShiftWorker(){
        super();

        try{
            title = STRINGS[7];
            description = STRINGS[12];
            category = STRINGS[9];
            enabled = true;
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID() {
        return STRINGS[25];
    }

    public void handleParameterWidgetChanged( Object sender ){
        //Each time a parameter is changed, reflect the values into the Parameter tree.
        try{
            getParametersFromWidget();
            broadcast( this, STRINGS[2]);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }
    public void handleMessenger(Messenger.Message msg, Object sender, Object data){
        // not implemented
    }
    public void handleGenericObjectListener(Object sender, Object data){
        try{
            getParametersFromWidget();
            broadcast(this, STRINGS[15]);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }
    public void actionPerformed(ActionEvent e){
        try{
            broadcast(this, STRINGS[15]);
        }catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }


    /**
     *  Fill out the Parameter Tree with the current values in the gui.
     *
     **/
    public void getParametersFromWidget(){
        try{
            //if widget doesn't have content, leave parameters alone
            if( layoutWidget == null ){return;}

            parameters.double_put(STRINGS[16], shiftSlider.getDoubleValue());

            if( firstTabPanel != null ){
                firstTabPanel.saveParameters();
            }
            if( secondTabPanel != null ){
                secondTabPanel.saveParameters();
            }
            if( thirdTabPanel != null ){
                thirdTabPanel.saveParameters();
            }
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }




    /**
     *  Returns the widget that should be used as the editor in a dialog.
     *
     **/
    public boolean hasEditorWidget(){return true;}
    public JComponent editorWidget() throws Exception {
        try{
            if( layoutWidget == null ){
                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

                // get any old values out
                double shft = parameters.double_get(STRINGS[11], 0.0);

                // slider
                shiftSlider = new SliderWidget(this, null, STRINGS[20], 0, shft, -2000.0, 2000.0);
                shiftSlider.setRangeLocked(true);

                // font stuff
                Tools_FontChanger.changeSizeOfFont(shiftSlider, -1, null, true);

                // add widgets to the dialog
                layoutWidget.addComponent(shiftSlider, 0);

                if( flaggingEnabled ){

                    layoutWidget.createGapLabel(20);
                    layoutWidget.addComponent(new JLabel(STRINGS[5]), 0);

                    JTabbedPane tabsPanel = new JTabbedPane();

                    firstTabPanel = new WorkerParameterWidget(0, null, parameters.ParameterTree_get(STRINGS[3]));
                    tabsPanel.addTab(STRINGS[22], firstTabPanel);

                    secondTabPanel = new WorkerParameterWidget(0, null, parameters.ParameterTree_get(STRINGS[18]));
                    tabsPanel.addTab(STRINGS[8], secondTabPanel);

                    thirdTabPanel = new WorkerParameterWidget(0, null, parameters.ParameterTree_get(STRINGS[6]));
                    tabsPanel.addTab(STRINGS[4], thirdTabPanel);

                    layoutWidget.addComponent(tabsPanel, 0);
                }

                layoutWidget.addStretch( 10 );
            }
            return layoutWidget;
        }catch(Exception e){
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    public void reloadEditorWidgetFromParams(){
        // not implemented
    }


    public boolean requiresTraceTableColumns(){ return false; }

    protected boolean flagTracesFromParams( Ensemble e, ParameterTree p ){
        String headerName;
        String dictionaryName;
        double minValue;
        double maxValue;
        try{
            if( !p.bool_get(STRINGS[1], false) ){ return false; }

            headerName = p.string_get(STRINGS[13], STRINGS[23]);
            dictionaryName = p.string_get(STRINGS[21], STRINGS[26]);

            minValue = p.double_get(STRINGS[27], -1E20);
            maxValue = p.double_get(STRINGS[0], -1E20);

            Tools_Ensemble.flagTracesForInputEnsemble( e, headerName, dictionaryName, minValue, maxValue );

        }catch(Exception ex){
            ExceptionMonitor.add(ex);
            return false;
        }
		//done
        return true;
    }






    /**
     *  Does the work of shifting all traces in the Ensemble, following instructions
     *  in the parameter tree.
     **/
    protected void work(Ensemble e) throws Exception{
        RefractionSession[] nodes = getSharedArray();

        try{
            currentEnsemble = e;
            boolean bHaveFlag = false;  //nothing is flagged till we set it
            boolean bWaveOK = false;
            boolean bAmpOK = false;
            boolean bFreqOK = false;

            Tools_Ensemble.clearFlagTracesForInputEnsemble( e );

            //look for flagTrace arguments
            if( flaggingEnabled ){
                ParameterTree p = parameters.ParameterTree_get(STRINGS[24]);
                bWaveOK = flagTracesFromParams( e, p );

                p = parameters.ParameterTree_get(STRINGS[17]);
                bAmpOK = flagTracesFromParams( e, p );

                p = parameters.ParameterTree_get(STRINGS[10]);
                bFreqOK = flagTracesFromParams( e, p );
            }

            //figure out if we have any flags set
            bHaveFlag = bWaveOK || bAmpOK || bFreqOK;

            //now do the work
            double shift = parameters.double_get(STRINGS[11], 0.0);
			//loop over traces and shift
			for( int i=0; i < e.traceCount(); i++ ){
	          	EnsembleTrace et = e.trace(i);

                if (nodes == null)
                    return;

                //if all traces are unflagged, or this trace is flagged, then shift the values by the given amount
                boolean bDoIt = true;
                if( bHaveFlag ){
                    bDoIt = et.flagged;
                }
                if( bDoIt && et.hasData() ){
                    FloatArrayWrapper fa = et.data();
                    fa.addShiftToFirstSampleCoord( (float)shift );
                }
            }
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}

	}




    /**
     *  Returns the number of output ensembles from this filter.
     *
     **/
    public int outputCount(){ return 1; }

    public boolean outputValid(int portToCheck) throws Exception{
        try{
            if( portToCheck != 0 ){ return false; }
        }catch(Exception e){
            throw e;
        }

        //if we've been worked, it's ok, otherwise no
        try{
            return currentEnsemble != null;
        }catch(Exception e){
            throw e;
        }
    }
    public String outputName(int portToCheck) throws Exception{
        try{
            if( portToCheck == 0 ){ return STRINGS[19]; }
        }catch(Exception e){
            throw e;
        }
        return STRINGS[14];
    }
    public Ensemble output(int portToCheck) throws Exception{
        try{
            if( portToCheck == 0 ){
                return currentEnsemble;
            }
        }catch(Exception e){
            throw e;
        }
        return null;
    }
}
