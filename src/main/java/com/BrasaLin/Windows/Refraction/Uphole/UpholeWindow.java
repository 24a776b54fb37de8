/*
 * Builds a Swing split-pane window for uphole data. The left side holds buttons, a grid-step
 * field, shot and receiver toggles and a mode selector above a pannable map. The right side has
 * tabs for two section plots, a velocity grid map and a two-painter chart. Button, field and
 * combo-box events go through actionPerformed, and mouse-handler notices go through
 * handleGenericObjectListener. Both dispatch to methods that clear a panel's painter, re-add
 * paintables and refresh it. The UpholeModel from the shared RefractionSession and the PickState
 * are shared by all panels, and redrawAll and runUpholeCalc end with computeRefraction because
 * clearing a painter also drops its mouse handlers.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.UpholeGridCalculator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeSite;
import com.BrasaLin.Refraction.Uphole.NewTableSettings;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.ContourLayer;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PickState;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler2;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointHandler;
import com.BrasaLin.Windows.Shared.SelectionSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Acts as the listener for its own widgets and mouse handlers, and as the frame description for
 * the application frame.
 */
public class UpholeWindow
   extends JSplitPane
   implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, SelectionSource.SelectionListener, ApplicationFrameListener, ChangeListener
{
   //
   // Components
   //

   protected JButton loadButton;
   protected JButton saveButton;
   protected JButton exportButton;
   /** the new-table wizard (TableNamePanel, ColumnMappingWidget) and the column picker **/
   protected JButton newTableButton = new JButton();
   protected JButton columnsButton = new JButton();
   /**
    * The same instance is handed to each wizard page and later read by createNewTable.
    */
   protected NewTableSettings newTableSettings = new NewTableSettings();
   /**
    * Created on the first press of the columns button and reused on later presses.
    */
   protected ColumnPickerDialog columnPicker;
   protected JCheckBox shotCheckBox;
   protected JCheckBox receiverCheckBox;
   protected JButton runButton;
   protected JComboBox modeComboBox;

   /**
    * Taken from the RefractionSession in the constructor; this one model is painted on the map,
    * velocity and section panels and queried by the mouse handlers.
    */
   protected UpholeModel upholeModel;

   protected MapPanel upholeMapPanel;
   /**
    * The three handlers are attached to both map painters by computeRefraction, and each reports
    * back through handleGenericObjectListener, which tells them apart by identity.
    */
   protected MouseEventHandler shotHandler;
   protected PointHandler pointHandler;
   protected MouseEventHandler2 rectangleHandler;
   protected JTextField gridStepField;

   protected MapPanel velocityMapPanel;
   protected JTextField maxOffsetField;
   protected JTextField binSizeField;
   protected JComboBox methodComboBox;
   protected JButton applyButton;

   protected MapPanel firstSectionPanel;
   protected MapPanel secondSectionPanel;

   protected com.BrasaLin.Windows.Java2D.ChartPanel plotPanel;
   /**
    * Holds the rectangle corners x1, y1, x2, y2 copied from the rectangle handler; it is painted
    * on both map panels and read by refreshPlots.
    */
   public PickState pickState;

   /**
    * Filled once by the static block; every label, title, key and column name in this class is
    * read from it by index.
    */
   private static final String[] STRINGS;

   static {
      String[] decoded = new String[44];
      int count = decodeBlock("", (char) 17, 85, decoded, 0);
      // The second block starts at the index the first one returned, so the two blocks fill one
      // 44-slot array in sequence.
      decodeBlock("", ',', 36, decoded, count);
      STRINGS = decoded;
   }

