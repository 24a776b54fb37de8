package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/**
 * The Picking menu's "blend pick columns": target = first + factor * second, or the fallback
 * value where "positive only" is set and either value is not positive. The dialog itself is not
 * shown; its Run button is pressed, and a daemon thread answers OK to the confirmation and the
 * closing message that the run shows.
 */
public class ColumnBlendDialogTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	/** answers OK to every option pane shown while the test runs **/
	private Thread			answerer;

	@After
	public void closeProject()
	{
		if (answerer != null)
			answerer.interrupt();
		RefractionSession.getInstance().unload();
	}

	private void answerOptionPanes()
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
								((JOptionPane) content).setValue(JOptionPane.OK_OPTION);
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
	public void blendsFirstPlusFactorTimesSecondWithFallback() throws Exception
	{
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0 }, new double[] { 0 },
			new String[] { "", "a", "b", "t" }, new float[][] { { 1, 1, 1 }, { 2, -1, 3 }, { 4, 5, 0 }, { 0, 0, 0 } }));
		answerOptionPanes();

		ColumnBlendDialog dialog = ColumnBlendDialog.getInstance();
		dialog.populateColumnLists();
		dialog.firstColumnCombo.setPreferredSelected("a");
		dialog.secondColumnCombo.setPreferredSelected("b");
		dialog.targetColumnCombo.setPreferredSelected("t");
		dialog.factorField.setText("0.5");
		dialog.fallbackField.setText("-7");
		ActionEvent run = new ActionEvent(dialog.runButton, ActionEvent.ACTION_PERFORMED, "");

		ITraceTable traces = RefractionSession.getInstance().getData().traceTable();
		dialog.requirePositiveCheck.setSelected(true);
		dialog.actionPerformed(run);
		assertEquals(4f, traces.getFloat(0, 3), 1e-6f);
		assertEquals(-7f, traces.getFloat(1, 3), 1e-6f);
		assertEquals(-7f, traces.getFloat(2, 3), 1e-6f);

		dialog.requirePositiveCheck.setSelected(false);
		dialog.actionPerformed(run);
		assertEquals(4f, traces.getFloat(0, 3), 1e-6f);
		assertEquals(1.5f, traces.getFloat(1, 3), 1e-6f);
		assertEquals(3f, traces.getFloat(2, 3), 1e-6f);
		// the source columns are read, not changed
		assertEquals(-1f, traces.getFloat(1, 1), 0f);
		assertEquals(5f, traces.getFloat(1, 2), 0f);
	}
}
