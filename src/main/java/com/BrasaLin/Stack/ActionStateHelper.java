/*
 * Reads per-inline binary files laid out by a parameter file and a grid geometry, and turns them
 * into ensembles, point grids and edited value files. load must run first: it reads the two
 * FieldData grids and the parameters that fix trace count, sample count, values per trace and
 * sample timing, and the per-inline methods return early until it has succeeded. Each inline has a
 * sample file of sampleCount floats per trace and value files of valuesPerTrace floats per trace.
 * createEnsemble copies both into headers and data, writeEnsemble stores four columns back,
 * blankTrace overwrites one value slot, and buildGrid collects that slot into a point field. Trace
 * index n is crossline n plus the geometry's crossline minimum.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class ActionStateHelper 
{   
    /**
     * Set to false at the start of load and true only after every file and parameter has been
     * read, so a failed load leaves the per-inline methods returning early.
     */
    protected boolean loaded = false;
    public boolean isLoaded() { return loaded; }
    
    protected String name;           
    
    protected FieldData inlineIndex;
    protected FieldData geometry; 
    
    protected String folder; 
    
    protected ParameterTree parameters = new ParameterTree();
    
    protected int traceCount;
    protected int sampleCount;
    protected int valuesPerTrace;
    protected float sampleInterval;
    protected float firstSampleCoord;
    
    public void load(String inName)
    {
        try 
        {
            loaded = false;
            
            name = inName;
            
            // Per-inline file names are built as folder, then the inline number, then a suffix
            // from keys.
            folder = name + keys[6];    
            
            String inlineFilename = inName+keys[8];
            inlineIndex = new FieldData(inlineFilename);
            
            // geometry maps an (inline, crossline) pair to world x and y and supplies the inline
            // and crossline ranges used by the loops below.
            String geometryFilename = inName+keys[20];
            geometry = new FieldData(geometryFilename);        
            
            String filename = inName + keys[11];
            parameters.read(filename);  
            
            // These values set the byte layout of the per-inline files: with traceCount 3 and
            // valuesPerTrace 8, a value file is read as 3*4*8 = 96 bytes.
            firstSampleCoord = (float) parameters.double_get(keys[14]);
            sampleInterval = (float) parameters.double_get(keys[9]);
            traceCount = parameters.int_get(keys[0]);
            sampleCount = parameters.int_get(keys[4]);
            valuesPerTrace = parameters.int_get(keys[1]);
                                    
            loaded = true;
        } 
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }      
    }
    
    /**
     * Returns how many traces of the inline became points; 0 when not loaded, when the file is
     * missing, or on error. The slot read for minLike is float 2 + minLike in each trace's record,
     * and each point gets weight 1 at the trace's world position.
     */
    public int addPointsForTrace(int minLike, FieldData points, int inline)
    {   
        try
        {
            if(loaded == false) return 0;
            
            String filename = folder + "" + Integer.toString(inline) + keys[12];
            if(Tools_FileSystem.exists_file(filename) == false) return 0;

            // The whole file is read at once as traceCount records of valuesPerTrace 4-byte
            // floats.
            int bytes = traceCount * 4 * valuesPerTrace;
            
            ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bytes);

            RandomAccessFile file = new RandomAccessFile(filename, keys[2]);
            file.read(buffer.array(), 0, bytes);
            file.close();
            
            int hitCount = 0;
            
            for(int x = 0; x < traceCount; x++)
            {
                // Example: trace 2, valuesPerTrace 8, minLike 1 gives 4*2*8 + 4*3 = 76.
                int byteNdx = 4 * x * valuesPerTrace;
                byteNdx += 4 * (2 + minLike);
                
                double worldX = geometry.getWorldX(inline, x + getCrosslineMin());
                double worldY = geometry.getWorldY(inline, x + getCrosslineMin());
                float value = buffer.getFloat(byteNdx);
                // Only values strictly above 1 count, so the -9999 written by blankTrace is never
                // turned into a point.
                if(value > 1.0f) 
                {
                    points.addSample(worldX,worldY,value,1.0f);
                    hitCount++;
                }
            }
            
            return hitCount;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
        
        return 0;
    }
    
    /**
     * Collects points from every inline between getInlineMin and getInlineMax inclusive into a new
     * field from the session. It returns null when no trace passed the test or on error, so
     * callers must check for null.
     */
    public FieldData buildGrid(int minLike)
    {
        try
        {
            RefractionSession refraction = RefractionSession.getInstance();
        
            FieldData grid = refraction.createFieldData();
        
            grid.clear();
            
            int hitCount = 0;
            
            for(int inline = getInlineMin(); inline <= getInlineMax(); inline++)
            {
                hitCount += addPointsForTrace(minLike, grid, inline);
            }
            
            if(hitCount < 1) return null;
            
            // Margin and finish are applied only after all points have been added.
            grid.setMargin(4);
            grid.finish();

            return grid;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    /**
     * Copies four header columns of the ensemble into the inline's value file by reading the file,
     * changing the bytes and writing them back, so slots not written keep their contents. Trace x
     * of the ensemble goes to record x, so the ensemble needs at least traceCount traces.
     */
    public void writeEnsemble(Ensemble ensemble, int inline)
    {
        try 
        {
            if(loaded == false) return;
            
            String filename = folder + "" + Integer.toString(inline) + keys[15];
            if(Tools_FileSystem.exists_file(filename) == false) return;

            int bytes = traceCount * 4 * valuesPerTrace;
            
            ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bytes);
            
            RandomAccessFile file = new RandomAccessFile(filename, keys[7]);
            file.read(buffer.array(), 0, bytes);
            file.close();
            
            // Slots 0 and 1 get dictionary entries, but the loop below writes only from index 2,
            // so the file's floats 0 and 1 stay as read.
            int[] indexes = new int[2 + 4];
            indexes[0] = ensemble.dictionary().addEntry(keys[3], keys[10], DataType.Double);
            indexes[1] = ensemble.dictionary().addEntry(keys[19], keys[22], DataType.Double);
            
            for(int n = 0; n < 4; n++)
            {
                String name = Pecos.getColNameHorizon(n+1);
                indexes[2 + n] = ensemble.dictionary().addEntry(keys[19], name, DataType.Double);
            }
                        
            for(int x = 0; x < traceCount; x++)
            {
                EnsembleTrace trace = ensemble.trace(x);
                Column_Abstract column = trace.header();
                
                int byteNdx = 4 * x * valuesPerTrace;
                
                for(int n = 2; n < indexes.length; n++)
                {
                    float value = column.getFloat(indexes[n]);
                    // Example: trace 1, valuesPerTrace 8, slot 3 gives byte 32 + 12 = 44.
                    buffer.putFloat(byteNdx+4*n, value);
                }
            }
            
            // Reopened to write the edited buffer from the start of the file.
            file = new RandomAccessFile(filename, keys[7]);
            file.write(buffer.array(), 0, bytes);
            file.close();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Mean of the absolute values, e.g. {1, -3} gives 2; an empty array gives 0/0, which is NaN
     * for floats rather than an exception.
     */
    public float averageAbs(float[] values)
    {
        try
        {
            float result =  0;
            for(int n = 0; n < values.length; n++)
                result += Math.abs(values[n]);
            return result / values.length;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return 0;
        }
    }
    
    /**
     * Blanks the minLike slot on every inline in the geometry's range; blankTrace skips inlines
     * without a file.
     */
    public void blankInline(int minLike)
    {
        try
        {
            for(int inline = getInlineMin(); inline<=getInlineMax(); inline++)
            {
                blankTrace(minLike, inline);
            }
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
            
    /**
     * Sets the minLike slot of every trace in the inline's value file to -9999, using the same
     * read, edit and write-back steps as writeEnsemble.
     */
    public void blankTrace(int minLike, int inline)
    {
        try
        {
            if(loaded == false) return;
            
            String filename = folder + "" + Integer.toString(inline) + keys[15];
            if(Tools_FileSystem.exists_file(filename) == false) return;

            int bytes = traceCount * 4 * valuesPerTrace;
            ByteBuffer buffer = ByteBuffer_Shared.buffer(1, bytes);
            
            RandomAccessFile file = new RandomAccessFile(filename, keys[7]);
            file.read(buffer.array(), 0, bytes);
            file.close();
            
            for(int n = 0; n < traceCount; n++)
            {
                int offset = 4 * n * valuesPerTrace;
                // Same slot offset as in addPointsForTrace: record start plus 4 * (2 + minLike).
                offset += 4 * (2 + minLike);
                buffer.putFloat(offset,-9999);
            }
            
            file = new RandomAccessFile(filename, keys[7]);
            file.write(buffer.array(), 0, bytes);
            file.close();
            
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Builds the ensemble of one inline. It returns an empty ensemble when not loaded or when
     * either file is missing, and null on error. Each trace gets inline, crossline and world x and
     * y headers, the first six floats of its value record, and sampleCount samples.
     */
    public Ensemble createEnsemble(int inline)
    {
        try
        {
            Ensemble ensemble = new Ensemble();
        
            if(loaded == false) return ensemble;
        
            String headerFilename = folder + "" + Integer.toString(inline) + keys[18];
            String valuesFilename = folder + "" + Integer.toString(inline) + keys[15];
            if(Tools_FileSystem.exists_file(headerFilename) == false) return ensemble;
            if(Tools_FileSystem.exists_file(valuesFilename) == false) return ensemble;

            // Example: traceCount 100 and sampleCount 500 give 100*4*500 = 200000 bytes.
            int headerBytes = traceCount * 4 * sampleCount;
            int valueBytes = traceCount * 4 * valuesPerTrace;
            
            ByteBuffer headerBuffer = ByteBuffer_Shared.buffer(0, headerBytes);
            ByteBuffer valuesBuffer = ByteBuffer_Shared.buffer(1, valueBytes);
            
            RandomAccessFile file = new RandomAccessFile(headerFilename, keys[7]);
            file.read(headerBuffer.array(), 0, headerBytes);
            file.close();
            
            file = new RandomAccessFile(valuesFilename, keys[7]);
            file.read(valuesBuffer.array(), 0, valueBytes);
            file.close();
            
            // One array is refilled for each trace before it is passed to insertArray.
            float[] trace = new float[sampleCount];
            
            int inlineNdx = ensemble.dictionary().addEntry(keys[19], keys[23], DataType.Int);
            int crosslineNdx = ensemble.dictionary().addEntry(keys[19], keys[5], DataType.Int);
            int xNdx = ensemble.dictionary().addEntry(keys[19], keys[16], DataType.Double);
            int yNdx = ensemble.dictionary().addEntry(keys[19], keys[17], DataType.Double);
            
            // The order of indexes matches float slots 0 to 5 of each value record, which the loop
            // at the trace end reads in turn.
            int[] indexes = new int[2 + 4];
            indexes[0] = ensemble.dictionary().addEntry(keys[19], keys[13], DataType.Double);
            indexes[1] = ensemble.dictionary().addEntry(keys[19], keys[21], DataType.Double);
            
            for(int n = 0; n < 4; n++)
            {
                String name = Pecos.getColNameHorizon(n+1);
                indexes[2 + n] = ensemble.dictionary().addEntry(keys[19], name, DataType.Double);
            }
            
            float min = Float.MAX_VALUE;
            float max = Float.MIN_VALUE;
            
            for(int n = 0; n < traceCount; n++)
            {
                EnsembleTrace ensembleTrace = ensemble.addTrace();
                                
                Column_Abstract header = ensembleTrace.header();

                header.putInt(inlineNdx, inline);
                header.putInt(crosslineNdx, n+getCrosslineMin());
                
                double x = geometry.getWorldX(inline, n+getCrosslineMin());
                double y = geometry.getWorldY(inline, n+getCrosslineMin());
                header.putDouble(xNdx, x);
                header.putDouble(yNdx, y);
                    
                // Sample records are sampleCount floats long, and value records are valuesPerTrace
                // floats long, so each file has its own offset.
                int byteNdx = n * 4 * sampleCount;
                                
                for(int x2 = 0; x2 < trace.length; x2++)
                {
                    trace[x2] = headerBuffer.getFloat(byteNdx + x2 * 4);
                }
                
                byteNdx = n * 4 * valuesPerTrace;

                for(int x2 = 0; x2 < indexes.length; x2++)
                {
                    float value = valuesBuffer.getFloat(byteNdx + x2 * 4);
                    header.putDouble(indexes[x2], value);
                }
                
                float avg = averageAbs(trace);
                min = Math.min(min, avg);
                max = Math.max(max, avg);
                
                // Every trace gets the first sample coordinate and interval read by load.
                ensembleTrace.data().insertArray(trace, sampleCount);
                ensembleTrace.data().setFirstSampleCoord(firstSampleCoord);
                ensembleTrace.data().setSampleInterval(sampleInterval);
            }
            
            // Adds pick plot entries for the four columns named by Pecos.getColNameHorizon,
            // matching the four header columns filled above.
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(1), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(2), Color.magenta, 5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(3), Color.cyan, 5, Java2D_PointSymbol.FilledSquare);
            ensemble.pickPlotData().add(Pecos.getColNameHorizon(4), Color.black, 5, Java2D_PointSymbol.FilledSquare);
            
            return ensemble;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    
    /**
     * geometry is null until load has read it, so these getters throw before then; the callers
     * above catch that.
     */
    public int getCrosslineMin()
    {
        return geometry.crosslineMin();
    }
    
    public int getInlineMin()
    {
        return geometry.inlineMin();
    }
    
    public int getInlineMax()
    {
        return geometry.inlineMax();
    }
    
    public FieldData getGeometry()
    {
        return geometry;
    }

    /**
     * The 24 strings used as file suffixes, parameter names, dictionary entry names and file
     * modes, filled once by the static block.
     */
    private static final String[] keys;
    
    // Decodes the packed lookup keys: each part is preceded by its length character
    static
    {
        String[] decoded = new String[24];
        int count = 0;
        
        String packed = "";
        int packedLength = "".length();
        int partLength = 14;
        int pos = -1;
        if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while(true)
        {
            pos++;
            // count carries on into the second run, so its parts fill the slots after those of the
            // first run.
            decoded[count++] = decodeKey(packed.substring(pos, pos + partLength), 118);
            if((pos += partLength) >= packedLength) break;
            partLength = packed.charAt(pos);
        }
        
        packed = "";
        packedLength = "".length();
        partLength = 9;
        pos = -1;
        if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while(true)
        {
            pos++;
            decoded[count++] = decodeKey(packed.substring(pos, pos + partLength), 123);
            if((pos += partLength) >= packedLength) break;
            partLength = packed.charAt(pos);
        }
        
        keys = decoded;
    }
    
    /**
     * Each character is XORed with key XOR a mask that cycles through seven values by position,
     * and the result is interned.
     */
    private static String decodeKey(String part, int key)
    {
        char[] chars = part.toCharArray();
        for(int n = 0; n < chars.length; n++)
        {
            int mask;
            switch(n % 7)
            {
                case 0: mask = 13; break;
                case 1: mask = 15; break;
                case 2: mask = 104; break;
                case 3: mask = 16; break;
                case 4: mask = 29; break;
                case 5: mask = 57; break;
                default: mask = 1; break;
            }
            chars[n] = (char)(chars[n] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
