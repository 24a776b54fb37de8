package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Tools.IconLibrary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *******************************************************************************
 * presents a button to allow adding a new worker
 *******************************************************************************
 */
public class WorkerSequenceButton
	extends JButton
	implements ActionListener, MouseListener
{
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[3];
		decode(strings, 0, "", '\u0007', 121);
		STRINGS = strings;
	}

	// each entry is a run of chars whose length is stored in the char before it; the first length is passed in
	private static int decode(String[] target, int count, String encoded, char firstLength, int key)
	{
		int length = firstLength;
		int pos = 0;
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while(true)
		{
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			target[count++] = new String(chars).intern();
			pos += length;
			if(pos >= encoded.length())
				return count;
			length = encoded.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index)
	{
		switch(index % 7)
		{
			case 0:		return 116;
			case 1:		return 91;
			case 2:		return 15;
			case 3:		return 83;
			case 4:		return 14;
			case 5:		return 99;
			default:	return 57;
		}
	}

	///////////////////
	//  Properties   //
	///////////////////

	protected EnsembleWorker_Sequence sequence                  = null;
	protected WeakReference<WorkerSelectionListener> selectionListener  = null;
	protected JPopupMenu popupMenu                              = null;
	protected boolean includeAll                                = true;

	////////////////
	//  Methods   //
	////////////////

	// add worker to sequence
	public interface WorkerSelectionListener
	{
		public void onWorkerChosen(EnsembleWorker_Base worker);
	}

	// extend menu items to report which worker class will be used 
	protected static class WorkerMenuItem
		extends JMenuItem
	{
		public EnsembleWorker_Base worker;

		public WorkerMenuItem(EnsembleWorker_Base worker)
		{
			super();
			setText(worker.getTitle());
			this.worker = worker;
		}
	}

	// Constructor
	public WorkerSequenceButton(EnsembleWorker_Sequence sequence, boolean includeAll, WorkerSequenceButton.WorkerSelectionListener listener)
	{
		super();
		try
		{
			this.sequence = sequence;
			this.includeAll = includeAll;
			this.selectionListener = new WeakReference<WorkerSequenceButton.WorkerSelectionListener>(listener);

			// set up the icon
			URL iconUrl = IconLibrary.findResource(STRINGS[0]);
			try
			{
				setToolTipText(STRINGS[2]);
				if(iconUrl == null)
				{
					setText(STRINGS[1]);
				}
				else
				{
					setIcon(new ImageIcon(iconUrl, STRINGS[1]));
				}
			}
			catch(Exception e)								{ throw e; }
			this.addMouseListener(this);
		}
		catch(Exception e)									{ExceptionMonitor.add(e); }
	}

	// AL for WorkerMenuItem
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(e.getSource() instanceof WorkerMenuItem)
			{
				WorkerMenuItem menuItem = (WorkerMenuItem) e.getSource();
				Class workerClass = menuItem.worker.getClass();
				ClassLoader cl = getClass().getClassLoader();
				WorkerSelectionListener listener = selectionListener.get();
				try
				{
					if(listener != null)
						listener.onWorkerChosen((EnsembleWorker_Base) workerClass.newInstance());
				}
				catch(Exception ex)						{ throw ex; }
			}
		}
		catch(Exception ex)							{ ExceptionMonitor.add(ex); }
	}

	// unused MA
	@Override
	public void mouseClicked(MouseEvent e)
	{
		// unused
	}

	// unused MA
	@Override
	public void mouseEntered(MouseEvent e)
	{
		// unused
	}

	// unused MA
	@Override
	public void mouseExited(MouseEvent e)
	{
		// unused
	}

	// light up the menu
	protected void showMenu(MouseEvent e)
	{
		try
		{
			if(popupMenu == null) // built once on first use
			{
				// one submenu per category, holding its workers
				WorkerRegistry registry = WorkerRegistry.getInstance();
				ArrayList<String> categories = registry.categories(includeAll, sequence.sequenceType);

				popupMenu = new JPopupMenu();
				for(String category : categories)
				{
					JMenu menu = new JMenu(category);
					popupMenu.add(menu);
					ArrayList<EnsembleWorker_Base> workers = registry.workers(category);
					for(EnsembleWorker_Base worker : workers)
					{
						WorkerMenuItem menuItem = new WorkerMenuItem(worker);
						menuItem.addActionListener(this);
						menu.add(menuItem);
					}
				}
			}

			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			popupMenu.setVisible(true);
		}
		catch(Exception ex)							{ ExceptionMonitor.add(ex); }
	}


	// MouseListener AL
	@Override
	public void mousePressed(MouseEvent e)
	{
		try
		{
			showMenu(e);
		}
		catch(Exception ex)							{ ExceptionMonitor.add(ex); }
	}

	// unused MA
	@Override
	public void mouseReleased(MouseEvent e)
	{
		// unused
	}
}
