/*
 * Builds synthetic gathers as a source worker with no upstream input. prepareSource must run
 * first: it reads the parameters and lays out two lines of positions, one at even multiples of 25
 * and one offset by 25 between them. Each hasMoreEnsembles call takes the next shifted position as
 * the shot, refills the single reused outputEnsemble with one trace per receiver inside the offset
 * filter, and advances ensembleIndex; nextEnsemble then hands that same object out. The lazily
 * built editor writes its field values into parameters, and work/output simply pass a received
 * ensemble through.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Synthetic data generation worker.
 */
public class SyntheticTraceWorker extends EnsembleWorker_Base
{
    protected Ensemble input = null;
    /**
     * Receiver positions at offsets 0, 50, 100, … up to the maximum offset; each call of
     * hasMoreEnsembles scans all of them.
     */
    protected ArrayList<TraceSpec> traces = new ArrayList<TraceSpec>();
    /**
     * Shot positions at 25, 75, 125, …; their count sets how many ensembles are produced.
     */
    protected ArrayList<TraceSpec> shiftedTraces = new ArrayList<TraceSpec>();
    /**
     * Position of the next shot in shiftedTraces; reset to zero by prepareSource and used by
     * percentDone.
     */
    protected int ensembleIndex = 0;
    /**
     * Reused for every ensemble, so a caller holding a previous result sees it overwritten by the
     * next hasMoreEnsembles call.
     */
    protected Ensemble outputEnsemble = new Ensemble();
    protected LinearLayoutWidget editorLayout = null;
    protected JTextField totalLengthField;
    protected JTextField stepField;
    protected JTextField minOffsetField;
    protected JTextField baseVelocityField;
    protected JTextField maxVelocityField;
    protected JTextField minTimeField;
    protected JTextField freqMinField;
    protected JTextField freqMaxField;
    protected JTextField[] frequencyFields;
    /**
     * Created with five slots up front so hasMoreEnsembles can size its event arrays from the
     * length before the editor exists; the elements stay null until editorWidget fills them.
     */
    protected JTextField[] periodFields = new JTextField[5];

