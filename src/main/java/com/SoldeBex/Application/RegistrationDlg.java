/*
 * Panel that shows five owner fields of an InfoCookie in a two-column form. On Save it writes the
 * trimmed text back into the cookie, calls the cookie's save method and closes the window that
 * holds the panel. The cookie passed in is edited in place, so the caller's instance holds the new
 * values after Save. Cancel closes the window and leaves the cookie untouched. The panel creates
 * no window itself; it must be placed in one for either button to close anything.
 */
package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Lets the user edit the owner data of the registration cookie and save it
 */
public class RegistrationDlg extends JPanel implements ActionListener {
    /**
     * Shared with the caller; saveCookie writes straight into its fields.
     */
    protected InfoCookie cookie;
    
    protected JTextField aliasField = new JTextField(30);
    protected JTextField ownerField = new JTextField(30);
    protected JTextField companyField = new JTextField(30);
    protected JTextField productField = new JTextField(30);
    protected JTextField editionField = new JTextField(30);
    
    protected JButton saveButton = new JButton("Save");
    protected JButton cancelButton = new JButton("Cancel");
    
    public RegistrationDlg(InfoCookie cookie) {
        super(new BorderLayout(5, 5));
        this.cookie = cookie;
        try {
            setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
            
            JPanel form = new JPanel(new GridBagLayout());
            int row = 0;
            // Each call returns the next row index, so the rows take positions 0 to 4 in the order
            // written.
            row = addRow(form, row, "Alias", aliasField);
            row = addRow(form, row, "Owner", ownerField);
            row = addRow(form, row, "Company", companyField);
            row = addRow(form, row, "Product", productField);
            addRow(form, row, "Edition", editionField);
            add(form, BorderLayout.CENTER);
            
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(saveButton);
            buttons.add(cancelButton);
            add(buttons, BorderLayout.SOUTH);
            
            saveButton.addActionListener(this);
            cancelButton.addActionListener(this);
            
            // The fields are filled last, after the form is built; if reading the cookie throws,
            // the error is logged and the built form stays in place with whatever the fields held.
            showCookie();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Adds a label and its field as the given row of the form
     *
     * @return the next row
     */
    protected int addRow(JPanel form, int row, String label, JTextField field) {
        try {
            GridBagConstraints c = new GridBagConstraints();
            // Label and field share one row: the label in column 0 keeps its natural width, while
            // the field in column 1 takes all extra width (weightx 1) and fills it horizontally.
            c.gridy = row;
            c.insets = new Insets(2, 2, 2, 2);
            c.anchor = GridBagConstraints.LINE_START;
            
            c.gridx = 0;
            form.add(new JLabel(label), c);
            
            c.gridx = 1;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            form.add(field, c);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        // Returned even when adding failed, so the rows after this one keep their positions.
        return row + 1;
    }
    
    /**
     * Fills the fields with the cookie's owner data
     */
    protected void showCookie() {
        try {
            aliasField.setText(cookie.alias);
            ownerField.setText(cookie.owner);
            companyField.setText(cookie.company);
            productField.setText(cookie.product);
            editionField.setText(cookie.edition);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Stores the edited fields into the cookie and saves it
     */
    protected void saveCookie() {
        try {
            // Because of trimming, a field holding only spaces is stored as an empty string.
            cookie.alias = aliasField.getText().trim();
            cookie.owner = ownerField.getText().trim();
            cookie.company = companyField.getText().trim();
            cookie.product = productField.getText().trim();
            cookie.edition = editionField.getText().trim();
            // Any exception from save is logged here, and the caller still closes the window
            // afterwards.
            cookie.save();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    /**
     * Closes the window that holds this panel
     */
    protected void closeDialog() {
        try {
            // Null when the panel is not inside a window; then nothing is closed.
            Window window = SwingUtilities.getWindowAncestor(this);
            if (window != null) {
                window.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == saveButton) {
                saveCookie();
                closeDialog();
            } else if (event.getSource() == cancelButton) {
                closeDialog();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
