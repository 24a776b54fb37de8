/*
 * Walks every row of a trace table once, joins each row to its shot and receiver rows through the
 * session's index maps, derives source-receiver geometry, and hands the result to a subclass
 * through processRow(). scanCounting first resolves column indexes in the session's shot and
 * receiver tables and in the trace table. It also resolves bindings queued by addBinding into
 * activeBindings. Then, for each row, it fills the shared protected fields, evaluates each active
 * binding's range test and optional area containment, and calls processRow(). Subclasses read
 * those fields instead of receiving arguments, so the values are only current inside processRow().
 * finish() runs once after the loop.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Abstract base class for scanning trace data rows.
 * Binds columns from the trace table, shot table, and receiver table
 * and provides a pattern for sequential row processing with progress monitoring.
 */
public abstract class TraceTableScanner   {
   // The trace table being scanned
protected  ITraceTable traceTable;

   // The survey and session data structures
protected  Table_Abstract shotTable;
/**
 * Both tables are fetched from the current RefractionSession at the start of every scan and are
 * addressed by slot numbers taken from shotIndex and receiverIndex.
 */
protected  Table_Abstract receiverTable;
/**
 * Maps shot and receiver numbers read from the trace table to row slots in the matching table; a
 * row whose number is missing from either map is skipped entirely.
 */
protected  HashMap_Integer shotIndex;
protected  HashMap_Integer receiverIndex;
/**
 * binIndex is recomputed only when delayCount is at least 1; otherwise it keeps its previous
 * value, starting at 0 from the constructor.
 */
protected  DelayTimeCalculator delayTime;
protected  RefractionSession refraction;
protected  int delayCount;

   // Progress monitor
protected  ITraceTableScannerMonitor monitor;

   // Shared state set before processRow() is called
protected  long rowIndex;
/**
 * The value -9999 marks an absent optional column; every optional index is tested with >= 0 before
 * it is read.
 */
protected  int flagColumn = -9999;
protected  int flag;
protected  int qualityColumn = -9999;
protected  int qualityValue;
protected  int timeColumn = -9999;
protected  long timeValue;
/**
 * Both start as -9999 in the constructor; indexValue and sequenceValue are not reset per row, so
 * with no such column they stay at -9999999.
 */
protected  int indexColumn;
protected  int indexValue;
protected  int sequenceColumn;
protected  int sequenceValue;


   // Column bindings for user-defined custom columns
public  static class ColumnBinding   {
      public  String category;
      public  String column;
      /**
       * The bounds are inclusive and widened by 1e-10 at test time, so with max 5.0 a value of
       * 5.00000000005 still counts as in range.
       */
      public  double min;
      public  double max;
      /**
       * Only meaningful for the table the binding was resolved against in the latest scan.
       */
      public  int columnIndex;
      /**
       * Set to the shot or receiver table, or null for trace-table and offset bindings; the scan
       * loop compares it by identity to choose the source of value.
       */
      public  Table_Abstract table;
      public  boolean fromTraceTable = false;   // true = trace table column
      public  boolean isOffset = false;         // true = offset column
      public  double value;                     // Current row value
      public  boolean inRange;                  // True if value is within range
   }



/**
 * These three trace columns are looked up without an existence check, unlike the optional ones.
 */
protected  int shotColumn;
protected  int receiverColumn;
protected  int valueColumn;

   // Shot table columns
protected  int sourceXColumn;
protected  int sourceYColumn;
protected  int sourceZColumn;
protected  int validColumn;
protected  int sourceGainColumn;
protected  int offsetColumn;
/**
 * Stays -9999 unless the shot table has the checked column, in which case amplitude is read per
 * row.
 */
protected  int amplitudeColumn;

   // Receiver table columns
protected  int elevationColumn;
protected  int azimuthColumn;
protected  int recXColumn;
protected  int recYColumn;
protected  int recZColumn;
protected  int recValidColumn;

