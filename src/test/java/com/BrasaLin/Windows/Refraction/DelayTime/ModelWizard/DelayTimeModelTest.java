package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.ReferenceKind;

/**
 * The layered-model wizard of DelayTimePanel3 (its pages are a modal WizardDialog, so the settings its
 * pages write are set here): apply() adds a refracting layer above the model's base layer, with its
 * elevation, velocity and delay times at the model's positions, kept in the project.
 */
public class DelayTimeModelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void applyAddsRefractingLayerAboveBase() throws Exception
	{
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		// a model: a surface rising from 100 at x=0 to 120 at x=100, and a base layer
		LayerList model = new LayerList("m");
		LayerEntry surface = model.addLayer("surface", ModelType2.Free);
		surface.getAsciiTable().put(0, ParameterKind.Elevation, 100);
		surface.getAsciiTable().put(100, ParameterKind.Elevation, 120);
		surface.getAsciiTable().save();
		surface.getModelItem(ParameterKind.Elevation).type = ModelType.AsciiTable;
		model.addLayer("base", ModelType2.Base);
		model.save();

		// a refractor at elevation 80 below 2000 m/s: delays 1000*(surface-80)/2000 ms
		DelayTimeModel wizard = new DelayTimeModel(model);
		wizard.name = "refractor";
		wizard.fixedElevation = 80;
		wizard.velocity = 2000;
		wizard.apply();

		// the same again, its delays brought to a zero mean
		wizard = new DelayTimeModel(model);
		wizard.name = "zero";
		wizard.mode = ReferenceKind.ZeroMean;
		wizard.fixedElevation = 80;
		wizard.velocity = 2000;
		wizard.apply();

		// read back from the project
		LayerList saved = new LayerList("m");
		assertEquals(4, saved.size());
		assertEquals("surface", saved.get(0).getName());
		assertEquals("refractor", saved.get(1).getName());
		assertEquals("zero", saved.get(2).getName());
		assertEquals(ModelType2.Base, saved.get(3).getType());
		assertEquals(ModelType2.Refracting, saved.get(1).getType());
		assertEquals(80.0, saved.getElevation(1, 50), 1e-9);
		assertEquals(2000.0, saved.getVelocity(1, 50), 1e-9);
		assertEquals(10.0, saved.getDelayTime(1, 0), 1e-9);
		assertEquals(20.0, saved.getDelayTime(1, 100), 1e-9);
		assertEquals(-5.0, saved.getDelayTime(2, 0), 1e-9);
		assertEquals(5.0, saved.getDelayTime(2, 100), 1e-9);
	}
}
