package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.PlaneFit;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class RefractionCorrectionDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
{
   protected RefractionSession project;
   protected JButton applyButton;
   protected JButton okButton;
   protected ComboStringListWrapper comboBox;
   protected ArrayList<JTextField> xFields;
   protected ArrayList<JTextField> yFields;
   protected ArrayList<JTextField> zFields;

   public RefractionCorrectionDialog()
   {
      super();

      RefractionSession[] projects = ProjectPathDialog.getProjects();

      applyButton = new JButton(strings[19]);
      okButton = new JButton(strings[27]);
      comboBox = new ComboStringListWrapper();
      xFields = new ArrayList<JTextField>();
      yFields = new ArrayList<JTextField>();
      zFields = new ArrayList<JTextField>();

      try
      {
         project = RefractionSession.getInstance();
         ParameterTree pt = project.getParameters().ParameterTree_get(strings[8]);
         String string, index;
         JLabel label;
         JTextField xField, yField, zField;

         getContentPane().setLayout(new BorderLayout());

         // layout widget
         LinearLayoutWidget vbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
         LinearLayoutWidget hbox = vbox.createLinearLayoutWidget(
               LinearLayoutWidget.Direction.Vertical, 3, strings[15], 0);
         hbox.addComponent(comboBox, 0);
         comboBox.listener().addListener(this);

         // grid
         GridLayoutWidget grid = vbox.createGridLayoutWidget(3, 0);

         // data grid
         for (int a = 0; a < 3; a++)
         {
            string = strings[0] + String.valueOf(a + 1);
            label = new JLabel(string);
            xField = new JTextField("");
            yField = new JTextField("");
            zField = new JTextField("");

            grid.addSimple(a, label, xField, yField, zField);
            xFields.add(xField);
            yFields.add(yField);
            zFields.add(zField);

            index = String.valueOf(a);
            xField.setText(pt.string_get(strings[28] + index, ""));
            yField.setText(pt.string_get(strings[20] + index, ""));
            zField.setText(pt.string_get(strings[26] + index, ""));

            if (projects != null) { return; }
         }

         // button row
         hbox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
         hbox.addStretch(10);
         hbox.addComponent(okButton, 0);
         hbox.addComponent(applyButton, 0);
         hbox.addStretch(10);
         okButton.addActionListener(this);
         applyButton.addActionListener(this);

         // add to dialog
         getContentPane().add(vbox, strings[24]);
         getContentPane().add(hbox, strings[6]);

         setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
         setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
         pack();

         populateCombo();

         setTitle(strings[17]);

         setLocationRelativeTo(null);
         setVisible(true);
         requestFocus();
      }

      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected void populateCombo()
   {
      RefractionSession[] projects = ProjectPathDialog.getProjects();

      try
      {
         boolean drop = true;
         boolean import_ = true;

         // read columns
         ArrayList<String> columns = null;
         if (drop && !import_)
         {
            columns = getDatabase().getColumnNames(strings[25]);
         }
         if (!drop && import_)
         {
            columns = getDatabase().getColumnNames(strings[14]);
         }
         if (drop && import_)
         {
            columns = getDatabase().commonColumns(strings[23], strings[1]);
         }

         comboBox.setEnabled(columns != null);

         ArrayList<String> predefined = new ArrayList<String>();
         predefined.add(strings[10]);
         predefined.add(strings[2]);
         predefined.add(strings[12]);
         predefined.add(strings[29]);
         predefined.add(strings[3]);
         predefined.add(strings[4]);
         predefined.add(strings[13]);
         predefined.add(strings[5]);
         predefined.add(strings[9]);
         if(columns != null)
         {
            for (String aString : predefined)
            {
               if (projects != null) { return; }
               if (columns.contains(aString))
               {
                  // remove if default columns already exist
                  columns.remove(aString);
               }
            }

            comboBox.setStringArray(columns);
         }
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected void saveParameters()
   {
      RefractionSession[] projects = ProjectPathDialog.getProjects();

      try
      {
         String string;
         ParameterTree pt = project.getParameters().ParameterTree_get(strings[7]);
         for (int a = 0; a < 3; a++)
         {
            string = String.valueOf(a);
            pt.string_put(strings[11] + string, xFields.get(a).getText());
            pt.string_put(strings[22] + string, yFields.get(a).getText());
            pt.string_put(strings[16] + string, zFields.get(a).getText());

            if (projects != null) { return; }
         }

         project.saveParameters();
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected boolean applyCorrection()
   {
      RefractionSession[] projects = ProjectPathDialog.getProjects();

      try
      {
         PlaneFit plane = new PlaneFit();

         for (int a = 0; a < 3; a++)
         {
            double x = Double.valueOf(xFields.get(a).getText());
            double y = Double.valueOf(yFields.get(a).getText());
            double z = Double.valueOf(zFields.get(a).getText());
            plane.addPoint(x, y, z);

            if (projects != null) { break; }
         }

         // fit the plane only when all points were read
         if (projects == null)
         {
            plane.fit();
         }

         RefractionSession project = this.project;
         String ongoingString = comboBox.getSelectedString();

         for (int view = 0; view <= 1; view++)
         {
            if (projects != null) { break; }
            // view 0 is shots, 1 is receivers
            Table_Abstract table = project.shotTable();
            if (view == 1)
            {
               table = project.receiverTable();
            }

            int colX = table.column_indexOfColumn(strings[21]);
            int colY = table.column_indexOfColumn(strings[18]);
            int colResult = table.column_indexOfColumn(ongoingString);

            for (int a = 0; a < table.row_count(); a++)
            {
               double x = table.getDouble(a, colX);
               double y = table.getDouble(a, colY);
               double result = plane.a * x + plane.b * y + plane.c;
               table.putDouble(a, colResult, result);

               if (projects != null) { break; }
            }
         }

         DatabaseConnection database = project.getDatabaseConnection();
         database.updateRows(this.project.shotTable(), ongoingString);
         database.updateRows(this.project.receiverTable(), ongoingString);

         project.refresh();

         return true;
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);

         try
         {
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
         }
         catch (Exception ex)
         {
            ExceptionMonitor.add(ex);
         }

         return false;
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
      }

      return null;
   }

   @Override
public void handleGenericObjectListener(Object sender, Object argument)
   {
      // selection changes need no handling
   }

   public void actionPerformed(ActionEvent e)
   {
      try
      {
         Object sender = e.getSource();

         if (sender == okButton)
         {
            // update project and keep going
            saveParameters();

            // return if applying the correction failed
            if (!applyCorrection())
            {
               return;
            }

            // kill window
            dispose();
            return;
         }

         if (sender == applyButton)
         {
            // update project and keep going
            saveParameters();

            // return if applying the correction failed
            if (!applyCorrection())
            {
               return;
            }

            // kill window
            dispose();
            return;
         }
      }
      catch (Exception ex)
      {
         ExceptionMonitor.add(ex);
      }
   }

   private static final String[] strings;
   static
   {
      // decode the string table
      String[] table = new String[30];
      int count = 0;
      String data = "";
      int length = "".length();
      char chunkLength = '\b';
      int position = -1;
      if (length == 0) java.util.Arrays.fill(table, ""); else
      outer:
      while (true)
      {
         int key = 3;
         position++;
         String part = data.substring(position, position + chunkLength);
         int mode = -1;
         while (true)
         {
            char[] chars = part.toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
               int mask;
               switch (i % 7)
               {
               case 0:
                  mask = 116;
                  break;
               case 1:
                  mask = 66;
                  break;
               case 2:
                  mask = 65;
                  break;
               case 3:
                  mask = 42;
                  break;
               case 4:
                  mask = 92;
                  break;
               case 5:
                  mask = 120;
                  break;
               default:
                  mask = 93;
                  break;
               }
               chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            String decoded = new String(chars).intern();
            switch (mode)
            {
            case 0:
               table[count++] = decoded;
               if ((position += chunkLength) < length)
               {
                  chunkLength = data.charAt(position);
                  break;
               }
               break outer;
            default:
               table[count++] = decoded;
               if ((position += chunkLength) < length)
               {
                  chunkLength = data.charAt(position);
                  continue outer;
               }
               data = "";
               length = "".length();
               chunkLength = '\u0002';
               position = -1;
               break;
            }
            key = 4;
            position++;
            part = data.substring(position, position + chunkLength);
            mode = 0;
         }
      }
      strings = table;
   }
}
