package com.BrasaLin.Volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

import com.SoldeBex.Shared.SharedApplicationData;

/**
 * Opening a volume project by name: a name whose folder is missing fails, and leaves the
 * project free to open once the folder is there.
 */
public class VolumeProjectTest
{
	@Test
	public void failedOpenLeavesNoProjectOpen() throws Exception
	{
		String name = "volume" + System.nanoTime();
		// a project object of its own: the program's one may hold a project other tests opened
		VolumeProject project = new VolumeProject();
		try
		{
			project.openProject(name);
			fail("the project's folder is missing");
		}
		catch (Exception expected)
		{
		}

		File folder = new File(SharedApplicationData.volumeProjectPath() + name);
		folder.mkdirs();
		project.openProject(name);
		assertEquals(folder.getPath(), new File(project.getVolumePath()).getPath());
	}
}
