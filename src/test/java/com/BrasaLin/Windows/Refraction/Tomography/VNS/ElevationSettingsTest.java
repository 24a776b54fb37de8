/*
 * Opens a project in a temporary folder, types elevations into the settings' receiver and shot
 * table models, then reloads the session and reads them back from its tables; the after-hook
 * unloads the session so no project stays open.
 */
package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;

/** an elevation edited in ElevationSettings (VNS menu dataItem) is saved with the project and survives a reload **/
public class ElevationSettingsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void editedElevationSurvivesReload() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		ElevationSettings settings = new ElevationSettings();
		// The leading space is accepted: row 4, column 3 reads back as 123.5.
		settings.receiverModel.setValueAt(" 123.5", 4, 3);
		settings.shotModel.setValueAt("97", 1, 3);
		settings.shotModel.setValueAt("high", 2, 3); // not a number: kept

		// The reload rereads the saved project, so the checks pass only if the edits were written
		// out.
		session.reload();
		assertEquals(123.5, session.receiverTable().getDouble(4, 3), 0);
		assertEquals(97, session.shotTable().getDouble(1, 3), 0);
		assertEquals(StationProject.ELEVATION, session.shotTable().getDouble(2, 3), 0);
	}
}
