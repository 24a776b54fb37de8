package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.CoordinateTable;

public class EnsembleGeometry {

    private static final int[] STRING_MASK = {86, 83, 48, 106, 65, 72, 4};
    private static final String[] strings;

    static {
        String[] decoded = new String[30];
        int count = decodeStrings("", '\n', 61, decoded, 0);
        decodeStrings("", '\u0004', 88, decoded, count);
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

    public static boolean applyCoordinates( Ensemble ensemble ) {
        try {
            RefractionSession shared = RefractionSession.getInstance();
            if (shared.isTableBased()) {
                return applyTableCoordinates(ensemble);
            } else  {
                return applyGridCoordinates(ensemble);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public static boolean applyTableCoordinates( Ensemble ensemble) {
        boolean cancel_flag = ActionStateHelper.isCancelled();
        try {
            RefractionSession shared = RefractionSession.getInstance();
            if (ensemble == null) return false;

            if (!ensemble.dictionary().containsEntry(strings[14], strings[25])) return false;

            int header_index_x = ensemble.dictionary().addEntry(strings[14], strings[26], DataType.Double);
            int header_index_y = ensemble.dictionary().addEntry(strings[14], strings[28], DataType.Double);
            int header_index_tf = ensemble.dictionary().getEntryIndex(strings[14], strings[22]);

            CoordinateTable coord_table = shared.getCoordinateTable();
            int position;
            for (int trc = 0; trc < ensemble.traceCount(); trc++) {
                EnsembleTrace trace = ensemble.trace(trc);
                position = trace.header().getInt(header_index_tf);

                if (cancel_flag) return ( (position & 1) != 0);
                double x = coord_table.axisX(position);
                double y = coord_table.axisY(position);

                trace.header().putDouble(header_index_x, x);
                trace.header().putDouble(header_index_y, y);
                if (cancel_flag) break;
            }
            return (true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return (false);
        }
    }

    public static boolean applyGridCoordinates(Ensemble ensemble) {
        boolean cancel_flag = ActionStateHelper.isAborted();
        try {
            RefractionSession shared = RefractionSession.getInstance();
            if (ensemble == null) return false;

            if (!ensemble.dictionary().containsEntry(strings[15], strings[2])) return false;
            if (!ensemble.dictionary().containsEntry(strings[14], strings[13])
            ) return false;

            int x_tapeloc = ensemble.dictionary().addEntry(strings[14], strings[12], DataType.Double);
            int y_tapeloc = ensemble.dictionary().addEntry(strings[14], strings[7], DataType.Double);
            int I_index_Hdr_02 = ensemble.dictionary().addEntry(strings[14], strings[23], DataType.Double);
            int J_index_Hdr_03 = ensemble.dictionary().addEntry(strings[14], strings[6], DataType.Double);
            int inline_index = ensemble.dictionary().getEntryIndex(strings[14], strings[20]);
            int crossline_index = ensemble.dictionary().getEntryIndex(strings[14], strings[10]);
            Grid3D_Conversion grid_conversion = shared.gridConversion();

            for (int trc = 0; trc < ensemble.traceCount(); trc++) {
                EnsembleTrace trace = ensemble.trace(trc);
                int inline = trace.header().getInt(inline_index);
                int crossline = trace.header().getInt(crossline_index);

                if (cancel_flag) return ( (crossline & 1) != 0);

                grid_conversion.setInlineCrossline(inline, crossline);
                double x = grid_conversion.worldXCoord;
                double y = grid_conversion.worldYCoord;

                trace.header().putDouble(I_index_Hdr_02, x);
                trace.header().putDouble(J_index_Hdr_03, y);
                if (cancel_flag) break;
            }
            return (true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return (false);
        }
    }

    public static boolean applyCmpCoordinates(Ensemble ensemble) {
        boolean cancel_flag = ActionStateHelper.isAborted();
        try {
            RefractionSession shared = RefractionSession.getInstance();
            if (ensemble == null) return false;
            // check that headers we need are present

            if (!ensemble.dictionary().containsEntry(strings[9], strings[3])) return false;
            if (!ensemble.dictionary().containsEntry(strings[9], strings[16])) return false;
            if (!ensemble.dictionary().containsEntry(strings[29], strings[21])) return false;
            if (!ensemble.dictionary().containsEntry(strings[29], strings[4])) return false;

            // create new headers if necessary
            int cmp_x_hdr = ensemble.dictionary().addEntry(strings[14], strings[17], DataType.Double);
            int cmp_y_hdr = ensemble.dictionary().addEntry(strings[14], strings[19], DataType.Double);

            // get header indexes
            int shotx_index = ensemble.dictionary().getEntryIndex(strings[9], strings[21]);
            int shoty_index = ensemble.dictionary().getEntryIndex(strings[9], strings[4]);
            int recx_index = ensemble.dictionary().getEntryIndex(strings[29], strings[21]);
            int recy_index = ensemble.dictionary().getEntryIndex(strings[29], strings[4]);


            Grid3D_Conversion grid_conversion = shared.gridConversion();

            for (int trc = 0; trc < ensemble.traceCount(); trc++) {
                EnsembleTrace trace = ensemble.trace(trc);

                // compute cmp as average of shot and receiver coordinates
                double cmpx = 0.5 * (trace.header().getDouble(shotx_index) + trace.header().getDouble(recx_index));
                double cmpy = 0.5 * (trace.header().getDouble(shoty_index) + trace.header().getDouble(recy_index));

                // place new values into trace headers
                trace.header().putDouble(cmp_x_hdr, cmpx);
                trace.header().putDouble(cmp_y_hdr, cmpy);

                // stop after this trace when the action was aborted
                if (cancel_flag)
                    break;
            }
            return (true);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return (false);
        }
    } // public static boolean applyCmpCoordinates(Ensemble ensemble)

    public static void applyReceiverOffsets(Ensemble ensemble, boolean use_tables) throws Exception {
        boolean cancel_flag = ActionStateHelper.isCancelled();
        try {
            RefractionSession shared = RefractionSession.getInstance();
            if (!shared.isReady()) return;
            if (ensemble == null) return;

            if (!ensemble.dictionary().containsEntry(strings[1], strings[8]))
                return;
            if (!ensemble.dictionary().containsEntry(strings[27], strings[24]))
                return;

            int offset_src_index = ensemble.dictionary().getEntryIndex(strings[9], strings[24]);
            int offset_rec_index = ensemble.dictionary().getEntryIndex(strings[29], strings[24]);

            // get table ensemble header index
            int src_tf_index = -9999;
            if (ensemble.dictionary().containsEntry(strings[14], strings[18])) {
                src_tf_index = ensemble.dictionary().getEntryIndex(strings[14], strings[11]);
            }

            int offset_index_float = ensemble.dictionary().addEntry(strings[14], strings[24], DataType.Float);

            int position = 0;
            if (use_tables) {
                // copy offset values in from survey tables if present
                // get tables and table columns
                Table_Abstract src_table = shared.shotTable();
                HashMap_Integer src_table_hash = shared.shotIndexMap();
                int src_key_header = ensemble.dictionary().getEntryIndex(strings[9], strings[5]);
                int src_col_index = src_table.column_indexOfColumn(strings[24]);

                Table_Abstract rec_table = shared.receiverTable();
                HashMap_Integer rec_table_hash = shared.receiverIndexMap();
                int rec_key_header = ensemble.dictionary().getEntryIndex(strings[29], strings[0]);
                int rec_col_index = rec_table.column_indexOfColumn(strings[24]);

                for (position = 0; position < ensemble.traceCount(); position++) {
                    EnsembleTrace trace = ensemble.trace(position);
                    int src_key = trace.header().getInt(src_key_header);
                    int rec_key = trace.header().getInt(rec_key_header);

                    if (cancel_flag) break;

                    // if source or receiver values not found in the lookup tables, leave the trace headers unchanged
                    if (!src_table_hash.containsKey(src_key)) continue;
                    if (!rec_table_hash.containsKey(rec_key)) continue;

                    // lookup table row
                    int src_row_index = src_table_hash.get(src_key);
                    int rec_row_index = rec_table_hash.get(rec_key);

                    // get provided offset value
                    double src_offset_value = src_table.getDouble(src_row_index, src_col_index);
                    trace.header().putDouble(offset_src_index, src_offset_value);
                    double rec_offset_value = rec_table.getDouble(rec_row_index, rec_col_index);
                    trace.header().putDouble(offset_rec_index, rec_offset_value);

                    // check if action has been cancelled before continuing loop
                    if (cancel_flag) break;
                }
            } // if (use_tables)

            for( position = 0; position < ensemble.traceCount(); position++)
            {
                EnsembleTrace trace = ensemble.trace(position);
                int src_offset = 1;

                if (cancel_flag) return;

                if (src_tf_index >= 0) {
                    int new_sign = 1;
                    if (Tools_Ensemble.getFlag(trace, src_tf_index, 1)) new_sign = -1;
                    src_offset = new_sign;
                } // if (src_tf_index >= 0) {

                // get provided offset value
                int src_offset_value = trace.header().getInt(offset_src_index);
                int rec_offset_value = trace.header().getInt(offset_rec_index);
                int total_offset_value = src_offset_value * rec_offset_value * src_offset;

                // set polarity of the trace
                if (total_offset_value > 0) trace.data().setPolarity(1);
                else trace.data().setPolarity(-1);

                trace.header().putDouble(offset_index_float, (double)total_offset_value);

                // check if action has been cancelled before continuing loop
                if (cancel_flag) break;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw (ex);
        }
    } // public static void applyReceiverOffsets(Ensemble ensemble, boolean use_tables)
}
