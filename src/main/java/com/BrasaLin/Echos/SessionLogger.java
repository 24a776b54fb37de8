package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.Date;

/**
 * Remembers who opened the session with the Echos host, and when.
 */
public class SessionLogger {

	protected static String userName;
	protected static Date loginTime;

	/**
	 * Records the start of a session with the Echos host.
	 * @param user the Echos user of the session
	 */
	public static synchronized void log(String user) {
		try {
			userName = user;
			loginTime = new Date();
			System.out.println("Echos session: " + user + " " + loginTime);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the user of the session, or the stored Echos user before a session was opened
	 */
	public static synchronized String getUserName() {
		try {
			if (userName != null) {
				return userName;
			}
			return SharedApplicationData.singleton().getEchosUser();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}
}