   // decodes the length-prefixed chunks of an encoded block into out, returns the next free index
   private static int decodeBlock(String block, char firstLength, int key, String[] out, int count)
   {
      int length = block.length();
      int chunkLength = firstLength;
      int pos = 0;
      // An empty block fills the rest of out from count onward and reports the array as full, so a
      // later block writes nothing.
      if (block.isEmpty()) { java.util.Arrays.fill(out, count, out.length, ""); return out.length; }
      while (true) {
	 // Each chunk is XORed character by character with key ^ mask(i % 7), so the pattern repeats
	 // every seven characters within a chunk.
	 char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
	 for (int i = 0; i < chars.length; ++i)
	    chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
	 out[count++] = new String(chars).intern();
	 pos += chunkLength;
	 if (pos >= length) return count;
	 // After a chunk, the next character holds the length of the following chunk and is skipped
	 // before that chunk is read.
	 chunkLength = block.charAt(pos);
	 pos++;
      }
   }

   /**
    * Gives the per-position value that decodeBlock combines with the key; callers pass i % 7, so
    * positions 0 to 5 each get their own value and position 6 takes the default.
    */
   private static int mask(int position)
   {
      switch (position) {
	 case 0:
	    return 78;
	 case 1:
	    return 115;
	 case 2:
	    return 123;
	 case 3:
	    return 95;
	 case 4:
	    return 116;
	 case 5:
	    return 16;
	 default:
	    return 1;
      }
   }


   //
   // ApplicationFrameListener methods
   //
   
   @Override
   public String getFrameTitle()
   {
      return STRINGS[42];
   }

   @Override
   public String getFrameName()
   {
      return STRINGS[26];
   }
   
   @Override
   public String getFrameDescription()
   {
      return STRINGS[14];
   }
   
   @Override
   public boolean isFrameEnabled()
   {
      return true;
   }
   
   
   public UpholeWindow()
   {
      // The left side gets the control panel and upholeMapPanel; the right side gets the tabbed
      // section, velocity and chart views.
      super(JSplitPane.HORIZONTAL_SPLIT);
      loadButton = new JButton(STRINGS[41]);
      saveButton = new JButton(STRINGS[4]);
      exportButton = new JButton(STRINGS[34]);

      shotCheckBox = new JCheckBox(STRINGS[40]);
      receiverCheckBox = new JCheckBox(STRINGS[17]);
      runButton = new JButton(STRINGS[38]);
      modeComboBox = new JComboBox();

      gridStepField = new JTextField(STRINGS[22]);

      maxOffsetField = new JTextField(STRINGS[6]);
      binSizeField = new JTextField(STRINGS[35]);

      methodComboBox = new JComboBox();
      applyButton = new JButton(STRINGS[15]);

      pickState = new PickState();

      // Any failure here is only printed, so a window can be left partly built.
      try {
	 RefractionSession session = RefractionSession.getInstance();

	 upholeModel = session.getUpholeModel();

	 shotHandler = new MouseEventHandler(1);
	 shotHandler.addListener(this);

	 pointHandler = new PointHandler();
	 pointHandler.addListener(this);

	 rectangleHandler = new MouseEventHandler2();
	 rectangleHandler.addListener(this);

	 // The tabs must exist before refreshModel runs below, because its redrawAll calls
	 // computeRefraction, which uses velocityMapPanel.
	 setLeftComponent(createMainSplit());
	 setRightComponent(createTabs());

	 // restore the stored step value

	 session = RefractionSession.getInstance();
	 ParameterTree parameters = session.getParameters();
	 // Reads the stored grid step, with 20.0 passed as the fallback, and puts it in the field,
	 // since refreshModel takes the step from the field text.
	 parameters = parameters.ParameterTree_get(STRINGS[29]);
	 double d = parameters.double_get(STRINGS[39], 20.0);
	 String s = Double.toString(d);
	 gridStepField.setText(s);
	 s = gridStepField.getText();

	 // Builds the sites, draws the map and sections, and writes the step back to the session
	 // parameters.
	 refreshModel();
      }
      catch (Exception e) {
	 e.printStackTrace();
      }
   }

