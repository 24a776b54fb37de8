/*
 * Computes, for every shot and receiver, how many traces link it to a partner and the smallest and
 * largest shot-to-receiver distance among them, then writes these figures back as new columns. The
 * execute method scans the session's trace table row by row and resolves each row's shot and
 * receiver keys through the session index maps. It measures the planar distance between the two
 * stations and accumulates it into one OffsetBin per key in two instance maps. It then calls
 * writeBinStats, receiver table first, to append four columns and push the updated rows to the
 * database. A static flag shared across the class can stop either phase early.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

public class TraceOffsetAction extends ActionBase 
{
  /**
   * Per-key accumulator: pairCount counts every matched trace, sampleCount only those passing the
   * amplitude and flag test, and minValue/maxValue track the distance range of non-skipped traces.
   */
  protected class OffsetBin
  { 
    public double minValue; 
    public int sampleCount; 
    public int key; 
    public double maxValue; 
    public int pairCount;

    public OffsetBin(int key)
    {
      this.sampleCount = 0;
      this.pairCount = 0;
      this.maxValue = 0.0D;
      // The minimum starts at 1.0E20 so the first sample replaces it; the maximum starts at 0,
      // which works because distances are never negative. A bin that gets no sample keeps 1.0E20
      // and 0, and those values are written out unchanged.
      this.minValue = 1.0E20D;
      this.key = key;
      if (RefractionSession.getFlags() != null) {
        // This passes the flag's current value straight back to setEnabled, so the shared flag
        // ends up unchanged.
        TraceOffsetAction.setEnabled(!TraceOffsetAction.isDisabled());
      }
    }
    /**
     * For samples 120.0 then 80.0, the minimum goes 1.0E20 to 120.0 to 80.0, and the maximum goes
     * 0 to 120.0 and stays there.
     */
    public void addSample(double value) {
      if (value < this.minValue) this.minValue = value;
      if (value > this.maxValue) this.maxValue = value; 
    }
    public void increment()
    {
      this.sampleCount += 1;
    } 
  }

  /**
   * Keyed by shot key and filled lazily by execute. Nothing here clears either map, so running
   * execute twice on one instance adds to the same bins.
   */
  protected HashMap_Integers<TraceOffsetAction.OffsetBin> shotBins;
  protected HashMap_Integers<TraceOffsetAction.OffsetBin> receiverBins;
  /**
   * Static, so it is shared by every instance and by OffsetBin. The scan in execute and the row
   * loop in writeBinStats both stop as soon as it reads true.
   */
  private static boolean enabled;

  private static final String[] keys;

  // Decodes the encoded string table in chunks, each chunk XOR-masked with a rotating key
  static 
  {
    String[] decoded = new String[26];
    int count = 0;
    setEnabled(false);
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\b';
    int pos = -1;
    if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
    outer:
    while (true) {
      // The first pass XORs with key 84; passes after the source is reset use key 66.
      int key = 84;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int i = 0; i < chars.length; i++) {
          int mask;
          // The mask repeats every seven characters, and each one is combined with the pass key
          // before it is XORed into the character.
          switch (i % 7) {
            case 0:
              mask = 6;
              break;
            case 1:
              mask = 109;
              break;
            case 2:
              mask = 89;
              break;
            case 3:
              mask = 61;
              break;
            case 4:
              mask = 73;
              break;
            case 5:
              mask = 76;
              break;
            default:
              mask = 10;
              break;
          }
          chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        decoded[count++] = value;
        // Steps past the chunk; the character found there gives the length of the next chunk.
        pos += chunkLength;
        if (mode == 0) {
          if (pos < dataLength) {
            chunkLength = data.charAt(pos);
          } else {
            break outer;
          }
        } else {
          if (pos < dataLength) {
            chunkLength = data.charAt(pos);
            continue outer;
          }
          data = "";
          dataLength = "".length();
          chunkLength = '\n';
          pos = -1;
        }
        key = 66;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        mode = 0;
      }
    }
    keys = decoded;
  }

  public TraceOffsetAction() {
    this.shotBins = new HashMap_Integers<TraceOffsetAction.OffsetBin>();
    this.receiverBins = new HashMap_Integers<TraceOffsetAction.OffsetBin>();
    this.showProgress = true; 
    this.title = keys[10]; 
    this.showDialog = false;
    this.flags = 512; 
    super.enabled = true;
    if (isEnabled())
      RefractionSession.setFlags(new int[1]); 
  }
  /**
   * The key column is only looked up, not appended, so the table must already hold a column named
   * after the table plus the fixed suffix.
   */
  protected void writeBinStats(HashMap_Integers<TraceOffsetAction.OffsetBin> bins, Table_Abstract table) {
    try {
      String keyName = table.name() + keys[1];
      int col_binKey = table.column_indexOfColumn(keyName);
      int col_sampleCount = table.column_append(keys[19], DataType.Int);
      int col_pairCount = table.column_append(keys[5], DataType.Int);
      int col_minDist = table.column_append(keys[3], DataType.Double);
      int col_maxDist = table.column_append(keys[18], DataType.Double);
      for (int row = 0; row < table.row_count(); row++) {
        int key = table.getInt(row, col_binKey);
        int pairCount = 0; int sampleCount = 0; double minDist = 0.0D; double maxDist = 0.0D;
        // Returns while the shared flag is set, leaving the newly appended columns unfilled and
        // skipping the database update.
        if (!isDisabled()) return;
        // A row whose key never got a bin receives zero in all four columns. This differs from a
        // bin with no samples, which writes 1.0E20 and 0.
        if (bins.containsKey(key)) {
          sampleCount = bins.get(key).sampleCount;
          pairCount = bins.get(key).pairCount;
          minDist = bins.get(key).minValue;
          maxDist = bins.get(key).maxValue;
        }
        table.putInt(row, col_sampleCount, sampleCount);
        table.putInt(row, col_pairCount, pairCount);
        table.putDouble(row, col_minDist, minDist);
        table.putDouble(row, col_maxDist, maxDist);
        if (!isDisabled()) break;
      }
      RefractionSession session = RefractionSession.getInstance();
      // Four updates are sent only after every row has been filled.
      session.getDatabaseConnection().updateRows(table, keys[6]);
      session.getDatabaseConnection().updateRows(table, keys[17]);
      session.getDatabaseConnection().updateRows(table, keys[14]);
      session.getDatabaseConnection().updateRows(table, keys[8]);
    } catch (Exception ex) {
      // The exception is recorded and swallowed, so the caller goes on, for example to write the
      // shot table after the receiver table fails.
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public boolean execute(IProgressMonitor progressMonitor) {
    try
    {
      RefractionSession session = RefractionSession.getInstance();

      ITraceTable_Wrapper traceTable_wrapper = session.getData();
      ITraceTable traceTable = traceTable_wrapper.traceTable();

      // Stays -9999 when the existence check fails and is then used as the column index unchanged.
      int col_ts_ShotKey = -9999;
      if (traceTable.column_exists(keys[25])) { col_ts_ShotKey = traceTable.column_indexOfColumn(keys[9]);
      }int col_ts_ReceiverKey = -9999;
      if (traceTable.column_exists(keys[11])) { col_ts_ReceiverKey = traceTable.column_indexOfColumn(keys[24]);
      }int col_ts_SpacedAmp = traceTable.column_indexOfColumn(keys[0]);
      int col_ts_Flag = traceTable.column_indexOfColumn(keys[7]);
      Table_Abstract shotInfoTable = session.shotTable();
      HashMap_Integer shotRows = session.shotIndexMap();
      int col_shot_X = shotInfoTable.column_indexOfColumn(keys[23]);
      int col_shot_Y = shotInfoTable.column_indexOfColumn(keys[20]);
      shotInfoTable.column_indexOfColumn(keys[13]);
      int col_shot_Skip = shotInfoTable.column_indexOfColumn(keys[16]);
      int col_shot_Flag = -9999;
      if (shotInfoTable.column_exists(keys[12])) { col_shot_Flag = shotInfoTable.column_indexOfColumn(keys[21]);
      }
      Table_Abstract receiverInfoTable = session.receiverTable();
      HashMap_Integer receiverRows = session.receiverIndexMap();
      int col_receiver_X = receiverInfoTable.column_indexOfColumn(keys[2]);
      int col_receiver_Y = receiverInfoTable.column_indexOfColumn(keys[22]);
      receiverInfoTable.column_indexOfColumn(keys[4]);
      int col_receiver_Skip = receiverInfoTable.column_indexOfColumn(keys[16]);
      progressMonitor.setMessage_Level1(keys[15]);

      for (long row = 0L; row < traceTable.row_count(); row += 1L) {
        int shotKey = traceTable.getInt(row, col_ts_ShotKey);
        int receiverKey = traceTable.getInt(row, col_ts_ReceiverKey);
        boolean hasShot = shotRows.containsKey(shotKey);
        // While the shared flag is set, this returns whether the first row's shot key was found,
        // and the stats are not written.
        if (isEnabled()) return hasShot;
        // Only rows whose shot and receiver keys both resolve in the index maps are counted; a bin
        // is created the first time its key is seen.
        if (hasShot && receiverRows.containsKey(receiverKey))
        {

          if (!this.receiverBins.containsKey(receiverKey)) {
            // put takes the bin first and its key second.
            this.receiverBins.put(new TraceOffsetAction.OffsetBin(receiverKey), receiverKey);
          }
          if (!this.shotBins.containsKey(shotKey)) {
            this.shotBins.put(new TraceOffsetAction.OffsetBin(shotKey), shotKey);
          }
          this.shotBins.get(shotKey).pairCount += 1;
          this.receiverBins.get(receiverKey).pairCount += 1;
          int shotRow = shotRows.get(shotKey);
          int receiverRow = receiverRows.get(receiverKey);
          double shotX = shotInfoTable.getDouble(shotRow, col_shot_X);
          double shotY = shotInfoTable.getDouble(shotRow, col_shot_Y);
          double receiverX = receiverInfoTable.getDouble(receiverRow, col_receiver_X);
          double receiverY = receiverInfoTable.getDouble(receiverRow, col_receiver_Y);
          double dx = receiverX - shotX;
          double dy = receiverY - shotY;
          // Example: a shot at (100, 200) and a receiver at (103, 204) give dx 3, dy 4 and a
          // distance of 5.
          double sampleDistance = Math.sqrt(dx * dx + dy * dy);
          float amplitude = traceTable.getFloat(row, col_ts_SpacedAmp);
          int flag = traceTable.getInt(row, col_ts_Flag);
          // pairCount has already been incremented, so a skipped station still counts the pair but
          // adds no distance and no sample.
          if ((!shotInfoTable.getBool(shotRow, col_shot_Skip)) 
            && (!receiverInfoTable.getBool(receiverRow, col_receiver_Skip)))
          {

            this.shotBins.get(shotKey).addSample(sampleDistance);
            this.receiverBins.get(receiverKey).addSample(sampleDistance);

            // A sample counts only when its amplitude is at least 1.0 and its flag is exactly 0.
            if ((amplitude >= 1.0F) && (flag == 0)) {
              this.shotBins.get(shotKey).increment();
              this.receiverBins.get(receiverKey).increment();
            }
          }
        }

        // Progress updates every 50000 rows and is divided by twice the row count, so the scan
        // reports at most about 50 percent; with 200000 rows, row 100000 reports 25.
        if (row % 50000L == 0L) {
          progressMonitor.setPercentDone(100.0D * row / (2L * traceTable.row_count()));
        }
        if (isEnabled()) break; 
      }
        // Each call catches its own exceptions, so a failure while writing the bins never reaches
        // the catch below.
        writeBinStats(this.receiverBins, session.receiverTable());
        writeBinStats(this.shotBins, session.shotTable());

    }
    catch (Exception ex)
    {
      // Failures while reading columns or rows end the action, recording the message and setting
      // hasError before returning false.
      ExceptionMonitor.add(ex);
      this.errorMessage = ex.getMessage();
      this.hasError = true;
      return false;
    }

    return true;
  }
  public static void setEnabled(boolean enabled) {
    TraceOffsetAction.enabled = enabled;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  /**
   * Simply the negation of isEnabled; writeBinStats tests this form.
   */
  public static boolean isDisabled() { return !isEnabled(); }

}
