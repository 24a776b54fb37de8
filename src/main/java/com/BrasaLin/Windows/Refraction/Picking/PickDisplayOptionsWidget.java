package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.SettingsBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;

public class PickDisplayOptionsWidget extends LinearLayoutWidget implements ActionListener
{
    protected JCheckBox showTracesBox;
    protected JCheckBox showReceiversBox;
    protected JButton colorButton;
    protected Color color;

    protected SettingsBinder settings;
    protected GenericObjectListener listener;

    public PickDisplayOptionsWidget(String caption)
    {
        super(Direction.Horizontal,0,caption);
        this.showTracesBox=new JCheckBox(strings[5]);
        this.showReceiversBox=new JCheckBox(strings[9]);
        this.color=new Color(255,255,210);

        this.settings=new SettingsBinder();
        this.listener=new GenericObjectListener();

        try
        {
            this.addComponent(this.showTracesBox,1);
            this.showTracesBox.addActionListener(this);
            this.addComponent(this.showReceiversBox,1);
            this.showReceiversBox.addActionListener(this);

            this.colorButton=createButton(strings[0],this,10);
            this.colorButton.setBackground(this.color);
            this.colorButton.setBorderPainted(false);

            Tools_FontChanger.changeSizeOfFont(this,-2,null,true);

            this.settings.bind(strings[7],this.showReceiversBox,false);
            this.settings.bind(strings[6],this.showTracesBox,false);
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public void loadSettings(ParameterTree parameters)
    {
        try
        {
            this.settings.load(parameters.ParameterTree_get(strings[8]));
            this.color=this.settings.getParameters().color_get(strings[4],new Color(255,255,200));
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public void saveColor()
    {
        try
        {
            this.settings.store();
            if(this.settings.getParameters()==null)return;
            this.settings.getParameters().color_put(strings[10],this.color);
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public void applyToEnsemble(Ensemble ensemble)
    {
        try
        {
            if(ensemble==null) return;

            boolean isReceiverArray=false;
            boolean isShotArray=false;

            int countTraces=ensemble.traceCount();
            for(int i=0;i<countTraces;i++)
            {
                EnsembleTrace currentTrace=ensemble.trace(i);
                currentTrace.paintInfo.displayed=this.showTracesBox.isSelected();
            }

            if(Tools_Ensemble.isShotEnsemble(ensemble)>=0)
                isShotArray=true;

            if(Tools_Ensemble.isReceiverEnsemble(ensemble)>=0)
                isReceiverArray=true;

            ensemble.highlightColor=this.color;
            ensemble.highlightEnabled=(isShotArray||isReceiverArray)&&this.showReceiversBox.isSelected();
            if(isReceiverArray)
                ensemble.highlightLabel=strings[3];
            if(isShotArray)
                ensemble.highlightLabel=strings[2];
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public GenericObjectListener getListener()
    {
        return listener;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        Color newColor;
        try
        {
            if(event.getSource()==this.colorButton)
            {
                newColor=JColorChooser.showDialog(this,strings[1],this.color);
                if(newColor!=null)
                {
                    this.color=newColor;
                    this.colorButton.setBackground(this.color);
                    this.listener.broadcast(this,null);
                }
            }
            if(event.getSource()==this.showReceiversBox)
                this.listener.broadcast(this,null);

            if(event.getSource()==this.showTracesBox)
                this.listener.broadcast(this,null);
        }
        catch (Exception e){ExceptionMonitor.add(e);}

    }
    private static final String[] strings;

    static
    {
        String[] decoded=new String[11];
        int count=decodeStrings("",'\u0003',92,decoded,0);
        decodeStrings("",'\u0010',49,decoded,count);
        strings=decoded;
    }

    // Each entry is preceded by its length; characters are XOR-masked with the seed and a 7-step key.
    private static int decodeStrings(String data,char firstLength,int seed,String[] target,int count)
    {
        int length=firstLength;
        int position=0;
        if (data.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        while(true)
        {
            char[] chars=data.substring(position,position+length).toCharArray();
            for(int index=0;index<chars.length;index++)
            {
                int mask;
                switch(index%7)
                {
                    case 0: mask=14; break;
                    case 1: mask=17; break;
                    case 2: mask=82; break;
                    case 3: mask=94; break;
                    case 4: mask=30; break;
                    case 5: mask=118; break;
                    default: mask=121; break;
                }
                chars[index]=(char)(chars[index]^(seed^mask));
            }
            target[count++]=new String(chars).intern();
            position+=length;
            if(position>=data.length()) return count;
            length=data.charAt(position);
            position++;
        }
    }
}
