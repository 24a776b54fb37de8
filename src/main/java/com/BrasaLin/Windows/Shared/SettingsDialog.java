package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Dialog for editing the refraction session settings.
 */
public class SettingsDialog extends JDialog implements ActionListener
{
    protected SequenceView sequenceView;

    protected JCheckBox optionBox;
    protected JTextField minValueField;
    protected JTextField maxValueField;
    protected JCheckBox optionCheckBox;
    protected JTextField angleField1;
    protected JTextField angleField2;
    protected JCheckBox mainCheckBox;

    protected javax.swing.JButton okButton;

    protected Timer refreshTimer;


    public SettingsDialog()
    {
        optionBox = new JCheckBox(texts[1]);
        minValueField = new JTextField("");
        maxValueField = new JTextField(texts[7]);
        optionCheckBox = new JCheckBox(texts[15]);
        angleField1 = new JTextField(texts[4]);
        angleField2 = new JTextField(texts[0]);
        mainCheckBox = new JCheckBox(texts[10]);
        refreshTimer = new Timer(1000, this);

        try
        {
            RefractionSession session = RefractionSession.getInstance();
            LinearLayoutWidget linear = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5, null);

            LinearLayoutWidget buttonLayout;
            GridLayoutWidget grid;
            getContentPane().setLayout(new BorderLayout());

            EnsembleWorker_Sequence worker = RefractionSession.getInstance().getSequenceWorker();
            worker.removeAllListeners();
            sequenceView = new SequenceView(worker);
            worker.setSelectedIndex(0);

            mainCheckBox.setSelected(session.isMainOptionEnabled());
            linear.addComponent(mainCheckBox, 0);

            grid = linear.createGridLayoutWidget(0, texts[11], 0);
            grid.addSimple(0, new JLabel(""), optionBox);
            grid.addSimple(1, new JLabel(texts[14]), minValueField);
            grid.addSimple(2, new JLabel(texts[12]), maxValueField);
            optionBox.setSelected(session.isValueRangeEnabled());
            minValueField.setText(Double.toString(session.getMinValue()));
            maxValueField.setText(Double.toString(session.getMaxValue()));

            grid = linear.createGridLayoutWidget(0, texts[3], 0);
            grid.addSimple(0, new JLabel(""), optionCheckBox);
            grid.addSimple(1, new JLabel(texts[5]), angleField1);
            grid.addSimple(2, new JLabel(texts[8]), angleField2);
            optionCheckBox.setSelected(session.isAngleOptionEnabled());
            // Angles are kept in radians and shown in degrees
            angleField1.setText(Double.toString(session.getFirstAngle() * 180.0 / Math.PI));
            angleField2.setText(Double.toString(session.getSecondAngle() * 180.0 / Math.PI));

            linear.addComponent(sequenceView,10);
            sequenceView.setBorder(BorderFactory.createLineBorder(Color.black));

            getContentPane().add(linear, texts[9]);

            buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addStretch(10);
            okButton = buttonLayout.createButton(texts[6], this,0);
            buttonLayout.addStretch(10);
            getContentPane().add(buttonLayout, texts[13]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            setSize(getSize().width + 190, getSize().height + 500);
            setTitle(texts[2]);

            setLocationRelativeTo(null);
            refreshTimer.start();
            setVisible(true);
            requestFocus();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            RefractionSession session = RefractionSession.getInstance();

            if(e.getSource() == okButton)
            {
                session.setMainOptionEnabled(mainCheckBox.isSelected());
                session.applyMainOption();
                session.setValueRangeEnabled(optionBox.isSelected());
                double minValue = Tools_Widget.extractDouble(minValueField, 0.0, 0.0, 30000.0);
                double maxValue = Tools_Widget.extractDouble(maxValueField, minValue + 100.0, minValue + 100.0, 30000.0);
                session.setMinValue(minValue);
                session.setMaxValue(maxValue);
                double angle1Value = Tools_Widget.extractDouble(angleField1, 0.0, - 360.0, 360);
                double angle1Radians = Math.PI * angle1Value / 180.0;
                double angle2Value = Tools_Widget.extractDouble(angleField2, 45.0, 2, 90);
                double angle2Radians = Math.PI * angle2Value / 180.0;
                session.setAngleOptionEnabled(optionCheckBox.isSelected());
                session.setFirstAngle(angle1Radians);
                session.setSecondAngle(angle2Radians);
                dispose();
            }

            if(e.getSource() == refreshTimer)
            {
            }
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
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0002';
        int key = 30;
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
            partLength = '\u000e';
            key = 60;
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
                case 0: mask = 4; break;
                case 1: mask = 65; break;
                case 2: mask = 43; break;
                case 3: mask = 109; break;
                case 4: mask = 9; break;
                case 5: mask = 29; break;
                default: mask = 125; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }


}
