package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenuBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption;
import com.BrasaLin.Refraction.DelayTime.DelayPreset.DelayPresetOption;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

/**
 * The delay-time menu's mode, preset and reset items, as their dialogs' OK buttons (the dialogs are
 * modal, so they are not shown) and the menu's reset item apply them.
 */
public class DelayTimeMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
		DelayTimeSettings.getInstance().setDefaults(0, 0);
	}

	@Test
	public void delayModeDialogKeepsModeWithProject() throws Exception
	{
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		RefractionSession session = RefractionSession.getInstance();
		assertEquals(DelayModeOption.SoftwareDeterminesBest, session.getDelayModeOption());

		DelayModeDialog dialog = new DelayModeDialog();
		dialog.modeWidget.selectIndex(2);
		dialog.okButton.doClick();
		assertTrue(dialog.confirmed);

		// kept in the project's parameters: read back after the project is opened again
		session.reload();
		assertEquals(DelayModeOption.None, session.getDelayModeOption());
	}

	@Test
	public void delayValueDialogKeepsPresetAndClampedValueWithProject() throws Exception
	{
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		RefractionSession session = RefractionSession.getInstance();

		DelayValueDialog dialog = new DelayValueDialog();
		dialog.typeWidget.selectIndex(1);
		dialog.valueField.setText("20000");
		dialog.okButton.doClick();
		assertTrue(dialog.confirmed);

		session.reload();
		assertEquals(DelayPresetOption.MissingStations, session.getDelayPreset());
		// the dialog keeps the value within 100..12000
		assertEquals(12000.0, session.getDelayTime(), 0.0);
		// the mode is a parameter of its own, left as it was
		assertEquals(DelayModeOption.SoftwareDeterminesBest, session.getDelayModeOption());
	}

	@Test
	public void resetItemPutsDelayTimeSettingsBack()
	{
		DelayTimeSettings settings = DelayTimeSettings.getInstance();
		settings.useRange = true;
		settings.weatheringEnabled = false;
		settings.alternateEnabled = true;
		settings.modification = DelayTimeSettings.ModificationType.ModifyElevations;

		DelayTimeMenu menu = new DelayTimeMenu(new JMenuBar());
		menu.resetItem.doClick();

		assertEquals(2, settings.methodIndex);
		assertEquals(1, settings.elevationMode);
		assertTrue(settings.elevationEnabled);
		assertTrue(settings.weatheringEnabled);
		assertFalse(settings.useRange);
		assertFalse(settings.alternateEnabled);
		assertEquals(DelayTimeSettings.ModificationType.Nothing, settings.modification);
	}
}
