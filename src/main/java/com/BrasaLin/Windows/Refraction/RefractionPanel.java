package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Math.CoordinateTable;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler2;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.ref.WeakReference;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

//------------------------------------------------------------------------------------------------//
// Shows the shot and receiver locations over the bin grid.  Mouse input adjusts the grid, and the
// buttons re-bin the traces, recompute the grid and print statistics.
//------------------------------------------------------------------------------------------------//
public class RefractionPanel extends JPanel implements ActionListener, GenericObjectListener.Listener
{
	public interface PanelListener 
	{
		void onClose(RefractionPanel origin);
		void onFailure(RefractionPanel origin);
	}
	
	protected MapPanel canvas = new MapPanel(false);
	protected MouseEventHandler2 mouseHandler = new MouseEventHandler2();  // User mouse clicks on this canvas.
	protected PointLayer shotLayer = new PointLayer();
	protected PointLayer receiverLayer = new PointLayer();
	protected JButton rebinButton, cancelButton, computeButton, statsButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected boolean interactive;
	protected boolean hasVelocityModel;
	protected Grid3D_Conversion binGrid;
	protected CoordinateTable velocityModel;
	protected WeakReference<PanelListener> listenerRef;
	
	protected Timer refreshTimer = new Timer(300, this);
	protected int clickCount = 0;

	private static final String[] STRINGS;

	// Decode the packed string table used by this panel.
	static
	{
		String[] decoded = new String[43];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int position = -1;
		int key = 124;
		boolean lastBlock = false;
		if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while(true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int i=0; i<chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:  mask = 11;  break;
					case 1:  mask = 75;  break;
					case 2:  mask = 72;  break;
					case 3:  mask = 104; break;
					case 4:  mask = 59;  break;
					case 5:  mask = 115; break;
					default: mask = 47;  break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if(lastBlock)
				break;
			lastBlock = true;
			packed = "";
			packedLength = "".length();
			chunkLength = '*';
			position = -1;
			key = 74;
		}
		STRINGS = decoded;
	}

