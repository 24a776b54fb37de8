package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ModelParameterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener {
	
	LayerEntry group;
	
	LinearLayoutWidget comboLayout;
	LinearLayoutWidget buttonLayout;
	
	JComboBox typeCombo;
	JComboBox parameterCombo;
	JPanel detailPanel = null;
	JButton okButton = null;

	Boolean ready = false;

	AsciiTablePanel currentPanel = null;
	
	public ModelParameterDialog(LayerEntry group) {
		try {
			this.group = group;
			
			getContentPane().setLayout(new BorderLayout());
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			setSize(800, 300);
			this.setLocationRelativeTo(null);
			this.setTitle(strings[3] + group.getName() + group.getType().toString());
			
			comboLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			
			typeCombo = comboLayout.createSubComboBox(strings[4], this);
			parameterCombo = comboLayout.createSubComboBox(strings[0], this);
			okButton = buttonLayout.createButton(strings[5], this, 0);
			
			Dimension dim = new Dimension(100, 30);
			typeCombo.setMinimumSize(dim);
			parameterCombo.setMinimumSize(dim);
			
			getContentPane().add(comboLayout, strings[6]);
			getContentPane().add(buttonLayout, strings[2]);
			
			if(group.getType() == ModelType2.UpholeSurvey) {
				typeCombo.addItem(ModelType.UpholeSurvey);
				typeCombo.setSelectedIndex(0);
			} else {		
				typeCombo.addItem(ModelType.AsciiTable);
				typeCombo.addItem(ModelType.DelayTimeModel);
				typeCombo.addItem(ModelType.Database);
				typeCombo.addItem(ModelType.Function);
				typeCombo.addItem(ModelType.UpholeSurvey);
			}
			
			if(group.getType() == ModelType2.Base) {
				parameterCombo.addItem(ParameterKind.Velocity);
			}
			
			if(group.getType() == ModelType2.Refracting) {

				if(group.hasElevation()) {
					parameterCombo.addItem(ParameterKind.Elevation);
				}
				
				if(group.hasVelocity()) {
					parameterCombo.addItem(ParameterKind.Velocity);
				}
				
				parameterCombo.addItem(ParameterKind.DelayTime);
			}
			
			if(group.getType() == ModelType2.Free) {
				parameterCombo.addItem(ParameterKind.Elevation);
				parameterCombo.addItem(ParameterKind.Velocity);
			}
			
			if(group.getType() == ModelType2.UpholeSurvey) {
				parameterCombo.addItem(ParameterKind.Elevation);
				parameterCombo.addItem(ParameterKind.Velocity);
			}
			
			ready = true;
			parameterCombo.setSelectedIndex(0);
			updateDetailPanel();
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
	
	public void actionPerformed(ActionEvent ae) {
		try {
			if(ae.getSource() == okButton) {
				this.dispose();
			}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void handleGenericObjectListener(Object source, Object value) {
		
	}
	
	void updateDetailPanel() {
		try {
			if(!ready) return;
			
			ModelType type = (ModelType) typeCombo.getSelectedItem();
			ParameterKind kind = (ParameterKind) parameterCombo.getSelectedItem();
			
			JPanel panel = null;
			
			if(type == ModelType.AsciiTable) {
				AsciiTablePanel p = new AsciiTablePanel(group, kind);
				panel = p;
				group.getAsciiTable().clear();
				group.getAsciiTable().load();
			}
			
			if(type == ModelType.DelayTimeModel) {
				panel = new DelayTimeModelPanel(group, kind, false);
			}
			
			if(type == ModelType.Database) {
				panel = new DelayTimeModelPanel(group, kind, true);
			}
			
			if(type == ModelType.Function) {
				panel = new FunctionPanel(group, kind, true);
			}
			
			if(type == ModelType.UpholeSurvey) {
				panel = new UpholeSurveyPanel(group, kind);
			}
			
			if(null != detailPanel) {
				getContentPane().remove(detailPanel);
			}
			
			getContentPane().add(panel, strings[1]);
			detailPanel = panel;
			
			// Nudge the size so the new panel is laid out and repainted.
			Dimension dim = this.getSize();
			dim.height++;
			dim.width++;
			this.setSize(dim);
			dim.height--;
			dim.width--;
			this.setSize(dim);
			
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if((typeCombo == e.getSource())
					|| (parameterCombo == e.getSource())) {
				updateDetailPanel();
			}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] strings;

	// Decodes the encoded string table used by this dialog.
	static {
		String[] decoded = new String[7];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\t';
		int pos = -1;
		if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while (true) {
			int seed = 18;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++) {
					int key;
					switch (idx % 7) {
						case 0:
							key = 97;
							break;
						case 1:
							key = 59;
							break;
						case 2:
							key = 120;
							break;
						case 3:
							key = 74;
							break;
						case 4:
							key = 35;
							break;
						case 5:
							key = 37;
							break;
						default:
							key = 112;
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
						chunkLength = '\u0005';
						pos = -1;
						break;
				}
				seed = 8;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				pass = 0;
			}
		}
	}
}
