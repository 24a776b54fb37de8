package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.CoordinateTable;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.GLI.ModelExport;
import com.BrasaLin.Refraction.GLI.PickCurve;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceHeaderView;
import com.BrasaLin.Windows.Java2D.Paintables.CmpPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.GatherPickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler2;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class GliModelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ItemListener {
   
   private static final String[] strings;
   
   // decodes the string table: length-prefixed segments, each xor-ed with a key and a 7-entry mask
   static
   {
      String[] table = new String[59];
      int count = 0;
      String data = "";
      int segmentLength = '\n';
      int key = 89;
      boolean secondPart = false;
      int pos = -1;
      if (data.isEmpty()) java.util.Arrays.fill(table, ""); else
      while (true)
      {
         pos++;
         char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
         for (int n = 0; n < chars.length; n++)
         {
            int mask;
            switch (n % 7)
            {
               case 0:
                  mask = 117;
                  break;
               case 1:
                  mask = 73;
                  break;
               case 2:
                  mask = 54;
                  break;
               case 3:
                  mask = 1;
                  break;
               case 4:
                  mask = 119;
                  break;
               case 5:
                  mask = 1;
                  break;
               default:
                  mask = 3;
                  break;
            }
            chars[n] = (char) (chars[n] ^ (key ^ mask));
         }
         table[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < data.length())
         {
            segmentLength = data.charAt(pos);
            continue;
         }
         if (secondPart) break;
         secondPart = true;
         data = "";
         segmentLength = '\u0006';
         key = 86;
         pos = -1;
      }
      strings = table;
   }
   
   public boolean    cancelled = false;
   protected MapPanel           viewer; 
   protected RadioGroupWidget         layerPanel;
   
   protected ComboStringListWrapper stringList = new ComboStringListWrapper();   
   protected JLabel promptLabel  = new JLabel(strings[12]); 
   protected JLabel statusLabel = new JLabel("");      
   protected JLabel xLabel = new JLabel("", SwingConstants.RIGHT);    
   protected JLabel yLabel = new JLabel("", SwingConstants.RIGHT);    
   protected JLabel valueLabel = new JLabel("", SwingConstants.RIGHT);    
   protected JLabel minLabel = new JLabel("", SwingConstants.RIGHT);  
   protected JLabel maxLabel = new JLabel("", SwingConstants.RIGHT);  
   protected JTextField nameField = new JTextField("");
   protected JTextField pathField = new JTextField(strings[34]);
   protected JTextField sourceField = new JTextField(strings[22]);
   protected JTextField outputNameField = new JTextField("");
   protected JTextField shiftField = new JTextField(strings[11]);
   protected JButton runButton;
   protected JButton  cancelButton;
   protected JButton  applyButton;
   protected JCheckBox showShiftCheckBox;
   protected JComboBox<String> methodCombo = new JComboBox<String>();   
   protected MouseEventHandler2 mouseHandler2 = new MouseEventHandler2();
   protected GatherPickHandler gatherInput = new GatherPickHandler();   
   protected MouseEventHandler mouseHandler;
   protected KeyEventHandler keyHandler;
   protected AmplitudeChart amplitudeChart; 
   protected AmplitudeChart amplitudeChartX; 
   protected AmplitudeChart amplitudeChartY; 
   protected SliderWidget    shiftSlider;
   protected TraceHeaderView gatherWidget;
   protected EnsembleOptionsPanel     sequenceWidget;
   protected SequenceView             sequencePaintable;
   protected EnsembleWorker_Sequence         sequenceWorker;
   protected MapPanel           ensembleViewer = new MapPanel(false);   
   protected MapPanel           modelViewer = new MapPanel(false);       
   protected PointLayer shotLayer  = null;
   protected PointLayer receiverLayer  = null;
   protected double cmpX;
   protected double cmpY;
   protected double cmpValue;
   protected Ensemble inputEnsemble = new Ensemble();
   protected Ensemble workEnsemble = new Ensemble();
   protected Ensemble resultEnsemble = new Ensemble();
   protected PickCurve   shiftPicker = new PickCurve();
   protected PickCurve   resultPicker       = null;
   protected boolean applyStatics;
   
   protected boolean initialized = false;
   
   public GliModelDialog()
   {
      try
      {
         getContentPane().setLayout(new BorderLayout());
         
         shiftPicker.accepted = false;
      
         JSplitPane mainSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);         
         mainSplitter.setLeftComponent(createSequencePanel());
         mainSplitter.setRightComponent(createMainPanel());
         
         
         this.loadLayers();
         
         redrawBasemap();
         getContentPane().add(mainSplitter, strings[2]);
                  
         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
         this.setSize(950,750);        
         this.setTitle(strings[38]);
         this.setLocationRelativeTo(null);
      }
      catch (Exception e)
      { 
         ExceptionMonitor.add(e); 
      }         
   }


   protected void refreshComboList()
   {
      try
      {  
         ArrayList<String> s = RefractionSession.getInstance().getTableNames();
         stringList.setStringArray(s);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void showDialog()
   {
      try
      {
         cancelled = false;
         refreshAll();
         this.setVisible(true);
         this.requestFocus();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }  
    
   protected JComponent createSequencePanel()
   {
      try
      {         
         sequencePaintable = new SequenceView(strings[44], EnsembleWorker_Sequence.SequenceType.Interactive);
         sequenceWorker = sequencePaintable.getWorker();
         sequenceWorker.addListener(this);
         LinearLayoutWidget wigPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         sequenceWidget = new EnsembleOptionsPanel(null);
         sequenceWidget.setEnabledStates(false,true);
         sequenceWidget.setAutoScale(true);
         sequenceWidget.selectCustomSize();              
         wigPanel.addComponent(sequenceWidget, 0);
         wigPanel.addStretch(10);
         Tools_FontChanger.changeSizeOfFont(wigPanel, -2, null, true);
         LayerPanel viewerPanel = new LayerPanel();            
         viewerPanel.addLayer(ButtonType.Basemap, this.createControlPanel(), strings[25]);        
         viewerPanel.addLayer(ButtonType.Sequence, sequencePaintable, strings[5]);
         viewerPanel.addLayer(ButtonType.Wiggle, wigPanel, strings[27]);
               
         return viewerPanel;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   protected JComponent createMainPanel()
   {
      try
      {
         JSplitPane result = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
         result.setLeftComponent(createTracePanel());
         result.setRightComponent(createOffsetPanel());
         return result;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   protected JComponent createTracePanel()
   {
      try
      {         
         LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null );
      
         LinearLayoutWidget choiceTop = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,null,0);
         amplitudeChart = new AmplitudeChart(strings[42], strings[33]);          
         amplitudeChart.getListener().addListener(this);
         choiceTop.addComponent(amplitudeChart, 2);        
         shiftSlider = new SliderWidget(this, strings[4], strings[46], 0, 3000.0, 1000.0, 22000.0);
         choiceTop.addComponent(shiftSlider,3);
                                 
         this.gatherWidget = new TraceHeaderView(1);
         this.gatherWidget.setMargins(0,0);
         this.gatherWidget.headerIndex = 0;
         this.gatherWidget.setSpacingMode(SpacingMode.TraceHeader);
         this.gatherWidget.setSpacingHeader(strings[43],strings[21]);
         this.gatherWidget.setOptionsPanel(this.sequenceWidget);  
         
         vert.addComponent(statusLabel, 0);
         
         vert.addComponent(this.gatherWidget, 10);
         this.gatherWidget.initialize();
         this.gatherWidget.setEventHandler(0, this.gatherInput);
         this.gatherInput.addListener(this);
         return vert;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }
   
   protected JComponent createOffsetPanel()
   {
      try
      {         
         LinearLayoutWidget widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null );
      
         LinearLayoutWidget choiceTop = widget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,null,0);
                  
         amplitudeChartX = new AmplitudeChart(strings[31], strings[50]);          
         amplitudeChartX.getListener().addListener(this);
         choiceTop.addComponent(amplitudeChartX, 2);        
         
         amplitudeChartY = new AmplitudeChart(strings[37], strings[33]);          
         amplitudeChartY.getListener().addListener(this);
         choiceTop.addComponent(amplitudeChartY, 2);                 
         
         modelViewer.setToolbarVisible(false);
                  
         widget.addComponent(modelViewer, 10);
        
         return widget;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }
   
   protected JComponent createControlPanel()
   {
      try
      {
         LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
          
         showShiftCheckBox = new JCheckBox(strings[3]);

         if (RefractionSession.getInstance().is3D())
         {
            LinearLayoutWidget staticsGroup = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, strings[48],0);
            staticsGroup.addComponent(showShiftCheckBox,0);            
            staticsGroup.createLabel(strings[6],0,0);
            SparseCmpGatherManager manager = RefractionSession.getInstance().getCmpGatherManager();
            showShiftCheckBox.setSelected(manager.valid());
            showShiftCheckBox.setEnabled(manager.valid());
            showShiftCheckBox.addActionListener(this);            
         }
         else
         {
            showShiftCheckBox.setSelected(false);
            showShiftCheckBox.setEnabled(false);                  
         }
      
         runButton = new JButton(strings[47]);
         runButton.addActionListener(this);
         shiftField.addActionListener(this);
         outputNameField.addActionListener(this);         
         GridLayoutWidget grid = vert.createGridLayoutWidget(0, strings[23], 0);
         
         grid.addSimple(0, new JLabel(strings[1]), this.outputNameField);   
         grid.addSimple(1, new JLabel(strings[9]), this.shiftField);         
         JLabel label = new JLabel(" ");
         grid.addSimple(2, label, runButton);         
         
         LinearLayoutWidget horiz = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0, strings[26], 0);

         this.methodCombo.addItem(strings[40]);
                                 
         if (RefractionSession.getInstance().is3D()) for (int diam = 1; diam < 11 ; ++diam)
         {
            int diameter = 2 * diam + 1;
            String text =  String.format(strings[16], diameter, diameter);              
            methodCombo.addItem(text);                 
         } 
         else for (int diam = 1; diam < 11 ; ++diam)
         {
            int diameter = 2 * diam + 1;
            String text =  String.format(strings[56], diameter);              
            methodCombo.addItem(text);                 
         } 

         methodCombo.setSelectedIndex(1);
         horiz.addComponent(methodCombo,10);
                   
         vert.createLabel(strings[53],SwingConstants.LEFT,0);
         vert.createLabel(strings[24],SwingConstants.LEFT,0);             
         this.ensembleViewer.setZoomable(false,false);
         this.ensembleViewer.setToolbarVisible(true);
         vert.addComponent(this.ensembleViewer,10);          
         
         LinearLayoutWidget horiz2 = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,0, null, 0);         
         this.applyButton= horiz2.createButton(strings[0], this, 0);   
         horiz2.addStretch(10);
         
         this.mouseHandler = new MouseEventHandler(1);          
         this.mouseHandler.addListener(this);
         this.keyHandler = new KeyEventHandler();
         this.keyHandler.addListener(this);   

         return vert;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }
   
   protected PointLayer createTableLayer(String table, String xField, String yField)
   {
      try
      {
         PointLayer result = new PointLayer();
         String tableX = table + strings[41];
         String q = String.format(strings[49], xField, yField, tableX, table);
         Table_Abstract temp = getDatabase().queryTable(table, q, Pecos.C );            

         result.setTable(temp);
         result.showLabels = false;
         result.color = Color.BLACK;
         result.symbol = Java2D_PointSymbol.Plus;
         result.filled = false;
         result.visible = true;
         result.symbolSize = 3;             
         result.setXColumn(xField);
         result.setYColumn(yField);
         return result;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }
   
   protected DatabaseConnection getDatabase()
   {
      try
      {
         return RefractionSession.getInstance().getDatabaseConnection();       
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return null;
      }
   }
   
   protected boolean validateInput()
   {
      try
      {
         String s = outputNameField.getText();
         
         if (s == null)
         {
            JOptionPane.showMessageDialog(null,strings[39],strings[19],JOptionPane.ERROR_MESSAGE);
            return false;
         }
         
         s = Tools_Strings.removeCrap(s,true);
         outputNameField.setText(s);
         
         if (s.length() < 2)
         {
            JOptionPane.showMessageDialog(null,strings[20],strings[35],JOptionPane.ERROR_MESSAGE);
            return false;
         }
         
         String path = "";
         
         if (Tools_FileSystem.exists_path(path))
         {
            JOptionPane.showMessageDialog(null,strings[15],strings[35],JOptionPane.ERROR_MESSAGE);
            return false;
         }
                  
         if (s.equalsIgnoreCase(strings[36]))
         {
            JOptionPane.showMessageDialog(null,strings[51],strings[35],JOptionPane.ERROR_MESSAGE);            
            return false;
         }
         
         return true;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);            
         return false;
      }
   }
   
   protected void saveModel()
   {
      try
      {
         if (!validateInput()) return;
         
         String s = outputNameField.getText();
         ModelExport saver = new ModelExport();
         saver.setName(s);
         RefractionSession.getInstance().exportModel(saver);
         
         this.dispose();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   
   protected boolean hasRequiredColumns(Table_Abstract table)
   {
      try
      {
         if (!table.column_exists(strings[18]))  return false;
         if (!table.column_exists(strings[58]))  return false;
         return true;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return false;
      }
   }
   
   protected boolean hasRequiredTables()
   {
      try
      {
         RefractionSession session = RefractionSession.getInstance();
         Table_Abstract shotTable = session.shotTable();
         Table_Abstract receiverTable = session.receiverTable();
         
         if (!hasRequiredColumns(shotTable)) return false; 
         if (!hasRequiredColumns(receiverTable)) return false; 
         
         return true;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return false;
      }
   }
   
   protected void refreshAll()
   {
      try
      {
         redrawBasemap();
         this.updateGather();    
         this.updateResultLayers(false,false);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void redrawBasemap()
   {
      try
      {
         
         PlotPainter painter = this.ensembleViewer.getPainter();
         painter.clearPaintables();
         painter.refresh();
                  
         if (this.shotLayer != null) painter.addPaintable(this.shotLayer, -9999);     
         if (this.receiverLayer != null) painter.addPaintable(this.receiverLayer, -9999);        
         
         if (this.showShiftCheckBox != null) if (this.showShiftCheckBox.isSelected())
         {
            SparseCmpGatherManager manager = RefractionSession.getInstance().getCmpGatherManager();
            if (manager.size() > 0)
            {
               CmpPaintable cmp = new CmpPaintable(manager);           
               painter.addPaintable(cmp,-9999);               
            }
         }
         
         GliModel dialogModel = RefractionSession.getInstance().getGliModel();
         painter.addPaintable(dialogModel,-9999); 
         painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
         painter.refresh();
         painter.refresh();
         painter.resetView();
         
         painter.addHandler(this.mouseHandler);
         painter.addHandler(this.keyHandler);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
      
   }
   
   public void updateResultLayers(boolean showInputLayer, boolean updateResultPickLayer)
   {
      try
      {
         GliModel dialogModel = RefractionSession.getInstance().getGliModel();
         PlotPainter painter = this.modelViewer.getPainter();
         this.modelViewer.setXAxisTitle(strings[8]);               
         this.modelViewer.setYAxisTitle(strings[55]);
         GridPaintable grid = new GridPaintable();
         
         grid.vertical = true;
         grid.horizontal = true;
         painter.clearPaintables();
         painter.addPaintable(grid,2000);
         
         if ((updateResultPickLayer) || (resultPicker != dialogModel.getPicks()))
         {
            this.resultPicker = dialogModel.getPicks();                  
            if (applyStatics);
            if (this.resultPicker != null)
            {                 
               resultPicker.setStaticsApplied(applyStatics);          
               if (resultPicker.hasPicks()) resultPicker.color = Color.RED;
            }     
         }
         
         if (resultPicker != null)
         {
            painter.addPaintable(resultPicker,2001);
         }

         if (showInputLayer)
         {
            this.gatherInput.copyPicks(shiftPicker,true); 
            shiftPicker.setStaticsApplied(applyStatics);
            if (this.shiftPicker.hasPicks()) painter.addPaintable(shiftPicker,2000); 
         }
         
         painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
         painter.refresh();
         
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   public void updateCmpLocation()
   {
      try
      {         
         this.cmpX = mouseHandler.worldX;
         this.cmpY = mouseHandler.worldY;
               
         
         if (showShiftCheckBox.isSelected())
         {
            SparseCmpGatherManager manager = RefractionSession.getInstance().getCmpGatherManager();
            manager.selectNearestCMP(mouseHandler.worldX, mouseHandler.worldY, this.inputEnsemble);
            this.cmpX = manager.selectedX;
            this.cmpY = manager.selectedY;
            
            RefractionSession.getInstance().prepareEnsemble(inputEnsemble, true, true);
            RefractionSession.getInstance().completeEnsemble(inputEnsemble);
         }
         else if (RefractionSession.getInstance().is3D())
         {
            Grid3D_Conversion conv = RefractionSession.getInstance().gridConversion();
            conv.setWorldLocation(mouseHandler.worldX, mouseHandler.worldY);
            int method = methodCombo.getSelectedIndex();
            inputEnsemble.clearTraces(false);         
            RefractionSession.getInstance().ensemble_Bin3D(inputEnsemble, conv.inlineCoord, conv.crosslineCoord, method, true);                       
         }
         else
         {
            CoordinateTable conv = RefractionSession.getInstance().getCoordinateTable();  
            int index = conv.nearestIndex(mouseHandler.worldX, mouseHandler.worldY);           
            int method = methodCombo.getSelectedIndex();
            this.cmpX = conv.axisX(index);
            this.cmpY = conv.axisY(index);  
            inputEnsemble.clearTraces(false);         
            RefractionSession.getInstance().ensemble_Bin2D(inputEnsemble, index, method, true);           
         }
            
         GliModel dialogModel = RefractionSession.getInstance().getGliModel();
         double radius = 300.0d;
         if (RefractionSession.getInstance().units_feet()) radius = 1000.0d;
         this.cmpValue = interpolateValue(this.cmpX, this.cmpY);
         dialogModel.setLocation(this.cmpX, this.cmpY, this.cmpValue, radius);
         
         if (dialogModel.getPicks() != null)
         {
            dialogModel.getPicks().reductionEnabled = this.shiftSlider.isCheckSelected();
            dialogModel.getPicks().reductionVelocity = this.shiftSlider.getDoubleValue();
         }           
         updateEnsemble(true);  
         PlotPainter painter = this.ensembleViewer.getPainter();
         painter.resetView();  
         painter.repaint();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   
   // distance-weighted average of the shot and receiver values around (x, y)
   protected double interpolateValue(double x, double y)
   {
      try
      {
         double zSum = 0;
         double weightSum = 1.0e-50d;
         Table_Abstract shotTable = RefractionSession.getInstance().shotTable();
         Table_Abstract receiverTable = RefractionSession.getInstance().receiverTable();
         
         int sx = shotTable.column_indexOfColumn(strings[17]);
         int sy = shotTable.column_indexOfColumn(strings[30]);
         int sz = shotTable.column_indexOfColumn(strings[54]);
         int gx = receiverTable.column_indexOfColumn(strings[13]);
         int gy = receiverTable.column_indexOfColumn(strings[52]);
         int gz = receiverTable.column_indexOfColumn(strings[7]);
         int sb = shotTable.column_indexOfColumn(strings[32]);
         int gb = receiverTable.column_indexOfColumn(strings[14]);
                  
         for ( int sPos= 0; sPos < shotTable.row_count(); ++sPos)                      
         {
            boolean isBadShot = shotTable.getBool(sPos, sb);
            
            if (!isBadShot)
            {
               double sX = shotTable.getDouble(sPos, sx);
               double sY = shotTable.getDouble(sPos, sy);
               double sZ = shotTable.getDouble(sPos, sz);
               double dx = x - sX;
               double dy = y - sY;                     
               double d2 = dx * dx + dy * dy;
               double weight = 1.0d / (1.0d + d2 * d2);
               zSum += sZ * weight;
               weightSum += weight;
            }  
         }
         for ( int gPos= 0; gPos < receiverTable.row_count(); ++gPos)                      
         {
            boolean isBadReceiver= receiverTable.getBool(gPos, gb);
            
            if (!isBadReceiver)
            {
               double sX = receiverTable.getDouble(gPos, gx);
               double sY = receiverTable.getDouble(gPos, gy);
               double sZ = receiverTable.getDouble(gPos, gz);
               double dx = x - sX;
               double dy = y - sY;                     
               double d2 = dx * dx + dy * dy;
               double weight = 1.0d / (1.0d + d2 * d2);
               zSum += sZ * weight;
               weightSum += weight;
            }  
         }
         
         return zSum / weightSum;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         return 0.0d;
      }
   }
   
   protected void updateEnsemble(boolean updateGather)
   {
      try
      {
         if (inputEnsemble == null) 
         {
            this.resultEnsemble = null;
         }
         else 
         {
            this.inputEnsemble.copyToOtherEnsemble(workEnsemble);
            this.resultEnsemble = this.sequenceWorker.work(workEnsemble);            
         }
           
         applyShifts();
         
         if (updateGather)
         {
            updateGather();               
         }
         else
         {
            gatherWidget.repaintTraces();
         }         
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
         
   }
   
   protected void applyShifts()
   {
      try
      {
         if (resultEnsemble == null) return;
         if (!resultEnsemble.dictionary().containsEntry(strings[28], strings[57] )) return;
         
         int offPos = resultEnsemble.dictionary().getEntryIndex(strings[28], strings[57]);
         
         // shift for output
         if (this.shiftSlider.isCheckSelected())
         {
            double shift = this.shiftSlider.getDoubleValue();
            for (int tPos = 0; tPos < resultEnsemble.traceCount(); ++tPos)
            {
               FloatArrayWrapper trace = resultEnsemble.trace(tPos).data();
               double s = resultEnsemble.trace(tPos).header().getDouble(offPos);
               double off = s / shift;
               double shiftSeconds =  1000 * off;               
               trace.addShiftToFirstSampleCoord(0.0f - (float)shiftSeconds);
            }
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }      
   }


   public void updateGather()
   {
      try
      {
         double diamInput = Tools_Widget.extractDouble(this.shiftField, 2000.0, 10.0, 22000.0 );
         this.gatherWidget.setTimeRange(true,0.0d,diamInput);
         this.gatherWidget.setEnsemble(0,this.resultEnsemble);
         this.gatherWidget.setScaling(0,true,0.0d,0.0d,true,0.0d,0.0d);  
         this.gatherWidget.updateLayout();
       
         GliModel dialogModel = RefractionSession.getInstance().getGliModel();
         if (dialogModel.getPicks() != null)
         {
            dialogModel.getPicks().setStaticsApplied(applyStatics);            
            this.gatherWidget.addPaintable(0,dialogModel.getPicks(),1000);         
         }
    
         this.gatherWidget.refresh();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   
   
   public void loadLayers()
   {
      try
      {  
         this.shotLayer = ChoiceLists.createPointLayer(strings[10], strings[7]);
         this.receiverLayer= ChoiceLists.createPointLayer(strings[45], strings[7]);   
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   

  
   
   public void handleGenericObjectListener(Object source, Object changeType)
   {
      try
      {    
        GliModel dialogModel = RefractionSession.getInstance().getGliModel();
         
        if (source == this.gatherInput)
        {
           try
           {
              this.statusLabel.setText(" ");
              this.applyStatics = false;
              if (this.gatherInput.pickChanged)
              {
                 if (!this.gatherInput.hasValidPick())
                 {
                    this.statusLabel.setForeground(Color.RED);
                    this.statusLabel.setText(this.gatherInput.getMessage());                        
                 }
                 else
                 {
                    this.statusLabel.setForeground(Color.BLUE);
                    String msg = String.format(strings[29], (int)this.gatherInput.getValue());
                    this.statusLabel.setText(msg);
                 }                            
                 updateResultLayers(true, false);
              }
              if (this.gatherInput.applyRequested)
              {
                 this.applyStatics = true;
                 if (dialogModel.getPicks() != null)
                 {
                    this.gatherInput.copyPicks(dialogModel.getPicks(),false);
                    this.gatherInput.clear();
                    dialogModel.update();
                 }
                 updateResultLayers(false, true);
                 updateGather();
              }
           }
           catch (Exception e)
           { 
              ExceptionMonitor.add(e); 
           }         
        }
 
         if (source == this.stringList)
         {
            return;
         }
                  
         if (source  ==   this.mouseHandler2)
         {
            double azimuthDegrees = 180.0d * this.mouseHandler2.angle / Math.PI;
            nameField.setText(Double.toString(azimuthDegrees));            
            refreshAll();
         }
         
         if (source == this.amplitudeChartX)
         {                                  
            modelViewer.getPainter().getRenderMode().setPrimaryLimits(this.amplitudeChartX.getLow(), this.amplitudeChartX.getHigh(), this.amplitudeChartX.getScale());
            modelViewer.getPainter().refresh();
            return;
         }      
         
         
         if (source == this.amplitudeChartY)
         {                                  
            modelViewer.getPainter().getRenderMode().setSecondaryLimits(this.amplitudeChartY.getLow(), this.amplitudeChartY.getHigh(), this.amplitudeChartY.getScale());
            modelViewer.getPainter().refresh();
            return;
         }         
         
         if (source == this.amplitudeChart)
         {                                  
            this.gatherWidget.setAmplitudeRange(this.amplitudeChart.getScale(), this.amplitudeChart.getLow(), this.amplitudeChart.getHigh());
            return;
         } 

         if (source == this.sequenceWorker)
         {
            try
            {
               if (this.sequenceWorker.settings.autoUpdate)
               {               
                  updateEnsemble(false);
               }
            }
            catch (Exception e)
            { 
               ExceptionMonitor.add(e); 
            }  
            
            return;
         }
         
         if (source == this.keyHandler)
         {           
            try
            {
                                
               if (this.keyHandler.keyCode == 82)
               {
                  this.redrawBasemap();
                  this.ensembleViewer.getPainter().repaint();
               }
               
            }
            catch (Exception e)
            { 
               ExceptionMonitor.add(e); 
            }               
      
         }
         
         if (source == this.mouseHandler)
         {                                 
            updateCmpLocation();
            return;
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }
   
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      try
      {
        
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   } 
   
   public void handleParameterWidgetChanged( Object source )
   {
      try
      {         
         if (source == this.shiftSlider)
         {
            this.gatherInput.reductionEnabled = this.shiftSlider.isCheckSelected();
            this.gatherInput.reductionVelocity = this.shiftSlider.getDoubleValue();          
            GliModel dialogModel = RefractionSession.getInstance().getGliModel();
            if (dialogModel.getPicks() != null)
            {
               dialogModel.getPicks().reductionEnabled = this.shiftSlider.isCheckSelected();
               dialogModel.getPicks().reductionVelocity = this.shiftSlider.getDoubleValue();
            }
            updateEnsemble(false);
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
  
   
   @Override
   public void actionPerformed(ActionEvent e)
   {
      try
      {
         // the text fields refresh the display
         if (e.getSource() == this.nameField)
         {
            refreshAll();
            return;
         }

         if (e.getSource() == this.pathField)
         {
            refreshAll();
            return;
         }
         
         if (e.getSource() == this.sourceField)
         {
            refreshAll();
            return;
         }
         
         if (e.getSource() == cancelButton)
         {
             this.dispose();            
             return;
         }  
         
         if (e.getSource()   == runButton )
         {
             saveModel();
             
             return;
         }  
         
         if (e.getSource() == this.applyButton)
         {
            GliModel dialogModel = RefractionSession.getInstance().getGliModel();
            dialogModel.reset();
            this.inputEnsemble.clearTraces(true);
            updateEnsemble(true);
            this.redrawBasemap();
            return;
         }
         
      
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }
}
