/*
 * Builds a modal dialog that copies one column's values from a source table into a column of a
 * target table, matching rows by an integer id. Each table combo drives its column combo through
 * handleGenericObjectListener, and the two check boxes decide which column-name list
 * RefractionSession supplies and which copy passes run. showDialog rebuilds both column lists
 * before showing the dialog. The run button asks for confirmation, then calls copyColumnToTable
 * once per checked box. Each pass reads target and source rows through their DatabaseConnection
 * and writes the target back with updateRows, and errors go to ExceptionMonitor.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnCopyDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

   /**
    * Both buttons are routed to actionPerformed by the constructor.
    */
   protected JButton runButton=new JButton(labels[15]), closeButton=new JButton(labels[8]);

   /**
    * The first pair picks the source table and column, the second pair the target;
    * copyColumnToTable reads all four selections at the moment it runs.
    */
   protected ComboStringListWrapper firstColumnCombo=new ComboStringListWrapper(),
           firstTableCombo=new ComboStringListWrapper(),
           secondColumnCombo=new ComboStringListWrapper(),
           secondTableCombo=new ComboStringListWrapper();

   protected JButton firstTableButton, secondTableButton;

   /**
    * Both start checked; together they choose the column-name lookup in the refresh methods and
    * which copy passes the run button performs.
    */
   protected JCheckBox includeCheckBox=new JCheckBox(labels[21]),
           overwriteCheckBox=new JCheckBox(labels[25]);

   /**
    * Filled once by the static block below and indexed throughout for captions, titles, messages
    * and SQL format templates.
    */
   private static final String[] labels;

   // label texts are stored encoded and decoded once when the class is loaded
   static {
      // The array must hold every index the class reads, and the highest one used is 26.
      String[] decoded=new String[27];
      int count=0;
      String source="";
      int sourceLength="".length();
      // Each encoded chunk is preceded by one char giving its length; this value is the length of
      // the first chunk.
      char chunkLength='\b';
      int position=-1;
      if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); labels=decoded; } else
      outer:
      while(true) {
         // Each char is XORed with seed^key, where key cycles through seven values by position
         // modulo 7, so applying the same step again restores the original char.
         int seed=105;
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
                     key=29;
                     break;
                  case 1:
                     key=7;
                     break;
                  case 2:
                     key=114;
                     break;
                  case 3:
                     key=96;
                     break;
                  case 4:
                     key=40;
                     break;
                  case 5:
                     key=109;
                     break;
                  default:
                     key=119;
                     break;
               }
               chars[index]=(char)(chars[index]^(seed^key));
               index++;
            }
            String value=new String(chars).intern();
            // Stage -1 handles the first source string; when it runs out, a second source is
            // loaded with seed 45, and stage 0 reads it to its end before assigning labels.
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
                  chunkLength='\u0017';
                  position=-1;
                  break;
            }
            seed=45;
            position++;
            chunk=source.substring(position,position+chunkLength);
            stage=0;
         }
      }
   }

   /**
    * _name is handed to both table combos as the preferred selection before their name lists are
    * filled.
    */
   public ColumnCopyDialog(String _name) {
      try {
         getContentPane().setLayout(new BorderLayout());
         LinearLayoutWidget vl=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
         GridLayoutWidget grid=vl.createGridLayoutWidget(3,labels[3],0);
         grid.addSimple(0,new JLabel(labels[19]),firstTableCombo);
         grid.addSimple(1,new JLabel(labels[17]),firstColumnCombo);
         grid=vl.createGridLayoutWidget(3,labels[20],0);
         grid.addSimple(0,new JLabel(labels[4]),secondTableCombo);
         grid.addSimple(1,new JLabel(labels[1]),secondColumnCombo);
         // Selection changes in either table combo reach handleGenericObjectListener, which
         // rebuilds only that combo's column list.
         firstTableCombo.listener().addListener(this);
         secondTableCombo.listener().addListener(this);
         firstTableCombo.setPreferredSelected(_name);
         secondTableCombo.setPreferredSelected(_name);
         // One name list from the session is shared by both table combos.
         ArrayList<String> tableNames=RefractionSession.getInstance().getTableNames();
         firstTableCombo.setStringArray(tableNames);
         secondTableCombo.setStringArray(tableNames);
         LinearLayoutWidget hl=vl.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,labels[11],0);
         hl.addComponent(includeCheckBox,0); hl.addComponent(overwriteCheckBox,0);
         // Both boxes start checked, so the first refresh of each column list uses
         // getColumnNames(name,true).
         includeCheckBox.setSelected(true); overwriteCheckBox.setSelected(true);
         includeCheckBox.addActionListener(this); overwriteCheckBox.addActionListener(this);
         hl=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
         hl.addComponent(runButton,0); hl.addComponent(closeButton,0);
         runButton.addActionListener(this); closeButton.addActionListener(this);
         hl.addStretch(10);
         getContentPane().add(vl,labels[2]); getContentPane().add(hl,labels[26]);
         // Because the dialog is application-modal, setVisible in showDialog blocks the caller
         // until the dialog is hidden or disposed.
         setModalityType(ModalityType.APPLICATION_MODAL);
         setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
         // After pack computes the natural size, the width is widened by 100 pixels and the height
         // is kept.
         pack(); setSize(getSize().width+100,getSize().height);
         setTitle(labels[7]); setLocationRelativeTo(null);
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   /**
    * The source identifies which table combo changed; each branch refreshes just its own column
    * list and returns.
    */
   public void handleGenericObjectListener(Object _source,Object _data) {
      // Use this method to catch the results of any listener objects in the dialog
      try {
         if(_source==secondTableCombo) { refreshSecondColumns(); return; }
         if(_source==firstTableCombo) { refreshFirstColumns(); return; }
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   /**
    * Reloads table names into both combos from the session; the column lists are not rebuilt here.
    */
   protected void reloadStringArrays() {
      try {
         ArrayList<String> tableNames=RefractionSession.getInstance().getTableNames();
         firstTableCombo.setStringArray(tableNames);
         secondTableCombo.setStringArray(tableNames);
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   /**
    * The check boxes choose the list. Both checked uses getColumnNames(name,true), include only
    * uses getIncludeColumnNames, and overwrite only uses getOverwriteColumnNames. With neither
    * checked the combo is left empty. Only this method updates the run button, which is enabled
    * when at least one box is checked.
    */
   protected void refreshFirstColumns() {
      try {
         firstColumnCombo.removeAllItems();
         String name=firstTableCombo.getSelectedString();
         ArrayList<String> columnNames=null;
         if(includeCheckBox.isSelected()&&overwriteCheckBox.isSelected()) columnNames=RefractionSession.getInstance().getColumnNames(name,true);
         if(includeCheckBox.isSelected()&&!overwriteCheckBox.isSelected()) columnNames=RefractionSession.getInstance().getIncludeColumnNames(name);
         if(!includeCheckBox.isSelected()&&overwriteCheckBox.isSelected()) columnNames=RefractionSession.getInstance().getOverwriteColumnNames(name);
         if(columnNames!=null) firstColumnCombo.setStringArray(columnNames);
         runButton.setEnabled(includeCheckBox.isSelected()||overwriteCheckBox.isSelected());
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   /**
    * Uses the same check-box rules as refreshFirstColumns for the target column list, but leaves
    * the run button alone.
    */
   protected void refreshSecondColumns() {
      try {
         secondColumnCombo.removeAllItems();
         String name=secondTableCombo.getSelectedString();
         ArrayList<String> columnNames=null;
         if(includeCheckBox.isSelected()&&overwriteCheckBox.isSelected()) columnNames=RefractionSession.getInstance().getColumnNames(name,true);
         if(includeCheckBox.isSelected()&&!overwriteCheckBox.isSelected()) columnNames=RefractionSession.getInstance().getIncludeColumnNames(name);
         if(!includeCheckBox.isSelected()&&overwriteCheckBox.isSelected()) columnNames=RefractionSession.getInstance().getOverwriteColumnNames(name);
         if(columnNames!=null) secondColumnCombo.setStringArray(columnNames);
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   /**
    * Empty hook that showDialog calls before rebuilding the column lists; subclasses can override
    * it to set state first.
    */
   protected void prepare() { }

   public void showDialog() {
      try {
         // The column lists are rebuilt on every show, so they follow the current check boxes and
         // session tables.
         prepare(); refreshFirstColumns(); refreshSecondColumns();
         setVisible(true); requestFocus();
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

   /**
    * _columnName selects the pass: it is formatted into both SQL templates and, with a label
    * suffix, names the id column. Target rows are loaded and indexed by id. Each source row's
    * value is then written into the target row with the same id, and the whole target table is
    * written back for targetColumn. Exceptions are logged and rethrown, so actionPerformed skips
    * any later pass and the success message.
    */
   protected void copyColumnToTable(String _columnName) throws Exception {
      // stopEarly is true whenever RefractionSession.getFlags() returns non-null; each loop then
      // returns after its first row, before updateRows is reached.
      final boolean stopEarly=RefractionSession.getFlags()!=null;
      try {
         String targetColumn=secondColumnCombo.getSelectedString(),
                 sourceColumn=firstColumnCombo.getSelectedString(),
                 targetTableName=secondTableCombo.getSelectedString(),
                 sourceTableName=firstTableCombo.getSelectedString();
         DatabaseConnection targetConnection=RefractionSession.getInstance().getConnection(targetTableName),
                 sourceConnection=RefractionSession.getInstance().getConnection(sourceTableName);
         String sqlFrom=String.format(labels[6],_columnName,targetColumn,_columnName);
         // Fetches at most 10,000,000 rows of the target table.
         Table_Abstract table=targetConnection.queryTable(_columnName,sqlFrom,10000000);
         int idCol=table.column_indexOfColumn(_columnName+labels[14]),targetColumnIndex=table.column_indexOfColumn(targetColumn),
                 sourceColumnIndex;
         // record id -> row of the target table
         HashMap_Integer map=new HashMap_Integer();
         // When an id appears twice, the later row replaces the earlier one in the map.
         for(int row=0;row<table.row_count();row++) {
            int _id=table.getInt(row,idCol);
            map.put(_id,row);
            if(stopEarly) return;
         }
         sqlFrom=String.format(labels[9],_columnName,sourceColumn,_columnName);
         Table_Abstract sourceTable=sourceConnection.queryTable(_columnName,sqlFrom,10000000);
         idCol=sourceTable.column_indexOfColumn(_columnName+labels[13]); sourceColumnIndex=sourceTable.column_indexOfColumn(sourceColumn);
         for(int row=0;row<sourceTable.row_count();row++) {
            int _id=sourceTable.getInt(row,idCol);
            // The source id is looked up in the target map; the value is read as a double and
            // stored in that target row's targetColumn cell.
            int targetRow=map.get(_id);
            double total=sourceTable.getDouble(row,sourceColumnIndex);
            table.putDouble(targetRow,targetColumnIndex,total);
            if(stopEarly) return;
         }
         // Runs only after every source row has been copied into the in-memory target table.
         targetConnection.updateRows(table,targetColumn);
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
         throw _e;
      }
   }

   /**
    * A check-box toggle rebuilds both column lists. Run is refused with an error message when the
    * target column equals either of two reserved labels, compared without case. Otherwise it asks
    * yes/no, then runs the include pass and the overwrite pass in that order for the checked
    * boxes. The success message appears only if neither pass throws.
    */
   @Override
   public void actionPerformed(ActionEvent _ae) {
      try {
         if(_ae.getSource()==includeCheckBox||_ae.getSource()==overwriteCheckBox) { refreshFirstColumns();
         refreshSecondColumns(); return; }
         if(_ae.getSource()==runButton) {
            String secondColumn=secondColumnCombo.getSelectedString();
            if(secondColumn.equalsIgnoreCase(labels[24])||secondColumn.equalsIgnoreCase(labels[23])) {
               JOptionPane.showMessageDialog(null,labels[18],labels[12],
                       JOptionPane.ERROR_MESSAGE); return;
            } int response=JOptionPane.showConfirmDialog(null,labels[10]+secondColumn,"",JOptionPane.YES_NO_OPTION);
            if(response!=JOptionPane.YES_OPTION) return;
            if(includeCheckBox.isSelected()) copyColumnToTable(labels[22]);
            if(overwriteCheckBox.isSelected()) copyColumnToTable(labels[0]);
            JOptionPane.showMessageDialog(null,labels[16],labels[5],
                    JOptionPane.INFORMATION_MESSAGE);
         } if(_ae.getSource()==closeButton) { dispose(); }
      } catch(Exception _e) {
         ExceptionMonitor.add(_e);
      }
   }

}
