/*
 * Adds a percentage of each trace's delay-time header value to that trace's pick time, then writes
 * the result to both the refraction session's shot or receiver table and the database. The two
 * apply methods share one pattern: register the column, look up the header indices, scale the
 * delay by the percentage from percentField, and walk every trace of the inherited ensemble. The
 * constructor registers the pick column in both tables up front. The frame-listener methods report
 * fixed entries from the labels table, which the static initializer fills once when the class
 * loads.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ComponentRegistry;

public class DelayTimePicking extends ComponentRegistry implements ApplicationFrameListener {

    @Override
    public java.lang.String getFrameTitle() {

        return labels[5];
    }

    @Override
    public java.lang.String getFrameDescription() {

        return labels[10];
    }

    @Override
    public java.lang.String getFrameName() {

        return labels[0];
    }


    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    public DelayTimePicking() {

        super( 3000 );

        try {

            // Registers the pick column in both the shot and receiver tables with a second
            // argument of 0. Any failure goes to ExceptionMonitor instead of being thrown, so
            // construction still completes.
            RefractionSession s = RefractionSession.getInstance(); {

                s.addShotColumn(labels[12] , 0 );
                s.addReceiverColumn(labels[12] , 0 );
            }
        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void applySourceCorrection() {

        try {

            // An empty ensemble returns before the session is touched, so nothing is registered or
            // written.
            if ( ensemble.traceCount() < 1 )
                return;

            RefractionSession s = RefractionSession.getInstance(); {

                // The columns are registered again here so that column_indexOfColumn below can
                // find the pick column in this session.
                s.addShotColumn(labels[12] , 0 );
                s.addReceiverColumn(labels[12] , 0 );
            } {

                String delayGroup = labels[7];
                String delayName = labels[6];

                String pickGroup = labels[4];
                String pickName = labels[12];

                // Header positions are looked up by group and name in the ensemble's dictionary,
                // then used to read each trace header.
                int iDelay = ensemble.dictionary().getEntryIndex(delayGroup , delayName );
                int iPick = ensemble.dictionary().getEntryIndex(pickGroup , pickName );

                // Maps a trace id to its row in the shot table. The same id is also the database
                // key below.
                HashMap_Integer map = s.shotIndexMap();

                Table_Abstract t = s.shotTable();
                int c = t.column_indexOfColumn(labels[12]);

                // Scales the field's percentage to a fraction, so an entry of 40 gives a factor of
                // 0.4.
                double factor =
                        0.01 *
                                Tools_Widget.extractDouble(percentField,50,5,100 );

                for ( int j=0; j<ensemble.traceCount(); j++ ) {

                    EnsembleTrace trc = ensemble.trace( j );

                    int r = map.get(trc.id);

                    double d = trc.header().getDouble(iDelay);
                    double x = trc.header().getDouble(iPick);

                    // Only delays strictly between -3000 and 3000 are applied; any other delay
                    // leaves that trace's table row and database value unchanged. For example, a
                    // pick of 120 with a delay of 10 and a factor of 0.5 gives 125.
                    if ( d > -3000.0 &&
                            d < 3000.0 ) {

                        x += ( d * factor );

                        // The in-memory table and the database are updated together, so the two
                        // stay in step row by row.
                        t.putDouble(r, c, x);

                        getDatabaseConnection().updateDouble(labels[2] , labels[12] , trc.id , x );
                    }
                }

            }
        }
        catch ( Exception e ) {

            // An exception on any trace stops the loop, and traces already written keep their new
            // values.
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void applyReceiverCorrection() {

        try {

            if ( ensemble.traceCount() < 1 )
                return;

            RefractionSession s = RefractionSession.getInstance(); {

                // Unlike the shot path, this registers a different shot column, labels[3], while
                // still adding the pick column to the receiver table that is read below.
                s.addShotColumn(labels[3] , 0 );
                s.addReceiverColumn(labels[12] , 0 );
            } {

                // Receiver delays and picks come from their own header groups and names, so a
                // receiver delay is never mixed with a shot delay.
                String delayGroup = labels[8];
                String delayName = labels[1];

                String pickGroup = labels[9];
                String pickName = labels[12];

                int iDelay = ensemble.dictionary().getEntryIndex(delayGroup , delayName );
                int iPick = ensemble.dictionary().getEntryIndex(pickGroup , pickName );

                // Rows are resolved through the receiver map and table, and the database writes go
                // to a different target, labels[11].
                HashMap_Integer map = s.receiverIndexMap();

                Table_Abstract t = s.receiverTable();
                int c = t.column_indexOfColumn(labels[12]);

                double factor =
                        0.01 *
                                Tools_Widget.extractDouble(percentField,50,5,100 );

                for ( int j=0; j<ensemble.traceCount(); j++ ) {

                    EnsembleTrace trc = ensemble.trace( j );

                    int r = map.get(trc.id);

                    double d = trc.header().getDouble(iDelay);
                    double x = trc.header().getDouble(iPick);

                    if ( d > -3000.0 &&
                            d < 3000.0 ) {

                        x += ( d * factor );

                        t.putDouble(r, c, x);

                        getDatabaseConnection().updateDouble(labels[11] , labels[12] , trc.id , x );
                    }
                }

            }

        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    /**
     * Assigned exactly once, in the static block below, on every path through it; it is indexed by
     * the frame methods and both apply methods.
     */
    private static final String[] labels;

    // Decodes the encoded string table in chunks.
    static {
        // The table has 13 slots, and each decoded chunk fills the next one in order through
        // count.
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u001c';
        int position = -1;
        // When there is no data the loop is skipped and Arrays.fill gives every slot the same
        // value.
        if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
        outer: while (true) {
            int seed = 90;
            position++;
            // Each chunk begins one character past its length character and spans chunkLength
            // characters.
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                // Moving past the chunk lands on the next length character.
                                // Reaching the end in phase 0 publishes the table and leaves the
                                // loop.
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                // When the first source runs out, decoding moves to a second
                                // source with a new seed, a new starting length and phase 0.
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        seed = 74;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 70;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 60;
                            break;
                        case 3:
                            mask = 56;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 7;
                            break;
                        default:
                            mask = 4;
                            break;
                    }
                    // Each character is XORed with the seed combined with a mask chosen by its
                    // index modulo 7, and the masks repeat every seven characters.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }
}
