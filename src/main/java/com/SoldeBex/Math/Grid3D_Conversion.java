/*
 * Maps between world X/Y positions and a rotated, binned inline/crossline grid, and stores that
 * grid's geometry. The public geometry fields and setters describe the grid, computeInternals
 * turns them into cached trig and reciprocals, and setWorldLocation, setInlineCrossline and
 * getWorldX/getWorldY use that cache to convert in either direction. Each conversion leaves its
 * results in public fields, so callers read them after the call. A range finder grows the
 * inline/crossline extent over many points. The geometry can be saved to and read from a binary
 * record or a ParameterTree file.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

public class Grid3D_Conversion
implements Serializable {
	
	/**
	 * Grid geometry. The origin is the world position of bin (inlineOrigin, crosslineOrigin).
	 * Steps are line-number increments per bin, spacings are the bin size in world units, and
	 * angle is in radians because it is passed to Math.cos/Math.sin. After changing these fields
	 * directly, call computeInternals so the cached values follow.
	 */
	public double originX = 0.0, originY = 0.0;
	public int inlineOrigin = 0, crosslineOrigin = 0;
	public int inlineStep = 1, crosslineStep = 1;
	public double inlineSpacing = 25;
	public double crosslineSpacing = 25;
	public double angle = 0.0;
	
	public double inlineAngle() {
		return angle;
	}
	
	public void setInlineAngle(double angle) {
		this.angle = angle;
		computeInternals(true);
	}
	
	public void setInlineAtOrigin(int inlineOrigin) {
		this.inlineOrigin = inlineOrigin;
	}
	
	public int inlineAtOrigin() {
		return inlineOrigin;
	}
	
	public void setCrosslineAtOrigin(int crosslineOrigin) {
		this.crosslineOrigin = crosslineOrigin;
	}
	
	public int crosslineAtOrigin() {
		return crosslineOrigin;
	}
	
	public int crosslineIncrement() {
		return crosslineStep;
	}
	
	public int inlineIncrement() {
		return inlineStep;
	}
	
	/**
	 * Sets a fixed zero-based extent without scanning points, e.g. 200 inlines gives 0..199 for
	 * minInline and maxInline.
	 */
	public void setBinCounts(int num_inlines, int num_crosslines) {
		minInline = 0;
		minCrossline = 0;
		numInline = num_inlines;
		numCrossline = num_crosslines;
		maxInline = minInline + numInline - 1;
		maxCrossline = minCrossline + numCrossline - 1;
	}
	
	public int inlineMin() {
		return minInline;
	}
	
	public int inlineMax() {
		return maxInline;
	}
	
	public int crosslineMin() {
		return minCrossline;
	}
	
	public int crosslineMax() {
		return maxCrossline;
	}
	
	/**
	 * Cache derived by computeInternals and used by every conversion. It goes stale if the public
	 * geometry fields are changed without calling computeInternals again.
	 */
	protected double cosAngle = 0, sinAngle = 0, invInlineStep = 1,
			invCrosslineStep = 1, invInlineSpacing = 1, invCrosslineSpacing = 1;
	protected int minInline;
	protected int maxInline;
	protected int numInline;
	protected int minCrossline;
	protected int maxCrossline;
	protected int numCrossline;
	public double minLocalX;
	public double minLocalY;
	public double worldY;
	public double worldX;
	
	/**
	 * Resets the extent to inverted sentinels so the first addToRangeFinder call replaces each of
	 * them with that point's values.
	 */
	public void prepareRangeFinder() {
		minLocalX = Double.MAX_VALUE;
		minLocalY = Double.MAX_VALUE;
		minInline = Integer.MAX_VALUE;
		minCrossline = Integer.MAX_VALUE;
		maxInline = Integer.MIN_VALUE;
		maxCrossline = Integer.MIN_VALUE;
	}
	
	/**
	 * Converts one world point to grid coordinates and widens the extent. worldX/worldY are the
	 * smallest local X/Y rotated back to world space, i.e. the world position of the extent's
	 * lower local corner.
	 */
	public void addToRangeFinder(double x, double y) {
		setWorldLocation(x, y);
		minInline = Math.min(minInline, inlineCoord);
		maxInline = Math.max(maxInline, inlineCoord);
		minCrossline = Math.min(minCrossline, crosslineCoord);
		maxCrossline = Math.max(maxCrossline, crosslineCoord);
		minLocalX = Math.min(minLocalX, localX);
		minLocalY = Math.min(minLocalY, localY);
		worldX = originX + cosAngle * minLocalX - sinAngle * minLocalY;
		worldY = originY + cosAngle * minLocalY + sinAngle * minLocalX;
		if (ExceptionMonitor.getControlFlags() != null)
			setContext("");
	}
	
	/**
	 * Adds the four corners of a world-axis-aligned square of half-width radius around the point,
	 * so the extent covers the whole square and not only its centre.
	 */
	public void addToRangeFinder(double x, double y, double radius) {
		addToRangeFinder(x - radius, y - radius);
		addToRangeFinder(x - radius, y + radius);
		addToRangeFinder(x + radius, y - radius);
		addToRangeFinder(x + radius, y + radius);
	}
	
	/**
	 * Counts the inclusive range, e.g. 5..9 gives 5. It returns 0 when max is not greater than
	 * min, including the sentinels left by prepareRangeFinder.
	 */
	public int numInline() {
		if (maxInline <= minInline)
			return 0;
		return maxInline - minInline + 1;
	}
	
	public int numCrossline() {
		if (maxCrossline <= minCrossline)
			return 0;
		return maxCrossline - minCrossline + 1;
	}
	
	/**
	 * computeInternals applies the clamps to the default geometry and fills the trig and
	 * reciprocal cache.
	 */
	public Grid3D_Conversion() {
		computeInternals(true);
		prepareRangeFinder();
	}
	
	public Grid3D_Conversion(double originx, double originy, int inlineorigin,
			int crosslineorigin, int inlinestep, int crosslinestep,
			double inlinespacing, double crosslinespacing, double angle2) {
		String oldContext = getContext();
		this.originX = originx;
		this.originY = originy;
		this.inlineOrigin = inlineorigin;
		this.crosslineOrigin = crosslineorigin;
		this.inlineStep = inlinestep;
		this.crosslineStep = crosslinestep;
		this.inlineSpacing = inlinespacing;
		this.crosslineSpacing = crosslinespacing;
		this.angle = angle2;
		computeInternals(true);
		prepareRangeFinder();
		if (oldContext == null)
			ExceptionMonitor.setControlFlags(new int[1]);
	}
	
	/**
	 * Copies only the geometry. computeInternals(true) resets the copy's range, so extents, bin
	 * counts and last-conversion fields are not carried over.
	 */
	@Override
	public Grid3D_Conversion clone() {
		Grid3D_Conversion ret = new Grid3D_Conversion();
		ret.originX = originX;
		ret.originY = originY;
		ret.inlineOrigin = inlineOrigin;
		ret.crosslineOrigin = crosslineOrigin;
		ret.inlineStep = inlineStep;
		ret.crosslineStep = crosslineStep;
		ret.inlineSpacing = inlineSpacing;
		ret.crosslineSpacing = crosslineSpacing;
		ret.angle = angle;
		ret.computeInternals(true);
		return ret;
	}
	
	/**
	 * As with setOrigin and setInlineAngle, passing true here resets any extent gathered by the
	 * range finder or by setBinCounts.
	 */
	public void setBinSize(double inlinespacing, double crosslinespacing) {
		this.inlineSpacing = inlinespacing;
		this.crosslineSpacing = crosslinespacing;
		computeInternals(true);
	}
	
	public double crosslineBinSize() {
		return crosslineSpacing;
	}
	
	public double inlineBinSize() {
		return inlineSpacing;
	}
	
	public void setOrigin(double originx, double originy) {
		this.originX = originx;
		this.originY = originy;
		computeInternals(true);
	}
	
	public double originX() {
		return originX;
	}
	
	public double originY() {
		return originY;
	}
	
	/**
	 * Reads the record that save(RandomAccessFile) writes: the marker int, a version int, four
	 * ints and then five doubles, in the same order. A wrong marker raises an exception. Failures
	 * are reported to ExceptionMonitor and then rethrown.
	 */
	public void read(RandomAccessFile f) throws Exception {
		boolean oldContext = false;
		if (getContext() != null) {
			oldContext = true;
		}
		try {
			try {
				if (1000923 != (f.readInt()))
					throw new Exception(stringTable[5]);
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			int vers = f.readInt();
			try {
				if (vers == 1000) {
					inlineOrigin = f.readInt();
					crosslineOrigin = f.readInt();
					inlineStep = f.readInt();
					crosslineStep = f.readInt();
					originX = f.readDouble();
					originY = f.readDouble();
					inlineSpacing = f.readDouble();
					crosslineSpacing = f.readDouble();
					angle = f.readDouble();
					computeInternals(true);
					if (oldContext)
						return;
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			throw new Exception(stringTable[10]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	
	/**
	 * Writes a fixed 64-byte record: the marker and version (8 bytes), four line ints (16 bytes)
	 * and five geometry doubles (40 bytes). Errors are passed to ExceptionMonitor and not thrown
	 * to the caller.
	 */
	public void save(RandomAccessFile f) {
		try {
			int marker = 1000923;
			int vers = 1000;
			try {
				f.writeInt(marker);
				f.writeInt(vers);
				if (vers == 1000) {
					f.writeInt(inlineOrigin);
					f.writeInt(crosslineOrigin);
					f.writeInt(inlineStep);
					f.writeInt(crosslineStep);
					f.writeDouble(originX);
					f.writeDouble(originY);
					f.writeDouble(inlineSpacing);
					f.writeDouble(crosslineSpacing);
					f.writeDouble(angle);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void save(String fn) {
		try {
			ParameterTree pt = new ParameterTree();
			pt.int_put(stringTable[12], inlineOrigin);
			pt.int_put(stringTable[18], crosslineOrigin);
			pt.int_put(stringTable[19], inlineStep);
			pt.int_put(stringTable[2], crosslineStep);
			pt.double_put(stringTable[15], originX);
			pt.double_put(stringTable[1], originY);
			pt.double_put(stringTable[11], inlineSpacing);
			pt.double_put(stringTable[13], crosslineSpacing);
			pt.double_put(stringTable[17], angle);
			pt.save(fn);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Missing keys default to 0. computeInternals then raises a step of 0 to 1 and a spacing of 0
	 * to 10, so a partial file still yields usable geometry.
	 */
	public void read(String fn) {
		try {
			ParameterTree pt = new ParameterTree();
			pt.read(fn);
			inlineOrigin = pt.int_get(keyInlineOrigin, 0);
			crosslineOrigin = pt.int_get(keyCrosslineOrigin, 0);
			inlineStep = pt.int_get(keyInlineStep, 0);
			crosslineStep = pt.int_get(keyCrosslineStep, 0);
			originX = pt.double_get(keyOriginX, 0.0);
			originY = pt.double_get(keyOriginY, 0.0);
			inlineSpacing = pt.double_get(keyInlineSpacing, 0.0);
			crosslineSpacing = pt.double_get(keyCrosslineSpacing, 0.0);
			angle = pt.double_get(keyAngle, 0.0);
			computeInternals(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Parameter-file key names. They are assigned from entries of the string table in the static
	 * initializer.
	 */
	public static final String keyFileVersion;
	public static final String keyCrosslineStep;
	public static final String keyInlineSpacing;
	public static final String keyOriginX;
	public static final String keyOriginY;
	public static final String keyInlineStep;
	public static final String keyInlineOrigin;
	public static final String keyAngle;
	public static final String keyCrosslineOrigin;
	public static final String keyCrosslineSpacing;
	
	/**
	 * Clamps each step to at least 1 so the reciprocals never divide by zero, and each spacing to
	 * at least 10, e.g. a spacing of 5 becomes 10. With prep true it also resets the range finder.
	 */
	public void computeInternals(boolean prep) {
		try {
			inlineStep = Math.max(inlineStep, 1);
			invInlineStep = 1.0 / inlineStep;
			crosslineStep = Math.max(crosslineStep, 1);
			invCrosslineStep = 1.0 / crosslineStep;
			cosAngle = Math.cos(angle);
			sinAngle = Math.sin(angle);
			inlineSpacing = Math.max(10, inlineSpacing);
			crosslineSpacing = Math.max(10, crosslineSpacing);
			invInlineSpacing = 1.0 / inlineSpacing;
			invCrosslineSpacing = 1.0 / crosslineSpacing;
			if (prep)
				prepareRangeFinder();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Results of the most recent conversion. Each of setWorldLocation, setInlineCrossline,
	 * getWorldX and getWorldY overwrites some of them.
	 */
	public double worldXCoord;
	public double worldYCoord;
	public double localX;
	public double localY;
	public int inlineIndex;
	public int crosslineIndex;
	public int inlineCoord;
	public int crosslineCoord;
	public int inlineOffset;
	public int crosslineOffset;
	
	/**
	 * Moves the point into grid-aligned local axes by rotating it by -angle about the origin, then
	 * rounds to the nearest bin. Example with origin (0,0), angle 0, spacing 25, inlineOrigin 100
	 * and inlineStep 2: x=60 gives localX 60, index round(2.4)=2 and inlineCoord 104. The offsets
	 * are measured from the current minimums, so they depend on setBinCounts or range finding
	 * having run first.
	 */
	public void setWorldLocation(double x, double y) {
		try {
			worldXCoord = x;
			worldYCoord = y;
			
			double dx = x - originX;
			double dy = y - originY;
			
			localY = cosAngle * dy - sinAngle * dx;
			localX = cosAngle * dx + sinAngle * dy;
			
			inlineIndex = (int) Math.round(localX * invInlineSpacing);
			crosslineIndex = (int) Math.round(localY * invCrosslineSpacing);
			
			inlineCoord = inlineOrigin + inlineStep * inlineIndex;
			crosslineCoord = crosslineOrigin + crosslineStep * crosslineIndex;
			
			inlineOffset = inlineCoord - minInline;
			crosslineOffset = crosslineCoord - minCrossline;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Reverse of setWorldLocation for whole line numbers. Integer division truncates toward zero,
	 * e.g. inline 105 with origin 100 and step 2 gives index 2, so localX is 50.
	 */
	public void setInlineCrossline(int inl, int cln) {
		try {
			inlineCoord = inl;
			crosslineCoord = cln;
			inlineIndex = (inlineCoord - inlineOrigin) / inlineStep;
			crosslineIndex = (crosslineCoord - crosslineOrigin) / crosslineStep;
			localX = inlineIndex * inlineSpacing;
			localY = crosslineIndex * crosslineSpacing;
			
			// Rotates the local offset by +angle and adds the origin, undoing the -angle rotation
			// that setWorldLocation applies.
			worldXCoord = originX + localX * cosAngle - localY * sinAngle;
			worldYCoord = originY + localX * sinAngle + localY * cosAngle;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Works on fractional line numbers with no truncation: inline 105 with origin 100, step 2 and
	 * spacing 25 gives localX 62.5. It also overwrites localX and localY.
	 */
	public double getWorldY(double inl, double cln) {
		try {
			localX = (inl - inlineOrigin) * invInlineStep * inlineSpacing;
			localY = (cln - crosslineOrigin) * invCrosslineStep
					* crosslineSpacing;
			
			return originY + cosAngle * localY + sinAngle * localX;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return 0;
	}
	
	/**
	 * Same local offsets as getWorldY, projected onto world X.
	 */
	public double getWorldX(double inl, double cln) {
		try {
			localX = (inl - inlineOrigin) * invInlineStep * inlineSpacing;
			localY = (cln - crosslineOrigin) * invCrosslineStep
					* crosslineSpacing;
			
			return originX + cosAngle * localX - sinAngle * localY;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return 0;
	}
	
	public int getMinInline() {
		return minInline;
	}
	
	public int getMinCrossline() {
		return minCrossline;
	}
	
	public int getMaxInline() {
		return maxInline;
	}
	
	public int getMaxCrossline() {
		return maxCrossline;
	}
	
	public int getCrosslineIncrement() {
		return crosslineStep;
	}
	
	public int getInlineIncrement() {
		return inlineStep;
	}
	
	/**
	 * Returns the count stored by setBinCounts, which is separate from the count numInline()
	 * derives from the current range.
	 */
	public int getNumInline() {
		return numInline;
	}
	
	public int getNumCrossline() {
		return numCrossline;
	}
	
	/**
	 * Resets the range and then widens it by a square of the given radius around each point, using
	 * addToRangeFinder.
	 */
	public void setGridRangeFromPoints(List<Point2D.Double> pts,
			double radius) throws Exception {
		boolean oldContext = false;
		if (getContext() != null) {
			oldContext = true;
		}
		try {
			int num = pts.size();
			prepareRangeFinder();
			for (int pi = 0; pi < num; pi++) {
				Point2D.Double P = pts.get(pi);
				double x = P.x;
				double y = P.y;
				try {
					addToRangeFinder(x, y, radius);
					if (!oldContext)
						return;
				} catch (Exception ex) {
					throw wrapException(ex);
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	public static void setContext(String s) {
		context = s;
	}
	
	public static String getContext() {
		return context;
	}
	
	private static Exception wrapException(Exception ex) {
		return ex;
	}
	
	private static String context;
	private static final String[] stringTable;
	// Decodes the string table: the first encoded block uses seed 26, the second seed 122
	static {
		// Builds the 21-entry table at class load. The key constants and the exception messages
		// are taken from its indexes.
		String[] strings = new String[21];
		String encoded = "";
		
		int s = 0, ls = encoded.length(), point = -1, c = 15;
		setContext("");
		int seedMask = 26;
		boolean secondBlock = false;
		if (ls == 0) java.util.Arrays.fill(strings, ""); else {
		point++;
		String str = encoded.substring(point, point + c);
		while (true) {
			int mask = -1;
			int i = 0;
			char[] chars = str.toCharArray();
			int len = chars.length;
			while (i < len) {
				switch (i % 7) {
					case 0:
						mask = 9;
						break;
					case 1:
						mask = 126;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 29;
						break;
					case 4:
						mask = 86;
						break;
					case 5:
						mask = 6;
						break;
					case 6:
						mask = 60;
						break;
				}
				
				// Each character is XORed with the current block seed combined with one of seven
				// masks chosen by the character's position modulo 7.
				chars[i] = (char) (chars[i] ^ (seedMask ^ mask));
				i++;
			}

			String unencoded = new String(chars);
			
			unencoded = unencoded.intern();
			
			strings[s++] = unencoded;
			point += c;
			if (secondBlock) {
				if (point >= ls)
					break;
				c = encoded.charAt(point);
			} else {
				if (point < ls) {
					c = encoded.charAt(point);
					point++;
					str = encoded.substring(point, point + c);
					continue;
				}
				encoded = "";
				ls = encoded.length();
				point = -1;
				c = 15;
				secondBlock = true;
			}
			seedMask = 122;
			point++;
			str = encoded.substring(point, point + c);
		}
		}
		// The key constants are final, so they can only be assigned here once the table exists.
		stringTable = strings;
		keyCrosslineOrigin = stringTable[14];
		keyInlineSpacing = stringTable[6];
		keyAngle = stringTable[3];
		keyFileVersion = stringTable[4];
		keyCrosslineSpacing = stringTable[16];
		keyOriginY = stringTable[9];
		keyCrosslineStep = stringTable[20];
		keyInlineOrigin = stringTable[8];
		keyOriginX = stringTable[7];
		keyInlineStep = stringTable[0];
	}
}
