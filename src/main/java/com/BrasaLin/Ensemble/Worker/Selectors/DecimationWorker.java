package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DecimationWorker extends EnsembleWorker_Base
    implements GenericObjectListener.Listener,ActionListener,IParameterWidgetListener,ItemListener
    {

    public DecimationWorker()
        {

        try
            {
            title=strings[0];
            category=strings[5];
            description=strings[6];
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
        return strings[9];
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
            parameters.int_put(strings[1],Tools_Widget.extractInteger(intervalField,1,1,100));
            if(broadcast) broadcast(this,strings[8]);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    @Override
    public void itemStateChanged(ItemEvent e)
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
    protected JTextField intervalField;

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

                String interval=parameters.string_get(strings[1],strings[7]);
                intervalField=new JTextField(interval);
                intervalField.addActionListener(this);

                GridLayoutWidget grid=editor.createGridLayoutWidget(3,0);
                grid.addSimple(0,new JLabel(strings[1]),intervalField);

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

            int interval=parameters.int_get(strings[4],10);

            // keep only every interval-th trace, walking backwards so removal does not shift pending indices
            for(int i=ensemble.traceCount()-1;i>=0&&stop==null;i--)
                {
                boolean remove = ( (i%interval) != 0);
                if(remove) ensemble.removeTrace(i);
                }
            }
        catch(Exception ex)
            {
            ExceptionMonitor.add(ex);
            this.workSucceeded=false;
            this.errorMessage=ex.getMessage();
            }
        if(RefractionSession.getFlags()!=null) TraceRangeSelector.setStoredText("");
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
        if(index==0) return strings[2];
        return strings[3];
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
        String[] decoded=new String[10];
        int count=0;
        String encoded="";
        int encodedLength="".length();
        char chunkLength='\u0005';
        int pos=-1;
        if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings=decoded; } else
        outer:
        while(true)
            {
            int key=33;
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
                            mask=9;
                            break;
                        case 1:
                            mask=82;
                            break;
                        case 2:
                            mask=40;
                            break;
                        case 3:
                            mask=94;
                            break;
                        case 4:
                            mask=77;
                            break;
                        case 5:
                            mask=118;
                            break;
                        default:
                            mask=72;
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
                    chunkLength='\b';
                    pos=-1;
                    }
                key=121;
                pos++;
                chunk=encoded.substring(pos,pos+chunkLength);
                mode=0;
                }
            }
        }
    }
