package com.BrasaLin.Windows.Segy;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.SoldeBex.Seismic.Segy.Segy;

/**
 * The SEG-Y file panel over a file of 20 traces: the trace number typed in its field moves the
 * trace slider, also after a number that could not be read.
 */
public class SegyFilePanelTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@Test
	public void traceNumberAfterAnUnreadableOneMovesTheSlider() throws Exception
	{
		// 20 traces of four 4-byte IEEE samples at 4 ms
		ByteBuffer bytes = ByteBuffer.allocate(3600 + 20 * (240 + 16));
		bytes.putShort(3216, (short) 4000);
		bytes.putShort(3220, (short) 4);
		bytes.putShort(3224, (short) 5);
		File file = folder.newFile("line.sgy");
		Files.write(file.toPath(), bytes.array());

		Segy segy = new Segy();
		SegyFilePanel panel = new SegyFilePanel(segy);
		segy.setFileName(file.getPath(), true);

		panel.traceNumberField.setText("abc");
		panel.actionPerformed(new ActionEvent(panel.traceNumberField, ActionEvent.ACTION_PERFORMED, ""));
		panel.traceNumberField.setText("5");
		panel.actionPerformed(new ActionEvent(panel.traceNumberField, ActionEvent.ACTION_PERFORMED, ""));
		assertEquals(4, panel.traceSlider.getValue());
	}
}
