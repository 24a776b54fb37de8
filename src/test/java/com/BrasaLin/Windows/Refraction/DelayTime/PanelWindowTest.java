package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeNamePage;
import com.BrasaLin.Windows.Shared.WizardRun;

/**
 * The delay-time model panel's wizard button (PanelWindow): a finished delay-time wizard adds a
 * layered model of the name given on its first page to the panel's models, as the current one.
 */
public class PanelWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test(timeout = 20000)
	public void finishedWizardAddsItsModelToThePanel() throws Exception
	{
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		PanelWindow window = new PanelWindow();
		// a name on the first page, then through the pages to the end
		WizardRun.run(window.wizardButton, wizard -> {
			WizardRun.all(WizardRun.all(wizard, DelayTimeNamePage.class).get(0), JTextField.class).get(0).setText("refractor");
			for (int page = 1; page < 6; page++)
				WizardRun.next(wizard);
			WizardRun.finish(wizard);
		});

		assertTrue(LayerList.listNames().contains("refractor"));
		assertEquals("refractor", window.panel.currentModel.getName());
		assertEquals("refractor", window.panel.modelNameList.getSelectedString());
	}
}
