package com.BrasaLin.Refraction;

/**
 * The event of a trace that first-break picking snaps to. The order is the order in which the
 * choices are offered (see com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox).
 */
public enum PickSettings
{
	/** the largest positive amplitude near the pick **/
	Peak,
	/** the largest negative amplitude near the pick **/
	Trough,
	/** the pick is kept where it was placed **/
	NoEvent
}
