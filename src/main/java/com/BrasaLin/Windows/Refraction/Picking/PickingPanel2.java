/*
 * A Swing panel that shows survey points on a MapPanel, lets the user pick shots, receivers, bins,
 * traces, areas or a polygon with mouse handlers, and passes each pick on to PickingListeners or
 * to Messenger. setPickPlane drives the main cycle: it rebuilds the mode list, then
 * reloadGatherNames fills the gather combo, redraw queries point tables into primaryLayer and
 * secondaryLayer, and updateSelectors installs the handler for the chosen mode. The handlers
 * report back through handleGenericObjectListener, which reads the shared pickPlane, layers and
 * basemapActive to choose which callback to fire. Messenger geometry and polygon messages,
 * checkbox toggles and buttons call redraw again, and every failure is caught and passed to
 * ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.EnsembleLayer;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;
import com.BrasaLin.Windows.Java2D.Paintables.CmpPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PickPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.LineSelector;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PolygonSelector;
import com.BrasaLin.Windows.Java2D.UserEventHandler.RectSelector;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * The panel is its own listener for its buttons and checkboxes, for mode-combo item changes, for
 * the gather list and selector events, and for Messenger messages, so each handler method
 * dispatches on the sender's identity.
 */
@SuppressWarnings({ "deprecation", "serial" })
public class PickingPanel2 extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener {
  // Holds 44 entries, filled once in the static initializer; every label, column key, table suffix
  // and query template in the class is looked up here by index, so indexes must stay in step with
  // the order in which entries are produced.
  private static final String[] strings;

  static {
    String[] decoded = new String[44];
    // Both calls fill the same array: the count returned by the first is the slot where the second
    // starts writing, and each call has its own first length and key.
    int count = decodeStrings("", 4, 66, decoded, 0);
    decodeStrings("", 5, 93, decoded, count);
    strings = decoded;
  }

