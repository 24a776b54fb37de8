package com.BrasaLin.Action.QC;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Runs the quality check of the picks ({@link QcTask}) with the settings that the project
 * keeps from the last QC settings run (their defaults when there was none).
 */
public class QualityCheckAction extends QcTask {

    @Override
    protected void initialize() {
        try {
            ParameterTree project = RefractionSession.getInstance().getParameters();
            parameters.double_put(KEY_CLASS_SIZE, project.double_get(KEY_CLASS_SIZE, 100));
            parameters.double_put(KEY_RANGE, project.double_get(KEY_RANGE, 5));
            parameters.bool_put(KEY_USE_RANGE, project.bool_get(KEY_USE_RANGE, false));
            addSources = project.bool_get(KEY_ADD_SOURCES, false);
            secondaryValue = project.double_get(KEY_SECONDARY, 150);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
