package com.SoldeBex.Shared;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Loads and initialises every class of the build: a static initialiser that throws
 * (an empty hidden string table, say) fails the test.
 */
public class ClassLoadingTest {

	@Test
	public void everyClassOfTheBuildInitialises() throws Exception {
		Path classes = new File(ExceptionMonitor.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		List<String> failures = new ArrayList<String>();
		int count = 0;
		try (Stream<Path> files = Files.walk(classes)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = classes.relativize(file).toString();
				if (!name.endsWith(".class")) {
					continue;
				}
				name = name.substring(0, name.length() - 6).replace(File.separatorChar, '.');
				count++;
				try {
					Class.forName(name, true, getClass().getClassLoader());
				} catch (UnsatisfiedLinkError native_library_absent) {
					// a host's native library (OmegaIoServer) is not on this machine
				} catch (ExceptionInInitializerError | NoClassDefFoundError e) {
					failures.add(name + ": " + (e.getCause() != null ? e.getCause() : e));
				}
			}
		}
		assertTrue("no classes found", count > 0);
		assertTrue(String.join("\n", failures), failures.isEmpty());
	}
}
