package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Listener of a layered model (LayerList): told when the model's layers change, so that
 * a tree showing the model can show it again with all its rows expanded.
 */
public interface ModelListener
{
	/**
	 * @param source The model that changed.
	 * @param locationText Name of the model.
	 */
	void expandAllRows(Object source, String locationText);
}
