/*
 * Shows a modal list of the database connection's table names and puts the user's choice into
 * `SharedApplicationData.singleton().userObject`. The constructor fills the list from
 * `getTableNames()`, centers a single close button below it and then shows the dialog. Because the
 * dialog is modal, `setVisible` blocks until the dialog is disposed, so `userObject` is set by the
 * time the constructor returns. Picking a row stores that name and closes the dialog. The close
 * button stores null instead.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class ListPickerDialog extends JDialog implements ActionListener, ListSelectionListener
    {
    protected LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected JButton closeButton = new JButton(labels[0]);
    protected JList itemList = new JList();
    protected ArrayList<String> items = new ArrayList<String>();
    protected DatabaseConnection database;

    public ListPickerDialog(Frame owner, String title, DatabaseConnection connection)
        {
        // Passing true makes the dialog modal, which is what lets the call at the end of this
        // constructor block until a selection or close disposes it.
        super(owner, title, true);
        try
            {
            database = connection;
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(new JScrollPane(itemList), labels[2]);
            itemList.addListSelectionListener(this);
            itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // `valueChanged` maps the selected index straight into `items`, so this list and the
            // list data set next must stay the same sequence.
            items = connection.getTableNames();
            itemList.setListData(items.toArray());
            // Equal stretches on both sides of the button keep it centered as the dialog is
            // resized.
            buttonRow.addStretch(12);
            buttonRow.addComponent(closeButton, 0);
            buttonRow.addStretch(12);
            closeButton.addActionListener(this);
            getContentPane().add(buttonRow, labels[1]);
            // Closing from the window frame only disposes the dialog and leaves `userObject` as it
            // was, unlike the close button, which clears it.
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setSize(300, 380);
            setLocationRelativeTo(null);
            // This must stay the last step because the modal call blocks here. If any earlier step
            // throws, the exception goes to `ExceptionMonitor` and the dialog is never shown.
            setVisible(true);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    @Override
    public void valueChanged(ListSelectionEvent e)
        {
        try
            {
            // `getSelectedIndex` returns -1 when nothing is selected, for example when a selection
            // is cleared, so only a real row is taken.
            int i = itemList.getSelectedIndex();
            if (i >= 0)
                {
                String selectedItem = items.get(i);
                SharedApplicationData.singleton().userObject = selectedItem;
                // Disposing on the first selection event means a single click both picks and
                // closes.
                dispose();
                }
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    @Override
    public void actionPerformed(ActionEvent ae)
        {
        try
            {
            if (ae.getSource() == closeButton)
                {
                // Null tells whoever reads `userObject` that nothing was picked.
                SharedApplicationData.singleton().userObject = null;
                dispose();
                }
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    /**
     * Positional label table: index 0 is the close button text, and indexes 1 and 2 are the layout
     * positions of the button row and of the list.
     */
    private static final String[] labels;

    static
        {
        // Three slots cover the indexes 0 to 2 used above.
        String[] l = new String[3];
        int index = 0;
        String s = "";
        int m = s.length();
        char key = 5;
        int i = -1;
        int pos = 119;
        // Otherwise each chunk's length is read from the character after the previous chunk, and
        // each character is combined with `pos` and a mask chosen by its position modulo 7.
        if (m == 0) java.util.Arrays.fill(l, ""); else
        while (true)
            {
            i++;
            String x = s.substring(i, i + key);
            char[] b = x.toCharArray();
            int count = b.length;
            for (int p = 0; p < count; p++)
                {
                int mask;
                switch (p % 7)
                    {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 93;
                        break;
                    case 5:
                        mask = 123;
                        break;
                    default:
                        mask = 101;
                        break;
                    }
                b[p] = (char) (b[p] ^ (pos ^ mask));
                }
            l[index++] = new String(b).intern();
            if ((i += key) < m)
                {
                key = s.charAt(i);
                }
            else
                {
                break;
                }
            }
        labels = l;
        }
    }
