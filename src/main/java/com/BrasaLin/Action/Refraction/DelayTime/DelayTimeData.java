package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.FieldData;

/**
 * Choices of the delay-time grid job (DelayTimeGridBuilder), set by the delay-time options submenu
 * that runs it (DelayOptionsMenu): the trace-table columns of the picks and the two fields that
 * take the grid built for a layer.
 * (The project's picks and delay times are com.BrasaLin.Refraction.DelayTime.DelayTimeData.)
 */
public class DelayTimeData
{
    /** trace-table column of the layer (refractor number) of each pick **/
    public static int shotKey = 0;
    /** trace-table column of the pick time (ms) **/
    public static int timeKey = 0;
    /** trace-table column of the source-receiver distance **/
    public static int distanceKey = 0;
    /** trace-table column of the use flag: 0 = the pick is used **/
    public static int flagKey = 0;
    /** trace-table columns of the inline and crossline number of each trace **/
    public static int inlineKey = 0;
    public static int crosslineKey = 0;

    /** fields that take the grid of a layer, each completed with its own radius, margin and passes **/
    public static LayerField gridOne = null;
    public static LayerField gridTwo = null;

    /** A field that takes the grid built for one layer */
    public static class LayerField extends FieldData
    {
        /** changed since it was last written **/
        public boolean modified = false;
        /** layer of the grid last stored, 0 before the first **/
        protected int layer = 0;

        public LayerField(Grid3D_Conversion grid)
        {
            super(grid);
        }

        /**
         * Takes the geometry of the grid and its finite cell values as samples (weight 1);
         * compute() and finish() then make the cells from them.
         */
        public void store(FieldData grid, int layer)
        {
            try
            {
                copyGeometry(grid);
                allocate();

                float[][] source = grid.getValues();

                for (int i = 0; i < source.length && i < values.length; i++)
                {
                    for (int j = 0; j < source[i].length && j < values[i].length; j++)
                    {
                        if (!Float.isFinite(source[i][j]))
                            continue;

                        sampleSums[i][j] = source[i][j];
                        sampleWeights[i][j] = 1.0f;
                    }
                }

                this.layer = layer;
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }
}
