package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;

public class VnsSegyExporter extends ActionBase {
	public double[] x = new double[3];
	public double[] y = new double[3];
	public int[] inlineBounds = new int[3];
	public int[] crosslineBounds = new int[3];

	public double startTime = 0D, endTime = 0D;
	public double sampleInterval = 25D;

	public String fileName = "";

	public boolean outputSlowness = false;
	public boolean outputVelocity = false;
	public boolean inlineGrid = false;
	public boolean rangeGrid = false;

	private static final String[] STRINGS;

	// Decodes the packed string table
	static {
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000e';
		int position = -1;
		if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		outer: while (true) {
			int key = 15;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentStage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\u000f';
								position = -1;
								break;
						}
						key = 111;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 123;
							break;
						case 1:
							mask = 91;
							break;
						case 2:
							mask = 101;
							break;
						case 3:
							mask = 96;
							break;
						case 4:
							mask = 114;
							break;
						case 5:
							mask = 82;
							break;
						default:
							mask = 43;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	public VnsSegyExporter() {
		enabled = true;
		title = STRINGS[12];
		showDialog = false;
		flags = 512;
	}

	@Override
	protected void initialize() {
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {
			if (inlineGrid) {
				return exportInlineGrid(progressMonitor);
			} else if (rangeGrid) {
				return exportRangeGrid(progressMonitor);
			} else {
				RefractionSession session = RefractionSession.getInstance();
				EikonalSolver eikonalSolver = session.eikonalSolver();

				int nSamples = (int) (1.5 + (startTime - endTime) / sampleInterval);
	
				Segy_Exporter exporter = new Segy_Exporter();
				exporter.setUnits(session.units_feet());
				exporter.fileName = fileName;
				exporter.sampleInterval = (float)sampleInterval;
				exporter.sampleCount = nSamples;
				exporter.scalar = 1.0F;
				float[] data = new float[nSamples];

				exporter.dictionary = new Segy_Dictionary();
				exporter.dictionary.addEntry(STRINGS[18], STRINGS[1], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
				exporter.dictionary.addEntry(STRINGS[18], STRINGS[3], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
				exporter.dictionary.addEntry(STRINGS[18], STRINGS[2], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
				exporter.dictionary.addEntry(STRINGS[18], STRINGS[7], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
				exporter.dictionary.addEntry(STRINGS[18], STRINGS[14], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
				exporter.dictionary.addEntry(STRINGS[18], STRINGS[10], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
				exporter.dictionary.addEntry(STRINGS[18], STRINGS[17], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);

				exporter.prepareFile();

				float[][][] slownessGrid = eikonalSolver.slownessGrid();
				float[][][] velocityGrid = eikonalSolver.velocityGrid();
				float[][]   timeGrid     = eikonalSolver.timeGrid();
				float[]     depthGrid    = eikonalSolver.depths();
				int nDepth = depthGrid.length;
				float[]     depthPrimes  = new float[nDepth];
				
				for (int iRange = 0; iRange < eikonalSolver.rangeCount(); iRange++) {
					progressMonitor.setPercentDone(100.0 * iRange / eikonalSolver.rangeCount());

					Ensemble ensemble = new Ensemble();
					int inlineKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[1], DataType.Int);
					int crossLineKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[3], DataType.Int);
					int xKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[2], DataType.Int);
					int yKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[7], DataType.Int);
					int timeKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[14], DataType.Float);
					int sampleIntervalKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[10], DataType.Short);
					int sampleCountKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[17], DataType.Short);

					for (int iDepth = 0; iDepth < eikonalSolver.depthCount(); iDepth++) {
						EnsembleTrace trace = ensemble.addTrace();
						eikonalSolver.setCurrentNode(iRange, iDepth);
						float time = timeGrid[iRange][iDepth];

						for (int i = 0; i < nDepth; i++) {
							depthPrimes[i] = time - depthGrid[i];
						}
			
						FieldData fieldData = session.getFieldData();
						int inlineNumber = fieldData.inlineAt(eikonalSolver.currentX, eikonalSolver.currentY);
						int crosslineNumber = fieldData.crosslineAt(eikonalSolver.currentX, eikonalSolver.currentY);

						trace.header().putInt(inlineKey, inlineNumber);
						trace.header().putInt(crossLineKey, crosslineNumber);

						trace.header().putDouble(xKey, eikonalSolver.currentX);
						trace.header().putDouble(yKey, eikonalSolver.currentY);
						trace.header().putDouble(timeKey, time);
						trace.header().putInt(sampleIntervalKey, (int)sampleInterval);
						trace.header().putInt(sampleCountKey, nSamples);

						if (outputVelocity) {
							float[] line = velocityGrid[iRange][iDepth];
							for (int sample = 0; sample < nSamples; sample++) {
								float newTime = (float)(startTime - sample * sampleInterval);
								float v = interpolateFloats(depthPrimes, line, newTime);
								data[sample] = v;
							}

							FloatArrayWrapper array = trace.data();
							array.setSampleInterval((float)sampleInterval);
							array.insertArray(data, nSamples);
						}

						if (outputSlowness) {
							float[] line = slownessGrid[iRange][iDepth];
							for (int sample = 0; sample < nSamples; sample++) {
								float newTime = (float)(startTime - sample * sampleInterval);
								float v = 1000/interpolateFloats(depthPrimes, line, newTime);
								data[sample] = v;
							}

							FloatArrayWrapper array = trace.data();
							array.setSampleInterval((float)sampleInterval);
							array.insertArray(data, nSamples);
						}
					}

					exporter.appendEnsemble(ensemble, false);
				}
				
				return true;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public boolean exportInlineGrid(IProgressMonitor progressMonitor) {
		try {
			RefractionSession session = RefractionSession.getInstance();

			FieldData fieldData = session.getFieldData();
			int inlineStep = 1;// step between inlines
			int crosslineStep = 1;// step between crosslines
			int inlineStart = fieldData.inlineMin();
			int crosslineStart = fieldData.crosslineMin();
			int numCrosslines = fieldData.numCrossline();

			EikonalSolver eikonalSolver = session.eikonalSolver();

			int nSamples = (int) (1.5 + (startTime - endTime) / sampleInterval);

			Segy_Exporter exporter = new Segy_Exporter();
			exporter.setUnits(session.units_feet());
			exporter.fileName = fileName;
			exporter.sampleInterval = (float)sampleInterval;
			exporter.sampleCount = nSamples;
			exporter.scalar = 1.0F;
			float[] data = new float[nSamples];

			exporter.dictionary = new Segy_Dictionary();
			exporter.dictionary.addEntry(STRINGS[5], STRINGS[13], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[16], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[9], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[8], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[6], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[15], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[0], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[11], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);

			exporter.prepareFile();

			float[]     depthGrid    = eikonalSolver.depths();
			int nDepth = depthGrid.length;
			float[]     depthPrimes  = new float[nDepth];
			
			for (int inline = fieldData.inlineMin(); inline <= fieldData.inlineMax(); inline++) {
				progressMonitor.setPercentDone(100.0 * (inline - fieldData.inlineMin()) / fieldData.numInline());

				Ensemble ensemble = new Ensemble();
				
				int inlineKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[1], DataType.Int);
				int crossLineKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[3], DataType.Int);
				int skidKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[4], DataType.Int);
				int xKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[2], DataType.Int);
				int yKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[7], DataType.Int);
				int timeKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[14], DataType.Float);
				int sampleIntervalKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[10], DataType.Short);
				int sampleCountKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[17], DataType.Short);

				for (int crossline = fieldData.crosslineMin(); crossline <= fieldData.crosslineMax(); crossline++) {
					EnsembleTrace trace = ensemble.addTrace();

					int currentLine = ((inline - inlineStart) / inlineStep) * numCrosslines + (crossline - crosslineStart) / crosslineStep;
					currentLine++;

					double newX = fieldData.getWorldX(inline, crossline);
					double newY = fieldData.getWorldY(inline, crossline);

					eikonalSolver.sampleAt(newX, newY, true, true, true, true);
					
					float[] depth = eikonalSolver.profileDepth;

					trace.header().putDouble(xKey, eikonalSolver.currentX);
					trace.header().putDouble(yKey, eikonalSolver.currentY);
					trace.header().putInt(inlineKey, inline);
					trace.header().putInt(crossLineKey, crossline);
					trace.header().putInt(skidKey, currentLine);
					trace.header().putDouble(timeKey, depth[0]);
					trace.header().putInt(sampleIntervalKey, (int)sampleInterval);
					trace.header().putInt(sampleCountKey, nSamples);
										
					if (outputVelocity) {
						float[] line = eikonalSolver.profileVelocity;
						for (int sample = 0; sample < nSamples; sample++) {
							float newTime = (float)(startTime - sample * sampleInterval);
							float val = interpolateFloats(depth, line, newTime);
							data[sample] = val;
						}

						FloatArrayWrapper array = trace.data();
						array.setSampleInterval((float)sampleInterval);
						array.insertArray(data,  nSamples);
					}

					if (outputSlowness) {
						float[] line = eikonalSolver.profileSlowness;
						for (int sample = 0; sample < nSamples; sample++) {
							float newTime = (float)(startTime - sample * sampleInterval);
							float val = 1000f / interpolateFloats(depth, line, newTime);
							data[sample] = val;
						}

						FloatArrayWrapper array = trace.data();
						array.setSampleInterval((float)sampleInterval);
						array.insertArray(data,  nSamples);
					}
				}

				exporter.appendEnsemble(ensemble, false);
			}

			return true;
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public boolean exportRangeGrid(IProgressMonitor progressMonitor) {
		try {
			RefractionSession session = RefractionSession.getInstance();

			int crosslineRangeOriginal = crosslineBounds[1] - crosslineBounds[0];
			if (crosslineRangeOriginal <= 1) {
				return false;
			}
			double crosslineDx = (x[1] - x[0]) / crosslineRangeOriginal;
			double crosslineDy = (y[1] - y[0]) / crosslineRangeOriginal;
			int inlineRangeOriginal = inlineBounds[2] - inlineBounds[0];
			if (inlineRangeOriginal <= 1) {
				return false;
			}
			double inlineDx = (x[2] - x[0]) / inlineRangeOriginal;
			double inlineDy = (y[2] - y[0]) / inlineRangeOriginal;

			EikonalSolver eikonalSolver = session.eikonalSolver();

			int nSamples = (int) (1.5 + (startTime - endTime) / sampleInterval);

			Segy_Exporter exporter = new Segy_Exporter();
			exporter.setUnits(session.units_feet());
			exporter.fileName = fileName;
			exporter.sampleInterval = (float)sampleInterval;
			exporter.sampleCount = nSamples;
			exporter.scalar = 1.0F;
			float[] data = new float[nSamples];

			exporter.dictionary = new Segy_Dictionary();
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[1], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[3], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[4], DataType.Int, DataType.Int, 20, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[2], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[7], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[14], DataType.Int, DataType.Int, 228, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[10], DataType.Short, DataType.Short, 116, Segy_Dictionary.Modification.None, 1);
			exporter.dictionary.addEntry(STRINGS[18], STRINGS[17], DataType.Short, DataType.Short, 114, Segy_Dictionary.Modification.None, 1);

			exporter.prepareFile();

			float[] depthGrid = eikonalSolver.depths();
			int nDepth = depthGrid.length;
			float[] depthPrimes = new float[nDepth];

			for (int inline = inlineBounds[0]; inline <= inlineBounds[2]; inline++) {
				double newX0 = x[0] + (inline - inlineBounds[0]) * inlineDx;
				double newY0 = y[0] + (inline - inlineBounds[0]) * inlineDy;

				progressMonitor.setPercentDone(100.0 * (inline - inlineBounds[0]) / inlineRangeOriginal);

				Ensemble ensemble = new Ensemble();
				int inlineKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[1], DataType.Int);
				int crossLineKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[3], DataType.Int);
				int skidKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[4], DataType.Int);
				int xKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[2], DataType.Int);
				int yKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[7], DataType.Int);
				int timeKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[14], DataType.Float);
				int sampleIntervalKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[10], DataType.Short);
				int sampleCountKey = ensemble.dictionary().addEntry(STRINGS[18], STRINGS[17], DataType.Short);

				for (int crossline = crosslineBounds[0]; crossline <= crosslineBounds[1]; crossline++) {
					EnsembleTrace trace = ensemble.addTrace();

					int currentLine = ((inline - inlineBounds[0]) * (crosslineRangeOriginal + 1)) + (crossline - crosslineBounds[0]);
					currentLine++;

					double newX = newX0 + (crossline - crosslineBounds[0]) * crosslineDx;
					double newY = newY0 + (crossline - crosslineBounds[0]) * crosslineDy;

					eikonalSolver.sampleAt(newX, newY, true, true, true, true);
					
					float[] depth = eikonalSolver.profileDepth;

					trace.header().putDouble(xKey, eikonalSolver.currentX);
					trace.header().putDouble(yKey, eikonalSolver.currentY);
					trace.header().putInt(inlineKey, inline);
					trace.header().putInt(crossLineKey, crossline);
					trace.header().putInt(skidKey, currentLine);
					trace.header().putDouble(timeKey, depth[0]);
					trace.header().putInt(sampleIntervalKey, (int)sampleInterval);
					trace.header().putInt(sampleCountKey, nSamples);
										
					if (outputVelocity) {
						float[] line = eikonalSolver.profileVelocity;
						for (int sample = 0; sample < nSamples; sample++) {
							float newTime = (float)(startTime - sample * sampleInterval);
							float val = interpolateFloats(depth, line, newTime);
							data[sample] = val;
						}

						FloatArrayWrapper array = trace.data();
						array.setSampleInterval((float)sampleInterval);
						array.insertArray(data,  nSamples);
					}

					if (outputSlowness) {
						float[] line = eikonalSolver.profileSlowness;
						for (int sample = 0; sample < nSamples; sample++) {
							float newTime = (float)(startTime - sample * sampleInterval);
							float val = 1000f / interpolateFloats(depth, line, newTime);
							data[sample] = val;
						}

						FloatArrayWrapper array = trace.data();
						array.setSampleInterval((float)sampleInterval);
						array.insertArray(data,  nSamples);
					}
				}

				exporter.appendEnsemble(ensemble, false);
			}

			return true;
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}


	
	/***
	 * Linearly interpolates the line's values at the specified depth.
	 * 
	 * @param depthLine The depths belonging to the line's values, in descending order.
	 * @param line The line data to interpolate.
	 * @param depth The depth to determine values.
	 * @return The value of the specified depth.
	 */
	protected float interpolateFloats(float[] depthLine, float[] line, float depth) {
		try {
			int size = depthLine.length;
			if (depth >= depthLine[0]) {
				return line[0];
			} else if (depth <= depthLine[size - 1]) {
				return line[size - 1];
			}

			for (int i = 0; i < (size - 1); i++) {
				if (!(depth <= depthLine[i] && depth >= depthLine[i + 1])) {
					continue;
				}
				
				float frac = (depthLine[i] - depth) / (depthLine[i] - depthLine[i + 1]);
				return (1 - frac) * line[i] + frac * line[i + 1];
			}

			return line[size - 1];
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
			
			return line[0];
		}
	}
	
	/***
	 * Linearly interpolates the line's values at the specified depth.
	 * 
	 * @param depthLine The depths belonging to the line's values, in descending order.
	 * @param line The line data to interpolate.
	 * @param depth The depth to determine values.
	 * @return The value of the specified depth.
	 */
	protected double interpolateDoubles(double[] depthLine, double[] line, float depth) {
		try {
			int size = depthLine.length;
			if (depth >= depthLine[0]) {
				return line[0];
			} else if (depth <= depthLine[size - 1]) {
				return line[size - 1];
			}

			for (int i = 0; i < (size - 1); i++) {
				if (!(depth <= depthLine[i] && depth >= depthLine[i + 1])) {
					continue;
				}
				
				double frac = (depthLine[i] - depth) / (depthLine[i] - depthLine[i + 1]);
				return (float)((1 - frac) * line[i] + frac * line[i + 1]);
			}

			return line[size - 1];
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
			
			return line[0];
		}
	}
	
	/***
	 * Linearly interpolates the line's values at the specified depth.
	 * 
	 * @param depthLine The depths belonging to the line's values, in descending order.
	 * @param line The line data to interpolate.
	 * @param depth The depth to determine values.
	 * @return The value of the specified depth.
	 */
	protected double interpolateMixed(float[] depthLine, double[] line, float depth) {
		try {
			int size = depthLine.length;
			if (depth >= depthLine[0]) {
				return line[0];
			} else if (depth <= depthLine[size - 1]) {
				return line[size - 1];
			}

			for (int i = 0; i < (size - 1); i++) {
				if (!(depth <= depthLine[i] && depth >= depthLine[i + 1])) {
					continue;
				}
				
				float frac = (depthLine[i] - depth) / (depthLine[i] - depthLine[i + 1]);
				return (float)((1 - frac) * line[i] + frac * line[i + 1]);
			}

			return line[size - 1];
		}

		catch (Exception e) {
			ExceptionMonitor.add(e);
			
			return line[0];
		}
	}
	
}
