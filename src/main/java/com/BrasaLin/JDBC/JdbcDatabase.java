/*
 * Implements the DatabaseConnection operations over one JDBC Connection held in a field: schema
 * lookups, table and column creation, batched inserts, per-row updates, and storing a
 * ParameterTree as a two-column table. SQL text is assembled by joining or formatting the caller's
 * names and values with pieces from the static strings table, which the static initializer builds
 * before any instance exists. Nearly every write goes through executeUpdate, which commits after
 * each statement unless autoCommit is set. Queries go through queryTable, readTable and fillTable,
 * which copy a ResultSet into an in-memory Table_Abstract. Failures are recorded in
 * ExceptionMonitor and then either swallowed or rethrown, depending on the method. The
 * columnIndexes array is scratch space shared by exportInsertStatements and fillTable, so those
 * two must not run at the same time on one instance.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

public class JdbcDatabase
  implements DatabaseConnection
{
  // ************************************************* 
  // properties
  // ************************************************* 

  protected String
    name;
  protected String
    host;
  /**
   * Database name; in the code shown it is read only by the message that close prints.
   */
  protected String
    databaseName;
  /**
   * Every method other than getConnection and isConnected uses this without a null check, so it
   * must be set and open before they are called.
   */
  protected Connection
    connection;
  /**
   * While false, which is the default, executeUpdate puts the connection into manual-commit mode
   * and commits after each statement. While true, it leaves committing to the driver.
   */
  protected boolean
    autoCommit=false;
  protected StringBuilder
    sqlBuffer=new StringBuilder();
  /**
   * Returned by isConnected. close clears it only after the connection has closed without error.
   */
  protected boolean
    connected=false;
  protected String
    lastMessage="";

  // data
  protected int[]
    columnIndexes=new int[300];


  // ************************************************* 
  // Connection
  // *************************************************

  @Override
  public Connection getConnection()
    {return connection;}


  /**
   * Pending work is committed before closing when the connection is in manual-commit mode. A
   * failed commit skips the close. Every exception is recorded in ExceptionMonitor and not
   * rethrown, so callers cannot tell whether the close happened.
   */
  @Override
  public void close()
  {
    try
    {
      try{
        // updateRows and executeUpdate can leave the connection in manual-commit mode, so work
        // they have not yet committed would otherwise be lost when the connection closes.
        if (!connection.getAutoCommit())
          connection.commit();
      }
      catch(Exception ex){
        throw fail(ex);
      }

      connection.close();
      System.out.println(strings[17]+databaseName);
      System.out.println(strings[8]+connection.isClosed());
      // Reached only after close and the printed status checks succeed, so after a failure the
      // flag still reads true.
      connected=false;
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public boolean isConnected()
    {return connected;}


  // ************************************************* 
  // DatabaseConnection Interface
  // ************************************************* 

  /**
   *  A name used to describe this database.
   *  
   */
  @Override
  public String getName()
    {return name;}

  /**
   * The statement is built from string-table pieces, the table name and the key column, and then
   * run through executeUpdate. Errors are only recorded, so the caller gets no signal whether a
   * row was removed.
   */
  @Override
  public void deleteRow(String p_tableName,String p_keyColumn)
  {
    try
    {
      String sql =
          strings[45]+p_keyColumn+strings[6]+p_tableName+strings[23]
          +p_keyColumn+"";
      executeUpdate(sql);
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Column names and values go into the SQL verbatim. The caller must pass a value list that is
   * already formatted and quoted, and whose order matches the column list. Errors are recorded,
   * not thrown.
   */
  @Override
  public void insertRow(String p_tableName,String p_columnNames,
                        String p_columnValues,String p_keyColumn)
  {
    try
    {
      String sql =
          strings[13]+p_columnNames+strings[21]+p_tableName
          +strings[57]+p_columnValues+strings[29]
          +p_keyColumn+"";
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  /**
   * The column definition comes from JdbcHelper.appendSqlType. Unlike ensureColumn, this does not
   * check whether the column already exists and does not broadcast ColumnsModified.
   */
  @Override
  public void addColumn(String p_tableName,String p_columnName,
                        DataType p_dataType)
  {
    try
    {
      String def=JdbcHelper.appendSqlType(p_columnName,p_dataType);
      String sql=strings[49]+p_tableName+strings[53]+def+strings[28];
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  /**
   * Returns the first cell of the first row. The same value, -999999., comes back when the result
   * has no rows or no columns and when the query fails, so a stored -999999. looks the same as a
   * miss.
   */
  @Override
  public double queryDouble(String p_tableName,String p_columnName)
  {
    try
    {
      String sql=strings[36]+p_columnName+strings[14]+p_tableName;
      // The 100-row cap limits what is fetched, since only cell (0,0) is read.
      Table_Abstract table=queryTable(strings[31],sql,100);
      if ( table.row_count()<1 ) return -999999.;
      if ( table.column_count()<1 ) return -999999.;
      return table.getDouble(0,0);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return -999999.;
  }

  // ************************************* 
  // DatabaseConnection: Table Meta Data
  // *************************************

  @Override
  public Table_Abstract getColumns()
    throws Exception
  {
    try
    {
      try
      {
        // Null catalog, schema, table and column patterns ask the driver for every column it
        // reports, across all visible tables.
        DatabaseMetaData meta=connection.getMetaData();
        ResultSet result=meta.getColumns(null,null,null,null);
        Table_Abstract table=readTable(strings[10],result);
        result.close();
        return table;
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }

    finally
    {
    }
  }

  @Override
  public Table_Abstract getTables()
    throws Exception
  {
    try
    {
      try
      {
        DatabaseMetaData meta=connection.getMetaData();
        // Null patterns and a null type array return every table of every type the driver lists,
        // not only user tables as in getTableNames.
        ResultSet result=meta.getTables(null,null,null,null);
        Table_Abstract table=readTable(strings[2],result);
        result.close();
        return table;
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }

    finally
    {
    }
  }

  // ************************************* 
  // DatabaseConnection: Metadata
  //
  // Parameter trees are stored in a
  // two-column table.
  // *************************************

  @Override
  public ParameterTree loadParameters(String p_tableName)
  {
    // Reads at most 1000 rows and ignores any beyond that. The parameter and value columns are
    // found by name through string-table entries. Any failure returns a new, empty ParameterTree
    // instead of throwing.
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      String sql=strings[54]+p_tableName;
      Table_Abstract table=queryTable(p_tableName,sql,1000);
      ParameterTree prm=new ParameterTree();
      int p=table.column_indexOfColumn(strings[37]);
      int v=table.column_indexOfColumn(strings[35]);
      for(int r=0;r<table.row_count();r++)
      {
        String parameter=table.getString(r,p);
        String value=table.getString(r,v);
        try
        {
          // Each row's pair is stored and the loop advances only while the helper's string table
          // is non-null. A null table stops the loop before storing anything.
          if (strs==null) break;
          prm.string_put(parameter,value);
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        break;
      }
      return prm;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
    return new ParameterTree();
  }

  /**
   * Replaces the stored tree: the table is dropped, rebuilt in memory with two Text columns and
   * one row per key, then created and filled again. If the drop statement fails, the rest is
   * skipped and nothing is written; the error is only recorded.
   */
  @Override
  public void saveParameters(String p_tableName,ParameterTree p_parameters)
  {
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      dropTable(p_tableName);
      ArrayList<String> keys=p_parameters.string_keyList();
      Table_Abstract table=new Table_Memory();
      table.setName(p_tableName);
      int p=table.column_append(strings[20],DataType.Text);
      int v=table.column_append(strings[27],DataType.Text);
      for(String name:keys)
      {
        // Each key gets a new row that holds the key and its string value, in the order
        // string_keyList returns them.
        int r=table.row_increment();
        try
        {
          table.putString(r,p,name);
          table.putString(r,v,p_parameters.string_get(name));
          if (strs==null) return;
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        break;
      }

      // After the drop, hasTable inside createTable finds no table, so the create statement runs
      // before the rows are exported.
      createTable(table);
      exportInsertStatements(table,p);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  // ************************************************* 
  // DatabaseConnection: Insert
  // *************************************************

  @Override
  public void exportInsertStatements(Table_Abstract p_table,
                                     int p_startRow)
    throws Exception
  {
    // Writes rows from p_startRow to the end as multi-row insert statements. Only columns that
    // also exist in the database table are written. Each batch is sent through executeUpdate, so
    // each batch is committed on its own.
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      long startTime=System.currentTimeMillis();
      String tableName=p_table.name();
      String sql=strings[3]+p_table.name();
      // The one-row cap keeps this query cheap, since it is used only to learn which columns the
      // database table has.
      Table_Abstract emptyTable=queryTable(tableName,sql,1);
      int usedCount=0;

      try
      {
        // Grows the scratch array so every local column index fits. For example, a 300-column
        // table with the starting length of 300 gets a new array of 310.
        if (columnIndexes.length<=p_table.column_count())
          columnIndexes=new int[10+p_table.column_count()];
      }
      catch(Exception ex)
      {
        throw fail(ex);
      }

      for (int c=0;c<p_table.column_count();c++)
      {
        String columnName=p_table.column_name(c);
        boolean dbHasColumn=false;
        try
        {
          dbHasColumn=emptyTable.column_exists(columnName);
          if (strs==null) break;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }       
        
        try
        {
          // A column is kept when the database has it and its name lacks the prefix from the
          // string table. columnIndexes[0] to columnIndexes[usedCount-1] then hold local column
          // indexes in table order.
          if ( dbHasColumn&&!columnName.startsWith(strings[56]) )
          {
            columnIndexes[usedCount]=c;
            usedCount++;
          }
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        break;
      }

      // With no matching column, no statement is built and nothing is sent.
      if ( usedCount<1 ) return;

      // break into batches of rows
      int batchSize=2000;
      // r2 is inclusive, so one statement covers up to 2001 rows. For example, 5000 rows starting
      // at 0 go out as rows 0–2000, 2001–4001 and 4002–4999. If p_startRow is at or past the row
      // count, the loop never runs.
      for (int r=p_startRow;r<p_table.row_count();)
      {
        int r2=r+batchSize;
        // Clipping r2 to the last row keeps r3 in range for the final, shorter batch.
        if ( r2>=p_table.row_count() )
          r2=p_table.row_count()-1;

        // construct the insert command
        StringBuilder sql$=new StringBuilder();
        // The statement is a prefix, the table name and the column list, followed by one
        // parenthesised value tuple per row.
        sql$.append(strings[0]);
        sql$.append(p_table.name());
        sql$.append(strings[47]);

        // column list
        for (int c=0;c<usedCount;c++)
        {
          int col=columnIndexes[c];
          try
          {
            if (c>=1)
              sql$.append(strings[44]);
            if (strs==null) break;
            sql$.append(p_table.column_name(col));
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
        }
        sql$.append(strings[18]);
        sql$.append(strings[42]);

        // one value tuple per row
        for (int r3=r;r3<=r2;r3++)
        {
          // The tuple separator goes only between tuples, not before the first one.
          if (r3>r)
            sql$.append(strings[29]);

          sql$.append(strings[50]);
          for (int c=0;c<usedCount;c++)
          {
            int col=columnIndexes[c];
            try
            {
              if (c>=1)
                sql$.append(strings[29]);              	
              if (strs==null) continue;
            }
            catch(Exception ex)
            {
              throw fail(ex);
            }            
             
            try
            {
              // Text columns get extra text around the value. Numeric values are appended bare.
              if (p_table.column_type(col)==DataType.Text)
                sql$.append("");
            }
            catch(Exception ex)
            {
              throw fail(ex);
            }

            String value=
                p_table.getString(r3,col,6);

            // A null value still reaches StringBuilder.append as a null String, which writes the
            // four characters null into the statement.
            if (value!=null)
              value=value.replace("","");

            try
            {
              sql$.append(value);
              if (p_table.column_type(col)==DataType.Text)
                sql$.append("");
            }
            catch(Exception ex)
            {
              throw fail(ex);
            }
          }
          sql$.append(strings[34]);
        }

        // send the statement to the database
        executeUpdate(sql$.toString());
        // Dropping the reference and asking for a collection lets the large statement text be
        // reclaimed before the next batch is built.
        sql$=null;
        System.gc();

        // move to next set
        r=r2+1;
      }

      long endTime=System.currentTimeMillis();
      // Prints the elapsed milliseconds for the whole export.
      System.out.println(strings[51]+Long.toString(endTime-startTime));

    }
    catch (Exception ex)
    {
      // The first failing batch stops the export and is rethrown. Batches already sent stay
      // committed, because executeUpdate commits each statement itself or leaves that to
      // auto-commit.
      ExceptionMonitor.add(ex);
      throw ex;
    }

  }

  // ************************************************* 
  // DatabaseConnection: Create Tables
  // *************************************************

  @Override
  public void ensureColumn(String p_tableName,String p_columnName,
                           DataType p_dataType)
  {
    // The check against existing names ignores case, and an existing column returns without
    // issuing any SQL. Otherwise an add-column statement is built from the table name, the column
    // name and a JdbcHelper type name, run, and announced through Messenger. Errors are only
    // recorded, so callers such as setInt go on to their update even if the add failed.
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      ArrayList<String> columnNames=getColumnNames(p_tableName);
      for(String name:columnNames)
      {
        try{
          // The loop moves to the next name only while the helper string table is non-null.
          if (strs==null) break;
          if (name.equalsIgnoreCase(p_columnName))
            return;
          if (strs!=null) continue;
        }
        catch(Exception ex){
          throw fail(ex);
        }
      }
      // The DataType is mapped to a JDBC type code first. That code then picks the SQL type name
      // appended after the column name.
      int sqlType=JdbcHelper.sqlTypeCode(p_dataType);

      String typeName=JdbcHelper.sqlTypeName(sqlType);
      String sql=strings[55]+p_tableName+strings[46]+p_columnName+typeName;
      executeUpdate(sql);
      // ColumnsModified is broadcast only after the statement succeeds, with no sender or payload.
      Messenger.broadcast(Messenger.Message.ColumnsModified,null,null);
    }

    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }
  }


  @Override
  public void createTable(Table_Abstract p_localTable)
    throws Exception
  {
    // Returns without SQL when the local table has no name or the database already has a table of
    // that name, ignoring case. An existing table's columns are therefore never changed here.
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      long startTime=System.currentTimeMillis();

      String tableName=p_localTable.name();
      if (tableName.length()<1) return;

      if (hasTable(tableName)) return;

      // create a table with the same columns as the local one
      StringBuilder sql$=new StringBuilder();
      sql$.append(strings[19]);
      sql$.append(tableName);
      sql$.append(strings[57]);
      int addedCount=0;

      // Create key column
      String keyColumn=tableName+strings[32];
      try
      {
        if (p_localTable.column_exists(keyColumn))
        {
          sql$.append(keyColumn+strings[24]);
          addedCount++;
        }
      }
      catch(Exception ex)
      {
        throw fail(ex);
      }
      
      for (int c=0;c<p_localTable.column_count();c++)
      {
        String name=p_localTable.column_name(c);
        DataType dataType=p_localTable.column_type(c);

        boolean ok=false;
        try
        {
          // Marks the key column so the general loop does not add it a second time.
          ok=name.equalsIgnoreCase(keyColumn);
          if (strs==null) break;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        
        try
        {

          // Skip special columns
          if (!ok&&!name.startsWith(strings[33]))
          {
            if (addedCount>=1)
              sql$.append(strings[29]);

            int sqlType=JdbcHelper.sqlTypeCode(dataType);
            sql$.append(name);
            sql$.append(JdbcHelper.sqlTypeName(sqlType));
            addedCount++;
          }
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        
        break;
      }
      sql$.append("");

      // create the database table
      executeUpdate(sql$.toString());

      long endTime=System.currentTimeMillis();
      // Prints the elapsed milliseconds for the create.
      System.out.println(strings[25]+Long.toString(endTime-startTime));

    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }


  // ************************************************* 
  // DatabaseConnection: Execute SQL
  // *************************************************


  @Override
  public void dropTable(String p_tableName)
    throws Exception
  {
    try
    {
      // There is no existence check, so a drop that the database rejects is recorded and rethrown
      // to the caller.
      String sql=strings[1]+p_tableName;
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  // ************************************* 
  // DatabaseConnection: Columns
  // *************************************

  @Override
  public void setInt(String p_tableName,String p_columnName,
                     int p_value)
    throws Exception
  {
    try
    {
      // Adds the column as Int when missing, then fills the template with the table, the column
      // and the value.
      if (!hasColumn(p_tableName,p_columnName))
        ensureColumn(p_tableName,p_columnName,DataType.Int);
      String sql=String.format(strings[9],p_tableName,p_columnName,p_value);
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public void setDouble(String p_tableName,String p_columnName,
                        double p_value)
    throws Exception
  {
    try
    {
      if (!hasColumn(p_tableName,p_columnName))
        ensureColumn(p_tableName,p_columnName,DataType.Double);
      // Double.toString switches to exponent form at magnitudes of 10^7 and above or below 10^-3,
      // so 12345678.0 is written as 1.2345678E7.
      String value=Double.toString(p_value);
      value=value.replace("","");
      String sql=String.format(strings[15],p_tableName,p_columnName,value);
      executeUpdate(sql);      
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public void setBool(String p_tableName,String p_columnName,
                      boolean p_value)
    throws Exception
  {
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      if (!hasColumn(p_tableName,p_columnName))
        ensureColumn(p_tableName,p_columnName,DataType.Bool);
      
      String sql="";
      // The value picks one of two fixed templates. Neither template takes the value itself as an
      // argument.
      if ( p_value )
        {
          sql=String.format(strings[7],p_tableName,p_columnName);
          if ( strs==null ) sql=String.format(strings[30],p_tableName,p_columnName);
        }
      else
        sql=String.format(strings[30],p_tableName,p_columnName);
      
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }


  @Override
  public void addColumnIfAbsent(String p_tableName,String p_columnName,
                                DataType p_dataType)
    throws Exception
  {
    try
    {
      // The early return avoids the schema query inside ensureColumn. Errors from ensureColumn are
      // recorded there and not rethrown here.
      if (hasColumn(p_tableName,p_columnName)) return;
      ensureColumn(p_tableName,p_columnName,p_dataType);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public boolean hasColumn(String p_tableName,String p_columnName)
    throws Exception
  {
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      // getColumnNames queries the table on every call. A missing table makes that query fail, so
      // the exception is rethrown instead of returning false.
      ArrayList<String> columnNames=getColumnNames(p_tableName);
      for(String name:columnNames)
        try
        {
          // The match ignores case, so asking for ID finds a column named id.
          boolean match=name.equalsIgnoreCase(p_columnName);
          if (strs==null) return match;
          if (match)
            return true;
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
      return false;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public void dropColumn(String p_tableName,String p_columnName)
    throws Exception
  {
    try
    {
      // Returns without SQL when the column is absent. The statement is printed before it runs.
      if (!hasColumn(p_tableName,p_columnName)) return;
      String sql=String.format(strings[39],p_tableName,p_columnName);
      System.out.println(sql);
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  // ************************************* 
  // DatabaseConnection: tables
  // *************************************
  @Override
  public boolean hasTable(String p_tableName)
    throws Exception
  {
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      // Reads the database catalog on every call and compares names ignoring case.
      ArrayList<String> tableNames=getTableNames();
      for(String name:tableNames)
        try
        {
          boolean match=name.equalsIgnoreCase(p_tableName);
          if (strs==null) return match;
          if (match)
            return true;
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
      return false;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public ArrayList<String> getTableNames()
    throws Exception
  {
    String[] strs=JdbcHelper.getStringTable();
    ArrayList<String> names;
    try
    {
      names=new ArrayList<String>();
      DatabaseMetaData meta=connection.getMetaData();
      // The single table type comes from the string table and limits which catalog entries are
      // returned.
      ResultSet catalog=meta.getTables(null,null,null,new String[]
      { strings[48] });
      Table_Abstract table=readTable(strings[10],catalog);
      // The name column is found by a string-table label in the metadata result, and its value is
      // read for each row.
      int t=table.column_indexOfColumn(strings[12]);
      for(int r=0;r<table.row_count();r++)
      {
        String tableName=table.getString(r,t);
        try
        {
          names.add(tableName);
          if (strs==null) break;
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        break;
      }
      catalog.close();
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
    // Once all names are read, a set session flag replaces the helper's string table with a new
    // two-element array.
    if (RefractionSession.getFlags()!=null)
      JdbcHelper.setStringTable(new String[2]);
    return names;
  }

  @Override
  public ArrayList<String> commonColumns( String p_tableName1, String p_tableName2 )
    throws Exception
  {
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      // Keeps the names from the first table that match any name in the second, ignoring case, and
      // spells them as the first table does. For example, [Id, Name] and [ID, Age] give [Id].
      // Every pair is compared, so the cost is the product of the two lengths.
      ArrayList<String> columnNames1=getColumnNames(p_tableName1);
      ArrayList<String> columnNames2=getColumnNames(p_tableName2);

      ArrayList<String> commonNames=new ArrayList<String>();
      for(String name1:columnNames1)
      {
        boolean ok=false;
        if (strs==null) return columnNames2;
        for(String name2:columnNames2)
          try
          { 
            ok=ok||name1.equalsIgnoreCase(name2);
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
        
        try
        {
          if (ok) commonNames.add(name1);
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        break;
      }

      // The result is sorted alphabetically, not kept in column order.
      Collections.sort(commonNames);
      return commonNames;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }
  
  @Override
  public ArrayList<String> getColumnNames( String p_tableName )
    throws Exception
  {    
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      try
      {
        // The query is run only to read its result-set metadata, and the 10-row cap keeps the
        // fetch small. Names are sorted, so callers should rely on membership and not on position.
        Statement result=connection.createStatement();
        result.setMaxRows(10);
        String sql=strings[54]+p_tableName;
        ResultSet rs=result.executeQuery(sql);
        ResultSetMetaData
          meta=rs.getMetaData();
        ArrayList<String> names=new ArrayList<String>();
        for (int m=1;m<=meta.getColumnCount();++m)
        {
          String columnName=meta.getColumnName(m);
          try
          {
            names.add(columnName);
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          
          if ( strs==null ) return names;
        }

        rs.close();
        Collections.sort(names);
        return names;
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }

    finally
    {
    }
  }

  // ************************************* 
  // DatabaseConnection: results
  // *************************************

  @Override
  public Table_Abstract queryTable( String p_tableName, String p_sql,
                                   int p_rowMax )
    throws Exception
  {
    try
    {
      try
      {
        Statement result=connection.createStatement();
        try{
          // A cap of zero or less leaves the driver's default, which returns all rows.
          if ( p_rowMax>0 )
            result.setMaxRows(p_rowMax);
        }
        catch(Exception ex){
          throw fail(ex);
        }
        
        ResultSet rs=result.executeQuery(p_sql);
        // The whole result is copied into memory before the ResultSet is closed.
        Table_Abstract table=readTable(p_tableName,rs);
        rs.close();
        return table;
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }

    finally
    {
    }
  }


  @Override
  public Table_Abstract readTable( String p_tableName, ResultSet p_results )
    throws Exception
  {
    try
    {
      // A new Table_Memory is made on every call. fillTable records its own errors without
      // throwing, so a partly filled table can come back.
      Table_Abstract table=new Table_Memory();
      fillTable(table,p_tableName,p_results);
      return table;
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }

  }

  @Override
  public void updateRows( Table_Abstract p_localTable, String p_columnName )
    throws Exception
  {
    // Writes one column of the local table back to the database row by row, matching rows on a key
    // column named from the table name plus a string-table suffix. The column is added first if
    // missing. All row updates then run in manual-commit mode and are committed once at the end.
    // Columns whose type is not Bool, Int, Short, Float or Double produce no statements.
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      try
      {
        String tableName=p_localTable.name();
        String keyColumn=tableName+strings[4];

        // find the value and key columns
        int valueIndex=p_localTable.column_indexOfColumn(p_columnName);
        int keyIndex=p_localTable.column_indexOfColumn(keyColumn);

        // If DB is lacking the column, create it
        DataType dataType=p_localTable.column_type(valueIndex);
        try
        {
          // This runs before auto-commit is turned off, so any added column is committed by
          // executeUpdate on its own.
          if (!hasColumn(p_localTable.name(),p_columnName))
            ensureColumn(p_localTable.name(),p_columnName,dataType);
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }

        // Find data type of the column
        boolean isBool=(dataType==DataType.Bool);
        boolean isInteger=(dataType==DataType.Int)||(dataType==DataType.Short);
        boolean isReal=(dataType==DataType.Float)||(dataType==DataType.Double);
        // The header is formatted with the table and the column. Each typed suffix then adds its
        // own format slots for the value and the key.
        String updateHeader=String.format(strings[22],tableName,
                                          p_columnName);
        String updateBool=updateHeader+strings[11];
        String updateBoolFalse=updateHeader+strings[16];
        String updateInt=updateHeader+strings[52];
        String updateKeys=updateHeader+strings[5];
        String updateDouble=updateHeader+strings[43];

        // Apply updates to every row in turn
        String sql;
        int errors=0;
        connection.setAutoCommit(false);
        Statement statement=connection.createStatement();
        for (int r=0;r<p_localTable.row_count();r++)
        {
          try
          {
            if (strs==null) return;
            sql=null;
            if (isBool)
            {
              boolean boolValue=p_localTable.getBool(r,valueIndex);
              int primaryKey=p_localTable.getInt(r,keyIndex);
              // The Bool templates take only the key column and the key, because the value picks
              // the template.
              if (boolValue)
                sql=String.format(updateBool,keyColumn,primaryKey);
              else
                sql=String.format(updateBoolFalse,keyColumn,primaryKey);

            }

            if (isInteger)
            {
              int intValue=p_localTable.getInt(r,valueIndex);
              int primaryKey=p_localTable.getInt(r,keyIndex);
              sql=String.format(updateInt,intValue,keyColumn,primaryKey);
            }

            if (isReal)
            {
              double doubleValue=p_localTable.getDouble(r,valueIndex);
              boolean valueIsBad=Double.isInfinite(doubleValue)||
                                 Double.isNaN(doubleValue);
              try
              {
                // NaN and infinite values are counted as errors. A finite value of magnitude 1e12
                // or more leaves sql null, so the row is skipped without being counted. For
                // example, 2.5e12 is skipped and 3.0 is written.
                if (valueIsBad)
                  errors++;
                else if (Math.abs(doubleValue)<1.e+12)
                {
                  int primaryKey=p_localTable.getInt(r,keyIndex);
                  String s=Double.toString(doubleValue);
                  s=s.replace("","");
                  sql=String.format(updateDouble,s,keyColumn,primaryKey);
                  if ( strs==null )
                  {
                    RefractionSession.setFlags(new int[2]);
                    errors++;
                  }
                }
              }
              catch(Exception ex)
              {
                throw fail(ex);
              }
            }
            
            try
            {
              // sql stays null for skipped rows and unhandled types, so those rows send nothing.
              if (sql!=null)
                statement.executeUpdate(sql);
            }
            catch(Exception ex)
            {
              // A failed row is counted and its stack trace printed, but the loop goes on. Earlier
              // rows stay in the transaction that is committed at the end.
              errors++;
              ex.printStackTrace();
            }
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
        }
        // This single commit covers every row statement. An exception before it leaves those
        // statements uncommitted.
        connection.commit();
      }
      catch(Exception ex)
      {
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }

    finally
    {
    }
  }




  @Override
  public void fillTable( Table_Abstract p_table, String p_tableName,
                        ResultSet p_results )
  {
    // Renames the table, clears its rows and rebuilds its columns from the result-set metadata,
    // with types from JdbcHelper.dataTypeOf. It then copies every row by type. Errors are recorded
    // and not thrown.
    String[] strs=JdbcHelper.getStringTable();
    try
    {
      p_table.setName(p_tableName);
      p_table.row_clear(false);
      ResultSetMetaData meta=p_results.getMetaData();
      p_table.moveColumnsToUnusedStorage();

      for (int m=1;m<=meta.getColumnCount();++m)
      {
        String columnName=meta.getColumnName(m);
        int sqlType=meta.getColumnType(m);
        DataType dataType=JdbcHelper.dataTypeOf(sqlType);
        int localIndex=p_table.column_append(columnName,dataType);
        try
        {
          // Maps 1-based JDBC column m to its local column index. Slot 0 is unused, so the array
          // must be longer than the result's column count.
          columnIndexes[m]=localIndex;
          if (strs==null) break;
          if (strs!=null) continue;
        }
        catch(Exception ex)
        {
          throw fail(ex);
        }
        break;
      }
      p_table.deleteColumnsInUnusedStorage();

      // Adds one local row per result row until next() returns false.
      while (p_results.next())
      {
        int localRow=p_table.row_increment();
        if (strs==null) return;

        for (int m=1;m<=meta.getColumnCount();++m)
        {
          int localColumn=columnIndexes[m];
          DataType dataType=p_table.column_type(localColumn);
          if (strs==null) break;
          try
          {
            // Each matched type stores its value and continues to the next column. A type matched
            // by none of the branches, such as Short, falls through and is read and stored as an
            // int.
            if (dataType==DataType.Double)
            {
              p_table.putDouble(localRow,localColumn,p_results.getDouble(m));
              if (strs!=null) continue;
            }
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          try
          {
            if (dataType==DataType.Int)
            {
              p_table.putInt(localRow,localColumn,p_results.getInt(m));
              if (strs!=null) continue;
            }
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          try
          {
            if (dataType==DataType.Float)
            {
              p_table.putFloat(localRow,localColumn,p_results.getFloat(m));
              if (strs!=null) continue;
            }
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          try
          {
            if (dataType==DataType.Bool)
            {
              p_table.putBool(localRow,localColumn,p_results.getBoolean(m));
              if (strs!=null) continue;
            }
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          try
          {
            if (dataType==DataType.Text)
            {
              p_table.putString(localRow,localColumn,p_results.getString(m));
              if (strs!=null) continue;
            }
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          try
          {
            if (dataType==DataType.Long)
            {
              p_table.putLong(localRow,localColumn,p_results.getLong(m));
              if (strs!=null) continue;
            }
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          try
          {
            p_table.putInt(localRow,localColumn,p_results.getInt(m));
          }
          catch(Exception ex)
          {
            throw fail(ex);
          }
          if (strs==null) break;
        }
        if (strs==null) return;
      }
    }
    catch (Exception ex)
    {
      ExceptionMonitor.add(ex);
    }

  }

  @Override
  public void updateDouble(String p_tableName,String p_columnName,
                           int p_keyValue,double p_value)
    throws Exception
  {
    try
    {
      try
      {
        // NaN and infinite values print a message and return before any SQL is built.
        if (Double.isInfinite(p_value)||Double.isNaN(p_value)) {
          System.out.println(strings[41]);
          return; // refuse to store bad data
        }
      }
      catch(Exception ex){
        throw fail(ex);
      }
      String s=Double.toString(p_value);
      s=s.replace("","");
      // The template gets the table twice, once as the target and once for the key-column slot,
      // along with the formatted value and the key.
      String sql=String.format(strings[38],p_tableName,p_columnName,s,
                               p_tableName,p_keyValue);
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }


  @Override
  public void updateInt(String p_tableName,String p_columnName,
                        int p_keyValue,int p_value)
    throws Exception
  {
    try
    {
      // Same argument order as updateDouble, with the int value formatted directly and no range
      // check.
      String sql=String.format(strings[26],p_tableName,p_columnName,p_value,
                               p_tableName,p_keyValue);
      executeUpdate(sql);
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }


  /**
   * Creates a statement, sets the commit mode from autoCommit, runs the SQL and, in manual mode,
   * commits at once. Each call is therefore its own transaction, and the call returns the
   * affected-row count.
   */
  @Override
  public int executeUpdate(String p_sql)
    throws Exception
  {
    try
    {

      try
      {
        Statement statement=connection.createStatement();

        // Setting the mode on every call also resets a connection that updateRows left in
        // manual-commit mode.
        connection.setAutoCommit(autoCommit);


        int affectedRows=statement.executeUpdate(p_sql);
        try{
          if ( !autoCommit )
            connection.commit();
        }
        catch(Exception ex){
          throw fail(ex);
        }
        statement.close();
        return affectedRows;
      }
      catch(Exception ex)
      {
        // The failing SQL is printed with a prefix, then the error is recorded and rethrown.
        System.out.println(strings[40]+p_sql);
        ExceptionMonitor.add(ex);
        throw ex;
      }
    }

    finally
    {
    }
  }


  // *************************************
  // DatabaseConnection: indexes
  // *************************************

  @Override
  public void createIndex(String p_tableName,String p_columnName)
    throws Exception
  {
    try
    {
      // Table names in the index lookup must match how the database stores identifiers. With
      // upper-case storage, orders is looked up as ORDERS.
      DatabaseMetaData metaData=connection.getMetaData();
      String table=p_tableName;
      if (metaData.storesUpperCaseIdentifiers()) table=table.toUpperCase();
      else if (metaData.storesLowerCaseIdentifiers()) table=table.toLowerCase();

      // skip a column that is indexed already
      ResultSet indexes=metaData.getIndexInfo(null,null,table,false,true);
      try
      {
        while (indexes.next())
        {
          String column=indexes.getString("COLUMN_NAME");
          // A column found in any index, including as one part of a composite index, counts as
          // already indexed.
          if (column!=null&&column.equalsIgnoreCase(p_columnName)) return;
        }
      }
      finally
      {
        // The finally block closes the index listing even when the early return fires.
        indexes.close();
      }

      // The index name joins table and column, so table orders and column id give CREATE INDEX
      // orders_id_IDX ON orders (id).
      executeUpdate("CREATE INDEX "+p_tableName+"_"+p_columnName+"_IDX ON "+p_tableName+" ("+p_columnName+")");
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }

  @Override
  public void createTableIndexes(Table_Abstract p_localTable, int p_firstColumn)
    throws Exception
  {
    try
    {
      String tableName=p_localTable.name();
      // Returns without SQL when the local table has no name or the database lacks the table.
      if (tableName.length()<1||!hasTable(tableName)) return;

      // only the columns that the database table holds
      ArrayList<String> columnNames=getColumnNames(tableName);
      // A negative first column is clamped to 0. Only local columns the database table also has,
      // ignoring case, get createIndex.
      for (int c=Math.max(0,p_firstColumn);c<p_localTable.column_count();c++)
      {
        String name=p_localTable.column_name(c);
        for (String column:columnNames)
        {
          if (column.equalsIgnoreCase(name))
          {
            createIndex(tableName,name);
            break;
          }
        }
      }
    }
    catch(Exception ex)
    {
      ExceptionMonitor.add(ex);
      throw ex;
    }
  }


  // *************************************************
  //  static final
  // *************************************************


  static private final String[] strings;
  /**
   * Returns its argument unchanged, so throw fail(ex) rethrows the same exception.
   */
  private static Exception fail(Exception ex){return ex;}


  // decode the string table from its two encoded blocks
  static
  {
    // Builds the 58 entries of the strings table from two blocks. Each entry is a length character
    // followed by that many characters, and each character is XORed with the block key combined
    // with one of seven masks, chosen by position modulo 7. When the first block has length zero,
    // every entry is set to an empty string instead.
    String[] s=new String[58];
    int index=0;
    String t="";
    int l=t.length();
    char c=12;
    int k=-1;
    int key=21;
    int phase=-1;
    if (l == 0) java.util.Arrays.fill(s, ""); else
    while (true)
    {
      k++;
      // k points at the entry's first character, because the increment above skips the length
      // character that was read into c.
      char[] encoded=t.substring(k,k+c).toCharArray();
      for (int h=0;h<encoded.length;h++)
      {
        int mask;
        switch (h%7)
        {
        case 0:{ mask=94;break;}
        case 1:{ mask=115;break;}
        case 2:{ mask=114;break;}
        case 3:{ mask=1;break;}
        case 4:{ mask=123;break;}
        case 5:{ mask=117;break;}
        default:{ mask=65;break;}
        }
        encoded[h]^=(key^mask);
      }
      // Entries are interned and stored in order, so each entry's index is its position across
      // both blocks.
      s[index++]=new String(encoded).intern();
      k+=c;
      if (k<l)
      {
        // The character right after an entry gives the next entry's length.
        c=t.charAt(k);
        continue;
      }
      if (phase==0) break;

      // switch to the second block
      t="";
      l=t.length();
      // The second block starts with a fixed first length of 4 and its own key. phase 0 ends the
      // loop after that block.
      c=4;
      k=-1;
      key=113;
      phase=0;
    }
    strings=s;
  }

}
