package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.GenericObjectListener;

// This is a basic FILTER worker, filter out traces based on trace header entries

public class TraceHeaderFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, java.awt.event.ActionListener, com.SoldeBex.Windows.Parameter.IParameterWidgetListener,java.awt.event.ItemListener
{
    protected Ensemble filtered=null;

    protected com.SoldeBex.Windows.Shared.LinearLayoutWidget editorPanel;
    protected javax.swing.JTextField keyField;
    protected javax.swing.JTextField valueField;
    protected javax.swing.JComboBox<String> modeCombo;


    public String uniqueID(){return(keys[6]);}




    public TraceHeaderFilterWorker()
    {
        try
        {
        title = keys[5];  // long version of name
        category = keys[3];
        description = keys[10]; // single line description (tooltip)
        configurable=false;
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }



    //## Called when a controlling parameter is changed in another widget
    //##
    public void handleParameterWidgetChanged(Object sender)
    {
        try
        {
        putParameters(true);
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }


    protected void putParameters(boolean postMessage)
    {
        try
        {
            try
            {
                parameters.string_put(keys[7],keyField.getText());
                parameters.string_put(keys[9],valueField.getText());
                parameters.bool_put(keys[11],(modeCombo.getSelectedIndex()==0));
            }catch(Exception e){throw passThrough(e);}
            if(postMessage)broadcast(this,keys[12]);
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }

    public void handleGenericObjectListener(Object sender,Object message){}


    //## Part of the ItemListener interface, called when the selection of the mode combo box changes
    public void itemStateChanged(java.awt.event.ItemEvent e)
    {
        try
        {
        putParameters(true);
        }catch(Exception ex){com.SoldeBex.Shared.ExceptionMonitor.add(ex);}
    }

    public void actionPerformed(java.awt.event.ActionEvent event)
    {
        try
        {
        putParameters(true);
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }

    //## Get parameter values from the associated GUI widget
    //##
    public void getParametersFromWidget()
    {
        try
        {
        if(editorPanel==null)return;
        putParameters(false);
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }


    public boolean hasEditorWidget(){return(true);}
    public javax.swing.JComponent editorWidget() throws Exception
    {
        try
        {
            if(editorPanel==null)
            {
                editorPanel=new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical,0,null);

                javax.swing.JLabel extra=new javax.swing.JLabel(keys[4]);
                extra.setForeground(java.awt.Color.red);
                extra.setBorder(javax.swing.BorderFactory.createRaisedBevelBorder());
                editorPanel.addComponent(extra, 0);

                String key=parameters.string_get(keys[7], "");
                String value=parameters.string_get(keys[9],"");
                boolean lessThan=parameters.bool_get(keys[11],true);

                keyField=new javax.swing.JTextField(key);
                valueField=new javax.swing.JTextField(value);
                keyField.addActionListener(this);
                valueField.addActionListener(this);

                com.SoldeBex.Windows.Shared.GridLayoutWidget p=editorPanel.createGridLayoutWidget(3,0);
                try
                {
                p.addSimple(0,new javax.swing.JLabel(keys[0]),keyField);
                p.addSimple(1,new javax.swing.JLabel(keys[1]),valueField);


                {
                modeCombo=new javax.swing.JComboBox<String>();
                modeCombo.addItem(keys[15]);
                modeCombo.addItem(keys[16]);
                if(lessThan)modeCombo.setSelectedIndex(0);
                else modeCombo.setSelectedIndex(1);
                modeCombo.addItemListener(this);
                }

                }catch(Exception e){throw passThrough(e);}
                editorPanel.addHorzPair(new javax.swing.JLabel(keys[19]),0,modeCombo,10);
                editorPanel.addStretch(10);
                com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(editorPanel,-2,null,true);
                
            }
            return(editorPanel);
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);throw(e);}
    }

    private static Exception passThrough(Exception ex){return ex;}

    protected void work(Ensemble source) throws Exception
    {
        try
        {
        // set the output to be the same reference as the source
        filtered=source;

        String key=parameters.string_get(keys[17], "");
        String value=parameters.string_get(keys[8],"");
        boolean exclude=parameters.bool_get(keys[14],true);

        if(filtered.dictionary().containsEntry(key, value)==false)
        {
            workSucceeded=false;
            errorMessage=keys[2];
            return;
        }

        int entry=filtered.dictionary().getEntryIndex(key, value);

        for(int i=filtered.traceCount()-1;i>=0;i--)
        {
            boolean b=filtered.trace(i).header().getBool(entry);
            if(b==exclude)filtered.removeTrace(i);
        }
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);workSucceeded=false;errorMessage=e.getMessage();}
    }


    //## Return the number of output ensembles available
    //##
    public int outputCount(){return(1);}


    //## Return true if this output index of this worker is valid and has data
    //##
    public boolean outputValid(int outputIndex) throws Exception
    {
        try
        {
        if(outputIndex!=0)return(false);
            return(filtered!=null);
        }catch(Exception e){throw(passThrough(e));}
    }


    //## Return a name for the output ensemble
    //##
    public String outputName(int index) throws Exception
    {
        try
        {
            if(index==0)return(keys[18]);
        }catch(Exception e){throw(passThrough(e));}

    return(keys[13]);
    }


    //## Return the output ensemble
    //##
    public Ensemble output(int outputIndex) throws Exception
    {
        try
        {
        if(outputIndex==0)return(filtered);
        }catch(Exception e){throw passThrough(e);}
    return(null);
    }


    public void reloadEditorWidgetFromParams()
    {

    }

   private static final String[]keys;

   // decodes the string table used by this worker
   static
   {
       String[] decoded=new String[20];
       int count=0;
       String data="";
       int dataLength="".length();
       char chunkLength='\u0006';
       int position=-1;
       int seed=85;
       boolean lastPart=false;
       if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
       while(true)
       {
           position++;
           char[] chars=data.substring(position,position+chunkLength).toCharArray();
           for(int index=0;index<chars.length;index++)
           {
               int mask;
               switch(index%7)
               {
                   case 0: mask=106; break;
                   case 1: mask=76; break;
                   case 2: mask=29; break;
                   case 3: mask=85; break;
                   case 4: mask=64; break;
                   case 5: mask=31; break;
                   default: mask=76; break;
               }
               chars[index]=(char)(chars[index]^(seed^mask));
           }
           decoded[count++]=new String(chars).intern();
           position+=chunkLength;
           if(position<dataLength)
           {
               chunkLength=data.charAt(position);
               continue;
           }
           if(lastPart)break;
           data="";
           dataLength="".length();
           chunkLength='\u0007';
           position=-1;
           seed=112;
           lastPart=true;
       }
       keys=decoded;
   }

}
