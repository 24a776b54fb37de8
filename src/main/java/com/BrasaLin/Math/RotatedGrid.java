/*
 * Maps points in the plane onto a line of evenly spaced grid positions that starts at an origin
 * and runs at an angle in radians, and keeps the lowest and highest position index reached. The
 * setters and loadFromFile store raw values and then call updateDerived, which refreshes the
 * cached sine and cosine, raises spacing to at least 10 and clears the index range.
 * projectAlongAxis and nearestIndex turn a point into a position, while axisX and axisY turn a
 * position back into coordinates. includePoint and includeSquare widen the range, and the settings
 * pass through a ParameterTree on save and load.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

public class RotatedGrid implements CoordinateTable {

	protected double originX = 0;
	protected double originY = 0;
	protected double angle = 0;
	/**
	 * These hold the cosine and sine of angle and are only refreshed by updateDerived, so code
	 * that changes angle directly must call it afterwards.
	 */
	protected double sine = 0;
	protected double cosine = 1.0;
	protected double spacing = 100.0;
	protected double extentX = 0;
	protected double extentY = 0;
	/**
	 * While the range is empty, minIndex is greater than maxIndex, and the first included point
	 * sets both to its own index.
	 */
	protected int minIndex = Integer.MAX_VALUE;
	protected int maxIndex = Integer.MIN_VALUE;

	public double getExtentX() {
        return extentX;
    }
	public double getExtentY() {
        return extentY;
    }
	/**
	 * Gives the signed distance of the point along the line. With origin (0,0) and angle 0, the
	 * point (250,40) gives 250, and points behind the origin give negative values.
	 */
	public double projectAlongAxis(double x, double y) {
		try {
			double dx = x - originX;
			double dy = y - originY;
			double compX = dx * cosine;
			double compY = dy * sine;
			double distY = compX + compY;
			return distY;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}

	/**
	 * Finds the foot of the perpendicular on the line and returns the distance to it. With origin
	 * (0,0) and angle 0, the point (250,40) has its foot at (250,0) and gives 40.
	 */
	public double distanceToAxis(double x, double y) {
		try {
			double dx = x - originX;
			double dy = y - originY;
			double compX = dx * cosine;
			double compY = dy * sine;
			double distY = compX + compY;
			double projX = originX + distY * cosine;
			double projY = originY + distY * sine;
			double diffX = x - projX;
			double diffY = y - projY;
			double distX = Math.sqrt(diffX * diffX + diffY * diffY);
			return distX;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}


	/**
	 * Only spacing, angle and origin are copied, and each setter resets the bounds, so the clone
	 * starts with an empty index range.
	 */
	@Override
	public CoordinateTable clone() {
		RotatedGrid newTable = new RotatedGrid();
		newTable.setSpacing(spacing);
		newTable.setAngle(angle);
		newTable.setOrigin(originX, originY);
		return newTable;
    }
	public void setSpacing(double spacing) {
        this.spacing = spacing;
        updateDerived(true);
    }
	public double getAngle() {
        return angle;
    }
	public void setAngle(double angle) {
        this.angle = angle;
        updateDerived(true);
    }
	public double getOriginX() {
        return originX;
    }
	public double getOriginY() {
        return originY;
    }
	public void setOrigin(double originX, double originY) {
        this.originX = originX;
        this.originY = originY;
        updateDerived(true);
    }

	/**
	 * Assigned from the key table in the static block below.
	 */
	final public static String extraKey;
	final private static String [] keys;
    final public static String originXKey;
    final public static String originYKey;
    final public static String angleKey;
    final public static String spacingKey;

    // decodes the class's string table
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int pieceLength = 7;
        int pos = -1;
        int xorKey = 20;
        boolean lastPart = false;
        if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + pieceLength).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 76;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 3;
                        break;
                    default:
                        mask = 122;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (xorKey ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += pieceLength;
            if (pos < dataLength) {
                pieceLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            pieceLength = 20;
            pos = -1;
            xorKey = 13;
            lastPart = true;
        }
        keys = decoded;
        // These public keys name the entries that loadFromFile reads.
        originXKey = keys[2];
        originYKey = keys[4];
        angleKey = keys[5];
        spacingKey = keys[6];
        extraKey = keys[7];
    }

    /**
     * Writes the four settings under entries 0, 3, 1 and 8 of the key table. A failure is reported
     * to ExceptionMonitor and is not thrown.
     */
    @Override
	public void saveToFile(String file) {
		try {
			ParameterTree writer = new ParameterTree();
			writer.double_put(keys[0], originX);
			writer.double_put(keys[3], originY);
			writer.double_put(keys[1], spacing);
			writer.double_put(keys[8], angle);

			writer.save(file);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Missing entries fall back to origin 0,0, spacing 1000 and angle 0. The call to updateDerived
	 * afterwards refreshes the cached sine and cosine and clears the old bounds.
	 */
	@Override
	public void loadFromFile(String file) {
		try {
			ParameterTree reader = new ParameterTree();
            reader.read(file);
			originX = reader.double_get(originXKey, 0);
			originY = reader.double_get(originYKey, 0);
			spacing = reader.double_get(spacingKey, 1000);
			angle = reader.double_get(angleKey, 0);

			updateDerived(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void resetBounds() {
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
	}

	/**
	 * The projection is linear and rounding never decreases, so the indices of the four corners
	 * bound the index of every point inside the square.
	 */
	@Override
	public void includeSquare(double x, double y, double halfSize) {
		this.includePoint(x - halfSize, y - halfSize);
		this.includePoint(x - halfSize, y + halfSize);
		this.includePoint(x + halfSize, y - halfSize);
		this.includePoint(x + halfSize, y + halfSize);
	}

	public void includePoint(double pointX, double pointY) {
		int index = this.nearestIndex(pointX, pointY);
		minIndex = Math.min(minIndex, index);
		maxIndex = Math.max(maxIndex, index);
	}

	/**
	 * Spacing below 10 is raised to 10, so setSpacing(4) stores 10. This also keeps the division
	 * in nearestIndex away from zero.
	 */
	@Override
	public void updateDerived(boolean reset) {
		try {
			cosine = Math.cos(angle);
			sine = Math.sin(angle);
			spacing = Math.max(10.0, spacing);
			if (reset) {
				this.resetBounds();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * With angle 0, spacing 100 and index 3, this returns originX + 300, and axisY returns
	 * originY.
	 */
	@Override
	public double axisX(int index) {
		try {
			double distX = (index * spacing);
			double compX = cosine * distX;
			double x = originX + compX;
			return x;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	@Override
	public double axisY(int index) {
		try {
			double distY = (index * spacing);
			double compY = sine * distY;
			double y = originY + compY;
			return y;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	/**
	 * Math.round rounds halves upward, so distances of 250 and −250 with spacing 100 give indices
	 * 3 and −2.
	 */
	@Override
	public int nearestIndex(double x, double y) {
		try {
			double distY = projectAlongAxis(x, y);
			long index = Math.round(distY / spacing);
			return (int) index;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	@Override
	public double getSpacing() {
		return spacing;
	}
	}
