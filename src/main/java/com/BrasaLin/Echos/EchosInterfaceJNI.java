package com.BrasaLin.Echos;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The refraction sessions that the Echos interface works for. The program has one session,
 * which holds the open project.
 */
public class EchosInterfaceJNI {

	/** the sessions the Echos interface works for; never null **/
	public static RefractionSession[] getSessions() {
		try {
			return new RefractionSession[] { RefractionSession.getInstance() };
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new RefractionSession[0];
		}
	}
}
