package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The kinds of layer of a layered delay-time model; the kind decides which parameters a layer has.
 */
public enum ModelType2
{
	/** the top layer under the free surface: elevation and velocity **/
	Free,
	/** a refracting layer: elevation (optional), velocity (optional) and delay time **/
	Refracting,
	/** the half-space under the deepest refractor: velocity only **/
	Base,
	/** a layer taken from an uphole survey: elevation and velocity **/
	UpholeSurvey
}
