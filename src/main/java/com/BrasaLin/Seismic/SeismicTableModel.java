/*
 * Keeps seismic traces grouped into offset bins, with one block file per bin and a header file
 * that describes them all, and shows the blocks as a read-only three-column Swing table. The
 * constructor reads the header layout: a marker int, the version, the sample interval, the header
 * size, the sample count, the block count, the bin width, then index, trace count and start and
 * end offset for each block. Writing runs in order: configure resets the state, indexEnsemble
 * routes each new trace into a buffered TraceBlock, and save flushes every block and rewrites the
 * header. fillEnsemble reads one block file back into an ensemble. Every method shares the blocks
 * list, traceStride and the bin width.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SeismicTableModel extends AbstractTableModel {
   public boolean isLoaded() {
      return this.loaded;
   }

   protected String basePath;
   protected String headerPath;
   protected boolean loaded = false;
   /**
    * Read from the header file or set by configure; fillEnsemble converts this many 16-bit values
    * per trace.
    */
   protected int sampleCount; // Number of samples per trace in the seismic data file.
   protected int headerSize;  // Size of each trace header, in bytes.
   /**
    * Derived on load as headerSize + sampleCount * 2, for example 24 + 1000 * 2 = 2024 bytes;
    * configure takes it as given.
    */
   protected int traceStride; // Size of each trace, in bytes.
   protected float sampleInterval; // Sample interval of each trace.
   public double getBinWidth() {
      return this.binWidth;
   }

   protected double binWidth; // Offset width covered by each block of traces.
   /**
    * Position in this list is the bin number that indexEnsemble computes, and each block's index
    * matches its position when indexEnsemble creates it.
    */
   protected ArrayList<TraceBlock> blocks;
   /**
    * Reused by fillEnsemble for every trace and reallocated only when sampleCount changes.
    */
   protected float[] sampleBuffer;
   /**
    * Set only by configure, and only once the base path exists; indexEnsemble and save throw
    * without it.
    */
   protected boolean initialized;
   /**
    * Holds each (channel, label) pair already indexed since the last configure, so a repeated
    * trace is stored only once across indexEnsemble calls.
    */
   protected HashMap_Integers<Integer> tracesSeen;

   // Format version of the header file.
   protected int version;

   public int getBlockCount() {
	   return this.blocks.size();
   }

   public SeismicTableModel.TraceBlock getBlock(int idx) {
	   return this.blocks.get(idx);
   }

   /**
    * One offset bin: its range, its trace count and the file that holds its fixed-size trace
    * records. Traces are buffered in memory and appended to the file in batches.
    */
   public class TraceBlock {
      public double startOffset;
      public double endOffset;
      public int index;
      public int traceCount;
      public String fileName;

      public ArrayList<TraceEntry> entries;

      /**
       * Number of traces in the buffer that are not yet written; traceCount counts written and
       * pending traces alike.
       */
      public int pendingCount;
      /**
       * Buffer size in traces; with a 2024-byte stride the buffer is 202,400 bytes.
       */
      public int capacity;
      /**
       * Allocated on the first append and reused after each flush.
       */
      public ByteBuffer buffer;

      private static final int[] MODE_MASK = {52, 123, 26, 7, 82, 50, 79};
      private static final String BLOCK_FILE_MODE = SeismicTableModel.decode("", 119, MODE_MASK);

      public TraceBlock() {
         this.startOffset = this.endOffset = 0.0D;
         this.index = 0;
         this.traceCount = 0;
         this.entries = new ArrayList<TraceEntry>();
         this.pendingCount = 0;
         this.capacity = 100;
         this.buffer = null;
      }

      // Copies trace directly into the flat write buffer at the correct byte offset.
      public void append(java.nio.ByteBuffer value) {
         try {
            // Allocation is deferred because traceStride is only known once the outer model is
            // configured or loaded.
            if (this.buffer == null) {
               this.buffer = java.nio.ByteBuffer.allocate(this.capacity * SeismicTableModel.this.traceStride);
            }
            // A full buffer is written out first, so the 101st trace with a capacity of 100 starts
            // over at slot 0.
            if (this.pendingCount >= this.capacity) {
               this.flush();
            }
            int itemOffset = this.pendingCount * SeismicTableModel.this.traceStride;

            // Copies exactly traceStride bytes from the start of the backing array, so the value
            // must be array-backed and at least one stride long; any failure is logged, not
            // thrown.
            byte[] src = value.array();
            byte[] dst = this.buffer.array();
            for (int i = 0; i < SeismicTableModel.this.traceStride; i++) {
               dst[i + itemOffset] = src[i];
            }
            this.pendingCount++;
            this.traceCount++;
         } catch (java.lang.Exception e) {
            ExceptionMonitor.add(e);
         }
      }

      public void flush() {
         // Nothing is opened when the buffer is empty, so save can call this on every block.
         if (this.pendingCount < 1) return;
         try {
            java.io.RandomAccessFile file = new java.io.RandomAccessFile(this.fileName, BLOCK_FILE_MODE);
            // Writes at the current end of the file, so each flush adds a batch after the ones
            // already written.
            file.seek(file.length());
            file.write(this.buffer.array(), 0, this.pendingCount * SeismicTableModel.this.traceStride);
            file.close();
            // Only reset after a successful write; on failure the pending traces stay in the
            // buffer.
            this.pendingCount = 0;
         } catch (java.lang.Exception ex) {
            ExceptionMonitor.add(ex);
         }
      }
   }

   public SeismicTableModel(String path) {
      this.blocks = new ArrayList<SeismicTableModel.TraceBlock>();
      this.initialized = false;
      this.version = -9999;
      try {
         this.loaded = false;
         this.basePath = path;
         // The header file is named after the base path; if either path is missing, the model
         // stays unloaded with no blocks.
         this.headerPath = this.basePath + STRINGS[22];

         if (!Tools_FileSystem.exists_path(this.basePath)) {
            return;
         }

         if (!Tools_FileSystem.exists_file(this.headerPath)) {
            return;
         }

         int ruid = 5645645;
         java.io.RandomAccessFile header = new java.io.RandomAccessFile(this.headerPath, STRINGS[5]);
         // Set before the marker check, so a file with the wrong marker leaves the version at this
         // value while loaded stays false.
         this.version = SeismicTableModel.MERGED_VERSION_TD;
         int id = header.readInt();
         if (id != ruid) {
            header.close();
            return;
         }

         this.version = header.readInt();
         // Any other version leaves loaded false and no blocks are read.
         if (this.version == SeismicTableModel.MERGED_VERSION_OLD || this.version == SeismicTableModel.MERGED_VERSION_TD) {

            this.sampleInterval = header.readFloat();
            this.headerSize     = header.readInt();
            this.sampleCount    = header.readInt();

            int blockCount = header.readInt();
            this.binWidth  = header.readDouble();

            this.traceStride = this.headerSize + this.sampleCount * 2;

            for (int i = 0; i < blockCount; i++) {
               SeismicTableModel.TraceBlock b = new SeismicTableModel.TraceBlock();
               b.index       = header.readInt();
               b.traceCount  = header.readInt();
               b.startOffset = header.readDouble();
               b.endOffset   = header.readDouble();
               // Block files are named from the base path plus the block index, the same index
               // that indexEnsemble uses.
               b.fileName    = this.basePath + STRINGS[23] + Integer.toString(b.index);
               this.blocks.add(b);
            }

            this.loaded = true;
         }

         header.close();
      } catch (java.lang.Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   // Reads a block file into a flat byte[] buffer and adds its traces to the ensemble.
   public void fillEnsemble(int idx, com.SoldeBex.Ensemble.Ensemble output, boolean replace) throws java.lang.Exception {
      fillEnsemble(idx, output, replace, true);
   }

   // Existing traces of the ensemble are cleared first when minimumData is set.
   public void fillEnsemble(int idx, com.SoldeBex.Ensemble.Ensemble output, boolean replace, boolean minimumData) throws java.lang.Exception {
      try {
         if (minimumData) {
            output.clearTraces(false);
         }

         // An out-of-range index or an empty block returns quietly, after the optional clearing.
         if (idx < 0) return;
         if (idx >= this.blocks.size()) {
            return;
         }

         SeismicTableModel.TraceBlock block = this.blocks.get(idx);
         if (block.traceCount < 1) {
            return;
         }

         // For example, 3 traces of 2024 bytes give 6072 bytes; a file of any other length is
         // rejected before reading.
         int expectedSize = block.traceCount * this.traceStride;
         java.io.RandomAccessFile file = new java.io.RandomAccessFile(block.fileName, STRINGS[18]);

         if (file.length() != expectedSize) {
            file.close();
            throw new java.lang.Exception(STRINGS[11]);
         }

         // Read the entire block into a flat byte[] buffer.
         java.nio.ByteBuffer bytes = com.SoldeBex.Data.ByteBuffer_Shared.buffer(0, expectedSize);
         bytes.order(java.nio.ByteOrder.BIG_ENDIAN);
         int r = file.read(bytes.array(), 0, expectedSize);
         file.close();
         if (r != expectedSize) {
            throw new java.lang.Exception(STRINGS[4]);
         }

         com.SoldeBex.Ensemble.EnsembleHeaderDictionary dict = output.dictionary();
         // addEntry returns the dictionary slot index used for each trace's header below.
         int cdpIdx = dict.addEntry(STRINGS[8], STRINGS[1], com.SoldeBex.Data.DataType.Int);
         int chnIdx = output.dictionary().addEntry(STRINGS[6], STRINGS[15], com.SoldeBex.Data.DataType.Int);
         int ofsIdx = output.dictionary().addEntry(STRINGS[6], STRINGS[14], com.SoldeBex.Data.DataType.Long);

         if (this.sampleBuffer == null) {
            this.sampleBuffer = new float[this.sampleCount];
         }
         if (this.sampleBuffer.length != this.sampleCount) {
            this.sampleBuffer = new float[this.sampleCount];
         }

         for (int i = 0; i < block.traceCount; i++) {
            // Each trace record starts at a multiple of the stride; the fields used are the marker
            // at +0, the channel at +4, the CDP at +8, the float scale at +12 and the 32-bit
            // offset at +16.
            int ofs = i * this.traceStride;

            // Detect byte order from the first 4 bytes of each trace header.
            int magic = bytes.getInt(ofs + 0);
            if (magic != 8254829) {
               bytes.order(java.nio.ByteOrder.LITTLE_ENDIAN);
               magic = bytes.getInt(ofs + 0);
               if (magic != 8254829) {
                  throw new java.lang.Exception(STRINGS[20]);
               }
            }

            int traceCDP                   = bytes.getInt (ofs + 8);
            int channel                     = bytes.getInt (ofs + 4);
            float scale                      = bytes.getFloat(ofs + 12);

            // The offset is stored as a 32-bit int and widened into the long header entry.
            long offset = (long) bytes.getInt(ofs + 16);

            com.SoldeBex.Ensemble.EnsembleTrace trace = output.addTrace();
            trace.header().putInt (cdpIdx, traceCDP);
            trace.header().putInt (chnIdx, channel);
            trace.header().putLong(ofsIdx, offset);

            // Samples follow the trace header as 16-bit values, each divided by the trace's scale;
            // for example, -300 with a scale of 100 gives -3.0.
            int valuePointer = ofs + this.headerSize;
            for (int j = 0; j < this.sampleCount; j++) {
               short h = bytes.getShort(valuePointer + j * 2);
               this.sampleBuffer[j] = h / scale;
            }

            trace.data().insertArray(this.sampleBuffer, this.sampleBuffer.length);
            trace.data().setSampleInterval(this.sampleInterval);
         }

         Tools_Ensemble.killTraces(output);
      } catch (java.lang.Exception ex) {
         ExceptionMonitor.add(ex);
         // Errors are logged and also rethrown, so callers see any failure from a length, read or
         // marker check.
         throw ex;
      }
   }

   /**
    * Sets the storage layout for a new write run and drops all existing blocks; the bin width is
    * clamped to at least 10, so 4 becomes 10.
    */
   public void configure(double bin, int hs, int s, float si, int sc) {
      try {
         this.initialized = false;

         this.blocks.clear();
         this.loaded = false;
         this.binWidth = Math.max(bin, 10);

         this.headerSize = hs;
         this.traceStride = s;
         this.sampleInterval = si;
         this.sampleCount = sc;

         // If the base path is missing, initialized stays false, and indexEnsemble and save will
         // throw.
         if (!Tools_FileSystem.exists_path(this.basePath)) return;

         this.tracesSeen = new HashMap_Integers<Integer>();

         this.initialized = true;
      } catch (java.lang.Exception e) {
         ExceptionMonitor.add(e);
      }
   }

   public void indexEnsemble(com.SoldeBex.Ensemble.Ensemble e) throws java.lang.Exception {
      try {
         if (!this.initialized) {
            throw new java.lang.Exception(STRINGS[17]);
         }
         // An ensemble without all three entries is skipped without error.
         boolean canProcess = e.dictionary().containsEntry(STRINGS[6], STRINGS[7])
                 && e.dictionary().containsEntry(STRINGS[6], STRINGS[19])
                 && e.dictionary().containsEntry(STRINGS[6], STRINGS[3]);

         if (!canProcess) return;

         int offsetIdx  = e.dictionary().getEntryIndex(STRINGS[6], STRINGS[24]);
         int channelIdx = e.dictionary().getEntryIndex(STRINGS[6], STRINGS[19]);
         int labelIdx   = e.dictionary().getEntryIndex(STRINGS[6], STRINGS[3]);

         for (int i = 0; i < e.traceCount(); i++) {
            com.SoldeBex.Ensemble.EnsembleTrace trace = e.trace(i);
            int label   = trace.header().getInt(labelIdx);
            int channel = trace.header().getInt(channelIdx);

            if (this.tracesSeen.containsKey(Integer.valueOf(channel), Integer.valueOf(label))) continue;
            this.tracesSeen.put(Integer.valueOf(0), Integer.valueOf(channel), Integer.valueOf(label));

            double offset = trace.header().getDouble(offsetIdx);
            // The bin is the offset divided by the width, truncated; for example, 137.5 / 50 gives
            // 2.
            int whichBlock = (int)(offset / this.binWidth);
            SeismicTableModel.TraceBlock block;
            // Add blocks until the one covering this offset exists.
            while (true) {
               if (whichBlock >= this.blocks.size()) {
                  block = new SeismicTableModel.TraceBlock();
                  block.startOffset = this.binWidth * this.blocks.size();
                  block.endOffset   = block.startOffset + this.binWidth;
                  block.index       = this.blocks.size();
                  block.fileName    = this.basePath + STRINGS[13] + Integer.toString(block.index);
                  this.blocks.add(block);
                  continue;
               }
               block = this.blocks.get(whichBlock);
               break;
            }
            // Appends the trace's raw bytes, whose length must be at least one stride.
            block.append(trace.z);
         }
      } catch (java.lang.Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   public void save() throws java.lang.Exception {
      try {
         if (!this.initialized) {
            throw new java.lang.Exception(STRINGS[10]);
         }

         // Pending traces are flushed before the header is written, so block files and trace
         // counts agree.
         for (SeismicTableModel.TraceBlock b : this.blocks) {
            b.flush();
         }

         java.io.RandomAccessFile header = new java.io.RandomAccessFile(this.headerPath, STRINGS[5]);
         int ruid = 5645645;
         // The version is always set to the current one, so the header body below is always
         // written.
         this.version = SeismicTableModel.MERGED_VERSION_TD;
         header.writeInt(ruid);
         header.writeInt(this.version);

         if (this.version == SeismicTableModel.MERGED_VERSION_OLD || this.version == SeismicTableModel.MERGED_VERSION_TD) {

            header.writeFloat(this.sampleInterval);
            header.writeInt(this.headerSize);
            header.writeInt(this.sampleCount);

            header.writeInt(this.blocks.size());
            header.writeDouble(this.binWidth);

            for (SeismicTableModel.TraceBlock b : this.blocks) {
               header.writeInt(b.index);
               header.writeInt(b.traceCount);
               header.writeDouble(b.startOffset);
               header.writeDouble(b.endOffset);
            }

            header.close();
            // Marks the model loaded so the table rows appear, then tells any listening views to
            // refresh.
            this.loaded = true;
            this.fireTableDataChanged();
         }
      } catch (java.lang.Exception ex) {
         ExceptionMonitor.add(ex);
         throw ex;
      }
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
   }

   @Override
   public java.lang.String getColumnName(int column) {
      try {
         if (column == 0) return STRINGS[16];
         if (column == 1) return STRINGS[9];
         if (column == 2) return STRINGS[21];

         return STRINGS[0];
      } catch (java.lang.Exception e) {
         ExceptionMonitor.add(e);
         return STRINGS[12];
      }
   }

   @Override
   public int getRowCount() {
      // The table stays empty until a header has been read or saved.
      return this.loaded ? this.blocks.size() : 0;
   }

   @Override
   public int getColumnCount() {
      return 3;
   }

   @Override
   public java.lang.Object getValueAt(int rowIndex, int columnIndex) {
      try {
         if (!this.loaded) return "";

         // Offsets are truncated to whole numbers for display, so 137.9 shows as 137.
         if (columnIndex == 0) return Integer.toString((int)this.blocks.get(rowIndex).startOffset);
         if (columnIndex == 1) return Integer.toString((int)this.blocks.get(rowIndex).endOffset);
         if (columnIndex == 2) return Integer.toString(this.blocks.get(rowIndex).traceCount);

         return STRINGS[2];
      } catch (java.lang.Exception e) {
         ExceptionMonitor.add(e);
         return STRINGS[12];
      }
   }

   public boolean isReady() {
      return true;
   }

   static final int MERGED_VERSION_OLD = 1000;
   static final int MERGED_VERSION_TD  = 1001;

   private static final int[] STRING_MASK = {96, 21, 42, 65, 8, 4, 106};
   private static final String[] STRINGS;

   static {
      String[] table = new String[25];
      // The first call returns the next free slot, so the second call fills the table from there.
      int count = unpack("", 5, 26, table, 0);
      unpack("", 7, 13, table, count);
      STRINGS = table;
   }

   // Splits a packed string into length-prefixed segments and unmasks each one.
   private static int unpack(String packed, int firstLength, int key, String[] out, int count) {
      // The first segment's length is passed in; every later segment is preceded by one char whose
      // code is that segment's length.
      int length = firstLength;
      int pos = 0;
      // An empty input fills the rest of the table and returns its length, so a second call adds
      // nothing.
      if (packed.isEmpty()) { java.util.Arrays.fill(out, count, out.length, ""); return out.length; }
      while (true) {
         out[count++] = decode(packed.substring(pos, pos + length), key, STRING_MASK);
         pos += length;
         if (pos >= packed.length()) {
            return count;
         }
         length = packed.charAt(pos);
         pos++;
      }
   }

   // Reverses the XOR masking applied to the string constants.
   private static String decode(String masked, int key, int[] mask) {
      char[] chars = masked.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         // Each char is XORed with the key combined with the mask entry at its position, repeating
         // the mask cyclically; decoding twice gives back the input.
         chars[i] = (char) (chars[i] ^ (key ^ mask[i % mask.length]));
      }
      return new String(chars).intern();
   }
}
