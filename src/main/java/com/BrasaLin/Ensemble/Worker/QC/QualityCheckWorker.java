package com.BrasaLin.Ensemble.Worker.QC;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JComponent;

/**
 * Quality check of the traces of an ensemble, run by other workers before they weigh the traces:
 * measures each trace's noise level (in percent, see {@link ArrayRenormalization#computeNoiseLevel})
 * over the first tenth of its samples and writes it to the trace header entry
 * ({@link Tools_Ensemble#TRACE}, {@link #NOISE_LEVEL}). Its output is the checked ensemble.
 */
public class QualityCheckWorker extends EnsembleWorker_Base
{
    /**
     * Name of the header entry holding the noise level, in the group {@link Tools_Ensemble#TRACE}
     */
    public static final String NOISE_LEVEL = "NOISE_LEVEL";

    /**
     * Why the quality checks were cancelled, or null while they may run
     */
    protected static String cancelMessage = null;

    protected ArrayRenormalization noiseEstimator = new ArrayRenormalization();
    protected Ensemble ensemble = null;
    protected float[] sampleBuffer = null;

    /**
     * Returns why the quality checks were cancelled, or null while they may run
     */
    public static String getCancelMessage()
    {
        return cancelMessage;
    }

    public QualityCheckWorker()
    {
        try
        {
            enabled = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return getClass().getName();
    }

    @Override
    protected void work(Ensemble input) throws Exception
    {
        try
        {
            ensemble = input;
            int headerIndex = input.dictionary().addEntry(Tools_Ensemble.TRACE, NOISE_LEVEL, DataType.Double);
            for (int i = 0; i < input.traceCount(); i++)
            {
                if (cancelMessage != null)
                {
                    workSucceeded = false;
                    errorMessage = cancelMessage;
                    return;
                }
                EnsembleTrace trace = input.trace(i);
                if (!trace.hasData())
                {
                    continue;
                }
                FloatArrayWrapper data = trace.data();
                if (sampleBuffer == null || sampleBuffer.length != data.length())
                {
                    sampleBuffer = new float[data.length()];
                }
                data.copyToArray(sampleBuffer);
                float level = 100.0f * noiseEstimator.computeNoiseLevel(sampleBuffer, Math.max(1, sampleBuffer.length / 10));
                trace.header().putDouble(headerIndex, level);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    @Override
    public boolean outputValid(int outputIndex) throws Exception
    {
        return outputIndex == 0 && ensemble != null;
    }

    @Override
    public String outputName(int outputIndex) throws Exception
    {
        return title;
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        return outputIndex == 0 ? ensemble : null;
    }

    @Override
    public boolean hasEditorWidget()
    {
        return false;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        return null;
    }

    @Override
    public void getParametersFromWidget()
    {
        // the check has no parameters to edit
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
        // the check has no parameters to edit
    }
}
