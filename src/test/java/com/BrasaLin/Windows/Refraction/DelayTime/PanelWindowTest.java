package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeNamePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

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

	protected static <T> List<T> all(Component c, Class<T> type, List<T> found)
	{
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
				all(k, type, found);
		return found;
	}

	@Test(timeout = 20000)
	public void finishedWizardAddsItsModelToThePanel() throws Exception
	{
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2));
		PanelWindow window = new PanelWindow();
		boolean[] done = { false };
		SwingUtilities.invokeLater(() -> { window.wizardButton.doClick(); done[0] = true; });
		WizardDialog[] wizard = { null };
		while (wizard[0] == null)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				if (w instanceof WizardDialog && w.isShowing())
					wizard[0] = (WizardDialog) w;
		}

		// a name on the first page, then through the pages to the end
		SwingUtilities.invokeAndWait(() -> {
			all(all(wizard[0], DelayTimeNamePage.class, new ArrayList<>()).get(0), JTextField.class, new ArrayList<>()).get(0).setText("refractor");
			for (BasicArrowButton b : all(wizard[0], BasicArrowButton.class, new ArrayList<>()))
				if (b.getDirection() == SwingConstants.EAST)
					for (int page = 1; page < 6; page++)
						b.doClick();
			for (AbstractButton b : all(wizard[0], AbstractButton.class, new ArrayList<>()))
				if (UIManager.getString("OptionPane.okButtonText").equals(b.getText()))
					b.doClick();
		});
		// the button's handler goes on once the wizard is closed
		while (!done[0])
			Thread.sleep(50);

		assertTrue(LayerList.listNames().contains("refractor"));
		assertEquals("refractor", window.panel.currentModel.getName());
		assertEquals("refractor", window.panel.modelNameList.getSelectedString());
	}
}
