package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/** Worker that passes its input ensemble through and configures a stack
 * accumulator on it from the size, step and count parameters.
 */
public class StackingWorker extends EnsembleWorker_Base implements
		IParameterWidgetListener, ActionListener, ItemListener {

	protected com.BrasaLin.Stack.StackAccumulator stack = 
			new com.BrasaLin.Stack.StackAccumulator();
	protected Ensemble outputEnsemble = null; 
	protected float[] samples = null; 

	protected LinearLayoutWidget editorPanel; 
	protected JTextField sizeField;
	protected JTextField stepField;
	protected JTextField countField;

	private static final String[] STRINGS;

	// Decodes the packed string table in chunks, each preceded by its length.
	static {
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0004';
		int offset = -1;
		if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		outer: while (true) {
			int key = 91;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				while (true) {
					if (charCount <= pos) {
						String value = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((offset += chunkLength) < packedLength) {
									chunkLength = packed.charAt(offset);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u000f';
								offset = -1;
								break;
						}
						key = 56;
						offset++;
						chunk = packed.substring(offset, offset + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (pos % 7) {
						case 0:
							mask = 31;
							break;
						case 1:
							mask = 124;
							break;
						case 2:
							mask = 10;
							break;
						case 3:
							mask = 76;
							break;
						case 4:
							mask = 22;
							break;
						case 5:
							mask = 24;
							break;
						default:
							mask = 82;
							break;
					}
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					pos++;
				}
			}
		}
	}

	public StackingWorker() {
		try {
			this.title = STRINGS[11];
			this.category = STRINGS[2];
			this.description = STRINGS[6];
			this.configurable = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public @Override String uniqueID() {
		return STRINGS[16];
	}

	public void handleParameterWidgetChanged(Object source) {
		try {
			applyParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Pushes the editor fields into the parameters, if the editor exists. */
	public @Override void getParametersFromWidget() {
		try {
			if (editorPanel == null) {
				return; 
			}
			applyParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public @Override boolean hasEditorWidget() {
		return true;
	}

	/** Creates the editor GUI on first call and returns it. */
	public @Override JComponent editorWidget() throws Exception {
		try {
			if (editorPanel == null) {
				RefractionSession session = 
						RefractionSession.getInstance();
				RefractionSession.init();
				editorPanel = new LinearLayoutWidget(
						LinearLayoutWidget.Direction
						.Vertical, 0, null);
				int debiasMultipleStacks = parameters.int_get(STRINGS[15],2);
				double stackingSourceStackSize = parameters.double_get(STRINGS[5],48.0);
				double stackingDestinationStackSize = parameters.double_get(STRINGS[8],16.0);
				
				sizeField = new JTextField(Double.toString(stackingSourceStackSize));
				stepField = new JTextField(Double.toString(stackingDestinationStackSize));
				countField = new JTextField(Integer.toString(debiasMultipleStacks));
				sizeField.addActionListener(this);
				stepField.addActionListener(this);
				countField.addActionListener(this);				
				GridLayoutWidget panel = editorPanel.
						createGridLayoutWidget(3, 0); 
				int h = 0;
				panel.addSimple(h++, new JLabel(STRINGS[7]), sizeField);
				panel.addSimple(h++, new JLabel(STRINGS[4]), stepField);
				panel.addSimple(h++, new JLabel(STRINGS[10]), countField);
				
				editorPanel.addStretch(10); 

				Tools_FontChanger.changeSizeOfFont(editorPanel, -2, null, true);
			}						
			return editorPanel; 
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	
	/** Pushes field contents into the parameter tree. */
	protected void applyParameters() {
		try {
			int stackCount = Tools_Widget.extractInteger(countField, 1, 1, 10);
			parameters.int_put(STRINGS[12], stackCount);
			
			double windowSize = Tools_Widget.extractDouble(sizeField, 100.0, 32.0, 500.0);
			parameters.double_put(STRINGS[18], windowSize);
			double windowStep = Tools_Widget.extractDouble(stepField, 8.0, 4.0, 64.0);
			parameters.double_put(STRINGS[9], windowStep);
			broadcast(StackingWorker.this, STRINGS[1]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public @Override String getColumnName() {
		try {
			String p = parameters.string_get(STRINGS[0], ""); 
			return STRINGS[13] + p; 
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return "";
	}

	public @Override void itemStateChanged(ItemEvent arg0) {
		try {
			applyParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}	
	public @Override void actionPerformed(ActionEvent arg0) {
		try {
			applyParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Keeps the input as output and configures the stack from the parameters;
	 * the step is limited to half the stack size. */
	protected void work(Ensemble input) throws Exception {
		try {
			outputEnsemble = input;
			int stackCount = parameters.int_get(STRINGS[15],2);
			double windowSize = parameters.double_get(STRINGS[5],48.0);
			double windowStep = parameters.double_get(STRINGS[8],16.0);
			double sampleSelectPercentOffset = parameters.double_get(STRINGS[17],0.0);
			
			windowStep = Math.min(windowStep,windowSize/2);
			
			stack.configure(input, stackCount, (float)windowSize, (float)windowStep);
			stack.setOffset(sampleSelectPercentOffset);
					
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
			return outputEnsemble != null; 
		} catch (Exception e) { throw e; }
	}

	public String outputName(int index) throws Exception {
		try {
			if (index == 0) {
				return STRINGS[3]; 
			}
		} catch (Exception e) { throw e; }
		return STRINGS[14]; 
	}

	public @Override Ensemble output(int index) throws Exception {
		try {
			if (index == 0) {
				return outputEnsemble; 
			}
		} catch (Exception e) { throw e; }
		return null; 
	}

	public void reloadEditorWidgetFromParams() {}
}
