package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ParameterDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected JButton okButton;
	protected JButton cancelButton;
	protected JButton browseButton;
	
	protected JLabel label1;
    protected JLabel label2;
    protected JLabel label3;
    protected JLabel label4;
    protected JLabel label5;
    protected JLabel label6;
    protected JLabel label7;
    protected JLabel label8;
    protected JLabel label9;
    protected JLabel label10;
    protected JLabel label11;
    protected JLabel label12;
    protected JLabel label13;
    protected JLabel label14;
    protected JLabel label15;
    protected JLabel label16;
    protected JLabel spacerLabel;
	
    protected JTextField intField1;
    protected JTextField intField2;
    protected JTextField intField3;
    protected JTextField doubleField1;
    protected JTextField doubleField2;
    protected JTextField doubleField3;
    protected JTextField doubleField4;
    protected JTextField doubleField5;
    protected JTextField doubleField6;
    protected JTextField doubleField7;
    protected JTextField doubleField8;
    protected JTextField doubleField9;
    protected JTextField doubleField10;
    protected JTextField doubleField11;
    protected JTextField doubleField12;
    protected JTextField doubleField13;
    protected JTextField doubleField14;
	
	protected JLabel pathLabel;
	
	protected String directory;
	
	protected ParameterTree parameters;
	
	public boolean accepted;

    private final static String [] labels;

    // Decodes the obfuscated label and key strings
    static {
        String[] decoded = new String[58];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 70;
        boolean lastPart = false;
        if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 116;
                    break;
                case 1:
                    mask = 108;
                    break;
                case 2:
                    mask = 22;
                    break;
                case 3:
                    mask = 21;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 106;
                    break;
                default:
                    mask = 124;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\r';
            position = -1;
            key = 82;
            lastPart = true;
        }
        labels = decoded;
    }
	
	public ParameterDialog() {
		super();
		
        okButton = new JButton(labels[18]);
        cancelButton = new JButton(labels[53]);
        browseButton = new JButton(labels[11]);
        label1 = new JLabel(labels[15]);
        label2 = new JLabel(labels[48]);
        label3 = new JLabel(labels[38]);
        label4 = new JLabel(labels[1]);
        label5 = new JLabel(labels[30]);
        label6 = new JLabel(labels[28]);
        label7 = new JLabel(labels[21]);
        label8 = new JLabel(labels[2]);
        label9 = new JLabel(labels[34]);
        label10 = new JLabel(labels[39]);
        label11 = new JLabel(labels[49]);
        label12 = new JLabel(labels[42]);
        label13 = new JLabel(labels[19]);
        label14 = new JLabel(labels[17]);
        label15 = new JLabel(labels[10]);
        label16 = new JLabel(labels[41]);
        spacerLabel = new JLabel(" ");
		
        intField1 = new JTextField(Integer.toString(1000));
        intField2 = new JTextField(Integer.toString(2000));
        intField3 = new JTextField(Integer.toString(500));
        doubleField1 = new JTextField(Double.toString(100.0));
        doubleField2 = new JTextField(Double.toString(800.0));
        doubleField3 = new JTextField(Double.toString(100.0));
        doubleField4 = new JTextField(Double.toString(800.0));

        doubleField5 = new JTextField(Double.toString(100000.0));
        doubleField6 = new JTextField(Double.toString(100000.0));
        
        doubleField7 = new JTextField(Double.toString(300.0));
        doubleField8 = new JTextField(Double.toString(300.0));
        doubleField9 = new JTextField(Double.toString(300.0));
        
        doubleField10 = new JTextField(Double.toString(3000.0));
        doubleField11 = new JTextField(Double.toString(5000.0));
        doubleField12 = new JTextField(Double.toString(7000.0));
        doubleField13 = new JTextField(Double.toString(9000.0));
        
        doubleField14 = new JTextField(Double.toString(2000.0));
		
		pathLabel = new JLabel("");
		
		directory = null;
		
		parameters = new ParameterTree();
		
		accepted = false;

		try {
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget pathLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			pathLayoutWidget.addComponent(pathLabel, 30);
			pathLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			pathLabel.setText(directory);
			browseButton = pathLayoutWidget.createButton(labels[7], this, 0);
            
			parameters.int_get(intField1, labels[40], 1000);
	        parameters.int_get(intField2, labels[56], 2000);
	        parameters.int_get(intField3, labels[37], 500);
	        parameters.double_get(doubleField1, labels[24], 100.0);
	        parameters.double_get(doubleField2, labels[51], 800.0);
	        parameters.double_get(doubleField3, labels[55], 100.0);
	        parameters.double_get(doubleField4, labels[20], 800.0);
	        parameters.double_get(doubleField5, labels[44], 100000.0);
	        parameters.double_get(doubleField6, labels[16], 100000.0);
	        parameters.double_get(doubleField7, labels[9], 300.0);
	        parameters.double_get(doubleField8, labels[13], 300.0);
	        parameters.double_get(doubleField9, labels[14], 300.0);
	        parameters.double_get(doubleField10, labels[31], 3000.0);
	        parameters.double_get(doubleField11, labels[27], 5000.0);
	        parameters.double_get(doubleField12, labels[22], 7000.0);
	        parameters.double_get(doubleField13, labels[57], 9000.0);
	        
	        int index = 0;
			GridLayoutWidget gridLayoutWidget = new GridLayoutWidget(3, null);
			gridLayoutWidget.addSimple(index++, label1, intField1);
            gridLayoutWidget.addSimple(index++, label2, intField2);
            gridLayoutWidget.addSimple(index++, label3, intField3);
            gridLayoutWidget.addSimple(index++, label4, doubleField1);
            gridLayoutWidget.addSimple(index++, label5, doubleField2);
            gridLayoutWidget.addSimple(index++, label6, doubleField3);
            gridLayoutWidget.addSimple(index++, label7, doubleField4);
            gridLayoutWidget.addSimple(index++, spacerLabel, spacerLabel);
            gridLayoutWidget.addSimple(index++, label8, doubleField5);
            gridLayoutWidget.addSimple(index++, label9, doubleField6);
            gridLayoutWidget.addSimple(index++, spacerLabel, spacerLabel);
            gridLayoutWidget.addSimple(index++, label10, doubleField7);
            gridLayoutWidget.addSimple(index++, label11, doubleField8);
            gridLayoutWidget.addSimple(index++, label12, doubleField9);
            gridLayoutWidget.addSimple(index++, spacerLabel, spacerLabel);
            gridLayoutWidget.addSimple(index++, label13, doubleField10);
            gridLayoutWidget.addSimple(index++, label14, doubleField11);
            gridLayoutWidget.addSimple(index++, label15, doubleField12);
            gridLayoutWidget.addSimple(index++, label16, doubleField13);

			LinearLayoutWidget buttonLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonLayoutWidget.addComponent(okButton, 0);
			buttonLayoutWidget.addComponent(cancelButton, 0);
			buttonLayoutWidget.addStretch(10);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
            
			getContentPane().add(pathLayoutWidget, labels[26]);
			getContentPane().add(gridLayoutWidget, labels[3]);
			getContentPane().add(buttonLayoutWidget, labels[25]);

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			setSize(new Dimension(350, 600));
			setTitle(labels[52]);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void showDialog() {
		try {
			accepted = false;
			
			setVisible(true);
			
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void applyValues() {
	    try {
    		int value1 = Tools_Widget.extractInteger(intField1, 1000, 1, 1000000);
	        int value2 = Tools_Widget.extractInteger(intField2, 2000, 1, 3000000);
	        int value3 = Tools_Widget.extractInteger(intField3, 500, 1, 10000000);
	        
	        double value4 = Tools_Widget.extractDouble(doubleField1, 100.0, 1.0, 1.0 * 1000.0);
	        double value5 = Tools_Widget.extractDouble(doubleField2, 800.0, 1.0, 1.0 * 10000.0);
	        double value6 = Tools_Widget.extractDouble(doubleField3, 100.0, 1.0, 1.0 * 1000.0);
	        double value7 = Tools_Widget.extractDouble(doubleField4, 800.0, 1.0, 1.0 * 10000.0);
	        
	        double value8 = Tools_Widget.extractDouble(doubleField5, 100000.0, 0.0, Double.MAX_VALUE);
	        double value9 = Tools_Widget.extractDouble(doubleField6, 100000.0, 0.0, Double.MAX_VALUE);
	        
	        double value10 = Tools_Widget.extractDouble(doubleField7, 300.0, 1.0, 1.0 * 100000000.0);
	        double value11 = Tools_Widget.extractDouble(doubleField8, 300.0, 1.0, 1.0 * 100000000.0);
	        double value12 = Tools_Widget.extractDouble(doubleField9, 300.0, 1.0, 1.0 * 100000000.0);
	        
	        double value13 = Tools_Widget.extractDouble(doubleField10, 3000.0, 50.0, 1.0 * 1000000.0);
	        double value14 = Tools_Widget.extractDouble(doubleField11, 5000.0, 1.0 + value13, 1.0 * 1000000.0);
	        double value15 = Tools_Widget.extractDouble(doubleField12, 7000.0, 1.0 + value14, 1.0 * 1000000.0);
	        double value16 = Tools_Widget.extractDouble(doubleField13, 9000.0, 1.0 + value15, 1.0 * 1000000.0);
            
            parameters.int_put(labels[4], value1);
            parameters.int_put(labels[5], value2);
            parameters.int_put(labels[50], value3);
            parameters.double_put(labels[32], value4);
            parameters.double_put(labels[35], value5);
            parameters.double_put(labels[12], value6);
            parameters.double_put(labels[36], value7);
            parameters.double_put(labels[43], value8);
            parameters.double_put(labels[46], value9);
            parameters.double_put(labels[8], value10);
            parameters.double_put(labels[54], value11);
            parameters.double_put(labels[33], value12);
            parameters.double_put(labels[45], value13);
            parameters.double_put(labels[0], value14);
            parameters.double_put(labels[47], value15);
            parameters.double_put(labels[29], value16);
            
            double value17 = Tools_Widget.extractDouble(doubleField14, 2000.0, 0.0, 20000.0);
            parameters.double_put(labels[23], value17);
        } catch (Exception e) {
        	ExceptionMonitor.add(e);
        }
    }
	
	@Override
	public void actionPerformed(ActionEvent e) {
        try {
		    if (e.getSource() == okButton) {
		        applyValues();
		        
		        if (directory == null) {
		            accepted = false;
		            
		            return;
		        }
		        
		        accepted = true;
		        
		        dispose();
		        
		        return;
		    } else if (e.getSource() == cancelButton) {
		        dispose();
		        
		        return;
		    } else if (e.getSource() == browseButton) {
		    	try {
		    		directory = Tools_Chooser.getDirectory(labels[6]);
		    		
		    		if (Tools_FileSystem.exists_path(directory)) {
		    			pathLabel.setText(directory);
		    		}
				} catch (Exception e2) {
					throw wrapException(e2);
				}
		    }
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}

	@Override
	public void handleGenericObjectListener(Object object, Object arg) {
		try {
		    applyValues();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public String getDirectory() {
		return directory;
	}
	
	public ParameterTree getParameters() {
		return parameters;
	}

    private static Exception wrapException(Exception e) {
        return e;
    }

}
