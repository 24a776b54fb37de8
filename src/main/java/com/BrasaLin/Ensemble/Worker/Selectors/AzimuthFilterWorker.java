package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.GenericObjectListener;

public class AzimuthFilterWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener, java.awt.event.ActionListener, com.SoldeBex.Windows.Parameter.IParameterWidgetListener,java.awt.event.ItemListener
{
    protected Ensemble filtered=null;

    protected com.SoldeBex.Windows.Shared.LinearLayoutWidget editorPanel;
    protected com.SoldeBex.Windows.Parameter.SliderWidget lowerSlider;
    protected com.SoldeBex.Windows.Parameter.SliderWidget upperSlider;
    protected javax.swing.JCheckBox inclusiveBox;

    protected com.SoldeBex.Math.AzimuthSelector selector=new com.SoldeBex.Math.AzimuthSelector();


    public String uniqueID(){return(keys[6]);}




    public AzimuthFilterWorker()
    {
        try
        {
        title = keys[9];  // long version of name
        category = keys[5];

        description = keys[12];  // single line description (tooltip)
        configurable=true;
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
            parameters.double_put(keys[2],lowerSlider.getDoubleValue());
            parameters.double_put(keys[1],upperSlider.getDoubleValue());
            parameters.bool_put(keys[13],inclusiveBox.isSelected());
        if(postMessage)broadcast(this,keys[3]);
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);}
    }

    public void handleGenericObjectListener(Object sender,Object message){}


    //## Part of the ItemListener interface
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

                double lower=parameters.double_get(keys[11],0.0);
                double upper=parameters.double_get(keys[14],45.0);
                boolean inclusive=parameters.bool_get(keys[7], true);

                lowerSlider=new com.SoldeBex.Windows.Parameter.SliderWidget(this,null,keys[10],0,lower,0.0,360.0);
                lowerSlider.setRangeLocked(false);
                inclusiveBox=new javax.swing.JCheckBox(keys[15]);
                inclusiveBox.addActionListener(this);
                inclusiveBox.setSelected(inclusive);
                upperSlider=new com.SoldeBex.Windows.Parameter.SliderWidget(this,null,keys[0],0,upper,0.0,180.0);
                upperSlider.setRangeLocked(true);


                editorPanel.addComponent(lowerSlider,0);
                editorPanel.addComponent(inclusiveBox,0);
                editorPanel.addComponent(upperSlider,0);
                editorPanel.addStretch(10);
                com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(editorPanel,-2,null,true);
                
            }
            return(editorPanel);
        }catch(Exception e){com.SoldeBex.Shared.ExceptionMonitor.add(e);throw(e);}
    }

    protected void work(Ensemble source) throws Exception
    {
        try
        {
        // the output is a filtered copy of the source
        filtered=source.clone();

        double lower=parameters.double_get(keys[2],0.0)*Math.PI/180.0;
        double upper=parameters.double_get(keys[1],45.0)*Math.PI/180.0;
        boolean inc=parameters.bool_get(keys[13], true);

        selector.setLimits(lower, upper, inc);

        filtered.filterAzimuth(selector);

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
        if(index==0)return(keys[4]);
        }catch(Exception e){throw(passThrough(e));}

    return(keys[8]);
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

   private static Exception passThrough(Exception e){return(e);}

   private static final String[]keys;

   // decodes the string table used by this worker
   static
   {
       String[] decoded=new String[16];
       int count=0;
       String data="";
       int dataLength="".length();
       char chunkLength='\u0017';
       int position=-1;
       int seed=48;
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
                   case 0: mask=102; break;
                   case 1: mask=55; break;
                   case 2: mask=121; break;
                   case 3: mask=121; break;
                   case 4: mask=40; break;
                   case 5: mask=74; break;
                   default: mask=21; break;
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
           chunkLength='\u0005';
           position=-1;
           seed=67;
           lastPart=true;
       }
       keys=decoded;
   }
}
