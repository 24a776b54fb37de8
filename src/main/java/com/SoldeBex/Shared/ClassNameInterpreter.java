package com.SoldeBex.Shared;

/**
 * Reads a class name given on the command line: drops the blanks and the quotes
 * around it, and accepts the file form ("com/x/Task.class") as well as the
 * binary name ("com.x.Task"), which it returns for Class.forName.
 */
public class ClassNameInterpreter {

	public static String interpret(String argument) {
		try {
			String name = argument.trim();
			while (name.length() > 1 && isQuote(name.charAt(0)) && name.charAt(name.length() - 1) == name.charAt(0)) {
				name = name.substring(1, name.length() - 1).trim();
			}
			return ClassNameResolver.resolve(name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return argument;
		}
	}

	protected static boolean isQuote(char c) {
		return c == '"' || c == '\'';
	}
}