    public SyntheticTraceWorker()
    {
        try
        {
            title = stringTable[7];
            category = stringTable[52];
            description = stringTable[26];
            isSource = true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return stringTable[0];
    }

    /**
     * Per-position values computed once in prepareSource: the velocity from taper, a travel time
     * for one step, and a spread term used by the direct wave.
     */
    protected class TraceSpec
    {
        public int index;
        public double offset;
        public double velocity;
        public double travelTime;
        public double spread;
    }

    /**
     * Piecewise-linear velocity profile over position: minVelocity before 5000, a ramp up to
     * maxVelocity over 5000–6000, a plateau of length timeOfMax, a ramp back down over the next
     * 1000, then minVelocity again. Example with min 1000, max 1300, timeOfMax 8000: at 5500 it
     * returns 1000 + 300·0.5 = 1150, and from 6000 to 14000 it returns 1300.
     */
    public double taper(double time, double minVelocity, double maxVelocity, double timeOfMax)
    {
        try
        {
            double timeMaxStart = 5000;
            double timeMaxEnd = timeMaxStart + 1000;
            double timeMinStart = timeMaxEnd + timeOfMax;
            double timeMinEnd = timeMinStart + 1000;

            // Ranges share their endpoints, so at exactly 6000 the first branch wins and returns
            // maxVelocity, the same value the plateau would give.
            if(time >= timeMaxStart && time <= timeMaxEnd)
            {
                return minVelocity +
                        (maxVelocity - minVelocity) *
                        (time - timeMaxStart) /
                        (timeMaxEnd - timeMaxStart);
            }
            if(time >= timeMinStart && time <= timeMinEnd)
            {
                return maxVelocity +
                        (minVelocity - maxVelocity) *
                        (time - timeMinStart) /
                        (timeMinEnd - timeMinStart);
            }
            if(time >= timeMaxEnd && time <= timeMinStart)
            {
                return maxVelocity;
            }
            return minVelocity;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return 1000;
        }
    }

    /**
     * Milliseconds to cross a distance; with position 50 and velocity 1000 this gives 50. A zero
     * velocity yields infinity rather than an exception.
     */
    public double computeTime(double velocity, double position)
    {
        return 1000 * position / velocity;
    }


    @Override
    public boolean prepareSource()
    {

        try
        {
            // Pulls the editor values into parameters first, so the reads below see what the user
            // typed, if the editor has been built.
            getParametersFromWidget();
            traces.clear();
            shiftedTraces.clear();
            ensembleIndex = 0;

            double maxOffset = parameters.double_get(stringTable[41], 20000);
            double stepSize = parameters.double_get(stringTable[33], 50);

            double minTime = parameters.double_get(stringTable[27], 1300);
            double minVelocity = parameters.double_get(stringTable[23], 1000);
            double timeMax = parameters.double_get(stringTable[6], 8000);
            double maxVelocity = parameters.double_get(stringTable[5], 2000);
            // Keeps this value at least 200 above the value passed as taper's upper bound, so the
            // square root in the spread stays positive for the tapered velocities; a minVelocity
            // above it would still make the spread NaN.
            maxVelocity = Math.max(maxVelocity, minTime + 200);
            parameters.double_put(stringTable[5], maxVelocity);

            TraceSpec trace;
            int index = 1000;
            // The position advances by a fixed 50, independent of stepSize; with the default
            // maximum of 20000 this yields 401 positions.
            for(double i = 0; i <= maxOffset; i += 50)
            {
                trace = new TraceSpec();
                trace.index = index++;
                trace.offset = i;
                // Position is passed as taper's time argument, and minTime and timeMax fill its
                // maximum and plateau-length slots.
                trace.velocity = taper(i, minVelocity, minTime, timeMax);
                trace.travelTime = computeTime(trace.velocity, stepSize);
                // stepSize·sqrt(maxV² − v²)/(maxV·v); with step 50, v 1000 and maxV 2000 it is
                // 50·1732.05/2,000,000 ≈ 0.0433.
                trace.spread = stepSize * Math.sqrt(maxVelocity * maxVelocity - trace.velocity * trace.velocity) / (maxVelocity * trace.velocity);
                traces.add(trace);
            }

            index = 1000;
            // Same construction shifted by 25, so with the default maximum there are 400 shots,
            // and indices again start at 1000.
            for(double i = 25; i <= maxOffset; i += 50)
            {
                trace = new TraceSpec();
                trace.index = index++;
                trace.offset = i;
                trace.velocity = taper(i, minVelocity, minTime, timeMax);
                trace.travelTime = computeTime(trace.velocity, stepSize);
                trace.spread = stepSize * Math.sqrt(maxVelocity * maxVelocity - trace.velocity * trace.velocity) / (maxVelocity * trace.velocity);
                shiftedTraces.add(trace);
            }
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return true;
        }
    }

    /**
     * Each call builds a complete ensemble for one shot and returns true; false means every shot
     * was used or an exception was caught.
     */
    @Override
    public boolean hasMoreEnsembles()
    {
        try
        {
            if(ensembleIndex >= shiftedTraces.size())
            {
                return false;
            }

            if(ensembleIndex == shiftedTraces.size()/2)
            {
                System.out.println(stringTable[28]);
            }

            double offsetFilter = parameters.double_get(stringTable[53], 3000);
            double frequencyBase = parameters.double_get(stringTable[2], 3000);

            TraceSpec shotTrace = shiftedTraces.get(ensembleIndex);


            // Traces from the previous shot are removed before refilling the shared ensemble.
            outputEnsemble.clearTraces(false);

            // The header keys are requested again on every call; the indices returned are the ones
            // used for the header writes below.
            int keyTraceNumber = outputEnsemble.dictionary().addEntry(stringTable[13], stringTable[55], DataType.Int);
            int envelopeIndex = outputEnsemble.dictionary().addEntry(stringTable[48], stringTable[18], DataType.Int);
            int envelopeOffsetKey = outputEnsemble.dictionary().addEntry(stringTable[45], stringTable[4], DataType.Double);
            int envelopeXKey = outputEnsemble.dictionary().addEntry(stringTable[45], stringTable[19], DataType.Double);
            int envelopeYKey = outputEnsemble.dictionary().addEntry(stringTable[45], stringTable[34], DataType.Double);
            int traceIndexKey = outputEnsemble.dictionary().addEntry(stringTable[43], stringTable[57], DataType.Int);
            int traceOffsetKey = outputEnsemble.dictionary().addEntry(stringTable[20], stringTable[8], DataType.Double);
            int traceYKey = outputEnsemble.dictionary().addEntry(stringTable[20], stringTable[56], DataType.Double);
            int traceZKey = outputEnsemble.dictionary().addEntry(stringTable[20], stringTable[10], DataType.Double);

            // One entry per editor row; defaults 500, 700, … for frequency and 2000, 2200, … for
            // period.
            double[] frequencies = new double[periodFields.length];
            double[] periods = new double[periodFields.length];
            for(int i = 0; i < periodFields.length; ++i)
            {
                frequencies[i] = parameters.double_get(stringTable[2]+Integer.toString(i), 500 + i * 200);
                periods[i] = parameters.double_get(stringTable[24]+Integer.toString(i), 2000 + i * 200);
            }

            // Scales each frequency value into the zero-offset time of its event, in seconds.
            double propagationMultiplier = 1e-3f;
            float dt = 4;
            // Sample count from the base value and a 4 ms interval; the default 3000 gives 750
            // samples.
            int outputPointCount = (int)(frequencyBase / dt);
            float[] sampleData = new float[outputPointCount];
            double maxVelocity = parameters.double_get(stringTable[5], 2000);

            for(TraceSpec oTrace : traces)
            {
                double offset = oTrace.offset - shotTrace.offset;
                double offsetAbs = Math.abs(offset);

                // Receivers farther from the shot than the filter get no trace, so gathers near
                // the ends of the line hold fewer traces.
                if(offsetAbs > offsetFilter)
                {
                    continue;
                }

                //  Store in ensemble
                EnsembleTrace trace = outputEnsemble.addTrace();
                trace.header().putInt(keyTraceNumber, 1);
                trace.header().putInt(envelopeIndex, shotTrace.index);
                trace.header().putDouble(envelopeOffsetKey, shotTrace.offset);
                trace.header().putDouble(envelopeXKey, 0);
                trace.header().putDouble(envelopeYKey, 1000);
                trace.header().putInt(traceIndexKey, oTrace.index);
                trace.header().putDouble(traceOffsetKey, oTrace.offset);
                trace.header().putDouble(traceYKey, 0);
                trace.header().putDouble(traceZKey, 1000);

                //  Hyperbola
                for(int i = 0; i < outputPointCount; ++i)
                {
                    // The buffer is shared by all traces and events are summed into it, so it must
                    // be cleared for each trace.
                    sampleData[i] = 0;
                }
                for(int i = 0; i < periods.length; ++i)
                {
                    // Hyperbolic time: sqrt(t0² + (offset/period)²) plus both positions' travel
                    // times in seconds. Example with frequency 500, period 2000, offset 1000 and
                    // travel times 50 ms each: sqrt(0.25 + 0.25) + 0.1 ≈ 0.807 s, which peaks near
                    // sample 202 at 4 ms.
                    double velocity = propagationMultiplier * frequencies[i];
                    double location = offsetAbs/periods[i];
                    double timeTravel = Math.sqrt(velocity * velocity + location * location);
                    timeTravel += 1e-3 *(shotTrace.travelTime + oTrace.travelTime);

                    for(int j = 0; j < outputPointCount; ++j)
                    {
                        // Distance in seconds between the event time and this sample's time j·dt
                        // ms.
                        float travelDiff = (float)Math.abs(timeTravel - j * 1e-3 * dt);
                        float envelope = (float)(Math.cos(travelDiff / 7e-3f) * Math.exp(-travelDiff / 1.2e-2f));
                        // Uniform noise in (−0.25, 0.25]; it is added once per event, so each
                        // sample collects five independent noise terms.
                        float noise = (0.5f - (float)Math.random()) * 0.5f;
                        float sample = envelope*3 + noise;
                        sampleData[j] += sample;
                    }
                }

                //  Direct wave
                {
                    // The direct-wave time is the smaller of a spread-based value and offset
                    // divided by the mean velocity of shot and receiver; at zero offset the spread
                    // term usually wins.
                    double hsSpread = shotTrace.spread + oTrace.spread + (offsetAbs)/maxVelocity;
                    double hsTime = (offsetAbs) / (0.5 * (oTrace.velocity + shotTrace.velocity));
                    double travelDiff = Math.min(hsTime, hsSpread);

                    for(int j = 0; j < outputPointCount; ++j)
                    {
                        float fTravelDiff = (float)Math.abs(travelDiff - j * 1e-3 * dt);
                        float envelope = (float)(Math.cos(fTravelDiff / 7e-3f) * Math.exp(-fTravelDiff / 1.2e-2f));
                        float sample = envelope*3;
                        sampleData[j] += sample;
                    }
                }

                // Writes the summed samples with a 4 ms interval starting at time zero.
                trace.data().insertArray(sampleData, outputPointCount);
                trace.data().setSampleInterval(dt);
                trace.data().setFirstSampleCoord(0.0f);
            }
            // Advanced only after a full ensemble is built, so a caught exception leaves the same
            // shot to be retried.
            ++ensembleIndex;
            return true;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public double percentDone()
    {
        // The 0.01 keeps an empty shot list from dividing by zero; 200 of 400 shots reports about
        // 49.999.
        return (100.0 * ensembleIndex) / (0.01 + shiftedTraces.size());
    }

    @Override
    public Ensemble nextEnsemble()
    {
        // Returns the object filled by the last hasMoreEnsembles call; calling it before any call
        // gives an ensemble with no traces.
        return outputEnsemble;
    }


    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // Without an editor nothing is read, and the stored parameter values stay as they are.
            if(editorLayout == null)
            {
                return;
            }
            // Each row stores one value from the period field and one from the frequency field
            // under keys suffixed with the row number.
            for(int i = 0; i < periodFields.length; ++i)
            {
                parameters.double_put(stringTable[51]+Integer.toString(i), Tools_Widget.extractDouble(periodFields[i], 500, 100, 3000));
                parameters.double_put(stringTable[17]+Integer.toString(i), Tools_Widget.extractDouble(frequencyFields[i], 2000, 500, 100000));
            }

            parameters.double_put(stringTable[9], Tools_Widget.extractDouble(stepField, 50, 10, 200));
            parameters.double_put(stringTable[44], Tools_Widget.extractDouble(minOffsetField, 1000, 800, 3000));
            parameters.double_put(stringTable[3], Tools_Widget.extractDouble(baseVelocityField, 1500, 1000, 4000));
            parameters.double_put(stringTable[21], Tools_Widget.extractDouble(maxVelocityField, 8000, 2000, 20000));
            parameters.double_put(stringTable[36], Tools_Widget.extractDouble(minTimeField, 2000, 4000, 5000));
            parameters.double_put(stringTable[31], Tools_Widget.extractDouble(totalLengthField, 40000, 10000, 100000));
            parameters.double_put(stringTable[14], Tools_Widget.extractDouble(freqMinField, 3000, 500, 6000));
            parameters.double_put(stringTable[2], Tools_Widget.extractDouble(freqMaxField, 3000, 1000, 10000));
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Built only once; later calls return the same widget and its current field contents.
            if(editorLayout == null)
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
    
                stepField = new JTextField(stringTable[29]);
                minOffsetField = new JTextField(stringTable[39]);
                baseVelocityField = new JTextField(stringTable[47]);
                maxVelocityField = new JTextField(stringTable[1]);
                minTimeField = new JTextField(stringTable[54]);
                totalLengthField = new JTextField(stringTable[38]);
                freqMinField = new JTextField(stringTable[42]);
                freqMaxField = new JTextField(stringTable[25]);
    
                frequencyFields = new JTextField[5];
                // Replaces the placeholder array with a fresh one of the same length, filled in
                // the loop below.
                periodFields = new JTextField[5];
    
                GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[11], 0);
                int gridRow  = 0;
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[40]), totalLengthField);
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[15]), stepField);
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[35]), minOffsetField);
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[32]), baseVelocityField);
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[50]), maxVelocityField);
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[12]), minTimeField);
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[30]), freqMinField);
                gridLayout.addSimple(gridRow++, new JLabel(stringTable[46]), freqMaxField);
    
                gridLayout = editorLayout.createGridLayoutWidget(3, stringTable[37], 0);
                for(int i = 0; i < periodFields.length; ++i)
                {
                    // Row defaults: periods 500, 1000, …, 2500 and frequencies 2000, 2200, …,
                    // 2800.
                    periodFields[i] = new JTextField(Integer.toString(500 + i * 500));
                    frequencyFields[i] = new JTextField(Integer.toString(2000 + i * 200));
                    gridLayout.addSimple(i, new JLabel(stringTable[16]),
                            periodFields[i],
                            frequencyFields[i]);
                }

                editorLayout.addStretch(10);

                // Copies the initial field values into parameters right away, so they are stored
                // even if the user changes nothing.
                getParametersFromWidget();
            }

            return editorLayout;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    protected void work(Ensemble ensemble) throws Exception
    {
        try
        {
            // The received ensemble is kept as is and returned by output(0).
            input = ensemble;
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int outputNumber) throws Exception
    {
        try
        {
            if(outputNumber != 0)
            {
                return false;
            }
            // No ensemble has reached work yet, so output 0 has nothing to return.
            if(input == null)
            {
                return false;
            }
            return true;
        }
        catch(Exception e)
        {
            throw passThrough(e);
        }
    }

    public String outputName(int outputNumber) throws Exception
    {
        try
        {
            switch(outputNumber)
            {
            case 0: return stringTable[22];
            // Any number other than 0 gets the same fallback name.
            default: return stringTable[49];
            }
        }
        catch(Exception e)
        {
            throw passThrough(e);
        }
    }

    @Override
    public Ensemble output(int outputNumber) throws Exception
    {
        try
        {
            if(outputNumber == 0)
            {
                // The same object given to work, not a copy made here.
                return input;
            }
            return null;
        }
        catch(Exception e)
        {
            throw passThrough(e);
        }
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    private static Exception passThrough(Exception t)
    {
        // Hands the caught exception back unchanged so the callers' catch blocks rethrow the
        // original.
        return t;
    }

    /**
     * Built once when the class loads and shared by all instances; the titles, parameter keys and
     * labels above are read from it by index.
     */
    private static final String[] stringTable = stringTableCreate();
    private static String[] stringTableCreate()
    {
        String[] stringTable = new String[58];
        int stringTableCount = 0;
        String s = "";
        int stringTableStringLength = s.length();
        char c = ' ';
        int n = -1;
        int w = 18;
        // An empty source stops here: every slot is filled and the decoding loop never runs.
        if (stringTableStringLength == 0) { java.util.Arrays.fill(stringTable, ""); return stringTable; }
        while(true)
        {
            n++;
            // The source holds consecutive runs whose lengths are given by c; the character just
            // after each run becomes the next length.
            String snippet = s.substring(n, n + c);

            char[] snippetChars = snippet.toCharArray();
            for(int i = 0, iEnd = snippetChars.length; i < iEnd; i++)
            {
                int algo;
                switch(i % 7)
                {
                case 0: algo = 0x56; break;
                case 1: algo = 0x71; break;
                case 2: algo = 0x73; break;
                case 3: algo = 0x08; break;
                case 4: algo = 0x69; break;
                case 5: algo = 0x74; break;
                default: algo = 0x7a; break;
                }
                // Each character is combined with the block key w and a byte chosen by its
                // position modulo 7, so the same character decodes differently at different
                // positions.
                snippetChars[i] ^= w ^ algo;
            }
            String uss = new String(snippetChars);
            uss = uss.intern();

            stringTable[stringTableCount++] = uss;

            // Skips past the run just taken; while characters remain, the next one is read as a
            // length and the loop continues.
            n += c;
            if(n < stringTableStringLength)
            {
                c = s.charAt(n);
                continue;
            }
            //  The second block is decoded with its own key; after it the table is complete
            if(w == 22)
            {
                return stringTable;
            }
            // Starts the second block from its own source, with a first run length of 8 and the
            // key 22.
            s = "";
            stringTableStringLength = s.length();
            c = 8;
            n = -1;
            w = 22;
        }
    }
}
