package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.SeriesBuffer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class BinnedTracePaintable implements PlotItem
{
    private static final String[] TEXTS;

    // Decodes the string table used by this class
    static
    {
        String[] decoded = new String[14];
        int decodedCount = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\b';
        int position = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); TEXTS = decoded; } else
        outer:
        while (true)
        {
            int key = 59;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true)
                {
                    if (charCount <= index)
                    {
                        String text = new String(chars).intern();
                        switch (pass)
                        {
                            case 0:
                                decoded[decodedCount++] = text;
                                if ((position += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                TEXTS = decoded;
                                break outer;
                            default:
                                decoded[decodedCount++] = text;
                                if ((position += chunkLength) < packedLength)
                                {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\b';
                                position = -1;
                                break;
                        }
                        key = 97;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 13;
                            break;
                        case 1:
                            mask = 15;
                            break;
                        case 2:
                            mask = 14;
                            break;
                        case 3:
                            mask = 106;
                            break;
                        case 4:
                            mask = 1;
                            break;
                        case 5:
                            mask = 113;
                            break;
                        default:
                            mask = 83;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    protected class Bin
    {
        private final static int fileFence = 876332;
        private final static int fileVersionSimple = 1000;
        private final static int fileVersionFaster = 1001;

        private static final String[] BIN_TEXTS;

        // Decodes the string table used by this class
        static
        {
            String[] decoded = new String[10];
            int decodedCount = 0;
            String packed = "";
            int packedLength = ""
                    .length();
            char chunkLength = '\u000f';
            int position = -1;
            if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); BIN_TEXTS = decoded; } else
            outer:
            while (true)
            {
                int key = 46;
                position++;
                String chunk = packed.substring(position, position + chunkLength);
                int pass = -1;
                while (true)
                {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    while (true)
                    {
                        if (charCount <= index)
                        {
                            String text = new String(chars).intern();
                            switch (pass)
                            {
                                case 0:
                                    decoded[decodedCount++] = text;
                                    if ((position += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(position);
                                        break;
                                    }
                                    BIN_TEXTS = decoded;
                                    break outer;
                                default:
                                    decoded[decodedCount++] = text;
                                    if ((position += chunkLength) < packedLength)
                                    {
                                        chunkLength = packed.charAt(position);
                                        continue outer;
                                    }
                                    packed = "";
                                    packedLength = "".length();
                                    chunkLength = '\u0006';
                                    position = -1;
                                    break;
                            }
                            key = 33;
                            position++;
                            chunk = packed.substring(position, position + chunkLength);
                            pass = 0;
                            break;
                        }
                        int mask;
                        switch (index % 7)
                        {
                            case 0:
                                mask = 97;
                                break;
                            case 1:
                                mask = 13;
                                break;
                            case 2:
                                mask = 41;
                                break;
                            case 3:
                                mask = 64;
                                break;
                            case 4:
                                mask = 73;
                                break;
                            case 5:
                                mask = 11;
                                break;
                            default:
                                mask = 105;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                        index++;
                    }
                }
            }
        }

        public double x, y;
        public int screenX, screenY;
        protected Table_Abstract table;
        protected int irnColumn;
        protected int isxColumn;
        protected int gxColumn;
        protected int gyColumn;
        public int count;
        public int[] rowIndexes, sourceIndexes;
        public float[] gxVals, gyVals;

        public Bin(double x, double y)
        {
            table = new Table_Memory();
            count = 0;

            try
            {
                table = new Table_Memory();
                this.x = x;
                this.y = y;
                irnColumn = table.column_append(BIN_TEXTS[8], DataType.Int);
                isxColumn = table.column_append(BIN_TEXTS[2], DataType.Int);
                gxColumn = table.column_append(BIN_TEXTS[7], DataType.Float);
                gyColumn = table.column_append(BIN_TEXTS[9], DataType.Float);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        public Bin(RandomAccessFile fileStream) throws Exception
        {
            table = new Table_Memory();
            count = 0;

            try
            {
                int fence = fileStream.readInt();
                if (fence != fileFence)
                    throw new Exception(BIN_TEXTS[0]);

                int version = fileStream.readInt();
                irnColumn = table.column_append(BIN_TEXTS[1], DataType.Int);
                isxColumn = table.column_append(BIN_TEXTS[4], DataType.Int);
                gxColumn = table.column_append(BIN_TEXTS[6], DataType.Float);
                gyColumn = table.column_append(BIN_TEXTS[3], DataType.Float);

                if (version == fileVersionSimple)
                {
                    x = fileStream.readDouble();
                    y = fileStream.readDouble();
                    count = fileStream.readInt();

                    for (int traceIndex = 0; traceIndex < count; ++traceIndex)
                    {
                        int rowIndex = table.row_increment();
                        table.putInt(rowIndex, irnColumn, fileStream.readInt());
                        table.putInt(rowIndex, isxColumn, fileStream.readInt());
                        table.putFloat(rowIndex, gxColumn, fileStream.readFloat());
                        table.putFloat(rowIndex, gyColumn, fileStream.readFloat());
                    }

                    compact();
                }
                else if (version == fileVersionFaster)
                {
                    table = null;

                    x = fileStream.readDouble();
                    y = fileStream.readDouble();
                    count = fileStream.readInt();
                    rowIndexes = new int[count];
                    sourceIndexes = new int[count];
                    gxVals = new float[count];
                    gyVals = new float[count];

                    ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, count * 16);
                    fileStream.read(byteBuffer.array(), 0, count * 16);

                    for (int i = 0; i < count; ++i)
                    {
                        rowIndexes[i] = byteBuffer.getInt();
                        sourceIndexes[i] = byteBuffer.getInt();
                        gxVals[i] = byteBuffer.getFloat();
                        gyVals[i] = byteBuffer.getFloat();
                    }
                }
                else
                {
                    throw new Exception(BIN_TEXTS[5]);
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
                throw e;
            }
        }

        public void compact()
        {
            try
            {
                if (table == null)
                    return;

                count = table.row_count();
                if (count < 0)
                    return;

                rowIndexes = new int[count];
                sourceIndexes = new int[count];
                gxVals = new float[count];
                gyVals = new float[count];

                for (int rowIndex = 0; rowIndex < count; ++rowIndex)
                {
                    rowIndexes[rowIndex] = table.getInt(rowIndex, irnColumn);
                    sourceIndexes[rowIndex] = table.getInt(rowIndex, isxColumn);
                    gxVals[rowIndex] = table.getFloat(rowIndex, gxColumn);
                    gyVals[rowIndex] = table.getFloat(rowIndex, gyColumn);
                }

                table = null;
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }

        public void write(RandomAccessFile fileStream)
        {
            try
            {
                if (count < 1)
                    return;

                int fence = fileFence;
                int version = fileVersionFaster;
                fileStream.writeInt(fence);
                fileStream.writeInt(version);
                if (version == fileVersionFaster)
                {
                    fileStream.writeDouble(x);
                    fileStream.writeDouble(y);

                    ByteBuffer byteBuffer = ByteBuffer_Shared.buffer(0, count * 16);
                    fileStream.writeInt(count);
                    for (int i = 0; i < count; ++i)
                    {
                        byteBuffer.putInt(rowIndexes[i]);
                        byteBuffer.putInt(sourceIndexes[i]);
                        byteBuffer.putFloat(gxVals[i]);
                        byteBuffer.putFloat(gyVals[i]);
                    }
                    fileStream.write(byteBuffer.array(), 0, count * 16);
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }
    }

    protected double binSize, radius, radiusSquared;
    protected String filePath;
	protected ArrayList<Bin> bins = new ArrayList<Bin>();
    public boolean visible = false;
    public double selectedX, selectedY;
    public int selectedScreenX, selectedScreenY;

    public BinnedTracePaintable(String rootFolder)
    {
        try
        {
            this.filePath = rootFolder;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void compactBins()
    {
        try
        {
            for (Bin bin : bins)
                bin.compact();
            System.gc();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void save()
    {
        try
        {
            RandomAccessFile fileStream = new RandomAccessFile(filePath, TEXTS[2]);
            // Empty bins are not written
            for (int binIndex = bins.size() - 1; binIndex >= 0; --binIndex)
                if (bins.get(binIndex).count < 1)
                    bins.remove(binIndex);

            int fence = 34553;
            int version = Bin.fileVersionSimple;
            fileStream.writeInt(fence);
            fileStream.writeInt(version);
            if (version == Bin.fileVersionSimple)
            {
                fileStream.writeInt(binCount());
                for (Bin bin : bins)
                    bin.write(fileStream);
            }
            fileStream.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void load()
    {
        try
        {
            clear();
            if ( ! Tools_FileSystem.exists_file(filePath))
                return;

            RandomAccessFile fileStream = new RandomAccessFile(filePath, TEXTS[6]);

            int fence = fileStream.readInt();
            if (fence != 34553)
                throw new Exception(TEXTS[3]);

            int version = fileStream.readInt();
            if (version == Bin.fileVersionSimple)
            {
                int loadCount = fileStream.readInt();
                for (int i = 0; i < loadCount; ++i)
                    bins.add(new Bin(fileStream));
            }

            fileStream.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public boolean hasBins()
    {
        return bins.size() > 0;
    }

    public int binCount()
    {
        return bins.size();
    }

    public void resetAndSave()
    {
        try
        {
            clear();
            save();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void clear()
    {
        try
        {
            System.out.println(TEXTS[13]);
            bins.clear();
            System.gc();
            System.gc();
            System.gc();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public boolean writeNearestTraces(Ensemble tracePackets, int screenX, int screenY)
    {
        try
        {
            tracePackets.clearTraces(false);

            Bin closestBin = null;
            int minArcXY = 1000000;
            for (Bin bin : bins)
            {
                if (bin.count <= 1)
                    continue;
                int arcXY = Math.abs(screenX - bin.screenX) + Math.abs(screenY - bin.screenY);
                if (arcXY < minArcXY)
                {
                    minArcXY = arcXY;
                    closestBin = bin;
                }
            }

            if (closestBin == null)
                return false;

            selectedX = closestBin.x;
            selectedY = closestBin.y;
            selectedScreenX = closestBin.screenX;
            selectedScreenY = closestBin.screenY;

            int irnColumn = tracePackets.dictionary().addEntry(TEXTS[8], TEXTS[5], DataType.Int);
            int isxColumn = tracePackets.dictionary().addEntry(TEXTS[1], TEXTS[7], DataType.Int);
            int fgxColumn = tracePackets.dictionary().addEntry(TEXTS[1], TEXTS[0], DataType.Float);
            int fgyColumn = tracePackets.dictionary().addEntry(TEXTS[1], TEXTS[11], DataType.Float);
            for (int outRowIndex = 0; outRowIndex < closestBin.count; ++outRowIndex)
            {
                EnsembleTrace tracePacket = tracePackets.addTrace();
                tracePacket.header().putInt(irnColumn, closestBin.rowIndexes[outRowIndex]);
                tracePacket.header().putInt(isxColumn, closestBin.sourceIndexes[outRowIndex]);
                tracePacket.header().putFloat(fgxColumn, closestBin.gxVals[outRowIndex]);
                tracePacket.header().putFloat(fgyColumn, closestBin.gyVals[outRowIndex]);
            }

            RefractionSession.getInstance().prepareEnsemble(tracePackets, true, true);
            return true;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    public void initGrid(double gridSpacing, double radius)
    {
        try
        {
            this.radius = radius;
            this.radiusSquared = radius * radius;
            this.binSize = gridSpacing;
            bins.clear();

            Range_Double gxRange = new Range_Double();
            Range_Double gyRange = new Range_Double();
            RefractionSession.getInstance().shotTable().column_range(TEXTS[4], gxRange);
            RefractionSession.getInstance().shotTable().column_range(TEXTS[12], gyRange);
            RefractionSession.getInstance().receiverTable().column_range(TEXTS[10], gxRange);
            RefractionSession.getInstance().receiverTable().column_range(TEXTS[9], gyRange);
            for (double x = gxRange.rangeMin() + 0.5 * binSize; x < gxRange.rangeMax(); x += binSize)
                for (double y = gyRange.rangeMin() + 0.5 * binSize; y < gyRange.rangeMax(); y += binSize)
                    bins.add(new Bin(x, y));
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void addTraceToBins(double srcX, double srcY, int irn, int isx, float fx, float fy)
    {
        try
        {
            for (Bin bin : bins)
            {
                double dx = srcX - bin.x;
                double dy = srcY - bin.y;
                if (dx * dx + dy * dy < radiusSquared)
                {
                    int outRowIndex = bin.table.row_increment();
                    bin.table.putInt(outRowIndex, bin.irnColumn, irn);
                    bin.table.putInt(outRowIndex, bin.isxColumn, isx);
                    bin.table.putFloat(outRowIndex, bin.gxColumn, fx);
                    bin.table.putFloat(outRowIndex, bin.gyColumn, fy);
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasBuffer(int bufferId)
    {
        return false;
    }

    @Override
    public int bufferSize(int bufferId)
    {
        return 0;
    }

    @Override
    public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
    {
        try
        {
            for (Bin bin : bins)
                if (bin.count > 0)
                {
                    xRange.expandRange(bin.x);
                    yRange.expandRange(bin.y);
                }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void expandValueRange(Range_Double valueRange, int bufferId)
    {

    }

    @Override
    public void paintBackground(Legend legend)
    {
    }

    @Override
    public void paint(Legend legend, int bufferId)
    {
        try
        {
            if (legend.pass != Legend.DATA_PASS)
                return;

            SeriesBuffer buf = legend.seriesBuffer;
            RenderMode rm = legend.renderMode;
            Graphics2D g2 = legend.graphics;
            double xScale = rm.getScaleX();
            double xOffset = rm.getOffsetX();
            double yScale = rm.getScaleY();
            double yOffset = rm.getOffsetY();
            int markerWidth = 13;
            int markerOffset = markerWidth / 2;

            g2.setColor(Color.magenta);
            for (Bin bin : bins)
                if (bin.count > 0)
                {
                    bin.screenX = (int) (xScale * bin.x + xOffset);
                    bin.screenY = (int) (yScale * bin.y + yOffset);
                    g2.drawOval(bin.screenX - markerOffset, bin.screenY - markerOffset, markerWidth, markerWidth);

                }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
