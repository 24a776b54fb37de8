package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Java2D.RenderMode.AxisDirection;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.LineStyle;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class SeriesSelectorPane extends JSplitPane implements ActionListener,
		GenericObjectListener.Listener, ItemListener,
		ApplicationFrameListener {
	protected ArrayList<SeriesRow> rows = new ArrayList<SeriesRow>();
	protected LineStyle secondSeriesStyle = new LineStyle();
	protected LineStyle firstSeriesStyle = new LineStyle();
	protected JTextField rangeField = new JTextField("");
	protected JComboBox<String> countCombo = new JComboBox<String>();
	protected ComboStringListWrapper selectorCombo = new ComboStringListWrapper();
	protected JButton loadButton;
	protected JButton runButton;
	protected int rowCount = 5;
	protected ChartPanel chartPanel;
	private static final String[] labels;

	static {
		// labels are stored XOR-encoded in two packed segments
		String[] decoded = new String[21];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u000f';
		int position = -1;
		int key = 91;
		boolean lastSegment = false;
		if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength)
					.toCharArray();
			for (int n = 0; n < chars.length; n++) {
				int mask;
				switch (n % 7) {
				case 0:
					mask = 48;
					break;
				case 1:
					mask = 43;
					break;
				case 2:
					mask = 34;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 46;
					break;
				case 5:
					mask = 5;
					break;
				default:
					mask = 121;
					break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastSegment) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			key = 123;
			lastSegment = true;
		}
		labels = decoded;
	}

	public SeriesSelectorPane() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {
			chartPanel = new ChartPanel(rowCount);
			chartPanel.setPlotCount(3);
			chartPanel.setShowLegend(false);
			this.setLeftComponent(buildControlPanel());
			this.setRightComponent(chartPanel);
			loadSeriesNames();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public String getFrameTitle() {
		return labels[18];
	}

	@Override
	public String getFrameName() {
		return labels[17];
	}

	@Override
	public String getFrameDescription() {
		return labels[5];
	}

	@Override
	public boolean isFrameEnabled() {
		return false;
	}

	protected JComponent buildControlPanel() {
		boolean flowEnabled = RefractionSession.getFlags() == null;
		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical, 0, null);
			loadButton = panel.createButton(labels[15], this, 0);
			runButton = panel.createButton(labels[10], this, 0);
			GridLayoutWidget grid = panel.createGridLayoutWidget(0, labels[2],
					0);
			int row = 0;
			grid.addSimple(row++, new JLabel(labels[9]), countCombo);
			grid.addSimple(row++, new JLabel(labels[0]), selectorCombo);
			grid.addSimple(row++, new JLabel(labels[16]), rangeField);
			grid.addSimple(row++, new JLabel(labels[1]), secondSeriesStyle);
			grid.addSimple(row++, new JLabel(labels[6]), firstSeriesStyle);
			selectorCombo.setPreferredSelected(labels[19]);
			selectorCombo.listener().addListener(this);
			countCombo.addItemListener(this);
			grid = panel.createGridLayoutWidget(0, labels[20], 0);
			for (int i = 0; i < rowCount; i++) {
				countCombo.addItem(Integer.toString(i + 1));
				SeriesRow seriesRow = new SeriesRow(this, this);
				grid.addSimple(i, seriesRow.nameCombo, seriesRow.firstCheck,
						seriesRow.secondCheck, 10, 0, 0);
				seriesRow.secondCheck.setSelected(true);
				seriesRow.firstCheck.setSelected(true);
				rows.add(seriesRow);
				// without the flow flag only the first row is built
				if (!flowEnabled) {
					return panel;
				}
			}
			countCombo.setSelectedIndex(2);
			panel.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
			return panel;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void renderCharts() {
		boolean flowEnabled = RefractionSession.getFlags() == null;
		try {
			for (int i = 0; i <= countCombo.getSelectedIndex(); i++) {
				renderSeries(i);
				// without the flow flag only the first chart is rendered
				if (!flowEnabled) {
					return;
				}
			}
			chartPanel.refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void renderSeries(int index) {
		try {
			RefractionSession session = RefractionSession.getInstance();
			SeriesRow row = rows.get(index);
			PlotPainter painter = chartPanel.getPainter(index);
			painter.getRenderMode().setAxisDirection(AxisDirection.Normal);
			painter.resetView();
			String selector = selectorCombo.getSelectedString();
			String name = row.nameCombo.getSelectedString();
			if (row.firstCheck.isSelected()) {
				painter.addPaintable(new GridPaintable(), -9999);
				String sql = String.format(labels[12], selector, name,
						labels[7], labels[13]);
				Table_Abstract table = session.getDatabaseConnection().queryTable(
						labels[13], sql, Pecos.C);
				row.firstSeries = new PointLayer();
				row.firstSeries.visible = true;
				row.firstSeries.setTable(table);
				row.firstSeries.setXColumn(selector);
				row.firstSeries.setYColumn(name);
				row.firstSeries.symbolSize = Tools_Widget.extractInteger(
						rangeField, 3, 1, 500);
				row.firstSeries.style = firstSeriesStyle.getStyle();
				row.firstSeries.color = Color.RED;
				painter.addPaintable(row.firstSeries, -9999);
			}
			if (row.secondCheck.isSelected()) {
				String sql = String.format(labels[4], selector, name,
						labels[3], labels[14]);
				Table_Abstract table = session.getDatabaseConnection().queryTable(
						labels[14], sql, Pecos.C);
				row.secondSeries = new PointLayer();
				row.secondSeries.visible = true;
				row.secondSeries.setTable(table);
				row.secondSeries.setXColumn(selector);
				row.secondSeries.setYColumn(name);
				row.secondSeries.symbolSize = Tools_Widget.extractInteger(
						rangeField, 3, 3, 21);
				row.secondSeries.style = secondSeriesStyle.getStyle();
				row.secondSeries.color = Color.BLUE;
				painter.addPaintable(row.secondSeries, -9999);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void loadSeriesNames() {
		boolean flowEnabled = RefractionSession.getFlags() == null;
		try {
			DatabaseConnection database = RefractionSession.getInstance().getDatabaseConnection();
			ArrayList<String> names = database.commonColumns(labels[11],
					labels[8]);
			for (SeriesRow row : rows) {
				row.nameCombo.setStringArray(names);
				// without the flow flag only the first row is filled
				if (!flowEnabled) {
					return;
				}
			}
			selectorCombo.setStringArray(names);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object object) {
	}

	protected class SeriesRow {
		public JCheckBox firstCheck;
		public JCheckBox secondCheck;
		public ComboStringListWrapper nameCombo;
		protected PointLayer firstSeries;
		protected PointLayer secondSeries;
		private static final String[] labels;

		static {
			// checkbox labels are stored XOR-encoded
			String[] decoded = new String[2];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u0003';
			int position = -1;
			if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
			while (true) {
				position++;
				char[] chars = packed.substring(position,
						position + chunkLength).toCharArray();
				for (int n = 0; n < chars.length; n++) {
					int mask;
					switch (n % 7) {
					case 0:
						mask = 61;
						break;
					case 1:
						mask = 111;
						break;
					case 2:
						mask = 62;
						break;
					case 3:
						mask = 47;
						break;
					case 4:
						mask = 60;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 57;
						break;
					}
					chars[n] = (char) (chars[n] ^ (13 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((position += chunkLength) < packedLength) {
					chunkLength = packed.charAt(position);
					continue;
				}
				break;
			}
			labels = decoded;
		}

		public SeriesRow(ActionListener actionListener,
				GenericObjectListener.Listener objectListener) {
			boolean traceEnabled = RefractionSession.getFlags() != null;
			firstCheck = new JCheckBox(labels[1]);
			secondCheck = new JCheckBox(labels[0]);
			nameCombo = new ComboStringListWrapper();
			firstCheck.addActionListener(actionListener);
			secondCheck.addActionListener(actionListener);
			nameCombo.listener().addListener(objectListener);
			if (traceEnabled) {
				RefractionSession.setFlags(new int[3]);
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (e.getSource() == countCombo) {
				chartPanel.setPlotCount(countCombo.getSelectedIndex() + 1);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			RefractionSession.getInstance();
			if (e.getSource() == loadButton) {
				loadSeriesNames();
			} else if (e.getSource() == runButton) {
				renderCharts();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
