/*
 * Wraps a PlotPanel that draws a SeriesBuffer inside a RenderMode canvas of clamped size. After
 * data changes, refresh() forces the plot to recompute, pads the x and y ranges it reports,
 * inverts the axes and applies the ranges to the canvas before redrawing. Failures go to
 * ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.SeriesBuffer;

public class EnsembleChart {

  public PlotPanel plot;
  public RenderMode axes = new RenderMode();
  public Legend series = new Legend();

  public EnsembleChart(int width, int height) {
    try {
      // Each dimension is clamped to 300..2000, so a requested 100 becomes 300 and 2500 becomes
      // 2000.
      width = Math.max(300, Math.min(width, 2000));
      height = Math.max(300, Math.min(height, 2000));
      axes.setSize(width, height);
      // buffer is declared further down, but field initializers run before this constructor body,
      // so it is already non-null here.
      plot = new PlotPanel(axes, buffer);

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public SeriesBuffer buffer = new SeriesBuffer(30);

  public void refresh() {
    try {

      // Setting the flag before update() makes the plot recompute the ranges that are read on the
      // next line.
      plot.recalculate = true;
      plot.update();
      Range_Double range_x = plot.getXRange(), range_y = plot.getYRange();
      // The x range is widened with 1.0 and the y range with 2.0 before being applied.
      range_x.addPercentBuffer(1.0);
      range_y.addPercentBuffer(2.0);
      axes.setAxisDirection(RenderMode.AxisDirection.Inverted);
      axes.setXRange(range_x.rangeMin(), range_x.rangeMax());
      axes.setYRange(range_y.rangeMin(), range_y.rangeMax());
      axes.applyRanges();
      plot.redraw();

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

}
