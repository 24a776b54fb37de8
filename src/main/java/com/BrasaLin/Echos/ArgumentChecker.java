package com.BrasaLin.Echos;

/**
 * Checks the names that make up the connection name of an Echos survey.
 */
public class ArgumentChecker {

	/**
	 * @param names the names that make up a connection name
	 * @throws IllegalArgumentException when a name is missing or blank
	 */
	public static void check(String... names) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null || names[i].trim().isEmpty()) {
				throw new IllegalArgumentException("connection name part " + (i + 1) + " is empty");
			}
		}
	}
}
