package com.BrasaLin.Windows.Synthetic;

import static org.junit.Assert.assertFalse;

import java.awt.event.ActionEvent;

import org.junit.Test;

/**
 * The synthetic data dialog accepts its parameters only with an output folder chosen.
 */
public class ParameterDialogTest
{
	@Test
	public void okWithoutAFolderIsNotAccepted() throws Exception
	{
		ParameterDialog dialog = new ParameterDialog();
		dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, ""));
		dialog.dispose();
		assertFalse(dialog.accepted);
	}
}
