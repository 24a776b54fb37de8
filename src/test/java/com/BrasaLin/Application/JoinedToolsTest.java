package com.BrasaLin.Application;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.BrasaLin.Windows.Refraction.RefractionWindow;
import com.BrasaLin.Windows.Stack.SettingsWindow;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The geometry, database, table and SEG-Y tools reached from the program's windows: the buttons of
 * the Tools menu's settings window, of the uphole panel it shows, of the records tab of the
 * refraction window's geometry tables, and the geometry definitions tab there. Each button opens
 * its dialog (closed again at once) or shows its panel in the main window. The dialogs that stop on
 * an empty hidden layout constraint show nothing and are not looked for.
 */
public class JoinedToolsTest {

	private static Object field(Object owner, String name) throws Exception {
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			try {
				Field f = type.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	private static void press(Object owner, String... buttons) throws Exception {
		for (String name : buttons) {
			AbstractButton button = (AbstractButton) field(owner, name);
			SwingUtilities.invokeAndWait(button::doClick);
		}
	}

	private static void collect(Component c, Set<String> names) {
		names.add(c.getClass().getSimpleName());
		if (c instanceof java.awt.Container)
			for (Component k : ((java.awt.Container) c).getComponents())
				collect(k, names);
	}

	@Test
	public void toolButtonsOpenTheirParts() throws Exception {
		Set<String> seen = new ConcurrentSkipListSet<String>();
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing()) {
						seen.add(window.getClass().getSimpleName());
						window.dispose();
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		closer.setDaemon(true);
		closer.start();
		Main[] frame = new Main[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.openMainWindow());
		Main main = frame[0];
		RefractionWindow[] refraction = new RefractionWindow[1];
		try {
			SwingUtilities.invokeAndWait(() -> main.showComponent(SettingsWindow.class.getName(), "", "", true));
			SettingsWindow settings = (SettingsWindow) main.leftArea.getSelectedComponent();
			press(settings, "correctionButton", "smoothButton", "tableValueButton", "pathButton", "databaseButton", "traceLogButton",
				"compressButton", "filterButton", "upholeButton", "javaSeisButton");
			SwingUtilities.invokeAndWait(() -> settings.viewSegy(new File("target/none.sgy").getAbsolutePath()));
			Object uphole = main.leftArea.getComponentAt(main.leftArea.getTabCount() - 2);
			press(uphole, "newTableButton", "columnsButton");

			SwingUtilities.invokeAndWait(() -> refraction[0] = new RefractionWindow());
			Object geometry = field(refraction[0], "geometryPanel");
			press(field(geometry, "recordsPanel"), "pickButton", "importButton", "columnButton", "copyButton", "interpolateButton",
				"curveFitButton", "seriesButton", "spreadsheetButton");
			// a definition picked in the list (or made by its new and edit dialogs) opens beside it
			new File(SharedApplicationData.geometryProjectPath(), "line1").mkdirs();
			Object list = field(geometry, "geometryList");
			list.getClass().getField("selectedName").set(list, "line1");
			SwingUtilities.invokeAndWait(() -> {
				try {
					((GenericObjectListener) field(list, "broadcaster")).broadcast(list, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Thread.sleep(200);
			collect(main, seen);
			collect(((JSplitPane) field(geometry, "geometrySplit")).getRightComponent(), seen);
			for (String part : new String[] { "WizardDialog", "ColumnPickerDialog", "ColumnCopyDialog",
				"InterpolationDialog", "UpholeWindow", "JavaSeisInfoPanel", "SegyFilePanel", "SegyTextHeaderWidget", "CurveFitPane",
				"SeriesSelectorPane", "SpreadsheetSplitPane", "GeometryTabbedPane", "ValidationPanel", "GeometryImportPanel" })
				assertTrue(part + " in " + seen, seen.contains(part));
		} finally {
			closer.interrupt();
			SwingUtilities.invokeAndWait(() -> {
				if (refraction[0] != null)
					refraction[0].dispose();
				main.dispose();
			});
		}
	}
}
