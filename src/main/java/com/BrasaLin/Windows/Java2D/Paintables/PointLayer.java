package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * The rows of a table drawn as points: x and y from two numeric columns, a symbol at each
 * point, optionally joined by lines and labelled with the values of a third column.
 * With a filter key (a column marking the rows of the selected gather) the marked rows can be
 * drawn alone (filtered) or highlighted (flagged).
 */
public class PointLayer implements PlotItem
{
	/** drawn at all **/
	public boolean visible = true;
	/** the symbols are drawn **/
	public boolean showPoints = true;
	/** the values of the label column are written beside the points **/
	public boolean showLabels = true;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	/** half the width of a symbol, in pixels **/
	public int symbolSize = 3;
	public Color color = Color.BLACK;
	/** closed symbols (squares, circles) are filled **/
	public boolean filled = false;
	/** filled symbols get a dark outline **/
	public boolean outlined = true;
	/** consecutive points are joined by lines of the style **/
	public boolean connected = true;
	/** how the points are joined (LineStyle): 0 solid, 1 dashed, 2 dotted, 3 no line **/
	public int style = 3;
	/** the points can be picked with indexAt **/
	public boolean enabled = true;
	/** only the rows marked in the filter key column are drawn **/
	public boolean filtered = false;
	/** the rows marked in the filter key column are drawn in the flag colour **/
	public boolean flagged = false;
	public Color flagColor = Color.RED;

	protected String name = "";
	protected Table_Abstract table = null;
	protected String xColumn = null, yColumn = null, labelColumn = null, filterKey = null;
	/** the mapping of the last paint, for indexAt **/
	protected RenderMode lastRenderMode = null;

	public PointLayer()
	{
	}

	/** the drawing options as a new layer has them **/
	public void setDefaults()
	{
		visible = true;
		showPoints = true;
		showLabels = true;
		symbol = Java2D_PointSymbol.Plus;
		symbolSize = 3;
		color = Color.BLACK;
		filled = false;
		outlined = true;
		connected = true;
		style = 3;
		enabled = true;
		filtered = false;
		flagged = false;
	}

