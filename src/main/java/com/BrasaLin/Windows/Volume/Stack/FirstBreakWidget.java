/*
 * Builds a Swing panel whose selections drive first-break pick times and velocities written into
 * an ensemble's trace headers. buildInterpolator loads a table through WellTableLoader from the
 * current combo selections, copies three of its columns into arrays and fits a
 * VelocityInterpolator. applyCorrection builds that interpolator lazily and evaluates it at each
 * trace's x,y; computeWeightedPicks instead averages the loaded table rows with
 * inverse-square-distance weights. The table field is assigned only in buildInterpolator, so
 * computeWeightedPicks has data only after a build has run. Combo changes and survey reloads null
 * the cached interpolator so the next applyCorrection rebuilds it, while the checkbox, apply
 * button and sliders broadcast to getBroadcaster() listeners.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.VelocityInterpolator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.CancelCheck;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Well.WellTableLoader;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FirstBreakWidget extends LinearLayoutWidget implements
ListSelectionListener, ActionListener, GenericObjectListener.Listener, IParameterWidgetListener {
	/**
	 * Fires (this, null) when the enable checkbox, apply button or either slider changes;
	 * listeners decide what to recompute.
	 */
	public GenericObjectListener getBroadcaster() { return broadcaster; } protected GenericObjectListener broadcaster = new GenericObjectListener();

	protected JCheckBox enableCheckBox;

	protected ComboStringListWrapper surveyCombo;

	protected JButton refreshButton;

	protected ComboStringListWrapper lineCombo;

	protected ComboStringListWrapper offsetCombo;

	protected ComboStringListWrapper velocityCombo;

	protected SliderWidget referenceSlider;

	protected SliderWidget rangeSlider;

	protected RadioGroupWidget modeSelector;

	protected JButton applyButton;

	/**
	 * Last table loaded by buildInterpolator; null before any build or when loading fails.
	 * computeWeightedPicks reads it directly.
	 */
	protected Table_Abstract table;

	/**
	 * Velocity column name chosen at the last build; computeWeightedPicks uses it both as a header
	 * entry name and as a table column.
	 */
	protected String columnName;

	/**
	 * Cached fit; null means stale, and it is cleared by buildInterpolator itself, both reload
	 * methods and every combo event.
	 */
	protected VelocityInterpolator interpolator;

	protected DatabaseConnection getDatabase() {
		return VolumeProject.getInstance().getDatabase();
	}

	/**
	 * Does nothing unless the checkbox is ticked and the ensemble is non-null. Mode 1 with a
	 * non-empty cancel check replaces the range slider value with a per-trace factor from
	 * cancelCheck.getValue(x, y, reference); mode 2 replaces the formula with reference plus
	 * velocity.
	 */
	public void applyCorrection(Ensemble ensemble, String headerName) {
		int BK[] = VolumeStackPanel.getState(); try {
			if (!enableCheckBox.isSelected()) return;

			if (ensemble == null) return;

			try {
				if (interpolator == null) buildInterpolator();
			} catch (Exception ex) { throw ex; }

			// Still null when the build found no table or no rows, or failed; the headers are then
			// left untouched.
			if (interpolator == null) return;

			boolean applyReflectorCorrection = false;

			CancelCheck cancelCheck = RefractionSession.getInstance().getStackCatalog().getCancelCheck();

			try {
				if (modeSelector.getSelectedIndex() == 1) {

					if (cancelCheck != null) {

						if (cancelCheck.getCount() > 0) {

							applyReflectorCorrection = true;
						}
					}
				}
			} catch (Exception ex) { throw ex; }

			boolean applyVelocity2Correction;

			try {
				applyVelocity2Correction = modeSelector.getSelectedIndex() == 2;
			} catch (Exception ex) { throw ex; }

			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();

			// The plot data is cleared and re-registered under headerName so the plot shows only
			// the column written below.
			pickData.clear();
			pickData.add(headerName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

			EnsembleHeaderDictionary d = ensemble.dictionary();
			// addEntry returns the header column index; every trace is reset to NO_VALUE first, so
			// traces left unfilled by an early return read as no value.
			int pickTimeColumn = d.addEntry(labels[16], headerName, DataType.Float);
			int velocityColumn = ensemble.dictionary().addEntry(labels[10], labels[8], DataType.Float);

			for (int i=0; ; i++) {
				if (i >= ensemble.traceCount()) {
					table.column_indexOfColumn("");
					break;
				}
				try {
					ensemble.trace(i).header().putFloat(pickTimeColumn, RefractionSession.NO_VALUE);
					ensemble.trace(i).header().putFloat(velocityColumn, RefractionSession.NO_VALUE);
				} catch (Exception ex) { throw ex; }
				if (BK == null) break;
			}

			table.column_indexOfColumn("");
			table.column_indexOfColumn("");

			d = ensemble.dictionary();

			// Both dictionary entries must exist; otherwise the method returns with the headers
			// still at NO_VALUE.
			if (!d.containsEntry(labels[10], labels[21])) return;
			d = ensemble.dictionary();
			if (!d.containsEntry(labels[10], labels[6])) return;

			d = ensemble.dictionary();
			int xColumn = d.getEntryIndex(labels[10], labels[3]);
			d = ensemble.dictionary();
			int yColumn = d.getEntryIndex(labels[10], labels[11]);

			double reflectorDepth = referenceSlider.getDoubleValue();
			double velocityFactors = rangeSlider.getDoubleValue();

			for (int i=0; i<ensemble.traceCount(); i++) {
				Column_Abstract header = ensemble.trace(i).header();

				double x = header.getDouble(xColumn);
				double y = header.getDouble(yColumn);

				if (BK == null) return;

				if (applyReflectorCorrection) {
					velocityFactors = cancelCheck.getValue(x, y, reflectorDepth);
				}

				float velocity = interpolator.interpolate(x, y);

				// Example: reference 500, velocity 2000, factor 10000 gives 500 - 2000*2000/10000
				// = 100. A zero factor makes this double division infinite rather than throwing.
				double pickTime = reflectorDepth - 2000d * velocity / velocityFactors;

				if (applyVelocity2Correction) {
					// Mode 2 example: reference 500, velocity 2000 gives 2500.
					pickTime = reflectorDepth + velocity;
				}

				header.putDouble(velocityColumn, velocity);
				header.putDouble(pickTimeColumn, pickTime);

				if (BK == null) break;
			}

		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Unlike applyCorrection, this clears the plot and resets the headers to NO_VALUE before
	 * checking the checkbox, so a disabled widget still blanks these columns.
	 */
	public void computeWeightedPicks(Ensemble ensemble, String headerName) {
		int BK[] = VolumeStackPanel.getState(); try {
			if (ensemble == null) return;

			EnsembleFirstBreakPickPlotData pickData = ensemble.pickPlotData();
			pickData.clear();
			pickData.add(headerName, Color.black, 3, Java2D_PointSymbol.FilledSquare);

			EnsembleHeaderDictionary d = ensemble.dictionary();
			int pickTimeColumn = d.addEntry(labels[10], headerName, DataType.Float);

			int weightedPickColumn = ensemble.dictionary().addEntry(labels[10], labels[14], DataType.Float);
			int velocityColumn = ensemble.dictionary().addEntry(labels[10], columnName, DataType.Float);

			for (int i=0; ; i++) {
				if (i >= ensemble.traceCount()) {
					if (!enableCheckBox.isSelected()) return;
					break;
				}
				try {
					ensemble.trace(i).header().putFloat(pickTimeColumn, RefractionSession.NO_VALUE);
					ensemble.trace(i).header().putFloat(weightedPickColumn, RefractionSession.NO_VALUE);
					ensemble.trace(i).header().putFloat(velocityColumn, RefractionSession.NO_VALUE);
				} catch (Exception ex) { throw ex; }
				if (BK == null) break;
			}

			// Returns with headers blank until buildInterpolator has loaded a table with at least
			// one row.
			if (table == null) return;

			if (table.row_count() < 1) return;

			String xColumnName = "";
			int oet_x_index = table.column_indexOfColumn(xColumnName);
			String yColumnName = "";
			int oet_y_index = table.column_indexOfColumn(yColumnName);
			String pickColumnName = "";
			int oet_pick_index = table.column_indexOfColumn(pickColumnName);
			int oet_velocity_index = table.column_indexOfColumn(columnName);

			d = ensemble.dictionary();

			if (!d.containsEntry(labels[10], labels[3])) return;
			d = ensemble.dictionary();
			if (!d.containsEntry(labels[10], labels[11])) return;

			d = ensemble.dictionary();
			int xColumn = d.getEntryIndex(labels[10], labels[3]);
			d = ensemble.dictionary();
			int yColumn = d.getEntryIndex(labels[10], labels[11]);

			double reflectorDepth = referenceSlider.getDoubleValue();
			double velocityFactors = rangeSlider.getDoubleValue();

			int i = 0;
			traces: while (i < ensemble.traceCount()) {
				Column_Abstract header = ensemble.trace(i).header();

				double x = header.getDouble(xColumn);
				double y = header.getDouble(yColumn);

				// The tiny seed keeps the divisor nonzero without noticeably changing the
				// averages.
				double sum_w	= 1e-60;
				double sum_wa	= 0.0;
				double sum_wp	= 0.0;

				if (BK == null) return;

				// inverse squared-distance weighting over the table rows
				for (int row=0; row<table.row_count(); row++) {
					double dx = x - table.getDouble(row, oet_x_index);
					double dy = y - table.getDouble(row, oet_y_index);
					double pick = table.getDouble(row, oet_pick_index);
					double velocity = table.getDouble(row, oet_velocity_index);
					// Adding 1 keeps the weight finite when a row sits on the trace: dx=dy=0 gives
					// w=1, while dx=3, dy=4 gives d2=26 and w=1/676.
					double d2 = 1 + dx * dx + dy * dy;
					double w = 1d / d2;
					w *= w;

					sum_wa += w * velocity;
					sum_wp += w * pick;
					sum_w += w;

					if (BK == null) continue traces;
				}

				double weighted_velocity = sum_wa / sum_w;
				double weighted_pick = sum_wp / sum_w;

				// The same formula as in applyCorrection, with the weighted pick in place of the
				// interpolated velocity.
				double pickTime = reflectorDepth - 2000 * weighted_pick / velocityFactors;

				header.putDouble(velocityColumn, weighted_velocity);
				header.putDouble(weightedPickColumn, weighted_pick);
				header.putDouble(pickTimeColumn, pickTime);

				i++;
				if (BK == null) return;
			}

		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Resets both caches first, so any early return or exception leaves interpolator null and
	 * applyCorrection skips its work.
	 */
	protected void buildInterpolator() {
		int BK[] = VolumeStackPanel.getState(); try {
			interpolator = null;

			table = null;

			String survey = surveyCombo.getSelectedString();
			String line = lineCombo.getSelectedString();
			String offsetColumnName = offsetCombo.getSelectedString();
			columnName = velocityCombo.getSelectedString();

			table = WellTableLoader.load(survey, line, offsetColumnName, columnName);
			if (table == null) return;

			int n = table.row_count();
			if (n < 1) return;

			int xColumn,yColumn,zColumn;
			String xColumnName = "";
			xColumn = table.column_indexOfColumn(xColumnName);
			String yColumnName = "";
			yColumn = table.column_indexOfColumn(yColumnName);
			String zColumnName = "";
			zColumn = table.column_indexOfColumn(zColumnName);

			double x[] = new double[n];
			double y[] = new double[n];
			double z[] = new double[n];

			for (int i=0; ; i++) {
				if (i >= n) {
					// The interpolator is created only after all n rows are copied.
					interpolator = new VelocityInterpolator();
					interpolator.setData(x, y, z);
					break;
				}
				try {
					x[i] = table.getDouble(i, xColumn);
					y[i] = table.getDouble(i, yColumn);
					z[i] = table.getDouble(i, zColumn);
				} catch (Exception ex) { throw ex; }
				if (BK == null) break;
			}

			// The fit radius is 200, or 500 when the session uses feet.
			double dr = 200d;

			if (RefractionSession.getInstance().units_feet()) {
				dr = 500;
			}

			// Extrapolation is enabled before fitting.
			interpolator.extrapolate = true;
			interpolator.fit(2000, dr, true);

		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Preferred selections are set before reloadSurveyList fills the combos, so they can be
	 * applied once the lists arrive. Mode index 1 is selected by default.
	 */
	public FirstBreakWidget() {
		super(Direction.Vertical, 3, null);

		enableCheckBox = new JCheckBox(labels[5]);
		surveyCombo = new ComboStringListWrapper();
		refreshButton = new JButton(labels[23]);
		lineCombo = new ComboStringListWrapper();
		offsetCombo = new ComboStringListWrapper();
		velocityCombo = new ComboStringListWrapper();

		try {
			String title = labels[12];
			JLabel titleLabel = new JLabel(title);
			titleLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			addComponent(titleLabel, 0);
			createGapLabel(12);
			addComponent(enableCheckBox, 0);
			enableCheckBox.addActionListener(this);

			GridLayoutWidget grid = createGridLayoutWidget(0, labels[9], 0);
			int row = 0;

			grid.addSimple(row++, new JLabel(labels[2]), surveyCombo);
			grid.addSimple(row++, new JLabel(" "), refreshButton);
			refreshButton.addActionListener(this);

			grid.addSimple(row++, new JLabel(labels[25]), lineCombo);
			grid.addSimple(row++, new JLabel(labels[22]), offsetCombo);
			grid.addSimple(row++, new JLabel(labels[1]), velocityCombo);

			surveyCombo.listener().addListener(this);
			lineCombo.listener().addListener(this);
			offsetCombo.listener().addListener(this);
			velocityCombo.listener().addListener(this);

			lineCombo.setPreferredSelected(labels[15]);
			offsetCombo.setPreferredSelected(labels[13]);
			velocityCombo.setPreferredSelected(labels[19]);

			referenceSlider = new SliderWidget(this, null, labels[7], 0, 500d, 0d, 4000d);
			addComponent(referenceSlider, 0);

			modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical,
				labels[20], labels[24], labels[17], labels[0]);
			modeSelector.selectIndex(1);
			addComponent(modeSelector, 0);
			modeSelector.getListener().addListener(this);

			rangeSlider = new SliderWidget(this,
				null, labels[18], 0, 10000d, 100d, 15000d);
			addComponent(rangeSlider, 0);

			applyButton = createButton(labels[4], this, 0);

			addStretch(10);

			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			reloadSurveyList();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Clears the cache, lists the project database's tables into the survey combo, then refreshes
	 * the column combos for the selected survey.
	 */
	public void reloadSurveyList() {
		try {
			interpolator = null;

			ArrayList<String> survey = getDatabase().getTableNames();
			surveyCombo.setStringArray(survey);

			reloadLineLists();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Returns without change when no survey is selected; otherwise one column list feeds all three
	 * combos and the cache is cleared.
	 */
	public void reloadLineLists() {
		try {
			String survey = surveyCombo.getSelectedString();
			if (survey == null) return;
			if (survey.length() < 1) return;

			ArrayList<String> columnNames = getDatabase().getColumnNames(survey);

			lineCombo.setStringArray(columnNames);
			offsetCombo.setStringArray(columnNames);
			velocityCombo.setStringArray(columnNames);

			interpolator = null;
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Slider changes are only broadcast; they do not clear the interpolator because the fit does
	 * not read them.
	 */
	public void handleParameterWidgetChanged(Object source) {
		try {
			broadcaster.broadcast(this, null);
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == refreshButton) {
				reloadSurveyList();
			} else if (e.getSource() == enableCheckBox) {
				broadcaster.broadcast(this, null);
			} else if (e.getSource() == applyButton) {
				broadcaster.broadcast(this, null);
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void handleGenericObjectListener(Object source, Object object) {
		try {
			if (source == surveyCombo) {
				reloadLineLists();

				interpolator = null;

			} else if (source == lineCombo) {
				interpolator = null;
			} else if (source == offsetCombo) {
				interpolator = null;
			} else if (source == velocityCombo) {
				interpolator = null;
			}

		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * Filled once by the static block below; indices are shared across the constructor and both
	 * compute methods.
	 */
	private static final String[] labels;

	// Decodes the two packed label strings; the second uses another seed.
	static {
		String[] result = new String[26];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 43;
		int seed = 10;
		boolean secondPart = false;
		int pos = -1;
		// If the packed text has no characters, the loop is skipped and every slot is filled, so
		// no entry stays null.
		if (packedLength == 0) java.util.Arrays.fill(result, ""); else
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
				case 0: key = 40; break;
				case 1: key = 35; break;
				case 2: key = 7; break;
				case 3: key = 20; break;
				case 4: key = 32; break;
				case 5: key = 25; break;
				default: key = 40; break;
				}
				// Each character is XORed with the seed combined with a key that repeats every
				// seven positions.
				chars[k] = (char) (chars[k] ^ (seed ^ key));
			}
			result[count++] = new String(chars).intern();
			// The character right after a chunk gives the next chunk's length; the pos++ at the
			// loop top then skips over it.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// The first exhausted string switches to the second one, with chunk length 38 and seed
			// 127; the second one ends the loop.
			if (secondPart) break;
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 38;
			seed = 127;
			pos = -1;
		}
		labels = result;
	}
}
