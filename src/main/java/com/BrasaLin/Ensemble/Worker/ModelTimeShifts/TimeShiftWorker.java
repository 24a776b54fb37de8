/*
 * Shifts the traces of an ensemble in time by a refraction shift model and passes the same
 * ensemble on as its single output. work() keeps the input, needs a ready RefractionSession whose
 * ShiftModel it initializes and prepares entry by entry, and looks up the header entries it needs.
 * It then moves the first sample coordinate of each trace that neither header flag marks. Labels
 * and header names come from a string table decoded once when the class loads. The shared
 * WorkerFlag is read at the start of each run and written at its end.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.ShiftModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener,
        GenericObjectListener.Listener, Messenger.Listener {
    /**
     * Holds the last input of work(); output(0) returns this object, shifted in place, and
     * outputValid(0) is true once any run has started.
     */
    protected Ensemble ensemble = null;
    protected float[] shiftValues = null;

    protected LinearLayoutWidget widget;
    protected int missingValue = -9999;

    /**
     * Built once at class load, before any constructor or method reads it by index.
     */
    private static final String[] STRINGS = decodeStrings();

    // Decodes the packed string table; each packed string holds length-prefixed chunks.
    private static String[] decodeStrings() {
        final String[] strings = new String[24];
        final int count = decodeChunks("", 6, 72, strings, 0);
        decodeChunks("", 7, 5, strings, count);
        return strings;
    }

    /**
     * Decodes the chunks of one packed string into target from slot count on, and returns the next
     * free slot. The first chunk is firstLength characters long, and the character after each
     * chunk gives the length of the next. decodeStrings passes the first call's result to the
     * second, so the second table's strings follow the first's in the 24 slots.
     */
    private static int decodeChunks(final String packed, final int firstLength, final int key,
            final String[] target, int count) {
        final int[] mask = {85, 122, 93, 87, 106, 104, 104};
        int chunkLength = firstLength;
        int position = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        while (true) {
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // Each character is XORed with the key and with a mask value that cycles every 7
                // positions.
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packed.length()) {
                return count;
            }
            // The length character is read as a number and skipped, so position points at the next
            // chunk's text.
            chunkLength = packed.charAt(position);
            position++;
        }
    }

    @Override
    public String uniqueID() {
        try {
            return STRINGS[20];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public TimeShiftWorker() {
        try {
            previewEnabled = true;
            title = STRINGS[21];
            category = STRINGS[16];
            subcategory = STRINGS[13];
            configurable = true;
            enabled = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            getParametersFromWidget();
            broadcast(this, STRINGS[5]);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void reloadEditorWidgetFromParams() {
        try {
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void handleParameterWidgetChanged(final Object o) {
        try {
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (widget == null) {
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void storeFlag(final boolean isDataChangingFlag) {
        try {
            parameters.bool_put(STRINGS[19], isDataChangingFlag);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            // The widget is built only once; the Messenger listener is added in the same branch so
            // this worker is registered only once.
            if (widget == null) {
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                Messenger.singleton().addListener(this);
            }
            return widget;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void work(final Ensemble inputEnsemble) throws Exception {
        // Both loops below check this value and stop when it is false, which is when the shared
        // flag was set at the start of the run.
        final boolean bWorking = !WorkerFlag.get();

        try {
            ensemble = inputEnsemble;

            if (ensemble.traceCount() < 1) {
                return;
            }

            // With no ready session the run ends early: the ensemble keeps its input shifts and
            // workSucceeded is left unchanged.
            if (!RefractionSession.getInstance().isReady()) {
                return;
            }

            final ShiftModel shifts = RefractionSession.getInstance().getShiftModel();

            if (!shifts.isInitialized()) {
                shifts.initialize();
            }

            boolean loopCompleted = true;
            // Model entries are numbered from 1 to entryCount() and are prepared in that order
            // before any trace is shifted.
            for (int index = 1; index <= shifts.entryCount(); index++) {
                shifts.prepare(index);

                if (!bWorking) {
                    loopCompleted = false;
                    break;
                }
            }

            if (loopCompleted) {
                parameters.bool_get(STRINGS[11], true);
            }

            if (shifts == null) {
                workSucceeded = false;
                errorMessage = STRINGS[18];
                return;
            }

            // Get dictionary indexes
            final int firstFlagIndex = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[6]);
            // -9999 is kept when the dictionary has no such entry; the same default is used for
            // secondKeyIndex.
            int firstKeyIndex = -9999;

            if (ensemble.dictionary().containsEntry(STRINGS[23], STRINGS[10])) {
                firstKeyIndex = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[0]);
            }

            final int secondFlagIndex = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[4]);
            int secondKeyIndex = -9999;

            if (ensemble.dictionary().containsEntry(STRINGS[17], STRINGS[1])) {
                secondKeyIndex = ensemble.dictionary().getEntryIndex(STRINGS[17], STRINGS[8]);
            }

            // Registers two Double entries in the ensemble's dictionary before the trace loop.
            ensemble.dictionary().addEntry(STRINGS[14], STRINGS[2], DataType.Double);
            ensemble.dictionary().addEntry(STRINGS[15], STRINGS[9], DataType.Double);

            float prevX = 0.00f;
            final float prevY = 0.00f;

            for (int iTr = 0; iTr < ensemble.traceCount(); iTr++) {
                final EnsembleTrace tr = ensemble.trace(iTr);

                if (!bWorking) {
                    break;
                }

                boolean isIgnored = false;

                // A trace is skipped when either of the two flag entries in its header is true.
                if ((tr.header().getBool(firstFlagIndex)) || (tr.header().getBool(secondFlagIndex))) {
                    isIgnored = true;
                }

                final int firstKey = tr.header().getInt(firstKeyIndex);
                final int secondKey = tr.header().getInt(secondKeyIndex);

                float shift = 0.00f;
                final float secondShift = 0.00f;

                if (!isIgnored) {
                    try {
                        // The model value is scaled by 1000 and applied with its sign reversed.
                        // For example, 0.012 from shiftAt gives shift 12, and the first sample
                        // coordinate moves by -12.
                        shift = 1000.0f * (float) shifts.shiftAt(firstKey, secondKey);
                        tr.data().addShiftToFirstSampleCoord(-shift);
                    } catch (Exception ex1) {
                        shift = 0.f;
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure ends the trace loop. The traces shifted so far stay shifted, and
            // the run is marked failed with the exception's message.
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }

        if (RefractionSession.getInstance() == null) {
            return;
        }

        WorkerFlag.set(!bWorking);
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(final int i) throws Exception {
        // Only index 0 is an output; every other index is reported as invalid.
        switch (i) {
            case 0:
                return ensemble != null;
            default:
                return false;
        }
    }

    @Override
    public String outputName(final int i) throws Exception {
        switch (i) {
            case 0:
                return STRINGS[22];
            default:
                return STRINGS[7];
        }
    }

    @Override
    public Ensemble output(final int i) throws Exception {
        switch (i) {
            case 0:
                return ensemble;
            default:
                return null;
        }
    }

    @Override
    public void handleGenericObjectListener(final Object sender, final Object object) {
        try {
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleMessenger(final Messenger.Message msg, final Object senderObj, final Object infoObj) {
        try {
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
