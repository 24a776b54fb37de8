package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler;

/**
 * Makes the open hybrid GLI / delay-time project's refractor table and layer maps from the
 * session's GLI model (see HybridGLIHandler.compute).
 */
public class HybridGliAction extends ActionBase
{
	public HybridGliAction()
	{
		try
		{
			showProgress = true;
			showDialog = false;
			modal = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			HybridGLIHandler handler = RefractionSession.getInstance().getHybridGli();
			boolean done = handler.compute(monitor);
			if (monitor != null) monitor.setPercentDone(100.0d);
			return done;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
}