   protected JComponent createControlPanel()
   {
      try {
	 LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	 layout.addComponent(loadButton, 0);
	 layout.addComponent(saveButton, 0);
	 layout.addComponent(exportButton, 0);
	 layout.addComponent(newTableButton, 0);
	 layout.addComponent(columnsButton, 0);

	 exportButton.addActionListener(this);
	 newTableButton.addActionListener(this);
	 columnsButton.addActionListener(this);
	 loadButton.addActionListener(this);
	 saveButton.addActionListener(this);
	 
	 // The label and the grid-step field share one row with weights 1 and 8.
	 layout
	    .addHorzPair(new JLabel(STRINGS[43]), 1, gridStepField, 8);
	 // Pressing Enter in the field leads actionPerformed to rebuild the model and redraw the
	 // chart.
	 gridStepField.addActionListener(this);

	 layout.addStretch(10);

	 LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
	 row.addComponent(shotCheckBox, 0);
	 row.addComponent(receiverCheckBox, 0);
	 row.addComponent(runButton, 0);
	 row.addStretch(10);
	 layout.addComponent(row, 0);

	 // Toggling either checkbox or pressing run calls redrawAll, which re-adds or leaves out the
	 // matching point layer.
	 shotCheckBox.addActionListener(this);
	 receiverCheckBox.addActionListener(this);
	 runButton.addActionListener(this);

	 row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
	 row.addComponent(new JLabel(STRINGS[24]), 0);
	 row.addComponent(modeComboBox, 0);
	 // computeRefraction treats index 0 as the mode with shot and point picking and any other
	 // index as rectangle picking only.
	 modeComboBox.addItem(STRINGS[30]);
	 modeComboBox.addItem(STRINGS[31]);
	 modeComboBox.addActionListener(this);
	 row.addStretch(10);
	 layout.addComponent(row, 0);

	 return layout;
      }
      catch (Exception e) {
	 e.printStackTrace();
	 return null;
      }
   }

   protected JComponent createMapPanel()
   {
      try {
	 upholeMapPanel = new MapPanel(true);
	 upholeMapPanel.setPannable(true, true);
	 upholeMapPanel.setZoomable(true, true);
	 upholeMapPanel.getPainter().initialize();

	 return upholeMapPanel;
      }
      catch (Exception e) {
	 e.printStackTrace();
	 return null;
      }
   }


   /**
    * Chooses which mouse handlers both map painters carry, based on the mode box and the control
    * flag read first.
    */
   protected void computeRefraction()
   {
      int flag = Globals.controlFlag();

      try {
	 PlotPainter p1 = upholeMapPanel.getPainter();
	 p1.clearHandlers();
	 PlotPainter p2 = velocityMapPanel.getPainter();
	 p2.clearHandlers();

	 // With no sites, both painters are left without handlers, so clicks on the maps do nothing.
	 if (upholeModel.sites.size() < 1) return;

	 // In mode 0, shot and point handlers are added, and the rectangle handler is added too only
	 // when the flag is 0; any other mode gets just the rectangle handler.
	 if (modeComboBox.getSelectedIndex() == 0) {
	    p1.addHandler(shotHandler);
	    p1.addHandler(pointHandler);

	    p2.addHandler(shotHandler);
	    p2.addHandler(pointHandler);
	    if (flag != 0) return;
	 }
	 p1.addHandler(rectangleHandler);
	 p2.addHandler(rectangleHandler);
      }
      catch (Exception e) {
	 e.printStackTrace();
      }
   }

   /**
    * Rebuilds the main map: optional point layers, then the model at key 0 and pickState at key
    * 1000.
    */
   protected void redrawAll()
   {
      try {
	 PlotPainter p = upholeMapPanel.getPainter();
	 p.clearPaintables();
	 p.clearHandlers();
	 try {
	    if (shotCheckBox.isSelected()) p.addPaintable(createPointLayer(STRINGS[19]), 0);
	 }
	 catch (Exception e1) {
	    throw e1;
	 }
	 try {
	    if (receiverCheckBox.isSelected()) p.addPaintable(createPointLayer(STRINGS[11]), 0);
	 }
	 catch (Exception e1) {
	    throw e1;
	 }
	 p.addPaintable(upholeModel, 0);
	 p.addPaintable(pickState, 1000);
	 p.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
	 p.refresh();

	 // Reinstalls the handlers removed by clearHandlers above; without this call the map would
	 // ignore the mouse.
	 computeRefraction();
      }
      catch (Exception e) {
	 e.printStackTrace();
      }
   }