   // Custom column bindings for runtime column matching
protected  ArrayList<ColumnBinding> columnBindings = new ArrayList<>();
protected  ArrayList<ColumnBinding> activeBindings = new ArrayList<>();

   // Area bounds for spatial filtering
protected  AreaShape area;
/**
 * When the session area has no shape, scanCounting clears all six check flags below.
 */
protected  boolean hasArea = false;
public  boolean checkSource;
public  boolean checkEntry;
public  boolean checkReceiver;
/**
 * Of these flags, the scan loop reads only checkSource, checkReceiver and checkMidpoint.
 */
public  boolean checkCorner;
public  boolean checkMidpoint;
public  boolean checkOffset;

   // Per-row state computed during scanning
protected  boolean sourceInside;
protected  boolean receiverInside;
protected  boolean midpointInside;
protected  int shotValue;
protected  int shotSlot;
protected  double sourceX;
protected  double sourceY;
protected  double sourceZ;
protected  double amplitude;
protected  boolean valid;
protected  int sourceGain;
protected  int offsetValue;
protected  int receiverValue;
protected  int receiverSlot;
protected  double recX;
protected  double recY;
protected  double recZ;
protected  boolean recValid;
protected  int elevationValue;
protected  int azimuthValue;
protected  double midX;
protected  double midY;
/**
 * Horizontal distance between source and receiver from x and y only; z does not enter it.
 */
protected  double offset;
/** half the source-receiver distance **/
protected  double halfOffset;
/**
 * Direction from source to receiver in radians, left at 0 when offset is 0.1 or less.
 */
protected  double angle;
/**
 * Receives the integer read from valueColumn for each row.
 */
protected  float flagValue;
protected  int binIndex;

   /**
    * Static, so one value is shared by every scanner; when non-null, the loops in findBinding and
    * scanCounting stop early.
    */
   private static int[] guardArray;
   /**
    * Name table indexed by fixed positions in scanCounting for column and category names; filled
    * once when the class loads.
    */
   private static final String[] strings;

   static {
      // Reads chunk lengths from the packed text, transforms each chunk character by character,
      // interns it, and stores it in the next slot, for at most 32 entries.
      String[] decoded = new String[32];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      setGuard((int[]) null);
      char chunkLength = '\b';
      int position = -1;

      if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
      outer:
      while (true) {
         int key = 110;
         position++;
         String chunk = packed.substring(position, position + chunkLength);
         int phase = -1;

         while (true) {
            char[] chars = chunk.toCharArray();
            for (int index = 0; index < chars.length; index++) {
               int mask;
               switch (index % 7) {
                  case 0:
                     mask = 77;
                     break;
                  case 1:
                     mask = 102;
                     break;
                  case 2:
                     mask = 27;
                     break;
                  case 3:
                     mask = 93;
                     break;
                  case 4:
                     mask = 27;
                     break;
                  case 5:
                     mask = 51;
                     break;
                  default:
                     mask = 124;
                     break;
               }
               // Each character is XORed with the current key combined with a mask that cycles
               // through seven values by character position.
               chars[index] = (char) (chars[index] ^ (key ^ mask));
            }

            String value = new String(chars).intern();
            switch (phase) {
               case 0:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     break;
                  }
                  strings = decoded;
                  break outer;
               default:
                  decoded[count++] = value;
                  if ((position += chunkLength) < packedLength) {
                     chunkLength = packed.charAt(position);
                     continue outer;
                  }
                  packed = "";
                  packedLength = "".length();
                  chunkLength = '\t';
                  position = -1;
                  break;
            }

            key = 40;
            position++;
            chunk = packed.substring(position, position + chunkLength);
            phase = 0;
         }
      }
   }



/**
 * Sets sentinels for values no row has supplied yet; if the session reports flags, it installs a
 * guard that affects every scanner, since the field is static.
 */
