package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.GLI.GliModel;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler;
import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The hybrid GLI menu's new-project item on a straight line (stations at x 0 and 100, y 0): the
 * project named in its question is made and opened, and gets the layer maps of the session's GLI
 * model. The question is answered by code; without a main window the session runs the action at once.
 */
public class HybridGliMenuTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	private Object			previousOverride;
	private JFrame			previousFrame;
	private Thread			answerer;

	private static Field overrideField() throws Exception
	{
		Field field = SharedApplicationData.class.getDeclaredField("appDataOverride");
		field.setAccessible(true);
		return field;
	}

	@After
	public void closeProject() throws Exception
	{
		if (answerer != null)
			answerer.interrupt();
		RefractionSession.getInstance().unload();
		RefractionSession.getInstance().getGliModel().reset();
		overrideField().set(SharedApplicationData.singleton(), previousOverride);
		SharedApplicationData.singleton().setAppFrame(previousFrame);
	}

	/** answers every input question shown while the test runs with the given name **/
	private void answerQuestions(String name)
	{
		answerer = new Thread(() -> {
			while (true)
			{
				try
				{
					Thread.sleep(100);
					EventQueue.invokeLater(() -> {
						for (Window window : Window.getWindows())
						{
							if (!(window instanceof JDialog) || !window.isShowing()
								|| ((JDialog) window).getContentPane().getComponentCount() == 0)
								continue;
							java.awt.Component content = ((JDialog) window).getContentPane().getComponent(0);
							if (content instanceof JOptionPane)
							{
								((JOptionPane) content).setInputValue(name);
								((JOptionPane) content).setValue(JOptionPane.OK_OPTION);
							}
						}
					});
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		answerer.setDaemon(true);
		answerer.start();
	}

	@Test
	public void newProjectItemMakesMapsOnStraightLine() throws Exception
	{
		String projects = folder.newFolder("projects").getPath();
		previousOverride = overrideField().get(SharedApplicationData.singleton());
		overrideField().set(SharedApplicationData.singleton(), (IAppDataOverride) () -> projects);
		previousFrame = SharedApplicationData.singleton().appFrame();
		SharedApplicationData.singleton().setAppFrame(null);
		DelayTimeTestProject.open(folder.newFolder("project"), DelayTimeTestProject.keyTraces(1, 2), new double[] { 0, 0 });
		RefractionSession session = RefractionSession.getInstance();

		// a two-layer model fitted on the line: 500 m/s over 2000 m/s, 10 m thick
		double v1 = 500, v2 = 2000, h = 10;
		double intercept = 2 * h * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2)) * 1000;
		GliModel model = session.getGliModel();
		model.reset();
		model.setLocation(50, 0, 0, 50);
		for (int offset = 2; offset <= 200; offset += 2)
			model.getPicks().addPoint(offset, Math.min(offset / v1 * 1000, offset / v2 * 1000 + intercept));
		model.update();

		answerQuestions("line");
		new HybridGliMenu(new JMenuBar()).newItem.doClick();

		HybridGLIHandler hybrid = session.getHybridGli();
		assertEquals("line", hybrid.getProjectName());
		assertTrue(new File(projects, "line").isDirectory());
		assertTrue(hybrid.getLayerNames().contains(HybridGLIHandler.DELAY_LAYER));
		// one-way delay of the weathering against the deepest velocity: h * (1/v1 - 1/v2) s
		assertEquals(1000 * h * (1 / v1 - 1 / v2), hybrid.getLayer(HybridGLIHandler.DELAY_LAYER).interpolate(50, 0), 0.5);
		assertEquals(v1, hybrid.getLayer("v1").interpolate(100, 0), 5);
	}
}
