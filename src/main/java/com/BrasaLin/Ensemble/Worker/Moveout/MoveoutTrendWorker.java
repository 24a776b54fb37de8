package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker extends EnsembleWorker_Base
		implements IParameterWidgetListener, Messenger.Listener, ActionListener {

	protected Ensemble inEnsemble = null;
	protected float[] floatData = null;

	protected LinearLayoutWidget layout;
	protected JCheckBox enableCheckBox;
	protected SliderWidget slider;

	public MoveoutTrendWorker() {
		try {
			title = STRINGS[4];
			category = STRINGS[5];
			description = STRINGS[6];
			acceptsInput = true;
			configurable = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String uniqueID() {
		return STRINGS[9];
	}

	public void handleMessenger(Messenger.Message message, Object source, Object param) {
		try {
			if (message == Messenger.Message.MoveoutTrendModified) {
				this.broadcast(this, STRINGS[2]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

	}

	public void handleParameterWidgetChanged(Object arg0) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == enableCheckBox) {
				getParametersFromWidget();
				broadcast(this, STRINGS[7]);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void getParametersFromWidget() {
		try {
			if (layout == null) {
				return;
			}

			if (enableCheckBox != null) {
				parameters.bool_put(STRINGS[8], enableCheckBox.isSelected());
			}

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
		try {
			inEnsemble = input;

			parameters.bool_get(STRINGS[3], false);
			RefractionSession.getInstance().getMoveoutTrend().apply(inEnsemble, true);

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
				return STRINGS[1];
			}
		} catch (Exception error) {
			throw error;
		}
		return STRINGS[0];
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
		String[] table = new String[10];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		if (encodedLength == 0) { java.util.Arrays.fill(table, ""); STRINGS = table; } else
		segments: while (true) {
			int key = 126;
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
							chunkLength = '\b';
							pos = -1;
							break;
						}
						key = 120;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7) {
					case 0:
						mask = 115;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 105;
						break;
					case 3:
						mask = 9;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 48;
						break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}
}
