package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelData;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyController;

/**
 * Runs the VNS work of the tomography window on the project's eikonal solver: its shot and
 * receiver stations are filled from the session's tables (the ID in the first column; x, y and
 * elevation in the first three floating-point columns). With InteractivePicks the first run sets the
 * solver's columns from the picks' layered models. Each run updates the solver from the picked
 * times (SIRT along the rays of the solved times), then the first-arrival times are solved
 * from the shots (with InteractivePicks, the shot nearest to each pick, to the receivers within the
 * pick's largest offset; otherwise every shot to every receiver).
 */
public class VnsController extends TomographyController
{
	/** the times solved by the last run (ms), by shot and receiver ID **/
	public HashMap_Integers<Double> travelTimes = new HashMap_Integers<Double>();

	/** true once the run has set the solver's columns from the picks' layered models **/
	protected boolean started = false;

	public VnsController(InputSource inputSource)
	{
		super(SolverType.VNS, inputSource);
	}

	@Override
	public void run()
	{
		try
		{
			completed = false;
			RefractionSession session = RefractionSession.getInstance();
			EikonalSolver solver = session.eikonalSolver();
			if (solver == null)
				return;
			fillStations(session.shotTable(), solver.shotStations);
			fillStations(session.receiverTable(), solver.receiverStations);
			java.util.ArrayList<InteractiveModelData> layered = new java.util.ArrayList<InteractiveModelData>();
			for (InteractiveModelData pick : session.interactiveModel().picks)
				if (pick.layerCount > 0)
					layered.add(pick);
			if (inputSource == InputSource.InteractivePicks && !started && !layered.isEmpty())
			{
				startFromPicks(solver, layered);
				started = true;
			}
			solver.shotsChanged();
			solver.receiversChanged();
			updateFromPicks(solver);
			travelTimes.clear();
			if (inputSource == InputSource.InteractivePicks)
			{
				for (InteractiveModelData pick : session.interactiveModel().picks)
				{
					if (!pick.hasPoints())
						continue;
					double reach = 0.0;
					for (int p = 0; p < pick.count; p++)
						reach = Math.max(reach, Math.abs(pick.offsets[p]));
					EikonalSolver.Station shot = nearest(solver.shotStations, pick.x, pick.y);
					if (shot != null)
						solveFrom(solver, shot, reach);
				}
			}
			else
			{
				for (EikonalSolver.Station shot : solver.shotStations.getValues())
					solveFrom(solver, shot, Double.MAX_VALUE);
			}
			model = solver;
			completed = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the stations of a table: ID from the first column, x, y and elevation from its first three floating-point columns **/
	protected void fillStations(Table_Abstract table, HashMap_Integers<EikonalSolver.Station> stations) throws Exception
	{
		stations.clear();
		if (table == null)
			return;
		int[] columns = new int[3];
		int found = 0;
		for (int c = 0; c < table.column_count() && found < 3; c++)
			if (table.column_type(c) == DataType.Double)
				columns[found++] = c;
		if (found < 3)
			return;
		for (int row = 0; row < table.row_count(); row++)
		{
			int id = table.getInt(row, 0);
			stations.put(new EikonalSolver.Station(id, table.getDouble(row, columns[0]), table.getDouble(row, columns[1]), table.getDouble(row, columns[2])), id);
		}
	}

	protected EikonalSolver.Station nearest(HashMap_Integers<EikonalSolver.Station> stations, double x, double y)
	{
		EikonalSolver.Station best = null;
		double distance = Double.MAX_VALUE;
		for (EikonalSolver.Station station : stations.getValues())
		{
			double d = (station.x - x) * (station.x - x) + (station.y - y) * (station.y - y);
			if (d < distance)
			{
				distance = d;
				best = station;
			}
		}
		return best;
	}

	/** the solver's columns become the picks' layered models, weighted by the inverse squared distance to each node **/
	protected void startFromPicks(EikonalSolver solver, java.util.List<InteractiveModelData> picks)
	{
		float[] depths = solver.depths();
		float[][][] velocity = solver.velocityGrid(), slowness = solver.slownessGrid();
		for (int ix = 0; ix < solver.rangeCount(); ix++)
			for (int iy = 0; iy < solver.depthCount(); iy++)
			{
				solver.setCurrentNode(ix, iy);
				layeredModel(picks, solver.currentX, solver.currentY, depths, velocity[ix][iy]);
				for (int k = 0; k < depths.length; k++)
					slowness[ix][iy][k] = 1000f / velocity[ix][iy][k];
			}
	}

	/**
	 * one update of the solver from the picked times: for each curve, the times from the shot
	 * nearest to it to the receivers within its offsets, less the solved ones, shared out along their rays
	 */
	protected void updateFromPicks(EikonalSolver solver)
	{
		double squares = 0.0;
		int rays = 0;
		for (InteractiveModelData pick : RefractionSession.getInstance().interactiveModel().picks)
		{
			EikonalSolver.Station shot = nearest(solver.shotStations, pick.x, pick.y);
			if (shot == null || !pick.hasPoints())
				continue;
			for (EikonalSolver.Station receiver : solver.receiverStations.getValues())
			{
				double offset = Math.hypot(receiver.x - shot.x, receiver.y - shot.y);
				double picked = pickedTime(pick, offset);
				if (offset <= 0 || Double.isNaN(picked))
					continue;
				double residual = picked - solver.travelTime(shot, receiver);
				solver.addRay(shot, receiver, residual);
				squares += residual * residual;
				rays++;
			}
		}
		if (rays == 0)
			return;
		solver.residual = Math.sqrt(squares / rays);
		solver.applyUpdate(RELAXATION);
	}

	/** the times from a shot to the receivers within a map distance **/
	protected void solveFrom(EikonalSolver solver, EikonalSolver.Station shot, double reach)
	{
		for (EikonalSolver.Station receiver : solver.receiverStations.getValues())
			if (Math.hypot(receiver.x - shot.x, receiver.y - shot.y) <= reach)
				travelTimes.put(Double.valueOf(solver.travelTime(shot, receiver)), shot.id, receiver.id);
	}
}
