/*
 * Shows a modal dialog that corrects one chosen numeric column of the session's receiver and shot
 * tables by smoothing, then writes the changed column back through the database connection. Source
 * checkboxes pick which tables supply samples, and target checkboxes pick which tables get
 * rewritten. The column list reloads whenever these change, and validateInputs gates the apply
 * button. On apply, runSelectedMode picks one of four paths from the radio buttons and the extra
 * checkbox: a field-grid surface or a distance-weighted mean, built either from values inside a
 * min/max range or from points outside the session area. The weighted paths share the weightedSum
 * and weightTotal fields, which the caller resets for each row before the accumulate methods add
 * to them.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Listens both to Swing action events (buttons, checkboxes, radios) and to the column combo's
 * generic listener; both routes reach validateInputs, so the apply button follows the current
 * choices.
 */
public class SmoothDataDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {

	/**
	 * Singleton session captured in the constructor; it supplies the area shape, the receiver and
	 * shot tables, new field grids and the project path.
	 */
	protected RefractionSession session;
	
	protected JButton cancelButton=new JButton(STRINGS[52]);
	protected JButton applyButton=new JButton(STRINGS[47]);
	/**
	 * Target checkboxes: which tables have their column rewritten and saved.
	 */
	protected JCheckBox shotDataCheck=new JCheckBox(STRINGS[31]);
	protected JCheckBox receiverDataCheck=new JCheckBox(STRINGS[40]);
	/**
	 * Source checkboxes: which tables supply samples for the grid or the weights.
	 */
	protected JCheckBox shotCheck=new JCheckBox(STRINGS[35]);
	protected JCheckBox receiverCheck=new JCheckBox(STRINGS[54]);
	/**
	 * Switches each mode from its grid path to its per-row weighted path; it has no listener, so
	 * it is read only when apply runs.
	 */
	protected JCheckBox extraCheck=new JCheckBox(STRINGS[28]);
	protected ComboStringListWrapper columnCombo=new ComboStringListWrapper();
	/**
	 * Range mode; the min/max fields are enabled only while this radio is selected.
	 */
	protected JRadioButton modeRadio=new JRadioButton(STRINGS[15]);
	/**
	 * Area mode; the constructor enables it only when the session area has a shape.
	 */
	protected JRadioButton altModeRadio=new JRadioButton(STRINGS[9]);
	protected ButtonGroup modeGroup=new ButtonGroup();
	protected LinearLayoutWidget optionsLayout;
	protected JLabel infoLabel=new JLabel(" ");
	protected JTextField minField=new JTextField(STRINGS[21]);
	protected JTextField maxField=new JTextField(STRINGS[26]);
	/**
	 * Status line written by validateInputs and the smoothing methods: red for a blocking problem,
	 * blue when ready.
	 */
	protected JLabel messageLabel=new JLabel(STRINGS[22]);

	/**
	 * Running numerator of the weighted mean; callers zero it per corrected row before calling the
	 * accumulate methods.
	 */
	protected double weightedSum=0d;
	/**
	 * Running denominator; callers seed it with 1e-40 so the division never hits zero, and a total
	 * still at 1e-40 means no sample contributed and the row is left unchanged.
	 */
	protected double weightTotal=0d;
	// rows the ranged mode has corrected: no samples for the rows after them
	protected java.util.HashSet<java.util.List<Object>> correctedRows=new java.util.HashSet<java.util.List<Object>>();
	
	/**
	 * Builds the layout top to bottom, ticks all four table checkboxes and selects range mode by
	 * default, fills the column combo, then shows the dialog. Because the dialog is application
	 * modal, setVisible(true) blocks until it closes, so requestFocus runs only after that. An
	 * exception before setVisible goes to ExceptionMonitor and the dialog is not shown.
	 */
	public SmoothDataDialog() {
		
		try {
			
			// Save session
			this.session=RefractionSession.getInstance();
			session.getArea();
			
			// Create dialog layout
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget pageLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
			LinearLayoutWidget topLayout;
			LinearLayoutWidget bottomLayout;
			
			// Source tables - checkboxes
			topLayout=pageLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[13],0);
			topLayout.addComponent(shotCheck,0);
			topLayout.addComponent(receiverCheck,0);
			shotCheck.addActionListener(this);
			shotCheck.setSelected(true);
			receiverCheck.addActionListener(this);
			receiverCheck.setSelected(true);
			
			// Column - combo box
			topLayout=pageLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[36],0);
			topLayout.addComponent(columnCombo,0);
			topLayout.addComponent(messageLabel,0);
			columnCombo.listener().addListener(this);
			columnCombo.setPreferredSelected(STRINGS[10]);
			
