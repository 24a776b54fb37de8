package com.SoldeBex.Windows.Parameter;

/**
 * Told by a parameter widget (a {@link SliderWidget}...) each time the user changes its value.
 */
public interface IParameterWidgetListener
{
	/**
	 * @param widget
	 * the widget whose value changed.
	 */
	void handleParameterWidgetChanged(Object widget);
}
