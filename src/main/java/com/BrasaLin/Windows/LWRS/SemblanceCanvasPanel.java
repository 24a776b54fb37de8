package com.BrasaLin.Windows.LWRS;

import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.Paintables.Grid2D;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The profile semblance of a seismic line (its gridValues, made by QualityControlAction) as an
 * image: one column a position of the line, one row a velocity of the analysis. Selecting a
 * position shows it in the middle of the view and tells the listeners.
 */
public class SemblanceCanvasPanel extends MapPanel {

	private static final long serialVersionUID = 1L;

	protected GenericObjectListener listener = new GenericObjectListener();
	protected SeismicLine dataset = null;
	protected Grid2D image = null;
	protected int selectedIndex = -1;

	/** @param owner hears each selected position (source: this panel, value: its index); may be null **/
	public SemblanceCanvasPanel(GenericObjectListener.Listener owner) {
		super(true);
		try {
			if (owner != null) {
				listener.addListener(owner);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** shows the profile semblance of a line (nothing for null or a line without one) **/
	public void setDataset(SeismicLine dataset) {
		try {
			this.dataset = dataset;
			getPainter().clearPaintables();
			image = null;
			float[][] values = dataset == null ? null : dataset.gridValues;
			if (values != null && values.length > 0) {
				int rows = 0;
				for (float[] column : values) {
					rows = Math.max(rows, column == null ? 0 : column.length);
				}
				image = new Grid2D(values.length, rows);
				for (int c = 0; c < values.length; c++) {
					for (int r = 0; values[c] != null && r < values[c].length; r++) {
						image.setValue(c, r, values[c][r]);
					}
				}
				getPainter().addPaintable(image, 0);
			}
			getPainter().resetView();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** selects a position of the line: the view is centred on its column **/
	public void selectIndex(int index) {
		try {
			selectedIndex = index;
			if (image != null && image.hasBuffer(0)) {
				com.SoldeBex.Shared.Range_Double x = new com.SoldeBex.Shared.Range_Double();
				com.SoldeBex.Shared.Range_Double y = new com.SoldeBex.Shared.Range_Double();
				image.expandExtents(x, y, 0);
				double half = 0.5 * (x.rangeMax() - x.rangeMin()) + 0.5;
				getPainter().setView(index - half, index + half, y.rangeMin(), y.rangeMax());
			}
			listener.broadcast(this, Integer.valueOf(index));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
