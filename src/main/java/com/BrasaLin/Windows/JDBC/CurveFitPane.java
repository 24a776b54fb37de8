package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.LinearModel;
import com.BrasaLin.Math.ParametricModel;
import com.BrasaLin.Math.VelocityInterpolator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.RenderMode.AxisDirection;
import com.BrasaLin.Windows.Java2D.PlotPainter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Split pane with the fit controls on the left and the plot on the right.
 */
public class CurveFitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, Messenger.Listener, ItemListener, ApplicationFrameListener
{
  protected ComboStringListWrapper tableList; // The list of tables
  protected JButton loadButton;

  protected ComboStringListWrapper xColumnList; // The list of X columns
  protected ComboStringListWrapper yColumnList; // The list of Y columns
  protected ComboStringListWrapper zColumnList; // The list of Z columns
  protected JTextField firstParamField; // The first parameter
  protected JTextField secondParamField; // The second parameter
  protected JTextField thirdParamField; // The third parameter
  protected JTextField smoothingField; // The smoothing parameter
  protected MapPanel plotPanel; // The plot panel

  protected JButton parametricFitButton; // Button to perform parameter fit
  protected JButton modelFitButton; // Button to perform model fit
  protected JButton surfaceFitButton; // Button to perform surface fit

  protected Range_Double xRange; // The range in X space
  protected Range_Double yRange; // The range in Y space
  protected double[] xValues; // The X values
  protected double[] yValues; // The Y values
  protected double[] zValues; // The Z values
  protected ParametricModel parametricModel; // The parametric model
  protected LinearModel linearModel; // The linear model
  protected VelocityInterpolator surfaceModel; // The surface model

  private static final String[] labels;

