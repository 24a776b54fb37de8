package com.BrasaLin.Action.Refraction.HybridGliDt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler;
import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * HybridGliAction, as the hybrid GLI window starts it through the session on the project it opened:
 * the project gets the refractor table and the layer maps of the session's GLI model.
 */
public class HybridGliActionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Object previousOverride;

	/** the statics projects folder, put in a temporary folder for the test **/
	private void setProjectsFolder(Object override) throws Exception
	{
		Field field = SharedApplicationData.class.getDeclaredField("appDataOverride");
		field.setAccessible(true);
		previousOverride = field.get(SharedApplicationData.singleton());
		field.set(SharedApplicationData.singleton(), override);
	}

	@After
	public void closeProject() throws Exception
	{
		RefractionSession.getInstance().unload();
		RefractionSession.getInstance().getGliModel().reset();
		Field field = SharedApplicationData.class.getDeclaredField("appDataOverride");
		field.setAccessible(true);
		field.set(SharedApplicationData.singleton(), previousOverride);
	}

	@Test
	public void actionMakesRefractorsAndLayerMapsFromGliModel() throws Exception
	{
		String projects = folder.newFolder("projects").getPath();
		setProjectsFolder((IAppDataOverride) () -> projects);
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		RefractionSession session = RefractionSession.getInstance();
		HybridGLIHandler hybrid = session.getHybridGli();
		hybrid.openProject("hybrid", 2000);

		// without a fitted GLI model the action fails
		HybridGliAction action = new HybridGliAction();
		action.showProgress = false;
		assertFalse(session.execute(action));

		// a two-layer model fitted at one location (as GliModelTest): 500 m/s over 2000 m/s, 10 m thick
		double v1 = 500, v2 = 2000, h = 10;
		double intercept = 2 * h * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2)) * 1000;
		GliModel model = session.getGliModel();
		model.reset();
		model.setLocation(50, 50, 0, 50);
		for (int offset = 2; offset <= 200; offset += 2)
			model.getPicks().addPoint(offset, Math.min(offset / v1 * 1000, offset / v2 * 1000 + intercept));
		model.update();

		action = new HybridGliAction();
		action.showProgress = false;
		assertTrue(session.execute(action));
		assertEquals(2, hybrid.getCalculator().getCount());
		assertEquals(v2, hybrid.getCalculator().getRow(1).velocity, 20);
		assertTrue(new File(projects, "hybrid").isDirectory());
		assertTrue(hybrid.getLayerNames().containsAll(java.util.Arrays.asList("v1", "v2", "h1", HybridGLIHandler.DELAY_LAYER)));
		// one-way delay of the weathering against the base velocity 2000: h * (1/v1 - 1/v2) s
		FieldData delay = hybrid.getLayer(HybridGLIHandler.DELAY_LAYER);
		assertEquals(1000 * h * (1 / v1 - 1 / v2), delay.interpolate(50, 50), 0.5);
		assertEquals(v1, hybrid.getLayer("v1").interpolate(50, 50), 5);
	}
}
