package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Import step heading a processing sequence: an ensemble source that reads a SEG-Y file
 * <br><br>
 * In {@link Mode#Sequential} mode the traces are read in file order; for {@link FileType#Shot}
 * files an ensemble is a run of consecutive traces with the same source point
 * ({@link Tools_Ensemble#SOURCE}, {@link Tools_Ensemble#SOURCE_POINT}, as the SEG-Y
 * dictionary's default entries name it).
 */
public class ImportStep extends EnsembleWorker_Base
{
    /**
     * How the ensembles are taken from the file
     */
    public enum Mode
    {
        /**
         * In file order, one run of traces after the other
         */
        Sequential
    }

    /**
     * What the ensembles of the file are
     */
    public enum FileType
    {
        /**
         * Shot records
         */
        Shot
    }

    /**
     * Parameter keys: path of the SEG-Y file, and the type of its ensembles ({@link FileType} name)
     */
    public static final String PARAM_FILE = "fileName";
    public static final String PARAM_FILE_TYPE = "fileType";

    /**
     * Sessions the import runs for (see RefractionSession); null while the import is not tied to any
     */
    protected static RefractionSession[] sessions = null;

    protected Mode mode = Mode.Sequential;
    protected Segy segy = null;
    protected long nextTrace = 0;
    protected long traceCount = 0;
    protected Ensemble outputEnsemble = null;
    protected LinearLayoutWidget editorPanel = null;
    protected JTextField fileField = null;

    /**
     * Returns the sessions the import runs for, or null
     */
    public static RefractionSession[] getSessions()
    {
        return sessions;
    }

    public ImportStep()
    {
        try
        {
            isSource = true;
            enabled = true;
            configurable = true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Sets how the ensembles are taken from the file
     */
    public void setMode(Mode mode)
    {
        this.mode = mode;
    }

    @Override
    public String uniqueID()
    {
        return getClass().getName();
    }

    /**
     * Opens the file named by the parameters and starts at its first trace
     * @return True if the file can be read
     */
    @Override
    public boolean prepareSource()
    {
        try
        {
            segy = null;
            nextTrace = 0;
            traceCount = 0;
            String fileName = parameters.string_get(PARAM_FILE, "");
            FileType.valueOf(parameters.string_get(PARAM_FILE_TYPE, FileType.Shot.name()));
            Segy file = new Segy();
            file.setFileName(fileName);
            if (!file.isFileOK())
            {
                errorMessage = fileName;
                return false;
            }
            segy = file;
            traceCount = file.traceCount();
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
        }
        return false;
    }

    @Override
    public boolean hasMoreEnsembles()
    {
        try
        {
            if (segy == null && !prepareSource())
            {
                return false;
            }
            return nextTrace < traceCount;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

    @Override
    public Ensemble nextEnsemble()
    {
        try
        {
            if (!hasMoreEnsembles())
            {
                return null;
            }
            switch (mode)
            {
                case Sequential:
                default:
                {
                    int first = (int) nextTrace;
                    int count = shotTraceCount(first);
                    Ensemble ensemble = new Ensemble();
                    segy.populateEnsemble(ensemble, first, count, true, true);
                    nextTrace += count;
                    outputEnsemble = ensemble;
                    return ensemble;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
        return null;
    }

    /**
     * Counts the consecutive traces from a first one that share its source point
     * (all the rest of the file when the file has no source point)
     */
    protected int shotTraceCount(int first) throws Exception
    {
        Ensemble headers = new Ensemble();
        segy.populateEnsemble(headers, first, 1, true, false);
        int index = headers.dictionary().getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_POINT);
        if (index < 0 || headers.traceCount() < 1)
        {
            return (int) (traceCount - first);
        }
        int sourcePoint = headers.trace(0).header().getInt(index);
        int count = 1;
        while (first + count < traceCount)
        {
            headers.clearTraces(false);
            segy.populateEnsemble(headers, first + count, 1, true, false);
            if (headers.traceCount() < 1 || headers.trace(0).header().getInt(index) != sourcePoint)
            {
                break;
            }
            count++;
        }
        return count;
    }

    @Override
    public double percentDone()
    {
        return traceCount > 0 ? 100.0 * nextTrace / traceCount : 100.0;
    }

    /**
     * Makes the next ensemble of the file (the input ensemble is not used: the step is a source)
     */
    @Override
    protected void work(Ensemble ensemble) throws Exception
    {
        try
        {
            outputEnsemble = null;
            if (nextEnsemble() == null)
            {
                workSucceeded = false;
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
        return outputIndex == 0 && outputEnsemble != null;
    }

    @Override
    public String outputName(int outputIndex) throws Exception
    {
        return title;
    }

    @Override
    public Ensemble output(int outputIndex) throws Exception
    {
        return outputIndex == 0 ? outputEnsemble : null;
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if (editorPanel == null)
            {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                fileField = editorPanel.createTextField(parameters.string_get(PARAM_FILE, ""), null, 0);
                editorPanel.addStretch(10);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return editorPanel;
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (fileField != null)
            {
                parameters.string_put(PARAM_FILE, fileField.getText().trim());
                segy = null;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {
        try
        {
            if (fileField != null)
            {
                fileField.setText(parameters.string_get(PARAM_FILE, ""));
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
