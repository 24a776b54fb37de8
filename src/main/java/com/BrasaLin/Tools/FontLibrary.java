/*
 * Builds fixed application fonts in a static initializer from decoded family names, and serves
 * size-offset variants of the main frame's font. getFont goes through a singleton created on first
 * use; its constructor caches the frame font at offset 0, and deriveFont looks an offset up in
 * that map, creating and storing a new font on a miss. Errors go to ExceptionMonitor instead of
 * being thrown.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.Font;
import java.util.HashMap;

import javax.swing.JFrame;

public class FontLibrary
{
	// Decodes the font family names
	static
	{
		String[] decoded = new String[3];

		int count = 0;

		String source = "";

		int sourceLength = "".length();

		char chunkLength = '\n';

		int position = -1;

		// An empty source skips decoding, and filling the array keeps the Font constructors below
		// from receiving null.
		if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
		outer: while (true)
		{
			position++;

			// The first chunk uses the initial chunkLength; each later chunk's length is read from
			// the character just before it.
			char[] chars = source.substring(position, position + chunkLength).toCharArray();

			int charCount = chars.length;

			int key = 26;

			int index = 0;

			while (true)
			{
				if (charCount <= index)
				{
					String value = new String(chars).intern();

					decoded[count++] = value;

					// Skips past the chunk; the character found there is the next length, and the
					// position++ at the loop top steps over it.
					if ((position += chunkLength) < sourceLength)
					{
						chunkLength = source.charAt(position);
						break;
					}

					break outer;
				}

				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 82;
						break;
					case 1:
						mask = 121;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 65;
						break;
					case 4:
						mask = 42;
						break;
					case 5:
						mask = 80;
						break;
					default:
						mask = 10;
						break;
				}

				// Each character is XORed with the fixed key combined with a mask that repeats
				// every 7 positions.
				chars[index] = (char) (chars[index] ^ (key ^ mask));

				index++;
			}
		}

		smallFont = new Font(decoded[1], Font.PLAIN, 10);
		defaultFont = new Font(decoded[2], Font.PLAIN, 10);
		mediumFont = new Font(decoded[2], Font.PLAIN, 12);
		largeFont = new Font(decoded[2], Font.PLAIN, 14);
		headerFont = new Font(decoded[2], Font.PLAIN, 16);
		titleFont = new Font(decoded[2], Font.PLAIN, 20);
		captionFont = new Font(decoded[0], Font.PLAIN, 10);

		instance = null;
	}

	public static final Font smallFont;

	public static final Font defaultFont;

	public static final Font mediumFont;

	public static final Font largeFont;

	public static final Font headerFont;

	public static final Font titleFont;

	public static final Font captionFont;

	protected FontLibrary()
	{
		try
		{
			JFrame applicationFrame = SharedApplicationData.singleton().appFrame();

			baseFont = applicationFrame.getFont();

			fontCache.put(new HashKey_Integer(0), baseFont);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected HashMap<HashKey_Integer, Font> fontCache = new HashMap<HashKey_Integer, Font>();

	protected HashKey_Integer lookupKey = new HashKey_Integer(0);

	protected Font baseFont;

	public static Font getFont(int offset)
	{
		try
		{
			return getInstance().deriveFont(offset);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	protected Font deriveFont(int offset)
	{
		try
		{
			// The shared key only probes the map; a new key is stored below, because mutating a
			// stored key would corrupt the map.
			lookupKey.value = offset;

			if (fontCache.containsKey(lookupKey))
			{
				return fontCache.get(lookupKey);
			}

			// For example, base size 12 with offset 2 gives 14.
			Font newFont = new Font(baseFont.getName(), baseFont.getStyle(), baseFont.getSize() + offset);

			fontCache.put(new HashKey_Integer(offset), newFont);

			return newFont;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		// Reached when baseFont is null, since getName throws.
		return baseFont;
	}

	protected static FontLibrary instance;

	public static FontLibrary getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new FontLibrary();
			}

			return instance;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}
}
