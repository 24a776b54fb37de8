package com.BrasaLin.WaveEquation;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;

public class RefractionTomography
{
	protected Ensemble inputEnsemble = new Ensemble();
	protected Ensemble outputEnsemble = new Ensemble();
	protected Ensemble sortedEnsemble = new Ensemble();
	protected VelocityModel velocityModel = new VelocityModel();
	public ShortestPathSolver shortestPathSolver = new ShortestPathSolver();
	public FirstArrivalSolver firstArrivalSolver = new FirstArrivalSolver();
	public BendingSolver bendingSolver = new BendingSolver();
	public double maxOffset = 1000;
	public double traceLength = 300;
	public double gridSpacing = 50;
	public double gridStep = 0.25;
	public int extraCells = 10;
	public int solverMode = 0;

	public Ensemble getInputEnsemble()
	{
		return inputEnsemble;
	}
	public Ensemble getOutputEnsemble()
	{
		return outputEnsemble;
	}
	public Ensemble getSortedEnsemble()
	{
		return sortedEnsemble;
	}
	public VelocityModel getVelocityModel()
	{
		return velocityModel;
	}

	public void runTomography()
	{
		Environment.getControlFlags();
		try
		{
			sortedEnsemble.sortDouble(0, strings[14], strings[17]);
			
			outputEnsemble.clearTraces(false);
			int k_shotNum = outputEnsemble.dictionary().addEntry(strings[11], strings[1], DataType.Double);
			int sortedOffset = sortedEnsemble.dictionary().addEntry(strings[14], strings[9], DataType.Double);
			int outputOffset = outputEnsemble.dictionary().addEntry(strings[14], strings[9], DataType.Double);
			int sortedSrcX = sortedEnsemble.dictionary().addEntry(strings[4], strings[13], DataType.Double);
			int outputSrcX = outputEnsemble.dictionary().addEntry(strings[8], strings[18], DataType.Double);
			int sortedSrcY = sortedEnsemble.dictionary().addEntry(strings[8], strings[5], DataType.Double);
			int outputSrcY = outputEnsemble.dictionary().addEntry(strings[8], strings[12], DataType.Double);
			int sortedSrcZ = sortedEnsemble.dictionary().addEntry(strings[8], strings[0], DataType.Double);
			int outputSrcZ = outputEnsemble.dictionary().addEntry(strings[8], strings[2], DataType.Double);
			int sortedRecX = sortedEnsemble.dictionary().addEntry(strings[15], strings[18], DataType.Double);
			int outputRecX = outputEnsemble.dictionary().addEntry(strings[6], strings[18], DataType.Double);
			int sortedRecY = sortedEnsemble.dictionary().addEntry(strings[6], strings[12], DataType.Double);
			int outputRecY = outputEnsemble.dictionary().addEntry(strings[6], strings[12], DataType.Double);
			int sortedRecZ = sortedEnsemble.dictionary().addEntry(strings[6], strings[2], DataType.Double);
			int outputRecZ = outputEnsemble.dictionary().addEntry(strings[6], strings[2], DataType.Double);
			double travelTime, shotNum = 0, srcX = 0, srcY = 0, srcZ = 0;
			float[] linearData = new float[2], ry_data = new float[2];
			float sampleInterval = 4;
			int sampleCount = 20;
			
			double minZ = Double.MAX_VALUE;
			double maxZ = -Double.MAX_VALUE;

			//// Convert each trace to two output traces
			for (int i=0; i<sortedEnsemble.traceCount(); i++)
			{
				EnsembleTrace trace = sortedEnsemble.trace(i);

				if (ry_data.length != trace.data().length())
					ry_data = new float[trace.data().length()];
				trace.data().copyToArray(ry_data);
				sampleInterval = trace.data().getSampleInterval();
				sampleCount = (int)(0.5 + (traceLength / sampleInterval));
				
				if (linearData.length != sampleCount)
					linearData = new float[sampleCount];
				
				for (int j=0; j<linearData.length; j++)
					linearData[j] = 0;

				for (int s=0; s<Math.min(sampleCount, ry_data.length); s++)
					linearData[s] = ry_data[s];

				double offset = trace.header().getDouble(sortedOffset);
				if (!(offset < maxOffset))
					continue;
				
				for (int side=0; side<=1; side++)
				{
					shotNum = i + (side == 0 ? -0.15 : 0.15);

					// Add trace
					EnsembleTrace tr = outputEnsemble.addTrace();
					tr.data().setSampleInterval(sampleInterval);
					tr.data().insertArray(linearData, sampleCount);
					
					// Copy source and receiver positions
					srcX = trace.header().getDouble(sortedSrcX);
					srcY = trace.header().getDouble(sortedSrcY);
					srcZ = trace.header().getDouble(sortedSrcZ);
					minZ = Math.min(minZ, trace.header().getDouble(sortedSrcZ));
					minZ = Math.min(minZ, trace.header().getDouble(sortedRecZ));
					maxZ = Math.max(maxZ, trace.header().getDouble(sortedSrcZ));
					maxZ = Math.max(maxZ, trace.header().getDouble(sortedRecZ));
					tr.header().putDouble(k_shotNum, shotNum);
					tr.header().putDouble(outputSrcX, trace.header().getDouble(sortedSrcX));
					tr.header().putDouble(outputSrcY, trace.header().getDouble(sortedSrcY));
					tr.header().putDouble(outputSrcZ, trace.header().getDouble(sortedSrcZ));
					tr.header().putDouble(outputRecX, trace.header().getDouble(sortedRecX));
					tr.header().putDouble(outputRecY, trace.header().getDouble(sortedRecY));
					tr.header().putDouble(outputRecZ, trace.header().getDouble(sortedRecZ));
					tr.header().putDouble(outputOffset, trace.header().getDouble(sortedOffset));
				}
			}
			
			//// SETUP VELOCITY GRID & TOMOGRAPHY
			int numCells = extraCells + (int)(maxOffset / gridSpacing);
			int halfCells = 1 + (2 * numCells);
			EikonalSolver e = RefractionSession.getInstance().eikonalSolver();
			float[] absoluteVelocities = e.getVelocities();
			float maxVel = absoluteVelocities[absoluteVelocities.length - 1];
			
			// Top of grid: lowest elevation minus the last velocity value
			double topOfGrid = minZ - maxVel;  
			// Extend the grid by extraCells cells
			topOfGrid -= extraCells * gridSpacing;
			int halfGridZ = extraCells + (int)((maxZ - topOfGrid) / gridSpacing);
			System.out.format(strings[16], minZ, maxZ, topOfGrid, maxVel, halfGridZ);

			double originX = srcX - numCells * gridSpacing;
			double originY = srcY - numCells * gridSpacing;

			velocityModel.setDimensions(halfCells, halfCells, halfGridZ);
			velocityModel.setAngle(0);
			velocityModel.setCellSize(gridSpacing);
			velocityModel.setOrigin(originX, originY, topOfGrid);
			float[][][] velocityGrid = velocityModel.getGrid(strings[10]);

			// Fill velocity grid from the eikonal solver's values
			for (int ix=0; ix<halfCells; ix++)
			{
				for (int iy=0; iy<halfCells; iy++)
				{
					for (int iz=0; iz<halfGridZ; iz++)
					{
						double x = originX + (ix * gridSpacing);
						double y = originY + (iy * gridSpacing);
						double z = topOfGrid + (iz * gridSpacing);
						e.evaluate(x, y, z, true, true);
						travelTime = e.value;
						velocityGrid[ix][iy][iz] = (float)(1000 / travelTime);
					}
				}
			}

			// Grid step never exceeds the sample interval; a smaller step is adjusted to divide it evenly
			if (gridStep >= sampleInterval)
			{
				gridStep = sampleInterval;
			}
			else
			{
				int divisor = (int)(0.5 + (sampleInterval / gridStep));
				gridStep = sampleInterval / divisor;
			}

			if (solverMode == 0)
			{
				// Solve with Shortest Path
				shortestPathSolver.setSource(velocityModel, srcX, srcY, srcZ, gridStep);
				shortestPathSolver.initialize(velocityModel, extraCells, 0.5);
			}
			if (solverMode == 1)
			{
				// Solve with First-Arrival
				firstArrivalSolver.setSource(velocityModel, srcX, srcY, srcZ, gridStep);
				firstArrivalSolver.initialize(velocityModel, extraCells, 0.5);
			}
			if (solverMode == 2)
			{
				// Solve with Bending
				bendingSolver.setSource(velocityModel, srcX, srcY, srcZ, gridStep);
				bendingSolver.initialize(velocityModel, extraCells, 0.006);
			}
			if (solverMode == 3)
			{
				// Solve with Bending
				bendingSolver.setSource(velocityModel, srcX, srcY, srcZ, gridStep);
				bendingSolver.initialize(velocityModel, extraCells, 0.006);
			}
			
			// For every sample, store the model value at the receiver of every second output trace, then advance the solver
			for (int si=0; si<sampleCount; si++)
			{
				System.out.println(String.format(strings[3], si, sampleCount, sampleInterval, gridStep));
				for (int i=1; i<outputEnsemble.traceCount(); i+=2)
				{
					EnsembleTrace trace = outputEnsemble.trace(i);
					double recX = trace.header().getDouble(outputRecX);
					double recY = trace.header().getDouble(outputRecY);
					double recZ = trace.header().getDouble(outputRecZ);
					velocityModel.setLocation(recX, recY, recZ, true);
					trace.data().copyToArray(linearData);
					linearData[si] = velocityModel.getValue(strings[7]);
					trace.data().insertArray(linearData, linearData.length);
				}
				if (solverMode == 0)
					shortestPathSolver.advance(velocityModel, sampleInterval);
				if (solverMode == 1)
					firstArrivalSolver.advance(velocityModel, sampleInterval);
				if (solverMode == 2)
					bendingSolver.advance(velocityModel, sampleInterval, 0);
				if (solverMode == 3)
					bendingSolver.advance(velocityModel, sampleInterval, 1);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	private static final String[] strings;
	static
	{
		// Decode the string table: two blobs of length-prefixed parts, each XOR-ed with its own key
		String[] decoded = new String[19];
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		char partLength = '\t';
		int pos = -1;
		int key = 32;
		boolean lastBlob = false;
		if (blobLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			pos++;
			char[] chars = blob.substring(pos, pos + partLength).toCharArray();
			for (int cEl = 0; cEl < chars.length; cEl++)
			{
				int keyMix;
				switch (cEl % 7)
				{
				case 0: 
					keyMix = 60;
					break;
				case 1: 
					keyMix = 29;
					break;
				case 2: 
					keyMix = 14;
					break;
				case 3: 
					keyMix = 3;
					break;
				case 4: 
					keyMix = 124;
					break;
				case 5: 
					keyMix = 27;
					break;
				default: 
					keyMix = 13;
				}
				chars[cEl] = (char)(chars[cEl] ^ (key ^ keyMix));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < blobLength)
			{
				partLength = blob.charAt(pos);
				continue;
			}
			if (lastBlob)
				break;
			blob = "";
			blobLength = blob.length();
			partLength = '\u0006';
			pos = -1;
			key = 85;
			lastBlob = true;
		}
		strings = decoded;
	}
}
