package com.BrasaLin.Ensemble.Worker.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.BrasaLin.Refraction.RefractionSession;

import javax.swing.JComponent;

/**
 * This worker attempts to solve for the location of the source (or receiver) of a shot or receiver
 * ensemble.  The procedure is as follows:
 * <p>
 * 1. Abort if the ensemble is empty or azimuth and offset cannot be computed.<br/>
 * 2. Compute the energy of the traces and map the position headers; abort if the ensemble is
 *    neither a receiver nor a shot ensemble.<br/>
 * 3. Compute the quality at the "initial guess" for the position (taken from the first trace).<br/>
 * 4. Perform the following steps six times:<br/>
 *    a) Step over a square grid of positions around the center position.<br/>
 *    b) At each new position, compute a "quality metric".<br/>
 *    c) Take the position with the highest quality metric, and make that the new center position.<br/>
 *    d) Reduce the grid step by 40%.<br/>
 * 5. Restore the original positions in the trace headers, and store the final center, its distance
 *    and its angle from the initial guess on the ensemble.<br/>
 *
 * The quality at a point is the sum of the trace values, each weighted by an inverse function of the
 * distance from the trace to the "test point".  <br/>
 *
 * No special widgets are needed.<br/>
 */
public class SourceLocationSolver extends EnsembleWorker_Base implements IParameterWidgetListener {

  /**
   * The ensemble being solved, which is also the output of this worker.
   */
  protected Ensemble   ensemble = null;

  protected int sourceXIndex, sourceYIndex, receiverXIndex, receiverYIndex;
  protected double originX, originY, centerX, centerY, bestValue, initialValue;

  /**
   * The distance that determines how great of an influence remote points have compared
   * to points closer to the "test point".  The larger this number is, the less selective
   * the quality criterion will be.  work() sets it to 200 when the units are feet and to 10 otherwise.
   */
  protected double               influenceRadius = 100.0;

  /** Spacing of the search grid, reduced after every pass. */
  protected double   gridStep = 1000.0;

  protected String   groupName;
  protected float    velocity;
  protected double   minOffset;
  protected double   maxOffset;

  /** Shared table array used by this worker and GeometryWorker. */
  private static RefractionSession[] sharedTables;

  /** Decoded string table used by this worker. */
  private static final String[] STRINGS;

  // Decodes the string table from two length-prefixed, XOR-masked blobs.
  static {
    String[] decoded = new String[29];
    RefractionSession[] tables = new RefractionSession[4];
    int count = 0;
    String blob = "";
    int blobLength = ""
            .length();
    char segmentLength = '\u0006';
    int position = -1;
    int key = 62;
    boolean lastBlob = false;
    setSharedTables(tables);
    if (blobLength == 0) java.util.Arrays.fill(decoded, ""); else
    while (true) {
      position++;
      char[] chars = blob.substring(position, position + segmentLength).toCharArray();
      for (int index = 0; index < chars.length; index++) {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 73;
            break;
          case 1:
            mask = 58;
            break;
          case 2:
            mask = 16;
            break;
          case 3:
            mask = 26;
            break;
          case 4:
            mask = 4;
            break;
          case 5:
            mask = 10;
            break;
          default:
            mask = 123;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < blobLength) {
        segmentLength = blob.charAt(position);
        continue;
      }
      if (lastBlob) {
        break;
      }
      blob = "";
      blobLength = ""
              .length();
      segmentLength = ' ';
      position = -1;
      key = 54;
      lastBlob = true;
    }
    STRINGS = decoded;
  }

  //--------------------------------------------------------------------------------------------//

  ///@cond EXCLUDE_FROM_DOXYGEN
  public SourceLocationSolver() {

    super();

    groupName = STRINGS[2];
    velocity = 30.0f;
    minOffset = 0.0;
    maxOffset = 3000.0;

    try {
       category = STRINGS[26];
       subcategory = STRINGS[9];
       title = STRINGS[28];
       enabled = true;
    } catch (Exception e) {
       ExceptionMonitor.add(e);
    }

  }
  ///@endcond

  /**
   * The unique ID for this worker.
   *
   * @return The unique ID for this worker.
   */
  @Override
  public String uniqueID() {

    return STRINGS[17];

    }
    ///@endcond

