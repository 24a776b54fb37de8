package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.StackAccumulator;
import com.BrasaLin.Stack.StackProcessor;
import com.BrasaLin.Windows.Refraction.Import.ImportWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ProcessMenu
  implements ActionListener
{
  protected JMenu    fileMenu;
  protected JMenuItem toggleItem;
  protected JMenuItem exceptionItem;
  protected JMenuItem floatTestItem;
  protected JMenuItem floatItem;
  protected JMenuItem importItem;
  protected JMenuItem stackItem;
  protected JMenuItem scanItem;
  protected JMenuItem stackSetupItem;
  protected JMenuItem createItem;
  protected JMenuItem solverTestItem;
  protected JMenuItem emptyItem;
  protected JMenuItem geometryItem;
  protected JMenuItem projectInfoItem;
  protected JMenu     testMenu;

  public ProcessMenu(JMenuBar in_menuBar)
  {
    fileMenu    = new JMenu(labels[8]);
    emptyItem   = null;
    testMenu    = new JMenu(labels[18]);
    
    try
    {
      in_menuBar.add(fileMenu);
      geometryItem    = addItem(fileMenu, labels[10]);
      projectInfoItem = addItem(fileMenu, labels[29]);
      // SEG-Y import wizard into a new project; its label was not kept in the table
      importItem      = addItem(fileMenu, null);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected JMenuItem addItem(JMenu in_menu, String in_label)
  {
    JMenuItem item = null;
    
    try
    {
      item = new JMenuItem(in_label);
      in_menu.add(item);
      item.addActionListener(this);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      item = null;
    }
    return(item);
  }

  protected void raiseTestError() throws Exception
  {
    Exception e;
    
    try
    {
      e = new Exception(labels[12]);
      throw e;
    }
    catch(Exception in_e)
    {
      ExceptionMonitor.add(in_e);
    }
  }

  public void openStack()
  {
    StackProcessor stackingWindow;
    
    try
    {
      stackingWindow = new StackProcessor();
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /*
   * Splits the traces of a SEG-Y file into three files by the type code
   * stored in each trace header.
   */
  protected void splitSegy(File in_file)
  {
    RandomAccessFile  rawFile;
    RandomAccessFile  fileA;
    RandomAccessFile  fileB;
    RandomAccessFile  fileC;
    ByteBuffer        byteBuffer;
    String            fileNameA;
    String            fileNameB;
    String            fileNameC;
    Segy              segyFile;
    Segy_FileHeader   header;
    int               traceCount;
    int               bytesPerTrace;
    int               typeOffset;
    long              fileSize;
    long              traceDataSize;
    long              startBytes;
    int               traceType;
    
    try
    {
      segyFile = new Segy();
      segyFile.setFileName(in_file.getAbsolutePath());
      
      if(segyFile.isFileOK() == true)
      {
        System.out.println(in_file.getAbsolutePath());
        header            = segyFile.binaryHeader();
        bytesPerTrace     = header.bytesPerTrace;
        traceCount        = (int)segyFile.traceCount();
        typeOffset        = 206;

        fileNameA         = labels[6] + "" + in_file.getName();
        fileNameB         = labels[7] + "" + in_file.getName();
        fileNameC         = labels[31] + "" + in_file.getName();
        byteBuffer        = ByteBuffer_Shared.buffer(0, 3600);

        rawFile           = new RandomAccessFile(in_file.getAbsolutePath(), "");
        fileSize          = rawFile.length() - 3600;
        traceDataSize     = fileSize / bytesPerTrace;

        int tracesAtATime = 5000;
        
        fileA             = new RandomAccessFile(fileNameA, labels[27]);
        fileB             = new RandomAccessFile(fileNameB, labels[26]);
        fileC             = new RandomAccessFile(fileNameC, labels[26]);
        
        int bufferSize;
        int blockTraceCount;
        int dataSize;
        
        rawFile.read(byteBuffer.array(), 0, 3600);  // copy binary header for all three
        fileA.write(byteBuffer.array(), 0, 3600);
        fileB.write(byteBuffer.array(), 0, 3600);
        fileC.write(byteBuffer.array(), 0, 3600);
        
        bufferSize = tracesAtATime * bytesPerTrace;
        byteBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
        byteBuffer.order(header.byteOrder);
        
        for(int offset = 0; offset < traceCount; offset = offset + tracesAtATime)
        {
          int lastTrace;
          
          lastTrace     = offset + tracesAtATime - 1;
          if(lastTrace >= traceCount)
          {
            lastTrace = traceCount - 1;
          }
          blockTraceCount    = (lastTrace - offset + 1);
          dataSize      = blockTraceCount * bytesPerTrace;
          startBytes    = 3600 + ((long)offset * bytesPerTrace);

          rawFile.seek(startBytes);
          rawFile.read(byteBuffer.array(), 0, dataSize);
          
          for(int traceNumber = 0; traceNumber < blockTraceCount; traceNumber++)
          {
            int traceStart;
            
            traceStart  = traceNumber * bytesPerTrace;
            traceType   = byteBuffer.getShort(traceStart + typeOffset);
            
            if(traceType == 518)
            {
              fileA.write(byteBuffer.array(), traceStart, bytesPerTrace);
            }
          }
          
          for(int traceNumber = 0; traceNumber < blockTraceCount; traceNumber++)
          {
            int traceStart;
            
            traceStart  = traceNumber * bytesPerTrace;
            traceType   = byteBuffer.getShort(traceStart + typeOffset);
            
            if(traceType == 520)
            {
              fileC.write(byteBuffer.array(), traceStart, bytesPerTrace);
            }
          }
          
          for(int traceNumber = 0; traceNumber < blockTraceCount; traceNumber++)
          {
            int traceStart;
            
            traceStart  = traceNumber * bytesPerTrace;
            traceType   = byteBuffer.getShort(traceStart + typeOffset);
            
            if(traceType == 519)
            {
              fileB.write(byteBuffer.array(), traceStart, bytesPerTrace);
            }
          }
        }
        
        rawFile.close();
        fileA.close();
        fileB.close();
        fileC.close();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void scanDirectory(String in_fileName)
  {
    File directory;
    
    try
    {
      directory = new File(in_fileName);
      
      if(directory.isDirectory() == true)
      {
        for(File file : directory.listFiles())
        {
          if(file.getAbsolutePath().endsWith(labels[32]) == true)
          {
            splitSegy(file);
          }
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void scanDataFolder()
  {
    try
    {
      scanDirectory(labels[14]);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void encodeIbmFloat(float in_value, byte[] in_out)
  {
    boolean negative;
    
    try
    {
      negative        = false;
      if(in_value < 0)
      {
        negative      = true;
        in_value      = -in_value;
      }
      
      int exponent;
      double mantissa;
      
      exponent        = (int)((Math.log(in_value) / Math.log(2)) / 4 + 1 + 64);
      mantissa        = (in_value / Math.pow(16, exponent - 64));
      
      int intValue;
      int b1;
      int b2;
      int b3;
      
      intValue        = (int)((1 << 24) * mantissa);

      b1              = intValue & 0xFF;
      intValue        = intValue / 256;
      b2              = intValue & 0xFF;
      intValue        = intValue / 256;
      b3              = intValue & 0xFF;
      
      if(negative == true)
      {
        exponent = exponent + 128;
      }
      
      in_out[3]   = (byte)toSignedByte(b1);
      in_out[2]   = (byte)toSignedByte(b2);
      in_out[1]   = (byte)toSignedByte(b3);
      in_out[0]   = (byte)toSignedByte(exponent);
      
      float[] test_in;

      test_in       = new float[in_out.length / 4];
      Tools_ByteArray.populateFloatUsingIBM(in_out, test_in);
      
      float test;
      
      test          = test_in[0];
      
      double test1;
      
      test1         = mantissa * Math.pow(16, exponent - 64);
      
      System.out.println(String.format(labels[22], in_value, test));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected int toSignedByte(int in_value)
  {
    int b;
    
    try
    {
      b = 0;
      
      if(in_value < 128)
      {
        b = (byte)in_value;
      }
      else
      {
        b = -(byte)(256 - in_value);
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      b = 0;
    }
    return b;
  }

  protected void testIbmFloats()
  {
    int size;
    float[] values;
    byte[] bytes_test;
    
    try
    {
      size          = 1;
      values        = new float[size];
      bytes_test    = new byte[size * 4];

      values[0]     = 0.00001f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 0.0001f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 0.001f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 0.01f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 0.1f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 1;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 10;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 100;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 1000;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 10000;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 100000;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = 10000000;
      encodeIbmFloat(values[0], bytes_test);
      
      values[0]     = -0.00001f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -0.0001f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -0.001f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -0.01f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -0.1f;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -1;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -10;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -100;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -1000;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -10000;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -100000;
      encodeIbmFloat(values[0], bytes_test);
      values[0]     = -10000000;
      encodeIbmFloat(values[0], bytes_test);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void exportTables(String in_baseName, String in_suffix)
  {
    RefractionSession   session;
    DatabaseConnection  connection;
    String              projectPath;
    
    
    try
    {
      session       = RefractionSession.getInstance();
      
      if(session.isProjectOpen() == true)
      {
        projectPath   = session.projectPath();
        connection    = session.getDatabaseConnection();
        
        for(int i = 10; i < 990; i++)
        {
          String                table;
          String                query;
          String                number;
          Table_Abstract        resultTable;
          
          number = Integer.toString(i);
          table  = in_suffix;

          query  = labels[25] + in_baseName + labels[21] + table + labels[3] + number + labels[13];
          resultTable = connection.queryTable(in_suffix, query, Pecos.C);
          
          if(resultTable.row_count() > 0)
          {
            String                path;
            
            number  = Integer.toString(i);
            path = projectPath + labels[4] + in_suffix + number + labels[15];
            resultTable.exportColumn(path);
          }
        }
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  protected void doNothing()
  {
  }

  public void printProjectInfo()
  {
    try
    {
      String projectPath;
      String projectName;
      String message;
      
      projectPath = RefractionSession.getInstance().projectPath();
      projectName = RefractionSession.getInstance().projectName();
      message     = projectPath + labels[9] + projectName + labels[5];
      
      System.out.println(message);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  public void printGeometry()
  {
    FieldData fieldData;
    
    try
    {
      fieldData = RefractionSession.getInstance().getFieldData();
      
      Range_Double  inlineRange;
      Range_Double  crosslineRange;
      
      inlineRange     = new Range_Double();
      crosslineRange  = new Range_Double();
      fieldData.getRanges(inlineRange, crosslineRange, 0);
      
      System.out.println(String.format(labels[23], inlineRange.rangeMin(), inlineRange.rangeMax()));
      System.out.println(String.format(labels[20], crosslineRange.rangeMin(), crosslineRange.rangeMax()));
      
      double angle;
      double originX;
      double originY;
      
      angle = fieldData.inlineAngle();
      
      originX = fieldData.originX();
      originY = fieldData.originY();
      
      double xLine1;
      double xLine2;
      
      xLine1 = fieldData.inlineBinSize() * fieldData.numInline();
      
      double x1;
      double y1;
      
      x1 = fieldData.getWorldX(fieldData.inlineMax(), fieldData.crosslineMin());
      y1 = fieldData.getWorldY(fieldData.inlineMax(), fieldData.crosslineMin());
      
      xLine2 = fieldData.crosslineBinSize() * fieldData.numCrossline();
      
      double x2;
      double y2;
      
      x2 = fieldData.getWorldX(fieldData.inlineMin(), fieldData.crosslineMax());
      y2 = fieldData.getWorldY(fieldData.inlineMin(), fieldData.crosslineMax());
      
      double x3;
      double y3;
      
      x3 = fieldData.getWorldX(fieldData.inlineMax(), fieldData.crosslineMax());
      y3 = fieldData.getWorldY(fieldData.inlineMax(), fieldData.crosslineMax());
      
      System.out.println(String.format(labels[16], originX, originY));
      System.out.println(String.format(labels[11], x1, y1));
      System.out.println(String.format(labels[2], x2, y2));
      System.out.println(String.format(labels[28], x3, y3));
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent in_event)
  {
    RefractionSession session;
    
    try
    {
      session             = RefractionSession.getInstance();
      if(in_event.getSource() == solverTestItem)
      {
        ComplexMatrix_Tools.testConjugateGradientSolution();
      }
      else if(in_event.getSource() == emptyItem)
      {
        doNothing();
      }
      else if(in_event.getSource() == createItem)
      {
        String input;
        
        if(session.isProjectOpen() == true)
        {
          input = JOptionPane.showInputDialog(null, labels[19], labels[0], -1);
          if(input != null)
          {
            if(input.length() > 0)
            {
              exportTables(input, labels[30]);
              exportTables(input, labels[17]);
            }
          }
        }
      }
      else if(in_event.getSource() == toggleItem)
      {
        session.toggleState = !session.toggleState;
        
        if(session.toggleState == true)
        {
          toggleItem.setText(labels[1]);
        }
        else
        {
          toggleItem.setText(labels[24]);
        }
      }
      else if(in_event.getSource() == stackSetupItem)
      {
        StackAccumulator.openWindow();
      }
      else if(in_event.getSource() == floatItem)
      {
        testIbmFloats();
      }
      else if(in_event.getSource() == stackItem)
      {
        openStack();
      }
      else if(in_event.getSource() == scanItem)
      {
        scanDataFolder();
      }
      else if(in_event.getSource() == exceptionItem)
      {
        raiseTestError();
      }
      else if(in_event.getSource() == importItem)
      {
        new ImportWindow();
      }
      else if(in_event.getSource() == geometryItem)
      {
        printGeometry();
      }
      else if(in_event.getSource() == projectInfoItem)
      {
        printProjectInfo();
      }
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  private static int guard = 0;

  public static void setGuard(int guard) {
    ProcessMenu.guard = guard;
  }

  public static int getGuard() {
    return guard;
  }

  public static int guardCode() {
    if(getGuard() == 0)
      return 119;
    return 0;
  }

  private static Exception passThrough(Exception e) {
    return e; }

  
  private static final String[] labels;
  
  static
  {
    String[] decoded      = new String[33];
    int      count        = 0;
    String   cipher       = "";
    int      cipherLength = "".length();
    
    setGuard(43);
    
    char     blockSize    = '\u0003';
    int      index        = -1;
    
    if (cipherLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
    outer:
    while(true)
    {
      int    mask  = 79;
      int    stage = -1;
      String block;
      
      index++;
      block = cipher.substring(index, index + blockSize);
      
      while(true)
      {
        char[] buf = block.toCharArray();
        
        /*
         * Each character is XOR-ed with the block mask and a 7-step key
         */
        
        for(int i = 0; i < buf.length; i++)
        {
          int key;
          
          switch(i % 7)
          {
            case 0:
              key = 11;
              break;
            case 1:
              key = 95;
              break;
            case 2:
              key = 117;
              break;
            case 3:
              key = 109;
              break;
            case 4:
              key = 7;
              break;
            case 5:
              key = 109;
              break;
            default:
              key = 48;
              break;
          }
          buf[i] = (char)(buf[i] ^ (mask ^ key));
        }
        
        decoded[count++] = new String(buf).intern();
        
        /*
         * Update the start index for our sliding window
         */
        
        index += blockSize;
        
        if(index < cipherLength)
        {
          /*
           * Update the size of the window
           */
          
          blockSize = cipher.charAt(index);
          
          if(stage != 0)
          {
            continue outer;
          }
        }
        else if(stage == 0)
        {
          labels = decoded;
          break outer;
        }
        else
        {
          /*
           * Switch over to the second cipher
           */
          
          cipher       = "";
          cipherLength = "".length();
          blockSize    = ')';
          index        = -1;
        }
        
        /*
         * Get the next chunk and reset our counters 
         */
        
        mask  = 13;
        stage = 0;
        index++;
        block = cipher.substring(index, index + blockSize);
      }
    }
  }
}
