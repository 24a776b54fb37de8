package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Chooses the stack file (a name of the project's StackCatalog) that the stack tools work on; a
 * name typed in makes a new stack file. Listeners hear each new choice (source: this selector,
 * value: the name).
 */
public class FileSelector extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	protected GenericObjectListener listener = new GenericObjectListener();
	protected JComboBox<String> nameCombo = new JComboBox<String>();
	protected String fileName = "";

	public FileSelector(GenericObjectListener.Listener owner) {
		super(new BorderLayout());
		try {
			listener.addListener(owner);
			nameCombo.setEditable(true);
			for (String name : RefractionSession.getInstance().getStackCatalog().getNames()) {
				nameCombo.addItem(name);
			}
			if (nameCombo.getItemCount() > 0) {
				nameCombo.setSelectedIndex(0);
				fileName = nameCombo.getItemAt(0);
			}
			nameCombo.addActionListener(this);
			add(nameCombo, BorderLayout.CENTER);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the chosen stack file's name (empty when none is chosen) **/
	public String getFileName() {
		return fileName;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Object selected = nameCombo.getSelectedItem();
			String name = selected == null ? "" : selected.toString().trim();
			if (name.isEmpty() || name.equals(fileName)) {
				return;
			}
			fileName = name;
			listener.broadcast(this, name);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
