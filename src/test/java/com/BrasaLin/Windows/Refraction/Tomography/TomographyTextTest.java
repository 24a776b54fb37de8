package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.SoldeBex.Shared.Messenger;

/**
 * The tomography log writes one line for each change of a tomography model or of the station
 * geometry that the messenger broadcasts, with the message and the value it carries, and none
 * for other messages.
 */
public class TomographyTextTest
{
	@Test
	public void logsModelAndGeometryChangesOnly() throws Exception
	{
		TomographyText[] log = new TomographyText[1];
		SwingUtilities.invokeAndWait(() -> log[0] = new TomographyText());
		SwingUtilities.invokeAndWait(() -> {
			Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, "model 1");
			Messenger.broadcast(Messenger.Message.ColumnsModified, this, "columns");
			Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, null);
		});
		// from another thread the line is appended later, in the event thread
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, 7);
		SwingUtilities.invokeAndWait(() -> { });

		String[] lines = log[0].textArea.getText().split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].endsWith("  EikonalModelChanged  model 1"));
		assertTrue(lines[1], lines[1].endsWith("  ShotGeometryChanged"));
		assertTrue(lines[2], lines[2].endsWith("  TomoVNSModelChanged  7"));
		assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  .*"));
	}
}
