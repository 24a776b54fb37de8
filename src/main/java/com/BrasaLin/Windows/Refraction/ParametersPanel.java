/*
 * Provides an application frame that is a TableTabs view opened on the refraction session's
 * database connection with the Geometry data source type. Its title, name and description come
 * from a static string table that is built once when the class loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.JDBC.TableTabs;

public class ParametersPanel extends TableTabs implements ApplicationFrameListener {

	@Override
	public boolean isFrameEnabled() { return true; }

	public ParametersPanel() {
		super(RefractionSession.getInstance().getDatabaseConnection(), strings[1], DataSourceType.Geometry);
	}

	@Override
	public String getFrameName() { return strings[2]; } 

	@Override
	public String getFrameDescription() { return strings[3]; } 

	@Override
	public String getFrameTitle() { return strings[0]; } 

	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[4];
		int count = unpack("", 10, 45, decoded, 0);
		unpack("", 37, 119, decoded, count);
		strings = decoded;
	}

	/**
	 * Splits packed into consecutive parts, decodes each one into target starting at count, and
	 * returns the next free index. The first part has firstLength characters, and each later part
	 * is preceded by one character whose code gives its length. An empty packed fills the rest of
	 * target with empty strings instead.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int length = packed.length();
		int position = 0;
		int partLength = firstLength;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true) {
			target[count++] = decode(packed.substring(position, position + partLength), key);
			position += partLength;
			if (position >= length) {
				return count;
			}
			partLength = packed.charAt(position);
			position++;
		}
	}

	/**
	 * XORs each character with the key combined with a mask that repeats every seven positions,
	 * then interns the result.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
		}
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0: return 23;
			case 1: return 33;
			case 2: return 112;
			case 3: return 95;
			case 4: return 54;
			case 5: return 18;
			default: return 68;
		}
	}
}
