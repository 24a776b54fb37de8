package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelData;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;

import java.io.File;

/**
 * Runs the tomography work the tomography windows ask for. Eikonal3D: one iteration over the
 * interactive picks: each picked time is traced through the project's TomographyModel (a straight
 * ray for the direct arrivals, a refracted one beyond) and the model takes the SIRT update. FWI3D:
 * a new FWI project whose model is sampled from the input on the project's bin grid, with the
 * station corrections of the tomography model.
 */
public class TomographyController
{
	public enum SolverType { Eikonal3D, FWI3D, VNS }

	/** where the work takes its data: the interactive picks (their curves and layered models), or the near-surface model of the eikonal solver (velocity growing linearly with depth) **/
	public enum InputSource { InteractivePicks, Linear }

	/** weight of a picked time and spread (cells) of the SIRT update **/
	protected static final float PICK_WEIGHT = 1f;
	protected static final int UPDATE_RADIUS = 1;
	protected static final float RELAXATION = 0.5f;

	/** true when the last run made a model **/
	public boolean completed = false;
	/** true when the last showDialog ran to a model **/
	public boolean accepted = false;

	protected SolverType solverType;
	protected InputSource inputSource;
	protected Object model = null;

	public TomographyController(SolverType solverType, InputSource inputSource)
	{
		this.solverType = solverType;
		this.inputSource = inputSource;
	}

	/** the model the last run made or updated (TomographyModel, FwiModel or EikonalSolver) **/
	public Object getModel()
	{
		return model;
	}

	/** runs the work for the user; accepted when it made a model **/
	public void showDialog()
	{
		try
		{
			accepted = false;
			run();
			accepted = completed;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void run()
	{
		try
		{
			completed = false;
			if (solverType == SolverType.FWI3D)
				buildFwiModel();
			else if (inputSource == InputSource.InteractivePicks)
				updateTomography();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** one SIRT iteration of the project's tomography model over the times of the interactive picks; the rays run along the inlines, centred on the pick **/
	protected void updateTomography()
	{
		RefractionSession session = RefractionSession.getInstance();
		TomographyModel tomography = session.getTomographyModel();
		if (tomography == null)
			return;
		Grid3D_Conversion grid = session.gridConversion();
		double angle = grid == null ? 0.0 : grid.inlineAngle();
		double ux = Math.cos(angle), uy = Math.sin(angle);
		RayPath path = tomography.createRayPath();
		int rays = 0;
		for (InteractiveModelData pick : session.interactiveModel().picks)
			for (int p = 0; p < pick.count; p++)
			{
				double half = 0.5 * Math.abs(pick.offsets[p]);
				float time = (float) pick.times[p];
				if (half <= 0 || time <= 0)
					continue;
				double sx = pick.x - half * ux, sy = pick.y - half * uy, rx = pick.x + half * ux, ry = pick.y + half * uy;
				// the points of the first segment are direct arrivals
				if (p <= 1 || pick.layerCount < 2)
				{
					tomography.traceStraight(sx, sy, pick.elevation, rx, ry, pick.elevation);
					tomography.applyStraight(time, PICK_WEIGHT);
				}
				else
				{
					tomography.tracePath(path, sx, sy, rx, ry);
					path.setSourceElevation((float) pick.elevation);
					path.setReceiver((float) pick.elevation, time);
					tomography.applyPath(path, time, PICK_WEIGHT, UPDATE_RADIUS, RELAXATION);
				}
				rays++;
			}
		model = tomography;
		completed = rays > 0;
	}

	/** a new FWI project (the next free number) with a model sampled from the input at the levels of the eikonal solver, opened in the session **/
	protected void buildFwiModel()
	{
		RefractionSession session = RefractionSession.getInstance();
		EikonalSolver solver = session.eikonalSolver();
		String folder = session.fwiFolder();
		if (solver == null || folder == null)
			return;
		int number = 1;
		while (new File(folder + number).exists())
			number++;
		FwiModel fwi = new FwiModel(Integer.toString(number));
		float[] depths = solver.depths();
		fwi.allocate(depths.length, depths.length > 1 ? depths[1] - depths[0] : 1.0, depths[0]);
		FieldData grid = fwi.getGrid();
		float[][] surface = grid.getValues();
		float[][][] velocity = fwi.velocities(), start = fwi.startVelocities();
		java.util.ArrayList<InteractiveModelData> picks = new java.util.ArrayList<InteractiveModelData>();
		for (InteractiveModelData pick : session.interactiveModel().picks)
			if (pick.layerCount > 0)
				picks.add(pick);
		if (inputSource == InputSource.InteractivePicks && picks.isEmpty())
			return;
		for (int i = 0; i < fwi.cellsX(); i++)
			for (int j = 0; j < fwi.cellsY(); j++)
			{
				double x = grid.getX(i, j), y = grid.getY(i, j);
				if (inputSource == InputSource.Linear)
				{
					solver.sampleAt(x, y, true, true, false, true);
					surface[i][j] = solver.profileDepth[0] + depths[0];
					for (int k = 0; k < depths.length; k++)
						velocity[i][j][k] = solver.profileVelocity[k];
				}
				else
				{
					// inverse squared distance weights of the picks' layered models
					double weights = 0.0, elevation = 0.0;
					double[] sums = new double[depths.length];
					for (InteractiveModelData pick : picks)
					{
						double w = 1.0 / (1e-6 + (pick.x - x) * (pick.x - x) + (pick.y - y) * (pick.y - y));
						weights += w;
						elevation += w * pick.elevation;
						for (int k = 0; k < depths.length; k++)
						{
							int layer = 0;
							while (layer < pick.layerCount - 1 && depths[k] > pick.layerDepths[layer])
								layer++;
							sums[k] += w * pick.layerVelocities[layer];
						}
					}
					surface[i][j] = (float) (elevation / weights);
					for (int k = 0; k < depths.length; k++)
						velocity[i][j][k] = (float) (sums[k] / weights);
				}
				start[i][j] = velocity[i][j].clone();
			}
		TomographyModel tomography = session.getTomographyModel();
		if (tomography != null)
		{
			for (TomographyModel.Entry entry : tomography.shotEntries.getValues())
				fwi.shotCorrections.put(new FwiModel.FwiReceiver(entry.id, entry.applied + entry.mean), entry.id);
			for (TomographyModel.Entry entry : tomography.receiverEntries.getValues())
				fwi.receiverCorrections.put(new FwiModel.FwiReceiver(entry.id, entry.applied + entry.mean), entry.id);
		}
		fwi.save();
		session.setFwiModel(fwi);
		model = fwi;
		completed = true;
	}
}
