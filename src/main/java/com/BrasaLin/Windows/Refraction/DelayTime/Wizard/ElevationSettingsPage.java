package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.ElevationMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ElevationSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

	protected DelayTimeModel model;

	protected JComboBox<String> modeCombo;
	
	protected JPanel cardPanel;
	protected CardLayout cardLayout;
	protected JTextField velocityField;
	protected GridLayoutWidget columnPanel;
	protected JComboBox<String> columnCombo;
	protected JButton refreshButton;
	protected LinearLayoutWidget fixedDepthPanel;
	protected JTextField elevationField;
	protected JTextField depthField;
	protected LinearLayoutWidget fixedElevationPanel;
	protected JTextField datumField;
	protected JTable upperTable;
	protected JTable lowerTable;

    private static final String[] strings;

    static {
        String[] decoded = new String[14];
        int count = decode( decoded, 0, "", '\u0003', 84 );
        decode( decoded, count, "", '\u0014', 60 );
        strings = decoded;
    }

    // Decodes a table of length-prefixed, xor-masked strings into target starting at count
    private static int decode( String[] target, int count, String data, int firstLength, int key ) {
        int pos = 0;
        int length = firstLength;
        if (data.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        while ( true ) {
            char[] chars = data.substring( pos, pos + length ).toCharArray();
            for ( int n = 0; n < chars.length; n++ ) {
                int mask;
                switch ( n % 7 ) {
                    case 0: mask = 22; break;
                    case 1: mask = 95; break;
                    case 2: mask = 6; break;
                    case 3: mask = 94; break;
                    case 4: mask = 12; break;
                    case 5: mask = 59; break;
                    default: mask = 102; break;
                }
                chars[n] = (char)( chars[n] ^ ( key ^ mask ) );
            }
            target[count++] = new String( chars ).intern();
            pos += length;
            if ( pos >= data.length() ) return count;
            length = data.charAt( pos );
            pos++;
        }
    }
	
	public ElevationSettingsPage( DelayTimeModel model ) {
		super( LinearLayoutWidget.Direction.Vertical, 0, null );
		int[] keyBuffer = DelayTimeWizard.getFlowState();
		int X = 0;
		cardPanel = new JPanel(); cardLayout = new CardLayout();
		columnCombo = new JComboBox<String>();
		refreshButton = new JButton( strings[9] );
		elevationField = new JTextField( strings[0] );
		depthField = new JTextField( "" );
		datumField = new JTextField( strings[2] );
		upperTable = new JTable();
		lowerTable = new JTable();
		try {      		
			this.model = model;
			addComponent( new JLabel( strings[11] ), 0 );
			upperTable.setShowGrid( true ); upperTable.setGridColor( Color.LIGHT_GRAY );
			upperTable.setModel( new TableModelAdapter( this.model.upperData ) );
			addComponent( new JScrollPane( upperTable ), 11 );
			addComponent( new JLabel( strings[10] ), 0 );
			lowerTable.setShowGrid( true ); lowerTable.setGridColor( Color.LIGHT_GRAY );
			lowerTable.setModel( new TableModelAdapter( this.model.lowerData ) );
			addComponent( new JScrollPane( lowerTable ), 11 );
			
			cardPanel.setLayout( cardLayout );
			columnPanel = new GridLayoutWidget( 0, null );
			
			columnPanel.addSimple( X++, new JLabel( strings[8] ), columnCombo );
			refreshButton.addActionListener( this );
			columnPanel.addComponent( refreshButton, X++, 1 );
			columnPanel.addComponent( new JLabel( "" ), X, 0, 5.0, 5.0 );

			RefractionSession session = RefractionSession.getInstance();
            Iterator<String> iter = session.getColumnNames( session.projectName(), true ).iterator();
            boolean stopped = false;
            while ( iter.hasNext() ) {
                columnCombo.addItem( iter.next() );
                if ( keyBuffer == null ) { stopped = true; break; }
            }

            if ( !stopped ) {
                fixedDepthPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
                fixedElevationPanel = new LinearLayoutWidget( LinearLayoutWidget.Direction.Vertical, 0, null );
                elevationField = fixedDepthPanel.createSubTextField( 
                        strings[5], strings[6], null );
                depthField = fixedDepthPanel.createSubTextField( strings[4], "", null );
                fixedDepthPanel.addStretch( 10 );
                datumField = fixedElevationPanel.createSubTextField( strings[3], "", null );
                fixedElevationPanel.addStretch(10);
                this.createGapLabel( 14 );
                modeCombo = createSubComboBox( strings[1], this );
            }
            for ( ElevationMode mode : ElevationMode.values() ) {
                modeCombo.addItem( mode.Description );
                if ( keyBuffer == null ) return;
            }
            modeCombo.setSelectedIndex(0);
            cardPanel.add( fixedElevationPanel, ElevationMode.FixedElevation.Description );
            cardPanel.add( fixedDepthPanel, ElevationMode.FixedDepth.Description ) ;
            cardPanel.add( columnPanel, ElevationMode.DatabaseColumn.Description ) ;
            addComponent( cardPanel, 10 ); 
            velocityField = createSubTextField( strings[12], strings[13], null );
            this.createGapLabel( 14 );
            cardLayout.show( cardPanel, (String)modeCombo.getSelectedItem() );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	@Override
	public void onPageShown() {
		try {
			upperTable.setModel( new TableModelAdapter( model.upperData ) );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	@Override
	public void itemStateChanged( ItemEvent e ) {
		try {
			cardLayout.show( cardPanel, (String)modeCombo.getSelectedItem() );
		}
		catch( Exception E ) { ExceptionMonitor.add( E ); }
	}
	@Override
	public void actionPerformed( ActionEvent e ) {
		int[] keyBuffer = DelayTimeWizard.getFlowState(); 
		try {
			if ( e.getSource() == refreshButton ) { 
                columnCombo.removeAllItems();
                RefractionSession session = RefractionSession.getInstance();
                Iterator<String> iter = session.getColumnNames( session.projectName(), true ).iterator();
                while ( iter.hasNext() ) { 
                	columnCombo.addItem( iter.next() );
                	if ( keyBuffer == null) break;
                }
			}
		}
		catch( Exception E ) { ExceptionMonitor.add( E ); }
	}
		
	// Listener
	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	protected void applyChanges() {
		try {
			saveSettings();
			ChoiceLists.applyLimits( model.data, -888.0, 888.0 );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }
	}

	// Interface Data Processing
	@Override
	public boolean isPageValid() {
		return true;
	}
	@Override
	public void saveSettings() {  
		try {      		
			int i = 0;
			
			i = modeCombo.getSelectedIndex();
			model.elevationMode = ElevationMode.values()[i];

			model.columnName = columnCombo.getSelectedItem().toString();
			model.velocity = Tools_Widget.extractDouble( velocityField, 200.0, 10.0, 999999.0 );			
			model.elevation = Tools_Widget.extractDouble( elevationField, 200.0, -999999.0, 999999.0 );			
			model.depth = Tools_Widget.extractDouble( depthField, 0.0, 0.0, 999999.0 );			
			model.datum = Tools_Widget.extractDouble( datumField, 0.0, -999999.0, 999999.0 );			
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }      	
	}
	@Override
	public void refresh() {
		try {      		
		    upperTable.setModel( new TableModelAdapter( model.upperData ) );
		    lowerTable.setModel( new TableModelAdapter( model.lowerData ) );
		    ArrayList<String> values = ChoiceLists.getChoices( strings[7] ); 
		    Collections.sort( values );
		}
		catch( Exception e ) { ExceptionMonitor.add( e ); }      	
	}
}
