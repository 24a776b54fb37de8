/*
 * Builds and runs a modal Swing dialog that edits delay-time settings for the current refraction
 * session, then reads its widgets back as typed values. The constructor lays out two tabs. A
 * general tab holds shot-grid fields, numbered rows of a check box with start and end delay
 * fields, and a default check box. An advanced tab holds uphole, correction, smoothing,
 * delay-mode, filter and shift controls. The constructor must complete before showDialog: it
 * stores the session that showDialog loads from and that the OK handler writes the chosen delay
 * mode and delay-time value back to. Getters return the widget state after the dialog closes, and
 * every caught exception goes to ExceptionMonitor rather than propagating.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class DelayTimeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
   /**
    * Filled once by the static block through two decode calls; widget captions, titles and layout
    * constraints are looked up here by index.
    */
   private static final String[] STRINGS;

   static {
      String[] table = new String[50];
      // The count returned by the first call is where the second call starts writing, so the two
      // calls fill consecutive slots of the same table.
      int count = decode("", '5', 109, table, 0);
      decode("", '\u0019', 11, table, count);
      STRINGS = table;
   }

   /**
    * Taken from RefractionSession.getInstance in the constructor; showDialog reads the delay mode
    * and value from it and the OK handler writes them back.
    */
   protected RefractionSession refractionProject;
   protected DelayTimeRecord delayTimeSettings;
   protected DelayTimeCalculator delayTimeCalculator;
   protected JTextField velocityField = new JTextField(STRINGS[39]);
   protected JTextField gridSpacingField = new JTextField(STRINGS[40]);
   /**
    * Number of row widget triples the general tab builds and the upper bound the row getters clamp
    * to.
    */
   protected int rowCount = 6;
   /**
    * The three row lists run in parallel: index i holds the widgets of row i + 1.
    */
   protected ArrayList<JCheckBox> rowCheckBoxes = new ArrayList();
   protected ArrayList<JTextField> rowStartFields = new ArrayList();
   protected ArrayList<JTextField> rowEndFields = new ArrayList();
   protected JCheckBox upholeCheckBox = new JCheckBox(STRINGS[30]);
   protected JTextField offsetField = new JTextField(STRINGS[27]);
   protected JTextField velocityLimitField = new JTextField(STRINGS[47]);
   protected JTextField scaleField = new JTextField(STRINGS[35]);
   protected JCheckBox firstBreaksCheckBox = new JCheckBox(STRINGS[28]);
   protected JCheckBox defaultCheckBox = new JCheckBox(STRINGS[24]);
   protected JCheckBox smoothCheckBox;
   protected JTextField delayTimeTextField;
   protected JCheckBox filterCheckBox;
   protected JTextField minDelayField;
   protected RadioGroupWidget upholeMethodWidget;
   protected RadioGroupWidget fallbackMethodWidget;
   protected JRadioButton upholeRadio;
   protected JRadioButton softwareRadio;
   protected ButtonGroup methodGroup;
   protected JTextField shiftField;
   protected JCheckBox uphole1CheckBox;
   protected JCheckBox uphole2CheckBox;
   protected JCheckBox uphole3CheckBox;
   protected JButton okButton;
   protected JButton cancelButton;
   /**
    * Reset to false by showDialog and set to true only by the OK button, so closing or cancelling
    * leaves it false.
    */
   public boolean accepted;

   // Each chunk of the data is preceded by its length, except the first, whose length is passed in.
   private static int decode(String data, int firstLength, int key, String[] table, int count) {
      int length = firstLength;
      int pos = 0;
      if (data.isEmpty()) { java.util.Arrays.fill(table, count, table.length, ""); return table.length; }
      while (true) {
         char[] chars = data.substring(pos, pos + length).toCharArray();
         for (int i = 0; i < chars.length; ++i) {
            // The position resets to zero for each chunk because i restarts, so the mask cycle
            // restarts with every chunk.
            chars[i] = (char) (chars[i] ^ (key ^ maskAt(i)));
         }
         table[count++] = new String(chars).intern();
         pos += length;
         if (pos >= data.length()) {
            return count;
         }
         length = data.charAt(pos);
         ++pos;
      }
   }

   /**
    * Returns one of seven fixed values chosen by index modulo 7, so the mask repeats every seven
    * characters.
    */
   private static int maskAt(int index) {
      switch (index % 7) {
         case 0:
            return 32;
         case 1:
            return 116;
         case 2:
            return 56;
         case 3:
            return 38;
         case 4:
            return 106;
         case 5:
            return 62;
         default:
            return 92;
      }
   }

   public boolean isFirstBreaksEnabled() {
      return this.firstBreaksCheckBox.isSelected();
   }

   public double getScaleFactor() {
      return Tools_Widget.extractDouble(this.scaleField, 2.0D, 1.0D, 100.0D);
   }

   /**
    * The row number is 1-based and clamped into range rather than rejected. With rowCount 6, row 0
    * reads index 0 and row 9 reads index 5.
    */
   public boolean isRowChecked(int row) {
      int rowIdx = row - 1;
      rowIdx = Math.max(0, rowIdx);
      rowIdx = Math.min(this.rowCount - 1, rowIdx);
      return this.rowCheckBoxes.get(rowIdx).isSelected();
   }

   /**
    * Uses the same 1-based clamping as isRowChecked before parsing the row's start field through
    * Tools_Widget.extractDouble with fixed numeric arguments.
    */
   public double getRowStartDelay(int row) {
      int rowIdx = row - 1;
      rowIdx = Math.max(0, rowIdx);
      rowIdx = Math.min(this.rowCount - 1, rowIdx);
      return Tools_Widget.extractDouble(this.rowStartFields.get(rowIdx), 1000.0D, 10.0D, 30000.0D);
   }

   public double getRowEndDelay(int row) {
      int rowIdx = row - 1;
      rowIdx = Math.max(0, rowIdx);
      rowIdx = Math.min(this.rowCount - 1, rowIdx);
      return Tools_Widget.extractDouble(this.rowEndFields.get(rowIdx), 1000.0D, 10.0D, 30000.0D);
   }

   /**
    * Keys run from 1 to rowCount. The sessions are fetched afresh on each call, and when
    * ComponentRegistry returns null the loop never runs and the table is empty.
    */
   public Hashtable<Integer, Boolean> getRowChecks() {
      RefractionSession[] sessions = ComponentRegistry.getSessions();
      Hashtable<Integer, Boolean> result = new Hashtable();

      for(int i = 0; i < this.rowCount && sessions != null; ++i) {
         result.put(i + 1, this.rowCheckBoxes.get(i).isSelected());
      }

      return result;
   }

   /**
    * Delegates each entry to getRowStartDelay, so the same clamping and parsing apply. It returns
    * an empty table when no sessions are registered.
    */
   public Hashtable<Integer, Double> getRowStartDelays() {
      Hashtable<Integer, Double> result = new Hashtable();
      RefractionSession[] sessions = ComponentRegistry.getSessions();

      for(int i = 0; i < this.rowCount && sessions != null; ++i) {
         result.put(i + 1, this.getRowStartDelay(i + 1));
      }

      return result;
   }

   /**
    * Mirrors getRowStartDelays for the end fields, with the same empty result when no sessions are
    * registered.
    */
   public Hashtable<Integer, Double> getRowEndDelays() {
      RefractionSession[] sessions = ComponentRegistry.getSessions();
      Hashtable<Integer, Double> result = new Hashtable();

      for(int i = 0; i < this.rowCount && sessions != null; ++i) {
         result.put(i + 1, this.getRowEndDelay(i + 1));
      }

      return result;
   }

   public boolean isDefaultSelected() {
      return this.defaultCheckBox.isSelected();
   }

   public boolean isUphole1Selected() {
      return this.uphole1CheckBox.isSelected();
   }

   public boolean isUphole3Selected() {
      return this.uphole3CheckBox.isSelected();
   }

   public boolean isUphole2Selected() {
      return this.uphole2CheckBox.isSelected();
   }

   public boolean isUpholeRadioSelected() {
      return this.upholeRadio.isSelected();
   }

   public double getShiftValue() {
      return Tools_Widget.extractDouble(this.shiftField, 20.0D, 1.0D, 1000.0D);
   }

   public boolean isFilterSelected() {
      return this.filterCheckBox.isSelected();
   }

   public double getMinDelay() {
      return Tools_Widget.extractDouble(this.minDelayField, 30.0D, 5.0D, 1000.0D);
   }

   public boolean isSmoothSelected() {
      return this.smoothCheckBox.isSelected();
   }

   public double getVelocity() {
      return Tools_Widget.extractDouble(this.velocityField, 1000.0D, 1.0D, 20000.0D);
   }

   public double getGridSpacing() {
      return Tools_Widget.extractDouble(this.gridSpacingField, 30.0D, 1.0D, 100.0D);
   }

   public double getVelocityLimit() {
      return Tools_Widget.extractDouble(this.velocityLimitField, 1000.0D, 100.0D, 8000.0D);
   }

   public double getOffset() {
      return Tools_Widget.extractDouble(this.offsetField, 0.0D, 0.0D, 500.0D);
   }

   public boolean isUpholeSelected() {
      return this.upholeCheckBox.isSelected();
   }

   /**
    * Maps the delay-mode radio index to an option: 1 gives JustUseUpholeTime, 2 gives None, and
    * any other index, including 0, gives SoftwareDeterminesBest. The OK handler uses
    * DelayMode.fromIndex instead of this mapping.
    */
   public DelayModeOption getDelayTimeMethod() {
      if (this.upholeMethodWidget.getSelectedIndex() == 1) {
         return DelayModeOption.JustUseUpholeTime;
      } else {
         return this.upholeMethodWidget.getSelectedIndex() == 2 ? DelayModeOption.None : DelayModeOption.SoftwareDeterminesBest;
      }
   }

   /**
    * True only when the second option (index 1) of the fallback radio group is chosen. An
    * exception from the widget is logged and reported as false.
    */
   public boolean isUpholeMethodSelected() {
      try {
         return this.fallbackMethodWidget.getSelectedIndex() == 1;
      } catch (Exception exception) {
         ExceptionMonitor.add(exception);
         return false;
      }
   }

   /**
    * The widgets in the body are created before the try block. This keeps the fields non-null even
    * if building the layout fails, although a failed layout leaves refractionProject and the
    * method widgets possibly unset. The sessions are read once here and decide how much of the
    * general tab is built.
    */
   public DelayTimeDialog(final boolean is_refract_enabled, final boolean show_smoothing, final boolean detail_visible) {
      this.smoothCheckBox = new JCheckBox(STRINGS[33]);
      this.delayTimeTextField = new JTextField("");
      this.filterCheckBox = new JCheckBox(STRINGS[37]);
      RefractionSession[] sessions = ComponentRegistry.getSessions();
      this.minDelayField = new JTextField(STRINGS[14]);
      this.upholeRadio = new JRadioButton(STRINGS[16]);
      this.softwareRadio = new JRadioButton(STRINGS[25]);
      this.methodGroup = new ButtonGroup();
      this.shiftField = new JTextField(STRINGS[13]);
      this.uphole1CheckBox = new JCheckBox(STRINGS[12]);
      this.uphole2CheckBox = new JCheckBox(STRINGS[23]);
      this.uphole3CheckBox = new JCheckBox(STRINGS[3]);
      this.okButton = new JButton(STRINGS[22]);
      this.cancelButton = new JButton(STRINGS[19]);
      this.accepted = false;

      try {
         JTabbedPane tabs = new JTabbedPane();
         // Must succeed before showDialog or the OK handler run, since both dereference
         // refractionProject.
         this.refractionProject = RefractionSession.getInstance();
         this.delayTimeSettings = this.refractionProject.getDelayTimeRecord();
         this.delayTimeCalculator = this.delayTimeSettings.getCalculator();
         this.getContentPane().setLayout(new BorderLayout());
         LinearLayoutWidget last_col_p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         GridLayoutWidget shotFilterPanel = last_col_p.createGridLayoutWidget(0, STRINGS[4], 0);
         int oc = 0;
         shotFilterPanel.addSimple(oc++, new JLabel(STRINGS[1]), this.velocityField);
         shotFilterPanel.addSimple(oc++, new JLabel(STRINGS[8]), this.gridSpacingField);
         shotFilterPanel.addSimple(oc++, new JLabel(""), this.firstBreaksCheckBox);
         shotFilterPanel.addSimple(oc++, new JLabel(STRINGS[26]), this.scaleField);
         GridLayoutWidget refractionPanel = last_col_p.createGridLayoutWidget(0, STRINGS[48], 0);
         refractionPanel.createLabel(STRINGS[43], 0, 1);
         refractionPanel.createLabel(STRINGS[17], 0, 2);
         // Grid row 0 holds the two column headers added just above, so the per-row widgets start
         // at grid row 1.
         int tabRow = 1;

         generalTab: {
            for(int row = 0; row < this.rowCount; ++row) {
               String rowNumStr = String.valueOf(row + 1);
               JCheckBox rowCheck = new JCheckBox(STRINGS[32] + rowNumStr);
               JTextField startField = new JTextField(STRINGS[47]);
               JTextField endField = new JTextField(STRINGS[29]);
               this.rowCheckBoxes.add(rowCheck);
               this.rowStartFields.add(startField);
               this.rowEndFields.add(endField);
               refractionPanel.addComponent(rowCheck, tabRow, 0);
               refractionPanel.addComponent(startField, tabRow, 1);
               refractionPanel.addComponent(endField, tabRow, 2);
               ++tabRow;
               // Without sessions only the first row is built and the general tab is left out.
               if (sessions == null) {
                  break generalTab;
               }
            }

            GridLayoutWidget defaultPanel = last_col_p.createGridLayoutWidget(0, STRINGS[18], 0);
            oc = 0;
            defaultPanel.addComponent(this.defaultCheckBox, oc++, 0);
            // Starts selected, but only when the general tab is built.
            this.defaultCheckBox.setSelected(true);
            last_col_p.addStretch(10);
            tabs.addTab(STRINGS[36], last_col_p);
         }

         LinearLayoutWidget advancedPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
         LinearLayoutWidget upholePanel = advancedPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[9], 0);
         upholePanel.addComponent(this.uphole1CheckBox, 0);
         upholePanel.addComponent(this.uphole2CheckBox, 0);
         upholePanel.addComponent(this.uphole3CheckBox, 0);
         // All three uphole check boxes start selected.
         this.uphole1CheckBox.setSelected(true);
         this.uphole2CheckBox.setSelected(true);
         this.uphole3CheckBox.setSelected(true);
         GridLayoutWidget correctionPanel = advancedPanel.createGridLayoutWidget(0, STRINGS[34], 0);
         correctionPanel.addSimple(0, new JLabel(""), this.upholeCheckBox);
         correctionPanel.addSimple(1, new JLabel(STRINGS[49]), this.offsetField);
         correctionPanel.addSimple(2, new JLabel(STRINGS[44]), this.velocityLimitField);
         advancedPanel.addComponent(this.smoothCheckBox, 0);
         this.smoothCheckBox.setSelected(true);
         // The radio options are the descriptions of the first three DelayModeOption constants in
         // declaration order. The index this widget reports is therefore what getDelayTimeMethod
         // and DelayMode.fromIndex translate back into an option.
         this.upholeMethodWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[5], DelayModeOption.values()[0].Description, DelayModeOption.values()[1].Description, DelayModeOption.values()[2].Description);
         advancedPanel.addComponent(this.upholeMethodWidget, 0);
         this.fallbackMethodWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[0], STRINGS[6], STRINGS[7]);
         advancedPanel.addComponent(this.fallbackMethodWidget, 0);
         JLabel label1 = new JLabel(STRINGS[31]);
         LinearLayoutWidget scale_controls_p = advancedPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[10], 0);
         scale_controls_p.addComponent(label1, 0);
         scale_controls_p.addHorzPair(new JLabel(STRINGS[38]), 0, this.delayTimeTextField, 8);
         label1 = new JLabel(STRINGS[41]);
         scale_controls_p = advancedPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[15], 0);
         scale_controls_p.addComponent(this.filterCheckBox, 0);
         scale_controls_p.addComponent(label1, 0);
         scale_controls_p.addHorzPair(new JLabel(STRINGS[42]), 0, this.minDelayField, 8);
         LinearLayoutWidget horizontal_panel = advancedPanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[46], 0);
         horizontal_panel.addComponent(this.softwareRadio, 0);
         horizontal_panel.addComponent(this.upholeRadio, 0);
         horizontal_panel.addHorzPair(new JLabel(STRINGS[11]), 0, this.shiftField, 5);
         // The ButtonGroup makes the uphole and software radios mutually exclusive, so exactly one
         // stays selected once the software radio is preselected below.
         this.methodGroup.add(this.upholeRadio);
         this.methodGroup.add(this.softwareRadio);
         this.softwareRadio.setSelected(true);
         this.softwareRadio.addActionListener(this);
         this.upholeRadio.addActionListener(this);
         // The software radio is preselected, so the shift field starts disabled. actionPerformed
         // re-evaluates this on every radio or button event.
         this.shiftField.setEnabled(this.upholeRadio.isSelected());
         advancedPanel.addStretch(10);
         tabs.addTab(STRINGS[2], advancedPanel);
         LinearLayoutWidget btn_panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         btn_panel.addComponent(this.okButton, 0);
         btn_panel.addComponent(this.cancelButton, 0);
         btn_panel.addStretch(10);
         this.okButton.addActionListener(this);
         this.cancelButton.addActionListener(this);
         // The tabs and the button row are added with BorderLayout constraints taken from the
         // string table.
         this.getContentPane().add(tabs, STRINGS[45]);
         this.getContentPane().add(btn_panel, STRINGS[20]);
         this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         // The value 1 is WindowConstants.HIDE_ON_CLOSE. Closing the window only hides the dialog
         // and leaves accepted false.
         this.setDefaultCloseOperation(1);
         // Packing before setLocationRelativeTo(null) lets the dialog be centred on screen using
         // its final size.
         this.pack();
         this.setTitle(STRINGS[21]);
         this.setLocationRelativeTo(null);
      } catch (Exception exception) {
         ExceptionMonitor.add(exception);
      }

   }

   public void showDialog() {
      try {
         // Cleared on each show so that an OK from an earlier showing does not carry over.
         this.accepted = false;
         DelayModeOption delayMode = this.refractionProject.getDelayModeOption();
         // Converts the session's stored mode into a radio index, the reverse of the
         // DelayMode.fromIndex call in the OK handler.
         int selectedIndex = DelayMode.indexOf(delayMode);
         this.upholeMethodWidget.selectIndex(selectedIndex);
         this.delayTimeTextField.setText(Integer.toString(this.refractionProject.getDelayTimeValue()));
         // The dialog is application-modal, so this call blocks until OK or Cancel disposes it or
         // the window is closed. requestFocus runs only after that.
         this.setVisible(true);
         this.requestFocus();
      } catch (Exception exception) {
         ExceptionMonitor.add(exception);
      }

   }

   public void handleGenericObjectListener(Object o1, Object o2) {
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      try {
         // Runs for every event, so clicking either radio immediately enables or disables the
         // shift field.
         this.shiftField.setEnabled(this.upholeRadio.isSelected());
         if (event.getSource() == this.okButton) {
            int selectedIndex = this.upholeMethodWidget.getSelectedIndex();
            DelayModeOption delayMode = DelayMode.fromIndex(selectedIndex);
            this.refractionProject.setDelayModeOption(delayMode);
            // The text is parsed as an integer through Tools_Widget.extractInteger with fixed
            // arguments 4, 1 and 11 before it is stored on the session.
            int delayTimeValue = Tools_Widget.extractInteger(this.delayTimeTextField, 4, 1, 11);
            this.refractionProject.setDelayTimeValue(delayTimeValue);
            // Set before dispose, so the caller that was blocked in showDialog sees true once
            // setVisible returns.
            this.accepted = true;
            this.dispose();
         }

         // Cancel only disposes, so nothing is written to the session and accepted stays false.
         if (event.getSource() == this.cancelButton) {
            this.dispose();
         }
      } catch (Exception exception) {
         ExceptionMonitor.add(exception);
      }

   }
}
