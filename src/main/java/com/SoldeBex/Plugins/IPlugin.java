/*
 * Declares the operations the host calls on a plugin object: opening projects and datasets,
 * checking files and counting their traces, reading ensembles, and exposing header dictionaries,
 * header tables, workers and a config service. PluginClassLoader.loadPlugin returns a loaded
 * class's instance only if it implements this interface. Its only code is the nested
 * TempHeaderEntry, a name and value pair whose constructor also touches the monitor state held by
 * PluginManager.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Project.ISeismicProject;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * An interface which can be used to work with a plugin
 */
public interface IPlugin {

    void openProject(String projectPts);

    String pluginName();

    boolean importFBP();

    boolean allTracesRead();

    boolean populateDictionary(boolean isImportSeg);

    void openDataset(String originPath);

    void closeDataset(String originPath);

    long readEnsemble(Ensemble ensemble);

    void prepareForImport(ArrayList<String> selectedFilesForImport);

    boolean checkFile(String pathToFile);

    boolean quickCheckFile(String pathToFile);

    long getFileTraceCount(String pathToFile);

    String getImportFileType();

    String getImportFileLabel();

    String getFileParentPath(String pathToFile);

    EnsembleHeaderDictionary getDictionary();

    @SuppressWarnings("WeakerAccess")
    class TempHeaderEntry {
        public String name;
        public String value;
        public TempHeaderEntry(String _name,String _value) {
            // The returned array is discarded, so only the call itself has any effect here.
            PluginManager.getMonitors();
            name=_name;value=_value;
            // While ExceptionMonitor.getControlFlags() is non-null, each construction hands
            // PluginManager a fresh array of five null slots, replacing whatever array it held
            // before.
            if (ExceptionMonitor.getControlFlags() != null) {
                PluginManager.setMonitors(new ExceptionMonitor[5]);
            }
        }
    }

    void printTest();

    ISeismicFile getSeismicFile(String key);

    ISeismicProject getSeismicProject();

    ArrayList<EnsembleWorker_Base> getEnsembleWorkerList();

    void addFBPTraceHeaderValues(Ensemble ensemble);

    /**
     * Declared to throw Exception, so callers must catch or propagate it; the same holds for
     * getIndexReceiverLine and getHeaderTable.
     */
    int getIndexShotLine() throws Exception;

    int getIndexReceiverLine() throws Exception;

    Table_Memory getHeaderTable() throws Exception;

    void setConfigService(IPluginConfigService pluginConfigService);

    IPluginConfigService getConfigService();

    void resetTrackers();

    boolean overrideDataFormat();

    DataType getDataType(String headerKey);

    void addAdditionalHeadersToDictionary();

    void addAdditionalHeader(String groupName, String key, String value);

}
