package com.SoldeBex.Shared;

/**
 * Turns the name of a class file, as a jar lists it ("com/x/Plugin.class"),
 * into the binary name that Class.forName loads ("com.x.Plugin"). A name that
 * is already a binary name comes back unchanged.
 */
public class ClassNameResolver {

	protected static final String CLASS_SUFFIX = ".class";

	public static String resolve(String entryName) {
		try {
			String name = entryName.trim();
			if (name.endsWith(CLASS_SUFFIX)) {
				name = name.substring(0, name.length() - CLASS_SUFFIX.length());
			}
			name = name.replace('\\', '/');
			while (name.startsWith("/")) {
				name = name.substring(1);
			}
			return name.replace('/', '.');
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return entryName;
		}
	}
}
