package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class TraceImportAction extends ActionBase    
    {	
    protected String basePath = "";
    protected String subName = "";
    protected String outputDir = "";
    protected String traceDir = "";
    protected ArrayList<String> fileNames = null;

    protected String gridSizeName = "";
    protected String modeName = "";    
    protected Grid3D_Conversion grid = new Grid3D_Conversion();

    protected Table_Abstract hitTable = new Table_Memory();
    protected HashMap_Integer indexMap = new HashMap_Integer();
    
    protected int hitSeqCol;
    protected int hitRouteCol;
    protected int hitSourceCol;
    protected int hitFlagCol;
    protected int hitXCol;
    protected int hitYCol;
    protected int hitLatCol;
    protected int hitLonCol;
    protected int hitValueCol;

    protected Table_Abstract nodeTable = new Table_Memory();
    protected HashMap_Integer nodeIndexMap = new HashMap_Integer();
    
    protected int nodeIdCol;
    protected int nodeSeqCol;
    protected int nodeFlagCol;
    protected int nodeTypeCol;
    protected int nodeLatCol;
    protected int nodeLonCol;    
    protected int nodeValueCol;

    protected Table_Abstract lineTable = new Table_Memory();
    
    protected int lineFileIdCol;
    protected int lineFileNameCol;
    protected int lineFilePathCol;    

    protected Table_Abstract traceTable = new Table_Memory();

    protected int traceZeroCol;
    protected int traceSeqCol;
    protected int traceFileIdCol;
    protected int traceIndexCol;
    protected int traceNodeCol;
    protected int traceGridXCol;
    protected int traceGridYCol;
    protected int traceValueCol;
    
    protected int lastIndex;
    protected double lastX;
    protected double lastY;
    
    protected long totalCount = 0;
    
    protected TraceTable_Huge traceTableHuge;
    
    protected int fileCounter = 999;
    protected int segmentCounter = 999;
    protected int hitCounter = 999;

    private static final String[] STRINGS;

    // decodes the class's string table at load time
    static
        {
        String[] table = new String[101];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0017';
        int pos = -1;
        int salt = 71;
        boolean secondPart = false;

        if (dataLength == 0) java.util.Arrays.fill(table, ""); else
        while (true)
            {
            pos++;
            String part = data.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            for (int index = 0; index < chars.length; index++)
                {
                int key;
                switch (index % 7)
                    {
                    case 0:
                        key = 11;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 11;
                        break;
                    case 3:
                        key = 101;
                        break;
                    case 4:
                        key = 6;
                        break;
                    case 5:
                        key = 84;
                        break;
                    default:
                        key = 103;
                        break;
                    }
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                }
            table[count++] = new String(chars).intern();

            pos += partLength;
            if (pos < dataLength)
                {
                partLength = data.charAt(pos);
                continue;
                }

            if (secondPart)
                break;

            data = "";
            dataLength = "".length();
            partLength = '\u000e';
            pos = -1;
            salt = 73;
            secondPart = true;
            }

        STRINGS = table;
        }
        
    /** the key of the trace files to import (a string list) **/
    public static String filesKey()
        {
        return STRINGS[25];
        }

    /** the key of the folder the project is made in **/
    public static String folderKey()
        {
        return STRINGS[80];
        }

    /** the key of the name of the project **/
    public static String nameKey()
        {
        return STRINGS[15];
        }

    /** the key of the name of the grid size **/
    public static String gridSizeKey()
        {
        return STRINGS[18];
        }

    public TraceImportAction()   
        {
        title = STRINGS[50];        
        flags = 1024;
        }

    @Override
    protected void reset()   
        {
        }    

    protected boolean createTables()    
        {
        try
            {
            lineTable.setName(STRINGS[25]);
            lineFileIdCol = lineTable.column_append(STRINGS[85], DataType.Int);
            lineFileNameCol = lineTable.column_append(STRINGS[60], DataType.Text);
            lineFilePathCol = lineTable.column_append(STRINGS[5], DataType.Text);              

            traceTable.setName(STRINGS[68]);
            traceZeroCol = traceTable.column_append(STRINGS[26], DataType.Int);
            traceSeqCol = traceTable.column_append(STRINGS[95], DataType.Int);
            traceFileIdCol = traceTable.column_append(STRINGS[41], DataType.Int);
            traceIndexCol = traceTable.column_append(STRINGS[35], DataType.Int);
            traceNodeCol = traceTable.column_append(STRINGS[49], DataType.Int);            
            traceGridXCol = traceTable.column_append(STRINGS[86], DataType.Int);
            traceGridYCol = traceTable.column_append(STRINGS[37], DataType.Int);
            traceValueCol = traceTable.column_append(STRINGS[42], DataType.Float);
            
            traceDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[73]);
            traceTableHuge = new TraceTable_Huge(traceDir, STRINGS[72], traceTable, 8);
            
            nodeTable.setName(STRINGS[31]);
            nodeIdCol = nodeTable.column_append(STRINGS[1], DataType.Int);
            nodeSeqCol = nodeTable.column_append(STRINGS[6], DataType.Int);
            nodeFlagCol = nodeTable.column_append(STRINGS[7], DataType.Int);
            nodeTypeCol = nodeTable.column_append(STRINGS[54], DataType.Int);
            nodeLatCol = nodeTable.column_append(STRINGS[70], DataType.Double);
            nodeLonCol = nodeTable.column_append(STRINGS[36], DataType.Double);
            nodeValueCol = nodeTable.column_append(STRINGS[58], DataType.Double);

            hitTable.setName(STRINGS[43]);
            hitSeqCol = hitTable.column_append(STRINGS[27], DataType.Int);
            hitRouteCol = hitTable.column_append(STRINGS[93], DataType.Int);
            hitSourceCol = hitTable.column_append(STRINGS[28], DataType.Int);            
            hitFlagCol = hitTable.column_append(STRINGS[45], DataType.Int);
            hitXCol = hitTable.column_append(STRINGS[74], DataType.Double);
            hitYCol = hitTable.column_append(STRINGS[78], DataType.Double);
            hitLatCol = hitTable.column_append(STRINGS[57], DataType.Double);
            hitLonCol = hitTable.column_append(STRINGS[87], DataType.Double);
            hitValueCol = hitTable.column_append(STRINGS[38], DataType.Double);
            
            return(true);            
            }
        catch (Exception ex)    
            {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            return(false);
            }
        }

    protected boolean readMode()  
        {
        try
            {
            if (parameters.string_exists(STRINGS[91]) == false)
                {
                this.errorMessage = STRINGS[0];
                this.hasError = true;
                return(false);
                }
            else
                {
                try
                    {
                    modeName = parameters.string_get(STRINGS[24]);                
                    if (modeName.equalsIgnoreCase(STRINGS[64]) == false)
                        {
                        modeName = STRINGS[94];
                        }              
                    }
                catch (Exception ex)
                    {
                    throw(ex);
                    }                    
                }

            return(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            return(false);
            }
        }      

    protected boolean readGridSize()   
        {
        double binSize;
        
        try
            {
            if (parameters.string_exists(STRINGS[18]) == false)
                {
                this.errorMessage = STRINGS[63];
                this.hasError = true;
                return(false);
                }
            else
                {
                try
                    {
                    gridSizeName = parameters.string_get(STRINGS[18]);
                    if (gridSizeName.equalsIgnoreCase(STRINGS[32]) == false)
                        {
                        gridSizeName = STRINGS[75];
                        }
                    }
                catch (Exception ex)
                    {
                    throw(ex);
                    }
                }
                
            binSize = Pecos.gridSize(gridSizeName);
            grid.setBinSize(binSize, binSize);
            
            return(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            return(false);
            }        	
        }      
    
    protected boolean readFileList()    
        {
        try
            {
            if (parameters.stringList_exists(STRINGS[48]) == false)
                {
                errorMessage = STRINGS[96];
                hasError = true;
                return(false);
                }
            
            fileNames = parameters.stringList_get(STRINGS[25]);
            if (fileNames.size() < 1)
                {
                errorMessage = STRINGS[56];
                hasError = true;
                return(false);
                }
            
            return(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
            return(false);
            }
        }    
    
    protected boolean resolveOutputPath()   
        {
        try
            {
            if (parameters.string_exists(STRINGS[79]) == false)
                {
                errorMessage = STRINGS[14];
                hasError = true;
                return(false);
                }
            
            basePath = parameters.string_get(STRINGS[80]);
            if (Tools_FileSystem.exists_path(basePath) == false)
                {
                errorMessage = STRINGS[65];
                hasError = true;
                return(false);
                }
            
            String subPath = basePath + "" + subName;
            
            outputDir = basePath + "" + subName + STRINGS[82];
            if (Tools_FileSystem.exists_path(outputDir))
                {
                errorMessage = STRINGS[55];
                hasError = true;
                return(false);
                }
            
            if (Tools_FileSystem.exists_path(subPath) == true)
                {
                errorMessage = STRINGS[4];
                hasError = true;
                return(false);
                }
            
            return(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
            return(false);
            }        
        }        
    
    protected boolean readProjectName()    
        {
        try
            {
            if (parameters.string_exists(STRINGS[34]) == false)
                {
                errorMessage = STRINGS[3];
                hasError = true;
                return(false);                
                }
            
            subName = parameters.string_get(STRINGS[15]);                        
            if (subName.length() <= 1)
                {
                errorMessage = STRINGS[46];
                hasError = true;
                return(false);
                }
            
            return(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            hasError = true;
            return(false);
            }                
        }    
    
    @Override
    public boolean execute(IProgressMonitor monitor)   
        {
        DatabaseConnection sql;
        ParameterTree params;        
        String gridFile;
        String outDir;
        String tempDir;
        int resultPage;
        String filePath;
        long begin;
        long end;
        String msg;
        String dateText;
        String driver;
        
        try
            {            
            driver = STRINGS[88];
            SharedApplicationData.singleton().setDatabaseDriver(driver);
            
            if (readGridSize() == false)    
                return(false);
            
            if (readMode() == false)
                return(false);
            
            if (readFileList() == false)
                return(false);
                        
            if (readProjectName() == false)
                return(false);
            
            if (resolveOutputPath() == false)
                return(false);
                        
            outDir = subName + STRINGS[16];            
            outputDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, outDir);
                        
            if (this.createTables() == false)                
                {
                return(false);
                }
            
            lastIndex = -999999;
            lastX = -999999.0;
            lastY = -999999.0;
            
            resultPage = 1000;
            
            for (Iterator<String> it = fileNames.iterator(); it.hasNext();)                
                {
                if (this.cancelled == true)
                    break;
            
                filePath = it.next();               
                System.out.println(STRINGS[23] + filePath);                
                importFile(resultPage, filePath, monitor);   
                if (this.hasError)
                    return(false);
                resultPage++;
                }         
            
            System.out.println(STRINGS[89]);
            MemoryMonitor.singleton().print_runtime("");
            
            traceTableHuge.finishedAppending(null);
            traceTableHuge = null;
                                                
            monitor.setMessage_Level1(STRINGS[22]);
            System.out.println(STRINGS[66]);
            MemoryMonitor.singleton().print_runtime("");
            
            TraceTable_Huge_Wrapper tableWrapper;
            tableWrapper = new TraceTable_Huge_Wrapper(traceDir);
            tableWrapper = null;

            monitor.setMessage_Level1(STRINGS[84]);
            tempDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[98]);
            tempDir = Tools_FileSystem.confirmSubDirectoryExists(tempDir, STRINGS[12]);
            lineTable.saveToPath(outputDir);
            
            String cpath = tempDir + STRINGS[81];
            sql = JdbcHelper.createForDefaultDriver(false, cpath);
                        
            begin = System.currentTimeMillis();
            System.out.println(STRINGS[76]);
            MemoryMonitor.singleton().print_runtime("");
            sql.createTable(hitTable);
            sql.exportInsertStatements(hitTable, 0);
                        
            System.out.println(STRINGS[77]);            
            MemoryMonitor.singleton().print_runtime("");
            sql.createTable(nodeTable);
            sql.exportInsertStatements(nodeTable, 0);

            sql.createTable(lineTable);
            sql.exportInsertStatements(lineTable, 0);

            end = System.currentTimeMillis();
            msg = Long.toString(end - begin);
            System.out.println(STRINGS[67] + msg);                
                        
            sql.addColumn(STRINGS[20], STRINGS[97], DataType.Bool);
            sql.executeUpdate(String.format(STRINGS[61], STRINGS[97]));
            
            sql.addColumn(STRINGS[62], STRINGS[97], DataType.Bool);
            sql.executeUpdate(String.format(STRINGS[9], STRINGS[97]));
            
            sql.addColumn(STRINGS[20], STRINGS[21], DataType.Double);
            sql.executeUpdate(String.format(STRINGS[30], STRINGS[29], STRINGS[57]));
            
            sql.addColumn(STRINGS[20], STRINGS[99], DataType.Double);
            sql.executeUpdate(String.format(STRINGS[33], STRINGS[8], STRINGS[74]));
            
            sql.addColumn(STRINGS[20], STRINGS[52], DataType.Double);
            sql.executeUpdate(String.format(STRINGS[33], STRINGS[53], STRINGS[78]));
            
            sql.addColumn(STRINGS[62], STRINGS[29], DataType.Double);
            sql.executeUpdate(String.format(STRINGS[51], STRINGS[29], STRINGS[57]));
            
            sql.addColumn(STRINGS[62], STRINGS[8], DataType.Double);
            sql.executeUpdate(String.format(STRINGS[83], STRINGS[8], STRINGS[74]));
            
            sql.addColumn(STRINGS[62], STRINGS[53], DataType.Double);
            sql.executeUpdate(String.format(STRINGS[83], STRINGS[53], STRINGS[78]));
            
            gridFile = outputDir + STRINGS[69];
            grid.save(gridFile);
            
            params = new ParameterTree();
            Date date = new Date();
            dateText = date.toString();
            params.string_put(STRINGS[90], driver);            
            params.string_put(STRINGS[13], gridSizeName);            
            params.string_put(STRINGS[24], modeName);                    
            params.bool_put(STRINGS[11], false);
            params.bool_put(STRINGS[59], true);
            params.bool_put(STRINGS[92], true);
            params.int_put(STRINGS[100], hitTable.row_count());
            params.int_put(STRINGS[2], nodeTable.row_count());
            params.long_put(STRINGS[19], totalCount);
            params.string_put(STRINGS[10], STRINGS[44]);
            params.string_put(STRINGS[71], dateText);            
            
            outDir = outputDir + STRINGS[39];
            params.save(outDir);
            
            sql.close();
            sql = null;
             
            System.gc();
                                        
            return(true);
            }
        catch (Exception ex)     
            {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            hasError = true          ;
            return(false);
            }        
        }  

    protected void importFile(int sourceIndex, String filePath, IProgressMonitor monitor) 
        { 
        ArrayList<String> fields;
        String unixPath;
        String line;
        BufferedReader reader;        
        
        int shot;
        int node;
        int traceRow;
        int lineRow;
        int shotRow;
        int nodeRow;        
        double value1, value2, value3;  
        double x, y, z;
        double avgX, avgY;
        
        String hitRecordType = STRINGS[17];
        String nodeRecordType = STRINGS[40];
        
        try
            {
            if (Tools_FileSystem.exists_file(filePath) == false)
                return;

            unixPath = Tools_FileSystem.convertToUnixFileName(filePath);
        
            File f = new File(unixPath);
            fileCounter++;
            lineRow = lineTable.row_increment();
            lineTable.putInt(lineRow, lineFileIdCol, fileCounter);
            lineTable.putString(lineRow, lineFileNameCol, f.getName());
            lineTable.putString(lineRow, lineFilePathCol, f.getParent());
            
            reader = new BufferedReader(new FileReader(filePath));
            
            line = reader.readLine();
            while ( (line != null) && (this.cancelled == false) )
                {               
                fields = Tools_Strings.tokenizer(line);
                
                if ( (fields.size() >= 7) && (fields.get(0).equalsIgnoreCase(hitRecordType)) )                    				
                    {
                    hitCounter++;
                    lastIndex = hitCounter;
                    
                    shot = Integer.parseInt(fields.get(1));                    
                    lastX = Double.parseDouble(fields.get(2));
                    lastY = Double.parseDouble(fields.get(3));
                    value1 = Double.parseDouble(fields.get(4));
                    value2 = Double.parseDouble(fields.get(5));
                    value3 = Double.parseDouble(fields.get(6));
                    
                    shotRow = hitTable.row_increment();
                    hitTable.putInt(shotRow, hitSeqCol, hitCounter);
                    hitTable.putInt(shotRow, hitRouteCol, shot);
                    hitTable.putInt(shotRow, hitSourceCol, sourceIndex);                    
                    hitTable.putInt(shotRow, hitFlagCol, 1);
                    hitTable.putDouble(shotRow, hitXCol, lastX);
                    hitTable.putDouble(shotRow, hitYCol, lastY);
                    hitTable.putDouble(shotRow, hitLatCol, value1);
                    hitTable.putDouble(shotRow, hitLonCol, value2);
                    hitTable.putDouble(shotRow, hitValueCol, value3);

                    line = String.format(STRINGS[47], totalCount, hitTable.row_count(), nodeTable.row_count());
                    monitor.setMessage_Level1(line);
                    }
                
                if ( (fields.size() >= 6) && (fields.get(0).equalsIgnoreCase(nodeRecordType)) )                    				
                    {
                    node = Integer.parseInt(fields.get(1));                    
                    x = Double.parseDouble(fields.get(2));
                    y = Double.parseDouble(fields.get(3));
                    z = Double.parseDouble(fields.get(4));
                    value1 = Double.parseDouble(fields.get(5));
                    
                    if (nodeIndexMap.containsKey(node) == false)                        
                        {
                        nodeRow = nodeTable.row_increment();                    
                        nodeTable.putInt(nodeRow, nodeIdCol, node);
                        nodeTable.putInt(nodeRow, nodeSeqCol, node);
                        nodeTable.putInt(nodeRow, nodeFlagCol, 1);
                        nodeTable.putInt(nodeRow, nodeTypeCol, 1);
                        nodeTable.putDouble(nodeRow, nodeLatCol, x);
                        nodeTable.putDouble(nodeRow, nodeLonCol, y);
                        nodeTable.putDouble(nodeRow, nodeValueCol, z);
                        nodeIndexMap.put(node, nodeRow);
                        }
                    
                    avgX = 0.5 * (x + lastX);
                    avgY = 0.5 * (y + lastY);
                    grid.setWorldLocation(avgX, avgY);				                   
                    x = grid.inlineIndex;
                    y = grid.crosslineIndex;
                    
                    segmentCounter++;
                    traceRow = traceTable.row_increment();
                    traceTable.putInt(traceRow, traceZeroCol, 0);
                    traceTable.putInt(traceRow, traceSeqCol, segmentCounter);
                    traceTable.putInt(traceRow, traceFileIdCol, fileCounter);
                    traceTable.putInt(traceRow, traceIndexCol, lastIndex);
                    traceTable.putInt(traceRow, traceNodeCol, node);
                    traceTable.putInt(traceRow, traceGridXCol, (int) x);
                    traceTable.putInt(traceRow, traceGridYCol, (int) y);
                    traceTable.putFloat(traceRow, traceValueCol, (float) value1);
                    
                    // flush buffered trace rows in blocks
                    if (traceTable.row_count() > 5000)
                        {
                        traceTableHuge.appendTable(traceTable);
                        traceTable.row_clear(false);
                        }
                    
                    totalCount++;                                        
                    }
                
                line = reader.readLine();                
                }             
                        
            if (traceTable.row_count() > 0)
                {
                traceTableHuge.appendTable(traceTable);
                traceTable.row_clear(false);
                }
            
            reader.close();
            return;
            }
        catch (Exception ex)     
            {
            ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.hasError = true;
            }
        }        
    }
