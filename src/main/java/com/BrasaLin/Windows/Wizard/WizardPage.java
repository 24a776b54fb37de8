package com.BrasaLin.Windows.Wizard;

import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A page of a {@link WizardDialog}. The dialog calls {@link #onPageShown()} and then
 * {@link #refresh()} each time the page is brought up; when the user moves on it asks
 * {@link #isPageValid()} and, if the page is valid, calls {@link #saveSettings()}.
 */
public interface WizardPage
{
	/**
	 * @return the listener on which the page broadcasts that its input changed,
	 * or <code>null</code> when the page does not broadcast.
	 * The dialog then checks the page again and enables its buttons to match.
	 */
	GenericObjectListener getListener();

	/**
	 * @return true when the input on the page lets the wizard move on.
	 */
	boolean isPageValid();

	/**
	 * Copies the input on the page into the settings the wizard fills.
	 */
	void saveSettings();

	/**
	 * Loads the page's widgets from the settings, which the previous pages may have changed.
	 */
	void refresh();

	/**
	 * Called when the page is brought up, before {@link #refresh()}.
	 */
	void onPageShown();
}
