package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The refraction sessions that the picking windows work on. The program has one session,
 * which holds the open project.
 */
public class ModuleRegistry {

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
