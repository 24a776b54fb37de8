/*
 * Renders a vertical axis into a new ARGB image: background fill, a line on the right edge, then
 * ticks at multiples of PlotPainter.tickStep with PlotPainter.tickLabel text. A zero, NaN or
 * infinite span returns just the bare axis, and on an exception the partly drawn image is
 * returned.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Draws a vertical axis as an image to lie left of a plot: ticks along the right edge, pointing
 * at the plot, with their values left of them; start is at the top edge and end at the bottom.
 */
public class VerticalAxisRenderer {

	protected Color background = Color.white;
	protected Color foreground = Color.black;
	protected Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

	public BufferedImage render(int width, int height, double start, double end) {
		// BufferedImage rejects zero or negative sizes, so each side is at least one pixel.
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setColor(background);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(foreground);
			g.setStroke(new BasicStroke(1f));
			g.setFont(font);
			FontMetrics metrics = g.getFontMetrics();
			int right = image.getWidth() - 1;
			g.drawLine(right, 0, right, image.getHeight() - 1);
			double span = end - start;
			if (span == 0 || Double.isNaN(span) || Double.isInfinite(span)) {
				return image;
			}
			double step = PlotPainter.tickStep(span, image.getHeight(), 60);
			double low = Math.min(start, end), high = Math.max(start, end);
			// Ticks run from low to high whatever the direction; for example, low 3.2 and step 2
			// give a first tick at 4.
			for (double value = Math.ceil(low / step) * step; value <= high; value += step) {
				// Linear map putting start on row 0; for start 0, end 100 and height 101, value 50
				// lands on y 50.
				int y = (int) Math.round((value - start) / span * (image.getHeight() - 1));
				g.drawLine(right - 5, y, right, y);
				String label = PlotPainter.tickLabel(value, step);
				// Centres the text on the tick, clamped so it stays inside the image.
				int labelY = Math.max(metrics.getAscent(), Math.min(image.getHeight() - metrics.getDescent(), y + metrics.getAscent() / 2));
				g.drawString(label, Math.max(0, right - 7 - metrics.stringWidth(label)), labelY);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}
		return image;
	}
}
