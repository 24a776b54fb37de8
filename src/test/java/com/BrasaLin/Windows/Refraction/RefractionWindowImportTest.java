package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Import.FileSelectionDialogTest;
import com.BrasaLin.Windows.Refraction.Import.ImportWindow;
import com.BrasaLin.Windows.Shared.FileListWidget;
import com.BrasaLin.Windows.Shared.WizardRun;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The import buttons of the refraction window's projects tab open their dialogs and wizards. The
 * file selection, project import and statics import dialogs stop on their empty (hidden)
 * BorderLayout constraint while they are built, before they show: for them the test finds that
 * stop in the exception monitor. The plug-in button opens the import wizard, which, once finished,
 * runs the SEG-Y import on its settings.
 */
public class RefractionWindowImportTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected RefractionWindow window;

	@After
	public void close() throws Exception
	{
		if (window != null)
			SwingUtilities.invokeAndWait(() -> window.dispose());
		RefractionSession.getInstance().unload();
	}

	@Test
	public void importButtonsOpenTheirDialogsAndWizards() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> window = new RefractionWindow());

		assertOpens(window.segyImportButton, "SegyImportDialog");
		assertOpens(window.binnedImportButton, "SegyImportDialog");
		assertOpens(window.pluginImportButton, "SegyFileSelectPage", "SegyFileSelectWidget", "SegyImportOptionsPage", "WizardSegy.SegyImportPage",
			"Import.SegyImportPage", "SegyTablePage");
		assertOpens(window.echosImportButton, "ServerLoginPanel", "ImportSelectionPanel", "SegyImportPanel", "EchoSettingsWidget");
		assertOpens(window.echosSetupButton, "Echos.ReceiverPanel", "Echos.SheetPanel");
		assertOpens(window.echosLoadButton, "Echos.FileStep", "Echos.SheetPanel");
		assertOpens(window.echosCompareButton, "Echos.ReceiverPanel", "Echos.SheetPanel");

		assertBuilds(window.traceFilesButton, FILE_SELECTION_DIALOG);
		assertBuilds(window.projectImportButton, PROJECT_IMPORT_DIALOG);
		assertBuilds(window.traceTableButton, PROJECT_IMPORT_DIALOG);
		assertBuilds(window.staticsButton, "com.BrasaLin.Windows.Refraction.Import.StaticsImportDialog");
	}

	@Test(timeout = 20000)
	public void pluginButtonRunsTheImportWizardThatRunsTheImportWhenFinished() throws Exception
	{
		// a SEG-Y file of one trace of 4 IEEE samples
		File segy = FileSelectionDialogTest.writeSegy(folder.newFile("shot.sgy"));
		// the wizard's settings read their dictionary file under its hidden key, the empty one
		File dictionary = folder.newFile("dictionary.xml");
		Segy_Dictionary saved = new Segy_Dictionary();
		saved.addDefaultEntries();
		saved.setFileName(dictionary.getPath());
		RefractionSession.getInstance().importParameters().string_put("", dictionary.getPath());
		// without the main window the import runs at once and reports its failure to the exception monitor
		SharedApplicationData.singleton().setAppFrame(null);
		SwingUtilities.invokeAndWait(() -> window = new RefractionWindow());

		int before = ExceptionMonitor.instance().getRowCount();
		WizardRun.run(window.pluginImportButton, wizard -> {
			// the file page refuses to be left without a file; once one is picked, the wizard goes on
			WizardRun.next(wizard);
			WizardRun.all(wizard, FileListWidget.class).get(0).setFiles(Arrays.asList(segy.getPath()), true);
			WizardRun.next(wizard);
			// past the dictionary page, the options page asks the project's name
			WizardRun.next(wizard);
			WizardRun.all(wizard, SourceSelectWidget.class).get(0).editorField().setText("line");
			for (int page = 2; page < 6; page++)
				WizardRun.next(wizard);
			WizardRun.finish(wizard);
		});

		// the import ran on the wizard's settings: its action stops at a hidden key and is reported
		boolean ran = false;
		for (int i = before; i < ExceptionMonitor.instance().getRowCount(); i++)
			ran |= String.valueOf(ExceptionMonitor.instance().getEntry(i).exception.getMessage()).startsWith(ImportWindow.class.getName());
		assertTrue(ran);
	}

	static final String FILE_SELECTION_DIALOG = "com.BrasaLin.Windows.Refraction.Import.FileSelectionDialog";
	static final String PROJECT_IMPORT_DIALOG = "com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog";

	/** clicks the button without waiting on what it opens, finds the dialog holding the named classes, closes it **/
	protected void assertOpens(JButton button, String... names) throws Exception
	{
		SwingUtilities.invokeLater(button::doClick);
		Window found = null;
		for (int i = 0; i < 100 && found == null; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					found = w;
		}
		assertNotNull(names[0], found);
		StringBuilder classes = new StringBuilder();
		collect(found, classes);
		final Window dialog = found;
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		SwingUtilities.invokeAndWait(() -> {});
		for (String name : names)
			assertTrue(name + " in " + classes, classes.indexOf("." + name + ";") >= 0);
	}

	protected static void collect(Component c, StringBuilder classes)
	{
		classes.append(c.getClass().getName()).append(';');
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				collect(k, classes);
	}

	/** clicks the button and finds the dialog's stop on its hidden layout constraint among the new exceptions **/
	protected void assertBuilds(JButton button, String dialogClass) throws Exception
	{
		int before = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(button::doClick);
		boolean stopped = false;
		for (int i = before; i < ExceptionMonitor.instance().getRowCount(); i++)
		{
			Exception e = ExceptionMonitor.instance().getEntry(i).exception;
			for (StackTraceElement element : e.getStackTrace())
				stopped |= e instanceof IllegalArgumentException && element.getClassName().equals(dialogClass) && element.getMethodName().equals("<init>");
		}
		assertTrue(dialogClass, stopped);
	}
}
