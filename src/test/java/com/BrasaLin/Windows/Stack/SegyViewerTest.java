package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SEG-Y viewer of the Tools settings window: the file picked is read by the trace panel
 * (its trace slider spans the file's traces, eight at a time) and by the text header panel (the
 * 40 card images of the text header, in the platform's character set).
 */
public class SegyViewerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Object field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	@Test
	public void viewerReadsTracesAndTextHeader() throws Exception
	{
		// 20 traces of 4 four-byte IEEE samples, big-endian
		File file = folder.newFile("line.sgy");
		ByteBuffer header = ByteBuffer.allocate(3600);
		for (int card = 0; card < 40; card++)
			header.put(card * 80, String.format("%-80s", "C" + (card + 1) + " LINE 7").getBytes("US-ASCII"));
		header.putShort(3216, (short) 1000);
		header.putShort(3220, (short) 4);
		header.putShort(3224, (short) 5);
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			out.write(header.array());
			out.write(new byte[20 * (240 + 16)]);
		}

		SettingsWindow[] window = new SettingsWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			window[0] = new SettingsWindow();
			window[0].viewSegy(file.getPath());
		});
		assertEquals(2, window[0].segyTabs.getTabCount());
		JSlider slider = (JSlider) field(window[0].segyTabs.getComponentAt(0), "traceSlider");
		assertTrue(slider.isEnabled());
		assertEquals(20 - 8, slider.getMaximum());

		Object text = window[0].segyTabs.getComponentAt(1);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				((JComboBox<?>) field(text, "encodingCombo")).setSelectedIndex(0);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		});
		JList<?> lines = (JList<?>) field(text, "textList");
		assertEquals(40, lines.getModel().getSize());
		assertEquals("C3 LINE 7", lines.getModel().getElementAt(2).toString().trim());
	}
}
