package com.BrasaLin.Windows.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.JavaSeis.JavaSeisWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.javaseis.grid.GridDefinition;
import org.javaseis.io.Seisio;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;

public class JavaSeisInfoPanel extends JTabbedPane
    implements ItemListener,GenericObjectListener.Listener,ApplicationFrameListener
{
  private static final String [] strings;
  private static RefractionSession [] sharedItems;
  static
  {
    String [] strings0=new String[41];
    int strings0Index=0;
    String string_n="";
    int string_nl="".length();
    char numChars_nl='\t';
    int i=-1;
    setSharedItems(null);
    
    // decodes the packed string table: the first block with key 45, the second with key 63
    if (string_nl == 0) java.util.Arrays.fill(strings0, ""); else
outer_loop:
    while (true)
    {
      int key=45;
      i++;
      String string_n_s=string_n.substring(i,i+numChars_nl);
      int pass=-1;
      while (true)
      {
        char [] chars=string_n_s.toCharArray();
        for (int j=0;j<chars.length;j++)
        {
          int mask;
          switch (j%7)
          {
            case 0: mask=119; break;
            case 1: mask=32;  break;
            case 2: mask=14;  break;
            case 3: mask=8;   break;
            case 4: mask=105; break;
            case 5: mask=123; break;
            default: mask=85; break;
          }
          chars[j]=(char)(chars[j]^(key^mask));
        }
        String value=new String(chars).intern();
        if (pass==0)
        {
          strings0[strings0Index++]=value;
          if ((i+=numChars_nl)>=string_nl) break outer_loop;
          numChars_nl=string_n.charAt(i);
        }
        else
        {
          strings0[strings0Index++]=value;
          if ((i+=numChars_nl)<string_nl) {numChars_nl=string_n.charAt(i); continue outer_loop;}
          string_n="";
          string_nl="".length();
          numChars_nl='\u0005';
          i=-1;
        }
        key=63;
        i++;
        string_n_s=string_n.substring(i,i+numChars_nl);
        pass=0;
      }
    }
    
    strings=strings0;
  }
  
  
  @Override
  public String    getFrameTitle(){return strings[31];}
  @Override
  public String  getFrameDescription(){return strings[14];}
  @Override
  public String getFrameName(){return strings[33];}
  @Override
  public boolean isFrameEnabled(){return true;}
  
  
  protected FileSelectWidget  fileChooser;
  protected JTable            traceTable          =new JTable();
  protected JTable            summaryTable        =new JTable();
  protected JTable            axisTable           =new JTable();
  protected JTable            headerTable         =new JTable();
  protected JLabel            axis5Label          =new JLabel(strings[23],JLabel.RIGHT);
  protected JLabel            axis4Label          =new JLabel(strings[38],JLabel.RIGHT);
  protected JLabel            axis3Label          =new JLabel(strings[38],JLabel.RIGHT);
  protected JComboBox<String> axis5Combo          =new JComboBox<>();
  protected JComboBox<String> axis4Combo          =new JComboBox<>();
  protected JComboBox<String> axis3Combo          =new JComboBox<>();
  protected JavaSeisWrapper   javaSeisWrapper     =new JavaSeisWrapper();
  protected boolean           suppressEvents=true;
  
  public JavaSeisInfoPanel()
  {
    try
    {
      addTab(strings[36],createSplitPane());
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected JComponent createSplitPane()
  {
    try
    {
      JSplitPane splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      LinearLayoutWidget layoutWidget=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
      splitPane.setLeftComponent(layoutWidget);
      fileChooser=new FileSelectWidget(true,false,0,strings[15],this);
      layoutWidget.addComponent(fileChooser,0);
      JTabbedPane tabbedPane=new JTabbedPane();
      layoutWidget.addComponent(tabbedPane,10);
      tabbedPane.addTab(strings[34],createSummaryPanel());
      tabbedPane.addTab(strings[37],new JScrollPane(traceTable));
      splitPane.setRightComponent(createSelectorPanel());
      return splitPane;
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
    return null;
  }
  
  protected JComponent createSelectorPanel()
  {
    try
    {
      LinearLayoutWidget v0=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5,null);
      LinearLayoutWidget h0=v0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,null,0);
      LinearLayoutWidget h1=h0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,strings[11],
                                10);
      h1.addComponent(axis5Label,0);
      h1.addComponent(axis5Combo,4);
      h1=h0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,strings[32],10);
      h1.addComponent(axis4Label,0);
      h1.addComponent(axis4Combo,4);
      h1=h0.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3,strings[39],10);
      h1.addComponent(axis3Label,0);
      h1.addComponent(axis3Combo,4);
      axis5Combo.addItemListener(this);
      axis4Combo.addItemListener(this);
      axis3Combo.addItemListener(this);
      v0.addComponent(new JScrollPane(headerTable),10);
      return v0;
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
    return null;
  }
  
  protected JComponent createSummaryPanel()
  {
    try
    {
      LinearLayoutWidget v0=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5,null);
      v0.addComponent(new JScrollPane(summaryTable),10);
      v0.addComponent(new JScrollPane(axisTable),10);
      return v0;
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
    return null;
  }
  
  protected void updateFileInfo()
  {
    RefractionSession [] sharedItems=getSharedItems();
    try
    {
      clearSummaryTable();
      if (!Seisio.isJavaSeis(fileChooser.getPath())) return;
      Seisio seisio=new Seisio(fileChooser.getPath());
      seisio.open("");
      GridDefinition grid=seisio.getGridDefinition();
      DataDefinition data=seisio.getDataDefinition();
      long ndim=grid.getNumDimensions();
      Table_Abstract table=new Table_Memory();
      int row,col_param=table.column_append(strings[7],DataType.Text);
      int col_value=table.column_append(strings[17],DataType.Text);
      if (ndim>=4)
      {
        row=table.row_increment();
        table.putString(row,col_param,strings[19]);
        table.putString(row,col_value,Long.toString(grid.getNumVolumesPerHypercube()));
      }
      row=table.row_increment();
      table.putString(row,col_param,strings[4]);
      table.putString(row,col_value,Long.toString(grid.getNumFramesPerVolume()));
      row=table.row_increment();
      table.putString(row,col_param,strings[21]);
      table.putString(row,col_value,Long.toString(grid.getNumTracesPerFrame()));
      row=table.row_increment();
      table.putString(row,col_param,strings[5]);
      table.putString(row,col_value,Long.toString(grid.getNumSamplesPerTrace()));
      row=table.row_increment();
      table.putString(row,col_param,strings[30]);
      table.putString(row,col_value,Long.toString(grid.getNumDimensions()));
      row=table.row_increment();
      table.putString(row,col_param,strings[35]);
      table.putString(row,col_value,data.getByteOrderString());
      row=table.row_increment();
      table.putString(row,col_param,strings[9]);
      table.putString(row,col_value,data.getDataTypeString());
      row=table.row_increment();
      table.putString(row,col_param,strings[29]);
      table.putString(row,col_value,data.getTraceFormatString());
      summaryTable.setModel(new TableModelAdapter(table));
      
      // a non-null shared array stops each pass after its first entry and skips what follows it in the block
      table=new Table_Memory();
      col_param=table.column_append(strings[6],DataType.Text);
      int [] col_axis=new int[(int)ndim];
      axisColumns:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          String name=Integer.toString(i);
          col_axis[i]=table.column_append(strings[8]+name,DataType.Text);
          if (sharedItems!=null) break axisColumns;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[22]);
      }
      domainRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],grid.getAxisDomainString(i));
          if (sharedItems!=null) break domainRow;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[24]);
      }
      labelRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],grid.getAxisLabelString(i));
          if (sharedItems!=null) break labelRow;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[40]);
      }
      unitsRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],grid.getAxisUnitsString(i));
          if (sharedItems!=null) break unitsRow;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[26]);
      }
      lengthRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],Long.toString(grid.getAxisLength(i)));
          if (sharedItems!=null) break lengthRow;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[28]);
      }
      logicalDeltaRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],Long.toString(grid.getAxisLogicalDelta(i)));
          if (sharedItems!=null) break logicalDeltaRow;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[12]);
      }
      logicalOriginRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],Long.toString(grid.getAxisLogicalOrigin(i)));
          if (sharedItems!=null) break logicalOriginRow;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[3]);
      }
      physicalDeltaRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],Double.toString(grid.getAxisPhysicalDelta(i)));
          if (sharedItems!=null) break physicalDeltaRow;
        }
        row=table.row_increment();
        table.putString(row,col_param,strings[1]);
      }
      physicalOriginRow:
      {
        for (int i=0;i<(int)ndim;i++)
        {
          table.putString(row,col_axis[i],Double.toString(grid.getAxisPhysicalOrigin(i)));
          if (sharedItems!=null) break physicalOriginRow;
        }
        axisTable.setModel(new TableModelAdapter(table));
        
        suppressEvents=true;
        axis5Combo.removeAllItems();
        axis4Combo.removeAllItems();
        axis3Combo.removeAllItems();
      }
      
      if (ndim<5)
      {
        axis5Label.setText(strings[2]);
        axis5Combo.setEnabled(false);
      }
      if (ndim>=5||sharedItems!=null)
      {
        AxisDefinition axis=grid.getAxis(4);
        axis5Items:
        {
          for (long k=0;k<axis.getLength();k++)
          {
            long   logical =axis.getLogicalOrigin()+k*axis.getLogicalDelta();
            double physical=axis.getPhysicalOrigin()+k*axis.getPhysicalDelta();
            String label=String.format(strings[0],(int)logical,(float)physical);
            axis5Combo.addItem(label);
            if (sharedItems!=null) break axis5Items;
          }
          axis5Combo.setSelectedIndex(0);
          axis5Label.setText(grid.getAxisLabelString(4));
        }
        axis5Combo.setEnabled(true);
      }
      
      if (ndim<4)
      {
        axis4Label.setText(strings[10]);
        axis4Combo.setEnabled(false);
      }
      if (ndim>=4||sharedItems!=null)
      {
        AxisDefinition axis=grid.getAxis(3);
        axis4Items:
        {
          for (long k=0;k<axis.getLength();k++)
          {
            long   logical  =axis.getLogicalOrigin()+k*axis.getLogicalDelta();
            double physical =axis.getPhysicalOrigin()+k*axis.getPhysicalDelta();
            String label=String.format(strings[25],(int)logical,(float)physical);
            axis4Combo.addItem(label);
            if (sharedItems!=null) break axis4Items;
          }
          axis4Combo.setSelectedIndex(0);
          axis4Label.setText(grid.getAxisLabelString(3));
        }
        axis4Combo.setEnabled(true);
      }
      
      if (ndim<3)
      {
        axis3Label.setText(strings[10]);
        axis3Combo.setEnabled(false);
      }
      if (ndim>=3||sharedItems!=null)
      {
        AxisDefinition axis=grid.getAxis(2);
        axis3Items:
        {
          for (long k=0;k<axis.getLength();k++)
          {
            long   logical  =axis.getLogicalOrigin()+k*axis.getLogicalDelta();
            double physical =axis.getPhysicalOrigin()+k*axis.getPhysicalDelta();
            String label=String.format(strings[25],(int)logical,(float)physical);
            axis3Combo.addItem(label);
            if (sharedItems!=null) break axis3Items;
          }
          axis3Combo.setSelectedIndex(0);
          axis3Label.setText(grid.getAxisLabelString(2));
        }
        axis3Combo.setEnabled(true);
      }
      suppressEvents=false;
      
      
      TraceProperties   props=seisio.getTraceProperties();
      PropertyDescription[] desc=props.getTraceProperties();
      table=new Table_Memory();
      col_param =table.column_append(strings[20],DataType.Text);
      col_value =table.column_append(strings[16],DataType.Text);
      int col_fmt=table.column_append(strings[18],DataType.Text);
      int col_str=table.column_append(strings[27],DataType.Text);
      int col_off=table.column_append(strings[13],DataType.Text);
      for (int i=0;i<desc.length;i++)
      {
        row=table.row_increment();
        table.putInt(row,col_param,desc[i].getCount());
        table.putString(row,col_value,desc[i].getDescription());
        table.putString(row,col_fmt,desc[i].getFormatString());
        table.putString(row,col_str,desc[i].getLabel());
        table.putInt(row,col_off,desc[i].getOffset());
        if (sharedItems!=null) return;
      }
      traceTable.setModel(new TableModelAdapter(table));
      
      seisio.close();
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected void refreshHeaderTable()
  {
    try
    {
      headerTable.setModel(new DefaultTableModel());
      
      javaSeisWrapper.setJavaSeisPath(fileChooser.getPath());
      if (!javaSeisWrapper.valid()) return;
      if (javaSeisWrapper.numDimensions()!=5) return;
      
      int cubeIndex=axis5Combo.getSelectedIndex();
      int volumeIndex=axis4Combo.getSelectedIndex();
      int frameIndex=axis3Combo.getSelectedIndex();
      
      javaSeisWrapper.load_Cube_Volume_Frame(cubeIndex,volumeIndex,frameIndex);
      
      headerTable.setModel(new TableModelAdapter(javaSeisWrapper.rawHeaderTable()));
      
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
    
  }
  
  @Override
  public void itemStateChanged(ItemEvent e)
  {
    try
    {
      if (suppressEvents) return;
      refreshHeaderTable();
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  protected void clearSummaryTable()
  {
    try
    {
      summaryTable.setModel(new DefaultTableModel());
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  @Override
  public void handleGenericObjectListener(Object source,Object object)
  {
    try
    {
      if (source==fileChooser)
      {
        updateFileInfo();
        refreshHeaderTable();
      }
    }
    catch (Exception ex) {ExceptionMonitor.add(ex);}
  }
  
  public static void setSharedItems(RefractionSession [] value){sharedItems=value;}
  public static RefractionSession [] getSharedItems(){return sharedItems;}
  
  private static Exception unwrap(Exception ex)
  {
    return ex;
  }
}
