/*
 * Runs two checks of the main program: that a licence checkout against a freshly made, empty
 * temporary licence file is refused and leaves an error message, and that the main window, opened
 * on the event thread, registers itself as the shared frame and component manager, shows
 * components as tabs, and keeps a locked tab when all components are closed.
 */
package com.BrasaLin.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainTest {

	/** the licence stand-in refuses, so the check that main makes fails **/
	@Test
	public void licenceCheckoutIsRefused() throws Exception {
		LicenseManager licence = LicenseManager.getInstance();
		// Feature and version are set before the checkout so that it asks for the program's own
		// feature at the current version.
		licence.feature = Main.FEATURE;
		licence.featureVersion = ChangeLog_Flatirons.singleton().currentVersion();
		File licenceFile = File.createTempFile("licence", ".lic");
		licenceFile.deleteOnExit();
		licence.setLicensePath(licenceFile.getAbsolutePath());
		assertFalse(licence.checkoutFeature());
		assertFalse(licence.isCheckedOut());
		assertTrue(licence.getErrorMessage().length() > 0);
	}

	@Test
	public void mainWindowShowsAndClosesComponents() throws Exception {
		AtomicReference<Main> frame = new AtomicReference<Main>();
		// invokeAndWait builds the frame on the event thread before any assertion runs; the
		// AtomicReference carries it out of the lambda.
		SwingUtilities.invokeAndWait(() -> frame.set(Main.openMainWindow()));
		Main main = frame.get();
		try {
			SharedApplicationData data = SharedApplicationData.singleton();
			assertSame(main, data.appFrame());
			assertSame(main, data.getComponentManager());
			// every menu of the program, one each
			assertEquals(11, main.getJMenuBar().getMenuCount());
			assertTrue(main.isVisible());

			SwingUtilities.invokeAndWait(() -> {
				data.getComponentManager().showComponent(JPanel.class.getName(), "panel", "tip", true);
				data.getComponentManager().showAndLockComponent(JPanel.class.getName(), "locked", "tip");
			});
			JTabbedPane area = main.leftArea;
			// One plain tab and one locked tab, both in the left area.
			assertEquals(2, area.getTabCount());
			Component locked = area.getSelectedComponent();

			// Closing all components removes only the unlocked tab, so the locked one, selected
			// after being shown last, ends up alone at index 0.
			SwingUtilities.invokeAndWait(() -> data.getComponentManager().closeAllComponents());
			assertEquals(1, area.getTabCount());
			assertSame(locked, area.getComponentAt(0));
		} finally {
			// Disposed in finally so that a failed assertion does not leave the frame open for
			// other tests.
			SwingUtilities.invokeAndWait(main::dispose);
		}
	}
}
