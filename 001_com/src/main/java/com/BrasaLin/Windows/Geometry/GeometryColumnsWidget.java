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

    public GeometryColumnsWidget(com.BrasaLin.Geometry.GeometryIndex geometry_l) {
        super(Direction.Vertical, 0, null);
        try {
            this.owner = geometry_l;

            // Selection and edit buttons:
            LinearLayoutWidget buttons_l = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 2, null, 0);

            LinearLayoutWidget column_l = buttons_l.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5, null, 0);
            this.reloadButton = column_l.createButton(strings[27], this, 0);
            this.closeButton = column_l.createButton(strings[8], this, 0);
            buttons_l.createGapLabel(20);

            column_l = buttons_l.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5, null, 0);
            this.clearButton = column_l.createButton(strings[14], this, 0);
            this.applyButton = column_l.createButton(strings[2], this, 0);
            buttons_l.createGapLabel(20);

            this.secondCombo.addItem(strings[11]);
            this.secondCombo.addItem(strings[13]);
            this.secondCombo.addItem(strings[3]);
            this.secondCombo.addItem(strings[9]);

            this.firstCombo.addItem(strings[12]);
            this.firstCombo.addItem(strings[16]);
            this.firstCombo.addItem(strings[18]);
            this.firstCombo.addItem(strings[17]);

            GridLayoutWidget selectGrid_l = buttons_l.createGridLayoutWidget(2, 2);
            selectGrid_l.addSimple(0, new JLabel(strings[21]), this.firstCombo);
            selectGrid_l.addSimple(1, new JLabel(strings[19]), this.secondCombo);
            this.firstCombo.addItemListener(this);
            this.secondCombo.addItemListener(this);

            this.initializing = true;
            int nSelection_l = this.owner.getParameters().int_get(strings[25], 1);
            nSelection_l = Math.max(nSelection_l, 0);
            nSelection_l = Math.min(nSelection_l, 3);
            this.secondCombo.setSelectedIndex(nSelection_l);

            nSelection_l = this.owner.getParameters().int_get(strings[23], 1);
            nSelection_l = Math.max(nSelection_l, 0);
            nSelection_l = Math.min(nSelection_l, 3);
            this.firstCombo.setSelectedIndex(nSelection_l);

            buttons_l.addStretch(10);

            // Column List labels:
            LinearLayoutWidget columns_l = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 10);
            LinearLayoutWidget first_l = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            LinearLayoutWidget second_l = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            GridLayoutWidget firstHeader_l = first_l.createGridLayoutWidget(0, strings[4], 0);
            GridLayoutWidget secondHeader_l = second_l.createGridLayoutWidget(0, strings[10], 0);

            first_l.addStretch(10);
            second_l.addStretch(10);

            columns_l.addComponent(first_l, 10);
            columns_l.addComponent(second_l, 10);

            // Build the list rows and load them:
            this.buildGrid(firstHeader_l, this.firstRows);
            this.buildGrid(secondHeader_l, this.secondRows);
            this.reloadRows();
            this.saveSettings();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        this.initializing = false;
    }

	@Override
	public void itemStateChanged(ItemEvent e_l) {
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

            Iterator<ColumnRow> rows_l = this.firstRows.iterator();
            while (true) {
                if (rows_l.hasNext()) {
                    rows_l.next().saveToEntry();

                    if (steps != 0) {
                        break;
                    }
                    continue;
                }
                rows_l = this.secondRows.iterator();
                break;
            }

            while (rows_l.hasNext()) {
                rows_l.next().saveToEntry();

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
	public void actionPerformed(ActionEvent e_l) {
		try
		{
			this.saveSettings();
			if (e_l.getSource() == this.applyButton)
			{
				this.owner.getLayout(strings[15]).apply();
				this.reloadRows();
				this.saveSettings();
				return;
			}

			if (e_l.getSource() == this.clearButton)
			{
				this.owner.getLayout(strings[22]).clear();
				this.reloadRows();
				this.saveSettings();
				return;
			}

			if (e_l.getSource() == this.closeButton)
			{
				return;
			}

			if (e_l.getSource() != this.reloadButton)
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

    protected void fillRows(ArrayList<ColumnRow> rows_l, com.BrasaLin.Windows.ASCII.AsciiFileLayout layout_l, String name_l) {
        int steps = com.BrasaLin.Windows.Geometry.GeometryTabbedPane.getNestLevel();

        try {
            ArrayList ascii_l = layout_l.getColumns();
            int nIndex_l = 0;

            for (nIndex_l = 0; nIndex_l < ascii_l.size(); ) {
                com.BrasaLin.Windows.ASCII.AsciiFileLayout.AsciiColumn current_l = (com.BrasaLin.Windows.ASCII.AsciiFileLayout.AsciiColumn)ascii_l.get(nIndex_l);
                rows_l.get(nIndex_l).bindEntry(name_l, current_l);
                nIndex_l++;

                if (steps != 0) {
                    break;
                }
            }

            for (; nIndex_l < rows_l.size(); nIndex_l++) {
                rows_l.get(nIndex_l).bindEntry(name_l, null);
                rows_l.get(nIndex_l).setRowVisible(false);

                if (steps != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void buildGrid(GridLayoutWidget grid_l, ArrayList<ColumnRow> rows_l) {
        int steps = com.BrasaLin.Windows.Geometry.GeometryTabbedPane.computeStartLevel();

        try {
            int nRow_l = 0;
            grid_l.addComponent(new JLabel(" "), nRow_l, 0, 0.0D, 1.0D);
            grid_l.addComponent(new JLabel(strings[24]), nRow_l, 1, 0.0D, 1.0D);
            grid_l.addComponent(new JLabel(strings[1]), nRow_l, 2, 0.0D, 1.0D);
            grid_l.addComponent(new JLabel(strings[20]), nRow_l, 3, 0.0D, 2.0D);
            grid_l.addComponent(new JLabel(strings[7]), nRow_l, 4, 0.0D, 1.0D);
            grid_l.addComponent(new JLabel(strings[6]), nRow_l, 5, 0.0D, 1.0D);

            nRow_l++;

            for (int nIndex_l = 0; nIndex_l < 40; nIndex_l++) {
                ColumnRow current_l = new ColumnRow();
                rows_l.add(current_l);

                grid_l.addComponent(current_l.numberLabel, nRow_l, 0, 0.0D, 1.0D);
                grid_l.addComponent(current_l.firstCheck, nRow_l, 1, 0.0D, 1.0D);
                grid_l.addComponent(current_l.typeCombo, nRow_l, 2, 0.0D, 1.0D);
                grid_l.addComponent(current_l.lengthField, nRow_l, 3, 0.0D, 2.0D);
                grid_l.addComponent(current_l.secondCheck, nRow_l, 4, 0.0D, 1.0D);
                grid_l.addComponent(current_l.thirdCheck, nRow_l, 5, 0.0D, 1.0D);
                current_l.lengthField.addActionListener(this);
                current_l.firstCheck.addActionListener(this);
                current_l.secondCheck.addActionListener(this);
                current_l.thirdCheck.addActionListener(this);
                current_l.typeCombo.addItemListener(this);
                nRow_l++;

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
		public JTextField lengthField = new JTextField();
		public JComboBox typeCombo = new JComboBox();
		public JCheckBox firstCheck = new JCheckBox(" ");
		public JCheckBox secondCheck = new JCheckBox(" ");
		public JCheckBox thirdCheck = new JCheckBox(" ");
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
				this.firstCheck.setOpaque(true);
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

				this.entry.bytePosition = Tools_Widget.extractInteger(this.lengthField, 1, 1, 239);
				this.entry.selected = this.firstCheck.isSelected();
				this.entry.scaleSource = this.secondCheck.isSelected();
				this.entry.scaleReceiver = this.thirdCheck.isSelected();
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

				if (this.firstCheck.isSelected())
				{
					this.firstCheck.setBackground(selectedColor);
                    if (steps != 0) {
                        return;
                    }
				}
				this.firstCheck.setBackground(defaultColor);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		public void bindEntry(String fileName_l, com.BrasaLin.Windows.ASCII.AsciiFileLayout.AsciiColumn entry_l)
		{
			try
			{
				this.entry = entry_l;
				if (this.entry == null)
				{
					this.numberLabel.setText("");
					return;
				}

				this.setRowVisible(true);
				this.numberLabel.setText(this.entry.name);
				this.lengthField.setText(Integer.toString(this.entry.bytePosition));
				this.firstCheck.setSelected(this.entry.selected);
				this.secondCheck.setSelected(this.entry.scaleSource);
				this.thirdCheck.setSelected(this.entry.scaleReceiver);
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

		public void setRowVisible(boolean b_l)
		{
			try
			{
				this.numberLabel.setVisible(b_l);
				this.lengthField.setVisible(b_l);
				this.typeCombo.setVisible(b_l);
				this.secondCheck.setVisible(b_l);
				this.thirdCheck.setVisible(b_l);
				this.firstCheck.setVisible(b_l);
				if (!b_l)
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
