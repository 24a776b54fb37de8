package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class SurveyFileLoader {

    private static final int[] STRING_MASK = {11, 53, 10, 35, 52, 23, 119};
    private static final String[] strings;

    static {
        String[] decoded = new String[6];
        int count = decodeStrings("", ';', 47, decoded, 0);
        decodeStrings("", '\u000e', 10, decoded, count);
        strings = decoded;
    }

    // unpacks length-prefixed, xor-masked entries into out, starting at count; returns the new count
    private static int decodeStrings(String packed, int first_length, int key, String[] out, int count) {
        int length = first_length;
        int pos = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(out, count, out.length, ""); return out.length; }
        while (true) {
            char[] chars = packed.substring(pos, pos + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ STRING_MASK[i % 7]));
            }
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) return count;
            length = packed.charAt(pos);
            pos++;
        }
    }

    public static void loadSurveyFiles() {
        try {
            RefractionSession shared = RefractionSession.getInstance();
            String file_path;

            file_path = strings[2];
            loadFileIntoColumn(file_path, shared.receiverTable());

            file_path = strings[0];
            loadFileIntoColumn(file_path, shared.shotTable());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /*
        opens supplied file
        reads key and value columns
        appends a value column to supplied table
        looks up table row by key, writes value to appended column
    */
    public static void loadFileIntoColumn(String file_path, Table_Abstract dest_table) {
        boolean cancel_flag = ActionStateHelper.isCancelled();
        try{
            RefractionSession shared = RefractionSession.getInstance();

            // build index for table lookups
            HashMap_Integer index_hash = new HashMap_Integer();
            int id_index = dest_table.column_indexOfColumn(strings[3]);
            for(int row_index = 0; row_index < dest_table.row_count(); row_index++) {
                int index = dest_table.getInt(row_index, id_index);
                if (cancel_flag) return;
                if (index_hash.containsKey(index)) System.out.println(strings[1] + index);
                index_hash.put(index, row_index);
            }

            // append custom values column to supplied table
            int steering_index = dest_table.column_append(strings[5], DataType.Double);
            for(int row_index = 0; row_index < dest_table.row_count(); row_index++) {
                dest_table.putDouble(row_index, steering_index, -9999.);

                if (cancel_flag) return;
            }

            // load file
            try (BufferedReader dat_file = new BufferedReader(new FileReader(file_path))) {
                // read in value column
                String view_line;
                for (view_line = dat_file.readLine(); view_line != null; view_line = dat_file.readLine()) {
                    if (cancel_flag) return;
                    if (!view_line.startsWith("")) continue;

                    String index_string = view_line.substring(12, 20);
                    String steering_string = view_line.substring(25, 35);
                    int dpid = Integer.parseInt(index_string);
                    double value = Double.parseDouble(steering_string);

                    // skip values not found in supplied table
                    if (!index_hash.containsKey(dpid)) continue;

                    int row_index = index_hash.get(dpid);
                    dest_table.putDouble(row_index, steering_index, value);
                }
            }

            shared.writer().save(dest_table, strings[4]);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
