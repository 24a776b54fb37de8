package com.SoldeBex.Windows.Shared;

/**
 * The main window's handling of the components that the menus open in it.
 */
public interface IComponentManager {

	/**
	 * creates the component of the named class and shows it in the window.
	 *
	 * @param className full name of a component class with a public no-argument constructor
	 * @param title title of the component's tab
	 * @param tip tool tip of the component's tab
	 * @param flag true to select the component once shown
	 */
	void showComponent(String className, String title, String tip, boolean flag);

	/**
	 * shows the component like showComponent, and locks it so that the close items leave it open.
	 *
	 * @return the component shown
	 */
	java.awt.Component showAndLockComponent(String className, String title, String tip);

	void closeSelectedComponent();

	void closeAllComponents();

	void closeLeftSelectedComponent();

	void closeRightSelectedComponent();

	void closeAllLeftComponents();

	void closeAllRightComponents();
}
