/*
 * Builds a horizontal split pane for velocity analysis. The left side stacks layers for choosing a
 * seismic line, editing analysis parameters, setting up a sequence worker and controlling picks.
 * The right side holds semblance, spectrum, gather and pick tabs. The line selected in the stack
 * panel reaches the right-side panels through refreshPanels, which runs when the stack panel
 * notifies this pane or a ProfileSemblanceRecomputed message arrives. The run button turns the
 * parameter fields into StackParameters and submits a quality-control action, while the spectrum
 * tab redraws its plot, and clicks on that plot select the nearest profile point. A static hooks
 * array, null after class initialisation, makes several loops stop early whenever it is set.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.Resampler;
import com.BrasaLin.Stack.StackPoint;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.Paintables.Grid2D;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Refraction.Picking.ModuleRegistry;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Stack.RecentFiles;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Split pane with the stack, parameter and sequence layers on the left and
 * the analysis tabs on the right.
 */
public class VelocityAnalysisPane extends JSplitPane implements ItemListener, GenericObjectListener.Listener, Messenger.Listener, ActionListener, ChangeListener, ApplicationFrameListener {

  /**
   * Mutable holder passed by reference to the gather panel and to every pick panel, so all of them
   * read the same ensemble field.
   */
  public static class EnsembleContext {
    public Ensemble ensemble;
  }

  //=== Instance variables.

  protected EnsembleContext context = new EnsembleContext();

  /**
   * Source of the current dataset for getDataset, and one of the two sources
   * handleGenericObjectListener reacts to.
   */
  protected RecentFiles stackPanel;
  protected LayerPanel profilePanel = new LayerPanel();
  protected SequenceView sequencePanel;
  /**
   * Taken from the sequence view and shared with the gather panel, each pick panel and each
   * submitted quality-control action; this pane is registered as its listener.
   */
  protected EnsembleWorker_Sequence sequenceWorker;

  protected JTabbedPane tabs = new JTabbedPane();

  protected ModuleRegistry pickControl;

  protected GridLayoutWidget parameterGrid;
  /**
   * Initial texts come from STR, which the static initialiser fills before any instance exists;
   * applyParameters reads these fields back.
   */
  protected JTextField minVelocityField = new JTextField(STR[17]);
  protected JTextField maxVelocityField = new JTextField(STR[22]);
  protected JTextField velocityCountField = new JTextField(STR[27]);
  protected JTextField minOffsetField = new JTextField("");
  protected JTextField maxOffsetField = new JTextField(STR[23]);
  protected JTextField gatherSizeField = new JTextField("");
  protected JTextField minTimeField = new JTextField(STR[4]);
  protected JTextField maxTimeField = new JTextField(STR[19]);
  protected JTextField binSizeField = new JTextField(STR[9]);

  protected JButton runButton;
  protected SemblanceCanvasPanel semblancePanel;
  protected VelocityGatherPanel gatherPanel;
  /**
   * Replaced by a fresh list in createTabbedPanel, so only panels created there receive datasets
   * in refreshPanels.
   */
  protected ArrayList <VelocityPickPanel> pickPanels = new ArrayList <VelocityPickPanel> ();

  protected JButton      computeButton;
  protected MapPanel     spectrumViewer;
  protected JLabel       statusLabel;


  /**
   * Created lazily by the first runAnalysis call and reused afterwards; until then
   * selectNearestPick cannot run against it.
   */
  protected MouseEventHandler pickHandler;

  @Override
  public String getFrameName() {
    return STR[1];
  }

  @Override
  public String getFrameTitle() {
    return STR[10];
  }

  @Override
  public String getFrameDescription() {
    return STR[14];
  }

  @Override
  public boolean isFrameEnabled() {
    return true;
  }

  /**
   * Returns null both when nothing is selected and when the stack panel throws; runAnalysis and
   * runQualityControl test for null, while refreshPanels hands the value straight to the panels.
   */
  public SeismicLine getDataset() {
    try {
      return stackPanel.getSelectedLine();
    }
    catch (Exception err) {
      err.printStackTrace();
    }
    return null;
  }

  //=== Constructor.

