package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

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

	/** the pages of the delay-time wizard's section list **/
	public enum Page
	{
		Limits,
		Levels,
		Source,
		Mode,
		List,
		Range;

		/** the page's name split into words, shown in the section list **/
		public final String Description;

		Page()
		{
			Description = DelayMode.describe(name());
		}
	}

	/** names of the wizard's pages, the keys of their cards **/
	public String limitsPageName = Page.Limits.Description;
	public String levelsPageName = Page.Levels.Description;
	public String sourcePageName = Page.Source.Description;
	public String modePageName = Page.Mode.Description;
	public String listPageName = Page.List.Description;
	public String rangePageName = Page.Range.Description;
	/** name of the page shown last **/
	public String currentPage;

	/** title of the run, shown above the modification choice **/
	public String title = "";
	/** the project's polygon, read when the wizard is shown; polygon usages apply only when it has a shape **/
	public AreaShape dataSet;

	/** name of the chosen list (list page) **/
	public String selectedChoice;
	/** true when the first of the two modes is chosen (mode page) **/
	public boolean firstModeSelected = true;
	/** value of the source page, and where it applies with respect to the polygon **/
	public double sourceValue = 1000.0;
	public PolygonUsage sourceUsage = PolygonUsage.NotUsed;
	/** true when the values of a named list are used instead of sourceValue **/
	public boolean useSourceList;
	public String sourceListName;
	/** left and right levels (levels page), and where they apply **/
	public double leftValue;
	public double rightValue;
	public PolygonUsage leftUsage = PolygonUsage.NotUsed;
	/** limit (limits page), and where it applies **/
	public double limitValue;
	public PolygonUsage limitUsage = PolygonUsage.NotUsed;
	/** low and high cut of the range page **/
	public double lowCut = 1000.0;
	public double highCut = 1000.0;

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
	/** what the run modifies, in words: the name of the chosen modification **/
	public String getDescription()
	{
		try
		{
			if (modification == null)
				return "";
			return DelayMode.describe(modification.name());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}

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
