package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Where the preset delay value of DelayValueDialog applies: to every station, only to
 * the stations that have no delay time of their own, or nowhere. The order of the
 * options is the order of the dialog's radio buttons.
 */
public class DelayPreset
{
	public enum DelayPresetOption
	{
		AllStations,
		MissingStations,
		None;

		/** the option's name split into words, shown beside its radio button **/
		public final String Description;

		DelayPresetOption()
		{
			Description = DelayMode.describe(name());
		}
	}

	/** position of the option in DelayPresetOption.values(), 0 for null **/
	public static int indexOf(DelayPresetOption option)
	{
		try
		{
			if (option == null)
				return 0;
			return option.ordinal();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	/** the option at a radio-button index; an index out of range gives the first option **/
	public static DelayPresetOption fromIndex(int index)
	{
		try
		{
			DelayPresetOption[] options = DelayPresetOption.values();
			if (index < 0 || index >= options.length)
				return options[0];
			return options[index];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return DelayPresetOption.AllStations;
		}
	}
}
