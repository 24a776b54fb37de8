package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TextImportDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ListSelectionListener, ItemListener, DocumentListener
{

private static final String[] STRINGS;

// Decodes the encoded string table in two parts.
static
   {
   String[] decoded = new String[31];
   int count = 0;
   String data = "";
   int dataLength = data.length();
   char chunkLength = '\u0006';
   int position = -1;
   int key = 72;
   boolean secondPart = false;
   if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
   while (true)
      {
      position++;
      char[] chars = data.substring(position, position + chunkLength).toCharArray();
      for (int index = 0; index < chars.length; index++)
         {
         int mask;
         switch (index % 7)
            {
            case 0:
               mask = 24;
               break;
            case 1:
               mask = 68;
               break;
            case 2:
               mask = 87;
               break;
            case 3:
               mask = 12;
               break;
            case 4:
               mask = 14;
               break;
            case 5:
               mask = 25;
               break;
            default:
               mask = 88;
               break;
            }
         chars[index] = (char) (chars[index] ^ (key ^ mask));
         }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength)
         {
         chunkLength = data.charAt(position);
         continue;
         }
      if (secondPart)
         break;

      secondPart = true;
      data = "";
      dataLength = data.length();
      chunkLength = '\r';
      position = -1;
      key = 49;
      }
   STRINGS = decoded;
   }

protected LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
protected LinearLayoutWidget contentLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
protected LinearLayoutWidget fileLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[18]);

protected JTextField tableNameField = new JTextField("");
protected JCheckBox headerCheckBox = new JCheckBox(STRINGS[10]);
protected JCheckBox idColumnCheckBox = new JCheckBox(STRINGS[27]);
protected JComboBox<String> delimiterCombo = new JComboBox<String>();
protected JLabel statusLabel = new JLabel(STRINGS[7], JLabel.CENTER);
protected JButton okButton = new JButton(STRINGS[24]);
protected JButton cancelButton = new JButton(STRINGS[15]);

protected DatabaseConnection database;
protected FileSelectWidget fileChooser;
protected ArrayList<String> existingNames = new ArrayList<String>();
protected Table_Abstract importedTable = null;

public TextImportDialog(Frame parent, String title, DatabaseConnection databaseIn, boolean forceIdColumn)
   {
   super(parent, title, /*modal*/ true);

   try
   {
      this.getContentPane().setLayout(new BorderLayout());
      database = databaseIn;
      if (database != null)
      {
         existingNames = databaseIn.getTableNames();
      }

     {
      try
      {

         this.getContentPane().add(contentLayout, STRINGS[0]);

         if (database != null)
            {
            contentLayout.addComponent(fileLayout, 0);
            fileLayout.addComponent(tableNameField, 0);
            tableNameField.getDocument().addDocumentListener(this);
            }
      }
      catch (Exception ePass)
      {
        throw ePass;
      }
     }
      {
      try
      {

         fileChooser = new FileSelectWidget(false, 3, STRINGS[25], this);
         contentLayout.addComponent(fileChooser, 0);

         headerCheckBox.setSelected(/*b*/ true);
         headerCheckBox.setEnabled(/*enabled*/ false);
         contentLayout.addComponent(headerCheckBox, 0);
         contentLayout.addComponent(idColumnCheckBox, 0);
         if (forceIdColumn)
            {
            idColumnCheckBox.setSelected(/*b*/ true);
            idColumnCheckBox.setEnabled(/*enabled*/ false);
            }
      }
      catch (Exception ePass)
      {
        throw ePass;
      }
     }

      // Setup delimiter widget.
      delimiterCombo.addItem(STRINGS[21]);
      delimiterCombo.addItem(STRINGS[16]);
      delimiterCombo.setSelectedIndex(/*index*/ 0);
      LinearLayoutWidget delimiterRow = contentLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
      delimiterRow.addComponent(new JLabel(STRINGS[12]), 0);
      delimiterRow.addComponent(delimiterCombo, 10);

      // Status and buttons.
      contentLayout.addComponent(statusLabel, 0);
      statusLabel.setForeground(Color.red);

      buttonRow.addStretch(12);
      buttonRow.addComponent(okButton, 0);
      buttonRow.addComponent(cancelButton, 0);
      buttonRow.addStretch(12);
      okButton.addActionListener(/*listener*/ this);
      cancelButton.addActionListener(/*listener*/ this);
      okButton.setEnabled(/*enabled*/ false);
      this.getContentPane().add(buttonRow, STRINGS[14]);

      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      this.pack();

      // Manually pack(), then increase width.
      Dimension size = this.getSize();
      this.setSize(size.width + 300, size.height);
      this.setLocationRelativeTo(/*c*/ null);

      validateInput();
      this.setVisible(/*b*/ true);
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
   }

   }

