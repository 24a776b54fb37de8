/*
 * Builds a delay-time grid for one refraction layer from picks in the session's trace table.
 * execute checks the layer parameter against the calculator's layer count, clears the session's
 * shared FieldData, and adds each pick that passes the flag, layer, time and distance tests and
 * whose apparent velocity lies inside unit-dependent limits. Picks outside the limits are counted
 * and printed. The smoothed grid's values are then replaced by 1000 over its velocities,
 * optionally scaled and clipped, and stored into both DelayTimeData grids before the project is
 * committed and a history entry is saved.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;

public class DelayTimeGridBuilder extends ActionBase
{
    public DelayTimeGridBuilder()
    {
        // The action runs modally, with no dialog and no progress display.
        enabled = true;
        title = strings[4];
        modal = true;
        bufferSize = 512;
        showDialog = false;

        showProgress = false;
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // extract session

            RefractionSession refraction = RefractionSession.getInstance();

            // get velocity limits

            double maxVel = 29000.0;
            double minVel = 400.0;

            // For non-feet units both limits are divided by 3.1, so 29000 becomes about 9354.8 and
            // 400 about 129.0.
            if (!refraction.units_feet())
            {
                maxVel /= 3.1;
                minVel /= 3.1;
            }

            // get trace table

            TraceTable_Huge data = (TraceTable_Huge) refraction.getData().traceTable();

            parameters.string_get(strings[1], strings[0]);
            int layer = parameters.int_get(strings[6], 1);

            // Layers are numbered from 1, so valid values run from 1 to the calculator's count
            // inclusive; anything else aborts before the shared grid is touched.
            if (layer < 1 || layer > refraction.calculator().getCount())
            {
                errorMessage = strings[2];
                hasError = true;
                return (false);
            }

            // get references

            FieldData grid = refraction.getFieldData();
            // The session's field is reused, so it is cleared before this layer's samples go in.
            grid.clear();

            // fill field with picks

            int count = 0;

            for (long t = 0; t < data.row_count(); t++)
            {
                // extract

                int shot = data.getInt(t, DelayTimeData.shotKey);
                float time = data.getFloat(t, DelayTimeData.timeKey);
                float distance = data.getFloat(t, DelayTimeData.distanceKey);
                int use = data.getInt(t, DelayTimeData.flagKey);

                // A pick is kept only if its flag is 0, its shot value equals the layer, its time
                // is in [0.1, 6000) and its distance is at least 10; the time floor keeps the
                // division below away from zero.
                if (!(use == 0 && layer == shot && time >= 0.1f && time < 6000.0f && distance >= 10.0f))
                {
                    continue;
                }

                // calculate velocity

                double velocity = 1000.0 * distance / time;

                // Rejected picks are counted rather than added, and the total is printed once the
                // loop ends.
                if (velocity < minVel || velocity > maxVel)
                {
                    // count picks outside the velocity limits

                    count++;
                    continue;
                }

                // add pick to grid

                int inline = data.getInt(t, DelayTimeData.inlineKey);
                int crossline = data.getInt(t, DelayTimeData.crosslineKey);

                // Every accepted pick is added at its inline and crossline with the same weight of
                // 1.0.
                grid.addSample(inline, crossline, distance, time, 1.0f);
            }

            System.out.println(strings[3] + count);

            // calculate grid

            if (useSmoothing)
            {
                // Smoothing uses radius 7 and a fixed 5 passes; otherwise radius 2 with the passes
                // field, so passes only matters when useSmoothing is false.
                grid.smooth(7.0, true);
                grid.setPasses(5);
            }
            else
            {
                grid.smooth(2.0, true);
                grid.setPasses(passes);
            }

            // calculate velocity grid

            float[][] values = grid.getValues();
            float[][] velocities = grid.velocities;

            int inlineCount = grid.numInline();
            int crosslineCount = grid.numCrossline();

            for (int il = 0; il < inlineCount; il++)
            {
                for (int xl = 0; xl < crosslineCount; xl++)
                {
                    // Each cell becomes 1000 divided by its velocity, so 2000 gives 0.5.
                    values[il][xl] = 1000.0f / velocities[il][xl];
                }
            }

            // scale

            if (applyScaling)
                grid.scale(scaleFactor);

            // clip grid

            if (clipEnabled)
                grid.clip((float)clipRadius, (float)clipLength, PolygonUsage.NotUsed, null);

            // store data

            DelayTimeData.gridOne.store(grid, layer);
            DelayTimeData.gridTwo.store(grid, layer);

            // Both grids get the same field for this layer, and each is computed and then finished
            // before the commit.
            DelayTimeData.gridOne.compute();
            DelayTimeData.gridTwo.compute();
            DelayTimeData.gridOne.finish();
            DelayTimeData.gridTwo.finish();

            // commit data

            refraction.getProjectData().commit();

            // The modified flags are set only after the commit has returned without throwing.
            DelayTimeData.gridOne.modified = true;
            DelayTimeData.gridTwo.modified = true;

            // update history

            History history = refraction.getProjectData().getHistory();
            // The history text is a table prefix followed by the layer number, so layer 2 appends
            // "2".
            String event = Integer.toString(layer);
            history.addWithTime(strings[5] + event);
            history.save();

            // return

            return (true);
        }
        catch (Exception F)
        {
            // Any failure is logged, and its message becomes the action's error.
            ExceptionMonitor.add(F);
            errorMessage = F.getMessage();
            hasError = true;
            return (false);
        }
    }

    /**
     * Public settings that the caller may change before execute; scaling and clipping are off by
     * default.
     */
    public boolean useSmoothing = true;
    public int passes = 1;
    public boolean applyScaling = false;
    public double scaleFactor = 2.0;
    public boolean clipEnabled = false;
    public double clipRadius = 30.0;
    public double clipLength = 30000.0;
    private static final String[] strings;

    // decode the string table

    static
    {
        // Fills the table from two encoded segments in turn. Each entry is a run of k characters,
        // and each character is XORed with key ^ mask, where mask cycles through seven constants
        // by position. The character after a run gives the next run's length. When a segment runs
        // out, the second segment starts with its own length and key, and the loop stops after the
        // second.
        String[] strs = new String[7];
        int n = 0;
        String s = "";
        int l = s.length();
        int k = 8;
        int d = -1;
        int key = 99;
        boolean second = false;

        // A zero-length first segment skips decoding and sets all seven entries to the empty
        // string.
        if (l == 0) java.util.Arrays.fill(strs, ""); else
        while (true)
        {
            // d starts at -1 and later rests on a length character, so this step moves to the
            // first character of the next run.
            d++;
            char[] c = s.substring(d, d + k).toCharArray();

            for (int i = 0; i < c.length; i++)
            {
                int mask;

                switch (i % 7)
                {
                    case 0:
                        mask = 104;
                        break;
                    case 1:
                        mask = 35;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 97;
                        break;
                    case 4:
                        mask = 54;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 18;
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
                // Switches to the second segment with an initial run length of 61 and key 6.
                s = "";
                l = s.length();
                k = 61;
                d = -1;
                key = 6;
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
