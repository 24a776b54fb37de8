package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

	protected Ensemble inEnsemble = null;
	protected float[] floatData = null;

	protected LinearLayoutWidget layout;
	protected SliderWidget slider;
	protected JCheckBox altCheckBox;
	protected JCheckBox checkBox;
	protected JCheckBox zeroMeanCheckBox;

	public LinearMoveoutWorker() {
		try {
			title = STRINGS[24];
			category = STRINGS[7];
			description = STRINGS[0];
			acceptsInput = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[19];
	}

	public void handleParameterWidgetChanged(Object arg0) {
		try {
			getParametersFromWidget();
			broadcast(this, STRINGS[6]);
		} catch (Exception error1) {
			ExceptionMonitor.add(error1);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			try {
				if (event.getSource() == checkBox) {
					getParametersFromWidget();
					broadcast(this, STRINGS[22]);
				}
			} catch (Exception error1) {
				throw error1;
			}

			try {
				if (event.getSource() == zeroMeanCheckBox) {
					getParametersFromWidget();
					broadcast(this, STRINGS[22]);
				}
			} catch (Exception error1) {
				throw error1;
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (layout == null) {
				return;
			}
			if (slider == null) {
				return;
			}

			parameters.double_put(STRINGS[24], slider.getDoubleValue());
			parameters.bool_put(STRINGS[16], zeroMeanCheckBox.isSelected());
			parameters.bool_put(STRINGS[10], checkBox.isSelected());

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if (layout == null) {
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				double v = parameters.double_get(STRINGS[24], 2000.0);
				boolean zeroMean = parameters.bool_get(STRINGS[16], false);
				boolean enable = parameters.bool_get(STRINGS[10], false);

				slider = new SliderWidget(this, null, STRINGS[11], 0, v, 100.0, 30000.0);
				slider.setRangeLocked(false);

				checkBox = new JCheckBox(STRINGS[4]);
				checkBox.setSelected(enable);
				checkBox.addActionListener(this);
				layout.addComponent(checkBox, 0);

				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
				layout.addComponent(slider, 0);

				layout.createGapLabel(20);

				JLabel label = new JLabel(STRINGS[2]);
				layout.addComponent(label, 0);

				zeroMeanCheckBox = new JCheckBox(STRINGS[5]);
				zeroMeanCheckBox.setSelected(zeroMean);
				zeroMeanCheckBox.addActionListener(this);
				layout.addComponent(zeroMeanCheckBox, 0);

				layout.addStretch(10);
			}
			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	public JComponent createAlternateEditorWidget(boolean enableAutoBox) throws Exception {
		try {
			if (layout == null) {
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				double v = parameters.double_get(STRINGS[24], 2000.0);
				boolean zeroMean = parameters.bool_get(STRINGS[16], false);
				boolean enable = parameters.bool_get(STRINGS[10], false);

				slider = new SliderWidget(this, null, STRINGS[17], 0, v, 100.0, 30000.0);
				slider.setRangeLocked(false);
				Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);

				altCheckBox = new JCheckBox(STRINGS[15]);
				altCheckBox.setSelected(false);
				altCheckBox.addActionListener(this);

				checkBox = new JCheckBox(STRINGS[18]);
				checkBox.setSelected(enable);
				checkBox.addActionListener(this);
				layout.addComponent(altCheckBox, 0);

				layout.addComponent(checkBox, 0);
				layout.addComponent(slider, 0);

				JLabel label = new JLabel(STRINGS[20]);
				layout.addComponent(label, 0);

				zeroMeanCheckBox = new JCheckBox(STRINGS[12]);
				zeroMeanCheckBox.setSelected(zeroMean);
				zeroMeanCheckBox.addActionListener(this);
				layout.addComponent(zeroMeanCheckBox, 0);

				layout.addStretch(10);
			}
			return layout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}

	}

	public void reloadEditorWidgetFromParams() {

	}

	protected void work(Ensemble input) throws Exception {
		int mode = MoveoutState.getMode();
		try {
			inEnsemble = input;
			boolean useAlt = this.parameters.bool_get(STRINGS[23], false);

			boolean enabled = this.parameters.bool_get(STRINGS[21], true);
			if (!enabled) {
				return;
			}

			double moveOut = parameters.double_get(STRINGS[9], 0.0);
			boolean applyMean = parameters.bool_get(STRINGS[8], false);
			if (Math.abs(moveOut) < 1e-3) {
				workSucceeded = false;
				errorMessage = STRINGS[3];
				return;
			}

			boolean ok = false;
			apply: {
				if (applyMean) {
					ok = Tools_Ensemble.applyLinearMoveout_ZeroMean(input, moveOut, useAlt);
					if (mode == 0) {
						break apply;
					}
					RefractionSession.setFlags(new int[1]);
				}
				ok = Tools_Ensemble.applyLinearMoveout(input, moveOut, useAlt);
			}

			if (!ok) {
				workSucceeded = false;
				errorMessage = STRINGS[13];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
		}

	}

	public int outputCount() {

		return 1;
	}

	public boolean outputValid(int i) throws Exception {
		try {
			if (i != 0) {
				return false;
			}
			return inEnsemble != null;
		} catch (Exception e) {
			throw e;
		}

	}

	public String outputName(int i) throws Exception {
		try {
			if (i == 0) {
				return STRINGS[14];
			}
		} catch (Exception error1) {
			throw error1;
		}
		return STRINGS[1];
	}

	@Override
	public Ensemble output(int i) throws Exception {
		try {
			if (i == 0) {
				return inEnsemble;
			}

		} catch (Exception ex) {
			throw ex;
		}

		return null;
	}

	private static final String[] STRINGS;

	// Decodes the string table used by this worker.
	static {
		String[] table = new String[25];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		if (encodedLength == 0) { java.util.Arrays.fill(table, ""); STRINGS = table; } else
		segments: while (true) {
			int key = 120;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String decoded = new String(chars).intern();
						switch (mode) {
						case 0:
							table[count++] = decoded;
							if ((pos += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(pos);
								break;
							}
							STRINGS = table;
							break segments;
						default:
							table[count++] = decoded;
							if ((pos += chunkLength) < encodedLength) {
								chunkLength = encoded.charAt(pos);
								continue segments;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\u0004';
							pos = -1;
							break;
						}
						key = 65;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 99;
						break;
					case 3:
						mask = 19;
						break;
					case 4:
						mask = 29;
						break;
					case 5:
						mask = 117;
						break;
					default:
						mask = 124;
						break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}
}
