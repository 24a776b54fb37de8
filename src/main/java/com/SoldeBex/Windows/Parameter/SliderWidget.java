package com.SoldeBex.Windows.Parameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * Edits a number within a range: a slider, a field showing the value (the value can be
 * typed in it), and two fields showing the ends of the range.
 * <br><br>
 * While the range is locked ({@link #setRangeLocked(boolean)}) its ends can't be changed
 * and a typed value is kept within it; otherwise the ends can be typed in, and a typed
 * value beyond the range widens the range.
 * <br>
 * With a check box text, the widget has a check box, and the slider and fields are only
 * enabled while the check box is selected.
 * <br><br>
 * The listener is told, with this widget, each time the value is changed by the user
 * (once a slider drag is over; a typed number is taken on Enter or when the field loses
 * the focus) or the check box is toggled.
 */
public class SliderWidget
	extends LinearLayoutWidget
	implements ChangeListener, ActionListener
{
	/** number of slider positions between the ends of the range **/
	protected static final int			STEPS			= 1000;
	protected static final int			FIELD_COLUMNS	= 6;

	protected IParameterWidgetListener	listener;
	protected JCheckBox					checkBox;
	protected JLabel					label;
	protected JSlider					slider;
	protected JTextField				valueField;
	protected JTextField				minimumField;
	protected JTextField				maximumField;

	protected double					value;
	protected double					minimum;
	protected double					maximum;
	protected boolean					rangeLocked		= true;

	/** true while the widget sets its own controls: no notice is sent then **/
	protected boolean					updating		= false;

	/**
	 * @param listener
	 * told of each change made by the user, or <code>null</code>.
	 * @param checkText
	 * text of the check box, or <code>null</code> for a widget without check box.
	 * @param labelText
	 * text of the label in front of the value.
	 * @param orientation
	 * orientation of the slider: SwingConstants.HORIZONTAL or VERTICAL.
	 * @param value
	 * first value.
	 * @param minimum
	 * low end of the range.
	 * @param maximum
	 * high end of the range.
	 */
	public SliderWidget(IParameterWidgetListener listener, String checkText, String labelText, int orientation,
		double value, double minimum, double maximum)
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);

		try
		{
			this.listener = listener;
			this.minimum = Math.min(minimum, maximum);
			this.maximum = Math.max(minimum, maximum);
			this.value = Math.max(this.minimum, Math.min(this.maximum, value));

			LinearLayoutWidget valueRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			if (checkText != null)
			{
				checkBox = new JCheckBox(checkText);
				checkBox.setSelected(false);
				checkBox.addActionListener(this);
				valueRow.addComponent(checkBox, 0);
			}
			label = valueRow.createLabel(labelText, SwingConstants.LEFT, 10);
			valueField = createField(true);
			valueRow.addComponent(valueField, 0);

			boolean vertical = (orientation == SwingConstants.VERTICAL);
			slider = new JSlider(vertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL, 0, STEPS, 0);
			slider.addChangeListener(this);
			minimumField = createField(false);
			maximumField = createField(false);

			LinearLayoutWidget rangeRow = createLinearLayoutWidget(
				vertical ? LinearLayoutWidget.Direction.Vertical : LinearLayoutWidget.Direction.Horizontal, 3, null, vertical ? 10 : 0);
			if (vertical)
			{
				rangeRow.addComponent(maximumField, 0);
				rangeRow.addComponent(slider, 10);
				rangeRow.addComponent(minimumField, 0);
			}
			else
			{
				rangeRow.addComponent(minimumField, 0);
				rangeRow.addComponent(slider, 10);
				rangeRow.addComponent(maximumField, 0);
			}

			setRangeLocked(rangeLocked);
			showValue();
			enableControls();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the value.
	 */
	public double getDoubleValue()
	{
		return value;
	}

	/**
	 * @return true when the widget has a check box and it is selected.
	 */
	public boolean isCheckSelected()
	{
		try
		{
			return (checkBox != null) && checkBox.isSelected();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * @param locked
	 * true: the ends of the range can't be changed and values are kept within them;
	 * false: the ends can be typed in, and typed values may widen the range.
	 */
	public void setRangeLocked(boolean locked)
	{
		try
		{
			rangeLocked = locked;
			minimumField.setEditable(locked == false);
			maximumField.setEditable(locked == false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void stateChanged(ChangeEvent event)
	{
		try
		{
			if (updating)
				return;

			value = minimum + (maximum - minimum) * slider.getValue() / STEPS;
			updating = true;
			valueField.setText(format(value));
			updating = false;

			if (slider.getValueIsAdjusting() == false)
				notifyListener();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			updating = false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == checkBox)
			{
				enableControls();
				notifyListener();
				return;
			}
			readField(event.getSource());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Takes the number typed in one of the fields.
	 */
	protected void readField(Object source)
	{
		try
		{
			double oldValue = value;
			double oldMinimum = minimum;
			double oldMaximum = maximum;

			if (source == valueField)
			{
				double typed = Tools_Widget.extractDouble(valueField.getText(), value, -Double.MAX_VALUE, Double.MAX_VALUE);
				if (rangeLocked)
				{
					typed = Math.max(minimum, Math.min(maximum, typed));
				}
				else
				{
					minimum = Math.min(minimum, typed);
					maximum = Math.max(maximum, typed);
				}
				value = typed;
			}
			else if (source == minimumField && rangeLocked == false)
			{
				double typed = Tools_Widget.extractDouble(minimumField.getText(), minimum, -Double.MAX_VALUE, Double.MAX_VALUE);
				if (typed < maximum)
					minimum = typed;
				value = Math.max(minimum, value);
			}
			else if (source == maximumField && rangeLocked == false)
			{
				double typed = Tools_Widget.extractDouble(maximumField.getText(), maximum, -Double.MAX_VALUE, Double.MAX_VALUE);
				if (typed > minimum)
					maximum = typed;
				value = Math.min(maximum, value);
			}
			else
			{
				return;
			}

			showValue();

			if (value != oldValue || minimum != oldMinimum || maximum != oldMaximum)
				notifyListener();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Shows the value and the range in the slider and the fields.
	 */
	protected void showValue()
	{
		try
		{
			updating = true;

			double range = maximum - minimum;
			int position = (range > 0.0) ? (int)Math.round((value - minimum) / range * STEPS) : 0;
			slider.setValue(Math.max(0, Math.min(STEPS, position)));
			valueField.setText(format(value));
			minimumField.setText(format(minimum));
			maximumField.setText(format(maximum));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			updating = false;
		}
	}

	/**
	 * Enables the slider and the fields while the check box (when there is one) is selected.
	 */
	protected void enableControls()
	{
		try
		{
			boolean enabled = (checkBox == null) || checkBox.isSelected();
			label.setEnabled(enabled);
			slider.setEnabled(enabled);
			valueField.setEnabled(enabled);
			minimumField.setEnabled(enabled);
			maximumField.setEnabled(enabled);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void notifyListener()
	{
		try
		{
			if (listener != null)
				listener.handleParameterWidgetChanged(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JTextField createField(boolean editable)
	{
		JTextField field = new JTextField(FIELD_COLUMNS);
		field.setHorizontalAlignment(SwingConstants.RIGHT);
		field.setEditable(editable);
		field.addActionListener(this);
		field.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				readField(event.getSource());
			}
		});
		return field;
	}

	/**
	 * Writes a number with as many decimals as one slider step needs.
	 */
	protected String format(double number)
	{
		double step = Math.abs(maximum - minimum) / STEPS;
		int decimals = 0;
		if (step > 0.0 && step < 1.0)
			decimals = Math.min(6, (int)Math.ceil(-Math.log10(step)));
		if (decimals == 0)
			return Long.toString(Math.round(number));
		return String.format(Locale.ROOT, "%." + decimals + "f", number);
	}
}
