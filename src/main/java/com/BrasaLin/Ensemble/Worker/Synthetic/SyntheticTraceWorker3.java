package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticTraceWorker3 extends EnsembleWorker_Base implements ActionListener
{
    /** set by the constructor; nothing reads them **/
    protected boolean requiresInput;
    protected boolean requiresSelection;


    protected Ensemble inputEnsemble = null;
	protected Ensemble scratchEnsemble = new Ensemble();

	// widget
	protected LinearLayoutWidget layout = null;
	protected JTextField baseOffsetField;
	protected JTextField maxOffsetField;
	protected JTextField velocity1Field;
	protected JTextField thickness1Field;
	protected JTextField velocity2Field;
	protected JTextField thickness2Field;
	protected JTextField velocity3Field;
	protected JTextField velocity4Field;
	protected JTextField recordLengthField;
	protected JTextField spacingField;

	// work current
	protected double baseOffset;
	protected double maxOffset;
	protected double velocity1;
	protected double thickness1;
	protected double velocity2;
	protected double thickness2;
	protected double velocity3;
	protected double velocity4;
	protected double recordLength;
	protected double spacing;

    public SyntheticTraceWorker3()
    {
        try
        {
            category = decodedStrings[43];
            title = decodedStrings[2];
            description = decodedStrings[19];
            requiresInput = false;
            requiresSelection = false;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    @Override
    public String uniqueID()
    {
        return decodedStrings[7];
    }

    @Override
    public boolean hasMoreEnsembles()
    {
        return false;
    }

    @Override
    public double percentDone()
    {
        return 0.0D;
    }
    
    @Override
    public Ensemble nextEnsemble()
    {
        return null;
    }
	
	// widget

	// getParametersFromWidget implement
    @Override
    public void getParametersFromWidget()
    {
        try
        {
	        if(layout == null) return;

	                baseOffset = Tools_Widget.extractDouble(baseOffsetField, 100D, 10D, 500D);
	                maxOffset = Tools_Widget.extractDouble(maxOffsetField, baseOffset + 100D, baseOffset + 10D, baseOffset + 1000D);
	                parameters.double_put(decodedStrings[50], baseOffset);
	                parameters.double_put(decodedStrings[46], maxOffset);
	                velocity1 = Tools_Widget.extractDouble(velocity1Field, 3000D, 1000D, 5000D);
	                parameters.double_put(decodedStrings[11], velocity1);
	                velocity2 = Tools_Widget.extractDouble(velocity2Field, velocity1 + 2000D, velocity1 + 500D, velocity1 + 5000D);
	                thickness1 = Tools_Widget.extractDouble(thickness1Field, 200D, 100D, 3000D);
	                parameters.double_put(decodedStrings[12], velocity2);
	                parameters.double_put(decodedStrings[5], thickness1);
	                velocity3 = Tools_Widget.extractDouble(velocity3Field, velocity2 + 2000D, velocity2 + 500D, velocity2 + 5000D);
	                thickness2 = Tools_Widget.extractDouble(thickness2Field, 200D, 100D, 3000D);
	                parameters.double_put(decodedStrings[16], velocity3);
	                parameters.double_put(decodedStrings[22], thickness2);
	                velocity4 = Tools_Widget.extractDouble(velocity4Field, velocity3 + 2000D, velocity3 + 500D, velocity3 + 5000D);
	                parameters.double_put(decodedStrings[6], velocity4);
	                spacing = Tools_Widget.extractDouble(spacingField, 1000D, 300D, 2000D);
	                recordLength = Tools_Widget.extractDouble(recordLengthField, 3000D, 2000D, 5000D);
	                parameters.double_put(decodedStrings[25], spacing);
	                parameters.double_put(decodedStrings[41], recordLength);
            
            return;
        }
        catch (Exception ex1)
        {
            ExceptionMonitor.add(ex1);
            return;
        }
    }

	// has editor
    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

	// editor
    @Override
    public JComponent editorWidget()
        throws Exception
    {
        try
        {
	        
	        if(layout == null)
	        {
		        layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,null);
		        baseOffsetField = new JTextField(decodedStrings[47]);
		        maxOffsetField = new JTextField(decodedStrings[8]);
		        velocity1Field = new JTextField(decodedStrings[31]);
		        thickness1Field = new JTextField(decodedStrings[34]);
		        velocity2Field = new JTextField(decodedStrings[52]);
		        thickness2Field = new JTextField(decodedStrings[45]);
		        velocity3Field = new JTextField(decodedStrings[32]);
		        velocity4Field = new JTextField(decodedStrings[32]);
		        recordLengthField = new JTextField(decodedStrings[32]);
		        spacingField = new JTextField(decodedStrings[32]);
		        baseOffsetField.addActionListener(this);
		        maxOffsetField.addActionListener(this);
		        velocity1Field.addActionListener(this);
		        thickness1Field.addActionListener(this);
		        velocity2Field.addActionListener(this);
		        thickness2Field.addActionListener(this);
		        velocity3Field.addActionListener(this);
		        velocity4Field.addActionListener(this);
		        recordLengthField.addActionListener(this);
		        spacingField.addActionListener(this);
		        parameters.double_get(baseOffsetField, decodedStrings[0], 100D);
		        parameters.double_get(maxOffsetField, decodedStrings[3], 400D);
		        parameters.double_get(recordLengthField, decodedStrings[38], 3000D);
		        parameters.double_get(spacingField, decodedStrings[36], 1500D);
		        parameters.double_get(velocity1Field, decodedStrings[27], 3000D);
		        parameters.double_get(velocity2Field, decodedStrings[51], 5000D);
		        parameters.double_get(thickness1Field, decodedStrings[13], 500D);
		        parameters.double_get(velocity3Field, decodedStrings[28], 7000D);
		        parameters.double_get(thickness2Field, decodedStrings[17], 500D);
		        parameters.double_get(velocity4Field, decodedStrings[53], 10000D);
		        GridLayoutWidget gridlayoutwidget = layout.createGridLayoutWidget(3,0);
		        int i = 0;
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[23]), baseOffsetField);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[29]), maxOffsetField);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[35]), velocity1Field);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[37]), thickness1Field);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[1]), velocity2Field);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[26]), thickness2Field);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[4]), velocity3Field);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[20]), velocity4Field);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[39]), recordLengthField);
		        gridlayoutwidget.addSimple(i++, new JLabel(decodedStrings[40]), spacingField);
		        layout.addStretch(10);
		        getParametersFromWidget();
	        }
	        return layout;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

	// implement
	protected void work(Ensemble ensemble)
		throws Exception
	{

      RefractionSession[] refractionsessions = ProjectPathDialog.getProjects();
      try
      {

		this.inputEnsemble  = ensemble;
		this.getParametersFromWidget();
		
		baseOffset = parameters.double_get(decodedStrings[0], 100D);
		maxOffset = parameters.double_get(decodedStrings[3], 400D);
		recordLength = parameters.double_get(decodedStrings[38], 3000D);
		spacing = parameters.double_get(decodedStrings[36], 1500D);
		velocity1 = parameters.double_get(decodedStrings[27], 3000D);
		velocity2 = parameters.double_get(decodedStrings[51], 5000D);
		thickness1 = parameters.double_get(decodedStrings[13], 500D);
		velocity3 = parameters.double_get(decodedStrings[28], 7000D);
		thickness2 = parameters.double_get(decodedStrings[17], 500D);
		velocity4 = parameters.double_get(decodedStrings[53], 10000D);

		double sampleInterval = 4D;
		int samplecount = (int)(0.5D + recordLength / sampleInterval);
		float samples[] = new float[samplecount];
		int sourcexindex = ensemble.dictionary().getEntryIndex(decodedStrings[9], decodedStrings[18]);
		int sourceyindex = ensemble.dictionary().getEntryIndex(decodedStrings[48], decodedStrings[30]);
		int sourceoffsetindex = ensemble.dictionary().getEntryIndex(decodedStrings[48], decodedStrings[33]);
		int receiverxindex = ensemble.dictionary().getEntryIndex(decodedStrings[24], decodedStrings[42]);
		int receiveryindex = ensemble.dictionary().getEntryIndex(decodedStrings[44], decodedStrings[49]);
		int receiveroffsetindex = ensemble.dictionary().getEntryIndex(decodedStrings[44], decodedStrings[21]);
		int i = 0;
		traces:
		while(i < ensemble.traceCount())
		{
			EnsembleTrace ensembletrace = ensemble.trace(i);
			if(refractionsessions != null) return;
			for(int j = 0; j < samples.length;)
			{
				samples[j] = 0.0F;
				j++;
				if(refractionsessions != null) continue traces;
				if(refractionsessions != null) break;
			}

			double sourceX = ensembletrace.header().getDouble(sourcexindex);
			double sourceY = ensembletrace.header().getDouble(sourceyindex);
			double receiverX = ensembletrace.header().getDouble(receiverxindex);
			double receiverY = ensembletrace.header().getDouble(receiveryindex);
			double dx = receiverX - sourceX;
			double dy = receiverY - sourceY;
			double distance = Math.sqrt(dx * dx + dy * dy);
			double sourceOffset = computeOffset(sourceX, sourceY);
			double receiverOffset = computeOffset(receiverX, receiverY);
			ensembletrace.header().putDouble(sourceoffsetindex, 5000D + sourceOffset);
			ensembletrace.header().putDouble(receiveroffsetindex, 5000D + receiverOffset);
			double arrivalTime = 1000D * distance / velocity1;
			addDampedCosine(samples, (float)sampleInterval, (float)arrivalTime, 100F);
			double sourceDelay = layerTimeTwo(sourceOffset);
			double receiverDelay = layerTimeTwo(receiverOffset);
			double refractorTime = 1000D * distance / velocity2;
			arrivalTime = sourceDelay + receiverDelay + refractorTime;
			addDampedCosine(samples, (float)sampleInterval, (float)arrivalTime, 100F);
			sourceDelay = layerTimeThree(sourceOffset);
			receiverDelay = layerTimeThree(receiverOffset);
			refractorTime = 1000D * distance / velocity3;
			arrivalTime = sourceDelay + receiverDelay + refractorTime;
			addDampedCosine(samples, (float)sampleInterval, (float)arrivalTime, 100F);
			sourceDelay = layerTimeFour(sourceOffset);
			receiverDelay = layerTimeFour(receiverOffset);
			refractorTime = 1000D * distance / velocity4;
			arrivalTime = sourceDelay + receiverDelay + refractorTime;
			addDampedCosine(samples, (float)sampleInterval, (float)arrivalTime, 100F);
			ensembletrace.data().insertArray(samples, samples.length);
			ensembletrace.data().setFirstSampleCoord(0.0F);
			ensembletrace.data().setSampleInterval((float)sampleInterval);
			i++;
			if(refractionsessions != null) return;
		}

      }
      catch(Exception ex)
      {
     	 ExceptionMonitor.add(ex);
     	 workSucceeded = false;
     	 errorMessage = ex.getMessage();
      }
	}

	// support method: adds a damped cosine pulse centred at time centreTime (ms)
    protected void addDampedCosine(float samples[], float sampleInterval, float centreTime, float amplitude)
    {
        RefractionSession[] refractionsessions = ProjectPathDialog.getProjects();
        try
        {
	
	        for(int i = 0; i < samples.length;)
	        {
	            float lag = (float)Math.abs(0.001D * (centreTime - (float)i * sampleInterval));
	            float pulse = (float)(Math.cos(lag / 0.007F) * Math.exp(0.0D - lag / 0.012F));
	            float value = amplitude * pulse;
	             try
	            	{
	             	samples[i] += value;
	             	
	            		i++;
	                if(refractionsessions != null || refractionsessions != null)
	                    return;
	            	}
	            	catch(Exception ex)
	            	{
	            		throw wrapException(ex);
	            	}
	        }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

	// offset is fixed at the base offset; the coordinates are not used
    protected double computeOffset(double x, double y)
    {
    	
    	try
    	{
			return baseOffset;
    	}
    	catch (Exception ex1)
        {
            ExceptionMonitor.add(ex1);
            return 400D;
        }
    }

	// time
    protected double totalTravelTime(double d)
    {
    	try
    	{
			return 1000D * (d / velocity1 + thickness1 / velocity2 + thickness2 / velocity3);
    	}
    	catch (Exception ex1)
        {
            ExceptionMonitor.add(ex1);
            return 0.0D;
        }
    }
    
    protected double layerTimeTwo(double d)
    {
    	try
    	{
    		return 1000D * d * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
    	}
    	catch (Exception ex1)
        {
            ExceptionMonitor.add(ex1);
            return 20D;
        }
    }
    
    protected double layerTimeThree(double d)
    {
    	try
    	{
    		return 1000D * d * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1) + 1000D * thickness1 * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
    	}
    	catch (Exception ex1)
        {
            ExceptionMonitor.add(ex1);
            return 20D;
        }
    }
   
    protected double layerTimeFour(double d)
    {
    	try
    	{
    		return 1000D * d * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1) + 1000D * thickness1 * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2) + 1000D * thickness2 * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
    	}
    	catch (Exception ex1)
        {
            ExceptionMonitor.add(ex1);
            return 20D;
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent actionevent)
    {
        try
        {
            getParametersFromWidget();
            broadcast(this, decodedStrings[10]);
            return;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return;
        }
    }

    public int outputCount()
    {
        return 1;
    }

    public boolean outputValid(int i)
        throws Exception
    {
        try
        {
            if(i != 0)
	        return false;
	        
            if(inputEnsemble == null)
	        return false;
	    else
	        return true;
        }
        catch (Exception ex)
        {
            try
            {
                throw wrapException(ex);
            }
            catch (Exception ex1)
            {
                throw wrapException(ex1);
            }
        }
    }

    public String outputName(int i)
        throws Exception
    {
    	try
    	{
			if(i == 0) return decodedStrings[15];
			return decodedStrings[14];    		
    	}
	    catch(Exception ex)
	    {
	    	throw wrapException(ex);
	    }	    
    }

    @Override
    public Ensemble output(int i)
        throws Exception
    {
    	try
    	{
			if(i == 0) return inputEnsemble;
			return null;    		
    	}
	    catch(Exception ex)
	    {
	    	throw wrapException(ex);
	    }
    }

    public void reloadEditorWidgetFromParams()
    {
    }

	// static one time decoder

    private static final String[] decodedStrings;
    static 
    {
		String[] strings = new String[54];
		int stringIndex = 0;
		String srcstring = "";
		int i = "".length();
		char partLength = '\f';
		int j = 12;
		int k = -1;
		boolean secondSource = false;

			if (i == 0) java.util.Arrays.fill(strings, ""); else
			while (true) 
			{
				k++;
				char ac[] = srcstring.substring(k, k + partLength).toCharArray();
				for(int l = 0; l < ac.length; l++)
				{
					switch(l % 7)
					{
					default:
						ac[l] ^= j ^ 2;
						break;
					case 0:
						ac[l] ^= j ^ 4;
						break;
	
					case 1:
						ac[l] ^= j ^ 126;
						break;
	
					case 2:
						ac[l] ^= j ^ 105;
						break;
	
					case 3:
						ac[l] ^= j ^ 23;
						break;
	
					case 4:
						ac[l] ^= j ^ 94;
						break;
	
					case 5:
						ac[l] ^= j ^ 110;
						break;
					}
				}
				strings[stringIndex++] = new String(ac).intern();

				// each part is prefixed by its length
				k += partLength;
				if(k < i)
				{
					partLength = srcstring.charAt(k);
					continue;
				}
				if(secondSource)
					break;

				// switch to the second source string and key
				srcstring = "";
				i = "".length();
				partLength = '\u0004';
				k = -1;
				j = 45;
				secondSource = true;
			}
		decodedStrings = strings;
    }

    private static Exception wrapException(Exception exception)
    {
    	return exception;
    }

}
