package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.ParameterManager;
import com.SoldeBex.Windows.Parameter.Parameter_Grid;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonSelector;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

public class SyntheticPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener
{
    protected ParameterManager sourceParams;
    protected String sourceKey;
    protected JButton sourceButton;
    
    protected ParameterManager gridParams;
    protected String gridKey;
    protected JButton gridButton;
    
    protected ParameterManager timeParams;
    protected String timeKey;
    protected JButton setTimeButton;
    protected JButton scaleButton;
    protected JButton clearButton;
    protected JButton editValueButton;
    protected JButton openButton;
    protected JButton saveButton;
    
    protected ParameterManager noiseParams;
    protected String noiseKey;
    protected JButton generateButton;
    
    protected MapPanel chartPanel;
    protected SyntheticSource dataModel;
    protected PolygonSelector eventHandler;
    protected AreaShape userSeries;

    private static RefractionSession[] sharedHandles;

    private static final String[] labels;

    // Decodes the label table
    static
    {
        String[] decoded = new String[68];
        int count = 0;
        String packed = "";
        int length = "".length();
        char chunkLength = '\u001b';
        int pos = -1;
        setSharedHandles(null);
        if (length == 0) java.util.Arrays.fill(decoded, ""); else
        outer:
        while (true)
        {
            int key = 39;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0:
                            mask = 73;
                            break;
                        case 1:
                            mask = 54;
                            break;
                        case 2:
                            mask = 127;
                            break;
                        case 3:
                            mask = 54;
                            break;
                        case 4:
                            mask = 109;
                            break;
                        case 5:
                            mask = 107;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                if (stage == 0)
                {
                    if ((pos += chunkLength) >= length)
                        break outer;
                    chunkLength = packed.charAt(pos);
                }
                else
                {
                    if ((pos += chunkLength) < length)
                    {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    length = "".length();
                    chunkLength = '\u0003';
                    pos = -1;
                }
                key = 49;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        labels = decoded;
    }

    public SyntheticPanel()
    {
        super(JSplitPane.HORIZONTAL_SPLIT);

        sourceKey = labels[41];
        gridKey = labels[25];
        timeKey = labels[33];        
        noiseKey = labels[31];

        dataModel = new SyntheticSource();
 
        try
        {                           
            JTabbedPane tabbedPane = new JTabbedPane();
            LinearLayoutWidget pane = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            
            LinearLayoutWidget sourcePane = pane.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, labels[49], 0);

            sourceParams = new ParameterManager(null);
            Parameter_Grid grid = sourceParams.create_Parameter_Grid(sourceKey, labels[10]);
            grid.addRow(labels[14], labels[7], labels[18]);
            grid.addRow(labels[8], labels[26], labels[19]);
            grid.addRow(labels[54], labels[11], labels[65]);
            grid.addRow(labels[61], labels[17], labels[3]);
            sourcePane.addComponent(sourceParams.editor(), 0);

            sourceButton = sourcePane.createButton(labels[12], this, 0);

            LinearLayoutWidget gridCreationPane = pane.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, labels[29], 0);
            gridParams = new ParameterManager(null);
            grid = gridParams.create_Parameter_Grid(gridKey, labels[15]);
            grid.addRow(labels[45], labels[45], labels[2]);
            grid.addRow(labels[59], labels[59], labels[66]);
            grid.addRow(labels[64], labels[67], "");
            grid.addRow(labels[13], labels[51], labels[60]);
            grid.addRow(labels[5], labels[5], labels[42]);
            gridCreationPane.addComponent(gridParams.editor(), 0);

            gridButton = gridCreationPane.createButton(labels[57], this, 0);

            LinearLayoutWidget operationPane = pane.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, labels[23], 0);
            timeParams = new ParameterManager(null);
            grid = timeParams.create_Parameter_Grid(timeKey, labels[15]);
            grid.addRow(labels[58], labels[27], labels[35]);
            operationPane.addComponent(timeParams.editor(), 0);

            setTimeButton = operationPane.createButton(labels[20], this, 0);
            scaleButton = operationPane.createButton(labels[30], this, 0);

            editValueButton = pane.createButton(labels[28], this, 0);
            clearButton = pane.createButton(labels[4], this, 0);
            pane.addStretch(10);
            openButton = pane.createButton(labels[1], this, 0);
            saveButton = pane.createButton(labels[22], this, 0);
            pane.addStretch(10);

            tabbedPane.addTab(labels[37], pane);

            LinearLayoutWidget noisePane = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            LinearLayoutWidget noiseCreationPane = noisePane.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, labels[52], 0);
            noiseParams = new ParameterManager(null);            
            grid = noiseParams.create_Parameter_Grid(noiseKey, labels[15]);
            grid.addRow(labels[50], labels[24], labels[63]);
            grid.addRow(labels[46], labels[39], labels[32]);
            noiseCreationPane.addComponent(noiseParams.editor(), 0);
                        
            generateButton = noiseCreationPane.createButton(labels[56], this, 0);
            
            noisePane.addStretch(10);

            tabbedPane.addTab(labels[9], noisePane);

            this.setLeftComponent(tabbedPane);
            
            chartPanel = new MapPanel(false);

            this.setRightComponent(chartPanel);

            eventHandler = new PolygonSelector();
            eventHandler.addListener(this);
            eventHandler.enabled = true;