   /**
    * Builds a light-gray point layer without labels or connecting lines, using the east and north
    * columns named in STRINGS. A table and symbol are set only when nm is the same object as
    * STRINGS[13] (receiver table, plus symbols) or STRINGS[9] (shot table, hollow squares).
    */
   protected PointLayer createPointLayer(String nm)
   {
      try {
	 PointLayer layer = new PointLayer();
	 String name = nm + STRINGS[32];
	 layer.setDefaults();
	 layer.showLabels = false;

	 RefractionSession session = RefractionSession.getInstance();
	 try {
	    if (nm == STRINGS[13]) {
	       layer.setTable(session.receiverTable());
	       layer.symbol = Java2D_PointSymbol.Plus;
	    }
	 }
	 catch (Exception e1) {
	    throw e1;
	 }
	 try {
	    if (nm == STRINGS[9]) {
	       layer.setTable(session.shotTable());
	       layer.symbol = Java2D_PointSymbol.HollowSquare;
	    }
	 }
	 catch (Exception e1) {
	    throw e1;
	 }
	 layer.outlined = false;
	 layer.color = Color.LIGHT_GRAY;
	 layer.connected = false;

	 layer.setXColumn(STRINGS[7]);
	 layer.setYColumn(STRINGS[33]);

	 return layer;
      }
      catch (Exception e) {
	 // Errors are handed to ExceptionMonitor and the method returns null.
	 ExceptionMonitor.add(e);
      }
      return null;
   }

   protected JComponent createMainSplit()
   {
      try {
	 JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	 pane.setTopComponent(createControlPanel());
	 pane.setBottomComponent(createMapPanel());

	 return pane;
      }
      catch (Exception e) {
	 e.printStackTrace();
	 return null;
      }
   }

