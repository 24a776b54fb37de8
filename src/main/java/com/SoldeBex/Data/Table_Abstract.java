package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract data structure meant to store gridded data similar to a spreadsheet
 * <br><br>
 * Individual values are stored in an indexed column/row concept
 * <br><br>
 * Column data can be queried using the "column_" methods
 * <br>
 * Row modification can be queried using the "row_" methods
 * <br>
 * Table management is done using methods without either a "column_" or "row_" prefix
 * <br><br>
 * {@link Table_Memory} is one concrete implementation.
 */
public abstract class Table_Abstract 
{
    /**
     * Nearest row found by the last mouse move search
     */
    public int previousNearestRow = -9999;

    /**
     * ID value of the nearest row found by the last mouse move search
     */
    public int previousNearestValue = -9999;    
    
    /**
     * Whether the last mouse move search found a different nearest row
     */
    public boolean nearestRowChanged     = false;   

    /**
     * Nearest row found by {@link #selectNearestSpatialPoint(double, double)}
     */
    public int nearestRow = -9999;    

    /**
     * ID value of the nearest row found by {@link #selectNearestSpatialPoint(double, double)}
     */
    public int nearestValue = -9999;

    /**
     * Shared text value taken from the decoded string table
     */
    public static String sharedText;

    /**
     * Whether the table was modified since the last save
     */
    protected boolean modified = false;
    
    protected class EnsembleConnector
    {
    	public int index;
    }
	
    private static ExceptionMonitor[] _mons_;
    
    private static final String[] strings;
	
	/**
	 * Gets the table name
	 * @return Name of table
	 * @throws Exception Tables must have a valid name
	 */
	public abstract String name() throws Exception;
		
	/**
	 * Sets the table name
	 * @param name Name of the table
	 */
	public abstract void setName(String name);
	
	/**
	 * Moves all columns into the unused column storage
	 */
	public abstract void moveColumnsToUnusedStorage();
		
	/**
	 * Remove all columns in the unused storage
	 */
	public abstract void deleteColumnsInUnusedStorage();
	
	/**
	 * Returns the index in the trace header given a specific trace index
	 * @param trace_index
	 * @return Header index of the specific trace
	 * @throws Exception Trace index must be from 0 to trace count
	 */
	public abstract int  traceHeader_getIndex(int trace_index) throws Exception;
	
	/**
	 * Sets the index in the trace header given a specific trace index
	 * @param trace_index Trace index
	 * @param header_index New header index
	 * @throws Exception Trace index must be from 0 to trace count
	 */
	public abstract void traceHeader_setIndex(int trace_index,int header_index) throws Exception;	
		
	/**
	 * Creates a hash map of the table using only the ID column for indexing
	 * @return HashMap indexing of the entire table
	 * @throws Exception If the map cannot be created
	 */
	public abstract HashMap_Integer createMapID() throws Exception;
	
	/**
	 * Creates a hash map index mapping using two columns.
	 * @param col1 First column to act as index
	 * @param col2 Second column to act as index
	 * @return HashMap indexing of the entire table
	 * @throws Exception If the map cannot be created
	 */
	public abstract HashMap_Integer createMapTwoColumn(String col1,String col2) throws Exception;
	
	// ************************************************************************************
	// ************************************************************************************	
	// *****                      VALUE SET AND GET METHODS
	// ************************************************************************************
	// ************************************************************************************	
	/**
	 * Puts a boolean value in the table for the specified row and column indices
	 * @param row Row index position of the value being set
	 * @param col Column index position of the value being set
	 * @param value Value being set
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract void putBool(int row,int col,boolean value) throws Exception;		
	
	/**
	 * Returns a boolean value from the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being returned
	 * @param col Column index position of the value being returned
	 * @return Boolean value at the specified row and column indices
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract boolean getBool(int row,int col) throws Exception;	
	
	/**
	 * Puts an integer value in the table for the specified row and column indices
	 * @param row Row index position of the value being set
	 * @param col Column index position of the value being set
	 * @param value Value being set
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract void putInt(int row,int col,int value)  throws Exception;	
	
	/**
	 * Returns an integer value from the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being returned
	 * @param col Column index position of the value being returned
	 * @return Integer value at the specified row and column indices
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract int getInt(int row,int col) throws Exception;	
	
	/**
	 * Puts a long integer value into the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being set
	 * @param col Column index position of the value being set
	 * @param value Value being set
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract void putLong(int row,int col,long value) throws Exception;	
	
	/**
	 * Returns a long integer value from the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being returned
	 * @param col Column index position of the value being returned
	 * @return Long integer value at the specified row and column indices
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract long getLong(int row,int col)   throws Exception;	
	
	/**
	 * Puts a float value into the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being set
	 * @param col Column index position of the value being set
	 * @param value Value being set
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract void putFloat(int row,int col,float value) throws Exception;	
	
	/**
	 * Returns a float value from the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being returned
	 * @param col Column index position of the value being returned
	 * @return Float value at the specified row and column indices
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract float getFloat(int row,int col)   throws Exception;	

	/**
	 * Puts a double value into the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being set
	 * @param col Column index position of the value being set
	 * @param value Value being set
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract void putDouble(int row,int col,double value) throws Exception;	
	
	/**
	 * Returns a double value from the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being returned
	 * @param col Column index position of the value being returned
	 * @return Double value at the specified row and column indices
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract double getDouble(int row,int col) throws Exception;	
	
	/**
	 * Puts a string value into the table given the specified row and column
	 * indices
	 * @param row Row index position of the value being set
	 * @param col Column index position of the value being set
	 * @param value Value being set
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract void  putString(int row,int col,String value)   throws Exception;		
	
	/**
	 * Returns a string value from the table given the specified row and column
	 * indices<br>
	 * @param row Row index position of the value being returned
	 * @param col Column index position of the value being returned
	 * @return String value at the specified row and column indices
	 * @throws Exception Must have a valid row and column index
	 */
	public abstract String getString(int row,int col) throws Exception;	