            refreshChart();
            setupChart();
            
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);            
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void handleGenericObjectListener(Object source, Object payload)
    { 
            RefractionSession[] handles = getSharedHandles();
     
            try {
                if (source == eventHandler) {
                    if (eventHandler.editing)
                        return;

                    if (!eventHandler.closed)
                        return;
            
                    int vertexCount = eventHandler.getVertexCount();
                    if (eventHandler.getVertexCount() < 3)
                        return;
            
                    userSeries = new AreaShape();

                    userSeries.xs = new double[vertexCount];
                    userSeries.ys = new double[vertexCount];
                    userSeries.fillColor = new Color(100, 100, 100, 100);
            
                    for (int index = 0; ; index++) {
                        try {
                            if (index >= vertexCount)
                                break;
                                    
                            userSeries.xs[index] = eventHandler.getVertexX(index);
                            userSeries.ys[index] = eventHandler.getVertexY(index);
                            if (handles != null)
                                return;
                        } catch (Exception e) {
                            throw wrapException(e);
                        }
                    }
                
                    refreshChart();
                }
            } catch (Exception e) {
                com.SoldeBex.Shared.ExceptionMonitor.add(e);
            }        
    }
    
    protected void setupChart()
    {        
        try
        {
            PlotPainter painter = chartPanel.getPainter();
            
            painter.resetView();
            painter.clearHandlers();
            painter.addHandler(eventHandler);
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
    
    
    protected void refreshChart() {        
        try {
            PlotPainter plotPainter = chartPanel.getPainter();
          
            try {
                    plotPainter.clearPaintables();
                    plotPainter.addPaintable(dataModel, -9999);

                    if (userSeries != null)
                            plotPainter.addPaintable(userSeries, -9999);
               }
            catch (Exception e) {
                    throw wrapException(e);
            }
            
            plotPainter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
            plotPainter.refresh();
        } catch (Exception e) {
                com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        try
        {
            if (ev.getSource() == openButton)
            {
                String fileName = Tools_Chooser.getFileName();

                if (fileName == null)
                    return;

                dataModel.load(fileName);

                refreshChart();
            }

            if (ev.getSource() == saveButton)
            {
                String fileName = Tools_Chooser.getSaveFileName(labels[34]);

                if (fileName == null)
                    return;

                dataModel.save(fileName);

                refreshChart();                
            }
            
            try
            {
                if (ev.getSource() == scaleButton)
                {
                    if (userSeries == null)
                        return;

                    double t = timeParams.getGridDouble(timeKey, labels[38], 0, 0, 50);

                    dataModel.scaleArea(userSeries, t);

                    refreshChart();
                }                        
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }

            if (ev.getSource() == setTimeButton)
            {
                double t = timeParams.getGridDouble(timeKey, labels[58], 0, 0, 50);

                dataModel.setTime(t);

                refreshChart();
            }            
            
            if (ev.getSource() == generateButton)
            {
                double freq = noiseParams.getGridDouble(noiseKey, labels[40], 2000, 500, 5000);
                double dur = noiseParams.getGridDouble(noiseKey, labels[36], 2000, 500, 5000);

                dataModel.generateNoise(labels[16], freq, 0.001 * dur, 25, 50, 1111);

                refreshChart();
            }
            
            try
            {
                if (ev.getSource() == editValueButton)
                {
                    if (userSeries == null)
                        return;
                    
                    String line =  JOptionPane.showInputDialog(null, 
                                                                labels[0], labels[44], JOptionPane.PLAIN_MESSAGE);
                    if (line == null)
                        return;
                    
                    double v = Tools_Widget.extractDouble(line, 2000, 1000, 6000);
                    
                    dataModel.setAreaValue(userSeries, v);
                    
                    refreshChart();
                    
                    return;
                }                        
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
            
            if (ev.getSource() == clearButton)
            {
                userSeries = null;

                refreshChart();

                return;
            }

            
            if (ev.getSource() == gridButton)
            {
                double depthFrom = gridParams.getGridDouble(gridKey, labels[43], 0, 0, 20000);
                double depthTo = gridParams.getGridDouble(gridKey, labels[55], depthFrom + 10, depthFrom + 5, depthFrom + 100000);

                double x0 = gridParams.getGridDouble(gridKey, labels[53], 0, 0, 6000);
                double x1 = gridParams.getGridDouble(gridKey, labels[62], x0 + 10, x0 + 10, 226000);

                double vph = gridParams.getGridDouble(gridKey, labels[5], 2000, 1000, 6000);

                dataModel.createGrid(depthFrom, depthTo, x0, x1, vph);

                refreshChart();
            }
           
            if (ev.getSource() == sourceButton)
            {
                double depth = sourceParams.getGridDouble(sourceKey, labels[21], 5000, 1000, 20000);
                double vel1 = sourceParams.getGridDouble(sourceKey, labels[47], 3000, 600, 20000);
                double vel2 = sourceParams.getGridDouble(sourceKey, labels[6], 1500, 1000, 5000);
                double vel3 = sourceParams.getGridDouble(sourceKey, labels[48], 5000, 1000, 5000);
              
                dataModel.createSource(depth, vel1, vel2, vel3);
                
                refreshChart();
            }
        }
        catch (Exception e)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(e);
        }
    }

    public static void setSharedHandles(RefractionSession[] handles) {
        sharedHandles = handles;        
    }
    
    public static RefractionSession[] getSharedHandles() {
        return sharedHandles;

    }

    private static Exception wrapException(Exception e) { 
          return e;
        
    }
}