	//--------------------------------------------------------------------------------------------//
	// constructor
	//--------------------------------------------------------------------------------------------//
	public RefractionPanel(boolean isInteractive, PanelListener listener, boolean autoRebin) 
	{
		try 
		{
			if(listener != null)
				listenerRef = new WeakReference<PanelListener>(listener);
			
			this.hasVelocityModel = RefractionSession.getInstance().isTableBased();
			this.interactive = isInteractive;
			this.canvas.setToolbarVisible(false);
			
			Grid3D_Conversion srcGrid = ChoiceLists.currentGrid();
			this.binGrid = srcGrid.clone();
			ChoiceLists.updateGrid(binGrid);
			
			this.velocityModel = RefractionSession.getInstance().getCoordinateTable().clone();
			
			LinearLayoutWidget buttonToolbar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			if(this.interactive)
				cancelButton = buttonToolbar.createButton(STRINGS[36], this, 0);
			if(RefractionSession.getInstance().isTableBased())
			{
				computeButton = buttonToolbar.createButton(STRINGS[27], this, 0);
				statsButton = buttonToolbar.createButton(STRINGS[28], this, 0);
			}
			
			this.rebinButton = buttonToolbar.createButton(STRINGS[22], this, 0);
			buttonToolbar.addComponent(progressBar, 10);
			String infoText = STRINGS[37];
			JLabel statusLabel = new JLabel(infoText, 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			
			this.setLayout(new BorderLayout());
			this.add(statusLabel, STRINGS[8]);
			this.add(canvas, STRINGS[1]);
			this.add(buttonToolbar, STRINGS[25]);
	
			// Set up the map layers for the shot and receiver locations.
			RefractionSession sess = RefractionSession.getInstance();
			
				this.shotLayer.setTable(sess.shotTable());
				this.shotLayer.showLabels = false;
				this.shotLayer.symbolSize = 3;
				this.shotLayer.color = Color.RED;
				this.shotLayer.symbol = Java2D_PointSymbol.X;
				this.shotLayer.setXColumn(STRINGS[0]);
				this.shotLayer.setYColumn(STRINGS[42]);
			
				this.receiverLayer.setTable(sess.receiverTable());
				this.receiverLayer.showLabels = false;
				this.receiverLayer.symbolSize = 3;
				this.receiverLayer.color = Color.BLUE;
				this.receiverLayer.symbol = Java2D_PointSymbol.Plus;
				this.receiverLayer.setXColumn(STRINGS[0]);
				this.receiverLayer.setYColumn(STRINGS[42]);
				
				canvas.getPainter().clearHandlers();
				canvas.getPainter().addHandler(mouseHandler);
				this.mouseHandler.addListener(this);
				refreshCanvas();
				if(autoRebin)
					refreshTimer.start();  // re-bin automatically on the timer's second tick.
		} 
		catch(Exception except) 	
		{	ExceptionMonitor.add(except);  }					
	}

	//--------------------------------------------------------------------------------------------//
	// refreshCanvas
	//--------------------------------------------------------------------------------------------//
	protected void refreshCanvas() 
	{
		try 
		{
			PlotPainter painter = this.canvas.getPainter();
			painter.clearPaintables();
			
			if(this.hasVelocityModel)
			{
				FieldData vmField = new FieldData(this.binGrid);
				vmField.fillCells = false;
				vmField.drawOutline = true;
				painter.addPaintable(vmField, -9999);
			}

			painter.addPaintable(this.receiverLayer, -9999);
			painter.addPaintable(this.shotLayer, -9999);
			painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
			painter.refresh();
		} 
		catch(Exception except) 	
		{	ExceptionMonitor.add(except);  }					
	}
	
	//--------------------------------------------------------------------------------------------//
	// handleGenericObjectListener
	//--------------------------------------------------------------------------------------------//
	public void handleGenericObjectListener(Object origin, Object message) 
	{
		try 
		{	
			if(origin != this.mouseHandler) return;
			int i = this.mouseHandler.buttonNumber;
			double angleDegrees = this.mouseHandler.angle*180/3.1415926535897932386;
			if(this.mouseHandler.dragging)
				return;
	    	this.canvas.getPainter().repaint();
			if(this.mouseHandler.cancelled)
				return;
		
			if(RefractionSession.getInstance().isTableBased())
			{
				new RayAngleAdjuster(this.binGrid, angleDegrees, this.mouseHandler.startX, this.mouseHandler.startY);
				ChoiceLists.updateGrid(this.binGrid);
			}
			else if(this.velocityModel instanceof RotatedGrid)
				new SnellRefraction(binGrid, (RotatedGrid)this.velocityModel, angleDegrees, this.mouseHandler.startX, this.mouseHandler.startY);		
			this.refreshCanvas();
			
			return;
		} 
		catch(Exception except) 	
		{	ExceptionMonitor.add(except);  }					
	}
	
	//--------------------------------------------------------------------------------------------//
	// recompute
	//--------------------------------------------------------------------------------------------//
	public void recompute() 
	{ 
		try 
		{	
			RefractionCalculator calc = new RefractionCalculator(this.binGrid, true);
			ChoiceLists.updateGrid(this.binGrid);
			this.refreshCanvas();
			return;
		}
		catch(Exception except) 	
		{ 	
			ExceptionMonitor.add(except);
			try
			{	JOptionPane.showMessageDialog(null, STRINGS[39], STRINGS[21], JOptionPane.ERROR_MESSAGE);  }
			catch(Exception e) 	
			{ 	ExceptionMonitor.add(e);  }					
			return;
		}					
	}
	
	//--------------------------------------------------------------------------------------------//
	// Re-bin all the traces with the current grid, count the fold of each bin, and write a summary
	// file to the project folder.
	//--------------------------------------------------------------------------------------------//
	public void rebin(boolean showDialogAfter) 
	{
		try 
		{	
			RefractionSession session = RefractionSession.getInstance();
			session.refresh();
			
			boolean hasVelocityModel = session.isTableBased();
			CoordinateTable vmField = session.getCoordinateTable();
			Grid3D_Conversion targetGrid = session.gridConversion();
			
			if(hasVelocityModel)
			{
				session.setGrid(this.velocityModel);
				vmField = session.getCoordinateTable();
			}
			targetGrid.setBinSize(this.binGrid.inlineBinSize(), this.binGrid.crosslineBinSize());
			targetGrid.setOrigin(this.binGrid.originX(), this.binGrid.originY());
			targetGrid.setInlineAngle(this.binGrid.inlineAngle());
			targetGrid.setCrosslineAtOrigin(this.binGrid.crosslineAtOrigin());
			targetGrid.setInlineAtOrigin(this.binGrid.inlineAtOrigin());
			ChoiceLists.updateGrid(targetGrid);
			
			session.updateBounds();
			FieldData fold = session.getFieldData();
			fold.fill(0.0f);
			float[][] foldCounts = fold.getValues();
			int exceptionCount = 0;
			
			ITraceTable table = session.getData().traceTable();
			this.progressBar.setMaximum(table.row_count()/1000);
			int outputXcol = table.column_indexOfColumn(STRINGS[32]);
			int outputYcol = table.column_indexOfColumn(STRINGS[24]);
			int shotCol = table.column_indexOfColumn(STRINGS[17]);
			int receiverCol = table.column_indexOfColumn(STRINGS[19]);
			int outputColBIN = -9999;
			if(hasVelocityModel)
				outputColBIN = table.column_append(STRINGS[14], DataType.Int);
			
			Table_Abstract shotTable = session.shotTable();
			HashMap_Integer shotHash = session.shotIndexMap();
			int xCol = shotTable.column_indexOfColumn(STRINGS[11]);
			int yCol = shotTable.column_indexOfColumn(STRINGS[2]);
			int deadCol = shotTable.column_indexOfColumn(STRINGS[10]);
			
			Table_Abstract receiverTable = session.receiverTable();
			HashMap_Integer receiverHash = session.receiverIndexMap();
			int xCol2 = receiverTable.column_indexOfColumn(STRINGS[0]);
			int yCol2 = receiverTable.column_indexOfColumn(STRINGS[42]);
			int deadCol2 = receiverTable.column_indexOfColumn(STRINGS[7]);
			int maxOffset = 0;
			int minOffset = Integer.MAX_VALUE;
			
			for(long i=0; i<table.row_count(); i++)
			{
				int shotNo = table.getInt(i, shotCol);
				int receiverNo = table.getInt(i, receiverCol);
				if(shotHash.containsKey(shotNo) && receiverHash.containsKey(receiverNo))
				{
					int shotRow = shotHash.get(shotNo);
					int receiverRow = receiverHash.get(receiverNo);
					double shotX = shotTable.getDouble(shotRow, xCol);
					double shotY = shotTable.getDouble(shotRow, yCol);
					boolean shotDead = shotTable.getBool(shotRow, deadCol);
					double receiverX = receiverTable.getDouble(receiverRow, xCol2);
					double receiverY = receiverTable.getDouble(receiverRow, yCol2);
					boolean receiverDead = receiverTable.getBool(receiverRow, deadCol2);
					
					double traceX = 0.5*(shotX + receiverX);
					double traceY = 0.5*(shotY + receiverY);
					double offSquare = 0.001 + (receiverX - shotX)*(receiverX - shotX) + (receiverY - shotY)*(receiverY - shotY);
					int offset = (int)Math.sqrt(offSquare);
					maxOffset = Math.max(maxOffset, offset);
					minOffset = Math.min(minOffset, offset);
					
					targetGrid.setWorldLocation(traceX, traceY);
					table.putInt(i, outputXcol, targetGrid.inlineCoord);
					table.putInt(i, outputYcol, targetGrid.crosslineCoord);

					boolean isBadTrace = shotDead || receiverDead;
					if(!isBadTrace)
						try
						{
					 		fold.setWorldLocation(traceX, traceY);
					 		foldCounts[fold.inlineOffset][fold.crosslineOffset]++;
						}
						catch(Exception e)
						{ 	if(++exceptionCount < 10) 
								e.printStackTrace();  }					
					
					if(hasVelocityModel)  	// put the bin ID value into the dataTable
					{	int BIN = vmField.nearestIndex(traceX, traceY); 
						table.putInt(i, outputColBIN, BIN);  	}
					
					if(i%100000 == 0)
					{
						this.progressBar.setValue((int)(i/1000));
				        this.progressBar.paintImmediately(0, 0, 1200, 25); //force repaint
					}
				}
			}
			progressBar.setValue(0);
			table.saveCurrentSection();
			
			session.getParameters().string_put(STRINGS[5], Integer.toString(maxOffset));
			session.getParameters().string_put(STRINGS[12], Integer.toString(minOffset));
			session.saveParameters();

			double scaleFactor = targetGrid.inlineBinSize()/1000.0 * (targetGrid.crosslineBinSize()/1000.0);  // if units are meters.
			if(session.units_feet()) 
				scaleFactor = targetGrid.inlineBinSize()/5280.0 * (targetGrid.crosslineBinSize()/5280.0);
			String refractFile = session.projectPath() + STRINGS[33];
			BufferedWriter refractWriter = null;
			try 
			{
				refractWriter = new BufferedWriter(new FileWriter(refractFile));
				refractWriter.write(STRINGS[13]);
				refractWriter.write(Integer.toString(shotTable.row_count()));
				refractWriter.newLine();
				refractWriter.write(STRINGS[30]);
				refractWriter.write(Integer.toString(receiverTable.row_count()));
				refractWriter.newLine();
				refractWriter.write(STRINGS[23]);
				refractWriter.newLine();
				
		    	boolean keepGoing = true;
		    	for(int k=1; keepGoing; k++)
		    	{
			    	int cellCount = 0;
					float halfTarget = k - 0.5f;
			        for(int i=0; i<foldCounts.length; i++)
			        	for(int j=0; j<foldCounts[i].length; j++)
					        if(foldCounts[i][j] > halfTarget)
					        	cellCount++;

			        double area = cellCount * scaleFactor;
			        String areaStr = String.format(STRINGS[40], k, cellCount, (float)area);
					refractWriter.write(areaStr);
					refractWriter.newLine();
					
					if(k == 1)
					{   area = (int)(1000*area);
						area /= 1000;
						session.getParameters().string_put(STRINGS[35], Double.toString(area));
						session.saveParameters();
					}
			        keepGoing = cellCount >= 1;
		    	}
		    	
			} 
			catch(Exception e) 
			{	e.printStackTrace();  }
			
			try 
			{
				if(refractWriter != null)
				{	refractWriter.flush();
					refractWriter.close();  
				}
			} 
			catch(Exception e) 	
			{	ExceptionMonitor.add(e);  }					
				
			if(showDialogAfter)
				JOptionPane.showMessageDialog(null, STRINGS[41], " ", JOptionPane.INFORMATION_MESSAGE);

			if(listenerRef != null)
				listenerRef.get().onClose(this);
			this.listenerRef = null;
		} 
		catch(Exception except) 	
		{	ExceptionMonitor.add(except);  }					
	}
	
	//--------------------------------------------------------------------------------------------//
	// Estimate the average x and y rate of change between nearby rows that share the same key,
	// then repeat using only the rates close to that average, and print the results.
	//--------------------------------------------------------------------------------------------//
	protected void computeStatistics() 
	{
		try 
		{
			DatabaseConnection dbconn = RefractionSession.getInstance().getDatabaseConnection();
			String where = STRINGS[18];
			Table_Abstract table = dbconn.queryTable(STRINGS[29], where, Pecos.C);
			System.out.println(STRINGS[26] + table.row_count());
	
			int offsetCol = table.column_indexOfColumn(STRINGS[6]);
			int timeCol = table.column_indexOfColumn(STRINGS[31]);
			int xCol = table.column_indexOfColumn(STRINGS[0]);
			int yCol = table.column_indexOfColumn(STRINGS[42]);
			int i, j, dTime, time0, time1;
			double dx, dy, azimuth = 0.0;
			double xRate_a = 0, yRate_a = 0;
	
			double x0, y0, offset1, offset0, rate, xRate, yRate;
			double nCells = 1e-20;  // avoids a division by zero
			
			for(i=0; i<table.row_count(); i++) 
			{
				x0 = table.getDouble(i, xCol);
				y0 = table.getDouble(i, yCol);
				time0 = table.getInt(i, timeCol);
				offset0 = table.getInt(i, offsetCol);
				
				int maxCol = Math.min(i+10, table.row_count()-1);
				for(j=i+1; j<=maxCol; j++) 
				{
					offset1 = table.getInt(j, offsetCol);
					if(offset0 == offset1) 
					{
						time1 = table.getInt(j, timeCol);
						dTime = time1 - time0;
						
						if((dTime < 1) || (dTime >= 10))
							continue;
						dx = (table.getDouble(j, xCol) - x0)/(time1 - time0);
						dy = (table.getDouble(j, yCol) - y0)/(time1 - time0);
	
						xRate_a += dx;
						yRate_a += dy;
						nCells++;
					}
				}
			}
			
			xRate_a /= nCells;
			yRate_a /= nCells;
			System.out.println(STRINGS[15] + xRate_a );
			System.out.println(STRINGS[16] + yRate_a);
				
			rate = Math.sqrt(xRate_a*xRate_a + yRate_a*yRate_a);
			System.out.println(STRINGS[34] + rate);
			double xTol = 0.2*Math.abs(xRate_a);
			double yTol = 0.2*Math.abs(yRate_a);
	
			double xSum = 0, ySum = 0;
			nCells = 1e-20;
			
			for(i=0; i<table.row_count(); i++) 
			{
				x0 = table.getDouble(i, xCol);
				y0 = table.getDouble(i, yCol);
				time0 = table.getInt(i, timeCol);
				offset0 = table.getInt(i, offsetCol);
				
				int maxCol = Math.min(i+10, table.row_count()-1);
				
				for(j=i+1; j<=maxCol; j++) 
				{
					offset1 = table.getInt(j, offsetCol);
					if(offset0 == offset1) 
					{
						time1 = table.getInt(j, timeCol);
						dTime = time1 - time0;
						if((dTime < 1) || (dTime >= 10))
							continue;
						xRate = (table.getDouble(j, xCol) - x0)/(time1 - time0);
						yRate = (table.getDouble(j, yCol) - y0)/(time1 - time0);
						dx = Math.abs(xRate - xRate_a);
						dy = Math.abs(yRate - yRate_a);
						if((dx < xTol) && (dy < yTol)) 
						{
							xSum += xRate;
							ySum += yRate;
							nCells++;
						}
					}
				}
			}
			
			xRate_a = xSum / nCells;
			yRate_a = ySum / nCells;
			System.out.println(STRINGS[20] + xRate_a );
			System.out.println(STRINGS[3] + yRate_a);
			
			rate = Math.sqrt(xRate_a*xRate_a + yRate_a*yRate_a);
			System.out.println(STRINGS[9] + rate);
			
			azimuth = Math.atan2(yRate_a, xRate_a);
		} 
		catch(Exception except) 	
		{	ExceptionMonitor.add(except);  }					
	}		

	@Override
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
			if(event.getSource() == this.refreshTimer)
			{
				System.out.println(STRINGS[38]);
				this.clickCount++;
				if(this.clickCount == 2)
				{
					this.refreshTimer.stop();
					System.out.println(STRINGS[4]);
					this.rebin(false);
				}
			}
			else if(event.getSource() == this.statsButton)
				this.computeStatistics();
			else if(event.getSource() == this.computeButton)
				this.recompute();
			else if(event.getSource() == this.rebinButton)
			{	
				this.rebin(true);
				if(this.interactive)
					Messenger.broadcast(Messenger.Message.Rebinned, null, null);
			}
			else if(event.getSource() == this.cancelButton)
			{
				if(this.listenerRef != null)
					listenerRef.get().onClose(this);
			}
		}
		catch(Exception except) 	{ 	ExceptionMonitor.add(except);  }							
	}
}
