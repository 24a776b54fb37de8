package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DSolver;
import com.BrasaLin.Ensemble.Worker.Filter.TraceFilterWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ModelTimeShiftWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, GenericObjectListener.Listener, Messenger.Listener {

	protected Ensemble ensemble = null;

	protected float[] velocities = null;

	protected LinearLayoutWidget layoutWidget;
	protected ComboStringListWrapper directoryCombo;
	protected JButton refreshButton;

	protected Eikonal2DSolver solver;

	protected boolean updating = true;

	protected int lastShotIndex = -9999;

	public ModelTimeShiftWorker() {
		try {
			enabled = true;
			title = strings[16];
			category = strings[9];
			description = strings[21];
			configurable = true;

			acceptsInput = true;

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleMessenger(Messenger.Message message, Object source, Object extra) {
	}

	public void handleGenericObjectListener(Object source, Object extra) {
		try {
			if (source != directoryCombo) {
				return;
			}

			if (!updating) {
				String selected = directoryCombo.getSelectedString();
				parameters.string_put(strings[11], selected);
				loadSolver();

				broadcast(this, strings[14]);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return strings[4];
	}

	protected void refreshDirectories() {
		try {
			updating = true;

			RefractionSession session = RefractionSession.getInstance();
			String modelDirectory = session.directory(strings[15]);
			ArrayList<String> dirs = Tools_FileSystem.subdirectories(modelDirectory, false);

			directoryCombo.setStringArray(dirs);
			String last = parameters.string_get(strings[0], "");
			{
				try {
					if (last.length() > 1) {
						directoryCombo.setPreferredSelected(last);
					}
				} catch (Exception e1) {
					throw wrapException(e1);
				}

				try {
					if (directoryCombo.getItemCount() >= 1 && solver == null) {
						String selected = directoryCombo.getSelectedString();
						parameters.string_put(strings[0], selected);
						loadSolver();
						broadcast(this, strings[26]);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}

			updating = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadSolver() {
		try {
			solver = null;
			lastShotIndex = -9999;

			String path = parameters.string_get(strings[0], "");

			if (path.length() < 1) {
				return;
			}

			solver = new Eikonal2DSolver(RefractionSession.getInstance().directory(strings[15]) + path);

			if (!solver.isValid()) {
				solver = null;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			refreshDirectories();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleParameterWidgetChanged(Object source) {
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (layoutWidget == null) {
				return;
			}

			if (directoryCombo.getItemCount() < 1) {
				return;
			}

			String selected = directoryCombo.getSelectedString();
			parameters.string_put(strings[0], selected);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (layoutWidget == null) {
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				directoryCombo = new ComboStringListWrapper();
				directoryCombo.listener().addListener(this);

				JLabel label = new JLabel(strings[6]);
				layoutWidget.addComponent(label, 0);
				layoutWidget.createGapLabel(15);

				layoutWidget.addComponent(directoryCombo, 0);
				refreshButton = layoutWidget.createButton(strings[7], this, 0);

				layoutWidget.addStretch(10);

				refreshDirectories();
				loadSolver();

				Messenger.singleton().addListener(this);
			}

			return layoutWidget;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void work(Ensemble input) throws Exception {
		int active = TraceFilterWorker.isNotAborted() ? 1 : 0;

		try {
			ensemble = input;

			if (ensemble.traceCount() < 1) {
				return;
			}

			if (!RefractionSession.getInstance().isReady()) {
				return;
			}

			try {
				if (solver == null) {
					loadSolver();
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}

			if (solver == null) {
				errorMessage = strings[20];
				workSucceeded = false;
				return;
			}

			int shotIndex = Tools_Ensemble.isShotEnsemble(input);

			if (shotIndex < 0) {
				errorMessage = strings[12];
				workSucceeded = false;
				return;
			}

			int sxIndex = ensemble.dictionary().getEntryIndex(strings[23], strings[10]);
			int syIndex = ensemble.dictionary().getEntryIndex(strings[17], strings[24]);
			int szIndex = ensemble.dictionary().getEntryIndex(strings[17], strings[13]);
			int selevIndex = -9999;
			if (ensemble.dictionary().containsEntry(strings[17], strings[8])) {
				selevIndex = ensemble.dictionary().getEntryIndex(strings[17], strings[22]);
			}

			int gxIndex = ensemble.dictionary().getEntryIndex(strings[25], strings[5]);
			int gyIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[19]);
			int gzIndex = ensemble.dictionary().getEntryIndex(strings[3], strings[1]);

			double sx = ensemble.trace(0).header().getDouble(sxIndex);
			double sy = ensemble.trace(0).header().getDouble(syIndex);
			double sz = ensemble.trace(0).header().getDouble(szIndex);
			double selev = 0.0;
			if (selevIndex >= 0) {
				selev = ensemble.trace(0).header().getDouble(selevIndex);
			}

			double offset = Tools_Ensemble.maximumOffset(ensemble);

			try {
				solver.setSource(-9999, sx, sy, sz, selev, offset);

				if (shotIndex != lastShotIndex) {
					lastShotIndex = shotIndex;
				}
			} catch (Exception e1) {
				throw wrapException(e1);
			}

			// Shift each trace by the modelled travel time at its receiver
			int i = 0;
			do {
				if (i >= ensemble.traceCount()) {
					return;
				}

				EnsembleTrace trace = ensemble.trace(i);

				double gx = trace.header().getDouble(gxIndex);
				double gy = trace.header().getDouble(gyIndex);
				double gz = trace.header().getDouble(gzIndex);

				float firstTimeMs = solver.travelTime(-9999, gx, gy, gz);
				{
					try {
						if (active == 0) {
							return;
						}
						if (firstTimeMs < 20000f) {
							trace.data().addShiftToFirstSampleCoord(-firstTimeMs);
						}
					} catch (Exception e1) {
						throw wrapException(e1);
					}
				}
				i++;
			} while (active != 0);

			RefractionSession.setFlags(new int[1]);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	public boolean outputValid(int index) throws Exception {
		try {
			if (index != 0) {
				return false;
			}
			return ensemble != null;
		} catch (Exception e1) {
			throw wrapException(e1);
		}
	}

	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return strings[18];
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
		return strings[2];
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			return index == 0 ? ensemble : null;
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	private static final String[] strings;

	private static Exception wrapException(Exception e) {
		return e;
	}

	// Decodes the packed string table
	static {
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0004';
		int position = -1;
		if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int key = 10;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (stage) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < packedLength) {
									chunkLength = packed.charAt(position);
									continue outer;
								}
								packed = "";
								packedLength = "".length();
								chunkLength = '\b';
								position = -1;
								break;
						}
						key = 13;
						position++;
						chunk = packed.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0: {
							mask = 44;
							break;
						}
						case 1: {
							mask = 14;
							break;
						}
						case 2: {
							mask = 41;
							break;
						}
						case 3: {
							mask = 45;
							break;
						}
						case 4: {
							mask = 117;
							break;
						}
						case 5: {
							mask = 17;
							break;
						}
						default: {
							mask = 120;
						}
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
