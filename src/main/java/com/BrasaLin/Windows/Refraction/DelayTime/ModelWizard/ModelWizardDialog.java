package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ModelWizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener {
	
	LayerList model;
	
	LinearLayoutWidget buttonLayout;
	LinearLayoutWidget inputLayout;
	
	JLabel typeLabel;
	public JComboBox<String> modelCombo = new JComboBox<String>();
	JLabel selectionLabel;
	JTextField summaryField;
	JButton okButton;
	JButton cancelButton;
	
	boolean confirmed = false;
	boolean updating = false;

	ArrayList<ModelItem> entries = new ArrayList<ModelItem>();
	
	public ModelWizardDialog(LayerList model) {
		try {
			getContentPane().setLayout(new BorderLayout());
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(800, 600);
			this.setLocationRelativeTo(null);
			this.setTitle(strings[5]);
			
			inputLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			typeLabel = inputLayout.createLabel(strings[0], 0, 0);
			inputLayout.addComponent(modelCombo, 0);
			modelCombo.addItemListener(this);
			selectionLabel = inputLayout.createLabel(strings[3], 0, 0);
			summaryField = inputLayout.createTextField("", this, 2);
			
			buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			okButton = buttonLayout.createButton(strings[1], this, 3);
			cancelButton = buttonLayout.createButton(strings[6], this, 3);
			
			getContentPane().add(buttonLayout, strings[7]);
			getContentPane().add(inputLayout, strings[2]);
			
			loadModel(model);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getSummaryText() {
		return summaryField.getText();
	}
	
	public void loadModel(LayerList model) {
		try {
			updating = true;
			this.model = model;
			entries.clear();
			modelCombo.removeAllItems();
			
			for(int i = 0, icount = this.model.getLayerCount(); i < icount; i++) {
				LayerEntry e = this.model.getLayer(i);
				
				for(ParameterKind k : e.getParameterKinds()) {
					ModelItem mi = e.getModelItem(k);
					String item = e.getName() + strings[4] + k.toString();
					modelCombo.addItem(item);
					entries.add(mi);
				}
			}
			
			ArrayList<String> extras = this.model.getExtraItems();
			for(String s : extras) {
				modelCombo.addItem(s);
			}
			updating = false;
			modelCombo.setSelectedIndex(1);
			modelCombo.setSelectedIndex(0);
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
		
	public void showDialog() {
		try {
			this.setVisible(true);
			this.requestFocus();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public Boolean isConfirmed() {
		return confirmed;
	}
	
	public void actionPerformed(ActionEvent ae) {
		try {
			if(ae.getSource() == okButton) {
				confirmed = true;
				this.dispose();
			}
			
			if(ae.getSource() == cancelButton) {
				confirmed = false;
				this.dispose();
			}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getSelectedValue() {
		try {
			if(null == model) return "";
			
			Boolean added = false;
			Boolean intrinsic = false;
			
			int i = modelCombo.getSelectedIndex();
			if(i < 0) return "";
			
			String value = "";
			if(i >= entries.size()) added = true;
			
			if(added) {
				value = modelCombo.getItemAt(i).toString();
				return value;
			}
			
			if(intrinsic) return value;
			
			ModelItem se = entries.get(i);
			LayerEntry e = se.getEntry();
			value = model.resolve(e.getKey(), se.getName());
			return value;
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return "";
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if(e.getSource() != modelCombo) return;
			if(!updating) {
				String value = getSelectedValue();
				summaryField.setText(value);
			}
			
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	
	private static final String[] strings;

	// Decodes the encoded string table used by this dialog.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int pos = -1;
		if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int seed = 91;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++) {
					int key;
					switch (idx % 7) {
						case 0:
							key = 116;
							break;
						case 1:
							key = 95;
							break;
						case 2:
							key = 52;
							break;
						case 3:
							key = 121;
							break;
						case 4:
							key = 118;
							break;
						case 5:
							key = 91;
							break;
						default:
							key = 125;
							break;
					}
					chars[idx] = (char) (chars[idx] ^ (seed ^ key));
				}
				String value = new String(chars).intern();
				switch (pass) {
					case 0:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((pos += chunkLength) < dataLength) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0006';
						pos = -1;
						break;
				}
				seed = 49;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				pass = 0;
			}
		}
	}
}
