package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class GateFilterWorker extends EnsembleWorker_Base
    implements GenericObjectListener.Listener,ActionListener,IParameterWidgetListener,ItemListener
    {

    public GateFilterWorker()
        {

        try
            {
            title=strings[9];
            category=strings[12];
            description=strings[19];
            enabled=false;
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    @Override
    public String uniqueID()
        {
        return strings[7];
        }

    protected Ensemble ensemble=null;

    @Override
    public void handleParameterWidgetChanged(Object obj)
        {
        try
            {
            saveParameters(true);
            }
        catch(Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    @Override
    public void handleGenericObjectListener(Object source, Object data)
        {

        }

    protected void saveParameters(boolean broadcast)
        {
        try
            {
            parameters.bool_put(strings[5],firstCheck.isSelected());
            parameters.bool_put(strings[11],secondCheck.isSelected());
            parameters.bool_put(strings[0],thirdCheck.isSelected());

            if(broadcast) broadcast(this,strings[17]);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    @Override
    public void itemStateChanged(ItemEvent e)
        {

        }

    @Override
    public void actionPerformed(ActionEvent e)
        {
        try
            {
            saveParameters(true);
            }
        catch(Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }


    protected LinearLayoutWidget editor;
    protected JCheckBox firstCheck;
    protected JCheckBox secondCheck;
    protected JCheckBox thirdCheck;

    @Override
    public void getParametersFromWidget()
        {
        try
            {
            if(editor==null) return;
            saveParameters(false);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    @Override
    public void reloadEditorWidgetFromParams()
        {

        }

    @Override
    public boolean hasEditorWidget()
        {
        return true;
        }

    @Override
    public JComponent editorWidget() throws Exception
        {
        try
            {
            if(editor==null)
                {
                editor=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,0,null);

                firstCheck=new JCheckBox(strings[2]);
                secondCheck=new JCheckBox(strings[8]);
                thirdCheck=new JCheckBox(strings[1]);


                firstCheck.addActionListener(this);
                secondCheck.addActionListener(this);
                thirdCheck.addActionListener(this);

                editor.addComponent(firstCheck,0);
                editor.addComponent(secondCheck,0);
                editor.addComponent(thirdCheck,0);

                editor.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(editor,-2,null,true);
                }
            return editor;
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            throw ex;
            }
        }

    @Override
    protected void work(Ensemble selectedEnsemble) throws Exception
        {
        String stop=TraceRangeSelector.getStoredText();

        try
            {
            ensemble=selectedEnsemble;

            boolean doGate=parameters.bool_get(strings[18],false);
            boolean doReceiver=parameters.bool_get(strings[3],false);
            boolean doMiddle=parameters.bool_get(strings[6],false);

            AreaShape shape=RefractionSession.getInstance().getArea();
            if(shape==null) return;

            EnsembleHeaderDictionary dictionary=ensemble.dictionary();
            int sgx=dictionary.getEntryIndex(strings[18],strings[14]);
            int sgy=ensemble.dictionary().getEntryIndex(strings[18],strings[4]);
            int rgx=ensemble.dictionary().getEntryIndex(strings[3],strings[10]);
            int rgy=ensemble.dictionary().getEntryIndex(strings[3],strings[15]);

            // walk backwards so removal does not shift pending indices
            for(int i=ensemble.traceCount()-1;i>=0;i--)
                {
                double sx=ensemble.trace(i).header().getDouble(sgx);
                double sy=ensemble.trace(i).header().getDouble(sgy);
                double rx=ensemble.trace(i).header().getDouble(rgx);
                double ry=ensemble.trace(i).header().getDouble(rgy);

                double mx=0.5*(rx+sx);
                double my=0.5*(ry+sy);

                boolean unmaskedGate=shape.contains(sx,sy);
                boolean unmaskedReceiver=shape.contains(rx,ry);
                boolean unmaskedMiddle=shape.contains(mx,my);

                boolean keep=true;
                if(stop!=null) return;
                if(doGate) keep=keep&&unmaskedGate;
                if(doReceiver) keep=keep&&unmaskedReceiver;
                if(doMiddle) keep=keep&&unmaskedMiddle;
                if(!keep) ensemble.removeTrace(i);
                }
            }
        catch(Exception ex)
            {
            ExceptionMonitor.add(ex);
            this.workSucceeded=false;
            this.errorMessage=ex.getMessage();
            }
        }

    @Override
    public int outputCount()
        {
        return 1;
        }

    @Override
    public boolean outputValid(int index) throws Exception
        {
        if(index!=0) return false;
        return !(ensemble==null);
        }

    @Override
    public String outputName(int index) throws Exception
        {
        if(index==0) return strings[16];
        return strings[13];
        }

    @Override
    public Ensemble output(int index) throws Exception
        {
        if(index==0) return ensemble;
        return null;
        }

    private static final String[] strings;

    // decodes the string table from length-prefixed, XOR-masked chunks
    static
        {
        String[] decoded=new String[20];
        int count=0;
        String encoded="";
        int encodedLength="".length();
        char chunkLength='\u0003';
        int pos=-1;
        if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings=decoded; } else
        outer:
        while(true)
            {
            int key=103;
            pos++;
            String chunk=encoded.substring(pos,pos+chunkLength);
            int mode=-1;
            while(true)
                {
                char[] chars=chunk.toCharArray();
                for(int ix=0;ix<chars.length;ix++)
                    {
                    int mask;
                    switch(ix%7)
                        {
                        case 0:
                            mask=54;
                            break;
                        case 1:
                            mask=46;
                            break;
                        case 2:
                            mask=82;
                            break;
                        case 3:
                            mask=53;
                            break;
                        case 4:
                            mask=13;
                            break;
                        case 5:
                            mask=113;
                            break;
                        default:
                            mask=33;
                            break;
                        }
                    chars[ix]=(char)(chars[ix]^(key^mask));
                    }
                String value=new String(chars).intern();
                if(mode==0)
                    {
                    decoded[count++]=value;
                    if((pos+=chunkLength)<encodedLength)
                        {
                        chunkLength=encoded.charAt(pos);
                        }
                    else
                        {
                        strings=decoded;
                        break outer;
                        }
                    }
                else
                    {
                    decoded[count++]=value;
                    if((pos+=chunkLength)<encodedLength)
                        {
                        chunkLength=encoded.charAt(pos);
                        continue outer;
                        }
                    encoded="";
                    encodedLength="".length();
                    chunkLength='\u0004';
                    pos=-1;
                    }
                key=47;
                pos++;
                chunk=encoded.substring(pos,pos+chunkLength);
                mode=0;
                }
            }
        }
    }
