package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GeometryColumnsWidget extends LinearLayoutWidget implements ItemListener, ActionListener {

	protected com.BrasaLin.Geometry.GeometryIndex owner;
	protected Color selectedColor = new Color(200, 255, 200);
	protected Color defaultColor = new Color(255, 255, 200);

    // First column list:
    protected ArrayList<ColumnRow> firstRows = new ArrayList<ColumnRow>();

    // Second column list:
    protected ArrayList<ColumnRow> secondRows = new ArrayList<ColumnRow>();

    protected JComboBox firstCombo = new JComboBox();
    protected JComboBox secondCombo = new JComboBox();

    // Button bar
    protected JButton reloadButton;
    protected JButton closeButton;
    protected JButton clearButton;
    protected JButton applyButton;

    protected boolean initializing = false;
    protected boolean refreshing = false;

    public GeometryColumnsWidget(com.BrasaLin.Geometry.GeometryIndex geometry) {
        super(Direction.Vertical, 0, null);
        try {
            this.owner = geometry;

            // Selection and edit buttons:
            LinearLayoutWidget buttonBar = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 2, null, 0);

            LinearLayoutWidget buttonColumn = buttonBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5, null, 0);
            this.reloadButton = buttonColumn.createButton(strings[27], this, 0);
            this.closeButton = buttonColumn.createButton(strings[8], this, 0);
            buttonBar.createGapLabel(20);

            buttonColumn = buttonBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5, null, 0);
            this.clearButton = buttonColumn.createButton(strings[14], this, 0);
            this.applyButton = buttonColumn.createButton(strings[2], this, 0);
            buttonBar.createGapLabel(20);

            this.secondCombo.addItem(strings[11]);
            this.secondCombo.addItem(strings[13]);
            this.secondCombo.addItem(strings[3]);
            this.secondCombo.addItem(strings[9]);

            this.firstCombo.addItem(strings[12]);
            this.firstCombo.addItem(strings[16]);
            this.firstCombo.addItem(strings[18]);
            this.firstCombo.addItem(strings[17]);

            GridLayoutWidget selectGrid = buttonBar.createGridLayoutWidget(2, 2);
            selectGrid.addSimple(0, new JLabel(strings[21]), this.firstCombo);
            selectGrid.addSimple(1, new JLabel(strings[19]), this.secondCombo);
            this.firstCombo.addItemListener(this);
            this.secondCombo.addItemListener(this);

            this.initializing = true;
            int selection = this.owner.getParameters().int_get(strings[25], 1);
            selection = Math.max(selection, 0);
            selection = Math.min(selection, 3);
            this.secondCombo.setSelectedIndex(selection);

            selection = this.owner.getParameters().int_get(strings[23], 1);
            selection = Math.max(selection, 0);
            selection = Math.min(selection, 3);
            this.firstCombo.setSelectedIndex(selection);

            buttonBar.addStretch(10);

            // Column List labels:
            LinearLayoutWidget columns = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 10);
            LinearLayoutWidget firstPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget secondPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            GridLayoutWidget firstGrid = firstPanel.createGridLayoutWidget(0, strings[4], 0);
            GridLayoutWidget secondGrid = secondPanel.createGridLayoutWidget(0, strings[10], 0);

            firstPanel.addStretch(10);
            secondPanel.addStretch(10);

            columns.addComponent(firstPanel, 10);
            columns.addComponent(secondPanel, 10);

            // Build the list rows and load them:
            this.buildGrid(firstGrid, this.firstRows);
            this.buildGrid(secondGrid, this.secondRows);
            this.reloadRows();
            this.saveSettings();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        this.initializing = false;
    }

	@Override
	public void itemStateChanged(ItemEvent ie) {
		try
		{
			if (this.initializing)
			{
				return;
			}
			this.saveSettings();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

    protected void saveSettings() {
        int steps = com.BrasaLin.Windows.Geometry.GeometryTabbedPane.getNestLevel();

        try {
            if (this.refreshing) {
                return;
            }

            this.owner.getParameters().int_put(strings[5], this.firstCombo.getSelectedIndex());
            this.owner.getParameters().int_put(strings[28], this.secondCombo.getSelectedIndex());

            Iterator<ColumnRow> rows = this.firstRows.iterator();
            while (true) {
                if (rows.hasNext()) {
                    rows.next().saveToEntry();

                    if (steps != 0) {
                        break;
                    }
                    continue;
                }
                rows = this.secondRows.iterator();
                break;
            }

            while (rows.hasNext()) {
                rows.next().saveToEntry();

                if (steps != 0) {
                    return;
                }
            }

            this.owner.updateColumns();
            this.owner.refresh();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

	@Override
	public void actionPerformed(ActionEvent ae) {
		try
		{
			this.saveSettings();
			if (ae.getSource() == this.applyButton)
			{
				this.owner.getLayout(strings[15]).apply();
				this.reloadRows();
				this.saveSettings();
				return;
			}

			if (ae.getSource() == this.clearButton)
			{
				this.owner.getLayout(strings[22]).clear();
				this.reloadRows();
				this.saveSettings();
				return;
			}

			if (ae.getSource() == this.closeButton)
			{
				return;
			}

			if (ae.getSource() != this.reloadButton)
			{
				return;
			}
			this.reloadRows();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

    protected void reloadRows() {
        try {
            this.refreshing = true;
            this.fillRows(this.firstRows, this.owner.getLayout(strings[26]), strings[26]);
            this.fillRows(this.secondRows, this.owner.getLayout(strings[0]), strings[0]);
            this.refreshing = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        this.refreshing = false;
    }

    protected void fillRows(ArrayList<ColumnRow> rows, com.BrasaLin.Windows.ASCII.AsciiFileLayout layout, String name) {
        int steps = com.BrasaLin.Windows.Geometry.GeometryTabbedPane.getNestLevel();

        try {
            ArrayList columns = layout.getColumns();
            int index = 0;

            for (index = 0; index < columns.size(); ) {
                com.BrasaLin.Windows.ASCII.AsciiFileLayout.AsciiColumn column = (com.BrasaLin.Windows.ASCII.AsciiFileLayout.AsciiColumn)columns.get(index);
                rows.get(index).bindEntry(name, column);
                index++;

                if (steps != 0) {
                    break;
                }
            }

            for (; index < rows.size(); index++) {
                rows.get(index).bindEntry(name, null);
                rows.get(index).setRowVisible(false);

                if (steps != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void buildGrid(GridLayoutWidget grid, ArrayList<ColumnRow> rows) {
        int steps = com.BrasaLin.Windows.Geometry.GeometryTabbedPane.computeStartLevel();

        try {
            int gridRow = 0;
            grid.addComponent(new JLabel(" "), gridRow, 0, 0.0D, 1.0D);
            grid.addComponent(new JLabel(strings[24]), gridRow, 1, 0.0D, 1.0D);
            grid.addComponent(new JLabel(strings[1]), gridRow, 2, 0.0D, 1.0D);
            grid.addComponent(new JLabel(strings[20]), gridRow, 3, 0.0D, 2.0D);
            grid.addComponent(new JLabel(strings[7]), gridRow, 4, 0.0D, 1.0D);
            grid.addComponent(new JLabel(strings[6]), gridRow, 5, 0.0D, 1.0D);

            gridRow++;

            for (int index = 0; index < 40; index++) {
                ColumnRow row = new ColumnRow();
                rows.add(row);

                grid.addComponent(row.numberLabel, gridRow, 0, 0.0D, 1.0D);
                grid.addComponent(row.selectedCheck, gridRow, 1, 0.0D, 1.0D);
                grid.addComponent(row.typeCombo, gridRow, 2, 0.0D, 1.0D);
                grid.addComponent(row.bytePositionField, gridRow, 3, 0.0D, 2.0D);
                grid.addComponent(row.scaleSourceCheck, gridRow, 4, 0.0D, 1.0D);
                grid.addComponent(row.scaleReceiverCheck, gridRow, 5, 0.0D, 1.0D);
                row.bytePositionField.addActionListener(this);
                row.selectedCheck.addActionListener(this);
                row.scaleSourceCheck.addActionListener(this);
                row.scaleReceiverCheck.addActionListener(this);
                row.typeCombo.addItemListener(this);
                gridRow++;

                if (steps == 0) {
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected class ColumnRow {

		public JLabel numberLabel = new JLabel("", 2);
		public JTextField bytePositionField = new JTextField();
		public JComboBox typeCombo = new JComboBox();
		public JCheckBox selectedCheck = new JCheckBox(" ");
		public JCheckBox scaleSourceCheck = new JCheckBox(" ");
		public JCheckBox scaleReceiverCheck = new JCheckBox(" ");
		public com.BrasaLin.Windows.ASCII.AsciiFileLayout.AsciiColumn entry = null;
		private static final String[] typeStrings;

		// Decodes the packed strings used by the rows.
		static
		{
			String[] decoded = new String[3];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\t';
			int position = -1;
			if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); typeStrings = decoded; } else
			while (true)
			{
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				for (int index = 0; index < chars.length; index++)
				{
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 104;
							break;
						case 1:
							mask = 76;
							break;
						case 2:
							mask = 89;
							break;
						case 3:
							mask = 106;
							break;
						case 4:
							mask = 52;
							break;
						case 5:
							mask = 56;
							break;
						default:
							mask = 13;
							break;
					}
					chars[index] = (char) (chars[index] ^ (90 ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if ((position += chunkLength) < packedLength)
				{
					chunkLength = packed.charAt(position);
					continue;
				}
				typeStrings = decoded;
				break;
			}
		}

		public ColumnRow()
		{
			try
			{
				this.numberLabel.setOpaque(true);
				this.selectedCheck.setOpaque(true);
				this.typeCombo.addItem(typeStrings[1]);
				this.typeCombo.addItem(typeStrings[2]);
				this.typeCombo.addItem(typeStrings[0]);
				this.setRowVisible(false);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		public void saveToEntry()
		{
            int steps = com.BrasaLin.Windows.Geometry.GeometryTabbedPane.computeStartLevel();

			try
			{
				if (this.entry == null)
				{
					return;
				}

				this.entry.bytePosition = Tools_Widget.extractInteger(this.bytePositionField, 1, 1, 239);
				this.entry.selected = this.selectedCheck.isSelected();
				this.entry.scaleSource = this.scaleSourceCheck.isSelected();
				this.entry.scaleReceiver = this.scaleReceiverCheck.isSelected();
				this.entry.dataType = DataType.Int;
				if (this.typeCombo.getSelectedIndex() == 0)
				{
					this.entry.dataType = DataType.Int;
				}

				if (this.typeCombo.getSelectedIndex() == 1)
				{
					this.entry.dataType = DataType.Short;
				}

				if (this.typeCombo.getSelectedIndex() == 2)
				{
					this.entry.dataType = DataType.FloatIBM;
				}

				if (this.selectedCheck.isSelected())
				{
					this.selectedCheck.setBackground(selectedColor);
                    if (steps != 0) {
                        return;
                    }
				}
				this.selectedCheck.setBackground(defaultColor);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		public void bindEntry(String fileName, com.BrasaLin.Windows.ASCII.AsciiFileLayout.AsciiColumn entry)
		{
			try
			{
				this.entry = entry;
				if (this.entry == null)
				{
					this.numberLabel.setText("");
					return;
				}

				this.setRowVisible(true);
				this.numberLabel.setText(this.entry.name);
				this.bytePositionField.setText(Integer.toString(this.entry.bytePosition));
				this.selectedCheck.setSelected(this.entry.selected);
				this.scaleSourceCheck.setSelected(this.entry.scaleSource);
				this.scaleReceiverCheck.setSelected(this.entry.scaleReceiver);
				this.typeCombo.setSelectedIndex(0);
				if (this.entry.dataType == DataType.Int)
				{
					this.typeCombo.setSelectedIndex(0);
				}

				if (this.entry.dataType == DataType.Short)
				{
					this.typeCombo.setSelectedIndex(1);
				}

				if (this.entry.dataType == DataType.FloatIBM)
				{
					this.typeCombo.setSelectedIndex(2);
				}
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		public void setRowVisible(boolean visible)
		{
			try
			{
				this.numberLabel.setVisible(visible);
				this.bytePositionField.setVisible(visible);
				this.typeCombo.setVisible(visible);
				this.scaleSourceCheck.setVisible(visible);
				this.scaleReceiverCheck.setVisible(visible);
				this.selectedCheck.setVisible(visible);
				if (!visible)
				{
					this.entry = null;
				}
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

	}

    private static final String[] strings;

    // Decodes the packed strings used by this widget.
    static {
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int position = -1;
        int key = 60;
        boolean lastPart = false;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 93;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 2;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (lastPart) {
                strings = decoded;
                break;
            }
            // Continue with the second packed block.
            packed = "";
            packedLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 11;
            lastPart = true;
        }
    }

}