  // entries are stored as a length char followed by that many chars, each xor-ed with the key and a 7-step mask
  private static int decodeStrings(String data, int firstLength, int key, String[] target, int count) {
    int length = firstLength;
    int pos = 0;
    if (data.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
    while (true) {
      char[] chars = data.substring(pos, pos + length).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        // The mask repeats every seven characters, and each char is xored with key ^ mask, so the
        // same key and position restore the char, since xor undoes itself.
        switch (i % 7) {
          case 0:
            mask = 37;
            break;
          case 1:
            mask = 107;
            break;
          case 2:
            mask = 88;
            break;
          case 3:
            mask = 79;
            break;
          case 4:
            mask = 33;
            break;
          case 5:
            mask = 28;
            break;
          default:
            mask = 117;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      target[count++] = new String(chars).intern();
      pos += length;
      if (pos >= data.length())
        return count;
      // The next length is a single char, so no entry can be longer than a char can hold; pos then
      // moves past that prefix to the entry's first char.
      length = data.charAt(pos);
      pos++;
    }
  }

  // Field initializers run before this body, so every checkbox, the combos and pickPainter already
  // exist here. A null pickListener is still wrapped and stored, unlike in addPickingListener, and
  // the dispatch loops skip it because they null-check each entry.
  public PickingPanel2(PickingListener pickListener) {
    super(LinearLayoutWidget.Direction.Vertical, 0, null);
    try {
      listeners.add(new WeakReference<PickingListener>(pickListener));

      // make top panel
      LinearLayoutWidget top_panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
      top_panel.addComponent(overlayBox, 0);
      top_panel.addComponent(secondaryBox, 0);
      top_panel.addComponent(filterBox, 0);
      top_panel.addComponent(flagBox, 10);

      // All four checkboxes start selected, so the first redraw builds secondary layers, flags and
      // filtering where the plane allows them.
      filterBox.setSelected(true);
      filterBox.addActionListener(this);

      overlayBox.setSelected(true);
      overlayBox.addActionListener(this);

      secondaryBox.setSelected(true);
      secondaryBox.addActionListener(this);

      flagBox.setSelected(true);
      flagBox.addActionListener(this);

      // make left panel
      GridLayoutWidget left_panel = this.createGridLayoutWidget(0, 0);
      // row places each button in column 0 with its matching control in column 1 of the grid.
      int row = 0;

      refreshButton = left_panel.createButton(strings[20], this, row, 0);
      left_panel.addComponent(top_panel, row, 1, 0.0, 0.0);

      ++row;
      reloadButton = left_panel.createButton(strings[21], this, row, 0);
      left_panel.addComponent(gatherList, row, 1, 0.0, 10.0, 1, 2);
      // Selection changes in the gather list arrive in handleGenericObjectListener, whose first
      // branch answers with redraw(false).
      gatherList.listener().addListener(this);

      ++row;
      applyButton = left_panel.createButton(strings[25], this, row, 0);
      left_panel.addComponent(modeCombo, row, 1, 0.0, 10.0, 1, 2);
      ++row;

      // Only two entries exist at this point; setPickPlane replaces them with a per-plane list,
      // and mode index 2, which updateSelectors checks, only exists after that for the Shot and
      // Receiver planes.
      modeCombo.addItem(strings[41]);
      modeCombo.addItem(strings[31]);
      
      modeCombo.setSelectedIndex(0);
      // updating starts as true and is first cleared in setPickPlane, so mode changes made before
      // then do not reach updateSelectors.
      modeCombo.addItemListener(this);

      // plot widget
      plotWidget = new MapPanel(true);
      // Panning is off on both axes while zoom is on for both.
      plotWidget.setPannable(false, false);
      plotWidget.setZoomable(true, true);
      
      // Starts unchecked; toggling it reruns updateSelectors, which copies its state into
      // lineSelector.extended.
      extraBox.setSelected(false);
      extraBox.addActionListener(this);
      this.addComponent(extraBox, 0);
      
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
      this.addComponent(plotWidget, 10);

      // initialize
      reloadGatherNames();
      redraw(true);
      updateSelectors();
      // Registered last, so geometry and polygon messages only trigger redraws once the plot and
      // selectors exist.
      Messenger.singleton().addListener(this);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /* protected class data */
  protected JButton refreshButton;
  // Weak references keep this panel from holding listeners alive; cleared entries are skipped but
  // never removed, and each add grows the list.
  protected ArrayList<WeakReference<PickingListener>> listeners = new ArrayList<WeakReference<PickingListener>>();
  protected MapPanel plotWidget;
  // Selects which tables are queried, which layers are built, which handler is installed and which
  // listener callbacks fire.
  protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
  protected JButton reloadButton;
  protected ComboStringListWrapper gatherList = new ComboStringListWrapper(strings[4]);
  // Stays null for planes that reloadGatherNames does not handle; redraw then keeps the default
  // title, and onGatherChanged returns at once.
  protected ArrayList<String> gatherNames = null;
  protected JCheckBox overlayBox = new JCheckBox(strings[38]);
  protected JCheckBox secondaryBox = new JCheckBox(strings[24]);
  protected JCheckBox flagBox = new JCheckBox(strings[39]);
  protected JCheckBox filterBox = new JCheckBox(strings[42]);
  protected JCheckBox extraBox = new JCheckBox(strings[34]);
  protected JComboBox<String> modeCombo = new JComboBox<String>();
  // True while setPickPlane rebuilds the mode combo, so the item events fired by removeAllItems
  // and addItem do not run updateSelectors on a half-built list.
  protected boolean updating = true;
  protected JButton applyButton;
  // Both layers are rebuilt on every redraw and may be null for a plane; point picks read
  // primaryLayer for Shot and secondaryLayer for Receiver, and updateSelectors hands the same
  // layers to lineSelector.
  protected PointLayer primaryLayer = null;
  protected PointLayer secondaryLayer = null;
  // Set in redraw from the two axis keys; it gates bin and sparse point picks, the area polygon
  // drawing and the basemap axis direction.
  protected boolean basemapActive = false;
  // The selectors are created lazily in updateSelectors and kept, so each registers this panel as
  // its listener only once.
  protected MouseEventHandler pointSelector;
  protected LineSelector lineSelector;
  protected PolygonSelector polygonSelector;
  protected RectSelector rectSelector;
  // Set from outside; it is re-added first on every updateSelectors call because that call clears
  // all handlers.
  protected KeyEventHandler pointerHandler = null;
  // One painter instance is re-added on each redraw, so overlay, highlight, visibility and
  // ensemble settings carry across redraws.
  protected PickPaintable pickPainter = new PickPaintable();
  // One instance is refilled in place on every sparse pick and handed to listeners, so holders of
  // it see later picks.
  protected Ensemble selectedEnsemble = new Ensemble();
  // Extra paintables added at the start of every redraw with their own index until
  // clearPickedItems empties the list.
  protected ArrayList<EnsembleLayer> pickedItems = new ArrayList<EnsembleLayer>();

  @Override
  public void handleGenericObjectListener(Object sender, Object argument) {
    try {
      // Every branch returns after handling its sender; events from any other sender fall through
      // and do nothing.
      if (sender == this.gatherList) {
        redraw(false);
        return;
      }

      RefractionSession session = RefractionSession.getInstance();

      if (sender == this.rectSelector) {
        // finished is checked before cleared; a rectSelector event with neither flag set matches
        // no later branch and is ignored.
        if (this.rectSelector.finished) {
          for (WeakReference<PickingListener> weakListener : this.listeners) {
            PickingListener listener = weakListener.get();
            if (listener == null)
              continue;

            // Area callbacks fire only for the Shot and Receiver planes; under other planes the
            // loop calls nothing.
            if (pickPlane == PickPlaneEnum.Shot)
              listener.onShotAreaSelected(this.rectSelector.areaX, this.rectSelector.areaY);

            if (pickPlane == PickPlaneEnum.Receiver)
              listener.onReceiverAreaSelected(this.rectSelector.areaX, this.rectSelector.areaY);
          } // next listener
          return;
        } else if (this.rectSelector.cleared) {
          // Resetting the mode to index 0 fires itemStateChanged, which, once updating is false,
          // reinstalls the mode-0 handler in place of the rectangle selector.
          this.modeCombo.setSelectedIndex(0);
          for (WeakReference<PickingListener> weakListener : this.listeners) {
            PickingListener listener = weakListener.get();
            if (listener == null)
              continue;

            if (pickPlane == PickPlaneEnum.Receiver)
              listener.onReceiverAreaCleared(this.rectSelector.areaX, this.rectSelector.areaY);
            if (pickPlane == PickPlaneEnum.Shot)
              listener.onShotAreaCleared(this.rectSelector.areaX, this.rectSelector.areaY);
          } // next listener
          return;
        }
      } // end of rectSelector received

      // A polygon counts only if it is not cancelled, is closed and has at least three vertices; a
      // closed two-vertex polygon is ignored.
      if (sender == this.polygonSelector) {
        if (this.polygonSelector.cancelled)
          return;
        if (!polygonSelector.closed)
          return;
        int count = polygonSelector.getVertexCount();
        if (polygonSelector.getVertexCount() < 3)
          return;

        // The vertices replace the arrays of the session's shared area, then the session is
        // refreshed and ProjectPolygonModified is broadcast, a message handleMessenger treats as a
        // redraw trigger.
        AreaShape shape = RefractionSession.getInstance().getArea();
        shape.xs = new double[count];
        shape.ys = new double[count];

        for (int i = 0; i < count; ++i) {
          shape.xs[i] = this.polygonSelector.getVertexX(i);
          shape.ys[i] = this.polygonSelector.getVertexY(i);
        }

        RefractionSession.getInstance().refresh();
        Messenger.broadcast(Messenger.Message.ProjectPolygonModified, sender, null);
        return;
      } // end if received polygonSelector message

      PickingListener legacyListener = null;
      // row is the shot or receiver index the line selector hit, and a negative row means nothing
      // was hit; this branch returns even when the plane is neither Shot nor Receiver.
      if (sender == this.lineSelector) {

        // LINE SELECTION SHOT
        if (this.pickPlane == PickPlaneEnum.Shot) {
          int shotIndex = lineSelector.row;
          if (shotIndex < 0)
            return;

          for (WeakReference<PickingListener> weakListener : this.listeners) {
            PickingListener listener = weakListener.get();
            legacyListener = listener;
            if (legacyListener == null)
              continue;

            // A negative column means the whole shot was picked; otherwise the pick is the single
            // trace at (row, column).
            if (this.lineSelector.column < 0)
              listener.onShotSelected(shotIndex);
            else listener.onTraceSelected(shotIndex, lineSelector.column);
          }
        }

        // LINE SELECTION RECEIVER
        if (this.pickPlane == PickPlaneEnum.Receiver) {
          int index = this.lineSelector.row;
          if (index < 0)
            return;

          for (WeakReference<PickingListener> weakListener : this.listeners) {
            PickingListener listener = weakListener.get();
            legacyListener = listener;
            // Receiver picks are reported only for whole receivers; a pick with a column of zero
            // or more reaches no listener.
            if (legacyListener != null && lineSelector.column < 0)
              listener.onReceiverSelected(index);
          }
        }
        return;

      }
      // The plane and session checks below are made independently: a Bin pick takes the
      // nearest-table-row path when the session is table based and the inline/crossline path when
      // it is 3D.
      if (sender == this.pointSelector) {

        // POINT SELECTION BIN
        if (this.pickPlane == PickPlaneEnum.Bin && basemapActive && session.isTableBased()) {
          // Maps the clicked world position to the index of the closest row of the session's
          // coordinate table.
          int bin = session.getCoordinateTable().nearestIndex(this.pointSelector.worldX, this.pointSelector.worldY);
          // broadcasting chooses between a Messenger broadcast and direct listener calls; a pick
          // never goes to both.
          if (this.pointSelector.broadcasting)
            Messenger.broadcastBin2DSelected(this, bin);
          else {
            for (WeakReference<PickingListener> weakListener : this.listeners) {
              PickingListener listener = weakListener.get();
              legacyListener = listener;
              if (legacyListener != null)
                listener.onBinSelected(bin);
            }
          }

        } // end of if 2D bin selection

        // POINT SELECTION SPARSE BIN
        if (this.pickPlane == PickPlaneEnum.Sparse && basemapActive && session.is3D()) {
          RefractionSession assets = RefractionSession.getInstance();
          SparseCmpGatherManager manager = RefractionSession.getInstance().getCmpGatherManager();

          // The order matters: the nearest CMP is chosen into selectedEnsemble first, then trace
          // headers are filled for it, then it is prepared and completed before listeners receive
          // that same reused instance.
          manager.selectNearestCMP(pointSelector.worldX, pointSelector.worldY, selectedEnsemble);
          assets.getData().traceTable().fillEnsembleHeaders(selectedEnsemble);
          assets.prepareEnsemble(selectedEnsemble, true, true);
          assets.completeEnsemble(this.selectedEnsemble);
          
          for (WeakReference<PickingListener> weakListener : this.listeners) {
            PickingListener listener = weakListener.get();
            if (listener != null)
                listener.onEnsembleChanged(selectedEnsemble);
          } // end of for
        }

        // POINT SELECTION GATHER and GRID
        if (this.pickPlane == PickPlaneEnum.Bin && basemapActive && session.is3D()) {
          // The grid conversion holds state: setting the world location updates inlineIndex and
          // crosslineIndex, which are read straight after.
          session.gridConversion().setWorldLocation(pointSelector.worldX, pointSelector.worldY);
          int itemX = session.gridConversion().inlineIndex;
          int itemY = session.gridConversion().crosslineIndex;

          if (this.pointSelector.broadcasting)
            Messenger.broadcastBin3DSelected(this, itemX, itemY);
          else {
            for (WeakReference<PickingListener> weakListener : this.listeners) {
              PickingListener listener = weakListener.get();
              if (listener != null)
                listener.onGridCellSelected(itemX, itemY);
            } // end of for each listener in listeners
          }
        }

        // POINT SELECTION SHOT
        if (this.pickPlane == PickPlaneEnum.Shot) {
          // Shots are hit-tested in screen coordinates against primaryLayer, which redraw always
          // builds for the Shot plane; a miss gives a negative index and ends the handling.
          int shotIndex = this.primaryLayer.indexAt(this.pointSelector.screenX, this.pointSelector.screenY);
          if (shotIndex < 0)
            return;

          if (this.pointSelector.broadcasting)
            Messenger.broadcastShotSelected(this, shotIndex);
          else {
            for (WeakReference<PickingListener> weakListener : this.listeners) {
              PickingListener listener = weakListener.get();
              legacyListener = listener;
              if (legacyListener != null)
                listener.onShotSelected(shotIndex);
            }
          }
        }

        // POINT SELECTION RECEIVER
        if (this.pickPlane == PickPlaneEnum.Receiver) {
          // Receivers are hit-tested against secondaryLayer, which redraw always builds for the
          // Receiver plane.
          int receiverIndex = this.secondaryLayer.indexAt(this.pointSelector.screenX, this.pointSelector.screenY);
          if (receiverIndex < 0)
            return;

          if (this.pointSelector.broadcasting)
            Messenger.broadcastReceiverSelected(this, receiverIndex);
          else {
            for (WeakReference<PickingListener> weakListener : this.listeners) {
              PickingListener listener = weakListener.get();
              legacyListener = listener;
              if (legacyListener != null)
                listener.onReceiverSelected(receiverIndex);
            }
          }
        } // end of receiver point selection
        return;
      } // end of point selection message

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      RefractionSession session = RefractionSession.getInstance();
      // These three boxes change how layers are built (secondary layer, flags, filtering), so they
      // need a full redraw; extraBox only changes the line selector.
      if (event.getSource() == this.secondaryBox || event.getSource() == this.flagBox || event.getSource() == this.filterBox) {
        this.redraw(false);
        return;
      } else if (event.getSource() == this.extraBox) {
        this.updateSelectors();
        return;
      }

      if (event.getSource() == this.overlayBox) {
        // Overlay is a painter flag, so a repaint is enough and the layers are not requeried.
        this.pickPainter.overlay = this.overlayBox.isSelected();
        this.plotWidget.repaint();
        return;
      }

      if (event.getSource() == reloadButton) {
        reloadGatherNames();
        return;
      }

      if (event.getSource() == this.refreshButton) {
        redraw(false);
        return;
      }

      if (this.applyButton == event.getSource()) {
        // Clears the shared area polygon, refreshes the session and broadcasts the change, with
        // this panel as both sender and data.
        session.getArea().clear();
        session.refresh();
        Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this);
        return;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent arg0) {
    try {
      if (arg0.getSource() != modeCombo)
        return;
      if (!this.updating)
        this.updateSelectors();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public MapPanel getPlotWidget() {
    return plotWidget;
  }

  // Returns a new empty vertical widget, or null if building it throws.
  protected JComponent createContentPanel() {
    try {
      return new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  // Index arguments come from layer hit tests, line selector rows and columns, or grid conversion;
  // area callbacks get the rectangle selector's areaX and areaY; onEnsembleChanged always gets the
  // panel's reused selectedEnsemble.
  public interface PickingListener {
    public void onShotSelected(int shotIndex);

    public void onReceiverSelected(int receiverIndex);

    public void onBinSelected(int binIndex);

    public void onTraceSelected(int row, int column);

    public void onShotAreaSelected(double x, double y);

    public void onShotAreaCleared(double x, double y);

    public void onReceiverAreaSelected(double x, double y);

    public void onReceiverAreaCleared(double x, double y);

    public void onGridCellSelected(int x, int y);
    
    void onEnsembleChanged(Ensemble newEnsemble);
  }

  // Rebuilds every paintable from scratch. When clearUndo is false the plot's undo runs first;
  // redo always runs at the end in its own try, so it still runs when the rebuild fails.
  public void redraw(boolean clearUndo) {
    try {
      // The cursor is reset on every rebuild and only setCursorPosition sets it again.
      this.pickPainter.cursorY = -9999;
      this.pickPainter.cursorX = -9999;

      if (!clearUndo)
        this.getPlotWidget().undo();
      
      PlotPainter painter = this.plotWidget.getPainter();
      painter.clearPaintables();
      // Picked items are re-added after clearPaintables; without this they would vanish on each
      // redraw.
      for (EnsembleLayer layer : pickedItems)
          painter.addPaintable(layer.item, layer.index);
      
      // Both keys come from the constant table, so basemapActive comes out the same on every call;
      // only the gather name varies, and only once a gather list exists.
      String key1 = strings[26];
      String key2 = strings[18];
      String gather = strings[7];

      if (this.gatherNames != null)
        gather = this.gatherList.getSelectedString();

      this.pickPainter.primaryKey = key1;
      this.pickPainter.secondaryKey = key2;
      this.basemapActive = key1.equalsIgnoreCase(strings[40]) && key2.equalsIgnoreCase(strings[8]);
      if (basemapActive) {
        AreaShape shape = RefractionSession.getInstance().getArea();
        // The area polygon is drawn only in basemap mode and only when it has a shape.
        if (shape.hasShape())
          painter.addPaintable(shape, -9999);
      }

      // Both layers are reset so that a plane which builds only one leaves the other null; for
      // example, Shot without basemap or the secondary box has no secondaryLayer.
      this.secondaryLayer = null;
      this.primaryLayer = null;

      // Sparse draws both tables unfiltered, passing a null gather, plus the CMP paintable
      // whenever the gather manager holds any CMPs.
      if (this.pickPlane == PickPlaneEnum.Sparse) {
          this.primaryLayer = this.createLayer(strings[0], key1, key2, null);
          painter.addPaintable(primaryLayer, -9999);
          this.secondaryLayer = this.createLayer(strings[5], key1, key2, null);
          painter.addPaintable(this.secondaryLayer, -9999);
          

          SparseCmpGatherManager manager = RefractionSession.getInstance().getCmpGatherManager();
          if (manager.size() > 0) {
              CmpPaintable painter2 = new CmpPaintable(manager);
              painter.addPaintable(painter2, -9999);
          }
      }
      
      if (this.pickPlane == PickPlaneEnum.Bin) {
          // Bin draws both tables as gather-filtered layers.
          this.primaryLayer = this.createLayer(strings[0], key1, key2, gather);
          painter.addPaintable(primaryLayer, -9999);
          this.secondaryLayer = this.createLayer(strings[5], key1, key2, gather);
          painter.addPaintable(this.secondaryLayer, -9999);
      }

      if (this.pickPlane == PickPlaneEnum.Shot) {
        // For Shot the receiver table is added only as an unfiltered background layer, when
        // basemap is active and secondaryBox is checked; the shot layer is always filtered by the
        // chosen gather.
        if (this.basemapActive && this.secondaryBox.isSelected()) {
          this.secondaryLayer = this.createLayer(strings[5], key1, key2, null);
          painter.addPaintable(this.secondaryLayer, -9999);
        }
        this.primaryLayer = this.createLayer(strings[0], key1, key2, gather);
        painter.addPaintable(primaryLayer, -9999);
      }

      if (this.pickPlane == PickPlaneEnum.Receiver) {
        // Receiver mirrors Shot: shots become the optional background and receivers the
        // gather-filtered layer.
        if (this.basemapActive && this.secondaryBox.isSelected()) {
          this.primaryLayer = this.createLayer(strings[0], key1, key2, null);
          painter.addPaintable(primaryLayer, -9999);
        }
        this.secondaryLayer = this.createLayer(strings[5], key1, key2, gather);
        painter.addPaintable(this.secondaryLayer, -9999);
      }

      if (this.pickPlane == PickPlaneEnum.Offset) {
        this.primaryLayer = this.createLayer(strings[0], key1, key2, gather);
        painter.addPaintable(this.primaryLayer, -9999);
        this.secondaryLayer = this.createLayer(strings[5], key1, key2, gather);
        painter.addPaintable(this.secondaryLayer, -9999);
      }

      // The pick painter gets the current plane and is added after all layers on every redraw.
      this.pickPainter.pickPlane = this.pickPlane;
      painter.addPaintable(this.pickPainter, -9999);

      if (this.basemapActive) {
        painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
      } else {
        painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Normal);
      }

      // The axes are titled with the column keys and the plot with the chosen gather name, or the
      // default when there is no list.
      this.plotWidget.setXAxisTitle(key1);
      this.plotWidget.setYAxisTitle(key2);
      this.plotWidget.setTitle(gather);

      painter.refresh();
      // Runs after the layers are rebuilt so lineSelector.layer points at the new layer instances
      // rather than the replaced ones.
      this.updateSelectors();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
    
    try {
        this.getPlotWidget().redo();
    } catch (Exception ex) {
        ExceptionMonitor.add(ex);
    }
  }

  // Rebuilds the handler list on every call. The meaning of a mode index depends on the combo
  // contents set by setPickPlane: under Shot or Receiver, 0 is the line or point pick, 1 the
  // polygon and 2 the rectangle. Under Offset only one entry exists, so index 0 there installs no
  // selector.
  protected void updateSelectors() {
    try {
      PlotPainter painter = this.plotWidget.getPainter();
      painter.clearHandlers();
      painter.clearHandlers();
      
      if (this.pointerHandler != null)
          painter.addHandler(this.pointerHandler);

      if (rectSelector == null) {
        this.rectSelector = new RectSelector();
        this.rectSelector.addListener(this);
      }

      if (this.lineSelector == null) {
        this.lineSelector = new LineSelector(painter);
        this.lineSelector.addListener(this);
      }
      // Copied on every call, so an extraBox toggle takes effect through actionPerformed without
      // recreating the selector.
      this.lineSelector.extended = this.extraBox.isSelected();

      if (this.pointSelector == null) {
        this.pointSelector = new MouseEventHandler(1);
        this.pointSelector.addListener(this);
      }

      if(this.modeCombo.getSelectedIndex() == 2) {
        // active is cleared before setSource, so the rectangle handler is installed only if
        // setSource for the current plane turns it back on; otherwise the message goes to standard
        // error and no handler is added for this mode.
        this.rectSelector.active = false;
        if (this.pickPlane == PickPlaneEnum.Shot)
          this.rectSelector.setSource(pickPainter.ensemble, strings[0]);
        if (this.pickPlane == PickPlaneEnum.Receiver)
          this.rectSelector.setSource(this.pickPainter.ensemble, strings[5]);
        
        if (this.rectSelector.active)
            painter.addHandler(this.rectSelector);
        else System.err.println(strings[36]);
        return;
      }

      if (this.modeCombo.getSelectedIndex() == 0) {
        // Bin and Sparse picks use the point selector, which needs world coordinates, rather than
        // the layer-bound line selector.
        if (this.pickPlane == PickPlaneEnum.Bin || this.pickPlane == PickPlaneEnum.Sparse) {
          painter.addHandler(this.pointSelector);
          return;
        }

        if (this.pickPlane == PickPlaneEnum.Receiver) {
          painter.addHandler(this.lineSelector);
          // The line selector hit-tests the layer of the current plane, so this must follow the
          // redraw that built that layer.
          this.lineSelector.layer = this.secondaryLayer;
          return;
        }

        if (this.pickPlane == PickPlaneEnum.Shot) {
          painter.addHandler(this.lineSelector);
          this.lineSelector.layer = this.primaryLayer;
          return;
        }
      }

      if (this.modeCombo.getSelectedIndex() == 1) {
        // Created on first use with broadcasting turned on, and kept afterwards.
        if (polygonSelector == null) {
          this.polygonSelector = new PolygonSelector();
          this.polygonSelector.addListener(this);
          this.polygonSelector.broadcasting = true;

        }
        painter.addHandler(this.polygonSelector);
        return;
      }

    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  // Shot and Receiver offer their own table's columns; Bin, Sparse and Offset offer the columns
  // that both tables share. Any other plane leaves the list null, which clears and disables the
  // combo.
  public void reloadGatherNames() {
    try {
      // Get Correct Gather Name List
      gatherNames = null;

      if (this.pickPlane == PickPlaneEnum.Shot)
        this.gatherNames = getTableLoader().getColumnNames(strings[0]);

      if (this.pickPlane == PickPlaneEnum.Receiver)
        this.gatherNames = getTableLoader().getColumnNames(strings[5]);

      if (this.pickPlane == PickPlaneEnum.Bin)
        this.gatherNames = getTableLoader().commonColumns(strings[5], strings[0]);

      if (this.pickPlane == PickPlaneEnum.Sparse)
          this.gatherNames = getTableLoader().commonColumns(strings[5], strings[0]);
      
      if (this.pickPlane == PickPlaneEnum.Offset)
        this.gatherNames = getTableLoader().commonColumns(strings[5], strings[0]);

      this.gatherList.removeAllItems();
      this.gatherList.setEnabled(this.gatherNames != null);
      if (gatherNames != null)
        this.gatherList.setStringArray(gatherNames);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  protected DatabaseConnection getTableLoader() {
    try {
      // Returns null when the lookup throws; callers then fail inside their own try blocks, which
      // log the error.
      return RefractionSession.getInstance().getDatabaseConnection();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  // Builds one of two layer kinds. With a gather name, the layer is enabled, drawn as filled
  // squares, flagged per flagBox and filtered by that column. Without one, it is a disabled
  // light-gray plus-symbol background over the whole table. The table name is gather plus a fixed
  // suffix.
  protected PointLayer createLayer(String gather, String primary_key, String secondary_key, String gatherName) {
      RefractionSession[] test = ModuleRegistry.getSessions();
    try {
      PointLayer layer = new PointLayer();
      String tableName = gather + strings[9];
      layer.clear();
      layer.filtered = false;
      RefractionSession session = RefractionSession.getInstance(); 
      
      boolean bin_enabled = false;
      // Filtering can only be on when gather matches one of two names and that session table has
      // the checked column; both other cases leave bin_enabled false.
      if(gather.equalsIgnoreCase(strings[15]))
	  bin_enabled = session.shotTable().column_exists(strings[3]); 
      if(gather.equalsIgnoreCase(strings[14]))
	  bin_enabled = session.receiverTable().column_exists(strings[3]); 

      if (gatherName != null) {
        layer.filtered = bin_enabled && filterBox.isSelected();
        
        String sql = "";
                
        if(layer.filtered) {
            // The filtered template takes nine arguments, but it is replaced by the plain template
            // whenever the session registry returns null.
            sql = String.format(strings[16], strings[43], strings[19], strings[3], strings[30], primary_key, secondary_key, gatherName, tableName, gather);
            if(test == null)
                sql = String.format(strings[11],strings[35], strings[2], primary_key, secondary_key, gatherName, tableName, gather);
        }
        else sql = String.format(strings[11],strings[35], strings[2], primary_key, secondary_key, gatherName, tableName, gather);

        Table_Abstract table = this.getTableLoader().queryTable(gather, sql, Pecos.C);
        layer.setTable(table);
        layer.setFilterKey(gatherName);
        layer.enabled = true;
        layer.symbol = Java2D_PointSymbol.FilledSquare;
        layer.flagged = this.flagBox.isSelected();
        // When the registry returns null, execution falls through, and the query and styling below
        // replace the table and style just set.
        if (test != null) {
            layer.setXColumn(primary_key);
            layer.setYColumn(secondary_key);
            return layer;
        }
      }

      // The background query uses only the two key columns, the table name and the gather, and has
      // no gather filter.
      String sql =String.format(strings[28], primary_key, secondary_key, tableName, gather);
      Table_Abstract table = this.getTableLoader().queryTable(gather, sql, Pecos.C);
      layer.setTable(table);

      layer.enabled = false;
      layer.symbol = Java2D_PointSymbol.Plus;
      layer.color = Color.LIGHT_GRAY;
      layer.flagged = false;
      layer.setXColumn(primary_key);
      layer.setYColumn(secondary_key);
      return layer;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      return null;
    }
  }

  public void setPickVisible(boolean isVisible) {
    try {
      // Only sets the flag; nothing repaints until the next repaint or redraw.
      this.pickPainter.visible = isVisible;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void addPickingListener(PickingListener pickListener) {
    try {
      // Null is ignored, but duplicates are not, so a listener added twice receives every callback
      // twice.
      if (pickListener != null)
        listeners.add(new WeakReference<PickingListener>(pickListener));
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public int getSelectedPixelX() {
    // These getters return the coordinates of the last event the point selector saw, read directly
    // from it each time.
    return this.pointSelector.screenX;
  }

  public int getSelectedPixelY() {
    return this.pointSelector.screenY;
  }

  public double getSelectedWorldX() {
    return this.pointSelector.worldX;
  }

  public double getSelectedWorldY() {
    return this.pointSelector.worldY;
  }

  // Rebuilds the mode combo while updating blocks item events, then restores the previous index
  // clamped to the new size. For example, index 2 under Shot becomes min(2, 1) = 1 when switching
  // to Bin, whose list holds two entries. An empty combo yields -1, which clears the selection.
  public void setPickPlane(PickPlaneEnum plane) {
    try {
      this.pickPlane = plane;
      this.updating = true;
      int index = this.modeCombo.getSelectedIndex();
      this.modeCombo.removeAllItems();
      if (this.pickPlane == PickPlaneEnum.Shot)
        this.modeCombo.addItem(strings[22]);
      if (this.pickPlane == PickPlaneEnum.Receiver)
        this.modeCombo.addItem(strings[10]);
      if (this.pickPlane == PickPlaneEnum.Bin)
        this.modeCombo.addItem(strings[33]);
      if (this.pickPlane == PickPlaneEnum.Sparse)
          this.modeCombo.addItem(strings[17]);
      
      if (this.pickPlane == PickPlaneEnum.Shot)
        this.secondaryBox.setText(strings[12]);
      if (this.pickPlane == PickPlaneEnum.Receiver)
        this.secondaryBox.setText(strings[23]);
      // The secondary box is hidden only for Bin; Sparse and Offset keep whatever label it last
      // had.
      this.secondaryBox.setVisible(this.pickPlane != PickPlaneEnum.Bin);

      this.modeCombo.addItem(strings[37]);
      if (this.pickPlane == PickPlaneEnum.Shot)
        this.modeCombo.addItem(strings[1]);
      if (this.pickPlane == PickPlaneEnum.Receiver)
        this.modeCombo.addItem(strings[27]);
      this.modeCombo.setSelectedIndex(Math.min(index, this.modeCombo.getItemCount() - 1));
      // updating is cleared before reload and redraw so later user changes reach updateSelectors
      // again; the final updateSelectors call repeats the one at the end of redraw.
      this.updating = false;
      this.reloadGatherNames();
      this.redraw(true);
      this.updateSelectors();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void updateEnsemble(Ensemble ens) {
    try {
      // ignore ensemble changes while a finished area selection is active
      if (this.rectSelector != null && rectSelector.active && rectSelector.finished)
        return;

      // Only the painter's ensemble changes and the plot repaints; the layers are not requeried.
      pickPainter.ensemble = ens;
      this.plotWidget.repaint();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void setCursorPosition(int x, int y) {
    try {
      // Sets the painter's cursor and repaints; the next redraw resets it.
      pickPainter.cursorY = y;
      pickPainter.cursorX = x;
      this.plotWidget.repaint();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void setPointerHandler(KeyEventHandler pointerHandler) {
    try {
      // A null handler removes the previous one, because updateSelectors re-adds only a non-null
      // pointerHandler after clearing all handlers.
      this.pointerHandler = pointerHandler;
      this.updateSelectors();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void handleMessenger(Messenger.Message message, Object sender, Object data) {
      try {
        
          boolean redraw = false;
          
          if(message == Messenger.Message.ProjectPolygonModified)
              redraw = true;
          if(message == Messenger.Message.ProjectVersionChanged)
              redraw = true;
          if(message == Messenger.Message.ReceiverGeometryChanged)
            redraw = true;
          if(message == Messenger.Message.ShotGeometryChanged)
              redraw = true;
          if(message == Messenger.Message.ShotKilled)
              redraw = true;
          if(message == Messenger.Message.ReceiverKilled)
              redraw = true;
              
          if(redraw)
              this.redraw(false);
          
      } catch(Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }
  
  public void undoPlotChange() {
      try {
          // Exceptions here and in redoPlotChange are discarded without being passed to
          // ExceptionMonitor.
          this.getPlotWidget().undo();
      } catch(Exception ex) {
      }
  }
  
  public void redoPlotChange() {
      try {
          this.getPlotWidget().redo();
      } catch(Exception ex) {
      }
  }

  // Redraws only when a gather list exists and the selected name equals one of two names (any
  // case) or starts with one of two prefixes (exact case); a null selection throws and is logged.
  public void onGatherChanged() {
      try {
          if(this.gatherNames==null)
              return;
          
          String name = gatherList.getSelectedString();
          boolean internalUpdates = name.equalsIgnoreCase(strings[6]) || name.equalsIgnoreCase(strings[13]) || name.startsWith(strings[32]) ||name.startsWith(strings[29]);
          
          if(internalUpdates)
              this.redraw(false);
      } catch(Exception ex ) {
          ExceptionMonitor.add(ex);
      }
  }
  
  public void clearPickedItems() {
      // Takes effect on the next redraw; nothing repaints here.
      this.pickedItems.clear();
  }

  public void addPickedItem(PlotItem item, int itemIndex) {
      // A null item is ignored; the item and its index are stored, drawn from the next redraw on,
      // and re-added on every later one.
      try {
          if(item == null)
              return;
          EnsembleLayer layer = new EnsembleLayer();
          layer.item = item;
          layer.index = itemIndex;
          this.pickedItems.add(layer);
      } catch(Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }

  public Ensemble getSelectedEnsemble() {
      // Returns the same instance that sparse picks refill in place.
      return this.selectedEnsemble;
  }

  public void setHighlightEnabled(boolean enabled) {
      try {
          // Only sets the painter flag; no repaint is requested.
          this.pickPainter.highlight = enabled;
      } catch(Exception ex) {
          ExceptionMonitor.add(ex);
      }
  }
}