  /**
   * <pre>
   * EDIT WIDGET: If we had a edit widget, would implemnt this and would set modified flags, update parameters
   * in response to changes made to the widget by the user.
   * -----------------------------------
   * @param o - The object that was reported in the widget change.
   * </pre>
   */
  @Override
  public void handleParameterWidgetChanged(Object o) {

  }
  ///@endcond

  /**
   * <pre>
   * EDIT WIDGET: If we had an edit widget, would implement this to get latest parameter values from the widget.
   * -----------------------------------
   * </pre>
   */
  @Override
  public void getParametersFromWidget() {

  }
  ///@endcond

  /**
   * This worker does not require a widget to set its parameters.
   *
   *
   * <pre>
   * @return false
   * </pre>
   */
  @Override
  public boolean hasEditorWidget() {

    return false;

  }
  ///@endcond

  /**
   * This worker does not need a widget to set its parameters, so this always throws.
   *
   *
   * <pre>
   * @return never returns normally
   *
   * @throws Exception
   * </pre>
   */
  @Override
  public JComponent editorWidget() throws Exception {

     try {
        throw (new Exception(STRINGS[4]));
     } /** <CODE_INSTRUMENTER_CATCH> */  catch (Exception e) {
        ExceptionMonitor.add(e);
        throw (e);
     } ///</CODE_INSTRUMENTER_CATCH>

  }
  ///@endcond

  /**
   * Runs work() on the given ensemble, for callers outside the worker framework.
   *
   * @param input - Ensemble on which to work.
   *
   * @return the success flag left by work(), or false if an exception was encountered.
   */
  public boolean process(Ensemble input) {

    try {
      work(input);
    } catch (Exception e) {
      return (false);
    }

    return (workSucceeded);
  }
  ///@endcond

