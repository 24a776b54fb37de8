package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Application.LicenseManager;
import com.BrasaLin.Application.Main;
import com.SoldeBex.Application.InfoCookie;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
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
			LicenseManager licence = LicenseManager.getInstance();
			licence.loadSettings();
			if (!licence.checkLicense(Main.FEATURE, ChangeLog_Flatirons.singleton()))
			{
				System.out.println(licence.getErrorMessage());
				System.exit(1);
			}
			InfoCookie cookie = new InfoCookie();
			cookie.read();
			if (!cookie.isValid())
			{
				cookie.showRegDlg();
				cookie.read();
			}
			if (!cookie.isValid())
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
