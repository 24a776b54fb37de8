package com.BrasaLin.Action.Export;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;

/**
 * Exports the folder of the open project (parameters, shot and receiver tables, trace table,
 * database, exports) into a folder of the project's name inside {@link #outputDir}.
 */
public class ExportDirectoryAction extends ActionBase {

    /** folder that receives the copy of the project **/
    public String outputDir = null;

    public ExportDirectoryAction() {
        try {
            showProgress = true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            if (outputDir == null || !session.isProjectOpen()) {
                hasError = true;
                return false;
            }
            // write what is still held in memory before the folder is copied
            session.saveParameters();
            if (session.getData() != null) {
                session.getData().traceTable().saveCurrentSection();
            }
            monitor.setPercentDone(0);
            String target = new File(outputDir, session.projectName()).getPath();
            // an output folder inside the project: the entry holding the copy is left out, not copied into itself
            String excluded = null;
            File source = new File(session.projectPath()).getCanonicalFile();
            for (File f = new File(target).getCanonicalFile(); f != null; f = f.getParentFile())
                if (source.equals(f.getParentFile()))
                    excluded = f.getName();
            if (!Tools_FileSystem.copySubdirectory(session.projectPath(), target, excluded)) {
                hasError = true;
                errorMessage = target;
                return false;
            }
            monitor.setPercentDone(100);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            hasError = true;
            errorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }
}
