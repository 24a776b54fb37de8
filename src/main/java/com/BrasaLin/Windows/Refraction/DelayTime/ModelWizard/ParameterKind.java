package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The parameters a layer of a layered delay-time model can have: the elevation of its top,
 * its velocity and its delay time (ms). Their order is the column order of a layer's table.
 */
public enum ParameterKind
{
	Elevation,
	Velocity,
	DelayTime
}
