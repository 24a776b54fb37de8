/*
 * Opens the main window on the event thread, then drives a second Window menu built on a fresh
 * menu bar to show the help pane, close it and choose a layout, checking the tab count of the
 * pane's parent and the stored preference. findHelp searches the window's components breadth first
 * from the content pane, and the finally block disposes the window.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Application.Main;
import com.SoldeBex.Shared.SharedApplicationData;

import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Window menu on the main window: opens the help pane through the component manager,
 * closes it again, and stores the layout chosen.
 */
public class WindowMenuTest {

	@Test
	public void windowMenuOpensHelpClosesItAndStoresLayout() throws Exception {
		AtomicReference<Main> frame = new AtomicReference<Main>();
		// Opening the window inside invokeAndWait builds it on the event thread; the
		// AtomicReference carries it out of the lambda.
		SwingUtilities.invokeAndWait(() -> frame.set(Main.openMainWindow()));
		Main main = frame.get();
		try {
			// a second Window menu reaches the same window through the component manager
			WindowMenu[] menu = new WindowMenu[1];
			SwingUtilities.invokeAndWait(() -> menu[0] = new WindowMenu(new javax.swing.JMenuBar()));

			SwingUtilities.invokeAndWait(() -> menu[0].showComponentItem.doClick());
			// invokeAndWait has returned, so the click's changes are in place; a null result fails
			// the instanceof assertion below.
			java.awt.Component help = findHelp(main);
			assertTrue(help instanceof HelpTabbedPane);
			JTabbedPane window = (JTabbedPane) help.getParent();
			assertEquals(1, window.getTabCount());

			SwingUtilities.invokeAndWait(() -> menu[0].closeSelectedItem.doClick());
			assertEquals(0, window.getTabCount());

			SwingUtilities.invokeAndWait(() -> menu[0].layoutItemZ.doClick());
			assertEquals(SharedApplicationData.layoutLast, Preferences.userRoot().getInt("", -5));
		} finally {
			// Disposing in finally keeps a failed assertion from leaving the window open for later
			// tests.
			SwingUtilities.invokeAndWait(main::dispose);
		}
	}

	/**
	 * Breadth-first walk that returns the first HelpTabbedPane met, or null once every component
	 * has been visited.
	 */
	protected static java.awt.Component findHelp(Main main) {
		java.util.ArrayDeque<java.awt.Component> todo = new java.util.ArrayDeque<java.awt.Component>();
		todo.add(main.getContentPane());
		while (!todo.isEmpty()) {
			java.awt.Component component = todo.poll();
			if (component instanceof HelpTabbedPane) {
				return component;
			}
			if (component instanceof java.awt.Container) {
				for (java.awt.Component child : ((java.awt.Container) component).getComponents()) {
					todo.add(child);
				}
			}
		}
		return null;
	}
}
