/*
 * Builds nineteen public string constants once, when the class loads. Each of two blocks is cut
 * into length-prefixed segments, every char XORed with the block's seed and a mask chosen by its
 * position modulo 7, and each result interned into the next array slot. Field stringSlotN then
 * takes slot N.
 */
package com.SoldeBex.Shared;

/**
 * Holds shared string constants, decoded when the class is loaded.
 */
public class Aram {
	public static final String
			stringSlot18,
			stringSlot4,
			stringSlot11,
	        stringSlot17,

	        stringSlot2,
	        stringSlot1,
	        stringSlot15,
		    stringSlot14,

		    stringSlot3,
            stringSlot12,
		    stringSlot8,
		    stringSlot10,

		    stringSlot9,
			stringSlot16,
			stringSlot0,
			stringSlot5,

			stringSlot6,
			stringSlot7,
	        stringSlot13;

	static {
		String[] temp = new String[19];
		int tempIndex = 0;
		// Each block is a run of segments; every segment after the first is
		// preceded by a char holding its length.
		String[] blocks = new String[] { "", "" };
		int[] firstLengths = new int[] { 11, 2 };
		int[] seeds = new int[] { 12, 75 };
		int mask;
		// tempIndex is not reset per block, so the second block's strings continue in the slots
		// after the first block's.
		for(int block = 0; block < blocks.length; ++block) {
			String data = blocks[block];
			int seed = seeds[block];
			int segmentLength = firstLengths[block];
			int pos = 0;
			// An empty block fills every slot from tempIndex onward with empty strings and yields
			// no segments.
			if (data.isEmpty()) java.util.Arrays.fill(temp, tempIndex, temp.length, ""); else
			while(true) {
				char[] cc = data.substring(pos, pos + segmentLength).toCharArray();
				for(int i = 0; i < cc.length; ++i) {
					switch(i % 7) {
						case 0: mask = 103; break;
						case 1: mask = 18; break;
						case 2: mask = 1; break;
						case 3: mask = 16; break;
						case 4: mask = 14; break;
						case 5: mask = 109; break;
						default: mask = 83; break;
					}
					cc[i] ^= seed ^ mask;
				}

				temp[tempIndex++] = new String(cc).intern();

				pos += segmentLength;
				if(pos >= data.length()) {
					break;
				}
				// The char after a segment holds the next segment's length as its numeric value,
				// and pos then steps past it.
				segmentLength = data.charAt(pos);
				++pos;
			}
		}

		stringSlot11 = temp[11];
		stringSlot8 = temp[8];
		stringSlot13 = temp[13];
		stringSlot16 = temp[16];
		stringSlot2 = temp[2];
		stringSlot14 = temp[14];
		stringSlot12 = temp[12];
		stringSlot4 = temp[4];
		stringSlot3 = temp[3];
		stringSlot5 = temp[5];
		stringSlot15 = temp[15];
		stringSlot1 = temp[1];
		stringSlot6 = temp[6];
		stringSlot0 = temp[0];
		stringSlot17 = temp[17];
		stringSlot10 = temp[10];
		stringSlot9 = temp[9];
		stringSlot18 = temp[18];
		stringSlot7 = temp[7];
	}
}
