package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelData;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The tomography log: a text view that writes one line for each change of the tomography
 * models (the eikonal model and the VNS model) and of the shot and receiver geometry they
 * are applied to, with the time and the numbers of the model or the value that the change carries.
 * TomographyView brings it to the front after an eikonal run.
 */
public class TomographyText extends JPanel implements Messenger.Listener
{
	/** shared state that TomographyWindow checks before it writes times; set while the log is usable **/
	protected static String[] guard = new String[0];

	protected JTextArea textArea = new JTextArea();
	protected SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public TomographyText()
	{
		super(new BorderLayout());
		try
		{
			textArea.setEditable(false);
			textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
			add(new JScrollPane(textArea), BorderLayout.CENTER);
			add(new TomographyButtons(), BorderLayout.NORTH);
			Messenger.singleton().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the state that the tomography windows test before they write; not null
	 */
	public static String[] getGuard()
	{
		return guard;
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		try
		{
			switch (message)
			{
			case EikonalModelChanged:
			case TomoVNSModelChanged:
			case ShotGeometryChanged:
			case ReceiverGeometryChanged:
			case ProjectVersionChanged:
				appendLine(timeFormat.format(new Date()) + "  " + message.name() + ((data == null) ? "" : "  " + describe(data)));
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * the text of a change: for the eikonal model, the RMS residual (ms) of its last update and the
	 * near-surface and refractor velocities (m/s) at each pick; for the VNS model, the RMS residual
	 * and the mean velocity (m/s) at each depth of its columns; other values as they are
	 */
	protected String describe(Object data)
	{
		try
		{
			if (data instanceof TomographyModel)
			{
				TomographyModel model = (TomographyModel) data;
				StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "%.2f ms", model.residual));
				for (InteractiveModelData pick : RefractionSession.getInstance().interactiveModel().picks)
				{
					double[] velocities = model.velocitiesAt(pick.x, pick.y);
					text.append(String.format(Locale.ROOT, "  %.1f,%.1f: %.0f %.0f m/s", pick.x, pick.y, velocities[0], velocities[1]));
				}
				return text.toString();
			}
			if (data instanceof EikonalSolver)
			{
				EikonalSolver solver = (EikonalSolver) data;
				StringBuilder text = new StringBuilder(String.format(Locale.ROOT, "%.2f ms ", solver.residual));
				float[] depths = solver.depths(), velocities = solver.getVelocities();
				for (int k = 0; k < depths.length; k++)
					text.append(String.format(Locale.ROOT, " %.0f: %.0f", depths[k], velocities[k]));
				return text.append(" m/s").toString();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return String.valueOf(data);
	}

	/** appends one line to the log, in the event thread **/
	protected void appendLine(final String line)
	{
		try
		{
			Runnable append = new Runnable()
			{
				@Override
				public void run()
				{
					textArea.append(line + "\n");
					textArea.setCaretPosition(textArea.getDocument().getLength());
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				append.run();
			else
				SwingUtilities.invokeLater(append);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
