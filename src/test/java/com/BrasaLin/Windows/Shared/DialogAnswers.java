package com.BrasaLin.Windows.Shared;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs that a job opens while a test runs it on the event thread: a file
 * chooser gets the given file, an input box the given text, and any other option pane its first
 * choice. Each answered dialog is counted by kind, so a test can tell which questions were asked.
 */
public class DialogAnswers
{
	public final List<String> asked = new ArrayList<String>();
	protected final String text;
	protected final File file;

	public DialogAnswers(String text, File file)
	{
		this.text = text;
		this.file = file;
	}

	/** runs the job on the event thread and answers its dialogs until it ends **/
	public void run(Runnable job) throws Exception
	{
		final boolean[] done = { false };
		SwingUtilities.invokeLater(() -> { try { job.run(); } finally { done[0] = true; } });
		long end = System.currentTimeMillis() + 20000;
		while (!done[0] && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(this::answer);
		}
		if (!done[0])
			throw new IllegalStateException("the job is still waiting on a dialog: " + asked);
	}

	protected void answer()
	{
		for (Window w : Window.getWindows())
		{
			if (!(w instanceof JDialog) || !w.isShowing())
				continue;
			JFileChooser chooser = find(w, JFileChooser.class);
			JOptionPane pane = find(w, JOptionPane.class);
			if (chooser != null)
			{
				asked.add("file");
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
			else if (pane != null)
			{
				if (pane.getWantsInput())
				{
					asked.add("input");
					pane.setInputValue(text);
				}
				else
				{
					asked.add(pane.getOptionType() == JOptionPane.YES_NO_OPTION ? "question" : "message");
				}
				pane.setValue(JOptionPane.OK_OPTION);
			}
			w.dispose();
		}
	}

	protected static <T> T find(Component c, Class<T> type)
	{
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents())
			{
				T t = find(k, type);
				if (t != null)
					return t;
			}
		return null;
	}
}