public TraceTableScanner() {
   this.checkSource = false;
   this.checkEntry = false;
   this.checkReceiver = false;
   this.checkCorner = false;
   this.checkMidpoint = false;
   this.checkOffset = false;
   this.sourceInside = false;
   this.receiverInside = false;
   this.midpointInside = false;
   this.qualityValue = -99999;
   this.timeValue = -99999L;
   this.binIndex = 0;
   this.flag = 0;
   this.sequenceColumn = -9999;
   this.indexColumn = -9999;
   this.sequenceValue = -9999999;
   this.indexValue = -9999999;
   if (RefractionSession.getFlags() != null) {
      setGuard(new int[4]);
   }

}

   /**
    * Called once for each row whose shot and receiver are both known.
    * All shared state fields are set before this method is entered.
    * Subclasses must implement this to define their per-row processing logic.
    */
public abstract void processRow() throws Exception;

   /**
    * Called after the scan completes. Subclasses override to perform any final computation.
    */
public abstract void finish() throws Exception;

   /**
    * Adds a custom column binding for use in scanning.
    * The binding becomes active during the next scan if its column is found.
    * @param category table the column belongs to
    * @param column name of the column
    * @param min lower bound of the accepted range
    * @param max upper bound of the accepted range
    */
public void addBinding(String category, String column, double min, double max) {
      try {
         if (category != null && column != null) {
            ColumnBinding binding = new ColumnBinding();
            binding.category = category;
            binding.column = column;
            binding.min = min;
            binding.max = max;
            this.columnBindings.add(binding);
         }
      } catch (Exception e) {
         ExceptionMonitor.add(e);
      }

}

/**
 * Counts only resolved bindings, so the result is zero before the first scan.
 */
public int bindingCount() {
      return this.activeBindings.size();
   }

   /**
    * Gets an active ColumnBinding at the given index.
    * @param index position in the list of active bindings
    * @return the binding, or null if the index is invalid
    */
