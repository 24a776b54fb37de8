package com.BrasaLin.Ensemble.Worker.Export;

/**
 * Run check the export and filter workers make before they work: verify() tells whether
 * the run may go on. Nothing halts it in the usual state.
 */
public class SecurityAnalysis {

	/** set when the run must not go on; false in the usual state **/
	private static boolean halted = false;

	/** tells whether the run may go on **/
	public static boolean verify() {
		return !halted;
	}

	/** releases what the given sessions of a run hold: the trace table of each open one **/
	public static void release(com.BrasaLin.Refraction.RefractionSession[] sessions) {
		for (com.BrasaLin.Refraction.RefractionSession session : sessions) {
			if (session != null) {
				session.closeTraceTable();
			}
		}
	}
}
