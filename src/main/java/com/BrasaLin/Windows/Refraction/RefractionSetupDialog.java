package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class RefractionSetupDialog extends JDialog implements GenericObjectListener.Listener,
        ActionListener, DocumentListener {

    protected RefractionSession project;
    protected JButton cancelButton;
    protected JButton okButton;
    protected JTextField nameField;
    protected JLabel statusLabel;
    protected JTextField velocityField;
    protected JTextField depthField;
    protected JCheckBox applyCheckBox;

    protected String settingsFile;
    protected ParameterTree settings;

    protected RadioGroupWidget modeSelector;
    protected double weightedSum;
    protected double weightSum;
    protected double meanOffset;

    public RefractionSetupDialog()
    {
        cancelButton = new JButton(strings[14]);
        okButton = new JButton(strings[31]);
        nameField = new JTextField(strings[12]);
        statusLabel = new JLabel(" ");
        velocityField = new JTextField(strings[3]);
        depthField = new JTextField(strings[38]);
        applyCheckBox = new JCheckBox(strings[34]);
        settings = new ParameterTree();
        weightedSum = 0.0;
        weightSum = 1e-40;
        meanOffset = 0.0;
        try {
            project = RefractionSession.getInstance();
            settingsFile = (project.projectPath() + strings[6]);
            settings.read(settingsFile);
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainpanel_ = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget centerpanel_ = mainpanel_.createGridLayoutWidget(3, 0);
            int vRow_ = 0;
            centerpanel_.addSimple(vRow_++, new JLabel(strings[33]), nameField);
            centerpanel_.addSimple(vRow_++, new JLabel(strings[29]), statusLabel);
            centerpanel_.addSimple(vRow_++, new JLabel(strings[35]), velocityField);
            centerpanel_.addSimple(vRow_++, new JLabel(strings[28]), depthField);
            centerpanel_.addSimple(vRow_++, new JLabel(" "), applyCheckBox);
            nameField.setText(settings.string_get(strings[40], strings[23]));
            velocityField.setText(Double.toString(settings.double_get(strings[13], 1000.0)));
            depthField.setText(Double.toString(settings.double_get(strings[0], 1000.0)));
            applyCheckBox.setSelected(false);
            nameField.getDocument().addDocumentListener(this);
            modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal,
                    strings[37], strings[19], strings[26], strings[39]);
            modeSelector.selectIndex(1);
            mainpanel_.addComponent(modeSelector, 0);
            LinearLayoutWidget buttonpanel_ = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonpanel_.addStretch(10);
            buttonpanel_.addComponent(okButton, 0);
            buttonpanel_.addComponent(cancelButton, 0);
            buttonpanel_.addStretch(10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(mainpanel_, strings[7]);
            getContentPane().add(buttonpanel_, strings[17]);
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize((getSize().width + 200), getSize().height);
            setTitle(strings[24]);
            setLocationRelativeTo(null);
            validateName();
            setVisible(true);
            requestFocus();
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
        }
    }

    protected void validateName()
    {
        try {
            okButton.setEnabled(false);
            String newName_ = nameField.getText();
            statusLabel.setText("");
            if (newName_.length() < 3) {
                statusLabel.setForeground(java.awt.Color.red);
                statusLabel.setText(strings[9]);
                return;
            }
            if (!Tools_Strings.isAlphaNumeric(newName_, true, false)) {
                statusLabel.setForeground(java.awt.Color.red);
                statusLabel.setText(strings[8]);
                return;
            }
            if (Tools_Strings.startsWithNumber(newName_)) {
                statusLabel.setForeground(java.awt.Color.red);
                statusLabel.setText(strings[18]);
                return;
            }
            String valid_ = strings[21] + newName_;
            okButton.setEnabled(true);
            statusLabel.setForeground(java.awt.Color.blue);
            statusLabel.setText(valid_);
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
        }
    }

    public void insertUpdate(DocumentEvent event)
    {
        try {
            validateName();
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
        }
    }

    public void removeUpdate(DocumentEvent event)
    {
        try {
            validateName();
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
        }
    }

    public void changedUpdate(DocumentEvent event)
    {
        try {
            validateName();
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
        }
    }

    protected DatabaseConnection getConnection()
    {
        try {
            return RefractionSession.getInstance().getDatabaseConnection();
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
            return null;
        }
    }

    public void handleGenericObjectListener(Object sender, Object args)
    {
    }

    protected boolean appendTravelTimeColumn(String newName, double sourceDepth, double velocity, Table_Abstract table)
    {
        String[] marker_ = Environment.getControlFlags();
        try {
            boolean useWeathering_ = false;
            if (modeSelector.getSelectedIndex() == 0) {
                if (table.column_exists(strings[16])) {
                    useWeathering_ = true;
                }
            }
            boolean useMean_ = false;
            if (modeSelector.getSelectedIndex() == 1) {
                if (table.column_exists(strings[32])) {
                    useMean_ = true;
                }
            }
            int columnRead_ = table.column_indexOfColumn(strings[15]);
            int columnAppend_ = table.column_append(newName, DataType.Double);
            int weathColumn_ = -9999;
            if (table.column_exists(strings[4])) {
                weathColumn_ = table.column_indexOfColumn(strings[4]);
            }
            int elevColumn_ = -9999;
            if (table.column_exists(strings[5])) {
                elevColumn_ = table.column_indexOfColumn(strings[5]);
            }
            for (int i = 0; i < table.row_count(); i = i + 1) {
                double offset_ = table.getDouble(i, columnRead_);
                // without a marker array the mean flag is returned before any row is written
                if (marker_ == null) {
                    return useMean_;
                }
                if (useMean_) {
                    double elev_ = table.getDouble(i, elevColumn_);
                    if (elev_ > 0.0) {
                        offset_ = offset_ - elev_;
                    }
                }
                double traveltime_ = 1000.0 * (sourceDepth - offset_) / velocity;
                if (useWeathering_) {
                    double weatherTime_ = table.getDouble(i, weathColumn_);
                    traveltime_ = traveltime_ + weatherTime_;
                }
                table.putDouble(i, columnAppend_, traveltime_);
                weightSum = weightSum + 1.0;
                weightedSum = weightedSum + traveltime_;
                if (marker_ == null) {
                    break;
                }
            }
            return true;
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
            return false;
        }
    }

    protected boolean appendOffsetCorrectedColumn(String newName, Table_Abstract table)
    {
        String[] marker_ = Environment.getControlFlags();
        try {
            int columnAppend_ = table.column_append(newName, DataType.Double);
            for (int i = 0; i < table.row_count(); i = i + 1) {
                double f_ = table.getDouble(i, columnAppend_);
                table.putDouble(i, columnAppend_, f_ - meanOffset);
                if (marker_ == null) {
                    break;
                }
            }
            return true;
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
            return false;
        }
    }

    protected boolean applySettings()
    {
        try {
            String name_ = nameField.getText();
            String newName_ = strings[20] + name_;
            double velocity_ = Tools_Widget.extractDouble(velocityField, 5000.0, -20000.0, 20000.0);
            double depth_ = Tools_Widget.extractDouble(depthField, 3000.0, 10.0, 20000.0);
            settings.string_put(strings[36], nameField.getText());
            settings.double_put(strings[11], velocity_);
            settings.double_put(strings[30], depth_);
            settings.bool_put(strings[22], applyCheckBox.isSelected());
            settings.save(settingsFile);
            weightedSum = 0.0;
            weightSum = 1e-40;
            appendTravelTimeColumn(newName_, depth_, velocity_, project.receiverTable());
            appendTravelTimeColumn(newName_, depth_, velocity_, project.shotTable());
            meanOffset = weightedSum / weightSum;
            if (applyCheckBox.isSelected()) {
                appendOffsetCorrectedColumn(newName_, project.receiverTable());
                appendOffsetCorrectedColumn(newName_, project.shotTable());
            }
            getConnection().updateRows(project.receiverTable(), newName_);
            getConnection().updateRows(project.shotTable(), newName_);
            History history_ = RefractionSession.getInstance().getProjectData().getHistory();
            history_.addWithTime(strings[25]);
            String upper_ = newName_.toUpperCase();
            history_.add(strings[2] + upper_);
            history_.add(String.format(strings[27], (float) velocity_));
            history_.add(String.format(strings[1], (float) depth_));
            if (applyCheckBox.isSelected()) {
                history_.add(strings[10]);
            }
            history_.save();
            return true;
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
            return false;
        }
    }

    public void actionPerformed(final ActionEvent event)
    {
        try {
            if (event.getSource() == okButton) {
                if (!applySettings()) {
                    return;
                }
                dispose();
                return;
            }
            if (event.getSource() == cancelButton) {
                dispose();
                return;
            }
        }
        catch (Exception e_) {
            ExceptionMonitor.add(e_);
        }
    }

    private static final String[] strings;

    // Decodes the packed string table: two packed sources, each split into length-prefixed chunks.
    static {
        String[] values_ = new String[41];
        int count_ = 0;
        String packed_ = "";
        int packedLength_ = "".length();
        char chunkLength_ = '\u0006';
        int offset_ = -1;
        int seed_ = 116;
        boolean secondPart_ = false;
        if (packedLength_ == 0) java.util.Arrays.fill(values_, ""); else
        while (true) {
            offset_++;
            char[] chunkChars_ = packed_.substring(offset_, (offset_ + chunkLength_)).toCharArray();
            for (int i = 0; i < chunkChars_.length; i++) {
                int mask_;
                switch (i % 7) {
                    case 0:
                        mask_ = 84;
                        break;
                    case 1:
                        mask_ = 84;
                        break;
                    case 2:
                        mask_ = 91;
                        break;
                    case 3:
                        mask_ = 104;
                        break;
                    case 4:
                        mask_ = 2;
                        break;
                    case 5:
                        mask_ = 19;
                        break;
                    default:
                        mask_ = 51;
                        break;
                }
                chunkChars_[i] = (char) (chunkChars_[i] ^ (seed_ ^ mask_));
            }
            values_[count_++] = new String(chunkChars_).intern();
            offset_ = offset_ + chunkLength_;
            if (offset_ < packedLength_) {
                chunkLength_ = packed_.charAt(offset_);
                continue;
            }
            if (secondPart_) {
                break;
            }
            packed_ = "";
            packedLength_ = "".length();
            chunkLength_ = '\u0013';
            offset_ = -1;
            seed_ = 76;
            secondPart_ = true;
        }
        strings = values_;
    }
}
