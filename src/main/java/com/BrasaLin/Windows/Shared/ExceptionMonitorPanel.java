/*
 * Shows the entries held by the ExceptionMonitor singleton in one table and the details of the
 * selected entry in a second table, with a save button and a status label above them. The monitor
 * object itself is the upper table's model, and each selected ExceptionMonitorEntry becomes the
 * lower table's model. The panel listens to the monitor, so each ExceptionAdded message clears the
 * details, reloads the entry rows and shows a red notice. Errors inside the panel are printed with
 * printStackTrace.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class ExceptionMonitorPanel
	extends LinearLayoutWidget
	implements	ActionListener, ListSelectionListener, GenericObjectListener.Listener
{
	protected JButton	saveButton;
	protected JLabel	statusLabel;
	
	protected TableWidget	entryTable	= new TableWidget();
	protected TableWidget	detailTable	= new TableWidget();
	
	public ExceptionMonitorPanel()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try
		{
			LinearLayoutWidget controls = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);

			saveButton = controls.createButton(strings[2], this, 0);
			statusLabel = controls.createLabel("", 0, 10);

			addComponent(entryTable, 10);
			addComponent(new JLabel(strings[0]), 0);
			addComponent(detailTable, 10);

			// The selection listener attaches to this table's selection model, so valueChanged
			// swaps in the details for the first selected row.
			entryTable.getTable().setModel(ExceptionMonitor.instance());
			entryTable.getTable().getSelectionModel().addListSelectionListener(this);
			entryTable.setColumnWidth(0, 410);
			entryTable.setColumnWidth(1, 310);

			ExceptionMonitor.instance().getListenerController().addListener(this);
			refresh();
			// refresh has just set the red notice, and clearing it keeps the label empty until an
			// exception arrives or a save reports back.
			statusLabel.setText("");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void refresh()
	{
		try
		{
			// Resetting the detail model first means no entry stays on show while the entry rows
			// change under it.
			detailTable.getTable().setModel(new DefaultTableModel());
			ExceptionMonitor.instance().fireTableDataChanged();
			
			statusLabel.setText(strings[1]);
			statusLabel.setForeground(Color.red);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		try
		{
			// Messages from any other sender, or with a null payload, are ignored.
			if (sender != ExceptionMonitor.instance() || object == null)
			{
				return;
			}

			if (!(object instanceof ExceptionMonitor.Message))
			{
				return;
			}

			ExceptionMonitor.Message action = (ExceptionMonitor.Message)object;
			if (action == ExceptionMonitor.Message.ExceptionAdded)
			{
				refresh();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			// Cleared before any checks, so every early return, such as an emptied selection,
			// leaves the details blank instead of stale.
			detailTable.getTable().setModel(new DefaultTableModel());

			int[] selectedRows = entryTable.getTable().getSelectedRows();
			if (selectedRows == null)
			{
				return;
			}

			if (selectedRows.length < 1)
			{
				return;
			}

			// Only the first selected row is used, so with several rows selected the others are
			// not shown.
			ExceptionMonitorEntry entry = ExceptionMonitor.instance().getEntry(selectedRows[0]);
			if (entry == null)
			{
				return;
			}

			detailTable.getTable().setModel(entry);
			detailTable.setColumnWidth(0, 410);
			detailTable.setColumnWidth(1, 310);
			detailTable.setColumnWidth(3, 310);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Object source = e.getSource();
			if (source == saveButton)
			{
				// The returned status string is shown in blue, setting it apart from the red
				// notice that refresh writes.
				String status = ExceptionMonitor.instance().saveCurrentState();
				
				statusLabel.setText(status);
				statusLabel.setForeground(Color.blue);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

    // ---- Obfuscated strings ----
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u001e';
        int position = -1;
        if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 37;
                        break;
                    case 1:
                        key = 84;
                        break;
                    case 2:
                        key = 46;
                        break;
                    case 3:
                        key = 96;
                        break;
                    case 4:
                        key = 50;
                        break;
                    case 5:
                        key = 122;
                        break;
                    default:
                        key = 83;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (52 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }
}