	/** forgets the table, its columns and the filter **/
	public void clear()
	{
		table = null;
		xColumn = null;
		yColumn = null;
		labelColumn = null;
		filterKey = null;
		lastRenderMode = null;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTable(Table_Abstract table)
	{
		this.table = table;
	}

	public void setXColumn(String column)
	{
		xColumn = column;
	}

	public void setYColumn(String column)
	{
		yColumn = column;
	}

	public void setLabelColumn(String column)
	{
		labelColumn = column;
	}

	/** the column whose non-zero values mark the rows that filtered and flagged refer to **/
	public void setFilterKey(String column)
	{
		filterKey = column;
	}

	/** index of a column of the table, -1 when the table or the column is missing **/
	protected int column(String name)
	{
		try
		{
			if ((table == null) || (name == null) || !table.column_exists(name))
				return -1;
			return table.column_indexOfColumn(name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	/** true when the row's value is a number that can be drawn **/
	protected static boolean usable(double value)
	{
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}

	/** true when the row is marked in the filter key column **/
	protected boolean marked(int row, int keyColumn) throws Exception
	{
		return (keyColumn >= 0) && (table.getDouble(row, keyColumn) != 0);
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return (table != null) && (column(xColumn) >= 0) && (column(yColumn) >= 0);
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return hasBuffer(bufferId) ? table.row_count() : 0;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		try
		{
			if (!visible || !hasBuffer(bufferId))
				return;
			int xc = column(xColumn), yc = column(yColumn), kc = column(filterKey);
			for (int row = 0; row < table.row_count(); row++)
			{
				if (filtered && !marked(row, kc))
					continue;
				double x = table.getDouble(row, xc), y = table.getDouble(row, yc);
				if (usable(x) && usable(y))
				{
					xRange.expandRange(x);
					yRange.expandRange(y);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
	}

	@Override
	public void paintBackground(Legend legend)
	{
	}

	@Override
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			lastRenderMode = legend.renderMode;
			if (!visible || legend.pass != Legend.DATA_PASS || !hasBuffer(bufferId))
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			int xc = column(xColumn), yc = column(yColumn), kc = column(filterKey), lc = column(labelColumn);
			Stroke stroke = g.getStroke();
			int lastX = 0, lastY = 0;
			boolean hasLast = false;
			for (int row = 0; row < table.row_count(); row++)
			{
				boolean mark = marked(row, kc);
				if (filtered && !mark)
					continue;
				double x = table.getDouble(row, xc), y = table.getDouble(row, yc);
				if (!usable(x) || !usable(y))
				{
					hasLast = false;
					continue;
				}
				int px = (int) Math.round(mode.toPixelX(x)), py = (int) Math.round(mode.toPixelY(y));
				if (connected && style < 3 && hasLast)
				{
					g.setColor(color);
					g.setStroke(lineStroke(style));
					g.drawLine(lastX, lastY, px, py);
					g.setStroke(stroke);
				}
				lastX = px;
				lastY = py;
				hasLast = true;
				if (showPoints)
				{
					g.setColor(flagged && mark ? flagColor : color);
					drawSymbol(g, symbol, px, py, symbolSize, filled, outlined);
				}
				if (showLabels && lc >= 0)
				{
					g.setColor(color);
					g.drawString(table.getString(row, lc), px + symbolSize + 2, py - symbolSize - 2);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * the row of the point nearest to a pixel position of the last paint, within a few pixels
	 * of the symbol; -1 when none is that near or the layer cannot be picked
	 */
	public int indexAt(int pixelX, int pixelY)
	{
		try
		{
			if (!enabled || !visible || lastRenderMode == null || !hasBuffer(0))
				return -1;
			int xc = column(xColumn), yc = column(yColumn), kc = column(filterKey);
			double limit = symbolSize + 4, best = limit * limit;
			int bestRow = -1;
			for (int row = 0; row < table.row_count(); row++)
			{
				if (filtered && !marked(row, kc))
					continue;
				double x = table.getDouble(row, xc), y = table.getDouble(row, yc);
				if (!usable(x) || !usable(y))
					continue;
				double dx = lastRenderMode.toPixelX(x) - pixelX, dy = lastRenderMode.toPixelY(y) - pixelY;
				double distance = dx * dx + dy * dy;
				if (distance <= best)
				{
					best = distance;
					bestRow = row;
				}
			}
			return bestRow;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	/** a line stroke of a style: 0 solid, 1 dashed, 2 dotted **/
	public static Stroke lineStroke(int style)
	{
		if (style == 1)
			return new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f);
		if (style == 2)
			return new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 1f, 3f }, 0f);
		return new BasicStroke(1f);
	}

	/** draws a symbol centred on a pixel, size pixels from its centre to its edge, in the current colour **/
	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, int x, int y, int size, boolean filled, boolean outlined)
	{
		int s = Math.max(1, size);
		switch (symbol == null ? Java2D_PointSymbol.Plus : symbol)
		{
			case X:
				g.drawLine(x - s, y - s, x + s, y + s);
				g.drawLine(x - s, y + s, x + s, y - s);
				break;
			case FilledSquare:
			case HollowSquare:
				if (filled || symbol == Java2D_PointSymbol.FilledSquare)
				{
					g.fillRect(x - s, y - s, 2 * s, 2 * s);
					if (outlined)
					{
						Color fill = g.getColor();
						g.setColor(fill.darker().darker());
						g.drawRect(x - s, y - s, 2 * s, 2 * s);
						g.setColor(fill);
					}
				}
				else
					g.drawRect(x - s, y - s, 2 * s, 2 * s);
				break;
			case FilledOval:
				g.fillOval(x - s, y - s, 2 * s, 2 * s);
				if (outlined)
				{
					Color fill = g.getColor();
					g.setColor(fill.darker().darker());
					g.drawOval(x - s, y - s, 2 * s, 2 * s);
					g.setColor(fill);
				}
				break;
			default:
				g.drawLine(x - s, y, x + s, y);
				g.drawLine(x, y - s, x, y + s);
				break;
		}
	}
}
