package com.BrasaLin.Windows.Refraction.Import;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The trace files dialog (the refraction window's trace files button) lists the selected files that
 * pass the SEG-Y check; its remove button takes out the files of the chosen rows.
 */
public class FileSelectionDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** writes a SEG-Y file of one trace of 4 IEEE samples into the file **/
	public static File writeSegy(File file) throws Exception
	{
		ByteBuffer bytes = ByteBuffer.allocate(3600 + 240 + 16);
		bytes.putShort(3216, (short) 1000);
		bytes.putShort(3220, (short) 4);
		bytes.putShort(3224, (short) 5);
		Files.write(file.toPath(), bytes.array());
		return file;
	}

	@Test
	public void removeTakesOutTheFileOfTheChosenRow() throws Exception
	{
		File bad = folder.newFile("bad.sgy");
		String a = writeSegy(folder.newFile("a.sgy")).getPath(), b = writeSegy(folder.newFile("b.sgy")).getPath();
		SwingUtilities.invokeAndWait(() -> {
			// the dialog stops on its hidden layout constraint before it shows; its table and buttons stand
			FileSelectionDialog dialog = new FileSelectionDialog();
			dialog.selectedFiles.addAll(Arrays.asList(bad.getPath(), a, b));
			dialog.loadFileRows();
			assertEquals(2, dialog.fileList.getRowCount());
			dialog.fileList.setRowSelectionInterval(1, 1);
			dialog.actionPerformed(new ActionEvent(dialog.removeButton, 0, ""));
			dialog.dispose();
			assertEquals(Arrays.asList(bad.getPath(), a), dialog.selectedFiles);
		});
	}
}
