/*
 * Holds the SEG-Y import options that the wizard pages share: file names, keys, the
 * Segy_Dictionary, and numeric and boolean limits. The constructor sets the defaults, load reads
 * the fields from a ParameterTree and save writes them back, with every key taken from the class's
 * string table. A static mode flag, set to 0 when the class loads, is read by the file-selection
 * page and by modeCode. Whether the constructor resets the RefractionSession flags depends on that
 * flag.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

public class SegyImportSettings 
{
	/**
	 * A list of HeaderField records; nothing in this class fills it.
	 */
	public ArrayList<HeaderField> entries = new ArrayList<HeaderField>();

	public String title;
	
	public String headerFileName, dataFileName;
	public ArrayList<String> keys;	
	
	
	/**
	 * A plain record whose numeric fields start at 1 and whose text fields start as "".
	 */
	public static class HeaderField
	{
		public int width = 1;
		public int height = 1;
		public int spacing = 1;
		public int count = 1;
		public String name = "";
		public String units = "";
		public String format = ""; 
	}	
	
	
	public SegyImportSettings()
	{
		headerFileName = string_get(6);
		dataFileName = string_get(29);
		keys = null;
		
		// Each settings instance owns its own dictionary, which SegyFileSelectWidget renames,
		// resets and validates.
		dictionary = new Segy_Dictionary();
		
		hasHeader = false;
		loaded = false;
		
		channelCount = 2;
		enabled = false;
		
		skipHeader = false;
		
		minOffset = 2000;
		minSpacing = 4;
		reverse = false;

		maxOffset = 5000;
		maxSpacing = 200;
	
		strict = false;
				
		startTime = 100;
		endTime = 10;
				
		ignoreErrors = false;
		firstTrace = 0;
		traceLimit = 50000;
				
		sortByOffset = false;	
		
		delay = 0;
		timeout = 50000;
		
		muted = false;
		
		gain = 25;
		
		sampleStart = 0;
		sampleEnd = 0;
		
		// modeCode is 49 when the static mode is 0, so the session flags are replaced with five
		// zeros only when the mode is not 0.
		if (modeCode() == 0)
		{
			RefractionSession.setFlags(new int[5]);
		}
	}
	
	
	public void load(ParameterTree tree)
	{
		try
		{
			// Each key and default text is looked up by index in the string table, so the indices
			// must stay within the table's 44 slots.
			title = tree.string_get(string_get(27), string_get(42));
			headerFileName = tree.string_get(string_get(35), string_get(36));		
			dataFileName = tree.string_get(string_get(15),string_get(36));
			
			keys = tree.stringList_get(string_get(28));

			String fn = tree.string_get(string_get(14), string_get(36));
		    // Opens the stored file through the dictionary, so getFileName afterwards reflects
		    // what the dictionary accepted.
		    dictionary.setOpenFileName(fn);
			
			// Numbers are read as double and narrowed to float.
			gain = (float) tree.double_get(string_get(20), 25);
				
			minOffset = (float) tree.double_get(string_get(22), 1000);
			minSpacing = (float) tree.double_get(string_get(10), 4);
			maxOffset = (float) tree.double_get(string_get(31), 5000);
			maxSpacing = (float) tree.double_get(string_get(17), 300);

			startTime = (float) tree.double_get(string_get(21), 10);
			endTime = (float) tree.double_get(string_get(19), 10);

			delay = (float) tree.double_get(string_get(24), 0);
			timeout = (float) tree.double_get(string_get(38), 10000);

			muted = tree.bool_get(string_get(3), false);
			enabled = tree.bool_get(string_get(33), true);		

			skipHeader = tree.bool_get(string_get(43), false);
			
			reverse = tree.bool_get(string_get(30), false);		
			strict = tree.bool_get(string_get(39), false);
			sortByOffset = tree.bool_get(string_get(12), false);
		}
		catch(Exception e)
		{
			// An exception stops the remaining reads, but the fields already assigned keep their
			// new values, so a partial load is possible.
			ExceptionMonitor.add(e);
		}
	}
		
	public void save(ParameterTree tree)
	{
		try
		{
			try
			{
				tree.string_put(string_get(34), title);		
				tree.string_put(string_get(4), headerFileName);		
				tree.string_put(string_get(8), dataFileName);
				
				// A null key list is skipped rather than written.
				if (keys != null) tree.stringList_put(string_get(25), keys);
			}
			catch(Exception e)
			{
				// The same exception is rethrown to the outer catch, so a failure here also skips
				// every write after it.
				throw passThrough(e);
			}
			
			// The stored file name is whatever the dictionary currently reports, not a field of
			// this class.
			tree.string_put(string_get(9), dictionary.getFileName());
			
			tree.double_put(string_get(11), gain);
			
			tree.double_put(string_get(0), minOffset);
			tree.double_put(string_get(23), minSpacing);
			
			tree.double_put(string_get(16), maxOffset);
			tree.double_put(string_get(40), maxSpacing);		
			
			tree.double_put(string_get(26), startTime);
			tree.double_put(string_get(18), endTime);
			tree.double_put(string_get(5), delay);
			tree.double_put(string_get(2), timeout);		
			
			tree.bool_put(string_get(7), muted);
			tree.bool_put(string_get(37), enabled);

			tree.bool_put(string_get(32), skipHeader);
						
			tree.bool_put(string_get(41), reverse);
			tree.bool_put(string_get(1), strict);
			tree.bool_put(string_get(13), sortByOffset);		
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	
	public boolean hasHeader;
	public boolean loaded;
	
	public Segy_Dictionary dictionary;	
	
	public int channelCount;
	public boolean enabled;
		
	public boolean skipHeader;
		
	public float minOffset;
	public float minSpacing;	
	public boolean reverse;
		
	public float maxOffset;	
	public float maxSpacing;	
	public boolean strict;		
		
	public float startTime;
	public float endTime;	
		
	public boolean ignoreErrors;
	public int firstTrace;
	public int traceLimit;
		
	public boolean sortByOffset;	
	
	public float delay;		
	public float timeout;
		
	public boolean muted;
	public float gain;
		
	public int sampleStart;
	public int sampleEnd;
	
	
    /** name of the import mode chosen on the options page **/
    public String mode = "";

    /**
     * Static, so one value is shared by every instance and read by
     * SegyFileSelectWidget.isPageValid.
     */
    private static int modeFlag;
    private static final String[] strings;
    public static void setMode(int mode_) {
        modeFlag = mode_;
    }
    public static int getMode() {
        return modeFlag;
    }
    /**
     * Trace: mode 0 returns 49, and any other mode returns 0.
     */
    public static int modeCode() {
        if (getMode() == 0) {
            return 49;
        }
        return 0;
    }
   
    private static Exception passThrough(Exception x) {
        return x;
    }
    private String string_get(int i) {
        return strings[i];
    }
    // decodes the string table
    static {
        // Forty-four slots, indices 0 through 43, which covers the highest index used in load, 43.
        String[] x = new String[44];
        int idx = 0;
        String y = "";
        int len = "".length();
        // Runs at class load, so getMode returns 0 until setMode is called.
        setMode(0);
        int blk = 7;
        int i = -1;
        int k = 13;
        int j = -1;
        // Same scheme as the widget's table: each block is XORed per character with k ^ key[ptr %
        // 7], and the character after a block gives the next block's length. The second pass uses
        // k 47 and a first block of 5, then stops.
        if (len == 0) { java.util.Arrays.fill(x, ""); strings = x; } else
        while (true) {
            i++;
            String part = y.substring(i, i + blk);
            char[] c = part.toCharArray();
            for (int ptr = 0, limit = c.length; limit > ptr; ptr++) {
                int pos = ptr % 7;
                char keyLetter;
                switch (pos) {
                    case 0 :
                        keyLetter = (char) 49;
                        break;
                    case 1 :
                        keyLetter = (char) 78;
                        break;
                    case 2 :
                        keyLetter = (char) 35;
                        break;
                    case 3 :
                        keyLetter = (char) 74;
                        break;
                    case 4 :
                        keyLetter = (char) 111;
                        break;
                    case 5 :
                        keyLetter = (char) 66;
                        break;
                    default :
                        keyLetter = (char) 87;
                        break;
                }
                c[ptr] = (char) (c[ptr] ^ (k ^ keyLetter));
            }
            String s = new String(c).intern();
            x[idx++] = s;
            i += blk;
            if (i < len) {
                blk = y.charAt(i);
                continue;
            }
            if (j == 0) {
                strings = x;
                break;
            }
            // second encoded block
            y = "";
            len = "".length();
            blk = 5;
            i = -1;
            k = 47;
            j = 0;
        }
    }


}