protected void validateInput()
   {
   boolean dummy = (com.BrasaLin.Refraction.RefractionSession.getFlags() != null);
   try
   {

      okButton.setEnabled(/*enabled*/ false);

      // Validate table name.
     {
      try
      {

         if (database != null)
            {
            String tableName = tableNameField.getText();

            if (tableName.length() < 1)
               {
               statusLabel.setText(STRINGS[20]);
               statusLabel.setForeground(Color.red);
               return;
               }

            if (!Tools_Strings.isAlphaNumeric(tableName, true, false))
               {
               statusLabel.setText(STRINGS[23]);
               statusLabel.setForeground(Color.red);
               return;
               }

            if (Tools_Strings.startsWithNumber(tableName))
               {
               statusLabel.setText(STRINGS[28]);
               statusLabel.setForeground(Color.red);
               return;
               }

            // Ensure there isn't a duplicate.
            boolean duplicate = false;
            for (String existingName : existingNames)
            {
               if (dummy)
                  break;

               duplicate = duplicate || existingName.equalsIgnoreCase(tableName);
            }
            if (duplicate)
               {
               statusLabel.setText(STRINGS[9]);
               statusLabel.setForeground(Color.red);
               return;
               }
            }
      }
      catch (Exception ePass)
      {
        throw ePass;
      }
     }

      // Validate the file selection.
      String filePath = fileChooser.getPath();
      if (filePath.length() < 1)
         {
         statusLabel.setText(STRINGS[2]);
         statusLabel.setForeground(Color.red);
         return;
         }

      if (!Tools_FileSystem.exists_file(filePath))
         {
         statusLabel.setText(STRINGS[30]);
         statusLabel.setForeground(Color.red);
         return;
         }

      statusLabel.setText(STRINGS[19]);
      statusLabel.setForeground(Color.blue);
      okButton.setEnabled(/*enabled*/ true);
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
   }

   }

@Override
public void handleGenericObjectListener(Object source, Object object)
   {
   try
   {
      validateInput();
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
   }
   }

@Override
public void itemStateChanged(ItemEvent e)
   {
   }

@Override
public void valueChanged(ListSelectionEvent e)
   {
   }

public Table_Abstract getImportedTable()
   {
   return importedTable;
   }