    /**
     * Returns a string value from the table given the specified row and column
     * indices<br>
     * Variant of {@link #getString(int, int)} with a third argument for the string length
     * @param row Row index position of the value being returned
     * @param col Column index position of the value being returned
     * @param length Length of string in the particular column
     * @return String value at the specified row and column indices
     * @throws Exception Must have a valid row and column index
     */	
	public abstract String getString(int row,int col,int length) throws Exception;	
	
	// ************************************************************************************
	// ************************************************************************************	
	// *****                      COLUMN MANIPULATION METHODS
	// ************************************************************************************
	// ************************************************************************************	
	/**
	 * Copies one column values into another column given both name indices<br>
	 * @param name_source Column to have values copied from
	 * @param name_destination Column to have values copied into
	 * @throws Exception Both column names must exist
	 */
	public abstract void   column_copy_double(String name_source,String name_destination) throws Exception;
	
	/**
	 * Gets the column count for the table
	 * @return Column count
	 */
	public abstract int    column_count();
	
	/**
	 * Checks to see if a column exists
	 * @param name Column name to check
	 * @return A true value if column exists
	 * @throws Exception Column name must be valid
	 */
	public abstract boolean column_exists(String name) throws Exception;
	
	/**
	 * Adds a column into a Table of a specific name and data type
	 * @param column Name of new column
	 * @param data_type Data type of the new column
	 * @return Column index that was added
	 * @throws Exception Must be a valid column name and data type
	 */
	public abstract int  column_append(String column,DataType data_type) throws Exception; 
	
	/**
	 * Returns a list of column names
	 * @return List of column names
	 * @throws Exception Must be a valid table
	 */
	public abstract ArrayList<String> column_listOfNames() throws Exception;
	
	/**
	 * Returns column name for a specific column index
	 * @param column_index Column index position
	 * @return Column name for the specified column index
	 * @throws Exception Must have a valid column index
	 */
	public abstract String column_name(int column_index) throws Exception;	
	
	/**
	 * Returns {@link DataType} for a specific column index<br>
	 * @param column_index Column index position
	 * @return {@link DataType} for the specified column index
	 * @throws Exception Must have a valid column index
	 */
	public abstract DataType column_type(int column_index) throws Exception;	
	
	/**
	 * Returns column index given a specific column name
	 * @param column Column name to find
	 * @return Column index that matches the column name
	 * @throws Exception Must be a valid column name
	 */
	public abstract int  		column_indexOfColumn(String column) throws Exception;
	
	/**
	 * Sets all the specified column's value to a specific double
	 * @param column_index Column index whose values need to be set
	 * @param value Value to set the column's values to
	 * @throws Exception Must have a valid column index
	 */
	public abstract void    column_setToValue(int column_index,double value)  throws Exception;
	
	/**
	 * Removes all the columns from the Table
	 * @throws Exception
	 */
	public abstract void    column_removeAll()    throws Exception;
	
	/**
	 * Returns the column range from double values
	 * @param column_name Column name whose range needs to be found
	 * @param returned_Range Returned column range
	 * @throws Exception Must have a valid column name
	 */
	public abstract void 	column_range(String column_name,Range_Double returned_Range) throws Exception;
	
	// ************************************************************************************
	// ************************************************************************************	
	// *****                       ROW MANIPULATION METHODS
	// ************************************************************************************
	// ************************************************************************************	
	/**
	 * Sets the row count of the Table data structure
	 * @param count Number of rows
	 * @throws Exception
	 */
	public abstract void    row_countset(int count) throws Exception;
	
