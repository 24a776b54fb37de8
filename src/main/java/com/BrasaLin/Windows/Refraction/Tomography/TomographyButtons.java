package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Tomography.TomographyAction;
import com.BrasaLin.Action.Tomography.VNS.VnsSegyExporter;
import com.BrasaLin.Data.TraceTable.TomographyColumn;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;

/**
 * The tomography jobs of the tomography log (TomographyText), one button each: the tomography
 * update of the project's picks (TomographyAction), the SEG-Y export of the VNS model's
 * velocities (VnsSegyExporter, into the project's export folder) and the model times of every
 * trace written to the trace table (TomographyColumn).
 */
public class TomographyButtons extends LinearLayoutWidget implements ActionListener
{
	/** file of the VNS model's SEG-Y export, in the project's export folder **/
	public static final String VNS_SEGY_FILE = "vns.sgy";

	protected JButton actionButton;
	protected JButton exportButton;
	protected JButton columnButton;

	public TomographyButtons()
	{
		super(LinearLayoutWidget.Direction.Horizontal, 3, null);
		try
		{
			actionButton = createButton("", this, 0);
			exportButton = createButton("", this, 0);
			columnButton = createButton("", this, 0);
			addStretch(10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if (event.getSource() == actionButton)
			{
				TomographyAction action = new TomographyAction();
				action.velocityModel = session.getTomographyModel();
				session.execute(action);
			}
			else if (event.getSource() == exportButton)
			{
				File folder = new File(session.projectPath(), RefractionSession.EXPORT_FOLDER);
				folder.mkdirs();
				VnsSegyExporter exporter = new VnsSegyExporter();
				exporter.fileName = new File(folder, VNS_SEGY_FILE).getPath();
				exporter.outputVelocity = true;
				// samples: the solver's levels, from the top station elevation down to its last level
				EikonalSolver solver = session.eikonalSolver();
				float[] depths = solver.depths();
				exporter.startTime = -Double.MAX_VALUE;
				for (float[] tops : solver.timeGrid())
					for (float top : tops)
						exporter.startTime = Math.max(exporter.startTime, top);
				exporter.endTime = exporter.startTime - depths[depths.length - 1];
				exporter.sampleInterval = depths[1] - depths[0];
				session.execute(exporter);
			}
			else if (event.getSource() == columnButton)
			{
				new TomographyColumn().scan(session.getData().traceTable(), null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
