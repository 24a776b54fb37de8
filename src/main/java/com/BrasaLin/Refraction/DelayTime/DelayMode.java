package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * How the delay time of a station is found: the software picks the best of the
 * refraction and uphole solutions, only the uphole time is used, or no delay time.
 * The order of the options is the order of the radio buttons in DelayModeDialog
 * and DelayTimeDialog (index 1 is the uphole time, index 2 none).
 */
public class DelayMode
{
	public enum DelayModeOption
	{
		SoftwareDeterminesBest,
		JustUseUpholeTime,
		None;

		/** the option's name split into words, shown beside its radio button **/
		public final String Description;

		DelayModeOption()
		{
			Description = DelayMode.describe(name());
		}
	}

	/** position of the option in DelayModeOption.values(), 0 for null **/
	public static int indexOf(DelayModeOption option)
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
	public static DelayModeOption fromIndex(int index)
	{
		try
		{
			DelayModeOption[] options = DelayModeOption.values();
			if (index < 0 || index >= options.length)
				return options[0];
			return options[index];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return DelayModeOption.SoftwareDeterminesBest;
		}
	}

	/** "SoftwareDeterminesBest" -> "Software determines best" **/
	static String describe(String name)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (i > 0 && Character.isUpperCase(c))
				text.append(' ').append(Character.toLowerCase(c));
			else
				text.append(c);
		}
		return text.toString();
	}
}
