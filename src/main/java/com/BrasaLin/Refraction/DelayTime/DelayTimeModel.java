package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

/**
 * The settings of a delay-time model that the pages of the delay-time wizard
 * (name, refractor choice, delay-time settings, elevation settings) edit: how the
 * model's datum is found, which refractor it uses, and the tables the pages show.
 */
public class DelayTimeModel
{
	/** how the delay-time surface of the model is found **/
	public enum DelayTimeMode
	{
		FixedElevation,
		FixedDepth,
		RefractorSurface,
		Surface,
		DatabaseColumn;

		/** the mode's name split into words, shown in the page's method list **/
		public final String Description;

		DelayTimeMode()
		{
			Description = DelayMode.describe(name());
		}
	}

	/** how the elevation of the model's datum is found **/
	public enum ElevationMode
	{
		FixedElevation,
		FixedDepth,
		DatabaseColumn;

		/** the mode's name split into words, shown in the page's mode list **/
		public final String Description;

		ElevationMode()
		{
			Description = DelayMode.describe(name());
		}
	}

	/** which refractor the delay times are taken from **/
	public enum RefractorUsage
	{
		AlwaysUseDeepestRefractor,
		JustUseIntermediateDatum;

		/** the usage's name split into words **/
		public final String Description;

		RefractorUsage()
		{
			Description = DelayMode.describe(name());
		}
	}

	/** the level the model's delay times refer to: as computed, shifted to a zero mean, or tied to another model **/
	public enum ReferenceKind
	{
		Normal,
		ZeroMean,
		TieToAnother;

		/** the kind's name split into words **/
		public final String Description;

		ReferenceKind()
		{
			Description = DelayMode.describe(name());
		}
	}

	/** colours of the layers and lines of delay-time plots, taken in turn **/
	protected static final Color[] COLORS = {
		Color.BLUE, Color.RED, new Color(0, 150, 0), Color.MAGENTA, Color.ORANGE,
		Color.CYAN.darker(), Color.PINK.darker(), Color.GRAY, Color.BLACK
	};

	/** name of the model **/
	public String			name = "";
	/** reference level of the model's delay times **/
	public ReferenceKind	referenceKind = ReferenceKind.Normal;
	/** refractor the delay times are taken from **/
	public RefractorUsage	refractorUsage = RefractorUsage.AlwaysUseDeepestRefractor;

	/** how the delay-time surface is found, and its values **/
	public DelayTimeMode	mode = DelayTimeMode.FixedElevation;
	/** database column of the surface (DatabaseColumn mode) **/
	public String			column = "";
	/** depth below the surface (FixedDepth mode) **/
	public double			depth = 0.0;
	/** elevation (FixedElevation mode) **/
	public double			elevation = 0.0;
	/** refractor of the surface, from 1 (RefractorSurface mode) **/
	public int				layer = 1;
	/** number of refractors the model has **/
	public int				layerCount = 0;
	/** true when the refractor's velocity and intercept are overridden by primaryValue and secondaryValue **/
	public boolean			overrideEnabled = false;
	/** overriding velocity of the refractor **/
	public double			primaryValue = 100.0;
	/** overriding intercept of the refractor **/
	public double			secondaryValue = 0.0;
	/** depth of the surface (Surface mode) **/
	public double			surfaceDepth = 100.0;
	/** offset of the surface (Surface mode) **/
	public double			surfaceOffset = 0.0;

	/** how the elevation of the datum is found, and its values **/
	public ElevationMode	elevationMode = ElevationMode.FixedElevation;
	/** database column of the datum (DatabaseColumn mode) **/
	public String			columnName = "";
	/** replacement velocity from the surface down to the datum **/
	public double			velocity = 200.0;
	/** elevation of the final datum **/
	public double			datum = 0.0;

	/** rows of the model's refractors, shown by the delay-time settings page **/
	public Table_Abstract	rows;
	/** values above the datum, shown by the elevation page **/
	public Table_Abstract	upperData;
	/** values below the datum, shown by the elevation page **/
	public Table_Abstract	lowerData;
	/** the model's delay values, kept within limits when the elevation page applies its changes **/
	public Table_Abstract	data;

	/**
	 * The colour of a layer or line of a delay-time plot; the colours repeat after the last.
	 *
	 * @param index Index of the layer or line, from 0.
	 */
	public static Color colorFor(int index)
	{
		try
		{
			return COLORS[Math.abs(index) % COLORS.length];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Color.BLACK;
		}
	}
}