  // Builds the string table when the class is loaded
  static
  {
    String[] decoded = new String[27];
    int count = 0;
    String source = "";
    int sourceLength = "".length();
    char chunkLength = '\u0002';
    int position = -1;
    if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
    outer:
    while (true)
    {
      int key = 19;
      position++;
      String chunk = source.substring(position, position + chunkLength);
      int stage = -1;
      while (true)
      {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
          int mask;
          switch (i % 7)
          {
            case 0:
              mask = 93;
              break;
            case 1:
              mask = 44;
              break;
            case 2:
              mask = 90;
              break;
            case 3:
              mask = 9;
              break;
            case 4:
              mask = 29;
              break;
            case 5:
              mask = 104;
              break;
            default:
              mask = 103;
              break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (stage)
        {
          case 0:
            decoded[count++] = value;
            if ((position += chunkLength) < sourceLength)
            {
              chunkLength = source.charAt(position);
              break;
            }
            labels = decoded;
            break outer;
          default:
            decoded[count++] = value;
            if ((position += chunkLength) < sourceLength)
            {
              chunkLength = source.charAt(position);
              continue outer;
            }
            source = "";
            sourceLength = "".length();
            chunkLength = '\r';
            position = -1;
            break;
        }
        key = 118;
        position++;
        chunk = source.substring(position, position + chunkLength);
        stage = 0;
      }
    }
  }

  @Override
  public String getFrameTitle()
  {
    return labels[14];
  }

  @Override
  public String getFrameDescription()
  {
    return labels[9];
  }

  @Override
  public String getFrameName()
  {
    return labels[24];
  }

  @Override
  public boolean isFrameEnabled()
  {
    return true;
  }

  public CurveFitPane()
  {
    super(HORIZONTAL_SPLIT);
    tableList = new ComboStringListWrapper();
    loadButton = null;

    xColumnList = new ComboStringListWrapper();
    yColumnList = new ComboStringListWrapper();
    zColumnList = new ComboStringListWrapper();
    firstParamField = new JTextField("");
    secondParamField = new JTextField(labels[7]);
    thirdParamField = new JTextField(labels[22]);
    smoothingField = new JTextField(labels[3]);
    plotPanel = new MapPanel(true);

    parametricFitButton = null;
    modelFitButton = null;
    surfaceFitButton = null;

    xRange = new Range_Double();
    yRange = new Range_Double();
    xValues = null;
    yValues = null;
    zValues = null;
    parametricModel = null;
    linearModel = null;
    surfaceModel = null;
    try
    {
      setRightComponent(plotPanel);
      setLeftComponent(createControlPanel());
      Messenger.singleton().addListener(this);
      loadTables();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Create the panel of parameters on the left side of the screen
   * @return The control panel
   */
  public JComponent createControlPanel()
  {
    try
    {
      // create the LinearLayoutWidget to house everything
      LinearLayoutWidget controlPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      // setup table list and load button
      LinearLayoutWidget tableControlPanel = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, labels[2], 0);
      tableControlPanel.addComponent(tableList, 0);
      tableList.listener().addListener(this);
      loadButton = tableControlPanel.createButton(labels[23], this, 0);

      // setup the variable chooser and parameter widgets
      GridLayoutWidget variableGrid = controlPanel.createGridLayoutWidget(0, labels[25], 0);
      int i = 0;
      variableGrid.addSimple(i++, new JLabel(labels[10]), xColumnList); // x
      variableGrid.addSimple(i++, new JLabel(labels[15]), yColumnList); // y
      variableGrid.addSimple(i++, new JLabel(labels[13]), zColumnList); // z
      variableGrid.addSimple(i++, new JLabel(labels[16]), smoothingField); // smoothing
      xColumnList.listener().addListener(this);
      yColumnList.listener().addListener(this);
      zColumnList.listener().addListener(this);

      xColumnList.setPreferredSelected("");
      yColumnList.setPreferredSelected("");
      zColumnList.setPreferredSelected(labels[6]);

      // setup the tab panel for fit options
      JTabbedPane modelPanel = new JTabbedPane();

      // tab- Parameter Fit
      parametricFitButton = new JButton(labels[17]);
      parametricFitButton.addActionListener(this);
      GridLayoutWidget tab = new GridLayoutWidget(0, null);
      i = 0;
      tab.addSimple(i++, new JLabel(labels[0]), firstParamField);
      tab.addSimple(i++, new JLabel(labels[5]), secondParamField);
      tab.addSimple(i++, new JLabel(labels[4]), thirdParamField);
      tab.addSimple(i++, new JLabel(" "), parametricFitButton);
      modelPanel.addTab(labels[19], tab);

      // tab- Model Fit
      LinearLayoutWidget buttonTab = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null, 0);
      modelFitButton = buttonTab.createButton(labels[11], this, 0);
      buttonTab.addStretch(10);
      modelPanel.addTab(labels[26], buttonTab);

      // tab- Surface Fit
      buttonTab = controlPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null, 0);
      surfaceFitButton = buttonTab.createButton(labels[18], this, 0);
      buttonTab.addStretch(10);
      modelPanel.addTab(labels[20], buttonTab);
      controlPanel.addComponent(modelPanel, 0);
      controlPanel.addStretch(10);
      return controlPanel;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
    return null;
  }

  /**
   * Load the table names into the appropriate list
   */
  protected void loadTables()
  {
    try
    {
      DatabaseConnection dataSource = RefractionSession.getInstance().getDatabaseConnection();
      ArrayList<String> tableNames = dataSource.getTableNames();
      tableList.setStringArray(tableNames);
      loadColumns();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Load the variables columns into the appropriate list boxes
   */
  protected void loadColumns()
  {
    try
    {
      DatabaseConnection dataSource = RefractionSession.getInstance().getDatabaseConnection();
      ArrayList<String> tableNames = dataSource.getTableNames();
      if (tableNames.size() < 1)
      {
        xColumnList.setStringArray(new ArrayList<String>());
        yColumnList.setStringArray(new ArrayList<String>());
        zColumnList.setStringArray(new ArrayList<String>());
        return;
      }
      String table = tableList.getSelectedString();
      ArrayList<String> columnNames = dataSource.getColumnNames(table);
      xColumnList.setStringArray(columnNames);
      yColumnList.setStringArray(columnNames);
      zColumnList.setStringArray(columnNames);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Draw the fitted models into the plot panel.
   */
  protected void drawFitPlot()
  {
    try
    {
      PlotPainter pp = plotPanel.getPainter();
      try
      {
        pp.resetView();
        if (parametricModel != null)
        {
          plotPanel.setTitle(labels[1]);
          pp.drawModel(parametricModel, -9999);
        }
      }
      catch (Exception e)
      {
        throw e;
      }
      try
      {
        if (linearModel != null)
        {
          plotPanel.setTitle(labels[12]);
          pp.drawModel(linearModel, -9999);
        }
      }
      catch (Exception e)
      {
        throw e;
      }
      try
      {
        if (surfaceModel != null)
        {
          plotPanel.setTitle(labels[8]);
          pp.drawModel(surfaceModel, -9999);
        }
      }
      catch (Exception e)
      {
        throw e;
      }
      pp.getRenderMode().setAxisDirection(AxisDirection.Basemap);
      pp.refresh();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Collect the data so its in a format ready for the models to use.
   */
  protected void collectData()
  {
    boolean debugging = RefractionSession.getFlags() == null;
    try
    {
      xRange.clearRange();
      yRange.clearRange();
      xValues = null;
      yValues = null;
      zValues = null;
      RefractionSession session = RefractionSession.getInstance();
      String table = tableList.getSelectedString();
      String xColumn = xColumnList.getSelectedString();
      String yColumn = yColumnList.getSelectedString();
      String zColumn = zColumnList.getSelectedString();
      String query = String.format(labels[21], table);
      DatabaseConnection dataSource = session.getDatabaseConnection();
      Table_Abstract resultTable = dataSource.queryTable(table, query, Pecos.C);
      ArrayList<Integer> rowList = new ArrayList<Integer>();
      int xIndex = resultTable.column_indexOfColumn(xColumn);
      int yIndex = resultTable.column_indexOfColumn(yColumn);
      int zIndex = resultTable.column_indexOfColumn(zColumn);
      int count;
      int i = 0;
      while (true)
      {
        if (i >= resultTable.row_count())
        {
          count = rowList.size();
          break;
        }
        String xString = resultTable.getString(i, xIndex);
        String yString = resultTable.getString(i, yIndex);
        String zString = resultTable.getString(i, zIndex);
        count = xString.length();
        if (!debugging)
        {
          break;
        }
        boolean addToList = xString.length() > 0 && yString.length() > 0 && zString.length() > 0;
        try
        {
          Double.parseDouble(xString);
          Double.parseDouble(yString);
          Double.parseDouble(zString);
          addToList = true;
        }
        catch (Exception e)
        {
          addToList = false;
        }
        if (addToList)
        {
          rowList.add(new Integer(i));
        }
        i++;
        if (!debugging)
        {
          count = rowList.size();
          break;
        }
      }
      if (count < 1)
      {
        return;
      }
      xValues = new double[rowList.size()];
      yValues = new double[rowList.size()];
      zValues = new double[rowList.size()];
      int xyIndex = 0;
      for (int row : rowList)
      {
        xValues[xyIndex] = resultTable.getDouble(row, xIndex);
        yValues[xyIndex] = resultTable.getDouble(row, yIndex);
        zValues[xyIndex] = resultTable.getDouble(row, zIndex);
        xRange.expandRange(xValues[xyIndex]);
        yRange.expandRange(yValues[xyIndex]);
        xyIndex++;
        if (!debugging)
        {
          return;
        }
      }
      xRange.addPercentBuffer(10);
      yRange.addPercentBuffer(10);
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Take the current model and try to fit it to the current crossplot
   */
  protected void fitSurface()
  {
    try
    {
      clearModels();
      collectData();
      if (xValues == null)
      {
        return;
      }
      surfaceModel = new VelocityInterpolator();
      surfaceModel.smoothed = true;
      surfaceModel.setData(xValues, yValues, zValues);
      double smoothing = Tools_Widget.extractDouble(smoothingField, 100.0, 20.0, 2000.0);
      surfaceModel.fit(2000.0, smoothing, true);
      drawFitPlot();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Take the current model and try to fit it to the current crossplot
   */
  protected void fitLinear()
  {
    try
    {
      clearModels();
      collectData();
      if (xValues == null)
      {
        return;
      }
      linearModel = new LinearModel();
      linearModel.setData(xValues, yValues, zValues);
      double smoothing = Tools_Widget.extractDouble(smoothingField, 100.0, 20.0, 2000.0);
      linearModel.fit(2000.0, smoothing);
      drawFitPlot();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Take the current model and try to fit it to the current crossplot
   */
  protected void fitParametric()
  {
    try
    {
      clearModels();
      collectData();
      double smoothing = Tools_Widget.extractDouble(smoothingField, 100.0, 20.0, 2000.0);
      if (xValues == null)
      {
        return;
      }
      parametricModel = new ParametricModel();
      parametricModel.setData(xValues, yValues, zValues);
      double firstParam = Tools_Widget.extractDouble(firstParamField, 0.0, 0.0, 100.0);
      double secondParam = Tools_Widget.extractDouble(secondParamField, 10.0, 1.0, 100.0);
      double thirdParam = Tools_Widget.extractDouble(thirdParamField, 100.0, 1.0, 50000.0);
      parametricModel.setParameters(firstParam, secondParam, thirdParam);
      parametricModel.fit(2000.0, smoothing);
      drawFitPlot();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Clear the models
   */
  protected void clearModels()
  {
    parametricModel = null;
    linearModel = null;
    surfaceModel = null;
  }

  public void handleMessenger(Messenger.Message message, Object newObject, Object oldObject)
  {
  }

  public void handleGenericObjectListener(Object object, Object value)
  {
    try
    {
      if (object == tableList)
      {
        loadColumns();
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {

  }

  /**
   * @param event
   *          The object that describes which button was pressed.
   */
  @Override
  public void actionPerformed(ActionEvent event)
  {
    try
    {
      if (event.getSource() == loadButton)
      {
        loadTables();
      }
      else if (event.getSource() == modelFitButton)
      {
        fitLinear();
      }
      else if (event.getSource() == surfaceFitButton)
      {
        fitSurface();
      }
      else if (event.getSource() == parametricFitButton)
      {
        fitParametric();
      }
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
}