  public VelocityAnalysisPane() {
    super(JSplitPane.HORIZONTAL_SPLIT);
    // The label must exist before createTabbedPanel, which places it in the spectrum tab's button
    // row.
    statusLabel = new JLabel("", JLabel.LEFT);
    try {
      // The left side is built first because it creates sequenceWorker, which the gather and pick
      // panels receive in createTabbedPanel; reversing these calls would hand them null.
      setLeftComponent(createSequencePanel());
      setRightComponent(createTabbedPanel());
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  //=== Component tree.

  /**
   * Creates the left layer panel with the stack, diagram, sequence and pick layers.
   */
  protected JComponent createSequencePanel() {
    try {
      // Passing this lets the stack panel call back into handleGenericObjectListener when the
      // selection changes.
      stackPanel = new RecentFiles(false, this, 0);
      profilePanel.addLayer(ButtonType.Profile, stackPanel, STR[30]);
      sequencePanel = new SequenceView(STR[10], EnsembleWorker_Sequence.SequenceType.Interactive);
      sequenceWorker = sequencePanel.getWorker();
      sequenceWorker.addListener(this);
      profilePanel.addLayer(ButtonType.Diagram, createDiagramPanel(), STR[16]);
      profilePanel.addLayer(ButtonType.Sequence, sequencePanel, STR[25]);
      pickControl = new ModuleRegistry();
      profilePanel.addLayer(ButtonType.PickControl, pickControl, STR[13]);
      return profilePanel;
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
      return null;
    }
  }

  /**
   * Creates the tabbed panel with the semblance, spectrum, gather and pick tabs.
   */
  protected JComponent createTabbedPanel() {
    // The static hooks are read once here, and that value decides how the pick-tab loop below
    // behaves.
    RefractionSession[] sharedHooks = getSharedHooks();
    try {
      // stateChanged acts only when index 1 becomes selected, so change events fired while the
      // tabs are being added start no analysis.
      tabs.addChangeListener(this);
      semblancePanel = new SemblanceCanvasPanel(null);
      tabs.addTab(STR[8], semblancePanel);
      // The spectrum tab is a vertical layout with a row holding the compute button and status
      // label above the plot panel.
      LinearLayoutWidget semblanceLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      LinearLayoutWidget semblanceRow = semblanceLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
      computeButton = semblanceRow.createButton(STR[21], this, 0);
      semblanceRow.addComponent(statusLabel, 10);
      spectrumViewer = new MapPanel(false);
      semblanceLayout.addComponent(spectrumViewer, 10);
      tabs.addTab(STR[15], semblanceLayout);
      gatherPanel = new VelocityGatherPanel(context, null, sequenceWorker);
      tabs.addTab(STR[36], gatherPanel);
      pickPanels = new ArrayList <VelocityPickPanel> ();
      String tabTitle;
      int i = 1;
      // With no hooks set, this adds three pick panels whose tab titles are the STR[11] prefix
      // followed by 1, 2 and 3.
      while (i <= 3) {
        VelocityPickPanel panel = new VelocityPickPanel(context, null, sequenceWorker);
        try {
          pickPanels.add(panel);
          // When hooks are set, the method returns after the first panel is listed, before any
          // pick tab is added.
          if (sharedHooks != null) return tabs;
          tabTitle = Integer.toString(i);
          tabs.addTab(STR[11] + tabTitle, panel);
          i++;
          if (sharedHooks != null) break;
        }
        catch (Exception err) {
          // wrapException returns its argument, so this rethrow reaches the outer catch and the
          // whole method yields null.
          throw wrapException(err);
        }
      }
      return tabs;
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
      return null;
    }
  }

  /**
   * Creates the diagram panel with the parameters and the run button.
   */
  protected JComponent createDiagramPanel() {
    try {
      LinearLayoutWidget diagramLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 4, null);
      diagramLayout.addComponent(createParameterPanel(), 0);
      JLabel immediateHelp = new JLabel(STR[34]);
      immediateHelp.setBorder(BorderFactory.createRaisedBevelBorder());
      immediateHelp.setBackground(Color.yellow);
      diagramLayout.addComponent(immediateHelp, 0);
      runButton = diagramLayout.createButton(STR[7], this, 0);
      diagramLayout.addStretch(10);
      return diagramLayout;
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
      return null;
    }
  }

  /**
   * Creates the vertical analysis parameter panel.
   */
  protected JComponent createParameterPanel() {
    try {
      // Rows are numbered 0 to 8 by r++ in the order the labels are added, so inserting a row
      // shifts every later one.
      GridLayoutWidget grid = new GridLayoutWidget(0, STR[29]);
      int r = 0;
      grid.addSimple(r++, new JLabel(STR[37]), minVelocityField);
      grid.addSimple(r++, new JLabel(STR[0]), maxVelocityField);
      grid.addSimple(r++, new JLabel(STR[20]), velocityCountField);
      grid.addSimple(r++, new JLabel(STR[26]), minOffsetField);
      grid.addSimple(r++, new JLabel(STR[24]), maxOffsetField);
      grid.addSimple(r++, new JLabel(STR[2]), gatherSizeField);
      grid.addSimple(r++, new JLabel(STR[12]), binSizeField);
      grid.addSimple(r++, new JLabel(STR[6]), minTimeField);
      grid.addSimple(r++, new JLabel(STR[5]), maxTimeField);
      return grid;
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
      return null;
    }
  }

  /**
   * Applies validated widget values to the compute settings.
   */
  protected void applyParameters(StackParameters settings) {
    try {
      settings.setFixedVelocity = false;
      double minTime = Tools_Widget.extractDouble(minTimeField, 0.0, 0.0, 25000.0);
      // The maximum's lower-limit argument is tied to the minimum read just before, so each
      // minimum must be read first; a minimum time of 200 gives 300.
      double maxTime = Tools_Widget.extractDouble(maxTimeField, 0.0, minTime + 100.0, 30000.0);
      settings.setTimeRange(minTime, maxTime);

      double minVelocity = Tools_Widget.extractDouble(minVelocityField, 1000.0, 10.0, 25000.0);
      // The same pattern applies here: a minimum velocity of 1500 makes 1600 the smallest accepted
      // maximum.
      double maxVelocity = Tools_Widget.extractDouble(maxVelocityField, 7000.0, minVelocity + 100.0, 30000.0);
      int velocityCount = Tools_Widget.extractInteger(velocityCountField, 50, 20, 200);
      settings.setVelocityRange(minVelocity, maxVelocity);
      settings.setVelocityCount(velocityCount);

      double minOffset = Tools_Widget.extractDouble(minOffsetField, 100.0, 0.0, 3000.0);
      // A minimum offset of 100 makes 200 the smallest accepted maximum offset.
      double maxOffset = Tools_Widget.extractDouble(maxOffsetField, 2000.0, minOffset + 100.0, 100000.0);
      double gatherSize = Tools_Widget.extractDouble(gatherSizeField, 8.0, 1.0, 32.0);
      settings.setOffsetRange(minOffset, maxOffset);
      settings.setGatherSize(gatherSize);

      double binSize = Tools_Widget.extractDouble(binSizeField, 25.0, 5.0, 200.0);
      settings.setBinSize(binSize);
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  //=== Event handling.

  /**
   * Handles tab changes, computing the spectrum preview when the second tab
   * is selected.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    try {
      // Writes every tab change to standard output before acting on it.
      System.out.println(STR[3] + tabs.getSelectedIndex());
      // Index 1 is the spectrum tab, the second tab added after the semblance tab at index 0.
      if (tabs.getSelectedIndex() == 1) {
        runAnalysis();
      }
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  /**
   * Handles the run and compute buttons.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      // Buttons are matched by identity, and any other source is ignored.
      if (e.getSource() == runButton) {
        runQualityControl();
        return;
      }
      if (e.getSource() == computeButton) {
        runAnalysis();
        return;
      }
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  //=== Actions.

  /**
   * Fills the spectrum plot with the current dataset's grid and profile.
   */
  public void runAnalysis() {
    RefractionSession[] sharedHooks = getSharedHooks();
    try {
      // The label is cleared and set to red, so the failure messages written by the checks below
      // appear in red.
      statusLabel.setText(" ");
      statusLabel.setForeground(Color.red);
      SeismicLine dataset = getDataset();
      spectrumViewer.setTitle(STR[33]);
      PlotPainter surfacePlot = spectrumViewer.getPainter();
      try {
        surfacePlot.clearPaintables();
        surfacePlot.setAxesVisible(true);
        surfacePlot.resetView();
        // Registering this as listener sends plot clicks to handleGenericObjectListener, which
        // calls selectNearestPick.
        if (pickHandler == null) {
          pickHandler = new MouseEventHandler(1);
          pickHandler.addListener(this);
        }
      }
      catch (Exception err) {
        throw wrapException(err);
      }
      // The plot axis is set up and repainted even when a check fails.
      checks:
      {
        try {
          if (dataset == null) {
            statusLabel.setText(STR[18]);
            // With no hooks set, each failed check leaves the block before the dataset is used;
            // with hooks set, the check only writes its message and the next step goes on.
            if (sharedHooks == null) break checks;
          }
        }
        catch (Exception err) {
          throw wrapException(err);
        }
        try {
          if (!dataset.getSweepTracker().isReady()) {
            statusLabel.setText(STR[32]);
            if (sharedHooks == null) break checks;
          }
        }
        catch (Exception err) {
          throw wrapException(err);
        }
        try {
          // The plot needs at least one filled resampler point in addition to a ready sweep
          // tracker.
          if (dataset.getResampler().getFilledCount() < 1) {
            statusLabel.setText(STR[28]);
            if (sharedHooks == null) break checks;
          }
        }
        catch (Exception err) {
          throw wrapException(err);
        }
        // The image and the resampler are layered on the same plot with the same -9999 argument,
        // and the pick handler is attached only when every check has passed.
        Grid2D grid = dataset.buildImage();
        surfacePlot.addPaintable(grid, -9999);
        surfacePlot.addPaintable(dataset.getResampler(), -9999);
        surfacePlot.addHandler(pickHandler);
      }
      surfacePlot.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
      surfacePlot.refresh();
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  /**
   * Chooses the profile point whose time is nearest the clicked world Y, adding 10 to the distance
   * of points without samples; for a click at 500, an empty point at 505 scores 15 and a filled
   * point at 512 scores 12, so the filled point wins. Ties keep the earlier index because the
   * comparison is strict, and an empty profile selects index 0. The semblance tab is then brought
   * to the front.
   */
  protected void selectNearestPick() {
    RefractionSession[] sharedHooks = getSharedHooks();
    try {
      Resampler profile = getDataset().getResampler();
      // The clicked position is truncated to an int before comparing with the integer point times.
      int currentTime = (int) pickHandler.worldY;
      int bestIndex = 0;
      int minTimeDelta = 100000;
      int i = 0;
      while (i < profile.size()) {
        StackPoint stack = profile.get(i);
        int timeDelta = Math.abs(stack.time - currentTime);
        try {
          // When hooks are set, the method returns at the first point without selecting anything.
          if (sharedHooks != null) return;
          if (stack.getSampleCount() < 1) {
            timeDelta += 10;
          }
        }
        catch (Exception err) {
          throw wrapException(err);
        }
        if (timeDelta < minTimeDelta) {
          minTimeDelta = timeDelta;
          bestIndex = i;
        }
        i++;
        if (sharedHooks != null) break;
      }
      semblancePanel.selectIndex(bestIndex);
      tabs.setSelectedIndex(0);
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  /**
   * Builds a quality-control action from the current dataset and parameters
   * and submits it.
   */
  public void runQualityControl() {
    try {
      com.BrasaLin.Action.QC.QualityControlAction qualityControl = new com.BrasaLin.Action.QC.QualityControlAction();
      qualityControl.dataset = getDataset();
      // Missing datasets and datasets without traces are reported in error dialogs, and nothing is
      // submitted in either case.
      if (qualityControl.dataset == null) {
        JOptionPane.showMessageDialog(null, STR[31], "", JOptionPane.ERROR_MESSAGE);
        return;
      }
      if (qualityControl.dataset.getTraceCount() < 1) {
        JOptionPane.showMessageDialog(null, STR[35], "", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The fields are written into the action's own parameters, and the worker then reads its
      // widgets before the action takes it, so both settings are current at submission.
      applyParameters(qualityControl.parameters);
      sequenceWorker.getParametersFromWidgets();
      qualityControl.worker = sequenceWorker;
      // The action is handed to the session singleton for execution instead of being run on this
      // thread.
      RefractionSession.getInstance().execute(qualityControl);
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  /**
   * Passes the current dataset to the semblance, gather and pick panels.
   */
  public void refreshPanels() {
    // getDataset is called again for each panel, so each panel receives whatever line is selected
    // at the moment of its call.
    RefractionSession[] sharedHooks = getSharedHooks();
    try {
      semblancePanel.setDataset(getDataset());
      gatherPanel.setDataset(getDataset());
      for (VelocityPickPanel panel : pickPanels) {
        try {
          panel.setDataset(getDataset());
          if (sharedHooks != null) return;
        }
        catch (Exception err) {
          throw wrapException(err);
        }
        // With no hooks set, the loop visits every pick panel; otherwise it has already returned
        // after the first.
        if (sharedHooks == null) continue;
        break;
      }
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  //=== Interface implementations.

  /**
   * Refreshes the panels when the profile semblance is recomputed.
   */
  public void handleMessenger(Messenger.Message message, Object source, Object data) {
    try {
      // Every other message type is ignored.
      if (message == Messenger.Message.ProfileSemblanceRecomputed) {
        refreshPanels();
      }
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  /**
   * Required by ItemListener, but it does nothing.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
  }

  /**
   * Responds to the pick handler and the stack panel.
   */
  public void handleGenericObjectListener(Object source, Object data) {
    try {
      // The pick handler is checked before the stack panel, and each source leads to exactly one
      // action.
      if (source == pickHandler) {
        selectNearestPick();
        return;
      }
      if (source == stackPanel) {
        refreshPanels();
        return;
      }
    }
    catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  /**
   * Static, so one array is seen by every instance; the static initialiser sets it to null.
   */
  private static RefractionSession[] sharedHooks;
  public static void setSharedHooks(RefractionSession[] callbackModules) {
    sharedHooks = callbackModules;
  }
  public static RefractionSession[] getSharedHooks() {
    return sharedHooks;
  }

  /**
   * Returns the given exception unchanged.
   */
  static private Exception wrapException(Exception err) {
    // Returns the same object, so callers rethrow the original exception type unchanged.
    return err;
  }

  /**
   * Holds the 38 texts indexed throughout the class, including the field initialisers, which can
   * rely on it because static initialisation finishes before any instance is built.
   */
  private static final String[] STR;

  // Decodes the string table.
  static {
    String[] decoded = new String[38];
    int count = 0;
    String encoded = "";
    int encodedLength = "".length();
    char chunkLength = '\u0010';
    // Clears the shared hooks before any instance exists, so the loops that test them run their
    // full course unless setSharedHooks is called later.
    setSharedHooks(null);
    int position = -1;
    if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); STR = decoded; } else
    decode:
    while (true) {
      int key = 29;
      position++;
      // Each chunk is the stretch of chunkLength characters that follows the position marker.
      String chunk = encoded.substring(position, position + chunkLength);
      int pass = -1;
      while (true) {
        int currentPass = pass;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String value = new String(chars).intern();
            switch (currentPass) {
              case 0:
                decoded[count++] = value;
                // After a chunk is stored, the character just past it gives the length of the next
                // chunk, until the text runs out.
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                STR = decoded;
                break decode;
              default:
                decoded[count++] = value;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue decode;
                }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\r';
                position = -1;
                break;
            }
            // The second segment is processed with a different key, and setting pass to 0 sends
            // its results through the case 0 branch, which assigns STR when finished.
            key = 22;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            pass = 0;
            break;
          }
          char current = chars[index];
          int mask;
          // The mask cycles through seven values by character position, so the same character can
          // change differently depending on where it sits.
          switch (index % 7) {
            case 0:  mask = 70; break;
            case 1:  mask = 51; break;
            case 2:  mask = 2; break;
            case 3:  mask = 3; break;
            case 4:  mask = 107; break;
            case 5:  mask = 119; break;
            default: mask = 123; break;
          }
          // Each character is XORed with the combined key and mask; applying the same XOR again
          // would restore it.
          chars[index] = (char) (current ^ (key ^ mask));
          index++;
        }
      }
    }
  }

}
