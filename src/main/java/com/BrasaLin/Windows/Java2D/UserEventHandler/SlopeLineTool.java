/*
 * Lets the user drag a straight line with one mouse button and reports a slope and intercept
 * derived from its two endpoints. handleEvent starts a drag on a press of the configured button,
 * moves the end point on each drag event and ends the drag on release. After each endpoint update
 * it calls updateFit and broadcasts this handler to listeners. paint draws the line while a drag
 * is in progress and, when the fit is valid, a text label with the slope and rounded intercept.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Tools.GraphicsTools;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public class SlopeLineTool extends BaseEventHandler {
	/**
	 * Label pattern used by paint, filled with two int arguments: the truncated slope, then the
	 * rounded intercept.
	 */
	private static final String format;

	static {
		// decodes the label format
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 104;
					break;
				case 4:
					key = 92;
					break;
				case 5:
					key = 65;
					break;
				default:
					key = 67;
					break;
			}
			// Each char is XORed with a key picked by its index modulo 7 and combined with a fixed
			// value.
			chars[index] = (char) (chars[index] ^ (112 ^ key));
		}
		format = new String(chars).intern();
	}

	public boolean integrating = false;
	public double sampleRate = 100;
	public int colorIndex = 1;
	public boolean dragging = false;
	public boolean broadcastOnDrag = true;
	public int button = MouseEvent.BUTTON1;
	/**
	 * Screen pixel positions of the drag start and current end; updateFit uses them only for
	 * ordering and the minimum-width test.
	 */
	public int startX, startY, endX, endY;
	/**
	 * World coordinates of the endpoints, converted through the event's transform at the moment
	 * each screen point is captured.
	 */
	public double worldStartX = 0, worldStartY = 0;
	public double worldEndX = 0, worldEndY = 0;
	public double velocityX = 0, velocityY = 0;
	public double positionX = 0, positionY = 0;
	public boolean fitValid = false;
	public double slope = 0;
	public double intercept = 0;
	
	/**
	 * Sorts the endpoints by screen x so the left point comes first; velocityX and velocityY get
	 * the world x values and positionX and positionY the world y values. With integrating on, each
	 * y is shifted by 1000 * x / sampleRate. Example: left (0, 10), right (100, 60), not
	 * integrating, gives slope = 1000 * 100 / 50 = 2000 and intercept = (10 - 0) * 0.5 = 5.
	 */
	protected void updateFit() {
		try {
			fitValid = false;
			try {
				if (startX <= endX) {
					velocityX = worldStartX;
					velocityY = worldEndX;
					positionX = worldStartY;
					positionY = worldEndY;
				} 
				else {
					velocityX = worldEndX;
					velocityY = worldStartX;
					positionX = worldEndY;
					positionY = worldStartY;
				}
			} 
			catch (Exception ex) {
				throw ex;
			} 
			
			try {
				if (integrating) {
					positionX += 1000.0 * velocityX / sampleRate;
					positionY += 1000.0 * velocityY / sampleRate;
				}
			} 
			catch (Exception ex) {
				throw ex;
			}
			
			// A line under 4 pixels wide or with nearly equal y values leaves fitValid false, and
			// slope and intercept keep their previous values.
			if (Math.abs(endX - startX) < 4) {
				return;
			}
			if (Math.abs(positionY - positionX) < 1.0e-6) {
				return;
			}
			
			slope = 1000.0 * (velocityY - velocityX) / (positionY - positionX);
			intercept = positionX - 1000.0 * velocityX / slope;
			intercept *= 0.5;
			
			fitValid = true;
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
			fitValid = false;
		}
	}
	
	@Override
	public void handleEvent(UserEvent event) {
		try {
			if (!dragging) {
				// While idle nothing needs repainting, so dirty is cleared for every event.
				dirty = false;
				if (event.type != EventType.MousePressed) {
					return;
				}
				if (event.mouseEvent.getButton() != button) {
					return;
				}
				
				startX = event.screenX;
				startY = event.screenY;
				worldStartX = event.transform.toWorldX(startX);
				worldStartY = event.transform.toWorldY(startY);
				
				// End starts equal to start, so the first updateFit sees zero width and marks the
				// fit invalid.
				endY = event.screenY;
				endX = event.screenX;
				worldEndX = event.transform.toWorldX(endX);
				worldEndY = event.transform.toWorldY(endY);
				
				dragging = true;
				
				updateFit();

				return;
			}
			
			try {
				if (event.type == EventType.MouseDragged) {
					dirty = true;
					endY = event.screenY;
					endX = event.screenX;
					worldEndX = event.transform.toWorldX(endX);
					worldEndY = event.transform.toWorldY(endY);
					
					updateFit();
				
					if (broadcastOnDrag) {
						broadcast(this, null);
					}
				}
			} 
			catch (Exception ex) {
				throw ex;
			} 
			
			// Drag events have been handled above; only a release goes on to end the drag.
			if (event.type != EventType.MouseReleased) {
				return;
			}
			
			// MouseReleased
			dirty = false;
			dragging = false;		
			
			endY = event.screenY;
			endX = event.screenX;
			worldEndX = event.transform.toWorldX(endX);
			worldEndY = event.transform.toWorldY(endY);
			updateFit();
			
			// The release broadcasts even when broadcastOnDrag is false, so listeners always get
			// the final line.
			broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void paint(Legend legend) {
		try {
			if (!dragging) {
				return;
			}

			// Recomputes the fit so the label matches the endpoints being drawn.
			updateFit();
			
			Graphics2D graphics = legend.graphics;
			Color color = DelayTimeModel.colorFor(colorIndex);
			graphics.setColor(color);
			Stroke stroke = GraphicsTools.thickStroke;
			graphics.setStroke(stroke);

			graphics.drawLine(endX, endY, startX, startY);
			
			if (!fitValid) {
				return;
			}
			
			// The label sits 40 pixels right of and 40 pixels above the line's midpoint.
			int x = 40 + (endX + startX) / 2;
			int y = -40 + (endY + startY) / 2;
			
			stroke = GraphicsTools.thinStroke;
			graphics.setStroke(stroke);
			String text = String.format(format, (int)slope, (int)( 0.5 + intercept ));
			graphics.drawString(text, x, y);
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void reset() {
		// Clears only the drag flags; endpoints and fit values stay as they were.
		try {
			dragging = false;
			dirty = false;
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
