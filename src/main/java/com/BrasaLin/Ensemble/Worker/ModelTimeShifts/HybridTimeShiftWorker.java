/*
 * Runs the hybrid GLI step on an ensemble once the refraction session is ready, then passes that
 * same ensemble on as its only output. work stores the input in a field before anything else, and
 * the output methods read it back from there. Four boolean options come from the parameter store,
 * with true as the default. A lazily built editor panel holds four check boxes, and toggling any
 * of them copies their states into parameters and broadcasts a change.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class HybridTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {
    /**
     * Set at the very start of work, before the readiness check, so output 0 is valid even when
     * the handler was skipped or failed.
     */
    protected Ensemble ensemble = null;
    protected float[] shiftValues = null;

    protected LinearLayoutWidget widget;
    /**
     * Created together only inside editorWidget, so all four are null until the editor has been
     * shown once.
     */
    protected JCheckBox firstCheckBox, secondCheckBox, thirdCheckBox, fourthCheckBox;

    /**
     * Built once at class load; every title, key, label and output name is read from this table by
     * a fixed index.
     */
    private static final String[] STRINGS = decodeStrings();

    // Decodes the packed string table; each packed string holds length-prefixed chunks.
    private static String[] decodeStrings() {
        final String[] strings = new String[21];
        final int count = decodeChunks("", 78, 23, strings, 0);
        decodeChunks("", 8, 59, strings, count);
        return strings;
    }

    /**
     * Each chunk's chars are XORed with the key combined with a mask entry that cycles every seven
     * chars. The char after a chunk gives the next chunk's length. The returned index is the next
     * free slot, so a second call appends after the first.
     */
    private static int decodeChunks(final String packed, final int firstLength, final int key,
            final String[] target, int count) {
        final int[] mask = {7, 11, 15, 98, 44, 105, 93};
        int chunkLength = firstLength;
        int position = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        while (true) {
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
            }
            target[count++] = new String(chars).intern();
            position += chunkLength;
            if (position >= packed.length()) {
                return count;
            }
            // The char's numeric value becomes the next length, not a digit it represents.
            chunkLength = packed.charAt(position);
            position++;
        }
    }

    @Override
    public String uniqueID() {
        try {
            // The catch path returns null, so callers can receive null here.
            return STRINGS[15];
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Failures are only recorded, so a half-set title or category leaves a usable worker.
     */
    public HybridTimeShiftWorker() {
        try {
            title = STRINGS[1];
            category = STRINGS[4];
            subcategory = STRINGS[10];
            configurable = true;
            enabled = true;
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            // Parameters are refreshed before the broadcast so listeners see the new check box
            // states.
            getParametersFromWidget();
            broadcast(this, STRINGS[19]);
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
            // Before editorWidget has run the check boxes are null; returning here avoids
            // dereferencing them.
            if (widget == null) {
                return;
            }

            parameters.bool_put(STRINGS[13], firstCheckBox.isSelected());
            parameters.bool_put(STRINGS[17], thirdCheckBox.isSelected());
            parameters.bool_put(STRINGS[12], secondCheckBox.isSelected());
            parameters.bool_put(STRINGS[18], fourthCheckBox.isSelected());

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (widget == null) {
                // Built only on the first call; later calls return this same panel, so check box
                // states persist between openings.
                widget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                widget.addComponent(new JLabel(STRINGS[0]), 0);
                widget.createGapLabel(15);
                widget.addComponent(new JLabel(STRINGS[14]), 0);
                widget.createGapLabel(15);

                // A missing key yields true, so every option starts enabled on a fresh worker.
                final boolean secondOption = parameters.bool_get(STRINGS[8], true);
                final boolean thirdOption = parameters.bool_get(STRINGS[9], true);
                final boolean firstOption = parameters.bool_get(STRINGS[6], true);
                final boolean fourthOption = parameters.bool_get(STRINGS[20], true);

                firstCheckBox = new JCheckBox(STRINGS[11]);
                secondCheckBox = new JCheckBox(STRINGS[16]);
                thirdCheckBox = new JCheckBox(STRINGS[2]);
                fourthCheckBox = new JCheckBox(STRINGS[5]);

                firstCheckBox.setSelected(firstOption);
                secondCheckBox.setSelected(secondOption);
                fourthCheckBox.setSelected(fourthOption);
                thirdCheckBox.setSelected(thirdOption);

                widget.addComponent(firstCheckBox, 0);
                widget.addComponent(secondCheckBox, 0);
                widget.addComponent(thirdCheckBox, 0);
                widget.addComponent(fourthCheckBox, 0);

                firstCheckBox.addActionListener(this);
                secondCheckBox.addActionListener(this);
                fourthCheckBox.addActionListener(this);
                thirdCheckBox.addActionListener(this);

                widget.addStretch(10);
            }

            return widget;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // Rethrown after recording so the caller still learns the editor could not be built.
            throw ex;
        }
    }

    protected void work(final Ensemble inputEnsemble) throws Exception {
        try {
            ensemble = inputEnsemble;
            // When not ready the method returns without marking failure; the stored ensemble
            // passes through unchanged.
            if (!RefractionSession.getInstance().isReady()) {
                return;
            }

            final boolean secondOption = parameters.bool_get(STRINGS[8], true);
            final boolean firstOption = parameters.bool_get(STRINGS[6], true);
            final boolean fourthOption = parameters.bool_get(STRINGS[20], true);
            final boolean thirdOption = parameters.bool_get(STRINGS[9], true);

            final HybridGLIHandler hybridGLI = RefractionSession.getInstance().getHybridGli();
            // Arguments are positional; their order, second, first, fourth, third, must match the
            // handler's parameter order.
            hybridGLI.apply(inputEnsemble, secondOption, firstOption, fourthOption, thirdOption);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // The ensemble field may already be set here, so output 0 can still report valid after
            // a failure.
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
    }

    @Override
    public int outputCount() {
        return 1;
    }

    @Override
    public boolean outputValid(final int i) throws Exception {
        // Only index 0 exists, matching outputCount of 1.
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
                return STRINGS[3];
            default:
                // Any index other than 0 gets a separate fallback name rather than an exception.
                return STRINGS[7];
        }
    }

    @Override
    public Ensemble output(final int i) throws Exception {
        switch (i) {
            case 0:
                return ensemble;
            default:
                // Out-of-range indices give null instead of throwing.
                return null;
        }
    }
}
