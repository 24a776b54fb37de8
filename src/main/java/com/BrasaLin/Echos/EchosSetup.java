package com.BrasaLin.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * Sets up the Echos user when none is stored yet: the user logged in to the computer.
 */
public class EchosSetup {

	/**
	 * Stores the login name as the Echos user, unless an Echos user is stored already.
	 */
	public static void setup() {
		try {
			SharedApplicationData data = SharedApplicationData.singleton();
			if (!data.getEchosUser().isEmpty()) {
				return;
			}
			String login = System.getProperty("user.name");
			if (login != null && !login.trim().isEmpty()) {
				data.setEchosUser(login.trim());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
