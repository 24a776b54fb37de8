package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

/**
 * The import options of the open project, kept in its import parameters.
 */
public class ImportOptions {

	/** keys of the options set in the open project's import parameters (none when no project is open) **/
	public static String[] options() {
		try {
			return RefractionSession.getInstance().importParameters().string_keyList().toArray(new String[0]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new String[0];
		}
	}
}
