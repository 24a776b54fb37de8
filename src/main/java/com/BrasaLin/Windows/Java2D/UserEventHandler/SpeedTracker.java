/*
 * Collects a polyline of world points from the mouse and the A and F keys. A double click or F
 * commits the points into a second pair of arrays, adding time corrections from an optional
 * RefractionModel to each y value. It then checks that the committed x values are spaced far
 * enough apart and broadcasts this handler to listeners. Mouse moves update a cursor point so
 * paint can draw the polyline from the world origin through the points to the cursor, with two
 * text lines in the top right corner.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

public class SpeedTracker extends BaseEventHandler {
	private static final String[] strings;

	static {
		// the texts are stored as two encoded blocks of length-prefixed chunks
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 20;
		int position = -1;
		int salt = 2;
		boolean secondBlock = false;
		if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			decoded[count++] = decode(chunk, salt);
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondBlock) {
				break;
			}
			secondBlock = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 15;
			position = -1;
			salt = 82;
		}
		strings = decoded;
	}

	/**
	 * XORs each char with the salt combined with a key chosen by the char's index modulo 7.
	 */
	private static String decode(String chunk, int salt) {
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 57;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 122;
					break;
				case 4:
					key = 11;
					break;
				case 5:
					key = 110;
					break;
				default:
					key = 81;
					break;
			}
			chars[index] = (char) (chars[index] ^ (salt ^ key));
		}
		return new String(chars).intern();
	}

	public boolean flagged = false;
	public Color highlightColor = Color.YELLOW;
	public Stroke strokeStyle = new BasicStroke(4);
	public int pointCount = 0;
	/**
	 * Uncommitted points; pointCount is the next free index. Both arrays hold 200 entries.
	 */
	public float[] xs = new float[200];
	public float[] ys = new float[200];
	public float cursorX = 0, cursorY = 0;
	public int recordedCount = 0;
	/**
	 * The committed copy of the points that listeners read; recordedCount of them are valid.
	 */
	public float[] timesXs = new float[200];
	public float[] timesYs = new float[200];
	public boolean enabled = true;
	public float minSpeedGap = 50;
	public RefractionModel timeSource = null;
	public boolean broadcastPending = false;
	protected long lastClickTime = System.currentTimeMillis();
	protected long previousClickTime = 0;
	public boolean moved = false;
	public boolean broadcastOnMove = false;
	
	/**
	 * Rejects the whole recording if any committed x is less than minSpeedGap past the one before
	 * it. Example with a gap of 50: x values 0, 30 give a difference of 30, so recordedCount
	 * becomes 0 and an error dialog is shown. A point left of its predecessor gives a negative
	 * difference and is rejected the same way.
	 */
	protected void checkSpeed() {
		try {
			for (int index = 1; index < recordedCount; ++index) {
				float dt = timesXs[index] - timesXs[index - 1];
				if (dt < minSpeedGap) {
					recordedCount = 0;
					JOptionPane.showMessageDialog(null, strings[5], strings[1], JOptionPane.ERROR_MESSAGE);
					break;
				}
			}

		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void handleEvent(UserEvent event) {
		try {
			// Both flags are per event, so they are cleared before each event is looked at.
			dirty = false;
			moved = false;
			if (event.type == EventType.KeyPressed) {
				// A adds the cursor point, F adds it and commits the points
				boolean tryAddPoint = false;
				boolean takeReading = false;
				int code = event.keyEvent.getKeyCode();
				if (code == KeyEvent.VK_A) {
					tryAddPoint = true;
					takeReading = false;
				}
				if (code == KeyEvent.VK_F) {
					tryAddPoint = true;
					takeReading = true;
				}
				
				try {
					if (tryAddPoint) {
						// F also adds the cursor point before committing, so a commit from the
						// keyboard always has at least one point.
						xs[pointCount] = (float)event.worldX;
						ys[pointCount] = (float)event.worldY;
						pointCount++;
						dirty = true;
					}
				} 
				catch (Exception ex) {
					throw ex;
				} 
				
				if (takeReading) {
					recordedCount = pointCount;
					for (int index = 0; index < recordedCount; ++index) {
						try {
							timesXs[index] = xs[index];
							timesYs[index] = ys[index];
							if (timeSource != null) {
								try {
									if (timeSource.useConstantVelocity) {
										// Example: x = 500 with correctionVelocity 2000 adds 1000
										// * 500 / 2000 = 250 to the y value.
										timesYs[index] += (float)(1000.0 * timesXs[index] / timeSource.correctionVelocity );
									}
								} 
								catch (Exception ex) {
									throw ex;
								} 
								
								if (timeSource.useModelTime) {
									double ox = timeSource.origin.x;
									double oy = timeSource.origin.y;
									// Adds the model's getTime result from its origin to this x.
									timesYs[index] += timeSource.getTime(ox, oy, timesXs[index], true);
								}
							}
						} 
						catch (Exception ex) {
							throw ex;
						} 
					}
					// The next polyline starts empty, while the committed arrays keep this
					// recording.
					pointCount = 0;
					checkSpeed();
					try {
						if (recordedCount > 0) {
							// Skipped when checkSpeed has discarded the recording.
							broadcast(this, null);
						}
					} 
					catch (Exception ex) {
						throw ex;
					} 
				}				
			}
			
			if (event.type == EventType.MousePressed) {
				MouseEvent me = event.mouseEvent;
				int button = me.getButton();

				if (button != MouseEvent.BUTTON1) {
					// only listen to the left button
					return;
				}

				// test for double click
				ParameterTree tree = SharedApplicationData.singleton().getParameterTree();
				// A boolean parameter selects either this class's own timing of presses or the
				// click count AWT reports.
				boolean stepSelectedHack = tree.bool_get(strings[0], false);
				long deltaTime = SharedApplicationData.singleton().getParameterTree().int_get(strings[7], 300);
				// The double-click window is clamped to 100..1000 ms; a stored 50 becomes 100, and
				// 5000 becomes 1000.
				deltaTime = Math.max(deltaTime, 100);
				deltaTime = Math.min(deltaTime, 1000);

				lastClickTime = System.currentTimeMillis();
				long dt = lastClickTime - previousClickTime;
				// previousClickTime starts at 0, so the very first press gives a huge dt and never
				// counts as a double click.
				previousClickTime = lastClickTime;

				boolean takeReading = false;

				try {
					if (stepSelectedHack) {
						takeReading = (dt < deltaTime);
					} 
					else {
						// The first press of a double click has a count of 1 and adds a point in
						// the else branch; the second press commits.
						takeReading = (me.getClickCount() >= 2);
					}
				} 
				catch (Exception ex) {
					throw ex;
				} 

				if (takeReading) {
					
					try {
						// A commit with no points only prints a message; nothing is copied or
						// broadcast.
						if (pointCount <= 0) {
							System.out.println(strings[2]);
							return;
						}
					} 
					catch (Exception ex) {
						throw ex;
					} 
					
					recordedCount = pointCount;
					for (int index = 0; index < recordedCount; ++index) {
						try {
							timesXs[index] = xs[index];
							timesYs[index] = ys[index];
							if (timeSource != null) {
								try {
									if (timeSource.useConstantVelocity) {
										timesYs[index] += (float)(1000.0 * timesXs[index] / timeSource.correctionVelocity );
									}
								} 
								catch (Exception ex) {
									throw ex;
								} 

								if (timeSource.useModelTime) {
									double ox = timeSource.origin.x;
									double oy = timeSource.origin.y;
									timesYs[index] += timeSource.getTime(ox, oy, timesXs[index], true);
								}
							}
						} 
						catch (Exception ex) {
							throw ex;
						} 
					}
					pointCount = 0;
					checkSpeed();
					try {
						if (recordedCount > 0) {
							broadcast(this, null);
						}
					} 
					catch (Exception ex) {
						throw ex;
					} 
				} 
				else {
					System.out.println(strings[6] + pointCount);
					xs[pointCount] = (float)event.worldX;
					ys[pointCount] = (float)event.worldY;
					pointCount++;
					dirty = true;
				}
				return;
			}
			
			if (event.type != EventType.MouseMoved) {
				return;
			}
			
			try {
				// Stores the cursor that paint uses as the free end of the polyline.
				cursorX = (float)event.worldX;
				cursorY = (float)event.worldY;
				dirty = true;
				moved = true;
				if (broadcastOnMove) {
					broadcast(this, null);
				}
			} 
			catch (Exception ex) {
				throw ex;
			} 
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Maps world coordinates to pixels as scale * value + offset on each axis, truncating to int,
	 * then draws one line.
	 */
	protected void drawSegment(Legend legend, double x1, double y1, double x2, double y2) {
		try {
			Graphics2D graphics = legend.graphics;
			RenderMode mode = legend.renderMode;

			double sx = mode.getScaleX();
			double tx = mode.getOffsetX();
			double sy = mode.getScaleY();
			double ty = mode.getOffsetY();

			int ax = (int)(sx * x1 + tx);
			int ay = (int)(sy * y1 + ty);
			int bx = (int)(sx * x2 + tx);
			int by = (int)(sy * y2 + ty);

			graphics.drawLine(ax, ay, bx, by);
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void paint(Legend legend) {
		try {
			Graphics2D graphics = legend.graphics;
			graphics.setColor(Color.blue);
			RenderMode mode = legend.renderMode;
			Font font = new Font(strings[3], Font.PLAIN, 15);
			graphics.setFont(font);

			String msg = strings[8];
			int stringWidth = graphics.getFontMetrics().stringWidth(msg);
			int fontHeight  = graphics.getFontMetrics().getHeight();
			// Right-aligns the text 10 pixels from the right edge, then steps each line down by
			// the font height plus 2.
			int x = mode.getWidth() - stringWidth - 10;
			int y = 0 + 2 + fontHeight;
			graphics.drawString(msg, x, y);

			msg = strings[4];
			y += 2 + fontHeight;
			graphics.drawString(msg, x, y);

			graphics.setStroke(strokeStyle);
			graphics.setColor(highlightColor);

			// With no points, only a segment from the world origin to the cursor is drawn.
			if (pointCount <= 0) {
				drawSegment(legend, 0, 0, cursorX, cursorY);
				return;
			}

			// The polyline always starts at world (0, 0), then joins the points in order and ends
			// at the cursor.
			drawSegment(legend, 0.0, 0.0, xs[0], ys[0]);
			drawSegment(legend, xs[pointCount - 1], ys[pointCount - 1], cursorX, cursorY);
			for (int index = 0; index < pointCount - 1; index++) {
				try {
					drawSegment(legend, xs[index], ys[index], xs[index + 1], ys[index + 1]);
				} 
				catch (Exception ex) {
					throw ex;
				} 
			}
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void reset() {
		try {
			// Drops the uncommitted points only; the committed arrays and cursor are kept.
			dirty = false;
			pointCount = 0;
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
}
