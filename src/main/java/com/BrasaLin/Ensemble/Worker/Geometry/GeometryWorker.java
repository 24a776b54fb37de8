package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

/**
 * This worker sets the azimuth and offset values for the traces in the ensemble by calling
 * Tools_Ensemble.computeAzimuthAndOffset(), and passes the ensemble on as its only output.
 */
public class GeometryWorker extends EnsembleWorker_Base implements IParameterWidgetListener {

    /**
     * This ensemble will be updated by this worker.
     */
    protected Ensemble          workingEnsemble = null;

    /**
     * Decoded string table used by this worker.
     */
    private static final String[] STRINGS;

    // Decodes the string table from two length-prefixed, XOR-masked blobs.
    static {
        String[] decoded = new String[8];
        int count = 0;
        String blob = "";
        int blobLength = ""
                .length();
        char segmentLength = '\b';
        int position = -1;
        int key = 84;
        boolean lastBlob = false;
        if (blobLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 27;
                        break;
                    case 5:
                        mask = 102;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            if (lastBlob) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            segmentLength = '\u0017';
            position = -1;
            key = 19;
            lastBlob = true;
        }
        STRINGS = decoded;
    }

    //--------------------------------------------------------------------------------------------//

    ///@cond EXCLUDE_FROM_DOXYGEN
    public GeometryWorker() {

        super();

        try {

            category = STRINGS[1];
            subcategory = STRINGS[7];
            title = STRINGS[0];
            enabled = true;

        } catch (Exception e) {

            ExceptionMonitor.add(e);

        }

    }
    ///@endcond

    /**
     * The unique ID for this worker.
     *
     * @return The unique ID for this worker.
     */
    @Override
    public String uniqueID() {

        return STRINGS[3];

    }
    ///@endcond

    /**
     * EDIT WIDGET: If we had a edit widget, would implemnt this and would set modified flags, update parameters
     * in response to changes made to the widget by the user.
     *
     * @param o - The object that was reported in the widget change.
     */
    public void handleParameterWidgetChanged(Object o) {

    }
    ///@endcond

    /**
     * EDIT WIDGET: If we had an edit widget, would implement this to get latest parameter values from the widget.
     */
    @Override
    public void getParametersFromWidget() {

    }
    ///@endcond

    /**
     * Whether this worker requires a widget to configure its parameters.  This worker simply sets headers
     * for existing traces, so does not require any parameters.
     *
     * @return false
     */
    @Override
    public boolean hasEditorWidget() {

        return false;

    }
    ///@endcond

    /**
     * This worker does not need a widget to set its parameters, so this always throws.
     *
     * @return never returns normally
     *
     * @throws Exception
     */
    @Override
    public JComponent editorWidget() throws Exception {

        try {

            throw (new Exception(STRINGS[6]));

        } catch (Exception e) {

            ExceptionMonitor.add(e);

            throw (e);

        }

    }
    ///@endcond

    /**
     * Computes azimuth and offset for the traces of the input ensemble, which becomes the output.
     *
     * @param input - The ensemble to process.
     *
     */
    protected void work(Ensemble input) throws Exception {

        SourceLocationSolver.getSharedTables();

        try {

            workingEnsemble = input;

            boolean success = Tools_Ensemble.computeAzimuthAndOffset(input);

            if (!success) {
                workSucceeded = false;
                errorMessage = STRINGS[2];
            }

        } catch (Exception e) {

            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();

        }

        if (RefractionSession.getFlags() != null) {
            SourceLocationSolver.setSharedTables(new RefractionSession[5]);
        }

    }

    /**
     * This worker returns one output, which is the ensemble that was selected.
     *
     * @return ONE
     */
    public int outputCount() {

        try {
        return 1;



        } catch (Exception e) {

        throw (e);

        } ///<CODE_INSTRUMENTER_CATCH>
    }
    ///@endcond

    /**
     * Whether an output is valid to access.  Although all outputs are returned regardless,
     * the "worker log" may indicate whether an ensemble is valid or not, and hence, this
     * will indicate that fact.
     *
     * @param i - The index of the output we want to access
     *
     * @return Whether the current output can be accessed validly.
     *
     * @throws Exception
     */
    public boolean outputValid(int i) throws Exception {

        try {
            if (i != 0) {
                return (false);
            }

            return (workingEnsemble != null);



        } catch (Exception e) {

        throw (e);

        } ///<CODE_INSTRUMENTER_CATCH>
    }
    ///@endcond

    /**
     * The name of the current output.
     *
     * @param i - The index of the desired output
     *
     * @return The name of the current output
     *
     * @throws Exception
     */
    public String outputName(int i) throws Exception {

        try {
            if (i == 0) {
                return (STRINGS[5]);
            }

        } catch (Exception e) {

        throw (e);

        } ///<CODE_INSTRUMENTER_CATCH>

        return (STRINGS[4]);
    }
    ///@endcond

    /**
     * Returns an ensemble from the list of outputs
     *
     * @param i - The index of the ensemble to return.
     *
     * @return The ensemble at the index.
     *
     * @throws Exception
     */
    @Override
    public Ensemble output(int i) throws Exception {

        try {
            if (i == 0) {
                return (workingEnsemble);
            }

            return (null);


        } catch (Exception e) {

        throw (e);

        } ///<CODE_INSTRUMENTER_CATCH>
    }
    ///@endcond

    /**
     * EDIT WIDGET: If we had an edit window, this would iterate over parameters and update the UI elements
     * to reflect those values.
     */
    public void reloadEditorWidgetFromParams() {

    }
    ///@endcond

}