public ColumnBinding getBinding(int index) {
      try {
         return this.activeBindings.get(index);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Finds an active ColumnBinding matching the given category and column name.
    */
public ColumnBinding findBinding(String category, String column) {
      int[] guard = getGuard();

      try {
         if (category == null || column == null) {
            return null;
         }

         Iterator iterator = this.activeBindings.iterator();
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            ColumnBinding binding = (ColumnBinding)iterator.next();
            if (category.equalsIgnoreCase(binding.category) && column.equalsIgnoreCase(binding.column)) {
               return binding;
            }
         } while (guard == null);

         return null;
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         return null;
      }
   }

   /**
    * Scans the trace table from top to bottom and calls processRow() for each row.
    *
    * @param table Table to read data from.
    * @param progressMonitor Monitor for reporting progress.
    */
public void scan(ITraceTable table, ITraceTableScannerMonitor progressMonitor) throws Exception {
      try {
         this.scanCounting(table, progressMonitor, false);
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Scans the trace table from top to bottom and calls processRow() for each row.
    *
    * @param table Table to read data from.
    * @param progressMonitor Monitor for reporting progress.
    * @param checkTimes if true, rows whose time value differs from their row index are counted and the count is printed first
    */
public void scanCounting(ITraceTable table, ITraceTableScannerMonitor progressMonitor, boolean checkTimes) throws Exception {
      // Read once, so the guard value seen at entry holds for the whole scan.
      int[] guard = getGuard();

      try {
         this.traceTable = table;
         // Re-read on every scan so session changes made between scans take effect.
         this.refraction = RefractionSession.getInstance();
         this.area = this.refraction.getArea();
         this.hasArea = this.area.hasShape();
         if (!this.hasArea) {
            this.checkSource = false;
            this.checkEntry = false;
            this.checkReceiver = false;
            this.checkCorner = false;
            this.checkMidpoint = false;
            this.checkOffset = false;
         }

         this.delayTime = this.refraction.getDelayTimeRecord().getCalculator();
         // Zero or fewer delay records leaves binIndex untouched during the loop.
         this.delayCount = this.delayTime.getCount();
         this.shotIndex = this.refraction.shotIndexMap();
         this.shotTable = this.refraction.shotTable();
         this.sourceXColumn = this.shotTable.column_indexOfColumn(strings[18]);
         this.sourceYColumn = this.shotTable.column_indexOfColumn(strings[0]);
         this.sourceZColumn = this.shotTable.column_indexOfColumn(strings[1]);
         this.validColumn = this.shotTable.column_indexOfColumn(strings[19]);
         this.sourceGainColumn = this.shotTable.column_indexOfColumn(strings[13]);
         this.offsetColumn = this.shotTable.column_indexOfColumn(strings[2]);
         // Reset each scan so an index left from a previous scan is never reused.
         this.amplitudeColumn = -9999;
         if (this.shotTable.column_exists(strings[25])) {
            this.amplitudeColumn = this.shotTable.column_indexOfColumn(strings[31]);
         }

         this.receiverIndex = this.refraction.receiverIndexMap();
         this.receiverTable = this.refraction.receiverTable();
         this.recXColumn = this.receiverTable.column_indexOfColumn(strings[29]);
         this.recYColumn = this.receiverTable.column_indexOfColumn(strings[12]);
         this.recZColumn = this.receiverTable.column_indexOfColumn(strings[10]);
         this.recValidColumn = this.receiverTable.column_indexOfColumn(strings[15]);
         this.elevationColumn = this.receiverTable.column_indexOfColumn(strings[8]);
         this.azimuthColumn = this.receiverTable.column_indexOfColumn(strings[20]);
         // Sequence and index columns are optional and keep -9999 if their checked name is absent.
         if (this.traceTable.column_exists(strings[21])) {
            this.sequenceColumn = this.traceTable.column_indexOfColumn(strings[11]);
         }

         if (this.traceTable.column_exists(strings[30])) {
            this.indexColumn = this.traceTable.column_indexOfColumn(strings[23]);
         }

         this.shotColumn = this.traceTable.column_indexOfColumn(strings[26]);
         this.receiverColumn = this.traceTable.column_indexOfColumn(strings[24]);
         this.valueColumn = this.traceTable.column_indexOfColumn(strings[4]);
         if (this.traceTable.column_exists(strings[9])) {
            this.flagColumn = this.traceTable.column_indexOfColumn(strings[27]);
         }

         if (this.traceTable.column_exists(strings[3])) {
            this.qualityColumn = this.traceTable.column_indexOfColumn(strings[5]);
         }

         if (this.traceTable.column_exists(strings[28])) {
            this.timeColumn = this.traceTable.column_indexOfColumn(strings[6]);
         }

         // Resolve every custom binding against the table its category names
         int mismatches = 0;
         Iterator bindings = this.columnBindings.iterator();
         while (bindings.hasNext()) {
            ColumnBinding binding = (ColumnBinding)bindings.next();
            // Clears any resolution from an earlier scan before matching again.
            binding.table = null;
            binding.fromTraceTable = false;
            binding.isOffset = false;
            boolean traceColumn = binding.category.equalsIgnoreCase(strings[17]);
            if (guard != null) {
               mismatches = traceColumn ? 1 : 0;
               break;
            }

            // A trace-category binding is active if the trace table has its column, and separately
            // if its name equals the special offset name.
            if (traceColumn) {
               if (table.column_exists(binding.column)) {
                  binding.columnIndex = table.column_indexOfColumn(binding.column);
                  binding.fromTraceTable = true;
                  this.activeBindings.add(binding);
               }

               if (binding.column.equalsIgnoreCase(strings[22])) {
                  binding.isOffset = true;
                  this.activeBindings.add(binding);
               }
            }

            // Shot and receiver bindings become active only when their table has the named column.
            if (binding.category.equalsIgnoreCase(strings[14])) {
               if (this.shotTable.column_exists(binding.column)) {
                  binding.table = this.shotTable;
                  binding.columnIndex = this.shotTable.column_indexOfColumn(binding.column);
                  this.activeBindings.add(binding);
               }
            }

            if (binding.category.equalsIgnoreCase(strings[7])) {
               if (this.receiverTable.column_exists(binding.column)) {
                  binding.table = this.receiverTable;
                  binding.columnIndex = this.receiverTable.column_indexOfColumn(binding.column);
                  this.activeBindings.add(binding);
               }
            }
         }

         // Counts rows whose time value differs from the row index. For example, times 0,1,3,3 on
         // rows 0 to 3 give one mismatch, at row 2. The count is printed only when it is at least
         // one, and an exception here is printed and swallowed so the scan still runs.
         if (checkTimes && this.timeColumn >= 0) {
            try {
               int result;
               this.rowIndex = 0L;
               while (true) {
                  if (this.rowIndex >= this.traceTable.row_count()) {
                     result = mismatches;
                     break;
                  }

                  long time = this.traceTable.getLong(this.rowIndex, this.timeColumn);
                  result = Long.compare(time, this.rowIndex);
                  if (guard != null) {
                     break;
                  }

                  if (result != 0) {
                     mismatches++;
                  }
                  this.rowIndex++;
               }

               if (result >= 1) {
                  System.out.println(strings[16] + mismatches);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // The main loop ends at once if the guard is set, and it marks the scan as interrupted.
         this.rowIndex = 0L;
         boolean interrupted = false;
         while (this.rowIndex < this.traceTable.row_count()) {
            // Each row starts from sentinels so absent optional columns report -9999 for flag,
            // -99999 for quality and -9999 for time; the time sentinel differs from the
            // constructor's -99999.
            this.flag = -9999;
            if (guard != null) {
               interrupted = true;
               break;
            }

            if (this.flagColumn >= 0) {
               this.flag = this.traceTable.getInt(this.rowIndex, this.flagColumn);
            }

            this.qualityValue = -99999;
            if (this.qualityColumn >= 0) {
               this.qualityValue = this.traceTable.getInt(this.rowIndex, this.qualityColumn);
            }

            this.timeValue = -9999L;
            if (this.timeColumn >= 0) {
               this.timeValue = this.traceTable.getLong(this.rowIndex, this.timeColumn);
            }

            if (this.indexColumn >= 0) {
               this.indexValue = this.traceTable.getInt(this.rowIndex, this.indexColumn);
            }

            if (this.sequenceColumn >= 0) {
               this.sequenceValue = this.traceTable.getInt(this.rowIndex, this.sequenceColumn);
            }

            this.flagValue = this.traceTable.getInt(this.rowIndex, this.valueColumn);
            this.shotValue = this.traceTable.getInt(this.rowIndex, this.shotColumn);
            this.receiverValue = this.traceTable.getInt(this.rowIndex, this.receiverColumn);

            // Rows whose shot or receiver is unknown are skipped
            if (this.receiverIndex.containsKey(this.receiverValue) && this.shotIndex.containsKey(this.shotValue)) {
               this.receiverSlot = this.receiverIndex.get(this.receiverValue);
               this.shotSlot = this.shotIndex.get(this.shotValue);
               this.elevationValue = this.receiverTable.getInt(this.receiverSlot, this.elevationColumn);
               this.azimuthValue = this.receiverTable.getInt(this.receiverSlot, this.azimuthColumn);
               this.recX = this.receiverTable.getDouble(this.receiverSlot, this.recXColumn);
               this.recY = this.receiverTable.getDouble(this.receiverSlot, this.recYColumn);
               this.recZ = this.receiverTable.getDouble(this.receiverSlot, this.recZColumn);
               this.recValid = this.receiverTable.getBool(this.receiverSlot, this.recValidColumn);
               this.sourceGain = this.shotTable.getInt(this.shotSlot, this.sourceGainColumn);
               this.offsetValue = this.shotTable.getInt(this.shotSlot, this.offsetColumn);
               this.sourceX = this.shotTable.getDouble(this.shotSlot, this.sourceXColumn);
               this.sourceY = this.shotTable.getDouble(this.shotSlot, this.sourceYColumn);
               this.sourceZ = this.shotTable.getDouble(this.shotSlot, this.sourceZColumn);
               this.valid = this.shotTable.getBool(this.shotSlot, this.validColumn);
               if (this.amplitudeColumn >= 0) {
                  this.amplitude = this.shotTable.getDouble(this.shotSlot, this.amplitudeColumn);
                  if (guard != null) {
                     this.amplitude = 0.0;
                  }
               } else {
                  this.amplitude = 0.0;
               }

               // Example: source (0,0) and receiver (6,8) give a midpoint of (3,4), an offset of
               // 10, a halfOffset of 5 and an angle of atan2(8,6), about 0.927 rad.
               this.midX = 0.5 * (this.recX + this.sourceX);
               this.midY = 0.5 * (this.recY + this.sourceY);
               double dx = this.recX - this.sourceX;
               double dy = this.recY - this.sourceY;
               this.offset = Math.sqrt(dx * dx + dy * dy);
               this.halfOffset = 0.5 * this.offset;
               this.angle = 0.0;
               if (this.offset > 0.1) {
                  this.angle = Math.atan2(dy, dx);
               }

               if (this.delayCount >= 1) {
                  this.binIndex = this.delayTime.getBin(this.midX, this.midY, this.offset);
               }

               // If the guard is set, the loop over bindings stops early and processRow is not
               // called for this row.
               boolean bindingsInterrupted = false;
               Iterator active = this.activeBindings.iterator();
               while (active.hasNext()) {
                  ColumnBinding binding = (ColumnBinding)active.next();
                  if (guard != null) {
                     bindingsInterrupted = true;
                     break;
                  }

                  // The checks run in sequence and a later one overwrites an earlier one, so
                  // isOffset wins over a trace-table value for a binding that has both.
                  if (binding.table == this.shotTable) {
                     binding.value = this.shotTable.getDouble(this.shotSlot, binding.columnIndex);
                  }

                  if (binding.table == this.receiverTable) {
                     binding.value = this.receiverTable.getDouble(this.receiverSlot, binding.columnIndex);
                  }

                  if (binding.fromTraceTable) {
                     binding.value = table.getFloat(this.rowIndex, binding.columnIndex);
                  }

                  if (binding.isOffset) {
                     binding.value = this.offset;
                  }

                  double lower = binding.min - 1.0E-10;
                  double upper = binding.max + 1.0E-10;
                  binding.inRange = binding.value >= lower && binding.value <= upper;
               }

               if (!bindingsInterrupted) {
                  // Containment is tested only for the points whose check flag is on; the other
                  // inside flags keep their previous values.
                  if (this.hasArea) {
                     if (this.checkSource) {
                        this.sourceInside = this.area.contains(this.sourceX, this.sourceY);
                     }

                     if (this.checkReceiver) {
                        this.receiverInside = this.area.contains(this.recX, this.recY);
                     }

                     if (this.checkMidpoint) {
                        this.midpointInside = this.area.contains(this.midX, this.midY);
                     }
                  }

                  this.processRow();
               }

               // Reports progress only on kept rows whose index is a multiple of 50000, so row 0
               // reports 0%, and a skipped row at such an index reports nothing.
               if (this.rowIndex % 50000L == 0L) {
                  long total = this.traceTable.row_count();
                  double percent = 100.0 * this.rowIndex / total;
                  if (progressMonitor != null) {
                     progressMonitor.setPercentDone(percent);
                  }
               }
            }

            this.rowIndex++;
         }

         // The current trace section is saved only when the loop ran to the end without the guard
         // stopping it.
         if (!interrupted) {
            this.traceTable.saveCurrentSection();
         }

         // Runs even after an interrupted loop, so subclasses see finish once per scan.
         this.finish();
      } catch (Exception e) {
         ExceptionMonitor.add(e);
         throw e;
      }
   }

   /**
    * Static, so setting it changes the behaviour of every scanner, including ones already
    * constructed.
    */
   public static void setGuard(int[] guard)
   {
      guardArray = guard;
   }

   public static int[] getGuard()
   {
      return guardArray;
   }
}
