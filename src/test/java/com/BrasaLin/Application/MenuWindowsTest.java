/*
 * Clicks each menu item listed in ITEMS and checks that the click adds exactly one tab, across the
 * main frame's left and right areas, and that the tab selected there holds a component of the
 * expected class. Items are found by reflection: a menu object that listens to an item and keeps
 * it in a field gives that item its key. A daemon thread disposes every dialog it sees showing, so
 * that a modal dialog opened by a click does not leave the blocking invokeAndWait call waiting.
 */
package com.BrasaLin.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The menu items that open a window in the main frame: each click adds one tab holding the
 * component class its handler names. Dialogs that a window opens on the way are closed.
 */
public class MenuWindowsTest {

	/** menu class (with its package's last part where two share a name), item field, component class shown **/
	private static final String[][] ITEMS = {
		{ "ToolsMenu", "openItem", "StackAnalysisPanel" }, { "ToolsMenu", "settingsItem", "SettingsWindow" },
		{ "ToolsMenu", "ensembleItem", "EnsembleWindow" }, { "ToolsMenu", "volumeWindowItem", "VolumeWindow" },
		{ "ToolsMenu", "lwrsItem", "VelocityAnalysisPane" }, { "ToolsMenu", "syntheticItem", "SyntheticPanel" },
		{ "GliMenu", "showItem", "GliComponent" }, { "HybridGliMenu", "openItem", "HybridGliPanel" },
		{ "PickingMenu", "viewItemC", "PickingViewComponent" }, { "PickingMenu", "expandItem", "ExpandComponent" },
		{ "PickingMenu", "collapseItem", "CollapseComponent" }, { "PickingMenu", "delayPickingItem", "DelayTimePicking" },
		{ "PickingMenu", "assistantItem", "AssistantComponent" }, { "DelayTimeMenu", "panelItem", "PanelWindow" },
		{ "DelayTimeMenu", "componentItem", "ComponentWindow" }, { "DelayTimeMenu", "browserItem", "DelayCorrection" },
		{ "DelayTimeMenu", "helpItem", "HelpWindow" }, { "DelayTimeMenu", "aboutItem", "AboutWindow" },
		{ "DelayTimeMenu", "logItem", "LogWindow" }, { "Tomography.TomographyMenu", "settingsItem", "TomographyView" },
		{ "Tomography.TomographyMenu", "showItem", "TomographyText" }, { "Tomography.TomographyMenu", "textItem", "TomographyWindow" },
		{ "Tomography.TomographyMenu", "secondaryItem", "FwiControlPanel" },
		{ "VNS.TomographyMenu", "dataItem", "ElevationSettings" }, { "VNS.TomographyMenu", "settingsItem", "TomographyView" },
		{ "VNS.TomographyMenu", "updateItem", "ElevationUpdater" },
	};

	/** every item of the menu bar, by the class of the menu object listening to it (its package's last part and name) and the item's field there **/
	private static Map<String, JMenuItem> items(MenuElement element, Map<String, JMenuItem> found) throws Exception {
		// Walks the menu tree recursively; only plain items, not submenus, are matched against
		// their listeners.
		for (MenuElement child : element.getSubElements()) {
			if (child instanceof JMenuItem && !(child instanceof JMenu)) {
				JMenuItem item = (JMenuItem) child;
				for (Object listener : item.getActionListeners())
					for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass())
						for (Field field : type.getDeclaredFields()) {
							field.setAccessible(true);
							// A listener field, declared on the listener's class or any
							// superclass, that holds this very item names it.
							if (field.get(listener) == item)
							{
								// Two keys per match: listener com.a.Tomography.TomographyMenu
								// with field showItem gives "TomographyMenu.showItem" and
								// "Tomography.TomographyMenu.showItem". Where two menu classes
								// share a simple name, the short key keeps only the item visited
								// last, so ITEMS uses the long key for them.
								String[] name = listener.getClass().getName().split("\\.");
								found.put(name[name.length - 1] + "." + field.getName(), item);
								found.put(name[name.length - 2] + "." + name[name.length - 1] + "." + field.getName(), item);
							}
						}
			}
			items(child, found);
		}
		return found;
	}

	/**
	 * rightArea may not exist yet; it then counts as zero tabs.
	 */
	private static int tabs(Main main) {
		return main.leftArea.getTabCount() + (main.rightArea == null ? 0 : main.rightArea.getTabCount());
	}

	@Test
	public void menuItemsOpenTheirWindows() throws Exception {
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
						window.dispose();
				try { Thread.sleep(100); } catch (InterruptedException e) { return; }
			}
		});
		closer.setDaemon(true);
		closer.start();
		Main[] frame = new Main[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.openMainWindow());
		Main main = frame[0];
		try {
			Map<String, JMenuItem> items = items(main.getJMenuBar(), new HashMap<String, JMenuItem>());
			for (String[] entry : ITEMS) {
				JMenuItem item = items.get(entry[0] + "." + entry[1]);
				// The message names the missing key when no listener field holds the item.
				assertNotNull(entry[0] + "." + entry[1], item);
				int before = tabs(main);
				SwingUtilities.invokeAndWait(item::doClick);
				// Exactly one tab more; the item's field name is the failure message.
				assertEquals(entry[1], before + 1, tabs(main));
				// The left area is chosen when its selected component has the expected class,
				// otherwise the right one is checked.
				JTabbedPane area = main.leftArea.getTabCount() > 0 && main.leftArea.getSelectedComponent() != null
					&& main.leftArea.getSelectedComponent().getClass().getSimpleName().equals(entry[2]) ? main.leftArea : main.rightArea;
				Component shown = area.getSelectedComponent();
				assertEquals(entry[2], shown.getClass().getSimpleName());
			}
		} finally {
			// Interrupting the closer while it sleeps makes its loop return.
			closer.interrupt();
			SwingUtilities.invokeAndWait(main::dispose);
		}
	}
}
