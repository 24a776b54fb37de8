package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.WaveEquation.RefractionTomography;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Path2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Component showing the traces of one ensemble as wiggles, time going down. Made with no
 * argument (as the component manager does) it shows one shot of the project, read through
 * RefractionSession.ensemble_Shot, and the spinner on top chooses the shot; the button beside it
 * models the shown shot through the project's eikonal model (RefractionTomography) and shows the result.
 */
public class EnsembleWindow extends JPanel implements ChangeListener, ActionListener
{
	protected JButton modelButton = null;
	protected Ensemble ensemble = new Ensemble();
	protected JSpinner shotSpinner = null;
	protected TracePanel tracePanel = new TracePanel();

	/** shows the shots of the project, starting with shot 1 **/
	public EnsembleWindow()
	{
		super(new BorderLayout());
		try
		{
			shotSpinner = new JSpinner(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
			shotSpinner.addChangeListener(this);
			LinearLayoutWidget top = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			top.addComponent(shotSpinner, 0);
			modelButton = top.createButton("", this, 0);
			top.addStretch(10);
			add(top, BorderLayout.NORTH);
			add(tracePanel, BorderLayout.CENTER);
			loadShot(1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows the given ensemble only **/
	public EnsembleWindow(Ensemble ensemble)
	{
		super(new BorderLayout());
		try
		{
			add(tracePanel, BorderLayout.CENTER);
			setEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			this.ensemble = ensemble == null ? new Ensemble() : ensemble;
			tracePanel.repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Ensemble getEnsemble()
	{
		return ensemble;
	}

	/** reads the traces of a shot off the event thread, then shows them **/
	public void loadShot(final int shotId)
	{
		try
		{
			new SwingWorker<Ensemble, Object>()
			{
				@Override
				protected Ensemble doInBackground()
				{
					Ensemble shot = new Ensemble();
					RefractionSession.getInstance().ensemble_Shot(shot, shotId, false);
					return shot;
				}

				@Override
				protected void done()
				{
					try
					{
						if (shotSpinner == null || ((Number) shotSpinner.getValue()).intValue() == shotId)
						{
							setEnsemble(get());
						}
					}
					catch (Exception e)
					{
						ExceptionMonitor.add(e);
					}
				}
			}.execute();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** runs RefractionTomography on the shown ensemble and shows the traces it made **/
	public void runTomography()
	{
		try
		{
			RefractionTomography tomography = new RefractionTomography();
			ensemble.copyToOtherEnsemble(tomography.getSortedEnsemble());
			tomography.runTomography();
			setEnsemble(tomography.getOutputEnsemble());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == modelButton)
				runTomography();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void stateChanged(ChangeEvent event)
	{
		try
		{
			if (event.getSource() == shotSpinner)
			{
				loadShot(((Number) shotSpinner.getValue()).intValue());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Draws each trace of the ensemble as a wiggle in its own column, scaled to its largest
	 * absolute sample; killed traces are drawn grey.
	 */
	protected class TracePanel extends JComponent
	{
		public TracePanel()
		{
			setOpaque(true);
			setBackground(Color.white);
		}

		@Override
		protected void paintComponent(Graphics graphics)
		{
			try
			{
				Graphics2D g = (Graphics2D) graphics;
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				Ensemble shown = ensemble;
				int traceCount = shown.traceCount();
				int sampleCount = 0;
				for (int t = 0; t < traceCount; t++)
				{
					EnsembleTrace trace = shown.trace(t);
					if (trace.hasData())
					{
						sampleCount = Math.max(sampleCount, trace.data().length());
					}
				}
				if (traceCount < 1 || sampleCount < 2)
				{
					return;
				}

				double columnWidth = getWidth() / (double) traceCount;
				double sampleHeight = getHeight() / (double) (sampleCount - 1);
				float[] samples = new float[sampleCount];
				for (int t = 0; t < traceCount; t++)
				{
					EnsembleTrace trace = shown.trace(t);
					if (!trace.hasData() || trace.data().length() < 2)
					{
						continue;
					}
					int count = trace.data().length();
					trace.data().copyToArray(samples);
					float max = trace.data().absoluteMax();
					double scale = max > 0.0f ? 0.5 * columnWidth / max : 0.0;
					double center = (t + 0.5) * columnWidth;

					Path2D.Double wiggle = new Path2D.Double();
					wiggle.moveTo(center + samples[0] * scale, 0.0);
					for (int s = 1; s < count; s++)
					{
						wiggle.lineTo(center + samples[s] * scale, s * sampleHeight);
					}
					g.setColor(trace.killed ? Color.lightGray : Color.black);
					g.draw(wiggle);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
