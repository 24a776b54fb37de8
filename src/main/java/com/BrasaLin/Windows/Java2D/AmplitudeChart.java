package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.FlowLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Chooses a value range for a display: a low and a high value and whether that range is fixed or
 * follows the data. The listeners hear (this, null) whenever the user changes one of them.
 */
public class AmplitudeChart extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Automatic: the display fits the range to its data. Fixed: it shows low to high. **/
	public enum ScaleMode {
		Automatic,
		Fixed
	}

	protected double low = 0, high = 1;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected JLabel titleLabel;
	protected JTextField lowField = new JTextField(7);
	protected JTextField highField = new JTextField(7);
	protected JCheckBox fixedBox;

	/** title: the label in front of the fields; fixedLabel: the label of the fixed-range box **/
	public AmplitudeChart(String title, String fixedLabel) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		try {
			titleLabel = new JLabel(title == null ? "" : title);
			fixedBox = new JCheckBox(fixedLabel == null ? "" : fixedLabel);
			add(titleLabel);
			add(lowField);
			add(highField);
			add(fixedBox);
			showValues();
			lowField.addActionListener(event -> readFields());
			highField.addActionListener(event -> readFields());
			FocusAdapter focus = new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent event) {
					readFields();
				}
			};
			lowField.addFocusListener(focus);
			highField.addFocusListener(focus);
			fixedBox.addActionListener(event -> {
				showValues();
				listener.broadcast(this, null);
			});
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public GenericObjectListener getListener() {
		return listener;
	}

	public double getLow() {
		return low;
	}

	public double getHigh() {
		return high;
	}

	public ScaleMode getScale() {
		return fixedBox.isSelected() ? ScaleMode.Fixed : ScaleMode.Automatic;
	}

	/** sets the low and high values shown, without telling the listeners **/
	public void setRange(double newLow, double newHigh) {
		try {
			if (Double.isNaN(newLow) || Double.isNaN(newHigh)) {
				return;
			}
			low = Math.min(newLow, newHigh);
			high = Math.max(newLow, newHigh);
			showValues();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void showValues() {
		try {
			lowField.setText(Double.toString(low));
			highField.setText(Double.toString(high));
			lowField.setEnabled(fixedBox.isSelected());
			highField.setEnabled(fixedBox.isSelected());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** takes in the typed values; a value that is no number puts the former one back **/
	protected void readFields() {
		try {
			double newLow = low, newHigh = high;
			try {
				newLow = Double.parseDouble(lowField.getText().trim());
				newHigh = Double.parseDouble(highField.getText().trim());
			} catch (NumberFormatException ex) {
				showValues();
				return;
			}
			if (newLow == low && newHigh == high) {
				return;
			}
			setRange(newLow, newHigh);
			listener.broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
