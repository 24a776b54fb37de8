package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Asks user to choose from a list using a dialog.
 */
public class ChoiceDialog extends JDialog implements ActionListener
{
    /**
     * Index of the button the user chose.
     */
    public int selectedIndex;

    protected LinearLayoutWidget buttonPanel;
    protected ArrayList<JButton> buttons = new ArrayList<JButton>();

    /**
     * Defines an object that lets the user choose one of a list of items using buttons.
     *
     * @param direction LinearLayoutWidget main direction
     * @param owner Dialog owner.
     * @param title Dialog title.
     * @param buttonTexts Button captions.
     */
    public ChoiceDialog(LinearLayoutWidget.Direction direction, Frame owner, String title, String... buttonTexts)
    {
        super(owner, title, true);
        selectedIndex = 0;

        try
        {
            getContentPane().setLayout(new BorderLayout());

            buttonPanel = new LinearLayoutWidget(direction, 3, null);

            for(String buttonText : buttonTexts)
            {
                JButton button = new JButton(buttonText);
                button.addActionListener(this);
                buttons.add(button);
                buttonPanel.addComponent(button, 0);
            }

            getContentPane().add(buttonPanel, buttonsConstraint);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();

            setLocationRelativeTo(null);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Shows dialog.
     */
    public void showDialog()
    {
        try
        {
            selectedIndex = 0;
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Records which button was pressed and closes the dialog.
     *
     * @param e Action event.
     */
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            for(int i = 0; i < buttons.size(); i ++)
            {
                if(e.getSource() == buttons.get(i))
                {
                    selectedIndex = i;
                    dispose();
                    break;
                }
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String buttonsConstraint;
    static
    {
        char c[] = "".toCharArray();
        for(int len = c.length, i = 0; i < len; ++i)
            c[i] ^= 31 ^ (i % 7 != 0 ? (i % 7 != 1 ? (i % 7 != 2 ? (i % 7 != 3 ? (i % 7 != 4 ? (i % 7 != 5 ? 7 : 91) : 7) : 43) : 97) : 109) : 117);
        buttonsConstraint = new String(c).intern();
    }
}
