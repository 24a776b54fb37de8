/*
 * Chooses a database connection handler from a driver name, exports selected tables to CSV, and
 * converts between DataType values, integer type codes and the text used to build column
 * definitions. Every literal the methods compare against or concatenate comes from the strings
 * array, which the static initializer fills once at class load. sqlTypeCode and dataTypeOf
 * translate in opposite directions, and appendSqlType and sqlTypeName render codes as text. Most
 * public methods catch their own exceptions, pass them to ExceptionMonitor and return null or a
 * fallback string instead of throwing.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

  public class JdbcHelper {
    /**
     * Compares the driver name case-insensitively against five table entries in order and returns
     * the first matching handler. Two different entries both yield AlternateDbHandler, and only
     * one entry looks at readOnly, choosing between ReadOnlyDbHandler and GenericDbHandler. An
     * unknown name returns null. A null driver throws inside the try, so it is reported to
     * ExceptionMonitor and also yields null, which means callers must null-check the result.
     */
    public static DatabaseConnection create(String driver, boolean readOnly, String database) {
      try {
        if (driver.equalsIgnoreCase(strings[15])) {
          return new DefaultDbHandler(readOnly, database);
        } else {
          if (driver.equalsIgnoreCase(strings[14])) {
            return new AlternateDbHandler(readOnly, database);
          } else {
            if (driver.equalsIgnoreCase(strings[34])) {
              return new AlternateDbHandler(readOnly, database);
            } else {
              if (driver.equalsIgnoreCase(strings[5])) {
                return new ThirdDbHandler(readOnly, database);
              } else {
                if (driver.equalsIgnoreCase(strings[17])) {
                  if (readOnly) {
                    return new ReadOnlyDbHandler(database);
                  } else {
                    return new GenericDbHandler(database);
                  }
                } else {
                  return null;
                }
              }
            }
          }
        }
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
        return null;
      }
    }
    
    /**
     * Reads the driver name from the shared application settings on every call, so a change there
     * affects the next connection; failures come back as null, just as in create.
     */
    public static DatabaseConnection createForDefaultDriver(boolean readOnly, String database) {
      try {
        String driver = SharedApplicationData.singleton().databaseDriver();
        return create(driver, readOnly, database);
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
        return null;
      }
    }
    
    public static void exportTablesToCsv(DatabaseConnection connection, String folderPath, String prefix, boolean overwrite) {
      // Read once before the loop; if it is null, the first iteration returns without exporting
      // anything.
      String[] stringTableNames = getStringTable();
      try {
        String baseQuery = strings[40];
        ArrayList<String> tableNames = connection.getTableNames();
        for (String tname : tableNames) {
          if (stringTableNames == null) {
            return;
          }
          // only the two selected tables are exported
          if (!tname.equalsIgnoreCase(strings[31]) && !tname.equalsIgnoreCase(strings[11])) {
            continue;
          }
          // No separator is inserted between folderPath and the file name, so folderPath must
          // already end with one; for example, folder "out/" and prefix "x_" give out/x_ followed
          // by the table name and the suffix entry.
          String csvPath = folderPath + prefix + "" + tname + strings[38];
          // Existing files are left alone unless overwrite is true, so a rerun without overwrite
          // only writes tables whose CSV is still missing.
          if (overwrite || !Tools_FileSystem.exists_file(csvPath)) {
            // Starts from the base query, appends one fragment for each optional column the table
            // actually has, in a fixed order, and then adds the table name, so a fragment is only
            // added when its column exists.
            String query = baseQuery;
            if (connection.hasColumn(tname, strings[35])) {
              query += strings[2];
            }
            if (connection.hasColumn(tname, strings[27])) {
              query += strings[19];
            }
            if (connection.hasColumn(tname, strings[36])) {
              query += strings[1];
            }
            if (connection.hasColumn(tname, strings[9])) {
              query += strings[30];
            }
            if (connection.hasColumn(tname, strings[13])) {
              query += strings[33];
            }
            if (connection.hasColumn(tname, strings[20])) {
              query += strings[29];
            }
            query += strings[21] + tname;
            try {
              // A limit of one billion rows is far above ordinary table sizes; the row count is
              // printed before the file is written.
              Table_Abstract table = connection.queryTable(tname, query, 1_000_000_000);
              System.out.println(strings[7] + tname + strings[4] + table.row_count());
              table.exportCSV(csvPath);
              if (stringTableNames == null) {
                break;
              }
            } catch (Exception exception) {
              // A failure on one table is only printed, and the loop moves on to the next table;
              // only failures outside this block, such as reading the table names, reach
              // ExceptionMonitor.
              exception.printStackTrace();
              if (stringTableNames == null) {
                break;
              }
            }
          }
        }
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
      }
    }
    
    /**
     * Maps the DataType to its code through sqlTypeCode and appends the matching text to the
     * column name; for example, DataType.Int gives code 4 and returns the column plus entry 8. A
     * DataType that sqlTypeCode rejects throws, so the catch returns entry 41 alone, without the
     * column name.
     */
    public static String appendSqlType(String column, DataType dataType) {
      try {
        int i = sqlTypeCode(dataType);
        if (i == -5) {
          return column + strings[32];
        }
        if (i == 16) {
          return column + strings[12];
        }
        if (i == 5) {
          return column + strings[25];
        }
        if (i == 4) {
          return column + strings[8];
        }
        if (i == 12) {
          return column + strings[23];
        }
        if (i == 8) {
          return column + strings[39];
        }
        if (i == 6) {
          return column + strings[22];
        }
        return column + strings[10];
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
        return strings[41];
      }
    }
    
    /**
     * Recognises the same seven codes as appendSqlType but returns only the type text, with its
     * own fallback for any other code, so a code such as 7 still yields a string rather than an
     * error.
     */
    public static String sqlTypeName(int i) {
      try {
        if (i == -5) {
          return strings[6];
        }
        if (i == 16) {
          return strings[28];
        }
        if (i == 5) {
          return strings[16];
        }
        if (i == 4) {
          return strings[37];
        }
        if (i == 12) {
          return strings[0];
        }
        if (i == 8) {
          return strings[3];
        }
        if (i == 6) {
          return strings[42];
        }
        return strings[24];
      } catch (Exception exception) {
        ExceptionMonitor.add(exception);
        return strings[18];
      }
    }
    
    /**
     * Inverse of dataTypeOf for the seven supported DataType values; any other value, including
     * null, throws with the message in entry 26.
     */
    public static int sqlTypeCode(DataType dataType) throws Exception {
      if (dataType == DataType.Bool) {
        return 16;
      }
      if (dataType == DataType.Short) {
        return 5;
      }
      if (dataType == DataType.Int) {
        return 4;
      }
      if (dataType == DataType.Long) {
        return -5;
      }
      if (dataType == DataType.Float) {
        return 6;
      }
      if (dataType == DataType.Double) {
        return 8;
      }
      if (dataType == DataType.Text) {
        return 12;
      }
      throw new Exception(strings[26]);
    }
    
    /**
     * Never actually throws: codes 6 and 7 both become Float and any unknown code becomes Text, so
     * a round trip can change the code. For example, dataTypeOf(7) gives Float, and
     * sqlTypeCode(Float) then gives 6.
     */
    public static DataType dataTypeOf(int i) throws Exception {
      if (i == -5) {
        return DataType.Long;
      }
      if (i == 16) {
        return DataType.Bool;
      }
      if (i == 8) {
        return DataType.Double;
      }
      if (i == 6) {
        return DataType.Float;
      }
      if (i == 7) {
        return DataType.Float;
      }
      if (i == 4) {
        return DataType.Int;
      }
      if (i == 5) {
        return DataType.Short;
      }
      if (i == 12) {
        return DataType.Text;
      }
      return DataType.Text;
    }
    
    public static void setStringTable(String[] st) {
      stringTable = st;
    }
    
    public static String[] getStringTable() {
      return stringTable;
    }
    
    /**
     * Replaceable through setStringTable; here it is only checked for null, which stops
     * exportTablesToCsv.
     */
    private static String[] stringTable;
    
    /**
     * Fixed at class load; every index used above must stay below its length of 43.
     */
    private static final String[] strings;
    
    // decodes the string table in two passes with different keys
    static {
      String[] decoded = new String[43];
      int n = 0;
      String obfuscated = "";
      int obfuscatedLength = obfuscated.length();
      // Installs a one-element table so exportTablesToCsv does not stop early unless a caller
      // later sets it to null.
      setStringTable(new String[1]);
      int chunkLength = 25;
      int position = -1;
      if (obfuscatedLength == 0) java.util.Arrays.fill(decoded, ""); else
      mainLoop: while (true) {
        // The first pass decodes with key 28; the second pass switches to key 14.
        int key = 28;
        position++;
        // Each chunk's length is read from the character just before it, which position++ skips,
        // so the source alternates between a length character and its payload.
        String substring = obfuscated.substring(position, position + chunkLength);
        int phase = -1;
        while (true) {
          char[] obfuscatedChars = substring.toCharArray();
          for (int index = 0; index < obfuscatedChars.length; index++) {
            char c = obfuscatedChars[index];
            char c2;
            switch (index % 7) {
              case 0:
                c2 = 69;
                break;
              case 1:
                c2 = 52;
                break;
              case 2:
                c2 = 14;
                break;
              case 3:
                c2 = 22;
                break;
              case 4:
                c2 = 88;
                break;
              case 5:
                c2 = 26;
                break;
              default:
                c2 = 3;
            }
            // Each character is XORed with the pass key combined with a value that cycles every
            // seven positions, so the mask changes along the chunk.
            obfuscatedChars[index] = (char)(c ^ (key ^ c2));
          }
          String decodedString = new String(obfuscatedChars).intern();
          // n advances once per decoded chunk, so both passes together must produce at most 43
          // chunks or this assignment runs past the array.
          decoded[n++] = decodedString;
          if (phase == 0) {
            if ((position += chunkLength) >= obfuscatedLength) {
              break mainLoop;
            }
            chunkLength = obfuscated.charAt(position);
          } else {
            if ((position += chunkLength) < obfuscatedLength) {
              chunkLength = obfuscated.charAt(position);
              continue mainLoop;
            }
            // Moves to the second source, resetting position and starting with a fixed chunk
            // length of 7; phase 0 then keeps the inner loop on this source until it ends.
            obfuscated = "";
            obfuscatedLength = obfuscated.length();
            chunkLength = 7;
            position = -1;
          }
          key = 14;
          position++;
          substring = obfuscated.substring(position, position + chunkLength);
          phase = 0;
        }
      }
      // Assigned only after both passes finish, so every method above sees the complete table.
      strings = decoded;
    }
  }
