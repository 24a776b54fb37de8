package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.ChoiceLists;

import java.io.File;

public class ProjectExportAction extends ActionBase {

   public String outputPrefix = "";
   protected String shotFilePrefix = stringTable[51];
   protected String recFilePrefix = stringTable[34];
   protected String traceFilePrefix = stringTable[1];
   protected String fileSuffix = stringTable[19];
   protected Table_Abstract resultTable;

   protected int nameColumn, shotCountColumn, recCountColumn, traceCountColumn;
   protected int shotRecCountColumn, recTraceCountColumn;

   public ProjectExportAction()
   {
      super();
      title = stringTable[35];
      bufferSize = 1024;
      if (getGuardState()!=null)
         RefractionSession.setFlags(new int[5]);
   }

   @Override
   protected void initialize()
   {
   }

   public void exportTables(String prefix, String project_name,
         DatabaseConnection data_connection, IProgressMonitor progress_monitor)
   {
      try
      {
         Table_Abstract shot_table=data_connection.queryTable(stringTable[13], stringTable[39], 
               Pecos.C);
         Table_Abstract rec_table=data_connection.queryTable(stringTable[29], stringTable[28], 
               Pecos.C);

         int count_row=-9999;
         if (resultTable!=null)
         {
            count_row=resultTable.row_increment();
            resultTable.putString(count_row, nameColumn, project_name);
         }

         String out_prefix=prefix+"";

         try
         {
            if (progress_monitor!=null)
               progress_monitor.setMessage_Level2(stringTable[54]);
         }
         catch (Exception e)
         {
            throw e;
         }

            // Export the rec table
         ChoiceLists.clearTable(rec_table);
         data_connection.updateRows(rec_table, stringTable[24]);

            // Export the shot table
         ChoiceLists.clearTable(shot_table);
         data_connection.updateRows(shot_table, stringTable[16]);

            // Save number of shots
         String file_name=shotFilePrefix+stringTable[33]+fileSuffix;

         Table_Abstract summary_table=data_connection.queryTable(stringTable[56], file_name, 
               Pecos.C);

         try
         {
            if (count_row>=0)
               resultTable.putInt(count_row, shotCountColumn, summary_table.row_count() );
         }
         catch (Exception e)
         {
            throw e;
         }

         try
         {
            if (summary_table.row_count()>0)
               summary_table.exportColumn(out_prefix+project_name+stringTable[20]);
         }
         catch (Exception e)
         {
            throw e;
         }

            // Save number of rec locations
         file_name=recFilePrefix+stringTable[0];

         summary_table=data_connection.queryTable(stringTable[56], file_name, Pecos.C);

         try
         {
            if (count_row>=0)
               resultTable.putInt(count_row, recCountColumn, summary_table.row_count() );
         }
         catch (Exception e)
         {
            throw e;
         }
         try
         {
            if (summary_table.row_count()>0)
               summary_table.exportColumn(out_prefix+project_name+stringTable[52]);
         }
         catch (Exception e)
         {
            throw e;
         }

            // Save number of traces
         file_name=traceFilePrefix+stringTable[55];

         summary_table=data_connection.queryTable(stringTable[56], file_name, Pecos.C);

         try
         {
            if (count_row>=0)
               resultTable.putInt(count_row, traceCountColumn, summary_table.row_count() );
         }
         catch (Exception e)
         {
            throw e;
         }
         try
         {
            if (summary_table.row_count()>0)
               summary_table.exportColumn( out_prefix+project_name+stringTable[46]);
         }
         catch (Exception e)
         {
            throw e;
         }

            // Save number of shot receiver combinations
         file_name=shotFilePrefix+stringTable[42]+fileSuffix;

         summary_table=data_connection.queryTable(stringTable[17], file_name, Pecos.C);
         try
         {
            if (count_row>=0)
               resultTable.putInt(count_row, shotRecCountColumn, summary_table.row_count() );
         }
         catch (Exception e)
         {
            throw e;
         }
         try
         {
            if (summary_table.row_count()>0)
               summary_table.exportColumn(out_prefix+project_name+stringTable[11]);
         }
         catch (Exception e)
         {
            throw e;
         }

            // Save number of receiver shot locations
         file_name=recFilePrefix+stringTable[18];

         summary_table=data_connection.queryTable(stringTable[17], file_name, Pecos.C);
         try
         {
            if (count_row>=0)
               resultTable.putInt(count_row, recTraceCountColumn, summary_table.row_count() );
         }
         catch (Exception e)
         {
            throw e;
         }
         try
         {
            if (summary_table.row_count()>0)
               summary_table.exportColumn(out_prefix+project_name+stringTable[30]);
         }
         catch (Exception e)
         {
            throw e;
         }

            // Add export of trace table with shot and source coordinates: the open project's tables, which it reads
         if (project_name.equalsIgnoreCase(RefractionSession.getInstance().projectName()))
            exportSummaryTables(out_prefix, project_name);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected void exportProjectDirectory(IProgressMonitor progress_monitor,
         String project_name)
   {
      try
      {
         if (project_name.equalsIgnoreCase(stringTable[15]))
            return;

         progress_monitor.setMessage_Level1(stringTable[25]+project_name);
         progress_monitor.setMessage_Level2(stringTable[44]);

         System.out.println(stringTable[5]+project_name);

         DatabaseConnection db_connection;

         RefractionSession session=RefractionSession.getInstance();
         String current_name=RefractionSession.getInstance().projectName();

         if (current_name.equalsIgnoreCase(project_name))
            db_connection=session.getDatabaseConnection();
         else
         {
            String project_root=SharedApplicationData.staticsProjectPath();
            String server_root=project_root+""+project_name;

               // open project configuration file
            String config_path=server_root+stringTable[22];

            ParameterTree pt=new ParameterTree();
            pt.read(config_path);

            String file_name=pt.string_get(stringTable[3], stringTable[57]);
            String db_path=server_root+stringTable[21];
            db_path+=""+file_name;
            db_path+=stringTable[58];

            db_connection=JdbcHelper.createForDefaultDriver(false, db_path);
         }

         exportTables(outputPrefix, project_name, db_connection, progress_monitor);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
      }
   }

   protected void exportSummaryTables(String output_prefix, String project_name)
   {
      try
      {
         int out_row;
         int shot_id_column, rec_id_column, valid_trace_column, trace_no_column;
         int shot_x_column, shot_y_column, rec_x_column, rec_y_column;

         Table_Memory summary_table=new Table_Memory();

         shot_id_column=summary_table.column_append(stringTable[53], DataType.Int);
         rec_id_column=summary_table.column_append(stringTable[31], DataType.Int);
         valid_trace_column=summary_table.column_append(stringTable[41], DataType.Bool);
         trace_no_column=summary_table.column_append(stringTable[38], DataType.Int);
         shot_x_column=summary_table.column_append(stringTable[14], DataType.Double);
         shot_y_column=summary_table.column_append(stringTable[37], DataType.Double);
         rec_x_column=summary_table.column_append(stringTable[27], DataType.Double);
         rec_y_column=summary_table.column_append(stringTable[2], DataType.Double);

         Table_Abstract shot_table=RefractionSession.getInstance().shotTable();
         HashMap_Integer shot_id_map=shot_table.createMapID();
         int shot_id_column_in_shot_table=shot_table.column_indexOfColumn(stringTable[7]);
         int shot_x_column_in_shot_table=shot_table.column_indexOfColumn(stringTable[49]);
         int shot_y_column_in_shot_table=shot_table.column_indexOfColumn(stringTable[23]);

         Table_Abstract rec_table=RefractionSession.getInstance().receiverTable();
         HashMap_Integer rec_id_map=rec_table.createMapID();
         int rec_x_column_in_rec_table=rec_table.column_indexOfColumn(stringTable[8]);
         int rec_y_column_in_rec_table=rec_table.column_indexOfColumn(stringTable[36]);

         ITraceTable rdp=RefractionSession.getInstance().getData().traceTable();
         int rdp_shot_id_column=rdp.column_indexOfColumn(stringTable[9]);
         int rdp_rec_id_column=rdp.column_indexOfColumn(stringTable[12]);
         int rdp_trace_no_column=rdp.column_indexOfColumn(stringTable[43]);
         int rdp_valid_column=rdp.column_indexOfColumn(stringTable[4]);
         int rdp_fold_column=rdp.column_indexOfColumn(stringTable[26]);

         out_row=0;
         for (long rdp_row=0;rdp_row<rdp.row_count();rdp_row++)
         {
            int fold_value=rdp.getInt(rdp_row, rdp_valid_column);

            if (fold_value==1)
            {
               summary_table.row_increment();

                  // get numbers of source and receiver
               int source_no=rdp.getInt(rdp_row, rdp_shot_id_column);
               int rec_no=rdp.getInt(rdp_row, rdp_rec_id_column);
               int trace_no=rdp.getInt(rdp_row, rdp_trace_no_column);
               int fold=rdp.getInt(rdp_row, rdp_fold_column);

                  // Get index of source and receiver
               int shot_row=shot_id_map.get(source_no);
               int shot_no=shot_table.getInt(shot_row, shot_id_column_in_shot_table);

                  // Get the source location
               double shot_x=shot_table.getDouble(shot_row, shot_x_column_in_shot_table);
               double shot_y=shot_table.getDouble(shot_row, shot_y_column_in_shot_table);

                  // Get receiver location
               int rec_row=rec_id_map.get(rec_no);
               double rec_x=rec_table.getDouble(rec_row, rec_x_column_in_rec_table);
               double rec_y=rec_table.getDouble(rec_row, rec_y_column_in_rec_table);

               summary_table.putInt(out_row, shot_id_column, shot_no);
               summary_table.putInt(out_row, rec_id_column, rec_no);
               summary_table.putBool(out_row, valid_trace_column, true);
               summary_table.putInt(out_row, trace_no_column, trace_no);
               summary_table.putDouble(out_row, shot_x_column, shot_x);
               summary_table.putDouble(out_row, shot_y_column, shot_y);
               summary_table.putDouble(out_row, rec_x_column, rec_x);
               summary_table.putDouble(out_row, rec_y_column, rec_y);
               out_row++;
            }
         }

         try
         {
            if (summary_table.row_count()>0)
               summary_table.exportColumn(output_prefix+project_name+stringTable[47] );
         }
         catch (Exception e)
         {
            throw e;
         }
      }
      catch (Exception e)
      {
      }
   }

   @Override
   public boolean execute(IProgressMonitor progress_monitor)
   {
         // Generate summary of all export results
      try
      {
         resultTable=new Table_Memory();
         nameColumn=resultTable.column_append(stringTable[45], DataType.Text);
         shotCountColumn=resultTable.column_append(stringTable[50], DataType.Int);
         recCountColumn=resultTable.column_append(stringTable[6], DataType.Int);
         traceCountColumn=resultTable.column_append(stringTable[48], DataType.Int);
         shotRecCountColumn=resultTable.column_append(stringTable[32], DataType.Int);
         recTraceCountColumn=resultTable.column_append(stringTable[40], DataType.Int);

            // Get all directories in the project directory
         String project_root=SharedApplicationData.staticsProjectPath();

            // Search files in project folder
         File project_file=new File(project_root);

         File[] file_list=project_file.listFiles();

         for (int n=0;n<file_list.length;n++)
         {
            if (file_list[n].isDirectory())
            {
               String shot_name=file_list[n].getName();
               exportProjectDirectory(progress_monitor, shot_name);
            }

            if (cancelled)
               n=10000000;
         }

         String out_file=outputPrefix+stringTable[10];

         resultTable.exportColumn(out_file);
      }
      catch (Exception e)
      {
         ExceptionMonitor.add(e);
         this.errorMessage=e.getMessage();
         hasError=true;
         if (RefractionSession.getFlags()!=null)
            setGuardState(new int[1]);
         return false;
      }

      return true;
   }

   private static int[] guardState;

   /**
    * @return the guardState
    */
   public static int[] getGuardState() {
       return guardState;
   }

    private static final String[] stringTable;

    // Decodes the packed string table once at class load
    static {
        String[] decoded = new String[59];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char partLength = '"';
        int position = -1;
        setGuardState((int[]) null);
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); stringTable = decoded; } else
        outer: while (true) {
            int key = 96;
            position++;
            String part = packed.substring(position, position + partLength);
            int segment = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (segment) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += partLength) < packedLength) {
                                    partLength = packed.charAt(position);
                                    break;
                                }
                                stringTable = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += partLength) < packedLength) {
                                    partLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                partLength = '\u0007';
                                position = -1;
                                break;
                        }
                        key = 105;
                        position++;
                        part = packed.substring(position, position + partLength);
                        segment = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 102;
                            break;
                        case 2:
                            mask = 125;
                            break;
                        case 3:
                            mask = 93;
                            break;
                        case 4:
                            mask = 102;
                            break;
                        case 5:
                            mask = 29;
                            break;
                        default:
                            mask = 65;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * @param guardState the guardState to set
     */
    public static void setGuardState(int[] guardState) {
        ProjectExportAction.guardState = guardState;
    }
}