			// Mode - radio buttons
			topLayout=pageLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[19],0);
			topLayout.addComponent(modeRadio,0);
			topLayout.addComponent(altModeRadio,0);
			altModeRadio.addActionListener(this);
			modeRadio.addActionListener(this);
			modeGroup.add(modeRadio);
			modeGroup.add(altModeRadio);
			modeRadio.setSelected(true);
			
			// Mode - range group
			altModeRadio.setEnabled(session.getArea().hasShape());
			optionsLayout=pageLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[57],0);			
			String infoText=STRINGS[23];
			optionsLayout.addComponent(new JLabel(infoText),0);
			optionsLayout.addComponent(infoLabel,0);
			GridLayoutWidget optionsGrid=optionsLayout.createGridLayoutWidget(3,0);
			optionsGrid.addSimple(0,new JLabel(STRINGS[29]),minField);
			optionsGrid.addSimple(1,new JLabel(STRINGS[0]),maxField);
			
			// Target tables - checkboxes
			bottomLayout=pageLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,STRINGS[5],0);
			bottomLayout.addComponent(shotDataCheck,0);
			bottomLayout.addComponent(receiverDataCheck,0);
			shotDataCheck.addActionListener(this);
			shotDataCheck.setSelected(true);
			receiverDataCheck.addActionListener(this);
			receiverDataCheck.setSelected(true);
			
			// Alternative method checkbox
			pageLayout.addComponent(extraCheck,0);
			
			// Dialog buttons
			LinearLayoutWidget buttonLayout=new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonLayout.addStretch(10);
			buttonLayout.addComponent(applyButton,0);
			buttonLayout.addComponent(cancelButton,0);
			buttonLayout.addStretch(10);
			applyButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			// Finished dialog
			getContentPane().add(pageLayout,STRINGS[24]);
			getContentPane().add(buttonLayout,STRINGS[33]);
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			// Runs after every listener is attached and ends in validateInputs, so the message
			// label and apply button reflect the defaults before the dialog appears.
			reloadColumns();
			setTitle(STRINGS[49]);
			setLocationRelativeTo(null);
			this.setVisible(true);
			requestFocus();
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * Chooses the column list from the tables ticked on either side. Only shot ticked gives that
	 * table's names, only receiver gives the other table's, and both give the columns the two have
	 * in common. With nothing ticked the list stays null and the combo is disabled, which
	 * validateInputs treats as blocking.
	 */
	protected void reloadColumns() {
		
		try {
			
			boolean isReceiverActive=(receiverCheck.isSelected()||receiverDataCheck.isSelected());
			boolean isShotActive=(shotCheck.isSelected()||shotDataCheck.isSelected());
			
			ArrayList<String> columnList=null;
			if (isShotActive&&!isReceiverActive)
				columnList=this.getDatabase().getColumnNames(STRINGS[17]);
			if (!isShotActive&&isReceiverActive)
				columnList=this.getDatabase().getColumnNames(STRINGS[1]);
			if (isShotActive&&isReceiverActive)
				columnList=this.getDatabase().commonColumns(STRINGS[20],STRINGS[11]);
			
			columnCombo.setEnabled(columnList!=null);
			if (columnList!=null) {
				columnCombo.setStringArray(columnList);
			}
			
			validateInputs();
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * Range mode grid path. Unflagged source values inside [min,max] become equal-weight samples
	 * of a field grid, and each target value outside the range is replaced by the grid's
	 * interpolation at its position before the column is saved. Example: with min 0 and max 100, a
	 * row holding 250 is replaced, while a row holding 40 is kept and also used as a sample.
	 */
	protected void smoothDataWide() {
		int nCount;

		try {
			
			if (!validateInputs()) return;
			String columnName=columnCombo.getSelectedString();

	        // Select data in a user defined range from the source tables to define a surface grid
	        double minValue=Tools_Widget.extractDouble(minField,0d,-1e30,1e30);
	        double maxValue=Tools_Widget.extractDouble(maxField,0d,-1e30,1e30);
	        // A range whose min is not below max is refused before the wait cursor is set, so this
	        // return needs no cursor reset.
	        if (minValue>=maxValue) {
	        	messageLabel.setText(STRINGS[45]);
	        	messageLabel.setForeground(Color.red);
	        	return;
	        }
	        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	        // The fresh grid is cleared and computed before any sample is added, and its radius is
	        // set only once all samples are in.
	        FieldData grid=session.createFieldData();
	        grid.clear();
	        grid.compute();
			nCount=0;
	        if (receiverCheck.isSelected())
	        	nCount+=addPointsInRange(session.receiverTable(),grid);
	        if (shotCheck.isSelected())
	        	nCount+=addPointsInRange(session.shotTable(),grid);
	        // With no samples there is nothing to interpolate from; this return skips the trailing
	        // reset, so the cursor is restored here.
	        if (nCount<1) {
	        	messageLabel.setText(STRINGS[25]);
	        	messageLabel.setForeground(Color.red);
	        	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        	return;
	        }

	        // Replace out-of-range values with values interpolated from the surface grid
	        grid.setRadius(5);
	        if (this.receiverDataCheck.isSelected()) {
	        	evaluateSurface(session.receiverTable(),grid);
	        	// Saves the rewritten column of this table through the session's current
	        	// connection.
	        	this.getDatabase().updateRows(session.receiverTable(),columnName);
	        }
	        if (shotDataCheck.isSelected()) {
	        	evaluateSurface(session.shotTable(),grid);
	        	this.getDatabase().updateRows(session.shotTable(),columnName);
	        }
	        
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
		// Kept in its own try after the main block so the cursor is restored even when smoothing
		// throws.
		try { this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); } catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * Area mode grid path. Every source row lying outside the session area becomes a sample, and
	 * exportSurfaceTable replaces every target row inside the area with the grid value and writes
	 * a report file per table. Unlike the range path, neither a min/max test nor a row flag
	 * filters the samples.
	 */
	protected void smoothDataNarrow() {
		int nCount;

		try {
			
			if (!validateInputs()) return;
			String columnName=columnCombo.getSelectedString();

	        // Define a surface grid from the data points outside the area
	        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

	        FieldData grid=session.createFieldData();
	        grid.clear();
	        grid.compute();
			nCount=0;
	        if (receiverCheck.isSelected())
	        	nCount+=addPointsToGrid(session.receiverTable(),grid);
	        if (shotCheck.isSelected())
	        	nCount+=addPointsToGrid(session.shotTable(),grid);
	        if (nCount<1) {
	        	messageLabel.setText(STRINGS[48]);
	        	messageLabel.setForeground(Color.red);
	        	this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	        	return;
	        }

	        // Replace values inside the area with values interpolated from the surface grid
	        grid.setRadius(1);
	        if (this.receiverDataCheck.isSelected()) {
	        	exportSurfaceTable(session.receiverTable(),grid);
	        	this.getDatabase().updateRows(session.receiverTable(),columnName);
	        }
	        if (shotDataCheck.isSelected()) {
	        	exportSurfaceTable(session.shotTable(),grid);
	        	this.getDatabase().updateRows(session.shotTable(),columnName);
	        }
	        
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
		try { this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); } catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	/**
	 * Four-way dispatch. Range radio without the extra box runs smoothDataWide, and with it
	 * applyToTablesRanged. Area radio without the extra box runs smoothDataNarrow, and with it
	 * applyToAllTables.
	 */
	protected void runSelectedMode() {
		
		try {			
			if (!this.validateInputs()) return;
			if (altModeRadio.isSelected()) {
				if (!extraCheck.isSelected()) { smoothDataNarrow(); return; }
				applyToAllTables();
				return;
			}
			if (modeRadio.isSelected()) {
				if (!extraCheck.isSelected()) { smoothDataWide(); return; }
				applyToTablesRanged();
				return;
			}
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	/**
	 * For each target row whose value lies outside [min,max], computes a distance-weighted mean of
	 * in-range, unflagged, not-yet-corrected rows of the ticked source tables. Each corrected row
	 * goes into correctedRows, so later rows and tables do not sample it. NaN values fail both
	 * comparisons and are left as they are.
	 */
	protected void applyWeightedTable(Table_Abstract table) {
		
		try {
			
			this.session.getArea();
			String columnName=columnCombo.getSelectedString();
	        double minValue=Tools_Widget.extractDouble(minField,0d,-1e30,1e30);
	        double maxValue=Tools_Widget.extractDouble(maxField,0d,-1e30,1e30);
	
	        // Diagonal distance radius weight
	        int rowIndex,columnIndex,xIndex,yIndex;
	        xIndex=table.column_indexOfColumn(STRINGS[6]);
	        yIndex=table.column_indexOfColumn(STRINGS[32]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	double sampleValue=table.getDouble(rowIndex,columnIndex);
	        	double xCoord=table.getDouble(rowIndex,xIndex);
	        	double yCoord=table.getDouble(rowIndex,yIndex);
	        	if ((sampleValue<minValue)||(sampleValue>maxValue)) {
	        		// Fresh accumulators for each row; the 1e-40 seed keeps the division finite.
	        		weightedSum=0d;
	        		weightTotal=1e-40;
	        		if (receiverCheck.isSelected())
	        			accumulateWeightsFiltered(this.session.receiverTable(),xCoord,yCoord);
	        		if (shotCheck.isSelected())
	        			accumulateWeightsFiltered(this.session.shotTable(),xCoord,yCoord);
	        		// No usable sample anywhere: the row keeps its value and is not marked
	        		// corrected.
	        		if (weightTotal<=1e-40) continue;
	        		// Example: samples 10 and 40 with weights 1 and 0.5 give (10+20)/(1.5+1e-40),
	        		// about 20.
	        		double adjustedValue=weightedSum/weightTotal;
	        		table.putDouble(rowIndex,columnIndex,adjustedValue);
	        		// The key pairs the table with the row index; List equality compares elements,
	        		// so the same pair built again in accumulateWeightsFiltered matches this
	        		// entry.
	        		correctedRows.add(java.util.Arrays.asList(table,rowIndex));
	        	}
	        }
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * Area counterpart of applyWeightedTable. Each target row whose position lies inside the
	 * session area is replaced by the weighted mean that accumulateWeights gathers from unflagged
	 * source rows outside the area. Rows inside the area never serve as samples, so correcting one
	 * cannot change the result for the next, and correctedRows is not used.
	 */
	protected void applyThresholdTable(Table_Abstract table) {
		
		try {
			
			AreaShape scope=session.getArea();
			String columnName=columnCombo.getSelectedString();
	        Tools_Widget.extractDouble(minField,0d,-1e30,1e30);
	        Tools_Widget.extractDouble(maxField,0d,-1e30,1e30);
	
	        // Diagonal distance radius weight
	        int rowIndex,columnIndex,xIndex,yIndex;
	        xIndex=table.column_indexOfColumn(STRINGS[6]);
	        yIndex=table.column_indexOfColumn(STRINGS[32]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	table.getDouble(rowIndex,columnIndex);
	        	double xCoord=table.getDouble(rowIndex,xIndex);
	        	double yCoord=table.getDouble(rowIndex,yIndex);
	        	if (scope.contains(xCoord,yCoord)) {
	        		weightedSum=0d;
	        		weightTotal=1e-40;
	        		if (receiverCheck.isSelected())
	        			accumulateWeights(this.session.receiverTable(),xCoord,yCoord);
	        		if (shotCheck.isSelected())
	        			accumulateWeights(this.session.shotTable(),xCoord,yCoord);
	        		if (weightTotal<=1e-40) continue;
	        		double adjustedValue=weightedSum/weightTotal;
	        		table.putDouble(rowIndex,columnIndex,adjustedValue);
	        	}
	        }
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * Area mode weighted path: corrects and saves the receiver targets, then the shot targets; no
	 * min/max check applies here.
	 */
	protected void applyToAllTables() {

		try {
			
			if (!validateInputs()) return;
			String columnName=columnCombo.getSelectedString();
	        
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (receiverDataCheck.isSelected()) {
				applyThresholdTable(session.receiverTable());
				this.getDatabase().updateRows(session.receiverTable(),columnName);
			}
			if (shotDataCheck.isSelected()) {
				applyThresholdTable(session.shotTable());
				this.getDatabase().updateRows(session.shotTable(),columnName);
			}
	        
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
		try { this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); } catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * Range mode weighted path. It checks the range, then corrects and saves the receiver targets
	 * before the shot targets, using the shared correctedRows set.
	 */
	protected void applyToTablesRanged() {
		
		try {
			
			if (!validateInputs()) return;
			String columnName=columnCombo.getSelectedString();

	        // Check the user defined range
	        double minValue=Tools_Widget.extractDouble(minField,0d,-1e30,1e30);
	        double maxValue=Tools_Widget.extractDouble(maxField,0d,-1e30,1e30);
	        if (minValue>=maxValue) {
	        	messageLabel.setText(STRINGS[44]);
	        	messageLabel.setForeground(Color.red);
	        	return;
	        }
	        
	        // Apply weights
			correctedRows.clear();
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			if (receiverDataCheck.isSelected()) {
				applyWeightedTable(session.receiverTable());
				this.getDatabase().updateRows(session.receiverTable(),columnName);
			}
			if (shotDataCheck.isSelected()) {
				applyWeightedTable(session.shotTable());
				this.getDatabase().updateRows(session.shotTable(),columnName);
			}
	        
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
		try { this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR)); } catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * For each row outside the session area whose flag column is not set, adds weight
	 * radius/(radius+d²) with radius 10, where d is the distance to (xc,yc). The weight is 1 at
	 * the point itself, 0.5 at d² = 10 and about 0.09 at d = 10, so it falls off smoothly and
	 * never reaches zero.
	 */
	protected void accumulateWeights(Table_Abstract table,double xc,double yc) {
		
		try {
			String columnName=columnCombo.getSelectedString();
			AreaShape scope=this.session.getArea();
			
			// Diagonal distance radius weight
	        int rowIndex,columnIndex,xIndex,yIndex,excludeIndex;
	        xIndex=table.column_indexOfColumn(STRINGS[6]);
	        yIndex=table.column_indexOfColumn(STRINGS[32]);
	        excludeIndex=table.column_indexOfColumn(STRINGS[51]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	double sampleValue=table.getDouble(rowIndex,columnIndex);
	        	double xCoord=table.getDouble(rowIndex,xIndex);
	        	double yCoord=table.getDouble(rowIndex,yIndex);
	        	if (scope.contains(xCoord,yCoord)||table.getBool(rowIndex,excludeIndex)) continue;
	        	double dx=xc-xCoord;
	        	double dy=yc-yCoord;
	        	double radius=10d;
	        	// Example: dx 3 and dy 4 give d² = 25 and a weight of 10/35, about 0.286.
	        	double weight=radius/(radius+dx*dx+dy*dy);
	        	weightedSum+=sampleValue*weight;
        		weightTotal+=weight;
	        }
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	
	/**
	 * Same weighting as accumulateWeights but filtered by value instead of area: a row counts only
	 * if its value lies in [min,max], its flag column is not set and it is not in correctedRows.
	 */
	protected void accumulateWeightsFiltered(Table_Abstract table,double xc,double yc) {
		
		try {
			
			// Defined user parameters
			String columnName=columnCombo.getSelectedString();
	        double minValue=Tools_Widget.extractDouble(minField,0d,-1e30,1e30);
	        double maxValue=Tools_Widget.extractDouble(maxField,0d,-1e30,1e30);
	
	        // Diagonal distance radius weight
	        int rowIndex,columnIndex,xIndex,yIndex,excludeIndex;
	        xIndex=table.column_indexOfColumn(STRINGS[6]);
	        yIndex=table.column_indexOfColumn(STRINGS[32]);
	        excludeIndex=table.column_indexOfColumn(STRINGS[51]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	double sampleValue=table.getDouble(rowIndex,columnIndex);
	        	// The negated >= and <= tests also reject NaN, which fails every comparison.
	        	if (!(sampleValue>=minValue)||!(sampleValue<=maxValue)||table.getBool(rowIndex,excludeIndex)||correctedRows.contains(java.util.Arrays.asList(table,rowIndex))) continue;
	        	double xCoord=table.getDouble(rowIndex,xIndex);
	        	double yCoord=table.getDouble(rowIndex,yIndex);
	        	double dx=xc-xCoord;
	        	double dy=yc-yCoord;
	        	double radius=10d;
	        	double weight=radius/(radius+dx*dx+dy*dy);
	        	weightedSum+=sampleValue*weight;
        		weightTotal+=weight;
	        }
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	/**
	 * Replaces each value outside [min,max] with grid.interpolate at the row's position; values
	 * inside the range, and NaN values, which fail both tests, are left as they are.
	 */
	protected void evaluateSurface(Table_Abstract table,FieldData grid) {
		
		try {
			String columnName=columnCombo.getSelectedString();

			// Defined user parameters
	        double minValue=Tools_Widget.extractDouble(minField,0d,-1e30,1e30);
	        double maxValue=Tools_Widget.extractDouble(maxField,0d,-1e30,1e30);
	
	        // Interpolate out-of-range values from the grid
	        int rowIndex,columnIndex,xIndex,yIndex;
	        double X,Y,value;
	        xIndex=table.column_indexOfColumn(STRINGS[6]);
	        yIndex=table.column_indexOfColumn(STRINGS[32]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	value=table.getDouble(rowIndex,columnIndex);
	        	if ((value<minValue)||(value>maxValue)) {
	        		X=table.getDouble(rowIndex,xIndex);
		        	Y=table.getDouble(rowIndex,yIndex);
		        	value=grid.interpolate(X,Y);
	       			table.putDouble(rowIndex,columnIndex,value);
	        	}
	        }
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	/**
	 * Replaces values at positions inside the area with grid interpolations and adds one report
	 * row per change. Each report row holds the two key columns, the new and original values,
	 * their difference and the position. The report is exported even when no row changed.
	 */
	protected void exportSurfaceTable(Table_Abstract table,FieldData grid) {
		
		try {
			AreaShape scope=session.getArea();
			String columnName=columnCombo.getSelectedString();
			String tableName=table.name();

			// Report table of the adjusted points
			Table_Abstract report=new Table_Memory();
			report.setName(tableName);
			// -9999 marks the optional extra column as absent; only a real append gives a
			// non-negative index, which the loop tests before writing it.
			int reportExtraIndex=-9999;
			int reportFirstKeyIndex=report.column_append(STRINGS[38],DataType.Int);
			int reportSecondKeyIndex=report.column_append(STRINGS[41],DataType.Int);
			int reportValueIndex=report.column_append(columnName,DataType.Double);
			int reportOriginalIndex=report.column_append(columnName+STRINGS[3],DataType.Double);
			int reportDifferenceIndex=report.column_append(STRINGS[39],DataType.Double);
			int reportXIndex=report.column_append(STRINGS[6],DataType.Double);
			int reportYIndex=report.column_append(STRINGS[32],DataType.Double);
			int extraIndex=-9999;
			if (table.column_exists(STRINGS[14])) {
				extraIndex=table.column_indexOfColumn(STRINGS[7]);
				reportExtraIndex=report.column_append(STRINGS[7],DataType.Int);
			}

			// Interpolate values inside the area from the grid
	        int rowIndex,columnIndex,xIndex,yIndex,firstKeyIndex,secondKeyIndex;
	        firstKeyIndex=table.column_indexOfColumn(STRINGS[16]);
	        secondKeyIndex=table.column_indexOfColumn(STRINGS[2]);
	        xIndex=table.column_indexOfColumn(STRINGS[6]);
	        yIndex=table.column_indexOfColumn(STRINGS[32]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	double originalValue=table.getDouble(rowIndex,columnIndex);
	        	double xCoord=table.getDouble(rowIndex,xIndex);
	        	double yCoord=table.getDouble(rowIndex,yIndex);
	        	if (!scope.contains(xCoord,yCoord)) continue;
	        	// Interpolation returns a float, so the stored value has float precision even
	        	// though the column is written as a double.
	        	float value=grid.interpolate(xCoord,yCoord);
	        	table.putDouble(rowIndex,columnIndex,value);
	        	int firstKey=table.getInt(rowIndex,firstKeyIndex);
	        	int secondKey=table.getInt(rowIndex,secondKeyIndex);
	        	int reportRow=report.row_increment();
	        	report.putInt(reportRow,reportFirstKeyIndex,firstKey);
	        	report.putInt(reportRow,reportSecondKeyIndex,secondKey);
	        	report.putDouble(reportRow,reportXIndex,xCoord);
	        	report.putDouble(reportRow,reportYIndex,yCoord);
	        	report.putDouble(reportRow,reportValueIndex,value);
	        	report.putDouble(reportRow,reportOriginalIndex,originalValue);
	        	// The difference is new minus original: 12.0 replaced by 10.5 gives -1.5.
	        	report.putDouble(reportRow,reportDifferenceIndex,value-originalValue);
	        	if (reportExtraIndex>=0)
	        		report.putInt(reportRow,reportExtraIndex,table.getInt(rowIndex,extraIndex));
	        }

	        // Write the report next to the project
	        String fileName=session.projectPath()+""+tableName+STRINGS[4];
	        report.exportColumn(fileName);
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	/**
	 * Adds every row outside the session area as an equal-weight (1f) sample, with its value
	 * narrowed to float, and returns how many were added. An exception yields 0, which callers
	 * treat as having no samples.
	 */
	protected int addPointsToGrid(Table_Abstract table,FieldData grid) {
		int excludedCount=0;
		
		try {

			AreaShape scope=session.getArea();
			String columnName=columnCombo.getSelectedString();

			// Add the data points outside the area to the grid
	        int rowIndex,columnIndex,xIndex,yIndex;
	        double xCoord,yCoord,value;
	        xIndex=table.column_indexOfColumn(STRINGS[6]);
	        yIndex=table.column_indexOfColumn(STRINGS[32]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	xCoord=table.getDouble(rowIndex,xIndex);
	        	yCoord=table.getDouble(rowIndex,yIndex);
	        	value=table.getDouble(rowIndex,columnIndex);
	        	boolean isContained=scope.contains(xCoord,yCoord);
	        	if (!isContained) {
	        		grid.addSample(xCoord,yCoord,(float)value,1f);
	        		excludedCount++;
	        	}
	        }
        	
	        return excludedCount;
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); return 0; }
	}


	/**
	 * Adds as equal-weight samples the rows whose value lies in [min,max] and whose flag column is
	 * not set, reading positions from this method's own pair of coordinate columns. It returns the
	 * count, or 0 after an exception; NaN values fail the range test and are skipped.
	 */
	protected int addPointsInRange(Table_Abstract table,FieldData grid) {
		int nCount;
		
		try {

			nCount=0;
			AreaShape scope=session.getArea();
			boolean isAreaMode=altModeRadio.isSelected()&&scope.hasShape();
			String columnName=columnCombo.getSelectedString();
	        double minValue=Tools_Widget.extractDouble(minField,0d,-1e30,1e30);
	        double maxValue=Tools_Widget.extractDouble(maxField,0d,-1e30,1e30);

			// Export data points in a user defined range into a mesh class
	        int rowIndex,columnIndex,xIndex,yIndex,includeIndex;
	        double xCoord,yCoord,value;
	        xIndex=table.column_indexOfColumn(STRINGS[46]);
	        yIndex=table.column_indexOfColumn(STRINGS[53]);
	        includeIndex=table.column_indexOfColumn(STRINGS[8]);
	        columnIndex=table.column_indexOfColumn(columnName);
	        for (rowIndex=0;rowIndex<table.row_count();rowIndex++) {
	        	value=table.getDouble(rowIndex,columnIndex);
	        	if ((value>=minValue)&&(value<=maxValue)&&!table.getBool(rowIndex,includeIndex)) {
		        	xCoord=table.getDouble(rowIndex,xIndex);
		        	yCoord=table.getDouble(rowIndex,yIndex);
	        		grid.addSample(xCoord,yCoord,(float)value,1f);
	        		nCount++;
	        	}
	        }
        	
	        return nCount;
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); return 0; }
	}
	
	
	/**
	 * Disables apply first and re-enables it only when every check passes, so any early return
	 * leaves it off. The checks run in order: a target is ticked, a source is ticked, a column
	 * list is loaded, and the chosen column is not one of the reserved coordinate or key names
	 * (compared ignoring case). Each failure writes its own red message, and success writes a blue
	 * one.
	 */
	protected boolean validateInputs() {

		try {
			
			boolean isSourceActive=(receiverCheck.isSelected()||shotCheck.isSelected());
			boolean isTargetActive=(receiverDataCheck.isSelected()||shotDataCheck.isSelected());
			applyButton.setEnabled(false);
			
			if (!isTargetActive) {
				messageLabel.setText(STRINGS[27]);
				messageLabel.setForeground(Color.red);
				return false;
			}
			if (!isSourceActive) {
				messageLabel.setText(STRINGS[43]);
				messageLabel.setForeground(Color.red);
				return false;
			}
			if (!columnCombo.isEnabled()) {
				messageLabel.setText(STRINGS[50]);
				messageLabel.setForeground(Color.red);
				return false;
			}
			
			String columnName=columnCombo.getSelectedString();
			boolean isSystemColumn=false;
			isSystemColumn|=columnName.equalsIgnoreCase(STRINGS[6]);
			isSystemColumn|=columnName.equalsIgnoreCase(STRINGS[32]);
			isSystemColumn|=columnName.equalsIgnoreCase(STRINGS[16]);
			isSystemColumn|=columnName.equalsIgnoreCase(STRINGS[2]);
			isSystemColumn|=columnName.equalsIgnoreCase(STRINGS[12]);
			isSystemColumn|=columnName.equalsIgnoreCase(STRINGS[18]);
			isSystemColumn|=columnName.equalsIgnoreCase(STRINGS[37]);
			if (isSystemColumn) {
				messageLabel.setText(STRINGS[34]);
				messageLabel.setForeground(Color.red);
				return false;
			}
			
			messageLabel.setText(STRINGS[56]);
			messageLabel.setForeground(Color.blue);
			applyButton.setEnabled(true);
			return true;
			
		} catch (Exception exc) { ExceptionMonitor.add(exc); return false; }
	}
	
	/**
	 * Asks the session singleton on every call instead of caching the connection; returns null if
	 * the lookup throws.
	 */
	protected DatabaseConnection getDatabase() {
				
		try {
			return RefractionSession.getInstance().getDatabaseConnection();
		} catch (Exception exc) { ExceptionMonitor.add(exc); return null; }
	}

	/* (non-Javadoc)
	 * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void handleGenericObjectListener(Object object,Object origin) {
		// Fired by the column combo; the newly chosen column may be a reserved one, so validity is
		// checked again.
		try {
			validateInputs();
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	/**
	 * Every event first syncs the min/max fields and the info label with the range radio, and then
	 * the event source decides what else happens. The range radio overwrites the info text just
	 * set, the table checkboxes reload the column list (which revalidates), apply runs the
	 * selected mode and cancel disposes the dialog. The area radio needs nothing beyond the sync.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		try {
			minField.setEnabled(modeRadio.isSelected());
			maxField.setEnabled(modeRadio.isSelected());
			if (modeRadio.isSelected())
				infoLabel.setText(STRINGS[55]);	
			else { 
				infoLabel.setText(STRINGS[42]);
				infoLabel.setForeground(Color.red);
			}
			if (ae.getSource()==modeRadio) { infoLabel.setText(STRINGS[30]); return; }
			if ((ae.getSource()==receiverCheck)||(ae.getSource()==receiverDataCheck)||(ae.getSource()==shotCheck)||(ae.getSource()==shotDataCheck)) {
				reloadColumns();
				return;
			}
			if (ae.getSource()==applyButton) { runSelectedMode(); return; }
			if (ae.getSource()==cancelButton) { this.dispose(); return; }
		} catch (Exception exc) { ExceptionMonitor.add(exc); }
	}
	
	/**
	 * Label table read by field initializers and methods alike; the static block fills it when the
	 * class initializes, before any instance field initializer runs, so the fields above can index
	 * it.
	 */
	private static final String[] STRINGS;
	// Decodes the packed label table
	static {
		// Fixed at 58 entries; the highest index this class reads is 57.
		String[] decoded = new String[58];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char chunkLength = 7;
		int position = -1;
		if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
		decode:
		while (true) {
			int key = 120;
			position += 1;
			// Each piece's length comes from the source character just before it, so the source is
			// read as length-prefixed pieces.
			String chunk = source.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				while (charCount > charIndex) {
					char ch = chars[charIndex];
					// Each character is XOR'd with the current stage key combined with one of
					// seven per-position values, chosen by the index modulo 7.
					ch = (char) (ch ^ (key ^ ((charIndex % 7) != 0 ? ((charIndex % 7) != 1 ? ((charIndex % 7) != 2 ? ((charIndex % 7) != 3 ? ((charIndex % 7) != 4 ? ((charIndex % 7) != 5 ? 19 : 89) : 22) : 47) : 100) : 44) : 99)));
					chars[charIndex] = ch;
					charIndex += 1;
				}
				String text = new String(chars).intern();
				switch (stage) {
				case 0:
					position += chunkLength;
					decoded[count++] = text;
					if (sourceLength <= position) {
						break decode;
					} else {
						chunkLength = source.charAt(position);
						break;
					}
				default:
					position += chunkLength;
					decoded[count++] = text;
					if (sourceLength <= position) {
						source = "";
						sourceLength = source.length();
						chunkLength = 27;
						position = -1;
						break;
					} else {
						chunkLength = source.charAt(position);
						continue decode;
					}
				}
				key = 113;
				position += 1;
				chunk = source.substring(position, position + chunkLength);
				stage = 0;
			}
		}
		// The table is assigned only after every piece has been stored.
		STRINGS = decoded;
	}
}
