/*
 * Acts as a pipeline source that produces synthetic ensembles from a parameter set, which the user
 * edits in a two-tab Swing editor. Edits flow from the text fields through putParametersToTree,
 * which reads each value with a default and limits and writes it into parameters. On the first
 * shot, hasMoreEnsembles builds the creator's geometry and velocity model, then refills one shared
 * ensemble per shot, which nextEnsemble hands out. prepareSource must run before a pass, because
 * resetting shotIndex to zero is what triggers the rebuild. The shared state is ensemble,
 * shotIndex and syntheticCreator; every label, key and message comes from the strings table by
 * index.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listens to its own widgets, so checkbox, Enter-key and document events all funnel into
 * putParametersToTree.
 */
public class SyntheticEnsembleWorker extends EnsembleWorker_Base implements
		ItemListener, ActionListener, DocumentListener {
	/** set by the constructor; nothing reads it **/
	protected boolean multipleInputs;
	protected JTabbedPane tabbedPane = null;
	/**
	 * Set only by work and read back by output(0) and outputValid; it stays null until work has
	 * run.
	 */
	protected Ensemble outputEnsemble = null;

	/**
	 * A single instance is reused for every shot: it is cleared and refilled in place rather than
	 * replaced.
	 */
	protected Ensemble ensemble = new Ensemble();
	protected JLabel traceCountLabel = new JLabel(strings[0]);
	protected JLabel sampleCountLabel = new JLabel(strings[48]);
	protected JLabel sampleRateLabel = new JLabel(strings[28]);
	protected JLabel minSourceSpacingLabel = new JLabel(strings[59]);
	protected JLabel maxSourceSpacingLabel = new JLabel(strings[42]);
	protected JLabel minReceiverSpacingLabel = new JLabel(strings[49]);
	protected JLabel maxReceiverSpacingLabel = new JLabel(strings[44]);
	protected JLabel minDepthLabel = new JLabel(strings[45]);
	protected JLabel maxDepthLabel = new JLabel(strings[14]);
	protected JLabel layerVelocity1Label = new JLabel(strings[10]);
	protected JLabel layerVelocity2Label = new JLabel(strings[35]);
	protected JLabel layerVelocity3Label = new JLabel(strings[22]);
	protected JLabel nearOffsetLabel = new JLabel(strings[33]);
	protected JLabel offset2Label = new JLabel(strings[2]);
	protected JLabel offset3Label = new JLabel(strings[56]);
	protected JLabel farOffsetLabel = new JLabel(strings[9]);
	protected JLabel spacerLabel = new JLabel(" ");

	/**
	 * These initial texts match the defaults passed to the getters in editorWidget and the
	 * extractors in putParametersToTree.
	 */
	protected JTextField traceCount = new JTextField(Integer.toString(1000));
	protected JTextField sampleCount = new JTextField(Integer.toString(2000));
	protected JTextField sampleRate = new JTextField(Integer.toString(500));
	protected JTextField minSourceSpacing = new JTextField(Double.toString(100.0));
	protected JTextField maxSourceSpacing = new JTextField(Double.toString(800.0));
	protected JTextField minReceiverSpacing = new JTextField(Double
			.toString(100.0));
	protected JTextField maxReceiverSpacing = new JTextField(Double
			.toString(800.0));
	protected JTextField minDepth = new JTextField(Double.toString(100000.0));
	protected JTextField maxDepth = new JTextField(Double.toString(100000.0));
	protected JTextField layerVelocity1 = new JTextField(Double.toString(300.0));
	protected JTextField layerVelocity2 = new JTextField(Double.toString(300.0));
	protected JTextField layerVelocity3 = new JTextField(Double.toString(300.0));
	protected JTextField nearOffset = new JTextField(Double.toString(3000.0));
	protected JTextField offset2 = new JTextField(Double.toString(5000.0));
	protected JTextField offset3 = new JTextField(Double.toString(7000.0));
	protected JTextField farOffset = new JTextField(Double.toString(9000.0));
	/**
	 * Created anew on each editorWidget call; until then it is null, which is safe only because
	 * putParametersToTree bails out while tabbedPane is null.
	 */
	protected JTextField timeStepField;

	protected long startTime;
	/**
	 * Counts shots already produced in the current pass; zero means the geometry still has to be
	 * built.
	 */
	protected int shotIndex = 0;
	protected JCheckBox randomizeCheckBox = new JCheckBox();

	protected SyntheticCreator syntheticCreator;

	/**
	 * Flags the worker as a source that takes no input, so ensembles come from hasMoreEnsembles
	 * rather than from upstream data.
	 */
	public SyntheticEnsembleWorker() {
		try {
			title = strings[29];
			category = strings[55];
			description = strings[57];
			acceptsInput = false;
			multipleInputs = false;
			isSource = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID() {
		return strings[43];
	}

	/**
	 * Resetting the counter is the whole preparation; the next hasMoreEnsembles call sees zero and
	 * rebuilds the geometry and velocity model.
	 */
	@Override
	public boolean prepareSource() {
		try {
			shotIndex = 0;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}

	/**
	 * Returns true after filling ensemble with the next shot, and false when the shots are
	 * exhausted or any step throws, the exception having gone to ExceptionMonitor.
	 */
	@Override
	public boolean hasMoreEnsembles() {
		try {
			try {
				// Created lazily and kept across passes; only its geometry and model are rebuilt.
				if (syntheticCreator == null)
					syntheticCreator = new SyntheticCreator();
			} catch (Exception ex) {
				throw wrapException(ex);
			}

			try {
				// The geometry and model are built from parameters as they stand at this moment,
				// before this call's own putParametersToTree sync below.
				if (shotIndex == 0) {
					syntheticCreator.createGeometry(parameters);
					syntheticCreator.setVelocityModel(parameters);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}

			// With zero shots this returns false on the first call, and the ensemble is left
			// untouched.
			if (shotIndex >= syntheticCreator.shotCount())
				return false;

			// Shots are numbered from 1000, so the third shot (shotIndex 2) becomes ensemble 1002.
			int ensembleNumber = 1000 + shotIndex;
			// The previous shot's traces must be dropped first, because the same ensemble object
			// is filled again.
			ensemble.clearTraces(false);
			putParametersToTree(false);
			boolean addNoise = randomizeCheckBox.isSelected();
			syntheticCreator.createEnsemble(ensemble, ensembleNumber, addNoise);
			shotIndex++;
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	/**
	 * Hands back the shared ensemble that hasMoreEnsembles just filled; a caller must consume it
	 * before calling hasMoreEnsembles again.
	 */
	@Override
	public Ensemble nextEnsemble() {
		try {
			return ensemble;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			getParametersFromWidget();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget() {
		return true;
	}

	/**
	 * Builds a fresh tabbed pane on every call: the first tab holds counts, rate, spacings and
	 * depths; the second holds the randomize flag, time step, layer velocities and offsets.
	 */
	@Override
	public JComponent editorWidget() throws Exception {
		RefractionSession[] sessions = ProjectPathDialog.getProjects();

		JComponent component;
		try {
			// Each getter pairs a field with a key and the same default the field was created
			// with.
			parameters.int_get(traceCount, strings[46], 1000);
			parameters.int_get(sampleCount, strings[12], 2000);
			parameters.int_get(sampleRate, strings[62], 500);
			parameters.double_get(minSourceSpacing, strings[41], 100.0);
			parameters.double_get(maxSourceSpacing, strings[39], 800.0);
			parameters.double_get(minReceiverSpacing, strings[34], 100.0);
			parameters.double_get(maxReceiverSpacing, strings[25], 800.0);
			parameters.double_get(minDepth, strings[31], 100000.0);
			parameters.double_get(maxDepth, strings[40], 100000.0);
			parameters.double_get(layerVelocity1, strings[20], 300.0);
			parameters.double_get(layerVelocity2, strings[60], 300.0);
			parameters.double_get(layerVelocity3, strings[38], 300.0);
			parameters.double_get(nearOffset, strings[1], 3000.0);
			parameters.double_get(offset2, strings[3], 5000.0);
			parameters.double_get(offset3, strings[6], 7000.0);
			parameters.double_get(farOffset, strings[24], 9000.0);
			tabbedPane = new JTabbedPane();

			// The number passed as the grid's column count.
			int count = 3;
			GridLayoutWidget g;
			int i;
			g = new GridLayoutWidget(count, null);
			i = 0;
			g.addSimple(i++, traceCountLabel, traceCount);
			g.addSimple(i++, sampleCountLabel, sampleCount);
			g.addSimple(i++, sampleRateLabel, sampleRate);
			g.addSimple(i++, minSourceSpacingLabel, minSourceSpacing);
			g.addSimple(i++, maxSourceSpacingLabel, maxSourceSpacing);
			g.addSimple(i++, minReceiverSpacingLabel, minReceiverSpacing);
			g.addSimple(i++, maxReceiverSpacingLabel, maxReceiverSpacing);
			g.addSimple(i++, spacerLabel, spacerLabel);
			g.addSimple(i++, minDepthLabel, minDepth);
			g.addSimple(i++, maxDepthLabel, maxDepth);
			tabbedPane.add(g, strings[8]);

			{
				LinearLayoutWidget w = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

				// The checkbox state is read here but only written back in putParametersToTree,
				// under a different index.
				randomizeCheckBox.setSelected(parameters.bool_get(strings[26]));
				double timeStep;
				timeStep = parameters.double_get(strings[23], 2000.0);
				timeStepField = new JTextField(Double.toString(timeStep));
				// Pressing Enter in this field runs actionPerformed, which syncs the parameters
				// and broadcasts a change.
				timeStepField.addActionListener(this);
				w.addHorzPair(randomizeCheckBox, 0, new JLabel(strings[21]), 10);
				w.addHorzPair(new JLabel(strings[13]), 0, timeStepField, 10);

				g = w.createGridLayoutWidget(0, null, 0);
				i = 0;
				g.addSimple(i++, layerVelocity1Label, layerVelocity1);
				g.addSimple(i++, layerVelocity2Label, layerVelocity2);
				g.addSimple(i++, layerVelocity3Label, layerVelocity3);
				g.addSimple(i++, spacerLabel, spacerLabel);
				g.addSimple(i++, nearOffsetLabel, nearOffset);
				g.addSimple(i++, offset2Label, offset2);
				g.addSimple(i++, offset3Label, offset3);
				g.addSimple(i++, farOffsetLabel, farOffset);
				tabbedPane.add(w, strings[18]);
			}
			component = tabbedPane;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		// The flags are set only when getProjects returned a non-null array.
		if (sessions != null) {
			RefractionSession.setFlags(new int[2]);
		}
		return component;
	}

	@Override
	public void getParametersFromWidget() {
		try {
			putParametersToTree(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The 0.01 keeps the divisor nonzero when there are no shots and keeps a finished run just
	 * under 100, e.g. 10 of 10 shots gives 100*10/10.01 ≈ 99.9.
	 */
	@Override
	public double percentDone() {
		if (syntheticCreator != null) {
			return 100.0 * shotIndex / (0.01 + syntheticCreator.shotCount());
		}
		return 0.0;
	}

	/**
	 * Only records the ensemble as the single output; the catch would set workSucceeded false with
	 * the message.
	 */
	protected void work(Ensemble e) throws Exception {
		try {
			outputEnsemble = e;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount() {
		return 1;
	}

	/**
	 * Only index 0 exists, and it is valid once work has stored a non-null ensemble.
	 */
	public boolean outputValid(int index) throws Exception {
		try {
			if (index != 0)
				return false;
			return outputEnsemble != null;
		} catch (Exception ex) {
			throw wrapException(ex);
		}
	}

	/**
	 * Index 0 gets its own name; every other index falls back to a common one.
	 */
	public String outputName(int index) throws Exception {
		try {
			if (index != 0)
				return strings[7];
			return strings[63];
		} catch (Exception ex) {
			throw wrapException(ex);
		}
	}

	@Override
	public Ensemble output(int index) throws Exception {
		try {
			if (index != 0)
				return null;
			return outputEnsemble;
		} catch (Exception ex) {
			throw wrapException(ex);
		}
	}

	public void reloadEditorWidgetFromParams() {
	}

	/**
	 * Unlike the item and document handlers, this also broadcasts after syncing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			getParametersFromWidget();
			broadcast(this, strings[5]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		try {
			putParametersToTree(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		try {
			putParametersToTree(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		try {
			putParametersToTree(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads every field with a default and a lower and upper limit, then stores the values under
	 * their keys; passing true also broadcasts once everything is stored.
	 */
	public void putParametersToTree(boolean extract) {
		try {
			// Without a built editor there are no fields worth reading, and timeStepField would be
			// null, so parameters stay as they are.
			if (tabbedPane == null)
				return;
			int traceCountValue = Tools_Widget.extractInteger(traceCount, 1000,
					1, 1000000);
			int sampleCountValue = Tools_Widget.extractInteger(sampleCount, 2000,
					1, 3000000);
			int sampleRateValue = Tools_Widget.extractInteger(sampleRate, 500, 1,
					10000000);
			double minSourceSpacingValue = Tools_Widget.extractDouble(minSourceSpacing,
					100.0, 1.0, 1000.0);
			double maxSourceSpacingValue = Tools_Widget.extractDouble(maxSourceSpacing,
					800.0, 1.0, 10000.0);
			double minReceiverSpacingValue = Tools_Widget.extractDouble(
					minReceiverSpacing, 100.0, 1.0, 1000.0);
			double maxReceiverSpacingValue = Tools_Widget.extractDouble(
					maxReceiverSpacing, 800.0, 1.0, 10000.0);
			double minDepthValue = Tools_Widget.extractDouble(minDepth,
					100000.0, 0, Double.MAX_VALUE);
			double maxDepthValue = Tools_Widget.extractDouble(maxDepth,
					100000.0, 0, Double.MAX_VALUE);
			double layerVelocity1Value = Tools_Widget.extractDouble(layerVelocity1,
					300.0, 1.0, 1E8);
			double layerVelocity2Value = Tools_Widget.extractDouble(layerVelocity2,
					300.0, 1.0, 1E8);
			double layerVelocity3Value = Tools_Widget.extractDouble(layerVelocity3,
					300.0, 1.0, 1E8);
			double nearOffsetValue = Tools_Widget.extractDouble(nearOffset,
					3000.0, 50.0, 1E6);
			// Each offset's lower limit is the previous offset plus one, keeping the four in
			// increasing order; with near at 3000, offset2's floor is 3001, and with offset2 at
			// 5000, offset3's floor is 5001.
			double offset2Value = Tools_Widget.extractDouble(offset2, 5000.0,
					nearOffsetValue + 1, 1E6);
			double offset3Value = Tools_Widget.extractDouble(offset3, 7000.0,
					offset2Value + 1, 1E6);
			double farOffsetValue = Tools_Widget.extractDouble(farOffset, 9000.0,
					offset3Value + 1, 1E6);
			parameters.int_put(strings[32], traceCountValue);
			parameters.int_put(strings[61], sampleCountValue);
			parameters.int_put(strings[11], sampleRateValue);
			parameters.double_put(strings[15], minSourceSpacingValue);
			parameters.double_put(strings[16], maxSourceSpacingValue);
			parameters.double_put(strings[19], minReceiverSpacingValue);
			parameters.double_put(strings[30], maxReceiverSpacingValue);
			parameters.double_put(strings[53], minDepthValue);
			parameters.double_put(strings[52], maxDepthValue);
			boolean randomize = randomizeCheckBox.isSelected();
			parameters.bool_put(strings[58], randomize);
			double timeStep = Tools_Widget.extractDouble(timeStepField, 2000.0,
					0, 20000.0);

			// A failure here passes through wrapException unchanged to the outer catch, so it is
			// logged rather than thrown to the caller.
			try {
				parameters.double_put(strings[37], timeStep);
				parameters.double_put(strings[4], layerVelocity1Value);
				parameters.double_put(strings[47], layerVelocity2Value);
				parameters.double_put(strings[54], layerVelocity3Value);
				parameters.double_put(strings[50], nearOffsetValue);
				parameters.double_put(strings[17], offset2Value);
				parameters.double_put(strings[36], offset3Value);
				parameters.double_put(strings[27], farOffsetValue);

				if (extract)
					broadcast(this, strings[51]);
			} catch (Exception ex) {
				throw wrapException(ex);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns its argument as is, so each throw wrapException(ex) rethrows the original exception.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}

	/**
	 * Filled once by the static initializer; indexes into it are fixed throughout the class.
	 */
	private static final String[] strings;

	// Decodes the string table: two segments of length-prefixed chunks,
	// each character XORed with the segment key and a 7-entry mask.
	static {
		String[] decoded = new String[64];
		int index = 0;

		String data = "";
		int len = "".length();

		char chunkLength = '\n';
		int pos = -1;
		int key = 70;
		boolean secondSegment = false;
		if (len == 0) java.util.Arrays.fill(decoded, ""); else
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
				case 0:
					mask = 23;
					break;
				case 1:
					mask = 89;
					break;
				case 2:
					mask = 97;
					break;
				case 3:
					mask = 4;
					break;
				case 4:
					mask = 72;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 118;
					break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			decoded[index++] = new String(chars).intern();
			// After a chunk, pos points at the character holding the next chunk's length; at the
			// end of a segment the loop switches once to the second data and key, then stops.
			if ((pos += chunkLength) < len) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (secondSegment) {
				break;
			}
			data = "";
			len = "".length();
			chunkLength = '\b';
			pos = -1;
			key = 29;
			secondSegment = true;
		}
		strings = decoded;
	}
}
