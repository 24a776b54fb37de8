package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TravelTimeMapWidget
extends LinearLayoutWidget
implements ActionListener
{

	protected DatabaseConnection getVelocityModel()
	{
		try
		{
			return RefractionSession.getInstance().getDatabaseConnection();
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
			return null;
		}
	}

	public TravelTimeMapWidget()
	{
		super(Direction.Vertical, 0, null);
		try
		{
			//-----------------------------------------------------------------
			// Create the control widgets.
			//-----------------------------------------------------------------
			LinearLayoutWidget panel = createLinearLayoutWidget(Direction.Horizontal, 3, null, 0);
			panel.addComponent(new JLabel(labels[1]), 0);
			velocityField.setMinimumSize(new Dimension(200, 20));
			velocityField.setPreferredSize(new Dimension(200, 20));
			panel.addComponent(velocityField, 0);
			runButton = panel.createButton(labels[4], this, 0);
			panel.addStretch(10);
			
			//-----------------------------------------------------------------
			// Add the plot panel.
			//-----------------------------------------------------------------
			addComponent(mapWidget, 10);
			mapWidget.getPainter().refresh();			
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	protected MapPanel mapWidget = new MapPanel(false);
	protected JTextField velocityField = new JTextField(labels[3]);
	protected JButton runButton;

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			//-----------------------------------------------------------------
			// Read the entered value and get the current session.
			//-----------------------------------------------------------------
			double frequency = Tools_Widget.extractDouble(velocityField, 1000.0, 1.0, 30000.0);
			RefractionSession session = RefractionSession.getInstance();

			//-----------------------------------------------------------------
			// Compute the first arrival time at each grid node.
			//-----------------------------------------------------------------
			FieldData fieldData = session.getFieldData();
			float[][] travelTime = fieldData.getValues();
			for(int i = 0; i < fieldData.numInline(); ++i)
			{
				for(int j = 0; j < fieldData.numCrossline(); ++j)
				{
					double x = fieldData.getX(i, j);
					double y = fieldData.getY(i, j);
					travelTime[i][j] = (float) session.getModelStore().getTime(x, y, (float)frequency, true);
				}
			}
			//-----------------------------------------------------------------
			// Plot the travel time map.
			//-----------------------------------------------------------------
			mapWidget.getPainter().clearPaintables();
			mapWidget.getPainter().addPaintable(fieldData, -9999);
			mapWidget.getPainter().addPaintable(ChoiceLists.lookup(labels[2]), -9999);
			mapWidget.getPainter().addPaintable(ChoiceLists.lookup(labels[0]), -9999);
			mapWidget.getPainter().getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
			mapWidget.getPainter().refresh();
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	private static final String labels[];
	static
	{
		//---------------------------------------------------------------------
		// Decode the packed label strings.
		//---------------------------------------------------------------------
		String[] decoded = new String[5];
		int count = 0;
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '\b';
		int position = -1;
		if (length == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		outer: while(true)
		{
			int key = 50;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while(true)
			{
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while(true)
				{
					if(charCount <= index)
					{
						String value = new String(chars).intern();
						switch(currentMode)
						{
							case 0:
								decoded[count++] = value;
								if((position += chunkLength) < length)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if((position += chunkLength) < length)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								length = "".length();
								chunkLength = '\u0003';
								position = -1;
								break;
						}
						key = 13;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					switch(index % 7)
					{
						case 0:
							mask = 112;
							break;
						case 1:
							mask = 90;
							break;
						case 2:
							mask = 69;
							break;
						case 3:
							mask = 69;
							break;
						case 4:
							mask = 111;
							break;
						case 5:
							mask = 92;
							break;
						default:
							mask = 14;
							break;
					}
					chars[index] = (char)(chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}
	
}
