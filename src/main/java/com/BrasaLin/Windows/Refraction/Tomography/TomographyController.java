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
 * a new FWI project whose starting model is sampled from the input on the project's bin grid and
 * whose model is that of VNS runs from it, updated from the picked times, with the station
 * corrections of the tomography model.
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
	/** VNS updates of an FWI run **/
	protected static final int FWI_ITERATIONS = 5;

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
		double squares = 0.0;
		for (InteractiveModelData pick : session.interactiveModel().picks)
			for (int p = 0; p < pick.count; p++)
			{
				double half = 0.5 * Math.abs(pick.offsets[p]);
				float time = (float) pick.times[p];
				if (half <= 0 || time <= 0)
					continue;
				double sx = pick.x - half * ux, sy = pick.y - half * uy, rx = pick.x + half * ux, ry = pick.y + half * uy;
				// the points on the first layer's segments (no earlier than its line) are direct arrivals
				if (pick.layerCount < 2 || time >= pick.interceptTimes[0] + 1000.0 * Math.abs(pick.offsets[p]) / pick.layerVelocities[0] - 1e-3)
				{
					tomography.traceStraight(sx, sy, pick.elevation, rx, ry, pick.elevation);
					squares += (time - tomography.rayResult) * (time - tomography.rayResult);
					tomography.applyStraight(time, PICK_WEIGHT);
				}
				else
				{
					tomography.tracePath(path, sx, sy, rx, ry);
					tomography.setRefractor(path, pick.elevation - pick.refractorDepth());
					path.setSourceElevation((float) pick.elevation);
					path.setReceiver((float) pick.elevation, time);
					squares += (time - path.travelTime) * (time - path.travelTime);
					tomography.applyPath(path, time, PICK_WEIGHT, UPDATE_RADIUS, RELAXATION);
				}
				rays++;
			}
		if (rays > 0)
			tomography.residual = Math.sqrt(squares / rays);
		model = tomography;
		completed = rays > 0;
	}

	/**
	 * the velocities at the depths below the surface at a map point, by inverse squared distance
	 * weights of the picks' layered models
	 * @return the surface elevation there, weighted alike
	 */
	protected double layeredModel(java.util.List<InteractiveModelData> picks, double x, double y, float[] depths, float[] velocities)
	{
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
		for (int k = 0; k < depths.length; k++)
			velocities[k] = (float) (sums[k] / weights);
		return elevation / weights;
	}

	/** the picked time (ms) of a curve at an offset, between its points; NaN outside them **/
	protected static double pickedTime(InteractiveModelData pick, double offset)
	{
		for (int p = 0; p + 1 < pick.count; p++)
		{
			double a = Math.abs(pick.offsets[p]), b = Math.abs(pick.offsets[p + 1]);
			if (offset >= Math.min(a, b) && offset <= Math.max(a, b))
				return a == b ? pick.times[p] : pick.times[p] + (offset - a) * (pick.times[p + 1] - pick.times[p]) / (b - a);
		}
		return Double.NaN;
	}

	/** copies the values of a model grid into another of its size (a new one when null) **/
	protected static float[][][] copy(float[][][] from, float[][][] to)
	{
		if (to == null)
			to = new float[from.length][from[0].length][from[0][0].length];
		for (int i = 0; i < from.length; i++)
			for (int j = 0; j < from[i].length; j++)
				System.arraycopy(from[i][j], 0, to[i][j], 0, from[i][j].length);
		return to;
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
					surface[i][j] = (float) layeredModel(picks, x, y, depths, velocity[i][j]);
				start[i][j] = velocity[i][j].clone();
			}
		// the inversion: VNS runs of the eikonal solver from the same starting model, updated from the picked times; the solver's model is restored after
		if (session.interactiveModel().pickCount() > 0)
		{
			float[][][] keptVelocity = copy(solver.velocityGrid(), null), keptSlowness = copy(solver.slownessGrid(), null);
			double residual = solver.residual;
			com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsController vns = new com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsController(inputSource);
			for (int n = 0; n < FWI_ITERATIONS; n++)
				vns.run();
			for (int i = 0; i < fwi.cellsX(); i++)
				for (int j = 0; j < fwi.cellsY(); j++)
				{
					solver.sampleAt(grid.getX(i, j), grid.getY(i, j), true, true, false, true);
					if (inputSource == InputSource.Linear)
						surface[i][j] = solver.profileDepth[0] + depths[0];
					for (int k = 0; k < depths.length; k++)
						velocity[i][j][k] = solver.profileVelocity[k];
				}
			copy(keptVelocity, solver.velocityGrid());
			copy(keptSlowness, solver.slownessGrid());
			solver.residual = residual;
			solver.shotsChanged();
			solver.receiversChanged();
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
