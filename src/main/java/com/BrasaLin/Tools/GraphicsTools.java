package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * Common graphics tools
 * 
 */
public class GraphicsTools
{
	/**
	 * Stroke value
	 */
	public static Stroke hairlineStroke = new BasicStroke(0);

	/**
	 * Stroke value
	 */
	public static Stroke thinStroke = new BasicStroke(1);

	/**
	 * Stroke value
	 */
	public static Stroke mediumStroke = new BasicStroke(2);

	/**
	 * Stroke value
	 */
	public static Stroke thickStroke = new BasicStroke(3);

	/**
	 * Stroke value
	 */
	public static Stroke heavyStroke = new BasicStroke(4);

	/**
	 * Stroke value
	 */
	public static Stroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, new float[] { 10 }, 0);

	/**
	 * Stroke value
	 */
	public static Stroke dashedThickStroke = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10, new float[] { 10 }, 0);

	/**
	 * Stroke value
	 */
	public static Stroke longDashStroke = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15, new float[] { 10, 10 }, 5);

	/**
	 * Stroke value
	 */
	public static Stroke heavyDashStroke = new BasicStroke(5, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15, new float[] { 10, 10 }, 5);

	/**
	 * Create a lighter version of the given color
	 * 
	 * @param src
	 *            source color
	 * 
	 * @return lightened color
	 */
	public static Color lighten(Color src)
	{
		try
		{
			int r = (255 + src.getRed()) / 2;

			int g = (255 + src.getGreen()) / 2;

			int b = (255 + src.getBlue()) / 2;

			return new Color(r, g, b);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return src;
	}

	static
	{
		setState(90);
	}

	/**
	 * Set the state value
	 * 
	 * @param value
	 *            state value
	 */
	public static void setState(int value)
	{
		state = value;
	}

	/**
	 * Read the state value
	 * 
	 * @return state value
	 */
	public static int getState()
	{
		return state;
	}

	/**
	 * Returns 81 while the state is zero, otherwise 0
	 */
	public static int getFlag()
	{
		if (getState() == 0x0)
		{
			return 81;
		}

		return 0x0;
	}

	/**
	 * Our state
	 */
	private static int state;
}
