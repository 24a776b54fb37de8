package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The choices of the delay-time wizards that outlive one run: which method computes the
 * delay times, how elevations are treated, and what the run modifies. One instance per
 * program (getInstance); DelayTimeMenu's reset item puts it back to its defaults.
 */
public class DelayTimeSettings
{
	/** what a delay-time run changes in the project **/
	public enum ModificationType
	{
		Nothing,
		ModifyWeathering,
		ModifyElevations
	}

	protected static DelayTimeSettings instance = null;

	/** index of the delay-time method (0: the full list of refractors over a range) **/
	public int methodIndex;
	/** elevation handling: 0 or less keeps the station elevations, 1 or more uses a datum **/
	public int elevationMode;
	public boolean useRange;
	public boolean weatheringEnabled;
	public boolean elevationEnabled;
	public boolean alternateEnabled;
	public ModificationType modification;

	public static synchronized DelayTimeSettings getInstance()
	{
		try
		{
			if (instance == null)
				instance = new DelayTimeSettings();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected DelayTimeSettings()
	{
		setDefaults(0, 0);
	}

	/**
	 * Put every choice back to its default, with the given method and elevation mode.
	 *
	 * @param method        index of the delay-time method
	 * @param elevationMode 0 or less: station elevations; 1 or more: a datum
	 */
	public void setDefaults(int method, int elevationMode)
	{
		try
		{
			this.methodIndex = method;
			this.elevationMode = elevationMode;
			this.useRange = false;
			this.weatheringEnabled = true;
			this.elevationEnabled = elevationMode >= 1;
			this.alternateEnabled = false;
			this.modification = ModificationType.Nothing;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
