/*
 * Renders a horizontal axis into a new ARGB image: a baseline along the bottom row, then a 5-pixel
 * tick rising from it at each tick value between start and end, with its label centred above.
 * PlotPainter supplies the tick step and label text.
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
 * Draws a horizontal axis as an image to lie above a plot: ticks along the bottom edge, pointing
 * at the plot, with their values above them; start is at the left edge and end at the right.
 */
public class HorizontalAxisRenderer {

	protected Color background = Color.white;
	protected Color foreground = Color.black;
	protected Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

	public BufferedImage render(int width, int height, double start, double end) {
		// Each side is at least 1, because BufferedImage rejects zero sizes.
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
			int bottom = image.getHeight() - 1;
			g.drawLine(0, bottom, image.getWidth() - 1, bottom);
			double span = end - start;
			// A zero or non-finite span leaves only the baseline; finally still disposes the
			// graphics.
			if (span == 0 || Double.isNaN(span) || Double.isInfinite(span)) {
				return image;
			}
			double step = PlotPainter.tickStep(span, image.getWidth(), 80);
			double low = Math.min(start, end), high = Math.max(start, end);
			// Ticks begin at the first multiple of step at or above the lower end, so start
			// greater than end works too.
			for (double value = Math.ceil(low / step) * step; value <= high; value += step) {
				// Start maps to pixel 0 and end to the last column; e.g. start 0, end 100, width
				// 201: value 50 gives x 100.
				int x = (int) Math.round((value - start) / span * (image.getWidth() - 1));
				g.drawLine(x, bottom - 5, x, bottom);
				String label = PlotPainter.tickLabel(value, step);
				// Keeps the centred label inside both edges.
				int labelX = Math.max(0, Math.min(image.getWidth() - metrics.stringWidth(label), x - metrics.stringWidth(label) / 2));
				g.drawString(label, labelX, bottom - 7 - metrics.getDescent());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}
		return image;
	}
}
