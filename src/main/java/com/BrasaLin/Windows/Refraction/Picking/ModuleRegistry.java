package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JPanel;

/**
 * The refraction sessions that the picking windows work on. The program has one session,
 * which holds the open project. As a panel it is the pick-control layer of VelocityAnalysisPane.
 */
public class ModuleRegistry extends JPanel {

    private static final long serialVersionUID = 1L;

    /** the sessions the picking windows work on; never null **/
    public static RefractionSession[] getSessions() {
        try {
            return new RefractionSession[] { RefractionSession.getInstance() };
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return new RefractionSession[0];
        }
    }
}
