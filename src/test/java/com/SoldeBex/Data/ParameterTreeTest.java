/*
 * Round-trips a parameter tree through its file. One tree gets a value of each kind, a string list
 * and a sub-tree, and is saved. A second tree that already holds a stale key reads that file, and
 * every value, the key list and the missing stale key are checked on it.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * A parameter tree saved to its file and read into another tree gives back its values,
 * lists and sub-trees.
 */
public class ParameterTreeTest
{
	@Test
	public void treeSavedToItsFileAndReadAgainKeepsEverything() throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put("velocity", 1850.5);
		tree.int_put("layers", 3);
		// 12,345,678,901 is above the int maximum of 2,147,483,647, so this value only reads back
		// unchanged if longs are kept at full width.
		tree.long_put("traces", 12_345_678_901L);
		tree.bool_put("metric", true);
		// The text carries angle brackets, an ampersand and double quotes, all of which have
		// meaning in markup; the round trip must return them unchanged.
		tree.string_put("name", "Line <A> & \"B\"");
		tree.stringList_put("files", Arrays.asList("a.sgy", "b.sgy"));
		// The sub-tree is fetched by a name not yet in the tree, and written through; its window
		// value is read back at the end, so the sub-tree was kept and saved.
		tree.ParameterTree_get("picking").double_put("window", 40.0);

		File file = new File(Files.createTempDirectory("parameters").toFile(), "parameters.xml");
		tree.save(file.getPath());

		ParameterTree back = new ParameterTree();
		// This key is set before read and checked as absent afterward, so read must replace the
		// tree's contents rather than merge into them.
		back.string_put("stale", "dropped by read");
		back.read(file.getPath());

		assertEquals(1850.5, back.double_get("velocity"), 0.0);
		assertEquals(3, back.int_get("layers"));
		assertEquals(12_345_678_901L, back.long_get("traces"));
		assertEquals(true, back.bool_get("metric"));
		assertEquals("Line <A> & \"B\"", back.string_get("name"));
		assertEquals(Arrays.asList("a.sgy", "b.sgy"), back.stringList_get("files"));
		assertEquals(40.0, back.ParameterTree_get("picking").double_get("window"), 0.0);
		assertEquals(tree.string_keyList(), back.string_keyList());
		assertFalse(back.string_exists("stale"));
	}
}
