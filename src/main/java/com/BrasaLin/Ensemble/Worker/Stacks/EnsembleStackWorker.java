/*
 * Splits an input ensemble into groups by an integer header, sorts each group, and for every group
 * of at least five traces replaces each trace's samples with the average of its neighbours inside
 * a sliding window. prepareTraces fills the per-position traceStates, optionally noise-weights
 * each trace and prepares a cubic interpolator on it. stackTraces then samples those interpolators
 * on the target trace's own time axis. The editor widgets write their values into parameters
 * through saveParameters on every change. Output 0 is the input ensemble itself, whose trace data
 * the averaging writes into.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class EnsembleStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener {
  /**
   * One entry per trace position, shared by every group and every call; the list only grows, so
   * entries past the current group's trace count keep values from earlier groups.
   */
  protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
  protected Ensemble inputEnsemble = null;
  protected float[] stackData = null;
  protected LinearLayoutWidget editorLayout;
  protected JComboBox<String> sizeCombo;
  protected JCheckBox noiseWeightCheck;
  protected JTextField cutoffField;
  /**
   * Scratch copy of one trace's samples, reallocated to the trace length plus 100 whenever it is
   * not strictly longer than the trace.
   */
  protected float[] workBuffer = new float[20];
  @Override
  public String uniqueID() {
    return strings[6];
  }
  /**
   * Per-trace results of prepareTraces; valid is set only for traces with data and more than 10
   * samples.
   */
  protected class TraceState {
    public boolean valid = false;
    public float sampleInterval;
    public float startCoord;
    public float amplitude;
    public float noiseWeight;
    public float scale = 1.0f;
    /**
     * Reset to 1 in prepareTraces, then multiplied by noiseWeight when weighting is on; every
     * sample is scaled by it before interpolation.
     */
    public float gain = 1.0f;
    public CubicTraceInterpolator interpolator;
    protected TraceState() {
      RefractionSession[] sessions = CrossCorrelationStack.getSharedParams();
      interpolator = new CubicTraceInterpolator();
      if (sessions == null) {
        RefractionSession.setFlags(new int[5]);
      }
    }
  }
  public void handleParameterWidgetChanged(Object obj) {
    try {
      saveParameters(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  @Override
  public JComponent editorWidget() throws Exception {
    RefractionSession[] sessions = CrossCorrelationStack.getSharedParams();
    try {
      if (editorLayout == null) {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        RefractionSession session = RefractionSession.getInstance();
        RefractionSession.init();

        GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, 0);
        int row = 0;
        grid.createLabel(strings[18], row, 0);
        // Window size maps to a combo index as size/2-1: the default 7 gives 2, the item for 1+2*3
        // = 7.
        int defaultSize = parameters.int_get(strings[4], 7);
        int comboVal = defaultSize / 2 - 1;
        sizeCombo = new JComboBox<String>();
        comboSetup: {
          // The counter advances inside the body after each addItem, so a full pass adds ten items
          // for window sizes 3, 5, ... 21.
          for (int i = 1; i < 11; ) {
            String s = String.format(strings[9], 1 + 2 * i, i);
            try {
              sizeCombo.addItem(s);
              ++i;
              if (sessions == null)
                break comboSetup;
            } catch (Exception e) {
              throw wrapException(e);
            }
          }
          sizeCombo.setSelectedIndex(comboVal);
          sizeCombo.addItemListener(this);
          grid.addComponent(sizeCombo, row++, 1);
          noiseWeightCheck = new JCheckBox(strings[5]);
          noiseWeightCheck.addActionListener(this);
          noiseWeightCheck.setSelected(parameters.bool_get(strings[7], true));
          grid.addComponent(noiseWeightCheck, row++, 1);
          grid.createLabel(strings[22], row, 0);
        }
        // The cutoff shown is clamped to 50..2000, the same bounds saveParameters applies when
        // reading the field back.
        double cutoffDef = parameters.double_get(strings[11], 300.0);
        cutoffDef = Math.max(50.0, cutoffDef);
        cutoffDef = Math.min(2000.0, cutoffDef);
        cutoffField = new JTextField(Double.toString(cutoffDef));
        cutoffField.addActionListener(this);
        grid.addComponent(cutoffField, row++, 1);
        editorLayout.addStretch(10);
      }
      return editorLayout;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
  }
  protected void saveParameters(boolean broadcastIt) {
    try {
      // Inverse of the editor's index mapping: index 2 gives 3+2*2 = 7.
      int size = 3 + 2 * sizeCombo.getSelectedIndex();
      parameters.int_put(strings[2], size);
      boolean weightEnabled = noiseWeightCheck.isSelected();
      parameters.bool_put(strings[15], weightEnabled);
      // Falls back to 300 and uses the 50..2000 bounds when the field text is read.
      double cutoffVal = Tools_Widget.extractDouble(cutoffField, 300.0, 50.0, 2000.0);
      try {
        parameters.double_put(strings[10], cutoffVal);
        // Only editor events pass true; getParametersFromWidget passes false so pulling values
        // does not notify listeners.
        if (broadcastIt)
          broadcast(this, strings[13]);
      } catch (Exception e) {
        throw wrapException(e);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  @Override
  public void itemStateChanged(ItemEvent event) {
    try {
      saveParameters(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      saveParameters(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Runs per call on the whole ensemble; any failure is caught here and reported through
   * workSucceeded and errorMessage instead of being thrown.
   */
  protected void work(Ensemble ensemble) throws Exception {
    RefractionSession[] sessions = CrossCorrelationStack.getSharedParams();
    try {
      inputEnsemble = ensemble;
      EnsembleGroupManager manager = new EnsembleGroupManager();
      manager.setParentEnsemble(inputEnsemble);
      manager.prepareGroupsBasedOnInteger(strings[16], strings[12]);
      for (int groupIdx = 0; groupIdx < manager.groups.size(); ++groupIdx) {
        Ensemble grp = manager.groups.get(groupIdx).ensemble;
        try {
          // Sorting sets trace order within the group, which is what the neighbour window in
          // stackTraces walks.
          grp.sortInt(0, strings[0], strings[20], strings[0], strings[21]);
          if (sessions == null)
            return;
        } catch (Exception e) {
          throw wrapException(e);
        }
        try {
          // Groups under five traces are left untouched.
          if (grp.traceCount() < 5)
            continue;
          // Order matters: stackTraces reads traceStates and interpolators that prepareTraces set
          // up for every trace of this group.
          prepareTraces(grp);
          stackTraces(grp);
        } catch (Exception e) {
          throw wrapException(e);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      workSucceeded = false;
      errorMessage = e.getMessage();
    }
  }
  protected void stackTraces(Ensemble ens) {
    RefractionSession[] sessions = CrossCorrelationStack.getSharedParams();
    try {
      // Half window is size/2 clamped to 1..10: size 7 gives 3, so traces i-3 through i+3
      // contribute.
      int winSize = parameters.int_get(strings[2], 3);
      int halfWin = winSize / 2;
      halfWin = Math.max(1, halfWin);
      halfWin = Math.min(10, halfWin);
      // Reallocated whenever its length differs from the current trace, so each trace gets a
      // buffer matching its sample count.
      float[] accum = new float[10];
      for (int i = 0; i < ens.traceCount(); ++i) {
        TraceState state = traceStates.get(i);
        EnsembleTrace trace = ens.trace(i);
        FloatArrayWrapper data = trace.data();
        try {
          if (sessions == null)
            return;
          if (!state.interpolator.inputValid())
            continue;
          if (data.length() <= 10)
            continue;
          if (accum.length != data.length()) {
            accum = new float[data.length()];
          }
        } catch (Exception e) {
          throw wrapException(e);
        }
        // The buffer is reused across traces and must start from zero for each one.
        for (int j = 0; j < accum.length; ++j) {
          accum[j] = 0.0f;
          if (sessions == null)
            return;
        }
        // Neighbours are sampled on this trace's start and interval, so traces with other timing
        // are resampled onto it.
        float startCoord = data.getFirstSampleCoord_WithShifts();
        float si = data.getSampleInterval();
        // average this trace's neighbourhood of usable traces
        int count = 0;
        for (int k = i - halfWin; k <= i + halfWin; ++k) {
          if (sessions == null)
            break;
          // Positions outside the group are skipped, so windows shrink at the ends; the target
          // trace itself counts when valid.
          if (k >= 0 && k < ens.traceCount()) {
            TraceState neighbor = traceStates.get(k);
            if (neighbor.valid && neighbor.interpolator.inputValid()) {
              ++count;
              float time = startCoord;
              float shift = 0.0f;
              for (int n = 0; n < accum.length; ++n) {
                float value = neighbor.interpolator.interpolate(time + shift);
                accum[n] = accum[n] + value;
                time += si;
                if (sessions == null)
                  break;
              }
            }
          }
        }
        // At least two contributing traces are needed, otherwise the trace keeps its data;
        // example: at i = 0 with half window 3, positions 0..3 give at most four traces and div =
        // 0.25.
        if (count >= 2) {
          float div = 1.0f / count;
          for (int n = 0; n < accum.length; ++n) {
            accum[n] = accum[n] * div;
            if (sessions == null)
              return;
          }
          data.insertArray(accum, accum.length);
        }
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  protected void prepareTraces(Ensemble ens) {
    RefractionSession[] sessions = CrossCorrelationStack.getSharedParams();
    try {
      boolean weightEnabled = parameters.bool_get(strings[15], false);
      double workWindow = parameters.double_get(strings[3], 0.03);
      workWindow = Math.max(0.01, workWindow);
      workWindow = Math.min(1.0, workWindow);
      double cutoff = parameters.double_get(strings[10], 300.0);
      // Grows the shared list so every trace position in this group has a state.
      while (traceStates.size() < ens.traceCount()) {
        try {
          traceStates.add(new TraceState());
          if (sessions == null)
            return;
        } catch (Exception e) {
          throw wrapException(e);
        }
      }
      for (int i = 0; i < ens.traceCount(); ++i) {
        EnsembleTrace trace = ens.trace(i);
        TraceState state = traceStates.get(i);
        FloatArrayWrapper data = trace.data();
        try {
          // Every field is reset so values from an earlier group or call do not carry into this
          // trace.
          state.valid = false;
          state.sampleInterval = data.getSampleInterval();
          state.startCoord = data.getFirstSampleCoord_WithShifts();
          state.amplitude = 1.0f;
          state.noiseWeight = 1.0f;
          state.scale = 1.0f;
          state.gain = 1.0f;
          if (sessions == null)
            return;
          // Short or empty traces stay invalid and are excluded as neighbours in stackTraces.
          if (data.length() <= 10)
            continue;
          if (!trace.hasData())
            continue;
          state.valid = true;
          if (workBuffer.length <= data.length()) {
            workBuffer = new float[100 + data.length()];
          }
        } catch (Exception e) {
          throw wrapException(e);
        }
        data.copyToArray(workBuffer);
        if (weightEnabled) {
          // Noise window in samples is cutoff over the sample interval: cutoff 300 with interval 2
          // gives 150.
          int samples = (int) (cutoff / state.sampleInterval);
          float noise = data.noise(samples);
          // Weight is (1/(0.1+noise))^2: noise 0.4 gives 2 squared, 4; the 0.1 caps the weight at
          // 100 when noise is zero.
          float x = 1.0f / (0.1f + noise);
          state.noiseWeight = x * x;
          state.gain *= state.noiseWeight;
        }
        // Scales the whole buffer, including the slack past the trace length.
        for (int k = 0; k < workBuffer.length; ++k) {
          try {
            workBuffer[k] = workBuffer[k] * state.gain;
            if (sessions == null)
              return;
          } catch (Exception e) {
            throw wrapException(e);
          }
        }
        state.interpolator.prepareInput(workBuffer, state.startCoord, state.sampleInterval);
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  public int outputCount() {
    return 1;
  }
  /**
   * Only index 0 exists, and it becomes valid once work has stored an input ensemble.
   */
  public boolean outputValid(int index) throws Exception {
    try {
      if (index != 0)
        return false;
      return inputEnsemble != null;
    } catch (Exception e) {
      throw wrapException(e);
    }
  }
  public String outputName(int n) throws Exception {
    try {
      if (n == 0)
        return strings[17];
    } catch (Exception e) {
      throw wrapException(e);
    }
    return strings[14];
  }
  @Override
  public Ensemble output(int n) throws Exception {
    try {
      if (n == 0)
        return inputEnsemble;
      return null;
    } catch (Exception e) {
      throw wrapException(e);
    }
  }
  public void reloadEditorWidgetFromParams() {
  }
  @Override
  public void getParametersFromWidget() {
    try {
      // Without a built editor the combo, checkbox and field are null, so there is nothing to
      // read.
      if (editorLayout == null)
        return;
      saveParameters(false);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  @Override
  public boolean hasEditorWidget() {
    return true;
  }
  /**
   * Category, title and description all come from the static string table.
   */
  public EnsembleStackWorker() {
    try {
      enabled = true;
      category = strings[8];
      title = strings[19];
      description = strings[1];
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  /**
   * Returns its argument unchanged, so rethrown exceptions keep their original type and message.
   */
  private static Exception wrapException(Exception exception) {
    return exception;
  }
  /**
   * Table of 23 entries from which every parameter key, label, title and header name in the class
   * is taken; it is filled by the static block before any instance exists.
   */
  private static final String[] strings;
  static {
    String[] strs = new String[23];
    int strsIdx = 0;
    String string = "";
    int packedLength = "".length();
    char chunkLen = '\b';
    int strIdx = -1;
    int key = 60;
    boolean secondBlock = false;
    if (packedLength == 0) java.util.Arrays.fill(strs, ""); else
    while (true) {
      strIdx++;
      char[] cs = string.substring(strIdx, strIdx + chunkLen).toCharArray();
      for (int k = 0; k < cs.length; k++) {
        int mask;
        switch (k % 7) {
          case 0:
            mask = 73;
            break;
          case 1:
            mask = 116;
            break;
          case 2:
            mask = 11;
            break;
          case 3:
            mask = 67;
            break;
          case 4:
            mask = 17;
            break;
          case 5:
            mask = 126;
            break;
          default:
            mask = 6;
            break;
        }
        cs[k] = (char) (cs[k] ^ (key ^ mask));
      }
      strs[strsIdx++] = new String(cs).intern();
      strIdx += chunkLen;
      if (strIdx < packedLength) {
        chunkLen = string.charAt(strIdx);
        continue;
      }
      if (secondBlock)
        break;
      string = "";
      packedLength = "".length();
      chunkLen = '\n';
      strIdx = -1;
      key = 3;
      secondBlock = true;
    }
    strings = strs;
  }
}
