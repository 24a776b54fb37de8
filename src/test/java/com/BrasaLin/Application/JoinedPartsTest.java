package com.BrasaLin.Application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerEntry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelType2;
import com.BrasaLin.Windows.Synthetic.SyntheticMain;

/**
 * The windows of the main frame open the parts joined to them by their buttons: the delay-time wizard and the
 * layer parameter dialog (delay-time model panel), the level dialog (GLI window), the tomography update's
 * progress window (tomography log); and the second start opens the synthetic model window.
 */
public class JoinedPartsTest
{
	private final Set<String> opened = Collections.synchronizedSet(new HashSet<String>());

	/** the item held in a field of a menu object of the menu bar **/
	private static JMenuItem item(MenuElement element, String menuClass, String field) throws Exception
	{
		for (MenuElement child : element.getSubElements())
		{
			if (child instanceof JMenuItem)
				for (Object listener : ((JMenuItem) child).getActionListeners())
					if (listener.getClass().getName().endsWith(menuClass) && child == value(listener, field))
						return (JMenuItem) child;
			JMenuItem found = item(child, menuClass, field);
			if (found != null)
				return found;
		}
		return null;
	}

	private static Object value(Object owner, String field) throws Exception
	{
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			try
			{
				Field f = type.getDeclaredField(field);
				f.setAccessible(true);
				return f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
			}
		return null;
	}

	private static Component find(Container root, String simpleName)
	{
		for (Component c : root.getComponents())
		{
			if (c.getClass().getSimpleName().equals(simpleName))
				return c;
			if (c instanceof Container && find((Container) c, simpleName) != null)
				return find((Container) c, simpleName);
		}
		return null;
	}

	/** clicks a button later (its dialog is modal) and waits until the watcher saw and closed a window of that class **/
	private void click(AbstractButton button, String windowClass) throws Exception
	{
		SwingUtilities.invokeLater(button::doClick);
		for (int i = 0; i < 100 && !opened.contains(windowClass); i++)
			Thread.sleep(50);
		assertTrue(windowClass, opened.contains(windowClass));
	}

	@Test
	public void windowButtonsOpenTheirParts() throws Exception
	{
		Set<Window> before = new HashSet<Window>(java.util.Arrays.asList(Window.getWindows()));
		Thread watcher = new Thread(() -> {
			while (true)
			{
				for (Window window : Window.getWindows())
					if (window.isShowing() && !before.contains(window) && !(window instanceof Main))
					{
						opened.add(window.getClass().getSimpleName());
						SwingUtilities.invokeLater(window::dispose);
					}
				try { Thread.sleep(50); } catch (InterruptedException e) { return; }
			}
		});
		watcher.setDaemon(true);
		Main[] frame = new Main[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Main.openMainWindow());
		Main main = frame[0];
		watcher.start();
		try
		{
			// delay-time model panel: the wizard, and the parameters of the layer selected in the model tree
			SwingUtilities.invokeAndWait(item(main.getJMenuBar(), "DelayTimeMenu", "panelItem")::doClick);
			Component panel = find(main.getContentPane(), "PanelWindow");
			assertNotNull(panel);
			click((AbstractButton) value(panel, "wizardButton"), "WizardDialog");
			LayerList model = new LayerList();
			LayerEntry layer = model.addLayer("", ModelType2.Refracting);
			JTree tree = (JTree) value(value(panel, "panel"), "modelTree");
			SwingUtilities.invokeAndWait(() -> {
				tree.setModel(new ModelTreeModel(model));
				tree.setSelectionPath(new javax.swing.tree.TreePath(new Object[] { model, layer }));
			});
			click((AbstractButton) value(panel, "parameterButton"), "ModelParameterDialog");

			// GLI window: the level of the session
			SwingUtilities.invokeAndWait(item(main.getJMenuBar(), "GliMenu", "showItem")::doClick);
			click((AbstractButton) value(find(main.getContentPane(), "GliComponent"), "levelButton"), "NumberPickerDialog");

			// tomography log: the tomography update runs in its progress window
			SwingUtilities.invokeAndWait(item(main.getJMenuBar(), "Tomography.TomographyMenu", "showItem")::doClick);
			click((AbstractButton) value(find(main.getContentPane(), "TomographyButtons"), "actionButton"), "ActionFrame");

			// the second start: the synthetic model window
			SwingUtilities.invokeAndWait(SyntheticMain::open);
			for (int i = 0; i < 100 && !opened.contains("MainFrame"); i++)
				Thread.sleep(50);
			assertTrue(opened.contains("MainFrame"));
		}
		finally
		{
			watcher.interrupt();
			SwingUtilities.invokeAndWait(() -> {
				for (Window window : Window.getWindows())
					if (!before.contains(window) && (window instanceof JDialog || window instanceof Frame))
						window.dispose();
			});
		}
	}
}
