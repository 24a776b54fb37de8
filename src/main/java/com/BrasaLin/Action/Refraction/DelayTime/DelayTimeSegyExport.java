/*
 * Writes a velocity-by-depth volume to a SEG-Y file in the project folder. execute prepares a copy
 * of the session's grid conversion and picks a depth interval by unit. It loads a surface grid,
 * one elevation grid per layer and one velocity grid per level into parallel lists, then takes the
 * depth range from the highest surface and the lowest deepest-layer elevation plus padding. Each
 * grid row becomes an ensemble with one trace per column, whose samples hold the velocity at each
 * depth, and the ensemble is appended to the exporter. Errors go to ExceptionMonitor and the error
 * fields.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;
import java.util.List;

public class DelayTimeSegyExport extends ActionBase
 {
    public DelayTimeSegyExport()
    {
        // Unlike the grid builder, this action is not modal.
        enabled = true;
        title = strings[10];
        modal = false;
        bufferSize = 512;
    }

    @Override
    protected void initialize()
    {
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // get context

            RefractionSession res = RefractionSession.getInstance();
            // Preparation works on a clone rather than on the session's own conversion object.
            Grid3D_Conversion grid = res.gridConversion().clone();

            try
            {
                // prepare grid

                ChoiceLists.updateGrid(grid);

                // extract parameters

                sampleInterval = 10.0f;

                // The interval is 10 in feet, otherwise 2.5.
                if (!res.units_feet())
                    sampleInterval = 2.5f;
            }
            catch (Exception F)
            {
                throw F;
            }

            // load elevations and velocities

            int layerCount = res.calculator().getCount();

            // elevList ends with layerCount + 1 grids: index 0 is the first grid, and index i is
            // layer i's elevation. velList also holds layerCount + 1 grids, indexed 0 to
            // layerCount.
            List<float[][]> elevList = new ArrayList<>();
            List<float[][]> velList = new ArrayList<>();

            FieldData tmp = new FieldData(grid);
            // tmp is reassigned for every later grid, so the first field is kept here as the
            // source of x and y coordinates.
            FieldData firstField = tmp;

            try
            {
                // load first grid

                ChoiceLists.fillField(tmp, strings[3], 2);

                elevList.add(tmp.getValues());

                for (int loop = 1;loop <= layerCount;loop++)
                {
                    // load elevation grid

                    tmp = new FieldData(grid);

                    ChoiceLists.fillField(tmp, Pecos.getColNameElev(loop), 2);

                    elevList.add(tmp.getValues());
                }

                for (int loop = 0;loop <= layerCount;loop++)
                {
                    // load velocity grid

                    tmp = new FieldData(grid);

                    ChoiceLists.fillField(tmp, Pecos.getColNameVel(loop), 2);

                    velList.add(tmp.getValues());
                }
            }
            catch (Exception F)
            {
                throw F;
            }

            // ts is the first grid and zs the deepest layer's elevation; together they bound the
            // depth range.
            float[][] ts = elevList.get(0);
            float[][] zs = elevList.get(layerCount);

            int rows = ts.length;
            int cols = ts[0].length;

            // Sentinels that the first real cell replaces.
            float topAsl = -1.0e+20f;
            float botAsl = 1.0e+20f;

            for (int row = 0;row < rows;row++)
            {
                for (int col = 0;col < cols;col++)
                {
                    // track range

                    if (ts[row][col] > topAsl) topAsl = ts[row][col];
                    if (zs[row][col] < botAsl) botAsl = zs[row][col];
                }
            }

            // The top is raised by 10 samples and the bottom lowered by 100, and each is truncated
            // toward zero to a multiple of the interval. With interval 10, a top of 1234 becomes
            // 1334, start 133 and topAsl 1330; a bottom of 500 becomes -500 and end -50.
            topAsl += 10.0f * sampleInterval;
            int start = (int)(topAsl / sampleInterval);
            topAsl = start * sampleInterval;

            botAsl -= 100.0f * sampleInterval;
            int end = (int)(botAsl / sampleInterval);
            botAsl = end * sampleInterval;

            // create sample list

            sampleCount = start - end + 1;
            traceBuffer = new float[sampleCount];
            timeBuffer = new float[sampleCount];

            // begin export

            Segy_Exporter exporter = new Segy_Exporter();
            // The output name is the project path followed by a table entry.
            exporter.fileName = res.projectPath() + strings[11];
            exporter.sampleInterval = sampleInterval;
            exporter.sampleCount = sampleCount;

            // create header dictionary

            exporter.dictionary = new Segy_Dictionary();
            // Five integer trace-header fields are mapped to byte offsets 200 to 216, four bytes
            // apart.
            exporter.dictionary.addEntry(strings[14], strings[5], DataType.Int, DataType.Int, 200, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[9], strings[13], DataType.Int, DataType.Int, 204, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[9], strings[15], DataType.Int, DataType.Int, 208, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[9], strings[1], DataType.Int, DataType.Int, 212, Segy_Dictionary.Modification.None, 1);
            exporter.dictionary.addEntry(strings[9], strings[12], DataType.Int, DataType.Int, 216, Segy_Dictionary.Modification.None, 1);

            // Text header lines record the top elevation and the sample interval.
            exporter.headerLines.add(strings[0] + topAsl);
            exporter.headerLines.add(strings[4] + sampleInterval);

            // The file is prepared only after the interval, sample count and dictionary are set,
            // and before any ensemble is appended.
            exporter.prepareFile();

            // export traces

            for (int iRow = 0;iRow < rows;iRow++)
            {
                // report progress

                monitor.setPercentDone(100.0 * iRow / rows);

                // create ensemble

                Ensemble ensemble = new Ensemble();
                // Each row gets a new ensemble with its own dictionary, so the keys are registered
                // again for every row.
                int xKey = ensemble.dictionary().addEntry(strings[9], strings[7], DataType.Int);
                int yKey = ensemble.dictionary().addEntry(strings[9], strings[6], DataType.Int);
                int rKey = ensemble.dictionary().addEntry(strings[9], strings[8], DataType.Int);
                int cKey = ensemble.dictionary().addEntry(strings[9], strings[2], DataType.Int);
                int tKey = ensemble.dictionary().addEntry(strings[9], strings[12], DataType.Int);

                for (int iCol = 0;iCol < cols;iCol++)
                {
                    // extract coordinates

                    double x = firstField.getX(iRow, iCol);
                    double y = firstField.getY(iRow, iCol);
                    // r is the level-0 velocity, the default for depths outside every layer.
                    double r = velList.get(0)[iRow][iCol];

                    double t = elevList.get(0)[iRow][iCol];
                    double elevation = elevList.get(1)[iRow][iCol];
                    double bot = elevList.get(layerCount)[iRow][iCol];
                    double base = velList.get(layerCount)[iRow][iCol];

                    // Depth steps down from topAsl by one interval per sample, so sample 0 lies at
                    // topAsl.
                    for (int loop = 0;loop < sampleCount;loop++)
                    {
                        // calculate depth

                        double depth = topAsl - loop * sampleInterval;
                        double velocity = r;

                        // At or below the deepest elevation, the deepest level's velocity replaces
                        // the default.
                        if (depth <= bot) velocity = base;

                        // the last layer containing the depth wins
                        for (int loop2 = 1;loop2 <= layerCount;loop2++)
                        {
                            double thisTop = elevList.get(loop2 - 1)[iRow][iCol];
                            double thisBot = elevList.get(loop2)[iRow][iCol];

                            // Both bounds are inclusive, so a depth on a shared boundary matches
                            // two layers and the deeper one, checked later, sets the value.
                            if (depth <= thisTop && depth >= thisBot)
                            {
                                double thisR = velList.get(loop2 - 1)[iRow][iCol];
                                double thisV = velList.get(loop2)[iRow][iCol];

                                // A layer's samples take the velocity of the level above it, index
                                // loop2 - 1.
                                velocity = thisR;
                            }
                        }

                        // The same buffer is refilled for every column.
                        traceBuffer[loop] = (float)velocity;
                    }

                    // add trace

                    EnsembleTrace trace = ensemble.addTrace();
                    // Each trace carries the first-grid value at its cell, its row and column
                    // indices, and the cell's x and y.
                    trace.header().putDouble(tKey, t);
                    trace.header().putInt(rKey, iRow);
                    trace.header().putInt(cKey, iCol);
                    trace.header().putDouble(xKey, x);
                    trace.header().putDouble(yKey, y);
                    trace.data().insertArray(traceBuffer, sampleCount);
                }

                exporter.appendEnsemble(ensemble, false);
            }

            // return

            return(true);
        }
        catch(Exception F)
        {
            ExceptionMonitor.add(F);
            errorMessage = F.getMessage();
            hasError = true;
            return(false);
        }
    }

    protected double xSpacing = 100.0;
    protected double ySpacing = 100.0;

    /**
     * execute overwrites sampleCount and sampleInterval, so these values are only initial.
     */
    protected int sampleCount = 100;
    protected float sampleInterval = 10.0f;
    protected double maxOffset = 10000.0;

    protected double minValue = Double.MAX_VALUE;
    protected double maxValue = Double.MIN_VALUE;

    protected double maxDistance = 200;
    protected boolean useFeet = true;
    protected int gridCount = 1;

    /**
     * Both buffers are sized to sampleCount in execute.
     */
    protected float[] traceBuffer;
    protected float[] timeBuffer;

    protected FieldData gridOne;
    protected float[][] gridOneValues;
    protected FieldData gridTwo;
    protected float[][] gridTwoValues;
    protected FieldData gridThree;
    protected float[][] gridThreeValues;
    protected FieldData gridFour;
    protected float[][] gridFourValues;
    protected FieldData gridFive;
    protected float[][] gridFiveValues;
    private static final String[] strings;

    // decode the string table

    static
    {
        // Decodes in the same way as the grid builder's table, but with 16 entries. The first
        // segment starts with run length 20 and key 45, and the second with length 5 and key 63,
        // using a different set of seven masks.
        String[] strs = new String[16];
        int n = 0;
        String s = "";
        int l = s.length();
        int k = 20;
        int d = -1;
        int key = 45;
        boolean second = false;

        if (l == 0) java.util.Arrays.fill(strs, ""); else
        while (true)
        {
            d++;
            char[] c = s.substring(d, d + k).toCharArray();

            for (int i = 0;i < c.length;i++)
            {
                int mask;

                switch (i % 7)
                {
                    case 0:
                        mask = 93;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 74;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 60;
                        break;
                }

                c[i] = (char)(c[i] ^ (key ^ mask));
            }

            strs[n++] = new String(c).intern();
            d += k;

            if (d < l)
            {
                k = s.charAt(d);
            }
            else if (!second)
            {
                s = "";
                l = s.length();
                k = 5;
                d = -1;
                key = 63;
                second = true;
            }
            else
            {
                break;
            }
        }

        strings = strs;
    }
}