	/**
	 * Returns the current table row count
	 * @return Table row count
	 */
	public abstract int     row_count();	
	
	/**
	 * Deletes a specific Table row
	 * @param row_index Row index position
	 * @throws Exception Must have a valid row index
	 */
	public abstract void    row_delete(int row_index)  throws Exception;	
	
	/**
	 * Clears a specific Table row removing all values within that row
	 * @param row_index Row index position
	 * @throws Exception Must have a valid row index
	 */
	public abstract void    row_clearRowValues(int row_index)  throws Exception;	
	
	/**
	 * Increments a row by 1 in the Table
	 * @return New row index
	 * @throws Exception
	 */
	public abstract int     row_increment()  throws Exception;	
	
	/**
	 * Removes all the rows from the Table
	 * @throws Exception
	 */
	public abstract void    row_clear(boolean reset)    throws Exception;
	
	// ************************************************************************************
	// ************************************************************************************	
	// *****                       TABLE MANAGEMENT METHODS
	// ************************************************************************************
	// ************************************************************************************		
	/**
	 * Adds one trace per table row to the ensemble and copies every column
	 * into a new dictionary entry of the trace headers
	 * @param ensemble Ensemble receiving the table values
	 */
	public synchronized void fillEnsemble(Ensemble ensemble)
	{
		ExceptionMonitor[] mons = getMonitors();
		
		try
		{
			for (int row=0; row<row_count(); row++)
			{
				ensemble.addTrace();
			}
			
			for (int col=0; col<column_count(); col++)
			{
				String column = column_name(col);
				DataType type = column_type(col);
				
				int entry = ensemble.dictionary().addEntry(name(), column, type);
				
				for (int row=0; row<row_count(); row++)
				{
					Column_Abstract header = ensemble.trace(row).header();
					
					if (type == DataType.Double)
					{
						header.putDouble(entry, getDouble(row,col));
					}
					if (type == DataType.Float)
					{
						header.putFloat(entry, getFloat(row,col));
					}
					if (type == DataType.Int)
					{
						header.putInt(entry, getInt(row,col));
					}
					if (type == DataType.Short)
					{
						header.putInt(entry, getInt(row,col));
					}
					if (type == DataType.Bool)
					{
						header.putBool(entry, getBool(row,col));
					}
					if (type == DataType.Long)
					{
						header.putLong(entry, getLong(row,col));
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Clears the table rows, adds one row per ensemble trace and reads every
	 * column's values from the matching dictionary entry of the trace headers
	 * @param ensemble Ensemble providing the values
	 */
	public synchronized void populateFromEnsemble(Ensemble ensemble)
	{
		ExceptionMonitor[] mons = getMonitors();
		
		try
		{
			row_clear(false);
			
			for (int row=0; row<ensemble.traceCount(); row++)
			{
				row_increment();
			}
			
			String tableName = name();
			
			for (int col=0; col<column_count(); col++)
			{
				String column = column_name(col);
				
				if (ensemble.dictionary().containsEntry(tableName, column))
				{
				}
				
				DataType type = ensemble.dictionary().getPreferredType(tableName, column);
				int entry = ensemble.dictionary().getEntryIndex(tableName, column);
				
				for (int row=0; row<ensemble.traceCount(); row++)
				{
					if (type == DataType.Int || type == DataType.Short)
					{
						int value = ensemble.trace(row).header().getInt(entry);
						putInt(row, col, value);
					}
					else if (type == DataType.Bool)
					{
						boolean value = ensemble.trace(row).header().getBool(entry);
						putBool(row, col, value);
					}
					else
					{
						double value = ensemble.trace(row).header().getDouble(entry);
						putDouble(row, col, value);
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Creates a dummy table with an ID column and eight double columns
	 * @param table_name Name of the dummy table
	 * @param row_count Row count of the dummy table
	 * @return A dummy table filled with information
	 */
	public static Table_Abstract make_dummy(String table_name,int row_count)
	{
		ExceptionMonitor[] mons = getMonitors();
		
		try
		{
			Table_Abstract dummy = new Table_Memory();
			dummy.setName(table_name);
								
			int col_id 	   = dummy.column_append(table_name + strings[34],DataType.Int);
			int col_first  = dummy.column_append(strings[4],DataType.Double);
			int col_second = dummy.column_append(strings[19],DataType.Double);
			int col_third  = dummy.column_append(strings[24],DataType.Double);
			int col_fourth = dummy.column_append(strings[12],DataType.Double);				
			int col_fifth  = dummy.column_append(strings[29],DataType.Double);		
			dummy.column_append(strings[10],DataType.Double);		
			dummy.column_append(strings[8],DataType.Double);		
			dummy.column_append(strings[41],DataType.Double);		
			
			for (int row=0; row<row_count; row++)
			{				
				int row_index = dummy.row_increment();
				
				dummy.putInt(   row_index,col_id    ,row);
				dummy.putDouble(row_index,col_first ,row_index * row);
				dummy.putDouble(row_index,col_second,row_index * row);
				dummy.putDouble(row_index,col_third ,row_index * row);
				dummy.putDouble(row_index,col_fourth,row_index * row);
				dummy.putDouble(row_index,col_fifth ,row_index * row);
			}
			
			return dummy;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
	/**
	 * Finds the nearest spatial point given x and y coordinates passed into the method
	 * using the squared distance
	 * @param x X-coordinate
	 * @param y Y-coordinate
	 * @return False if the table has no rows, otherwise true
	 * @throws Exception If required columns are not defined in the table
	 */
    public synchronized boolean selectNearestSpatialPoint(double x,double y) throws Exception
    {   
    	ExceptionMonitor[] mons = getMonitors();
    	
    	try
    	{
			int col_z,col_x,col_y;
	        
	        nearestRow  = -9999;
	        nearestValue = -9999;
	        
	        String colID = name() + strings[21];
	        
	        // Need the required columns
	        try
	        {
		        if (!column_exists(strings[31]))
		        {
		        	throw new Exception(strings[26]);
		        }
	        }
	        catch(Exception e)
	        {
	        	throw e;
	        }
	        
	        try
	        {
		        if (!column_exists(strings[11]))
		        {
		        	throw new Exception(strings[22]);
		        }
	        }
	        catch(Exception e)
	        {
	        	throw e;
	        }        
	        
	        try
	        {
		        if (!column_exists(colID))
		        {
		        	throw new Exception(strings[23]);
		        }
	        }
	        catch(Exception e)
	        {
	        	throw e;
	        }           
			
	        // Must have at least one row
	        if (row_count() < 1)
	        {
	            return false;
	        }        
	        
	        // *****               INITIALIZE THE RECORDS *****
	        double distance_min = 1.e40;
	        double distance     = 0.0;
	        double x_diff       = 0.0;
	        double y_diff       = 0.0;
	        
			col_x = column_indexOfColumn(strings[18]);
			col_y = column_indexOfColumn(strings[20]);
			col_z = column_indexOfColumn(colID);
	        
	        // *****               FIND THE NEAREST POINT *****    
	        for (int record=0; record < row_count(); record++)
	        {
	            x_diff  = x - getDouble(record,col_x);                
	            y_diff  = y - getDouble(record,col_y);                
	            
	            // Squared distance
	            distance = x_diff * x_diff + y_diff * y_diff;
	            
	            if (distance < distance_min)
	            {
	                distance_min = distance;
	                nearestRow = record;                
	            }
	        }
	           
	        nearestValue = getInt(nearestRow,col_z);

	        return true;
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    		throw e;
    	}
    }	
	
    /**
     * Finds the nearest spatial point given x and y coordinates passed into the method
     * using the sum of absolute differences, and records whether the nearest row changed
     * @param x X-coordinate
     * @param y Y-coordinate
     * @return False if the table has no rows, otherwise true
     * @throws Exception If required columns are not defined in the table
     */
    public synchronized boolean selectNearestSpatialPoint_MouseMove(double x,double y) throws Exception
    {   
    	ExceptionMonitor[] mons = getMonitors();
    	
    	try
    	{
			int col_z,col_x,col_y;
            
	        String colID = name() + strings[34];
	        
	        // Need both x and y columns
	        try
	        {
		        if (!column_exists(strings[18]))
		        {
		        	throw new Exception(strings[30]);
		        }
	        }
	        catch(Exception e)
	        {
	        	throw e;
	        }
	        
	        try
	        {
		        if (!column_exists(strings[20]))
		        {
		        	throw new Exception(strings[3]);
		        }
	        }
	        catch(Exception e)
	        {
	        	throw e;
	        }        
	        
	        try
	        {
		        if (!column_exists(colID))
		        {
		        	throw new Exception(strings[5]);
		        }
	        }
	        catch(Exception e)
	        {
	        	throw e;
	        }           
			
	        // Must have at least one row
	        if (row_count() < 1)
	        {
	            return false;
	        }        
	        
	        // *****               INITIALIZE THE RECORDS *****
	        double distance_min = 1.e40;
	        double distance     = 0.0;
	        double x_diff       = 0.0;
	        double y_diff       = 0.0;
	        
	        double x_abs = 0.;
	        double y_abs = 0.;
	        
			col_x = column_indexOfColumn(strings[18]);
			col_y = column_indexOfColumn(strings[20]);
			col_z = column_indexOfColumn(colID);
	        
	        int record_min = -9999;    
	        
	        // *****               FIND THE NEAREST POINT *****    
	        for (int record=0; record < row_count(); record++)
	        {
	            x_diff  = x - getDouble(record,col_x);                
	            y_diff  = y - getDouble(record,col_y);                
	            
	            distance = Math.abs(x_diff) + Math.abs(y_diff);
	            
	            if (distance < distance_min)
	            {
	                record_min = record;                
	                x_abs  =  getDouble(record,col_x);                    
	                y_abs =   getDouble(record,col_y);                 
	                distance_min = distance;
	            }
	        }
	        
			// Determine the point changed based on the nearest row
			nearestRowChanged 	= record_min != previousNearestRow;
			
			// Set the new calculated nearest value
			previousNearestRow = record_min;
			previousNearestValue   = getInt(previousNearestRow,col_z);

	        return true;
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    		throw e;
    	}
    }				
    
    /**
     * Exports the table to a CSV file<br>
     * Only rows whose value in the given column lies within the given range are written
     * @param fspec File path for the CSV file
     * @param column_name Column name to filter constraints from
     * @param value_min Lowest value of the constraint range
     * @param value_max Highest value of the constraint range
     */    
    public synchronized void exportCSV(String fspec,String column_name,double value_min,double value_max) 
    {
    	ExceptionMonitor[] mons = getMonitors();
    	
    	BufferedWriter fout = null;
    	
    	try        
        {
        	int col_check = column_indexOfColumn(column_name);
        	
            fout  = new BufferedWriter(new FileWriter(fspec));
            
            // Write the columns at the beginning
            for(int col=0;col<column_count();col++)
            {
            	if (col >= 1)
            	{
            		fout.write(strings[7]);         		
            	}
            	
                fout.write(column_name(col));
            }
            fout.newLine();    
                      
            // Write all the points out
            for(int row=0;row <row_count();row++)
            {
            	double out_value = getDouble(row, col_check);
            	
            	if (out_value >= value_min && (out_value <= value_max))
            	{
	                for(int col=0;col<column_count();col++)
	                {
	                	if (col >= 1)
	                	{
	                		fout.write(strings[17]);         		
	                	}
	                	
	                    fout.write(getString(row,col));
	                }
	                	                
	                fout.newLine();                
            	}
            }
        }
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
        
    	try
        {
            if (fout != null)
            {
                fout.flush();
                fout.close();
            }
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
        }                
    }

    /**
     * Clears the table and imports name, row count, columns and cell values from an XML file<br>
     * Nothing is read if the file does not exist
     * @param file_spec Path to the XML file
     */    
	public synchronized void importXML(String file_spec)
	{
		ExceptionMonitor[] mons = getMonitors();
		
		try
		{
			// Clear all data...  start all over again
			column_removeAll();
			row_clear(true);             
			
			// No file to read
			if (!Tools_FileSystem.exists_file(file_spec)) return;
											
			Document doc = Tools_XML.readDocument(file_spec);
			
			Element ele_root = (Element)doc.getFirstChild();
	        
	        String name = ele_root.getAttribute(strings[38]);
	        setName(name);
	        
	        int row_count = Integer.parseInt(ele_root.getAttribute(strings[13]));
	        row_countset(row_count);
	        
	        ArrayList<Element> child_list = Tools_XML.getChildListWithTagName(ele_root,strings[1]);
	        for (Element child:child_list)
	        {
		        String column_name = child.getAttribute(strings[42]);
		        
		        String type = child.getAttribute(strings[32]);		        		        
		        DataType type_column = DataType.typeFromDescription(type);
		        
		        int column_index = column_append(column_name,type_column);
		        
	        	ArrayList<Element> child_list_cells = Tools_XML.getChildListWithTagName(child,strings[43]);
				for (Element child_cell:child_list_cells)
				{						
					int cell_row = Integer.parseInt(child_cell.getAttribute(strings[46]));
					String cell_value = child_cell.getAttribute(strings[39]);
					
					putString(cell_row, column_index, cell_value);
		        }
	        }			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}	
	
	/**
	 * Exports the table to a XML file and prints the memory used by the export
	 * @param file_spec Path to exported XML file
	 */    	
	public synchronized void exportXML(String file_spec)
	{
		ExceptionMonitor[] mons = getMonitors();
		
		try
		{	
			boolean passed = true;
			
			// Memory use before the export
			long start_bean    = 0;
			long start_runtime = 0;
			
			start_bean = MemoryMonitor.singleton().used_bean();
			start_runtime = MemoryMonitor.singleton().used_runtime();
			
			Document doc = Tools_XML.createDocument();
			
			Element ele_root = doc.createElement(strings[25]);
			doc.appendChild(ele_root);            
	        
	        ele_root.setAttribute(strings[42],this.name());
	        
	        ele_root.setAttribute(strings[45], Integer.toString(row_count()));
	        
			for (int column=0;column < column_count(); column++)
			{							        
		        Element ele_child = doc.createElement(strings[35]);
		        ele_root.appendChild(ele_child);
		        
		        ele_child.setAttribute(strings[42],column_name(column));            
		        ele_child.setAttribute(strings[40], column_type(column).Description);		        		                		
				
				for (int row=0; row < row_count(); row++)
				{
			        Element ele_cell = ele_root.getOwnerDocument().createElement(strings[27]);
			        
					try
					{
						ele_child.appendChild(ele_cell);
						
						ele_cell.setAttribute(strings[0],Integer.toString(row));
						
						String value = getString(row, column);
						ele_cell.setAttribute(strings[28],value);	
					}
					catch(Exception e)
					{
						throw e;
					}
				}
			}
			
			Tools_XML.writeDocumentToFile(doc, file_spec);
			
			if (passed)
	        {
	            long stop_bean    = 0;
	            long stop_runtime = 0;
	            
	            stop_bean = MemoryMonitor.singleton().used_bean();
	            stop_runtime = MemoryMonitor.singleton().used_runtime();
	            
	            long used_bean    = ((stop_bean - start_bean) / 1000000);
	            long used_runtime = ((stop_runtime - start_runtime) / 1000000);
	            
	            System.out.println(strings[44] + name() + strings[14] + used_bean + strings[6] + used_runtime);
	        }			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
    /**
     * Exports the table to a CSV file<br>
     * Columns whose upper-case names start with one of a fixed set of prefixes are left out
     * @param fspec File path for the CSV file
     */    
    public synchronized void exportCSV_Basic(String fspec) 
    {        
    	ExceptionMonitor[] mons = getMonitors();
    	
    	BufferedWriter fout = null;
    	
        try
        {
        	// *********************************************************
        	// ****    FILTER THE COLUMNS FIRST!!!
        	// *********************************************************
        	ArrayList<String> list_columns = new ArrayList<>();
        	
        	list_columns.add(strings[2]);
        	list_columns.add(strings[36]);
        	list_columns.add(strings[37]);
        	list_columns.add(strings[16]);
        	list_columns.add(strings[33]);
        	list_columns.add(strings[9]);
        	
        	ArrayList<Integer> list_filtered = new ArrayList<>();
        	
        	for (int col=0;col<column_count();col++)
        	{
        		String name = column_name(col);
        		name = name.toUpperCase();
        		
        		boolean found = false;
        		
        		for (String title:list_columns)
        		{
        			found = found || name.startsWith(title);            			
        		}
        		
        		if (!found)
        		{
        			list_filtered.add(col);            		
        		}
        	}
        	
        	// *********************************************************
        	// ****    WRITE THE COLUMN HEADERS FIRST!!!
        	// *********************************************************        	
            fout  = new BufferedWriter(new FileWriter(fspec));
            
            // Write the columns at the beginning
            for(int col=0;col<list_filtered.size();col++)
            {
            	if (col >= 1)
            	{
            		fout.write("");         		
            	}
            	
            	int col_name = list_filtered.get(col);
            	
                fout.write(column_name(col_name));
            }
            fout.newLine();                
            
            // Write all the points out
            for(int row=0;row <row_count();row++)
            {
                for (int col=0;col<list_filtered.size();col++)
                {
                	if (col >= 1)
                	{
                		fout.write("");         		
                	}
                	
                	int col_actual = list_filtered.get(col);
                	
                    fout.write(getString(row,col_actual));
                }
                
                fout.newLine();                
            }
        }
       
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
        
        try
        {
            if (fout != null)
            {
                fout.flush();
                fout.close();
            }
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
        }                
    }	
    
    /**
     * Exports the table to a CSV file
     * @param fspec File path for the CSV file
     */    
    public synchronized void exportCSV(String fspec) 
    {        
    	ExceptionMonitor[] mons = getMonitors();
    	
    	BufferedWriter fout = null;
    	
        try
        {
            fout  = new BufferedWriter(new FileWriter(fspec));
            
            // Write the columns at the beginning
            for(int col=0;col<column_count();col++)
            {
            	if (col >= 1)
            	{
            		fout.write(strings[17]);         		
            	}
            	
                fout.write(column_name(col));
            }
            fout.newLine();                
            
            // Write all the points out
            for(int row=0;row <row_count();row++)
            {
                for (int col=0;col<column_count();col++)
                {
                	if (col >= 1)
                	{
                		fout.write(strings[17]);         		
                	}
                	
                    fout.write(getString(row,col));
                }
                
                fout.newLine();                
            }
        }
       
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
        
        try
        {
            if (fout != null)
            {
                fout.flush();
                fout.close();
            }
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
        }                
    }
    
    /**
     * Exports the table as fixed-width text columns<br>
     * Each column is as wide as the longest column name (at least 11 characters) plus 2 spaces
     * @param fspec File path for the exported table column format file<br>
     */
    public synchronized void exportColumn(String fspec)
    {
    	ExceptionMonitor[] mons = getMonitors();
    	
    	BufferedWriter fout = null;
    	
        try
        {
            fout  = new BufferedWriter(new FileWriter(fspec));
            
            int size_blank = 2 + 9;
            
            for(int col=0;col<column_count();col++)
            {
            	int length_col = column_name(col).length();
            	
            	size_blank = Math.max(size_blank,length_col);
            }
            
            size_blank += 2;
            
            StringBuilder builder;
            
            // Write the columns at the beginning
            builder = new StringBuilder();
            for(int col=0;col<column_count();col++)
            {
            	int col_pos = (col+1) * size_blank;
            	
            	builder.append(column_name(col));
                
                while (builder.length() < col_pos)
                {
                	builder.append(" ");
                }
            }
            
            fout.write(builder.toString());
            fout.newLine();                
            
            // Write all the points out
            for(int row=0;row <row_count();row++)
            {
            	builder = new StringBuilder();
            	
                for (int col=0;col<column_count();col++)
                {
                	int col_pos = (col+1) * size_blank;
                	
                	builder.append(getString(row,col));
                    
                    while (builder.length() < col_pos)
                    {
                    	builder.append(" ");
                    }
                }
                
                fout.write(builder.toString());                
                fout.newLine();                
            }
        }
       
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
        
        try
        {
            if (fout != null)
            {
                fout.flush();
                fout.close();
            }
        }
        catch(Exception e)
        {
        	ExceptionMonitor.add(e);
        }                
    }    
    
    /**
     * Appends another Table to this Table<br>
     * Columns of the other table are appended, then its rows are added
     *
     * @param table_append Table whose row and column data are to be appended to current data structure
     * @return Row count before appending, or the current row count on error
     */
    public synchronized int append(Table_Abstract table_append)
    {
    	ExceptionMonitor[] mons = getMonitors();
    	
    	try
    	{
	    	int row_old = row_count();
	    	
	    	// *********************************************************
	    	// SETUP THE INCREMENTAL COLUMNS BEFORE INCREMENTING THE ROWS
	    	// *********************************************************      
	    	int[] col_offsets = new int[table_append.column_count()];
	    	
	    	for(int col=0; col<table_append.column_count(); col++)
	    	{
	    		String name = table_append.column_name(col);
	    		
	    		DataType type = table_append.column_type(col);
	    		
	    		col_offsets[col] = column_append(name,type);
	    	}
	    	
	        // **************************************************************
	        // Add every row to current Table
	        // **************************************************************
	        for (int row=0; row<table_append.row_count();row++)
	        {
	        	int row_trace_pos = row_increment();
	        	
	            for (int col=0;col<table_append.column_count();col++)                    
	            {                
	                DataType type = table_append.column_type(col);
	                
	                if  (type == DataType.Bool)
	                {
	                    putBool(row_trace_pos,col_offsets[col], table_append.getBool(row,col));
	                }
	                if  (type == DataType.Double)
	                {
	                    putDouble(row_trace_pos,col_offsets[col], table_append.getDouble(row,col));
	                }
	                if  (type == DataType.Float)
	                {
	                    putFloat(row_trace_pos,col_offsets[col], table_append.getFloat(row,col));
	                }
	                if  (type == DataType.Int)
	                {
	                    putInt(row_trace_pos,col_offsets[col], table_append.getInt(row,col));
	                }
	                if  (type == DataType.Short)
	                {
	                    putInt(row_trace_pos,col_offsets[col],  table_append.getInt(row,col));
	                }
	                if  (type == DataType.Long)
	                {
	                    putLong(row_trace_pos,col_offsets[col], table_append.getLong(row,col));
	                }
	                if  (type == DataType.Text)
	                {
	                    putString(row_trace_pos,col_offsets[col], table_append.getString(row,col));
	                }     
	            }
	        }  	        
	        
	        return row_old;
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    		
    		return row_count();
    	}
    }
    
    /**
     * Exports the table to an XML file named after the table in the given path
     * @param fspec Path the table file name is appended to
     * @throws Exception If the table name cannot be read
     */
	public synchronized void saveToPath(String fspec) throws Exception
	{
		try
		{
			String fspec_value = savedFileName(fspec, name());
			
			exportXML(fspec_value);        
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
    /**
     * Returns the path of the file that {@link #saveToPath(String)} writes for a table of the given name
     * @param fspec Path the table file name is appended to
     * @param name Name of the table
     * @return Path of the table file
     */
	public static String savedFileName(String fspec, String name)
	{
		return fspec + "" + name + strings[47];
	}
	
    /**
     * Indicates whether the Table has been modified since the last save
     * @return True if Table has been modified
     */
	public boolean modifiedSinceLastSave()
	{
		return modified;
	}
		
	/**
	 * Saves the Table data structure into a binary format
	 * @param fullFileName Name of binary file to persist Table
	 * @throws Exception Full file path must be set to a write-able path
	 */
	public abstract void saveBinary(String fullFileName) throws Exception;
	
	/**
	 * Reads in a specific binary format table into the data structure
	 * @param fullFileName Name of binary file to read the Table from
	 * @throws Exception Full file path must be set to a read-able path
	 */
	public abstract void readBinary(String fullFileName) throws Exception;
	
	/**
	 * Indicates whether cell value can convert to a double or not.<br>
	 * @param row Row index postion of the table cell
	 * @param col Column index postion of the table cell
	 * @return A true value indicates if the value can be converted to double<br>
	 */
	public synchronized boolean canConvertToDouble(int row,int col)
	{
		try
		{
			if (col < 0)
			{
				return false;
			}
			
			String value = getString(row,col);
			
			if (value.length() < 1) return false;
			
			boolean passed = false;
			
			try
			{
				Double.parseDouble(value);
				passed = true;
			}
			catch(Exception e)
			{
				// not exception just can't convert to double
			}
			
			return passed;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			return false;
		}		
	}
	
	/**
	 * Indicates whether column has a single unique value or not.<br>
	 * If any row has an integer value different from the first row the method returns a false value.<br>
	 * @param column_name Column Name that must be checked for a single value
	 * @return A true value indicates if the column has a single value<br>
	 * Caution:  This is an iterator method so may take a long time to process!
	 */
	public synchronized boolean columnHasSingleValue(String column_name) throws Exception
	{
    	ExceptionMonitor[] mons = getMonitors();
    	
    	try
    	{
	        // No rows in the table
	        if (row_count() < 1)
	        {
	            return true;
	        }
	
	        int col = column_indexOfColumn(column_name);
	    	
	    	int check_value = getInt(0,col);
	    	
	    	for (int row=1;row<row_count();row++)
	    	{
	    		int cell_value = getInt(row,col);
	    		
	    		// non single value column
	    		if (check_value != cell_value)
	    		{
	    			return false;
	    		}
	    	}
	    	
	    	return true;
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    		throw e;
    	}
		
	}
	
    // *********************************************************************
    // *********************************************************************
    // *****       STATIC STRING TABLE AND MONITOR FUNCTIONS
    // *********************************************************************
    // ********************************************************************* 
    public static void setMonitors(ExceptionMonitor[] monitors)
    {
    	_mons_ = monitors;
    }
    
    public static ExceptionMonitor[] getMonitors()
    {
    	return _mons_;
    }
    
    static
    { 
    	String[] decoded = new String[48];
    	setMonitors(new ExceptionMonitor[1]);
    	
    	int count = 0;
    	String source = "";
    	int sourceLength = source.length();
    	char chunkLength = '\u0005';
    	int position = -1;
    	int key = 3;
    	boolean lastSource = false;
    	
    	// Each chunk is preceded by its length, the first chunk of a source is 5 characters long
    	if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
    	while (true)
    	{
    		position++;
    		char[] chars = source.substring(position, position + chunkLength).toCharArray();
    		
    		for (int index = 0; index < chars.length; index++)
    		{
    			int mask;
    			switch (index % 7)
    			{
    				case 0:
    					mask = 86;
    					break;
    				case 1:
    					mask = 66;
    					break;
    				case 2:
    					mask = 92;
    					break;
    				case 3:
    					mask = 75;
    					break;
    				case 4:
    					mask = 14;
    					break;
    				case 5:
    					mask = 49;
    					break;
    				default:
    					mask = 7;
    					break;
    			}
    			chars[index] = (char) (chars[index] ^ (key ^ mask));
    		}
    		
    		decoded[count++] = new String(chars).intern();
    		
    		position += chunkLength;
    		if (position < sourceLength)
    		{
    			chunkLength = source.charAt(position);
    			continue;
    		}
    		
    		if (lastSource)
    		{
    			break;
    		}
    		
    		// Continue with the second source, decoded with its own key
    		source = "";
    		sourceLength = source.length();
    		chunkLength = '\u0005';
    		position = -1;
    		key = 101;
    		lastSource = true;
    	}
    	
    	strings = decoded;
    	sharedText = strings[15];
    } 
    
}
