/*
 * Applies automatic gain control to every trace of an input ensemble and writes the result back
 * through each trace's data wrapper. Settings live in the inherited parameters map: a window
 * length in milliseconds, an offset percentage and a method index that picks the Center or Bottom
 * mode. The editor widget is built on first request, and every slider or radio change copies all
 * widget values into the parameters and then broadcasts. `work` keeps a reference to the ensemble
 * it changed, and `output(0)` returns that reference. One sample buffer is shared by all traces
 * and is replaced whenever a trace's length differs.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import javax.swing.JComponent;

public class AgcWorker extends EnsembleWorker_Base implements IParameterWidgetListener, GenericObjectListener.Listener
{
    public AgcWorker()
    {
        try
        {
            this.title = STRINGS[12];
            this.category = STRINGS[9];
            this.description = STRINGS[8];
            this.configurable = true;
            // Defaults of 400 for the window and 0 for the offset are written here, so the
            // fallbacks given to later `double_get` calls apply only if these entries are removed.
            this.parameters.double_put(STRINGS[19], 400.0 );
            this.parameters.double_put(STRINGS[18], 0.0 );

            double windowValue = this.parameters.double_get(STRINGS[19], 200.0);
            float offsetValue = (float) this.parameters.double_get(STRINGS[18], 0.0);
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return STRINGS[6];
    }

    public void setWindowLength( double milliseconds )
    {
        try
        {
            // Clamps short windows, so a request of 5 is stored as 20.
            milliseconds = Math.max(20.0, milliseconds);
            this.parameters.double_put(STRINGS[19], milliseconds );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * One renormalizer serves every trace and every call to `work`.
     */
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected Ensemble inputEnsemble = null;
    /**
     * Scratch buffer that holds one trace at a time; `work` sizes it to the current trace.
     */
    protected float[] samples = null;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget windowSlider;
    protected SliderWidget offsetSlider;
    protected RadioGroupWidget methodSelector;
    private static final String[] STRINGS;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[20];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 6;
        int position = -1;
        int seed = 96;
        boolean lastSource = false;
        if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
        while( true )
        {
            position++;
            char[] chars = source.substring( position, position + chunkLength ).toCharArray();
            for( int j=0; j<chars.length; j++ )
            {
                int key;
                switch( j % 7 )
                {
                    case 0: key = 120; break;
                    case 1: key = 30; break;
                    case 2: key = 80; break;
                    case 3: key = 85; break;
                    case 4: key = 68; break;
                    case 5: key = 112; break;
                    default: key = 63; break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
            }
            decoded[count++] = new String( chars ).intern();
            position += chunkLength;
            // The character just after a chunk holds the length of the next chunk, so the loop
            // moves through the source one chunk at a time.
            if( position < sourceLength )
            {
                chunkLength = source.charAt( position );
                continue;
            }
            // The second source is processed with its own seed and first-chunk length, and the
            // loop ends once that source runs out.
            if( lastSource ) break;
            source = "";
            sourceLength = "".length();
            chunkLength = 9;
            position = -1;
            seed = 22;
            lastSource = true;
        }
        STRINGS = decoded;
    }

    @Override public boolean hasEditorWidget() { return true; }

    public void handleParameterWidgetChanged( Object obj )
    {
        try
        {
            // All three widget values are copied, not just the one that changed.
            this.getParametersFromWidget();
            this.broadcast( this, STRINGS[14] );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    public void reloadEditorWidgetFromParams() {}

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            // The editor widget may not have been built yet.
            if( editorLayout == null ) return;

            parameters.double_put( STRINGS[18], this.offsetSlider.getDoubleValue() );
            parameters.double_put( STRINGS[19], this.windowSlider.getDoubleValue() );
            // Stores the radio group's position as the method index, which `work` maps to Bottom
            // for 1 and to Center for anything else.
            parameters.int_put( STRINGS[4], this.methodSelector.getSelectedIndex() );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener( Object source, Object newValue )
    {
        try
        {
            this.getParametersFromWidget();
            this.broadcast( this, STRINGS[10] );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        int flag = RmsWorker.getFlag();
        try
        {
            // The layout is built only once, so later calls return the same widgets with whatever
            // values they hold at that time.
            if( editorLayout == null )
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null );

                double windowValue = this.parameters.double_get(STRINGS[19], 200.0);
                // The slider starts from the stored window length, or from 200 if none is stored,
                // on a 12 to 2000 scale.
                windowSlider = new SliderWidget( this, null, STRINGS[13], 0, windowValue, 12.0, 2000.0 );
                windowSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(windowSlider, -1, null, true);

                double offsetValue = this.parameters.double_get(STRINGS[18], 0.0);
                offsetSlider = new SliderWidget( this, null, STRINGS[1], 0, offsetValue, 0.0, 100.0 );
                offsetSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(offsetSlider, -1, null, true);

                methodSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[2], STRINGS[7], STRINGS[17] );
                // A stored method of 0 selects the first button, or the second if the RmsWorker
                // flag is non-zero. Any other stored value selects the second button.
                if( this.parameters.int_get(STRINGS[4], 0 ) == 0 )
                {
                    methodSelector.selectIndex(0);
                    if( flag != 0 )
                        methodSelector.selectIndex(1);
                }
                else
                    methodSelector.selectIndex(1);
                methodSelector.getListener().addListener(this);

                editorLayout.addComponent( windowSlider, 0 );
                editorLayout.addComponent( offsetSlider, 0 );
                editorLayout.addComponent( methodSelector, 0 );
                editorLayout.addStretch(10);
            }

            return editorLayout;
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
            // The exception is logged and then rethrown, so the caller still sees that the editor
            // could not be built.
            throw e;
        }
    }

    protected void work( Ensemble inputEnsemble ) throws Exception
    {
        int flag = RmsWorker.getFlag();
        try
        {
            this.inputEnsemble = inputEnsemble;
            double windowMS = this.parameters.double_get(STRINGS[0], 200.0);
            double offsetPercent = this.parameters.double_get(STRINGS[16], 0.0);

            // Reject windows shorter than 4.0.
            if( Math.abs(windowMS) < 4.0 )
            {
                this.workSucceeded = false;
                this.errorMessage = STRINGS[5];
            } else {

                int method = this.parameters.int_get(STRINGS[3], 0 );
                ArrayRenormalization.AgcMethod methodType = ArrayRenormalization.AgcMethod.Center;
                if( method == 1 ) methodType = ArrayRenormalization.AgcMethod.Bottom;

                for( int t=0; t<inputEnsemble.traceCount(); t++ )
                {
                    EnsembleTrace trace = inputEnsemble.trace(t);
                    // A non-zero flag ends the pass before this trace is changed, so traces
                    // handled earlier stay changed.
                    if( flag != 0 ) return;
                    if( trace.hasData() == false ) continue;

                    FloatArrayWrapper wrapper = trace.data();

                    if( this.samples == null )
                        this.samples = new float[wrapper.length()];

                    // Traces can differ in length, so the buffer is replaced whenever the size
                    // changes instead of being reused with the wrong length.
                    if( this.samples.length != wrapper.length() )
                        this.samples = new float[wrapper.length()];

                    wrapper.copyToArray( samples );
                    // The window is converted to samples by dividing by the trace's sample
                    // interval and truncating. A 200 window at interval 4 gives 50 samples, and 10
                    // at interval 4 gives 2.
                    int windowSamples = (int) (windowMS/wrapper.getSampleInterval());

                    this.renormalizer.applyAGC( this.samples, (float)offsetPercent, windowSamples, methodType );

                    // Writing the buffer back into the wrapper makes the ensemble itself carry the
                    // result that `output(0)` hands on.
                    wrapper.insertArray( this.samples, this.samples.length );
                }
            }
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
            // A failure part-way through leaves the traces processed so far changed, and the
            // exception message is kept as the error text.
            this.workSucceeded = false;
            this.errorMessage = e.getMessage();
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid( int outputIndex ) throws Exception
    {
        if( outputIndex != 0 ) return false;
        // This is true only after `work` has stored an ensemble.
        return (this.inputEnsemble != null);
    }

    public String outputName( int outputIndex ) throws Exception
    {
        if( outputIndex == 0 )
            return STRINGS[11];

        return STRINGS[15];
    }

    @Override
    public Ensemble output( int outputIndex ) throws Exception
    {
        if( outputIndex == 0 )
        {
            return this.inputEnsemble;
        }

        // Only index 0 exists, so any other index yields null.
        return null;
    }
}
