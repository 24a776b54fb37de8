package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 Dynamic text input dialog.
 */
public class InputDialog extends JDialog implements ActionListener
{
    protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
    protected GridLayoutWidget fieldGrid = new GridLayoutWidget(3, null);

    protected int rowCount = 0;
    protected javax.swing.JButton okButton = new JButton(texts[1]);
    protected JButton cancelButton = new JButton(texts[0]);
    protected ArrayList<JLabel> labels;
    protected ArrayList<JTextField> textFields;

    /**
     * True when user confirmed input with the confirm button.
     */
    public boolean confirmed;

    /**
     * Creates text input dialog.
     *
     * @param owner Owner window.
     * @param title Dialog title.
     * @param prompts Prompts for components of input, one row for each prompt.
     */
    public InputDialog(Frame owner, String title, String... prompts) {
        super(owner, title, true);
        labels = new ArrayList<JLabel>();
        textFields = new ArrayList<JTextField>();
        confirmed = false;

        try
        {
            getContentPane().setLayout(new BorderLayout());

            rowCount = 0;
            for(String prompt : prompts)
            {
                JLabel label = new JLabel(prompt);
                labels.add(label);
                JTextField textField = new JTextField("");
                textFields.add(textField);
                fieldGrid.addSimple(rowCount ++, label, textField);
            }

            getContentPane().add(fieldGrid, texts[3]);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            buttonLayout.addStretch(10);

            getContentPane().add(buttonLayout, texts[2]);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(this.getSize().width + 250, this.getSize().height);

            setLocationRelativeTo(null);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns current row count.
     *
     * @return Row count.
     */
    public int getRowCount()
    {
        return rowCount;
    }

    /**
     * Returns field grid object.
     *
     * @return Field grid object.
     */
    public GridLayoutWidget getFieldGrid()
    {
        return fieldGrid;
    }

    /**
     * Shows dialog and specifies label to apply to the confirm button.
     *
     * @param buttonLabel Button label.
     */
    public void showWithPrompt(String buttonLabel)
    {
        try
        {
            okButton.setText(buttonLabel);
            confirmed = false;
            setVisible(true);
            requestFocus();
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
            confirmed = false;
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
    public void setText2(int row, String text) throws Exception
    {
        try
        {
            textFields.get(row).setText(text);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    public String getText2(int row) throws Exception
    {
        try
        {
            return textFields.get(row).getText();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    public double getDouble(int row, double defaultValue, double minValue, double maxValue) throws Exception
    {
        try
        {
            return Tools_Widget.extractDouble(textFields.get(row), defaultValue, minValue, maxValue);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }
    public int getInteger(int row, int defaultValue, int minValue, int maxValue) throws Exception
    {
        try
        {
            return Tools_Widget.extractInteger(textFields.get(row), defaultValue, minValue, maxValue);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if(e.getSource() == okButton) {
                confirmed = true;
                dispose();
            }
            if(e.getSource() == cancelButton) dispose();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] texts;

    // Texts are stored in two packed blocks, each part preceded by its length
    static
    {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0006';
        int key = 107;
        int position = -1;
        boolean lastBlock = false;
        if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while(true)
        {
            position++;
            decoded[count++] = decode(packed.substring(position, position + partLength), key);
            position += partLength;
            if(position < packedLength)
            {
                partLength = packed.charAt(position);
                continue;
            }
            if(lastBlock)
                break;
            packed = "";
            packedLength = packed.length();
            partLength = '\u0005';
            key = 32;
            position = -1;
            lastBlock = true;
        }
        texts = decoded;
    }

    private static String decode(String part, int key)
    {
        char[] chars = part.toCharArray();
        for(int index = 0; index < chars.length; ++index)
        {
            int mask;
            switch(index % 7)
            {
                case 0: mask = 108; break;
                case 1: mask = 119; break;
                case 2: mask = 124; break;
                case 3: mask = 1; break;
                case 4: mask = 30; break;
                case 5: mask = 5; break;
                default: mask = 83; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
