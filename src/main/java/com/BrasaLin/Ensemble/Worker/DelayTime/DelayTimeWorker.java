package com.BrasaLin.Ensemble.Worker.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class DelayTimeWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected Ensemble ensemble = null;		// worker output

	protected float[] delayValues = null;

	protected LinearLayoutWidget	editorLayout;

	protected JCheckBox firstOptionBox;
	protected JCheckBox secondOptionBox;
	protected JCheckBox thirdOptionBox;
	protected JCheckBox fourthOptionBox;
	protected JCheckBox fifthOptionBox;

	public DelayTimeWorker()
	{
		try
		{
			category = stringTable[23];
			title = stringTable[5];
			subcategory = stringTable[18];

			linkParameters = true;

			configurable = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String uniqueID()
	{
		return stringTable[19];
	}

	// ActionListener
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			getParametersFromWidget();
			broadcast(this, stringTable[14]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// IParameterWidgetListener
	public void handleParameterWidgetChanged(Object who)
	{
	}

	public void getParametersFromWidget()
	{
		try
		{
			if (editorLayout == null)
				return;

			boolean bFlag;
			bFlag = firstOptionBox.isSelected();
			parameters.bool_put(stringTable[13], bFlag);

			bFlag = thirdOptionBox.isSelected();
			parameters.bool_put(stringTable[3], bFlag);

			bFlag = secondOptionBox.isSelected();
			parameters.bool_put(stringTable[17], bFlag);

			bFlag = fourthOptionBox.isSelected();
			parameters.bool_put(stringTable[1], bFlag);

			bFlag = fifthOptionBox.isSelected();
			parameters.bool_put(stringTable[22], bFlag);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception
	{
		getStatus();

		try
		{
			if (editorLayout == null)
			{
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

				JLabel info = new JLabel(stringTable[9]);
				editorLayout.addComponent(info, 0);

				editorLayout.createGapLabel(15);

				info = new JLabel(stringTable[10]);
				editorLayout.addComponent(info, 0);

				editorLayout.createGapLabel(15);

				boolean bFlag1 = parameters.bool_get(stringTable[24], true);
				boolean bFlag2 = parameters.bool_get(stringTable[8], true);
				boolean bFlag3 = parameters.bool_get(stringTable[11], true);
				boolean bFlag4 = parameters.bool_get(stringTable[21], true);
				boolean bFlag5 = parameters.bool_get(stringTable[6], true);

				firstOptionBox = new JCheckBox(stringTable[20]);
				secondOptionBox = new JCheckBox(stringTable[0]);
				thirdOptionBox = new JCheckBox(stringTable[4]);
				fourthOptionBox = new JCheckBox(stringTable[16]);
				fifthOptionBox = new JCheckBox(stringTable[2]);

				firstOptionBox.setSelected(bFlag3);
				secondOptionBox.setSelected(bFlag1);
				fourthOptionBox.setSelected(bFlag4);
				thirdOptionBox.setSelected(bFlag2);
				fifthOptionBox.setSelected(bFlag5);

				editorLayout.addComponent(firstOptionBox, 0);
				editorLayout.addComponent(secondOptionBox, 0);
				editorLayout.addComponent(thirdOptionBox, 0);
				editorLayout.addComponent(fourthOptionBox, 0);
				editorLayout.addComponent(fifthOptionBox, 0);

				firstOptionBox.addActionListener(this);
				secondOptionBox.addActionListener(this);
				fourthOptionBox.addActionListener(this);
				thirdOptionBox.addActionListener(this);
				fifthOptionBox.addActionListener(this);

				editorLayout.addStretch(10);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}

		if (RefractionSession.getFlags() != null)
		{
			setStatus("");
		}

		return editorLayout;
	}

	private static Exception passThrough(Exception e0)
	{
		return e0;
	}

	protected void work(Ensemble ens) throws Exception
	{
		String prevstatus = getStatus();

		try
		{
			ensemble = ens;
			
			if (!RefractionSession.getInstance().isReady())
				return;

			DelayTimeRecord dtRecord = RefractionSession.getInstance().getDelayTimeRecord();

			if (dtRecord.getData().count() < 1)
			{
				workSucceeded = false;
				errorMessage = stringTable[12];
				return;
			}

			boolean refractor = parameters.bool_get(stringTable[17], true);
			boolean shotDelay = parameters.bool_get(stringTable[13], true);
			boolean receiverDelay = parameters.bool_get(stringTable[1], true);
			boolean totalDelay = parameters.bool_get(stringTable[3], true);
			boolean modelTime = parameters.bool_get(stringTable[22], true);

			dtRecord.compute(ens, refractor, shotDelay, receiverDelay, totalDelay, modelTime);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);

			// error in computations
			workSucceeded = false;
			errorMessage = e.getMessage();
		}

		try
		{
			if (prevstatus != null)
			{
				int[] nrvs = {0};
				RefractionSession.setFlags(nrvs);
			}
		}
		catch (Exception e)
		{
			throw passThrough(e);
		}
	}

	public int outputCount() { return 1; }
	public boolean outputValid(int outputnr) throws Exception
	{
		try
		{
			if (outputnr != 0) return false;
			return ensemble != null;
		}
		catch (Exception e1)
		{
			try
			{
				throw passThrough(e1);
			}
			catch (Exception e2)
			{
				throw passThrough(e2);
			}
		}
	}
	public String outputName(int outputnr) throws Exception
	{
		try
		{

			if (outputnr == 0) return stringTable[7];
		}
		catch (Exception e)
		{
			throw passThrough(e);
		}
		return stringTable[15];
	}
	public Ensemble output(int outputnr) throws Exception
	{
		try
		{
			if (outputnr == 0) return ensemble;
		}
		catch (Exception e)
		{
			throw passThrough(e);
		}

		return null;
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	// shared status marker
	private static String currentStatus;
	public static void setStatus(String in) { currentStatus = in; }
	public static String getStatus() { return currentStatus; }

	private static final String[] stringTable;

	// decodes the string table: length-prefixed chunks, each char XORed with a block key and a position mask
	static
	{
		String[] table = new String[25];
		int count = 0;
		setStatus(null);
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0011';
		int position = -1;
		int key = 93;
		boolean secondBlock = false;
		if (dataLength == 0) java.util.Arrays.fill(table, ""); else
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++)
			{
				int mask;
				switch (k % 7)
				{
					case 0:
						mask = 72;
						break;
					case 1:
						mask = 18;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 111;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 41;
						break;
					default:
						mask = 94;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondBlock)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0002';
			position = -1;
			key = 104;
			secondBlock = true;
		}
		stringTable = table;
	}
}
