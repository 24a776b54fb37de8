/*
 * Counts how many trace records fall into each cell of the session's FieldData grid, limited to a
 * half-offset range and optionally to full-fold traces. The run button reads the range fields,
 * builds a GridBinner over the session grid and scans the session trace table, with this widget
 * receiving progress. When the scan ends, or when the enable box is toggled, the widget broadcasts
 * to its listeners. Listeners read the result through getGridIfEnabled, which hands out the grid
 * only while the box is checked.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class TraceScanWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener,
        ITraceTableScannerMonitor
{
   /**
    * Other components subscribe here to be told when a scan finishes or the enable box changes.
    */
   public GenericObjectListener getListeners() { return listeners; }

   protected GenericObjectListener listeners=new GenericObjectListener();

   /**
    * runScan checks this box itself, so a finished scan is reported as enabled.
    */
   protected JCheckBox enableCheckBox=new JCheckBox(labels[3]);

   protected JTextField minOffsetField=new JTextField(""),
           maxOffsetField=new JTextField(labels[5]);

   protected JCheckBox fullFoldOnlyCheckBox=new JCheckBox(labels[4]);

   protected JProgressBar progressBar=new JProgressBar();

   protected JButton runButton;

   /**
    * Assigned only by runScan, so it stays null until the first scan.
    */
   protected FieldData model;

   private static final String[] labels;

   // label texts are stored encoded and decoded once when the class is loaded
   static {
      // The array must hold every index the class reads, and the highest one used is 5.
      String[] decoded=new String[6];
      int count=0;
      String source="";
      int sourceLength="".length();
      char chunkLength='\n';
      int position=-1;
      if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); labels=decoded; } else
      outer:
      while(true) {
         // Same chunked XOR scheme as in ColumnCopyDialog, with its own seeds and seven-value key
         // cycle.
         int seed=49;
         position++;
         String chunk=source.substring(position,position+chunkLength);
         int stage=-1;
         while(true) {
            char[] chars=chunk.toCharArray();
            int index=0;
            while(index<chars.length) {
               int key;
               switch(index%7) {
                  case 0:
                     key=20;
                     break;
                  case 1:
                     key=21;
                     break;
                  case 2:
                     key=108;
                     break;
                  case 3:
                     key=39;
                     break;
                  case 4:
                     key=67;
                     break;
                  case 5:
                     key=124;
                     break;
                  default:
                     key=103;
                     break;
               }
               chars[index]=(char)(chars[index]^(seed^key));
               index++;
            }
            String value=new String(chars).intern();
            switch(stage) {
               case 0:
                  decoded[count++]=value;
                  if((position+=chunkLength)<sourceLength) {
                     chunkLength=source.charAt(position);
                     break;
                  }
                  labels=decoded;
                  break outer;
               default:
                  decoded[count++]=value;
                  if((position+=chunkLength)<sourceLength) {
                     chunkLength=source.charAt(position);
                     continue outer;
                  }
                  source="";
                  sourceLength="".length();
                  chunkLength='\u0012';
                  position=-1;
                  break;
            }
            seed=96;
            position++;
            chunk=source.substring(position,position+chunkLength);
            stage=0;
         }
      }
   }

   /**
    * Stacks the enable box, a grid of the two offset fields and the full-fold box, the run button
    * and the progress bar. The progress range 0 to 1000 lets setPercentDone show tenths of a
    * percent.
    */
   public TraceScanWidget(){
      super(LinearLayoutWidget.Direction.Vertical,0,null);
      try {
         addComponent(enableCheckBox,0); enableCheckBox.addActionListener(this);
         GridLayoutWidget gridLayout=createGridLayoutWidget(0,0);
         gridLayout.addSimple(0,new JLabel(labels[2]),minOffsetField);
         gridLayout.addSimple(1,new JLabel(labels[0]),maxOffsetField);
         gridLayout.addSimple(2,new JLabel(" "),fullFoldOnlyCheckBox);
         runButton=createButton(labels[1],this,0);
         addComponent(progressBar,0); progressBar.setMaximum(1000);
         progressBar.setMinimum(0); addStretch(10);
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   /**
    * _percentDone is a percentage scaled by ten: 42.5 becomes 425 on the 0 to 1000 bar.
    * paintImmediately redraws the bar during the scan rather than waiting for a later repaint.
    */
   @Override
   public void setPercentDone(double _percentDone) {
      try {
         if(progressBar!=null) { progressBar.setValue((int)(_percentDone*10.0));
         progressBar.paintImmediately(0,0,777,33); }
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   // UPDATES AND PROGRESS //
   public void setMessage(String _message) { }

   /**
    * Returns null while the box is unchecked or before any scan has run; otherwise it returns the
    * grid the last scan filled.
    */
   public FieldData getGridIfEnabled() {
      try {
         if(!enableCheckBox.isSelected()) return null; return model;
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      } return null;
   }

   /**
    * The bounds passed for the maximum depend on the parsed minimum: with a minimum of 500 they
    * are 501 and 100500. This keeps the maximum above the minimum.
    */
   protected void runScan() {
      try {
         model=RefractionSession.getInstance().getFieldData();
         enableCheckBox.setSelected(true);
         double minimumOffset=Tools_Widget.extractDouble(minOffsetField,0.0,0.0,100000.0),
                 maximumOffset=Tools_Widget.extractDouble(maxOffsetField,30000.0,minimumOffset+1.0,minimumOffset+1e5);
         GridBinner gridBinner=new GridBinner(minimumOffset,maximumOffset,fullFoldOnlyCheckBox.isSelected(),model);

         ITraceTable table=RefractionSession.getInstance().getData().traceTable();

         // The scanner calls processRow for each trace row and reports progress to this widget
         // through setPercentDone.
         gridBinner.scan(table,
                 this);
         // The bar is reset and listeners are notified only after scan returns without throwing.
         progressBar.setValue(0); listeners.broadcast(this,null);

      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   @Override
   public void actionPerformed(ActionEvent _ae) {
      try {
         if(_ae.getSource()==runButton) { runScan(); return; }
         // Sources other than the run button and the enable box are ignored; a toggle of the box
         // notifies listeners so they can re-query getGridIfEnabled.
         if(_ae.getSource()!=enableCheckBox) return; listeners.broadcast(this,null);
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   public void handleGenericObjectListener(Object _source,Object _data) { }

   // counts the traces falling into each grid cell
   protected class GridBinner extends TraceTableScanner
   {

      /**
       * Forms a half-open range: a half-offset equal to minOffset counts, and one equal to
       * maxOffset does not.
       */
      protected double minOffset=0.0,maxOffset=0.0;

      protected FieldData grid;

      /**
       * When true, rows whose flagValue is below 1.0 are skipped.
       */
      protected boolean requireFullFold=false;

      public GridBinner(double _min,double _max,boolean _fold_only,FieldData _model){
         try {
            minOffset=_min; maxOffset=_max;
            grid=_model; requireFullFold=_fold_only;
         } catch(Exception _exception) {
            ExceptionMonitor.add(_exception);
         }
      }

      /**
       * Uses halfOffset, flagValue, midX and midY from the current scanner row. With the range 0
       * to 30000, a half-offset of 30000 is rejected. setWorldLocation maps the midpoint to
       * inlineIndex and crosslineIndex. Points outside the grid are dropped, and in-grid points
       * add one to that cell's count.
       */
      @Override
      public void processRow() throws Exception {
         try {
            if(halfOffset<minOffset||halfOffset>=maxOffset) return;
            if(requireFullFold&&flagValue<1.0F) return; grid.setWorldLocation(midX,midY);
            float[][] array=grid.getValues(); int inline=grid.inlineIndex,crossline=grid.crosslineIndex;
            if(inline<0||inline>=grid.numInline()||crossline<0||crossline>=grid.numCrossline()) return;
            array[inline][crossline]++;
         } catch(Exception _exception) {
            ExceptionMonitor.add(_exception);
         }
      }

      /**
       * Counts are written directly during processRow, so there is nothing left to do at the end
       * of the scan.
       */
      @Override
      public void finish() throws Exception {

      }

   }

}
