package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * What a paint call gets: the graphics to draw on, the world-to-screen mapping, the scratch
 * buffers for screen coordinates and the number of the drawing pass.
 */
public class Legend {

	/** pass 0 draws the data, pass 1 the overlays drawn above every item's data **/
	public static final int DATA_PASS = 0;
	public static final int OVERLAY_PASS = 1;

	public Graphics2D graphics;
	public RenderMode renderMode;
	public SeriesBuffer seriesBuffer;
	public int pass = DATA_PASS;
}
