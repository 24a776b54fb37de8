package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Application.Main;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.SwingUtilities;

/**
 * The second start of the program: the synthetic model window (MainFrame) on its own, behind the
 * same licence and registration checks as Main.
 */
public class SyntheticMain
{
	public static void main(String[] args)
	{
		try
		{
			if (!Main.checkLicence())
				System.exit(1);
			SwingUtilities.invokeLater(SyntheticMain::open);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** creates the synthetic model window and shows it **/
	public static MainFrame open()
	{
		MainFrame frame = new MainFrame();
		try
		{
			frame.setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return frame;
	}
}
