/*
 * Keeps a list of header-dictionary entries, each holding a byte location, width, mnemonic,
 * description, print precision, label, data type and index range. Each new Entry reads
 * JavaSeisWrapper's shared flags and, when they are set, hands a fresh four-element array to
 * ExceptionMonitor.setControlFlags.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class JavaSeisHeaderDictionary {
	
	/**
	 * Entry represents an entry in the header dictionary.
	 */
	public class Entry {
		public boolean enabled=false;
		public int     byteLoc;
		public int     bytesUsed;
		public String  HeaderMnemonic;
		public String  description;
		public int     printPrecision;
		public String  label;
		public DataType dataType;

        private static final String defaultKey = "".intern();
        public String value;

		public int firstIndex;
		public int lastIndex;
		public int count;

		/**
		 * Entry is an inner class, so it can only be created through an enclosing dictionary.
		 */
		public Entry() {
            int[] flags = JavaSeisWrapper.getFlags();
            label = defaultKey;
            value = "";
			dataType = DataType.Int;
			if(flags != null) {
				ExceptionMonitor.setControlFlags(new int[4]);
			}
		}
	}
	
	public ArrayList<Entry> entries;
	
	public JavaSeisHeaderDictionary() {
		entries = new ArrayList<Entry>();
	}

	public void confirmDictionary() {
	}
}
