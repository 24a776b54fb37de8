package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/**
 * The Picking menu's "add pick column": the dialog checks the typed name as it changes and,
 * on OK, appends a Float column of that name (the hidden prefix is empty) holding -9999. The
 * dialog is driven without being shown.
 */
public class ColumnNameDialogTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void checksNameThenAppendsColumnOfNoValues() throws Exception
	{
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0 }, new double[] { 0 },
			new String[] { "", "picks" }, new float[][] { { 1, 1 }, { 5, 6 } }));
		ColumnNameDialog dialog = new ColumnNameDialog();

		// too short, starting with a digit, or a column that exists: OK stays disabled
		for (String refused : new String[] { "ab", "1abc", "picks" })
		{
			dialog.nameField.setText(refused);
			assertFalse(refused, dialog.okButton.isEnabled());
		}
		dialog.nameField.setText("second");
		assertTrue(dialog.okButton.isEnabled());

		dialog.actionPerformed(new ActionEvent(dialog.okButton, ActionEvent.ACTION_PERFORMED, ""));
		assertTrue(dialog.accepted);
		ITraceTable traces = RefractionSession.getInstance().getData().traceTable();
		assertEquals(3, traces.column_count());
		int column = traces.column_indexOfColumn("second");
		assertEquals(2, column);
		for (long row = 0; row < traces.row_count(); row++)
		{
			assertEquals(-9999f, traces.getFloat(row, column), 0f);
			assertEquals(5f + row, traces.getFloat(row, 1), 0f);
		}
	}
}
