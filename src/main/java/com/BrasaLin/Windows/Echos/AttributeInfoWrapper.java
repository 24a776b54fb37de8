/*
 * Copies the descriptive fields of a seismic-data attribute once, at construction, and serves
 * those copies through getters. Besides getAttributeInfo, only toString reads the wrapped object
 * afterwards, joining its live keyword and type with a space. A static block fills a small string
 * table when the class loads, and the constructor compares the keyword and type against it.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtParadigmSeisDataAttributeInfo;

public class AttributeInfoWrapper
{
	/**
	 * Wrapped source object; every other getter returns the values copied from it in the
	 * constructor.
	 */
	XtParadigmSeisDataAttributeInfo attributeInfo;
	String displayName;
	String units;
	String keyword;
	String type;
	int minValue;
	int maxValue;
	int sampleCount;
	int format;
	int flags;

	private static final String[] strings;
	// Decodes the string table: length-prefixed chunks, each XORed with a key and a 7-entry mask.
	static
	{
		int sLength = 2;
		String[] allStrings = new String[sLength];

		int firstIndex = 0;
		String temp = "";
		int length = temp.length();
		char endChar = (char) 8;
		int startDec = 105;
		int startIndex = -1;

		// With an empty encoded text no decoding runs and every slot holds an empty string;
		// otherwise the text must not hold more chunks than the array has slots, or the store
		// below throws.
		if (length == 0) java.util.Arrays.fill(allStrings, ""); else
		while (true)
		{
			startIndex++;
			String encStr = temp.substring(startIndex, startIndex + endChar);
			char[] decStr = encStr.toCharArray();

			// The mask position i restarts at zero for each chunk, so the seven-entry mask lines
			// up with the chunk start and not with the whole text.
			for (int i = 0, n = decStr.length; i < n; i++)
			{
				decStr[i] = (char) (startDec ^ decStr[i]);

				switch (i % 7)
				{
					case 0 :
						decStr[i] = (char) (decStr[i] ^ 120);
						break;
					case 1 :
						decStr[i] = (char) (decStr[i] ^ 5);
						break;
					case 2 :
						decStr[i] = (char) (decStr[i] ^ 78);
						break;
					case 3 :
						decStr[i] = (char) (decStr[i] ^ 49);
						break;
					case 4 :
						decStr[i] = (char) (decStr[i] ^ 103);
						break;
					case 5 :
						decStr[i] = (char) (decStr[i] ^ 57);
						break;
					default :
						decStr[i] = (char) (decStr[i] ^ 91);
						break;
				}
			}
			allStrings[firstIndex++] = new String(decStr).intern();

			// Moves past the chunk onto the next length prefix, which the next pass's startIndex++
			// steps over; e.g. an 8-char chunk at 0..7 leaves startIndex on 8, reads the next
			// length there, and the next chunk starts at 9.
			startIndex += endChar;
			if (startIndex < length)
			{
				endChar = temp.charAt(startIndex);
			}
			else
			{
				break;
			}
		}

		strings = allStrings;
	}

	public AttributeInfoWrapper(XtParadigmSeisDataAttributeInfo att)
	{
		this.attributeInfo = att;
		// Each value is read once here, so a later change made through att shows up only in
		// toString, not in the getters.
		displayName = attributeInfo.getDisplayName();
		units = attributeInfo.getUnits();
		String[] sharedStrings = EchoSettings.getSharedStrings();
		this.minValue = attributeInfo.getMinValue();
		this.maxValue = attributeInfo.getMaxValue();
		this.keyword = attributeInfo.getKeyword();
		type = attributeInfo.getType();
		sampleCount = attributeInfo.getSampleCount();
		format = attributeInfo.getFormat();
		flags = attributeInfo.getFlags();
		if (keyword.equals(strings[0]) && type.equals(strings[1]))
		{
			int bb = 0;
			bb++;
		}
		if (sharedStrings != null)
			return;
		com.BrasaLin.Refraction.RefractionSession.setFlags(new int[2]);
	}

	public XtParadigmSeisDataAttributeInfo getAttributeInfo()
	{
		return attributeInfo;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getUnits()
	{
		return units;
	}

	public int getMinValue()
	{
		return minValue;
	}

	public int getMaxValue()
	{
		return maxValue;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public int getSampleCount()
	{
		return sampleCount;
	}

	public String getType()
	{
		return type;
	}

	public int getFormat()
	{
		return format;
	}

	public int getFlags()
	{
		return flags;
	}

	@Override
	public String toString()
	{
		return attributeInfo.getKeyword() + " " + attributeInfo.getType();
	}
}
