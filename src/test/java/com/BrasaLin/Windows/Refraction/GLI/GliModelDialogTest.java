/*
 * Drives GliModelDialog's handlers directly on the Swing event thread without showing it: a
 * basemap click at (240, 30), twenty single clicks that place picks on the gather, then a double
 * click that applies them. Each pick is the earlier of the direct and refracted arrivals of a
 * layer 10 m thick at 500 m/s over 2000 m/s. The session's GliModel holds the picks and fitted
 * locations, so it is reset before the dialog is built and again after the test.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler.EventType;
import com.BrasaLin.Windows.Java2D.UserEventHandler.UserEvent;

/**
 * The GLI window's controller: a click on the basemap chooses the CMP of the project's line
 * nearest to it (the default line: along x from the origin, a CMP every 100 m); picks clicked on
 * the gather and applied with a double click are fitted there, giving back the two layers they
 * were made from.
 */
public class GliModelDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		// The GLI model belongs to the session, not the project, so it is reset as well as the
		// project unloaded.
		RefractionSession.getInstance().getGliModel().reset();
		RefractionSession.getInstance().unload();
	}

	/**
	 * Sets the world position on the event itself, so no screen mapping is involved; the
	 * MouseEvent carries button 1 and the click count, 1 to pick and 2 to apply.
	 */
	private static UserEvent click(EventType type, double x, double y, int clicks)
	{
		MouseEvent mouse = new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, clicks, false, MouseEvent.BUTTON1);
		UserEvent event = new UserEvent(type, new RenderMode(), 0, 0, mouse, null);
		event.worldX = x;
		event.worldY = y;
		return event;
	}

	@Test
	public void basemapClickChoosesCmpAndAppliedPicksAreFittedThere() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		GliModel model = RefractionSession.getInstance().getGliModel();
		model.reset();
		GliModelDialog[] made = new GliModelDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new GliModelDialog());
		GliModelDialog dialog = made[0];
		try
		{
			double v1 = 500, v2 = 2000, h = 10;
			// With these numbers the intercept is 20 * sqrt(1/250000 - 1/4000000) * 1000, about
			// 38.7 ms. Direct (2 * offset) and refracted (0.5 * offset + 38.7) times cross near
			// 25.8 m, so offsets 10 and 20 take direct times.
			double intercept = 2 * h * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2)) * 1000;
			SwingUtilities.invokeAndWait(() -> {
				// (240, 30) is nearest the CMP at x 200 on the default line, which the fitted
				// location must match.
				dialog.mouseHandler.worldX = 240;
				dialog.mouseHandler.worldY = 30;
				dialog.handleGenericObjectListener(dialog.mouseHandler, null);
				for (int offset = 10; offset <= 200; offset += 10)
					dialog.gatherInput.handleEvent(click(EventType.MousePressed, offset,
						Math.min(offset / v1 * 1000, offset / v2 * 1000 + intercept), 1));
				dialog.gatherInput.handleEvent(click(EventType.MousePressed, 200, 0, 2));
			});
			assertNotNull(model.getPicks());
			assertEquals(1, model.fittedLocations().size());
			GliModel.Location location = model.fittedLocations().get(0);
			assertEquals(200, location.x, 1e-9);
			assertEquals(0, location.y, 1e-9);
			assertEquals(v1, location.velocities[0], 5);
			assertEquals(v2, location.velocities[1], 20);
			assertEquals(h, location.thicknesses[0], 0.5);
		}
		finally
		{
			// The dialog was built on the event thread, so it is disposed there too.
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}
}
