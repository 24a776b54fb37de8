/*
 * Adds a named pick to an ensemble as one processing step, and offers a two-tab Swing editor for
 * its settings. The parameter store is the shared state. Widget listeners call saveParameters,
 * which copies widget values into the store and may broadcast the change. work reads its settings
 * back from the store, applies the pick and keeps the ensemble as the single output. Every label,
 * key and default comes from the strings table by index, and the static initializer fills that
 * table before any constructor can run.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Ensemble_Base;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class PickerWorker2 extends EnsembleWorker_Base
	implements IParameterWidgetListener, ActionListener, ItemListener
{
	/**
	 * The title is assigned once before the try, so it has a value even if a later step throws.
	 * Failures are logged rather than thrown.
	 */
	public PickerWorker2()
	{
		title = strings[0];
		try
		{
			visible = true;
			title = strings[14];
			category = strings[41];
			description = strings[25];
			configurable = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String uniqueID()
	{
		return strings[7];
	}

	/**
	 * This is the slider's callback, because the slider was given this object as its listener.
	 * Passing true makes saveParameters broadcast the change.
	 */
	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			saveParameters(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Copies widget values into the parameters without broadcasting. Before the editor has been
	 * built there is nothing to read, so it returns early.
	 */
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			if (null == tabs)
				return;
			saveParameters(false);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}

	/**
	 * work sets this to the input ensemble itself. It stays null until work runs, and outputValid
	 * and output report it at index 0.
	 */
	protected Ensemble outputEnsemble = null;
	protected float[] data = null;
	protected JTabbedPane tabs;
	protected SliderWidget sizeSlider;
	protected JTextField valueField;
	protected JComboBox<String> typeCombo;
	protected JComboBox<String> nameCombo;
	protected JButton actionButton;
	protected JCheckBox flagCheckBox;
	protected JTextField minField;
	protected JTextField maxField;
	/**
	 * These public copies are re-read from the store on each saveParameters call. When its key is
	 * absent, maxValue defaults to 1000000.
	 */
	public boolean checked = false;
	public double minValue = 0;
	public double maxValue = 0;
	/** whether the last work added picks to its ensemble, and their name */
	protected boolean pickAdded = false;
	protected String addedPickName = null;

	/**
	 * Builds the widgets once and caches them in tabs, so later calls return the same component.
	 * Exceptions are logged and then rethrown to the caller.
	 */
	@Override
	public JComponent editorWidget()
		throws Exception
	{
		int[] sharedState = RefractionPickWorker.getSharedState();
		try
		{
			if (null == tabs)
			{
				RefractionSession session = RefractionSession.getInstance();
				// A worker inside a Processing sequence counts as batch. Here that changes the
				// action button's text, and in work it suppresses the red plot overlay.
				boolean batch = sequence != null && sequence.sequenceType == EnsembleWorker_Sequence.SequenceType.Processing;
				String actionDescription = strings[38];

				final int LW = 3;
				final int centerAlign = 0;
				final int rightAlign = 10;

				tabs = new JTabbedPane();
				LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, LW, null);

				tabs.addTab(strings[10], linear);
				JLabel mainLabel = new JLabel(strings[43]);
				mainLabel.setBorder(BorderFactory.createRaisedBevelBorder());
				linear.addComponent(mainLabel, centerAlign);
				// The slider starts from the stored size, or 20 when the key is absent, within a
				// range of 0.1 to 100. Its range is then locked.
				double sizePct = parameters.double_get(strings[36], 20.0);
				sizeSlider = new SliderWidget(this, null, strings[40], 0, sizePct, 0.1, 100.0);
				sizeSlider.setRangeLocked(true);
				Tools_FontChanger.changeSizeOfFont(sizeSlider, -1, null, true);
				linear.addComponent(sizeSlider, centerAlign);
				typeCombo = new JComboBox<String>();
				nameCombo = new JComboBox<String>();
				typeCombo.addItem(strings[35]);
				typeCombo.addItem(strings[24]);
				typeCombo.addItem(strings[2]);
				typeCombo.addItem(strings[33]);
				typeCombo.addItem(strings[27]);
				typeCombo.addItem(strings[18]);
				nameCombo.addItem(strings[35]);
				nameCombo.addItem(strings[24]);
				nameCombo.addItem(strings[8]);
				nameCombo.addItem(strings[47]);
				nameCombo.addItem(strings[48]);
				nameCombo.addItem(strings[23]);
				String sigType = parameters.string_get(strings[16], strings[8]);
				String pickName = parameters.string_get(strings[4], strings[35]);
				// For a non-editable JComboBox, a stored value that is not in the list leaves the
				// current selection unchanged.
				typeCombo.setSelectedItem(sigType);
				nameCombo.setSelectedItem(pickName);
				// The listeners are attached only after the initial selection, so filling the
				// combos does not fire saveParameters.
				typeCombo.addActionListener(this);
				nameCombo.addActionListener(this);
				LinearLayoutWidget grid = linear.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,
						strings[19], 0);
				LinearLayoutWidget rowLayout = grid.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,
						null, 0);
				rowLayout.addComponent(new JLabel(strings[3]), 0);
				rowLayout.addComponent(typeCombo, rightAlign);
				rowLayout = grid.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,
						null, 0);
				rowLayout.addComponent(new JLabel(strings[44]), 0);
				rowLayout.addComponent(nameCombo, rightAlign);
				String text = "";
				// In batch mode the button shows a separate label while RefractionPickWorker
				// reports shared state. It falls back to the action description when that state is
				// null, and outside batch it always shows the action description.
				if (batch)
				{
					text = strings[9];
					if (null == sharedState)
						text = actionDescription;
				}
				else
					text = actionDescription;
				actionButton = linear.createButton(text, this, 0);

				linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, LW, null);
				tabs.addTab(strings[34], linear);
				int rr = 0;
				GridLayoutWidget agrid = linear.createGridLayoutWidget(0, strings[12],
						0);
				flagCheckBox = new JCheckBox(strings[6]);
				// The check box and the min and max fields get no listeners. Their values reach
				// the parameters only when another widget, or getParametersFromWidget, triggers a
				// save.
				flagCheckBox.setSelected(parameters.bool_get(strings[1], false));
				agrid.addComponent(flagCheckBox, rr, 1, 1.0, 10.0);
				rr++;
				minField = new JTextField(parameters.string_get(strings[5], ""));
				maxField = new JTextField(parameters.string_get(strings[26], strings[46]));
				agrid.addSimple(rr++, new JLabel(strings[42]), minField);
				agrid.addSimple(rr++, new JLabel(strings[11]), maxField);
				linear.addStretch(10);
				Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
			}
			return tabs;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void resetFlag()
	{
		try
		{
			parameters.bool_put(strings[39], true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Returns early until editorWidget has built the widgets, since each field read below is null
	 * before then. The public fields are re-read from the store after the writes, so they hold
	 * stored values. Only a true argument broadcasts, which lets the listener paths notify others
	 * while getParametersFromWidget stays silent.
	 */
	protected void saveParameters(boolean fromWidgetToParams)
	{
		try
		{
			if (null == tabs)
				return;
			parameters.double_put(strings[36], sizeSlider.getDoubleValue());
			// If a combo has no selection, toString throws here. The catch below logs it, and the
			// remaining writes are skipped.
			parameters.string_put(strings[16], typeCombo.getSelectedItem().toString());
			parameters.string_put(strings[4], nameCombo.getSelectedItem().toString());
			parameters.bool_put(strings[45], flagCheckBox.isSelected());
			// Tools_Widget.extractDouble parses the field text with the arguments 0.0, 0.0 and
			// 1000000.0.
			parameters.double_put(strings[15], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1000000.0));
			parameters.double_put(strings[21], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1000000.0));
			this.checked = parameters.bool_get(strings[1], false);
			this.minValue = parameters.double_get(strings[5], 0);
			this.maxValue = parameters.double_get(strings[26], 1000000);
			if (fromWidgetToParams)
				broadcast(this, strings[22]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected String title;

	/**
	 * Falls back to the same default as the name combo's first entry. On error it logs and returns
	 * an empty string.
	 */
	@Override
	public String getColumnName()
	{
		try
		{
			return parameters.string_get(strings[4], strings[35]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return "";
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			saveParameters(true);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * The action button only broadcasts a request and saves nothing. The only other sources
	 * registered here are the two combos, and those save and broadcast.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (actionButton == e.getSource())
				broadcast(this, strings[32]);
			else
			{
				saveParameters(true);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Clamps the stored percentage to 0.1..100 and scales it by the float constant 0.01f. For
	 * example, 250 clamps to 100 and gives about 1.0, while 20 gives about 0.2, slightly off
	 * because of float precision. The pick is applied to the ensemble in place and registered as
	 * required. Outside batch it is also plotted as red filled ovals of size 9. Failures are
	 * logged and recorded in workSucceeded and errorMessage rather than thrown.
	 */
	protected void work(Ensemble ensemble)
		throws Exception
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			boolean batch = sequence != null && sequence.sequenceType == EnsembleWorker_Sequence.SequenceType.Processing;
			// This is stored before the pick is applied, so the output stays available even if
			// applying fails.
			outputEnsemble = ensemble;
			double pctValue = parameters.double_get(strings[37], 20.0);
			pctValue = Math.max(pctValue, 0.1);
			pctValue = Math.min(pctValue, 100.0);
			String signalType = parameters.string_get(strings[30], strings[13]);
			String pickName = parameters.string_get(strings[20], strings[29]);
			parameters.bool_get(strings[28], false);
			double calculatedValue = pctValue * 0.01f;
			try
			{
				Ensemble_Base.applyPick(ensemble, signalType, pickName, (float)calculatedValue);
				ensemble.pickPlotData().addRequiredPick(pickName);
				if (false == batch)
					ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
			}
			catch (Exception ex)
			{
				throw Unwrap(ex);
			}
			// These are set only after the pick and plot calls succeed, and nothing here resets
			// them. After a failed run they still describe an earlier successful one.
			pickAdded = true;
			addedPickName = pickName;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}

	public int outputCount()
	{
		return 1;
	}

	/**
	 * Returns true only for index 0, and only once work has stored an ensemble.
	 */
	public boolean outputValid(int index)
		throws Exception
	{
		try
		{
			if (0 != index)
				return false;
			if (null == outputEnsemble)
				return false;
			return true;
		}
		catch (Exception ex)
		{
			throw Unwrap(ex);
		}
	}

	/**
	 * Index 0 has its own name, and every other index gets the fallback entry.
	 */
	public String outputName(int index)
		throws Exception
	{
		try
		{
			if (0 == index)
				return strings[31];
		}
		catch (Exception ex)
		{
			throw Unwrap(ex);
		}
		return strings[17];
	}

	/**
	 * Returns the same ensemble object that work received, as modified in place.
	 */
	@Override
	public Ensemble output(int index)
		throws Exception
	{
		try
		{
			if (0 == index)
				return outputEnsemble;
			return null;
		}
		catch (Exception ex)
		{
			throw Unwrap(ex);
		}
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	private static Exception Unwrap(Exception ex)
	{
		return ex;
	}

	/**
	 * The static initializer below fills this with 49 entries, and every index used in this class
	 * is below 49.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static
	{
		String[] decoded = new String[49];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '"';
		int pos = -1;
		if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true)
		{
			int key = 68;
			pos++;
			// Each entry is a chunk whose length is taken from the character that precedes it. Its
			// characters are changed in place by XOR with a key, combined with a mask that cycles
			// every 7 positions.
			String chunk = encoded.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int i = 0;
				while (true)
				{
					if (chars.length <= i)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < encodedLength)
							{
								chunkLength = encoded.charAt(pos);
								break;
							}
							strings = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < encodedLength)
							{
								chunkLength = encoded.charAt(pos);
								continue outer;
							}
							encoded = "";
							encodedLength = "".length();
							chunkLength = '\t';
							pos = -1;
							break;
						}
						key = 77;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (i % 7)
					{
					case 0:
						mask = 53;
						break;
					case 1:
						mask = 88;
						break;
					case 2:
						mask = 17;
						break;
					case 3:
						mask = 74;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 19;
						break;
					default:
						mask = 60;
						break;
					}
					chars[i] = (char)(chars[i] ^ (key ^ mask));
					i++;
				}
			}
		}
	}
}