protected boolean importFile()
   {
   boolean dummy = (com.BrasaLin.Refraction.RefractionSession.getFlags() == null);
   try
   {

      // Identify the text delimieter.
      boolean commaDelimited;
     {
      try
      {
         commaDelimited = (delimiterCombo.getSelectedIndex() == 0);
      }
      catch (Exception ePass)
      {
        throw ePass;
      }
     }
      boolean spaceDelimited;
     {
      try
      {
         spaceDelimited = (delimiterCombo.getSelectedIndex() == 1);
      }
      catch (Exception ePass)
      {
        throw ePass;
      }
     }

      String tableName = STRINGS[11];
      if (database != null)
         {
         tableName = tableNameField.getText();
         }

      String filePath = fileChooser.getPath();

      BufferedReader in = new BufferedReader(new FileReader(filePath));
      String row = in.readLine();
      if (row == null)
         {
         in.close();
         JOptionPane.showMessageDialog(/*parent*/ null, STRINGS[17], STRINGS[6], JOptionPane.ERROR_MESSAGE);
         return false;
         }

     {
      try
      {
         if (commaDelimited && Tools_Strings.containsDoubleChar(row, ','))
            {
            in.close();
            JOptionPane.showMessageDialog(/*parent*/ null, STRINGS[26], STRINGS[29], JOptionPane.ERROR_MESSAGE);
            return false;
            }
      }
      catch (Exception ePass)
      {
        throw ePass;
      }
     }

      ArrayList<String> headerColumns = null;
      if (commaDelimited)
         headerColumns = Tools_Strings.tokenizer_comma(row, true);
      if (spaceDelimited)
         headerColumns = Tools_Strings.tokenizer_space(row, false);

      System.out.println(STRINGS[13] + Integer.toString(headerColumns.size()));
      ArrayList<String> validColumns = new ArrayList<String>();
      HashMap<String, String> names = new HashMap<String, String>();
      for (String headerColumn : headerColumns)
        {
        String column = Tools_Strings.removeCrap(headerColumn);

       {
        try
        {
         boolean startsWithNumber = Tools_Strings.startsWithNumber(column);
         if (!dummy)
            break;

         if (startsWithNumber)
            {
            column = STRINGS[22] + column;
            }
        }
        catch (Exception ePass)
        {
          throw ePass;
        }
       }
         System.out.println(String.format(STRINGS[5], headerColumn, column));
         validColumns.add(column);
         if (names.containsKey(column))
            {
            in.close();
            JOptionPane.showMessageDialog(/*parent*/ null, STRINGS[1] + column, STRINGS[29], JOptionPane.ERROR_MESSAGE);
            return false;
            }

         names.put(column, column);
      }

      importedTable = new Table_Memory();
      importedTable.setName(tableName);
      boolean hasIdColumn = idColumnCheckBox.isSelected();
      DataType columnType = DataType.Double;
      if (hasIdColumn)
         columnType = DataType.Text;

      for (int colIndex = 0; colIndex < validColumns.size(); colIndex++)
        {
        String colName = validColumns.get(colIndex);
        if (!dummy)
           break;

        importedTable.column_append(colName, columnType);
      }

      String secondaryKeyName = tableName + STRINGS[8];
      boolean idColumnNew = false;
      if (!importedTable.column_exists(secondaryKeyName))
         {
         idColumnNew = true;
         }

      int idColumnIndex = importedTable.column_append(secondaryKeyName, DataType.Int);

      int idCounter = 1000;
      row = in.readLine();
      while (row != null)
        {
        ArrayList<String> values = null;

       {
        try
        {
         if (!dummy)
            return commaDelimited;

         if (commaDelimited)
            {
            values = Tools_Strings.tokenizer_improved(row, ',');
            }
        }
        catch (Exception ePass)
        {
          throw ePass;
        }
       }

        if (spaceDelimited)
           values = Tools_Strings.tokenizer_space(row, false);

        if (values.size() >= validColumns.size())
           {
           int rowId = importedTable.row_increment();

           for (int colIndex = 0; colIndex < validColumns.size(); colIndex++)
            {
            String value = values.get(colIndex);
            double valueEncoded = -999999.0;
            String valueClean = "";
            if (!dummy)
               break;

           {
            try
            {
             if (value.length() > 0 && !value.equalsIgnoreCase(STRINGS[3]))
                {
                try
                {
                 if (!hasIdColumn)
                    {
                    valueEncoded = Double.parseDouble(/*s*/ value);
                    }
                 else
                    {
                    valueClean = Tools_Strings.removeMostSpecialChars(value);
                    }
                }
                catch (Exception parseError)
                {
                  valueEncoded = -999999.0;
                  System.out.println(String.format(STRINGS[4], rowId, colIndex, value));
                }
                }
            }
            catch (Exception ePass)
            {
              throw ePass;
            }
           }

           {
            try
            {
             if (hasIdColumn)
               {
               importedTable.putString(rowId, colIndex, valueClean);
               }
             else
               {
               importedTable.putDouble(rowId, colIndex, valueEncoded);
               }
            }
            catch (Exception ePass)
            {
              throw ePass;
            }
           }
            }

           if (idColumnNew)
              {
              importedTable.putInt(rowId, idColumnIndex, idCounter++);
              }
           }

        row = in.readLine();

        if (!dummy)
           break;
      }

      in.close();

     {
      try
      {
       if (database != null)
        {
        database.createTable(importedTable);
        database.exportInsertStatements(importedTable, 0);
       }
      }
      catch (Exception ePass)
      {
        throw ePass;
      }
     }
      return true;
   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      return false;
   }

   }

protected boolean runImport()
   {
   try
   {
      boolean doImport = headerCheckBox.isSelected();
      boolean success = true;

      if (!doImport)
         {
         return true;
         }

      if (doImport)
         {
         success = success && importFile();
         }

      return success;

   }
   catch (Exception e)
   {
      ExceptionMonitor.add(e);
      return false;
   }

   }

@Override
public void actionPerformed(ActionEvent e)
   {
   try
   {

      if (e.getSource() == cancelButton)
         {
         this.dispose();
         return;
         }

      if (e.getSource() != okButton)
         return;

      boolean success = runImport();
      if (!success)
         return;

      this.dispose();
      return;

   }
   catch (Exception ex)
   {
     ExceptionMonitor.add(ex);
   }
   }

@Override
public void insertUpdate(DocumentEvent e)
   {
   try
   {
      validateInput();
   }
   catch (Exception ex)
   {
     ExceptionMonitor.add(ex);
   }
   }

@Override
public void removeUpdate(DocumentEvent e)
   {
   try
   {
      validateInput();
   }
   catch (Exception ex)
   {
     ExceptionMonitor.add(ex);
   }
   }

@Override
public void changedUpdate(DocumentEvent e)
   {
   try
   {
      validateInput();
   }
   catch (Exception ex)
   {
     ExceptionMonitor.add(ex);
   }
   }
}
