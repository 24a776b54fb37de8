/*
 * Fills the travel-time grid with Dijkstra's algorithm: startTimes gives finite times only to the
 * nodes around the source, which seed a queue ordered by time. Each node taken from the queue is
 * fixed and offers shorter times to its up to 26 neighbours.
 */
package com.BrasaLin.WaveEquation;

import java.util.PriorityQueue;

/**
 * First-arrival times as shortest paths through the graph of grid nodes: each node is joined to
 * its 26 neighbours by an edge of the mean slowness of both nodes times their distance (Dijkstra).
 */
public class ShortestPathSolver extends WavefrontSolver
{
	@Override
	protected double[][][] computeTimes(VelocityModel model, float[][][] slowness, double[] source)
	{
		double h = model.getCellSize();
		double[][][] t = startTimes(slowness, source, h, h, h);
		int cx = t.length, cy = t[0].length, cz = t[0][0].length;
		boolean[][][] done = new boolean[cx][cy][cz];
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>((p, q) -> Double.compare(p[0], q[0]));
		for (int ix = 0; ix < cx; ix++)
			for (int iy = 0; iy < cy; iy++)
				for (int iz = 0; iz < cz; iz++)
					if (!Double.isInfinite(t[ix][iy][iz]))
						queue.add(new double[] { t[ix][iy][iz], ix, iy, iz });
		while (!queue.isEmpty())
		{
			double[] node = queue.poll();
			int ix = (int) node[1], iy = (int) node[2], iz = (int) node[3];
			// The queue has no way to lower a queued time, so a node can sit in it several times;
			// older, larger entries are skipped here.
			if (done[ix][iy][iz] || node[0] > t[ix][iy][iz])
				continue;
			done[ix][iy][iz] = true;
			for (int ax = Math.max(0, ix - 1); ax <= Math.min(cx - 1, ix + 1); ax++)
				for (int ay = Math.max(0, iy - 1); ay <= Math.min(cy - 1, iy + 1); ay++)
					for (int az = Math.max(0, iz - 1); az <= Math.min(cz - 1, iz + 1); az++)
					{
						if (done[ax][ay][az])
							continue;
						// The count of axes that differ is 1, 2 or 3, so the edge is h, h√2 or h√3
						// long.
						int steps = Math.abs(ax - ix) + Math.abs(ay - iy) + Math.abs(az - iz);
						double length = h * Math.sqrt(steps);
						// For example, h = 10 with slownesses 0.5 and 0.7 adds 0.6 * 10 = 6 ms.
						double value = t[ix][iy][iz] + 0.5 * (slowness[ix][iy][iz] + slowness[ax][ay][az]) * length;
						if (value < t[ax][ay][az])
						{
							t[ax][ay][az] = value;
							queue.add(new double[] { value, ax, ay, az });
						}
					}
		}
		return t;
	}
}
