package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.ComponentRegistry;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;

public class ElevationUpdater extends ComponentRegistry implements ApplicationFrameListener
    {
    
    /** -------------------------------------------------------------------------------------
     * Get this components title string.<br>
     *
     * Returns:<br>
     *     This components title string.<br>
     * ------------------------------------------------------------------------------------ */
    @Override
    public String getFrameTitle()
        {
        return ElevationUpdater.labels[4];
        }
    
    /** -------------------------------------------------------------------------------------
     * Get this components description string.<br>
     *
     * Returns:<br>
     *     This components description string.<br>
     * ------------------------------------------------------------------------------------ */
    @Override
    public String getFrameDescription()
        {
        return ElevationUpdater.labels[7];
        }
    
    /** -------------------------------------------------------------------------------------
     * Get this components category string.<br>
     *
     * Returns:<br>
     *     This components category string.<br>
     * ------------------------------------------------------------------------------------ */
    @Override
    public String getFrameName()
        {
        return ElevationUpdater.labels[5];
        }
    
    /** -------------------------------------------------------------------------------------
     * Get this components enable flag.<br>
     *
     * Returns:<br>
     *     Always true.<br>
     * ------------------------------------------------------------------------------------ */
    @Override
    public boolean isFrameEnabled()
        {
        return true;
        }
    
    /** -------------------------------------------------------------------------------------
     * Construct a component.
     * ------------------------------------------------------------------------------------ */
    public ElevationUpdater()
        {
        super(4000);
        }
    
    /** -------------------------------------------------------------------------------------
     * Extract shot elevations and save the values to the shot table.
     * ------------------------------------------------------------------------------------ */
    @Override
    public void applySourceCorrection()
        {
        String[] flags = ElevationSettings.controlFlags();
        try
            {
            if(super.ensemble.traceCount() < 1) return;
            RefractionSession        session          = RefractionSession.getInstance();
            EikonalSolver            solver           = session.eikonalSolver();
            if(solver == null) return;
            HashMap_Integers<EikonalSolver.Station> shots     = solver.shotStations;
            EnsembleHeaderDictionary    dictionary    = super.ensemble.dictionary();
            String[] labels;
            int        elevationIndex;
            HashMap_Integer    shotRow;
            Table_Abstract            shotTable;
            int        row;
            int        column;
            double    elevation;
            EnsembleTrace    trace;
            
            //  Extract shot elevation column index.
            labels         = ElevationUpdater.labels;
            elevationIndex = dictionary.getEntryIndex(labels[3], labels[10]);
            
            //  Get the shot row map.
            shotRow = session.shotIndexMap();
            
            //  Get shot elevation column index
            shotTable   = session.shotTable();
            column        = shotTable.column_indexOfColumn(labels[6]);
	    
            //  Update elevations for each trace.
            for(int t=0; t<super.ensemble.traceCount(); t++)
                {
                trace     = super.ensemble.trace(t);
                row         = shotRow.get(trace.id);
                elevation = trace.header().getDouble(elevationIndex);
                //  A non-null flag set stops the update before anything is written.
                if(flags != null) return;
                if(elevation > -3000.0 && elevation < 3000.0)
                    {
                    shotTable.putDouble(row, column, elevation);
                    getDatabaseConnection().updateDouble(labels[9], labels[6], trace.id, elevation);
                    }
                }
            solver.shotsChanged();
            }
        catch(Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
        }
    
    /** -------------------------------------------------------------------------------------
     * Extract receiver elevations and save the values to the receiver table.
     * ------------------------------------------------------------------------------------ */
    @Override
    public void applyReceiverCorrection()
        {
        String[] flags = ElevationSettings.controlFlags();
        try
            {
            if(super.ensemble.traceCount() < 1) return;

            RefractionSession            session          = RefractionSession.getInstance();
            EikonalSolver                solver        = session.eikonalSolver();
            if(solver == null) return;

            HashMap_Integers<EikonalSolver.Station> receivers     = solver.receiverStations;
            EnsembleHeaderDictionary    dictionary    = super.ensemble.dictionary();
            String[] labels;
            int        elevationIndex;
            HashMap_Integer    receiverRow;
            Table_Abstract            receiverTable;
            int        row;
            int        column;
            double    elevation;
            EnsembleTrace    trace;

            //  Extract receiver elevation column index.
            labels         = ElevationUpdater.labels;
            elevationIndex = dictionary.getEntryIndex(labels[0], labels[2]);
            
            //  Get the receiver row map.
            receiverRow = session.receiverIndexMap();
            
            //  Get receiver elevation column index
            receiverTable = session.receiverTable();
            column        = receiverTable.column_indexOfColumn(labels[8]);
                      
            //  Update elevations for each trace.
            for(int t=0; t<super.ensemble.traceCount(); t++)
                {
                trace        = super.ensemble.trace(t);
                row            = receiverRow.get(trace.id);
                elevation    = trace.header().getDouble(elevationIndex);
                //  A non-null flag set stops the update before anything is written.
                if(flags != null) return;
                if(elevation > -3000.0 && elevation < 3000.0)
                    {
                    receiverTable.putDouble(row, column, elevation);
                    getDatabaseConnection().updateDouble(labels[1], labels[8], trace.id, elevation);
                    }
                }
            solver.receiversChanged();
            }
        catch(Exception exception)
            {
            ExceptionMonitor.add(exception);
            }
        }
    
    private static final String[] labels;
    
    //  Decodes the label strings chunk by chunk, each chunk's length read from the encoded text.
    static
        {
        String[] decoded     = new String[11];
        int[]    key         = {72, 102, 33, 69, 8, 68, 68};
        int      count       = 0;
        String   encoded     = "";
        int      length      = encoded.length();
        char     chunkLength = '\u0005';
        int      position    = -1;
        int      seed        = 112;
        boolean  secondPart  = false;
        if (length == 0) java.util.Arrays.fill(decoded, ""); else
        while(true)
            {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for(int n = 0; n < chars.length; n++)
                chars[n] = (char)(chars[n] ^ (seed ^ key[n % 7]));
            decoded[count++] = new String(chars).intern();
            if((position += chunkLength) < length)
                {
                chunkLength = encoded.charAt(position);
                continue;
                }
            if(secondPart)
                break;
            encoded     = "";
            length      = encoded.length();
            chunkLength = '\u0004';
            position    = -1;
            seed        = 123;
            secondPart  = true;
            }
        labels = decoded;
        }
    }
