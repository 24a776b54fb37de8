package com.BrasaLin.Application;

import com.BrasaLin.Job.JobManager;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.Extra.RefractionMenu;
import com.BrasaLin.Windows.GLI.GliMenu;
import com.BrasaLin.Windows.Menus.ProcessMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Stack.ToolsMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;
import com.SoldeBex.Application.AppFlags;
import com.SoldeBex.Application.InfoCookie;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.HashSet;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The program's start and its main window. The window holds the menu bar with every menu,
 * and shows the components that the menus open, in one tabbed area or, for the left and
 * right layout, in two.
 */
public class Main extends JFrame implements IComponentManager {

	/** licence feature that the program checks out **/
	public static final String FEATURE = "statics";

	protected JMenuBar menuBar;
	protected JTabbedPane leftArea;
	protected JTabbedPane rightArea;
	protected final HashSet<Component> lockedComponents = new HashSet<Component>();

	/**
	 * checks the licence and the registration, and ends when either refuses;
	 * behind the checks it runs the batch job that the arguments name (see
	 * {@link JobManager#hasRequiredArguments(String[])}), or else opens the main window.
	 */
	public static void main(String[] args) {
		try {
			AppFlags.print();
			if (!checkLicence()) {
				System.exit(1);
			}
			PluginManager.singleton().loadList();
			// given a job on the command line, run it in batch instead of opening the window
			JobManager jobs = JobManager.instance();
			if (jobs.hasRequiredArguments(args)) {
				jobs.runFromArguments(args);
				return;
			}
			SwingUtilities.invokeLater(Main::openMainWindow);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** checks the licence, then the registration (asking for it when missing); false when either refuses **/
	public static boolean checkLicence() throws Exception {
		LicenseManager licence = LicenseManager.getInstance();
		licence.loadSettings();
		if (!licence.checkLicense(FEATURE, ChangeLog_Flatirons.singleton())) {
			System.out.println(licence.getErrorMessage());
			return false;
		}
		InfoCookie cookie = new InfoCookie();
		cookie.read();
		if (!cookie.isValid()) {
			cookie.showRegDlg();
			cookie.read();
		}
		return cookie.isValid();
	}

	/**
	 * builds the main window with its menus, hands it to the shared application data
	 * as the application frame and the component manager, and shows it.
	 */
	public static Main openMainWindow() {
		Main frame = new Main();
		try {
			SharedApplicationData data = SharedApplicationData.singleton();
			data.setAppFrame(frame);
			data.setComponentManager(frame);
			frame.buildMenus();
			frame.setVisible(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return frame;
	}

	protected Main() {
		try {
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			setTitle(FEATURE);
			menuBar = new JMenuBar();
			setJMenuBar(menuBar);
			leftArea = new JTabbedPane();
			if (SharedApplicationData.singleton().windowLayout() == SharedApplicationData.layoutLast) {
				rightArea = new JTabbedPane();
				JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftArea, rightArea);
				split.setResizeWeight(0.5);
				getContentPane().add(split, BorderLayout.CENTER);
			} else {
				getContentPane().add(leftArea, BorderLayout.CENTER);
			}
			setPreferredSize(new Dimension(1200, 800));
			pack();
			if (SharedApplicationData.singleton().screenPosition == -1) {
				setExtendedState(JFrame.MAXIMIZED_BOTH);
			}
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** constructs every menu on the menu bar **/
	protected void buildMenus() {
		try {
			new ProcessMenu(menuBar);
			new WindowMenu(menuBar);
			new ToolsMenu(menuBar);
			new GliMenu(menuBar);
			new TomographyMenu(menuBar);
			new com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyMenu(menuBar);
			new DelayTimeMenu(menuBar);
			new PickingMenu(menuBar);
			new HybridGliMenu(menuBar);
			new RefractionMenu(menuBar);
			new SyntheticMenu(menuBar);
			menuBar.revalidate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public JMenuBar menuBar() {
		return menuBar;
	}

	/**
	 * creates the named component and shows it; in the left and right layout,
	 * flag true puts it on the left and false on the right.
	 */
	@Override
	public void showComponent(String className, String title, String tip, boolean flag) {
		try {
			addComponent(className, title, tip, flag || rightArea == null ? leftArea : rightArea);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public Component showAndLockComponent(String className, String title, String tip) {
		try {
			Component component = addComponent(className, title, tip, leftArea);
			lockedComponents.add(component);
			return component;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	protected Component addComponent(String className, String title, String tip, JTabbedPane area) throws Exception {
		Component component = (Component) Class.forName(className).getDeclaredConstructor().newInstance();
		area.addTab(title, null, component, tip);
		area.setSelectedComponent(component);
		return component;
	}

	/** closes the selected component of the area, unless it is locked **/
	protected void closeSelected(JTabbedPane area) {
		if (area == null) {
			return;
		}
		Component component = area.getSelectedComponent();
		if (component != null && !lockedComponents.contains(component)) {
			area.remove(component);
		}
	}

	/** closes every component of the area that is not locked **/
	protected void closeAll(JTabbedPane area) {
		if (area == null) {
			return;
		}
		for (int index = area.getTabCount() - 1; index >= 0; index--) {
			if (!lockedComponents.contains(area.getComponentAt(index))) {
				area.removeTabAt(index);
			}
		}
	}

	@Override
	public void closeSelectedComponent() {
		try {
			closeSelected(leftArea);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void closeAllComponents() {
		try {
			closeAll(leftArea);
			closeAll(rightArea);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void closeLeftSelectedComponent() {
		try {
			closeSelected(leftArea);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void closeRightSelectedComponent() {
		try {
			closeSelected(rightArea);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void closeAllLeftComponents() {
		try {
			closeAll(leftArea);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void closeAllRightComponents() {
		try {
			closeAll(rightArea);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
