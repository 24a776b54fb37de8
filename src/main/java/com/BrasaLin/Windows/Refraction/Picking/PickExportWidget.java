package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.EnsembleLayer;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;
import com.BrasaLin.Windows.Java2D.VerticalAxisRenderer;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleChart;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleDrawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class PickExportWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
    protected JLabel statusLabel=new JLabel(" ");
    protected JButton exportButton;
    protected JTextField subDirectoryField;
    protected JTextField widthField;
    protected JTextField heightField;
    protected JProgressBar progressBar;

    public AmplitudeChart xAxisRange;
    public AmplitudeChart yAxisRange;
    public EnsembleWorker_Sequence worker;
    public PickDisplayOptionsWidget displayOptions;
    public EnsembleOptionsPanel traceView;
    public EnsembleProcessor ensembleProcessor;
    public TracePickingWidget headerWriter;
    public PickGroupingWidget shotPickSource;
    public PickSortWidget spacingSettings;
    public PickPlaneComboBox pickPlaneSource;


    public PickExportWidget()
    {
        super(Direction.Vertical,0,null);
        subDirectoryField=new JTextField(strings[4]);
        widthField=new JTextField(strings[5]);
        heightField=new JTextField(strings[3]);
        this.progressBar=new JProgressBar();

        try
        {
            this.createGapLabel(12);
            addComponent(new JLabel(strings[11]),0);
            this.createGapLabel(12);

            GridLayoutWidget layoutPanel= createGridLayoutWidget(0,0);
            layoutPanel.addSimple(0,new JLabel(strings[10]),this.subDirectoryField);
            layoutPanel.addSimple(1,new JLabel(strings[8]),this.widthField);
            layoutPanel.addSimple(2,new JLabel(strings[15]),this.heightField);

            this.createGapLabel(12);
            addComponent(this.statusLabel,0);
            this.createGapLabel(12);
            this.exportButton =createButton(strings[2],this,0);
            addComponent(this.progressBar,0);
            addStretch(10);

            Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public void updateStatus()
    {
        try
        {
            this.statusLabel.setText(" ");
            this.exportButton.setEnabled(false);
            if(this.pickPlaneSource.getSelectedPlane()!= PickPlaneEnum.Shot)
            {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[9]);
                return;
            }
            if(!this.shotPickSource.isNoGroupingSelected())
            {
                this.statusLabel.setForeground(Color.red);
                this.statusLabel.setText(strings[1]);
                return;
            }
            this.statusLabel.setForeground(Color.blue);
            this.statusLabel.setText(strings[6]);
            this.exportButton.setEnabled(true);
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public void registerListeners()
    {
        try
        {
            this.shotPickSource.getChangeBroadcaster().addListener(this);
            this.pickPlaneSource.getChangeBroadcaster().addListener(this);
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public void handleGenericObjectListener(Object source,Object parameters)
    {
        try{this.updateStatus();}
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    public void exportImages()
    {
        try
        {
            String subFolder=this.subDirectoryField.getText();

            RefractionSession session=RefractionSession.getInstance();
            String projectDir=session.projectPath();
            String imagesDir= Tools_FileSystem.confirmSubDirectoryExists(projectDir,strings[0]);
            String pictureDir= Tools_FileSystem.confirmSubDirectoryExists(imagesDir,subFolder);
            Tools_FileSystem.deletePathIfExists(pictureDir);
            pictureDir=Tools_FileSystem.confirmSubDirectoryExists(imagesDir,subFolder);

            Table_Abstract shotTable=session.shotTable();
            int columnIndex_val=shotTable.column_indexOfColumn(strings[14]);
            int columnIndex_valid=shotTable.column_indexOfColumn(strings[12]);
            int rowCount=shotTable.row_count();

            //UI
            this.progressBar.setMaximum(rowCount);
            this.progressBar.setValue(0);
            this.progressBar.paintImmediately(0,0,400,24);

            //Prepare
            int width=Tools_Widget.extractInteger(this.widthField,500,300,2000);
            int height=Tools_Widget.extractInteger(this.heightField,500,300,2000);
            int xPad=60;
            int yPad=40;
            HorizontalAxisRenderer xAxis=new HorizontalAxisRenderer();
            VerticalAxisRenderer yAxis=new VerticalAxisRenderer();

            BufferedImage finalImage=new BufferedImage(width+xPad,height+yPad,BufferedImage.TYPE_INT_ARGB);

            EnsembleChart chart=new EnsembleChart(width,height);

            chart.axes.setXRange(this.xAxisRange.getLow(),this.xAxisRange.getHigh());
            chart.axes.setYRange(this.yAxisRange.getLow(),this.yAxisRange.getHigh());

            EnsembleDrawable drawable=new EnsembleDrawable();
            if(this.spacingSettings.isDefaultSelected())
                drawable.setSpacingMode(SpacingMode.UniformSpacing);
            else
            {
                drawable.setSpacingHeaders(this.spacingSettings.getCustomFieldOne(),this.spacingSettings.getCustomFieldTwo());
                drawable.setSpacingMode(SpacingMode.TraceHeader);
            }

            EnsembleLayer pickLayer=new EnsembleLayer();
            pickLayer.item=drawable;
            pickLayer.index=-9999;

            chart.plot.getLayers().add(pickLayer);

            this.traceView.applySettings(drawable);

            Ensemble base=new Ensemble();
            Ensemble ensemble=new Ensemble();

            for(int i=0;i<rowCount;i++)
            {
                this.progressBar.setValue(i);
                this.progressBar.paintImmediately(0,0,400,24);
                base.clearTraces(false);
                int val=shotTable.getInt(i,columnIndex_val);
                boolean valid=shotTable.getBool(i,columnIndex_valid);
                if(valid)
                    continue;

                session.ensemble_Shot(base,val,true);
                base.resetAllKillFlags();
                base.copyToOtherEnsemble(ensemble);
                ensemble.pickPlotData().clearRequiredList();

                Ensemble result=worker.work(ensemble);
                this.spacingSettings.setHeaderDictionary(result.dictionary());
                this.headerWriter.setHeaderDictionary(result.dictionary());
                this.ensembleProcessor.process(result);
                this.headerWriter.applyPicks(result);
                this.displayOptions.applyToEnsemble(result);

                if(this.spacingSettings.isDefaultSelected())
                    this.spacingSettings.sortEnsemble(result);

                drawable.setEnsemble(result);
                chart.refresh();
                java.awt.image.BufferedImage plotImage=chart.plot.getImage();

                java.awt.image.BufferedImage horizontalImage=xAxis.render(width,yPad,chart.axes.getShownXMin(),chart.axes.getShownXMax());
                java.awt.image.BufferedImage verticalImage=yAxis.render(xPad,height,chart.axes.getShownYMin(),chart.axes.getShownYMax());

                Graphics2D g2d=finalImage.createGraphics();
                g2d.drawImage(horizontalImage,xPad,0,null);
                g2d.drawImage(verticalImage,0,yPad,null);
                g2d.drawImage(plotImage,xPad,yPad,null);
                g2d=null;

                String fileName=String.format(strings[7],pictureDir,val);
                File saveFile=new File(fileName);

                javax.imageio.ImageIO.write(finalImage,strings[13],saveFile);
            }
            this.progressBar.setValue(0);
            this.progressBar.paintImmediately(0,0,400,24);
            System.gc();
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            if(event.getSource()!=this.exportButton)return;
            this.exportImages();
        }
        catch (Exception e){ExceptionMonitor.add(e);}
    }
    private static final String[] strings;

    static
    {
        String[] decoded=new String[16];
        int count=decodeStrings("",'\u0010',81,decoded,0);
        decodeStrings("",'\u0006',48,decoded,count);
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
                    case 0: mask=114; break;
                    case 1: mask=56; break;
                    case 2: mask=8; break;
                    case 3: mask=118; break;
                    case 4: mask=75; break;
                    case 5: mask=108; break;
                    default: mask=71; break;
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
