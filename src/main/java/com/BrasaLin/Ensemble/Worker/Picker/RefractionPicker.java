/*
 * Provides a configurable ensemble worker that re-applies picks. Its editor widget offers a slider
 * for a time offset and a combo box for the pick event, both seeded from the stored parameters.
 * Slider, combo and non-button actions copy both widget values back into the parameters through
 * saveParameters and broadcast a notice, while the action button broadcasts a different notice.
 * work later reads the event name and offset from the parameters, checks the ensemble's dictionary
 * for a required entry, maps the name to a PickSettings value and hands it to
 * EnsembleEditor.applyPick. The ensemble is kept as the single output, and labels and parameter
 * keys come from a string table built once in a static initializer.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEditor;
import com.BrasaLin.Refraction.PickSettings;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
This worker re-applies picks to an ensemble using a chosen event (peak, trough or none)
and an adjustable time offset.
*/
public class RefractionPicker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
   
   @Override
   public String uniqueID() {
      // The ID is taken from the shared string table, like the labels and parameter keys used
      // throughout this class.
      return strings[21];
   }
   
   //  Handles changes to the parameter widget.
   
   @Override
   public void handleParameterWidgetChanged(Object obj) {
      try {
         // Passing true makes saveParameters broadcast after storing, so listeners learn of each
         // slider change.
         saveParameters(true);
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   
   @Override
   public void getParametersFromWidget() {
      try {
         // Without a built editor there are no widgets to read, and saveParameters would fail on
         // the unbuilt slider.
         if (layout == null) {
            return;
         }
         // false stores the widget values without broadcasting.
         saveParameters(false);
         
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   
   @Override
   public boolean hasEditorWidget() {
      return true;
   }
   
   @Override
   public JComponent editorWidget() throws Exception {
      int[] flags = RefractionSession.getFlags();
      try {
         // The widget is built once and cached in layout; later calls return the same instance
         // unchanged.
         if (layout == null) {
            RefractionSession s = RefractionSession.getInstance();
            boolean enabled = s.isEnabled();
            
            layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            JLabel heading = new JLabel(strings[2]);
            heading.setBorder(BorderFactory.createRaisedBevelBorder());
            layout.addComponent(heading, 0);
            
            // Defaults apply when nothing is stored yet: the Peak event and a zero offset.
            String eventName = parameters.string_get(strings[14], PickSettings.Peak.name());
            double offset = parameters.double_get(strings[4], 0.0);
            
            // The slider starts at the stored offset within a range of -200 to 200.
            offsetSlider = new SliderWidget(this, null, strings[12], 0, offset, -200.0, 200.0);
            offsetSlider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);
            layout.addComponent(offsetSlider, 0);
            
            // Items are added in Peak, Trough, NoEvent order, and the indices 0, 1 and 2 used in
            // the selection block depend on that order.
            eventCombo = new JComboBox<>();
            eventCombo.addItem(PickSettings.Peak.name());
            eventCombo.addItem(PickSettings.Trough.name());
            eventCombo.addItem(PickSettings.NoEvent.name());
            // Names match case-insensitively, so a stored "peak" selects index 0; a name matching
            // neither Peak nor Trough ends at index 2, NoEvent.
            selection: {
               if (eventName.equalsIgnoreCase(PickSettings.Peak.name())) {
                  eventCombo.setSelectedIndex(0);
                  if (flags != null) {
                     break selection;
                  }
               }
               if (eventName.equalsIgnoreCase(PickSettings.Trough.name())) {
                  eventCombo.setSelectedIndex(1);
                  if (flags != null) {
                     break selection;
                  }
               }
               eventCombo.setSelectedIndex(2);
            }
            // The listener is attached only after the initial selection, so setting the stored
            // value does not trigger saveParameters and a broadcast.
            eventCombo.addItemListener(this);
            
            GridLayoutWidget tableLayout = layout.createGridLayoutWidget(3, 0);
            
            int r = 0;
            tableLayout.addSimple(r++, new JLabel(strings[14]), eventCombo);
            
            layout.createGapLabel(20);
            
            // The label is strings[20] only when the session is enabled and flags are present;
            // every other case uses strings[15].
            String buttonLabel = "";
            if (enabled) {
               buttonLabel = strings[20];
               if (flags == null) {
                  buttonLabel = strings[15];
               }
            } else {
               buttonLabel = strings[15];
            }
            // Clicks reach actionPerformed, which recognises this button by its source and
            // broadcasts a different notice than the other widgets.
            actionButton = layout.createButton(buttonLabel, this, 0);
            
            layout.addStretch(10);
            
            // This size change covers the whole built layout and comes after the slider's own -1
            // change.
            Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
         }
         
         return layout;
         
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
         // The exception is logged and then rethrown, so callers still see the failure.
         throw ex;
      }
   }
   
   /**
    * Filled once by the static initializer below; each of the 22 entries is read somewhere in this
    * class.
    */
   private static final String[] strings;
   
   //  Decodes the string table
   static {
      // Each encoded chunk is preceded by a character giving its length, and every character of a
      // chunk is XORed with a key combined with one of seven masks chosen by its position modulo
      // 7.
      String[] decoded = new String[22];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '"';
      int pos = -1;
      if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
      outer:
      while (true) {
         // Chunks of the first segment use key 17; once that segment ends, a second segment is
         // decoded with key 43.
         int key = 17;
         pos++;
         String chunk = encoded.substring(pos, pos + chunkLength);
         int mode = -1;
         while (true) {
            char[] chars = chunk.toCharArray();
            for (int i = 0; i < chars.length; i++) {
               int mask;
               switch (i % 7) {
                  case 0:
                     mask = 122;
                     break;
                  case 1:
                     mask = 58;
                     break;
                  case 2:
                     mask = 15;
                     break;
                  case 3:
                     mask = 117;
                     break;
                  case 4:
                     mask = 74;
                     break;
                  case 5:
                     mask = 62;
                     break;
                  default:
                     mask = 34;
                     break;
               }
               chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // intern() makes equal decoded values share one String instance.
            String value = new String(chars).intern();
            // mode -1 marks the first segment, whose end switches encoded to the second segment
            // and restarts at its start; mode 0 marks the second segment, whose end publishes the
            // table and leaves the loop.
            switch (mode) {
               case 0:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < encodedLength) {
                     chunkLength = encoded.charAt(pos);
                     break;
                  }
                  strings = decoded;
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((pos += chunkLength) < encodedLength) {
                     chunkLength = encoded.charAt(pos);
                     continue outer;
                  }
                  encoded = "";
                  encodedLength = ""
                        .length();
                  chunkLength = '%';
                  pos = -1;
                  break;
            }
            key = 43;
            pos++;
            chunk = encoded.substring(pos, pos + chunkLength);
            mode = 0;
         }
      }
   }
   
   /**
    * Assigned at the start of work, before the dictionary check, so it is non-null even when that
    * check fails; outputValid relies on it.
    */
   protected Ensemble outputEnsemble = null;
   protected float [] samples = null;
   protected LinearLayoutWidget layout;
   protected SliderWidget offsetSlider;
   protected JComboBox<String> eventCombo;
   protected JButton actionButton;
   protected String title;
   
   public RefractionPicker() {
      // Both this class's own title field and the inherited super.title are set, to different
      // table entries.
      title = strings[0];
      try {
         
         visible = true;
         super.title = strings[3];
         category = strings[9];
         description = strings[10];
         configurable = true;
         
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   
   public void reset() {
   }
   
   //  It's time to apply the edited parameters to the PARAMETER object
   protected void saveParameters(boolean mutator) {
      try {
         // Both values are copied on every call; the cast holds because the combo only contains
         // the PickSettings names added in editorWidget.
         parameters.double_put(strings[4], offsetSlider.getDoubleValue());
         parameters.string_put(strings[14], (String) eventCombo.getSelectedItem());
         
         // Only the true path notifies listeners; getParametersFromWidget passes false.
         if (mutator) {
            broadcast(this, strings[18]);
         }
         
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   
   //  Returns the output column name built from the input column name
   @Override
   public String getColumnName() {
      try {
         // The output column is a fixed table prefix followed by the stored input column, or just
         // the prefix when none is stored; on error an empty name is returned.
         String inputColumn = parameters.string_get(strings[6], "");
         return strings[13] + inputColumn;
         
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
      return "";
   }
   
   //  Widget action
   
   @Override
   public void itemStateChanged(ItemEvent e) {
      try {
         saveParameters(true);
         
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   
   //  Widget action
   
   @Override
   public void actionPerformed(ActionEvent e) {
      try {
         
         // Reference comparison picks out the action button; any other action source is treated as
         // a parameter edit.
         if (actionButton == e.getSource()) {
            broadcast(this, strings[1]);
         } else {
            saveParameters(true);
         }
         
      } catch (Exception ex) {
         ExceptionMonitor.add(ex);
      }
   }
   
   protected void work(Ensemble ensemble) throws Exception {
      int[] flags = RefractionSession.getFlags();
      try {
         RefractionSession s = RefractionSession.getInstance();
         s.isEnabled();
         
         outputEnsemble = ensemble;
         // The offset and event come from the parameters, not the widgets, so work runs without a
         // built editor.
         double offset = parameters.double_get(strings[5], 0.0);
         String eventName = parameters.string_get(strings[11], PickSettings.Peak.name());
         
         // Without the required dictionary entry the worker reports failure and returns before any
         // pick is applied.
         if (!outputEnsemble.dictionary().containsEntry(strings[16], strings[8])) {
            workSucceeded = false;
            errorMessage = strings[19];
            return;
         }
         
         // Peak is the fallback: any name other than Trough or NoEvent, compared
         // case-insensitively, yields Peak.
         PickSettings event = PickSettings.Peak;
         if (eventName.equalsIgnoreCase(PickSettings.Trough.name())) {
            event = PickSettings.Trough;
         } else if (eventName.equalsIgnoreCase(PickSettings.NoEvent.name())) {
            event = PickSettings.NoEvent;
         }
         
         // The double offset is narrowed to float for applyPick.
         EnsembleEditor.applyPick(ensemble, event, (float) offset);
         
      } catch (Exception e) {
         // Failures are logged and recorded in workSucceeded and errorMessage rather than
         // rethrown.
         ExceptionMonitor.add(e);
         workSucceeded = false;
         errorMessage = e.getMessage();
      }
   }
   
   //  This worker creates one ensemble
   
   @Override
   public int outputCount() {
      return 1;
   }
   
   @Override
   public boolean outputValid(int idx) throws Exception {
      try {
         // Only index 0 exists, and it is valid once work has stored an ensemble.
         if (idx != 0) {
            return false;
         }
         return outputEnsemble != null;
         
      } catch (Exception ex) {
         throw ex;
      }
   }
   
   @Override
   public String outputName(int idx) throws Exception {
      try {
         // Index 0 gets the output's name; any other index gets a different table entry.
         if (idx == 0) {
            return strings[17];
         } else {
            return strings[7];
         }
         
      } catch (Exception ex) {
         throw ex;
      }
   }
   
   @Override
   public Ensemble output(int idx) throws Exception {
      try {
         // Returns the same ensemble object that work received and passed to applyPick; other
         // indices yield null.
         if (idx == 0) {
            return outputEnsemble;
         }
         return null;
         
      } catch (Exception ex) {
         throw ex;
      }
   }
   
   public void reloadEditorWidgetFromParams() {
   }
   
} //  End class RefractionPicker