  /**
   * <pre>
   * Searches for the position with the highest quality metric and stores it on the ensemble,
   * which becomes the output.
   * -----------------------------------
   * @param input - The ensemble to process.
   *
   * </pre>
   */
  protected void work(Ensemble input) throws Exception {

    RefractionSession[] tables = getSharedTables();

    boolean success;

    try {

       workSucceeded = false;
       input.sourceLocated = false;
       ensemble = input;

       if (ensemble.traceCount() < 1) {
          workSucceeded = false;
          errorMessage = STRINGS[12];
          return;
       }

       success = Tools_Ensemble.computeAzimuthAndOffset(ensemble);

       if (!success) {
          workSucceeded = false;
          errorMessage = STRINGS[21];
          return;
       }

       Tools_Ensemble.computeEnergy(ensemble, STRINGS[0], 200.0F);

       int shotEnsemble = Tools_Ensemble.isShotEnsemble(ensemble);
       int receiverEnsemble = Tools_Ensemble.isReceiverEnsemble(ensemble);

       // Map the headers of interest: receiver ensembles first, then shot ensembles.
       boolean mapped = false;

       if (receiverEnsemble >= 0) {
          sourceXIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[5]);
          sourceYIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[23]);

          receiverXIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[11]);
          receiverYIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[10]);

          if (tables == null) {
             RefractionSession.setFlags(new int[1]);
          }
          else {
             mapped = true;
          }
       }

       if (!mapped && shotEnsemble >= 0) {
          receiverXIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[11]);
          receiverYIndex = ensemble.dictionary().getEntryIndex(STRINGS[16], STRINGS[10]);

          sourceXIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[11]);
          sourceYIndex = ensemble.dictionary().getEntryIndex(STRINGS[8], STRINGS[10]);

          mapped = (tables != null);
       }

       if (!mapped) {
          workSucceeded = false;
          errorMessage = STRINGS[1];
          return;
       }

       // Take the initial position from the first trace.
       originX = ensemble.trace(0).header().getDouble(sourceXIndex);
       originY = ensemble.trace(0).header().getDouble(sourceYIndex);

       centerX = originX;
       centerY = originY;

       // Compute the quality at the initial guess and set that to be our "best value".
       initialValue = interpolateAt(ensemble, originX, originY);
       bestValue = initialValue;

       System.out.println(STRINGS[24] +
                                 Double.toString(bestValue));

       // Choose the search extent, influence radius and grid step from the units.
       RefractionSession rs = RefractionSession.getInstance();
       double max = 5.0E03;

       if (rs.units_feet()) {
          max = 6000.0;
          influenceRadius = 200.0;
          gridStep = 400.0;
          if (tables == null) {
             max = 2000.0;
             influenceRadius = 10.0;
             gridStep = 100.0;
          }
       }
       else {
          max = 2000.0;
          influenceRadius = 10.0;
          gridStep = 100.0;
       }

       int mul = (int)(0.5 + max/gridStep);

       // We need a location to hold the "best" point we have encountered.
       double poX = centerX;
       double poY = centerY;

       double newVal, testX, testY;
       int i, j, k;

       for (k = 0; k < 6; k++) {
          // Try every grid position from -mul to +mul steps in the x and y directions.
          for (i = -mul; i <= mul; i++)
             for (j = -mul; j <= mul; j++) {
                testX = centerX + (double)i*gridStep;
                testY = centerY + (double)j*gridStep;

                newVal = interpolateAt(ensemble, testX, testY);

                if (newVal > bestValue) {
                   poX = testX;
                   poY = testY;
                   bestValue = newVal;
                }

             }

          System.out.println(String.format(STRINGS[27],
                                           k, (float)gridStep, (float)bestValue));

          centerX = poX;
          centerY = poY;
          gridStep *= 0.6;

       }

       // Displacement of the final center from the initial guess.
       double diffX = centerX - originX;
       double diffY = centerY - originY;

       // The following assumes equal units for both axes.
       double dist = Math.sqrt(diffX*diffX + diffY*diffY + 0.000001);
       double angle = Math.atan2(diffY, diffX);

       System.err.println(String.format(STRINGS[18],
                                        (float)dist));

       // Restore the original positions in the trace headers.
       for (k = 0; k < input.traceCount(); k++) {

          EnsembleTrace trace;
          trace = input.trace(k);

          try {
             trace.header().putDouble(sourceXIndex, originX);
             trace.header().putDouble(sourceYIndex, originY);
          } /** <CODE_INSTRUMENTER_CATCH> */  catch (Exception e) {
             throw (e);
          } ///</CODE_INSTRUMENTER_CATCH>

       }

       success = Tools_Ensemble.computeAzimuthAndOffset(input);
       rs.headerCalculator().compute(input, groupName, false);

       // Record the solved location, its angle and its distance from the initial guess.
       input.sourceLocated = true;

       input.sourceShiftAngle = angle;
       input.sourceShiftDistance = dist;

       input.locatedSourceX = centerX;
       input.locatedSourceY = centerY;

       workSucceeded = true;
       return;

    } catch (Exception e) {
       ExceptionMonitor.add(e);
       workSucceeded = false;
       errorMessage = e.getMessage();
    }

  }

  /**
   * This worker returns one output, which is the processed ensemble.
   *
   * @return ONE
   */
  public int outputCount() {

    try {
       return 1;



    } /** <CODE_INSTRUMENTER_CATCH> */  catch (Exception e) {

       throw (e);

    } ///</CODE_INSTRUMENTER_CATCH>
  }
  ///@endcond

  /**
   * Our result is valid once an ensemble has been processed.
   *
   * <pre>
   * -----------------------------------
   * @param i - The index of the output we want to access
   *
   * @return Whether the current output can be accessed validly.
   *
   * @throws Exception
   * </pre>
   */
  public boolean outputValid(int i) throws Exception {

    try {
       if (i != 0) {
          return (false);
       }

       return (ensemble != null);



    } /** <CODE_INSTRUMENTER_CATCH> */  catch (Exception e) {

       throw (e);

    } ///</CODE_INSTRUMENTER_CATCH>
  }
  ///@endcond

  /**
   * Report our outputs.
   *
   * <pre>
   * -----------------------------------
   * @param i - The index of the desired output
   *
   * @return The name of the current output
   *
   * @throws Exception
   * </pre>
   */
  public String outputName(int i) throws Exception {

    try {
       if (i == 0) {
          return (STRINGS[3]);
       }

    } /** <CODE_INSTRUMENTER_CATCH> */  catch (Exception e) {

       throw (e);

    } ///</CODE_INSTRUMENTER_CATCH>

    return (STRINGS[19]);
  }
  ///@endcond

  /**
   * Report our outputs.
   *
   * <pre>
   * -----------------------------------
   * @param i - The index of the ensemble to return.
   *
   * @return The ensemble at the index.
   *
   * @throws Exception
   * </pre>
   */
  @Override
  public Ensemble output(int i) throws Exception {

    try {
       if (i == 0) {
          return (ensemble);
       }

       return (null);


    } /** <CODE_INSTRUMENTER_CATCH> */  catch (Exception e) {

       throw (e);

    } ///</CODE_INSTRUMENTER_CATCH>
  }
  ///@endcond

  /**
   * EDIT WIDGET: If we had an edit window, this would iterate over parameters and update the UI elements
   * to reflect those values.
   *
   */
  public void reloadEditorWidgetFromParams() {

  }
  ///@endcond

    //=========================
    // HELPER FUNCTIONS
    //=========================

   /**
    * Computes our quality metric at the point in space indicated.  The point is written into the
    * position headers of all traces, azimuth, offset and the group header are recomputed, and the
    * value header of every usable trace is summed, weighted by the inverse of its distance from
    * the "test point".
    *
    * @param target - The ensemble being tested.
    * @param x - The global x position where the test point is being postulated.
    * @param y - The global y position where the test point is being postulated.
    * @return The quality metric for this proposed location, or 0.0 if an exception occurred.
    */
   protected double interpolateAt(Ensemble target, double x, double y) {

      RefractionSession[] tables = getSharedTables();

      EnsembleTrace trace;

      double diffX, diffY;
      double val, quality, dist, influence;

      int i;

      try {

         // Set the test point as the position of each trace.
         boolean allUpdated = true;
         for (i = 0; i < target.traceCount(); i++) {

            trace = target.trace(i);

            try {
               trace.header().putDouble(sourceXIndex, x);
               trace.header().putDouble(sourceYIndex, y);
            } /** <CODE_INSTRUMENTER_CATCH> */  catch (Exception e) {
               throw (e);
            } ///</CODE_INSTRUMENTER_CATCH>

            if (tables == null) {
               allUpdated = false;
               break;
            }

         }

         if (allUpdated) {
            Tools_Ensemble.computeAzimuthAndOffset(target);
            RefractionSession.getInstance().headerCalculator().compute(target, groupName, false);
         }

         // Keep a running total of the quality metric.
         quality = 0.0;

         int valueSlot = target.dictionary().addEntry(STRINGS[6], STRINGS[20], DataType.Double);
         target.dictionary().getEntryIndex(STRINGS[14], groupName);
         target.dictionary().getEntryIndex(STRINGS[14], STRINGS[13]);
         int worthlessSlot = target.dictionary().getEntryIndex(STRINGS[25], STRINGS[7]);
         int abandonedSlot = target.dictionary().getEntryIndex(STRINGS[15], STRINGS[22]);

         boolean isBAD;
         int offsetSlot = -9999;
         if (target.dictionary().containsEntry(STRINGS[14], STRINGS[22])) {
            offsetSlot = target.dictionary().getEntryIndex(STRINGS[14], STRINGS[22]);
         }

         for (i = 0; i < target.traceCount(); i++) {
            trace = target.trace(i);

            // Traces that are cut out, clipped, killed or flagged in the headers do not count.
            isBAD = trace.cutOut || trace.clipped || trace.killed || trace.header().getBool(worthlessSlot) ||
                    trace.header().getBool(abandonedSlot);

            if (!isBAD) {

               diffX = x - trace.header().getDouble(receiverXIndex);
               diffY = y - trace.header().getDouble(receiverYIndex);
               val = (trace.header().getDouble(valueSlot));

               dist = Math.sqrt(0.0001 + (diffX*diffX + diffY*diffY));
               influence = influenceRadius/(influenceRadius + dist);
               quality += val*influence;
            }

            if (tables == null)
               break;
         }

         return (quality);

      } catch (Exception e) {

         ExceptionMonitor.add(e);
         return (0.0);

      }

   }
   ///@endcond

   /**
    * Replaces the shared table array.
    *
    * @param tables - The new table array.
    */
   public static void setSharedTables(RefractionSession[] tables) {
      SourceLocationSolver.sharedTables = tables;
   }

   /**
    * Returns the shared table array.
    *
    * @return The shared table array.
    */
   public static RefractionSession[] getSharedTables() {
      return sharedTables;
   }

}
