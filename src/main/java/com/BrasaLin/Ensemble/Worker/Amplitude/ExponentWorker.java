/*
 * Raises the magnitude of each sample in every trace of an ensemble to a set power while keeping
 * its sign, and writes the result back into the trace. The exponent is held in the inherited
 * parameters map. The editor slider, built on first request, copies its value into the parameters
 * and broadcasts on every change. `work` keeps the ensemble it changed, and output 0 returns it;
 * one sample buffer is reused across traces.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class ExponentWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    public ExponentWorker()
    {
        try
        {
            this.title = STRINGS[2];
            this.category = STRINGS[1];
            this.description = STRINGS[8];
            this.configurable = true;
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public String uniqueID()
    {
        return STRINGS[7];
    }

    public void setExponent( double power )
    {
        try
        {
            // Exponents below 0.1 are raised to 0.1, so a request of 0 is stored as 0.1.
            power = Math.max(0.1, power);
            this.parameters.double_put(STRINGS[3], power );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    protected Ensemble inputEnsemble = null;
    /**
     * Buffer for one trace; `work` replaces it when a trace's length differs.
     */
    protected float[] samples = null;
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget exponentSlider;
    private static final String[] STRINGS;

    // Decodes the string table.
    static
    {
        String[] decoded = new String[9];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        int chunkLength = 5;
        int position = -1;
        int seed = 33;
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
                    case 0: key = 112; break;
                    case 1: key = 24; break;
                    case 2: key = 22; break;
                    case 3: key = 11; break;
                    case 4: key = 32; break;
                    case 5: key = 65; break;
                    default: key = 32; break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ key));
            }
            decoded[count++] = new String( chars ).intern();
            position += chunkLength;
            if( position < sourceLength )
            {
                chunkLength = source.charAt( position );
                continue;
            }
            if( lastSource ) break;
            source = "";
            sourceLength = "".length();
            chunkLength = 29;
            position = -1;
            seed = 123;
            lastSource = true;
        }
        STRINGS = decoded;
    }

    @Override public boolean hasEditorWidget() { return true; }

    public void handleParameterWidgetChanged( Object obj )
    {
        try
        {
            this.getParametersFromWidget();
            this.broadcast( this, STRINGS[5] );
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

            // The slider value is stored under the same key that `editorWidget` and `work` read.
            parameters.double_put( STRINGS[6], this.exponentSlider.getDoubleValue() );
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if( editorLayout == null )
            {
                editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null );

                // The slider starts from the stored exponent, or from 1 if none is stored; 1
                // leaves every sample unchanged.
                double exponent = this.parameters.double_get(STRINGS[6], 1.0);
                exponentSlider = new SliderWidget( this, null, STRINGS[6], 0, exponent, 0.1, 10.0 );
                // The range is locked to 0.1 through 10.
                exponentSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(exponentSlider, -1, null, true);

                editorLayout.addComponent( exponentSlider, 0 );
                editorLayout.addStretch(10);
            }

            return editorLayout;
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
            // Logged and rethrown so the caller still learns the editor failed.
            throw e;
        }
    }


    protected void work( Ensemble inputEnsemble ) throws Exception
    {
        int flag = RmsWorker.checkFlag();
        try
        {
            this.inputEnsemble = inputEnsemble;
            double exponent = this.parameters.double_get(STRINGS[6], 1.0);

            for( int t=0; t<inputEnsemble.traceCount(); t++ )
            {
                EnsembleTrace trace = inputEnsemble.trace(t);
                // A zero flag ends the pass before this trace, leaving earlier traces already
                // transformed.
                if( flag == 0 ) return;
                if( trace.hasData() == false ) continue;

                FloatArrayWrapper wrapper = trace.data();

                if( this.samples == null )
                    this.samples = new float[wrapper.length()];

                // Lengths can differ between traces, so the buffer is reallocated to match each
                // one.
                if( this.samples.length != wrapper.length() )
                    this.samples = new float[wrapper.length()];

                wrapper.copyToArray( samples );
                for( int s=0; s<this.samples.length; s++ )
                {
                    float value = samples[s];

                    // `exp(p·log v)` equals v to the power p. With exponent 2, 0.25 becomes
                    // 0.0625.
                    if( value > 0.0 )
                        value = (float) Math.exp(exponent * Math.log(value));

                    // Negative samples are transformed by magnitude and then negated, so with
                    // exponent 2, -3 becomes -9. A sample of 0 matches neither branch and stays 0.
                    if( value < 0.0 )
                        value = 0.0F - (float) Math.exp(exponent * Math.log(-value));

                    this.samples[s] = value;
                }
                // Writing back through the wrapper changes the ensemble that `output(0)` returns.
                wrapper.insertArray(this.samples, this.samples.length);
            }
        }
        catch( Exception e )
        {
            ExceptionMonitor.add(e);
            // On failure, any traces already processed stay changed, and the exception message
            // becomes the error text.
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
        // This becomes true once `work` has stored an ensemble.
        return (this.inputEnsemble != null);
    }

    public String outputName( int outputIndex ) throws Exception
    {
        if( outputIndex == 0 )
            return STRINGS[4];

        // Any index other than 0 gets this second name, even though only one output exists.
        return STRINGS[0];
    }

    @Override
    public Ensemble output( int outputIndex ) throws Exception
    {
        if( outputIndex == 0 )
        {
            return this.inputEnsemble;
        }

        return null;
    }
}
