package com.BrasaLin.Ensemble.Worker.Selectors;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceRangeSelector extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, IParameterWidgetListener, ItemListener {
	private static String storedText = null;
	protected Ensemble ensemble = null;
	
	protected LinearLayoutWidget editorLayout;
	protected JTextField dictionaryField1;
	protected JTextField dictionaryField2;
	protected JTextField minField;
	protected JTextField maxField;
	
	public TraceRangeSelector(){
		try{
			title = stringKeys[0];
			description = stringKeys[9];
			category = stringKeys[17];
			enabled = false;
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public String uniqueID() {return stringKeys[4];}
	
	public void handleGenericObjectListener(Object parameter, Object message) {}
	
	public void handleParameterWidgetChanged(Object parameter) {
		try{
			saveParameters(true);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try{
			saveParameters(true);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			saveParameters(true);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void saveParameters(boolean notifyOthers) {
		try{
			double min = Tools_Widget.extractDouble(minField, 0.0, -1.0e+20, 1.0e+20);
			double max = Tools_Widget.extractDouble(maxField, 0.0, -1.0e+20, 1.0e+20);
			
			try {
				parameters.string_put(stringKeys[10], dictionaryField1.getText());
				parameters.string_put(stringKeys[5], dictionaryField2.getText());
				parameters.double_put(stringKeys[2], min);
				parameters.double_put(stringKeys[18], max);
				
				if (notifyOthers) broadcast(this, stringKeys[16]);
			} catch (Exception ex) {
				throw ex;
			}
	  	}catch(Exception ex){
	  		ExceptionMonitor.add(ex);
	  	}
	}
	
	@Override
	public void getParametersFromWidget() {
		try{
			if(editorLayout == null) return;
			saveParameters(false);
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public boolean hasEditorWidget() {return true;}
	
	@Override
	public JComponent editorWidget() throws Exception {
		try {
			if(editorLayout == null){
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                String dict1 = parameters.string_get(stringKeys[15], "");
                String dict2 = parameters.string_get(stringKeys[6], "");
                double min = parameters.double_get(stringKeys[3], 0.0);
                double max = parameters.double_get(stringKeys[12], 1000.0);
                parameters.bool_get(stringKeys[14], true);

                dictionaryField1 = new JTextField(dict1);
                dictionaryField2 = new JTextField(dict2);
                dictionaryField1.addActionListener(this);
                dictionaryField2.addActionListener(this);

                minField = new JTextField(Double.toString(min));
                maxField = new JTextField(Double.toString(max));
                minField.addActionListener(this);
                maxField.addActionListener(this);

                GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, 0);

                gridLayout.addSimple(0, new JLabel(stringKeys[19]), dictionaryField1);
                gridLayout.addSimple(1, new JLabel(stringKeys[20]), dictionaryField2);
                gridLayout.addSimple(2, new JLabel(stringKeys[1]), minField);
                gridLayout.addSimple(3, new JLabel(stringKeys[13]), maxField);

                editorLayout.addStretch(10);
                Tools_FontChanger.changeSizeOfFont(editorLayout, -2, null, true);
            }
			return editorLayout;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	public void reloadEditorWidgetFromParams() {}
	
	protected void work(Ensemble input) throws Exception {
		
		// Read once before the loop; a non-null value stops the loop
		String currentText = getStoredText();
		
		try{
			ensemble = input;
			String dict1 = parameters.string_get(stringKeys[10], "");
			String dict2 = parameters.string_get(stringKeys[5], "");
			double min = parameters.double_get(stringKeys[2], 0.0);
			double max = parameters.double_get(stringKeys[18], 1000.0);
			parameters.bool_get(stringKeys[11], true);
			
			// Check if the dictionary keys exist
			if (!ensemble.dictionary().containsEntry(dict1, dict2)) {
				workSucceeded = false;
				errorMessage = stringKeys[7];
				return;
			}
			
			int index = ensemble.dictionary().getEntryIndex(dict1, dict2);
			
			for (int i = ensemble.traceCount() - 1; i >= 0; i--) {
				double value = ensemble.trace(i).header().getDouble(index);
				
				if (currentText != null) {
					return;
				}
				
				// Check range directly
				if (value < min || value > max) {
					ensemble.removeTrace(i);
				}
			}
			
		}catch(Exception ex){
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}
	
	public int outputCount() {return 1;}
	
	public boolean outputValid(int i) throws Exception {
		try{
			if (i != 0) return false;
			return ensemble != null;
		}catch(Exception ex){
			throw ex;
		}
	}
	
	public String outputName(int index) throws Exception {
		try{
			if(index == 0) return stringKeys[21];
		}catch(Exception ex){
			throw ex;
		}
		return stringKeys[8];
	}
	
	@Override
	public Ensemble output(int i) throws Exception {
		try {
			if (i == 0) return ensemble;
			return null;
		} catch (Exception ex) {
			throw ex;
		}
	}
	public static void setStoredText(String text) {
        storedText = text;
    }
    
    public static String getStoredText() {
        return storedText;
    }
    private static final String[] stringKeys;
    static {
    	String[] tmp = new String[22];
    	int count = 0;
    	
    	// Encoded string data
    	String encoded = "";
    	int encodedLen = "".length();
    	char segLen = '\u0005';
    	int pos = -1;
    	
    	setStoredText(null);
    	
    	if (encodedLen == 0) java.util.Arrays.fill(tmp, ""); else
    	outerLoop:
    	while (true) {
    		int keyIndex = 90;
    		pos++;
    		String chunk = encoded.substring(pos, pos + segLen);
    		int stage = -1;
    		
    		while (true) {
    			char[] enc = chunk.toCharArray();
    			int j = 0;
    			
    			while (j < enc.length) {
    				char decoded = enc[j];
    				int mask;
    				switch (j % 7) {
    				case 0: mask = 25; break;
    				case 1: mask = 49; break;
    				case 2: mask = 118; break;
    				case 3: mask = 30; break;
    				case 4: mask = 40; break;
    				case 5: mask = 120; break;
    				default: mask = 110; break;
    				}
    				enc[j] = (char) (decoded ^ (keyIndex ^ mask));
    				j++;
    			}
    			
    			String dec = new String(enc).intern();
    			
    			switch (stage) {
    			case 0:
    				tmp[count++] = dec;
    				if ((pos += segLen) < encodedLen) {
    					segLen = encoded.charAt(pos);
    					break;
    				}
    				break outerLoop;
    				
    			default:
    				tmp[count++] = dec;
    				if ((pos += segLen) < encodedLen) {
    					segLen = encoded.charAt(pos);
    					continue outerLoop;
    				}
    				encoded = "";
    				encodedLen = "".length();
    				segLen = '\u0007';
    				pos = -1;
    				break;
    			}
    			
    			// Next chunk is decoded with the second key
    			keyIndex = 74;
    			pos++;
    			chunk = encoded.substring(pos, pos + segLen);
    			stage = 0;
    		}
    	}
    	
    	stringKeys = tmp;
    }
    			
}