   /**
    * Redraws the velocity map, building an UpholeGridCalculator from the model only when there is
    * at least one site.
    */
   protected void runUpholeCalc()
   {
      try {
	 PlotPainter p = velocityMapPanel.getPainter();
	 p.clearPaintables();
	 p.clearHandlers();

	 if (upholeModel.sites.size() >= 1) {
	    // Max offset is read with a fallback of 0 and bounds 0 to 2000; bin size is read with a
	    // fallback of 100 and bounds 5 to 1000.
	    double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 0.0, 0.0, 2000.0);
	    double binSize = Tools_Widget.extractDouble(binSizeField, 100.0, 5.0, 1000.0);
	    boolean useMethod2;
	    try {
	       // useMethod2 is true when the first method item is selected.
	       useMethod2 = methodComboBox.getSelectedIndex() == 0;
	    }
	    catch (Exception e1) {
	       throw e1;
	    }
	    UpholeGridCalculator grid = new UpholeGridCalculator(upholeModel, binSize,
		  useMethod2, maxOffset);
	    p.addPaintable(grid, 0);

	    p.addPaintable(pickState, 1000);
	 }
	 // The model is painted at key 2000 even with no sites, so the map still shows it alone.
	 p.addPaintable(upholeModel, 2000);
	 p.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
	 p.refresh();

	 // Restores the mouse handlers dropped by clearHandlers on this painter.
	 computeRefraction();
      }
      catch (Exception e) {
	 e.printStackTrace();
      }
   }

   /**
    * Repaints both section panels from upholeModel.section; both painters are cleared before the
    * null check, so with no section they stay blank.
    */
   protected void updateSections()
   {
      try {
	 PlotPainter p1 = firstSectionPanel.getPainter();
	 p1.clearPaintables();
	 p1.clearHandlers();
	 PlotPainter p2 = secondSectionPanel.getPainter();
	 p2.clearPaintables();
	 p2.clearHandlers();

	 if (upholeModel.section == null) return;

	 p2.addPaintable(upholeModel, 4001);
	 p1.addPaintable(upholeModel, 4000);
	 p2.addPaintable(upholeModel.section, 1000);
	 p1.addPaintable(upholeModel.section, 2000);

	 GridPaintable g = new GridPaintable();
	 g.horizontal = true;
	 g.vertical = true;
	 p2.addPaintable(g, 1000);
	 p2.addPaintable(upholeModel.section, 1000);

	 g = new GridPaintable();
	 g.horizontal = true;
	 g.vertical = true;
	 p1.addPaintable(g, 1000);
	 p1.addPaintable(upholeModel.section, 2000);

	 // Both sections use the Inverted axis direction, while the map panels use Basemap.
	 p2.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
	 p1.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);

	 secondSectionPanel.setXAxisTitle(STRINGS[28]);
	 secondSectionPanel.setYAxisTitle(STRINGS[36]);

	 firstSectionPanel.setXAxisTitle(STRINGS[27]);
	 firstSectionPanel.setYAxisTitle(STRINGS[21]);

	 p2.refresh();
	 p1.refresh();
      }
      catch (Exception e) {
	 e.printStackTrace();
      }
   }

   /**
    * Builds the chart tab; refreshPlots draws into painters 0 and 1 of this chart panel.
    */
   protected JComponent createPlotPanel()
   {
      try {
	 LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	 LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
	 plotPanel = new com.BrasaLin.Windows.Java2D.ChartPanel(2);

	 row.addStretch(10);
	 layout.addComponent(row, 0);
	 layout.addComponent(plotPanel, 10);

	 return layout;
      }
      catch (Exception e) {
	 e.printStackTrace();
	 return null;
      }
   }


   /**
    * Builds the velocity tab. Choosing a method, pressing Enter in either field, or pressing apply
    * all lead actionPerformed to rerun runUpholeCalc.
    */
   protected JComponent createVelocityPanel()
   {
      try {
	 LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

	 velocityMapPanel = new MapPanel(false);
	 velocityMapPanel.setPannable(true, true);
	 velocityMapPanel.setZoomable(true, true);
	 velocityMapPanel.getPainter().initialize();

	 LinearLayoutWidget row = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
	 methodComboBox.addItem(STRINGS[10]);
	 methodComboBox.addItem(STRINGS[25]);
	 row.addComponent(methodComboBox, 1);

	 row.addComponent(new JLabel(STRINGS[12]), 0);
	 row.addComponent(maxOffsetField, 1);

	 methodComboBox.addActionListener(this);
	 maxOffsetField.addActionListener(this);

	 row.addComponent(new JLabel(STRINGS[3]), 0);
	 row.addComponent(binSizeField, 1);
	 binSizeField.addActionListener(this);

	 row.addComponent(applyButton, 1);
	 applyButton.addActionListener(this);

	 row.addStretch(10);

	 layout.addComponent(row, 0);
	 layout.addComponent(velocityMapPanel, 10);

	 return layout;
      }
      catch (Exception e) {
	 e.printStackTrace();
	 return null;
      }
   }

   protected JComponent createTabs()
   {
      try {
	 JTabbedPane tabs = new JTabbedPane();
	 // secondSectionPanel goes on the left and firstSectionPanel on the right, each with a 300 by
	 // 300 minimum size so the divider cannot hide either one.
	 JSplitPane crossPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	 firstSectionPanel = new MapPanel(false);
	 firstSectionPanel.setPannable(true, true);
	 firstSectionPanel.setLegendVisible(false);
	 firstSectionPanel.setZoomable(true, true);
	 firstSectionPanel.getPainter().initialize();

	 secondSectionPanel = new MapPanel(false);
	 secondSectionPanel.setPannable(true, true);
	 secondSectionPanel.setLegendVisible(false);
	 secondSectionPanel.setZoomable(true, true);
	 secondSectionPanel.getPainter().initialize();

	 firstSectionPanel.setMinimumSize(new Dimension(300, 300));
	 secondSectionPanel.setMinimumSize(new Dimension(300, 300));

	 crossPane.setLeftComponent(secondSectionPanel);
	 crossPane.setRightComponent(firstSectionPanel);

	 tabs.add(STRINGS[20], crossPane);
	 tabs.add(STRINGS[8], createVelocityPanel());
	 tabs.add(STRINGS[0], createPlotPanel());
	 return tabs;
      }
      catch (Exception e) {
	 e.printStackTrace();
	 return null;
      }
   }


   //
   // SelectionListener (from SelectionSource)
   //

   @Override
   public void onSelectionChanged(SelectionSource src, String filter) {
   }

   public void handleMessenger(Messenger.Message msg, Object noticeId, Object source) {
   }

   @Override
   public void stateChanged(ChangeEvent event) {
   }


   @Override
   public void itemStateChanged(ItemEvent event) {
   }

   /**
    * Draws a contour profile along the picked rectangle's corner line into both chart painters,
    * then refreshes the maps so the pick outline shows.
    */
   protected void refreshPlots()
   {
      try {
	 plotPanel.clear();

	 // bail if there's nothing to render

	 if (pickState.x1 < -9999.0) return;

	 // The pick is drawn as a black outline with no fill.
	 pickState.filled = false;
	 pickState.outlined = true;
	 pickState.lineStyle = 0;
	 pickState.color = Color.BLACK;

	 RefractionSession.getInstance();

	 if (upholeModel.sites.size() < 1) return;

	 // The profile runs from (x1, y1) to (x2, y2), with 200 passed as the last argument, and reads
	 // its values from the model.
	 ContourLayer c = new ContourLayer(STRINGS[23], pickState.x1, pickState.y1, pickState.x2,
	       pickState.y2, 200);
	 c.setModel(upholeModel);

	 // One layer object is shared by both painters, at keys 2000 and 2001.
	 plotPanel.getPainter(0).addPaintable(c, 2000);
	 plotPanel.getPainter(1).addPaintable(c, 2001);

	 GridPaintable g = new GridPaintable();
	 g.horizontal = true;
	 g.vertical = false;
	 // The grid has horizontal lines only and is shared by both painters at key 1000.
	 plotPanel.getPainter(0).addPaintable(g, 1000);
	 plotPanel.getPainter(1).addPaintable(g, 1000);

	 plotPanel.setAxisDirection(RenderMode.AxisDirection.Normal);

	 plotPanel.refresh();

	 upholeMapPanel.getPainter().refresh();
	 velocityMapPanel.getPainter().refresh();
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   // handles events from the mouse handlers

   public void handleGenericObjectListener(Object source, Object notice)
   {
      try {
	 if (source == rectangleHandler) {
	    // Notices sent while a drag is in progress are ignored, so the pick and the chart change
	    // only once the rectangle handler reports it is no longer dragging.
	    if (rectangleHandler.dragging) return;
	    if (upholeModel.sites.size() >= 1) {
	       pickState.x1 = rectangleHandler.startX;
	       pickState.y1 = rectangleHandler.startY;
	       pickState.x2 = rectangleHandler.endX;
	       pickState.y2 = rectangleHandler.endY;
	       refreshPlots();
	    }
	    return;
	 }

	 if (source == pointHandler) {
	    try {
	       if (upholeModel.sites.size() < 1) return;

	       // Chooses the section point nearest the clicked world position, then both section
	       // panels are repainted.
	       upholeModel.pickSectionPoint(pointHandler.worldX, pointHandler.worldY);

	       firstSectionPanel.getPainter().refresh();
	       secondSectionPanel.getPainter().refresh();
	    }
	    catch (Exception e) {
	       throw e;
	    }
	    return;
	 }

	 if (source == shotHandler) {
	    // Selects the site at the clicked position, repaints both maps, and rebuilds the section
	    // panels for the new selection.
	    upholeModel.selectSite(shotHandler.worldX, shotHandler.worldY);
	    velocityMapPanel.getPainter().refresh();
	    upholeMapPanel.getPainter().refresh();
	    updateSections();
	    return;
	 }
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   /** the pages of the new-table wizard fill the window's new-table settings; when it is finished the table is made **/
   protected void openNewTableWizard()
   {
      // Two pages, name then column mapping, in an 800 by 700 dialog; the table is created only
      // when the wizard reports completed.
      try {
	 ArrayList<WizardDialog.Page> pages = new ArrayList<WizardDialog.Page>();
	 pages.add(new WizardDialog.Page(new TableNamePanel(newTableSettings), null, null));
	 pages.add(new WizardDialog.Page(new ColumnMappingWidget(newTableSettings), null, null));
	 WizardDialog wizard = new WizardDialog(pages, null, 800, 700);
	 wizard.showDialog();
	 if (wizard.completed) createNewTable();
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   /** makes the new table in the project database from the source table's columns and rows, the columns under the settings' names (in the source's order) **/
   protected void createNewTable()
   {
      try {
	 ArrayList<String> names = new ArrayList<String>();
	 // Each target name is passed through identifier before it goes into the SQL text.
	 for (String name : newTableSettings.columnNames) names.add(identifier(name));
	 // For example, names [depth, Shot Time] give the list (depth, "Shot Time"); an empty list
	 // leaves out the parentheses, so the copy keeps the source's column names.
	 String columns = names.isEmpty() ? "" : " (" + String.join(", ", names) + ")";
	 // Issues a single CREATE TABLE … AS SELECT * FROM statement on the session's database
	 // connection; failures go to ExceptionMonitor.
	 RefractionSession.getInstance().getDatabaseConnection().executeUpdate(
	       "CREATE TABLE " + identifier(newTableSettings.tableName) + columns + " AS SELECT * FROM " + identifier(newTableSettings.sourceTable));
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   /** a name as one SQL identifier: a plain name as it is (so the database keeps it as it keeps the others), any other text quoted **/
   protected static String identifier(String name)
   {
      // For example, depth_1 stays as it is, Shot Time becomes "Shot Time", and a"b becomes "a""b"
      // with the inner quote doubled as SQL requires.
      return name.matches("[A-Za-z_][A-Za-z0-9_]*") ? name : "\"" + name.replace("\"", "\"\"") + "\"";
   }

   @Override
   public void actionPerformed(ActionEvent event)
   {
      // Each source test runs on its own. The inner catch blocks only rethrow, so every failure
      // ends in the outer catch and is passed to ExceptionMonitor.
      try {
	 try {
	    if (event.getSource() == applyButton || event.getSource() == binSizeField || event
		  .getSource() == maxOffsetField || event.getSource() == methodComboBox) {
	       runUpholeCalc();
	    }
	 }
	 catch (Exception e1) {
	    throw e1;
	 }

	 try {
	    if (event.getSource() == modeComboBox) computeRefraction();
	 }
	 catch (Exception e1) {
	    throw e1;
	 }

	 try {
	    if (event.getSource() == gridStepField) {
	       refreshModel();
	       refreshPlots();
	    }
	 }
	 catch (Exception e1) {
	    throw e1;
	 }

	 try {
	    if (event.getSource() == runButton || event.getSource() == receiverCheckBox
		  || event.getSource() == shotCheckBox) redrawAll();
	 }
	 catch (Exception e1) {
	    throw e1;
	 }

	 try {
	    if (event.getSource() == exportButton) exportFile();
	 }
	 catch (Exception e1) {
	    throw e1;
	 }

	 try {
	    if (event.getSource() == loadButton) loadFile();
	 }
	 catch (Exception e1) {
	    throw e1;
	 }

	 try {
	    if (event.getSource() == saveButton) saveFile();
	 }
	 catch (Exception e1) {
	    throw e1;
	 }

	 if (event.getSource() == newTableButton) openNewTableWizard();
	 if (event.getSource() == columnsButton) {
	    // The picker is created once and the same dialog is shown on every later press.
	    if (columnPicker == null) columnPicker = new ColumnPickerDialog();
	    columnPicker.showDialog();
	 }
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   protected void loadFile()
   {
      try {
	 // Loads the chosen file into the session model, fills site values from the shot and receiver
	 // tables, notifies the session, and rebuilds through refreshModel.
	 String fn = Tools_Chooser.getFileName();
	 RefractionSession session = RefractionSession.getInstance();
	 session.getUpholeModel().load(fn);
	 interpolateValues();

	 session.notifyChanged();
	 refreshModel();
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   protected void saveFile()
   {
      try {
	 // Saves the session model to the chosen file; unlike load and export, site values are not
	 // interpolated first.
	 String fn = Tools_Chooser.getFileName();
	 RefractionSession ses = RefractionSession.getInstance();
	 ses.getUpholeModel().save(fn);

	 ses.notifyChanged();
	 refreshModel();
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   protected void exportFile()
   {
      try {
	 // Exports the session model, then runs the same interpolate, notify and refresh steps as
	 // loadFile.
	 String fn = Tools_Chooser.getFileName();
	 RefractionSession session = RefractionSession.getInstance();
	 session.getUpholeModel().export(fn);
	 interpolateValues();

	 session.notifyChanged();
	 refreshModel();
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   // distance-weighted average of the shot and receiver table values around each site

   public void interpolateValues()
   {
      // The flag is tested inside the site loop; when it is 0, the method returns at the first
      // site and every site value stays as it was.
      int flag = Globals.controlFlag();

      try {
	 RefractionSession ses = RefractionSession.getInstance();
	 UpholeModel up = ses.getUpholeModel();

	 for (UpholeSite site : up.sites) {
	    double sum = 0;
	    // Starting the weight sum at 1e-20 avoids dividing by zero; with no usable rows the result
	    // is 0 / 1e-20 = 0.
	    double sumWeight = 1e-20;
	    if (flag == 0)
	       return ;

	    {
	       // Pass 0 reads the shot table and pass 1 reads the receiver table, so both add to the
	       // same weighted sum.
	       for (int index = 0; index <= 1; ++index) {
		  Table_Abstract table = ses.shotTable();
		  if (index == 1) table = ses.receiverTable();

		  int ek = table.column_indexOfColumn(STRINGS[5]);
		  int nk = table.column_indexOfColumn(STRINGS[37]);
		  int tk = table.column_indexOfColumn(STRINGS[1]);
		  int dk = table.column_indexOfColumn(STRINGS[18]);

		  for (int i = 0; i < table.row_count(); ++i) {
		     // Rows whose dk column is true are skipped.
		     boolean b = table.getBool(i, dk);
		     if (b)
			continue;

		     double east = table.getDouble(i, ek);
		     double north = table.getDouble(i, nk);
		     double time = table.getDouble(i, tk);
		     double dx = east - site.x;
		     double dy = north - site.y;
		     // The weight is 1e6 / (1e6 + d⁴), where d is the distance to the site. For example,
		     // dx 30 and dy 40 give d² = 2500 and q = 6.25e6, so the weight is about 0.138; a
		     // point on the site weighs 1, and one at d² = 1000 weighs 0.5.
		     double q = dx * dx + dy * dy;
		     q *= q;

		     q = 1e6 / (1e6 + q);
		     sum += time * q;
		     sumWeight += q;
		  }
	       }
	    }
	    // The site value is the weighted mean of the time column over both tables.
	    site.value = sum / sumWeight;
	 }
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

   protected void refreshModel()
   {
      try {
	 String s = gridStepField.getText();
	 // The step is read from the field with a fallback of 10 and bounds 3 to 100, and the model is
	 // cleared and rebuilt with buildSites(150, step).
	 double d = Tools_Widget.extractDouble(gridStepField, 10.0, 3.0, 100.0);
	 upholeModel.clear();
	 upholeModel.buildSites(150, d);
	 // The main map is redrawn before the sections so handlers and layers match the rebuilt sites.
	 redrawAll();
	 updateSections();

	 RefractionSession ses = RefractionSession.getInstance();
	 ParameterTree pt = ses.getParameters();
	 // Stores the step under the keys in STRINGS[2] and STRINGS[16] and saves the session
	 // parameters.
	 s = STRINGS[2];
	 pt = pt.ParameterTree_get(s);
	 s = STRINGS[16];
	 pt.double_put(s, d);
	 ses.saveParameters();
      }
      catch (Exception e) {
	 ExceptionMonitor.add(e);
      }
   }

}
