package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class HeaderTimeShiftWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener {
    protected Ensemble currentEnsemble = null;

    // widget stuff
    protected LinearLayoutWidget layoutWidget;
    protected ComboStringListWrapper stringCombo;

    // string table, decoded once at class load
    private static final String[] STRINGS;

    static {
        String[] strings = new String[18];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0006';
        int pos = -1;
        int key = 89;
        boolean lastBlock = false;
        if (dataLength == 0) java.util.Arrays.fill(strings, ""); else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 26;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 7;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 97;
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
            segmentLength = '\u0006';
            pos = -1;
            key = 14;
            lastBlock = true;
        }
        STRINGS = strings;
    }

    public HeaderTimeShiftWorker(){
        super();

        try{
            title = STRINGS[10];
            description = STRINGS[5];
            category = STRINGS[11];
            enabled = true;
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public String uniqueID() {
        return STRINGS[12];
    }

    @Override
    public void handleMessenger(Messenger.Message msg, Object sender, Object data) {
        try{
            if( msg == Messenger.Message.ColumnsModified || msg == Messenger.Message.ProjectVersionChanged ){
                refreshComboItems();
            }
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object sender, Object data){
        try{
            String selected = stringCombo.getSelectedString();
            parameters.string_put(STRINGS[0], selected);
            broadcast(this, STRINGS[17]);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    public void actionPerformed(ActionEvent e){
        try{
            broadcast(this, STRINGS[8]);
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

            String selected = stringCombo.getSelectedString();
            parameters.string_put(STRINGS[16], selected);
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
                String Ens1 = parameters.string_get( STRINGS[0], STRINGS[15]);

                // string combo
                stringCombo = new ComboStringListWrapper();
                stringCombo.listener().addListener(this);
                stringCombo.setPreferredSelected(Ens1);

                // add widgets to the dialog
                layoutWidget.addComponent(new JLabel(STRINGS[14]), 0);
                layoutWidget.addComponent(stringCombo, 0);

                refreshComboItems();

                layoutWidget.addStretch( 10 );

                //watch the messenger
                Messenger.singleton().addListener(this);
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


    /**
     *  Updates the items of the string combo.
     *
     **/
    protected void refreshComboItems(){
        try{
            RefractionSession.getInstance();
            if( layoutWidget == null ){return;}

            //build the string list
            ArrayList<String> items = null;
            if( AppType.isRefraction() ) {
                items = ChoiceLists.getChoices( STRINGS[3]) ;
            }
            if( AppType.isVelocity() ) {
            }

            //update the gui
            Collections.sort(items);
            stringCombo.setStringArray(items);
        }catch(Exception e){
            ExceptionMonitor.add(e);
        }
    }

    /**
     *  Does the work of shifting all traces in the Ensemble, following instructions
     *  in the parameter tree.
     *
     **/
    protected void work(Ensemble e) throws Exception{
        RefractionSession[] nodes = SliderTimeShiftWorker.getSharedArray();

        try{
            currentEnsemble = e;
            double shift = 0;

            shiftPass:
            {
                // take the combo's current selection while the editor exists
                if( layoutWidget != null )
                {
                    String selected = stringCombo.getSelectedString();
                    parameters.string_put(STRINGS[0], selected);

                }
                String ensembleName = parameters.string_get( STRINGS[0], STRINGS[2]);

                if (currentEnsemble.dictionary().containsEntry(STRINGS[7], ensembleName)){

                    // get the index
                    int index = currentEnsemble.dictionary().getEntryIndex(STRINGS[9], ensembleName);


                    for(int traceIndex = 0; traceIndex < currentEnsemble.traceCount(); traceIndex++){
                        EnsembleTrace trace = currentEnsemble.trace(traceIndex);
                        double headerValue = trace.header().getDouble(index);
                        shift = headerValue;

                        trace.data().addShiftToFirstSampleCoord((float) shift);
                        if (nodes == null) {
                            break shiftPass;
                        }
                    }
                }
                if (currentEnsemble.dictionary().containsEntry(STRINGS[1], ensembleName)){
                    int secondIndex = currentEnsemble.dictionary().getEntryIndex(STRINGS[4], ensembleName);
                    for(int traceIndex = 0; traceIndex < currentEnsemble.traceCount(); traceIndex++){
                        EnsembleTrace trace = currentEnsemble.trace(traceIndex);
                        double headerValue = trace.header().getDouble(secondIndex);
                        shift = headerValue;
                        trace.data().addShiftToFirstSampleCoord((float) shift);
                        if (nodes == null) break;
                    }

                }
            }


        }catch(Exception ex){
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }

        try{
            if( RefractionSession.getFlags() != null ) {
                nodes = new RefractionSession[5];
                SliderTimeShiftWorker.setSharedArray(nodes);
            }
        }catch(Exception ex2){
            throw ex2;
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
            if( portToCheck == 0 ){ return STRINGS[13]; }
        }catch(Exception e){
            throw e;
        }
        return STRINGS[6];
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
