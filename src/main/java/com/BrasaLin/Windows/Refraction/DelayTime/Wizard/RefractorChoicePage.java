/*
 * Builds a wizard page for choosing how refractors are used: two radio buttons, deepest refractor
 * or intermediate datum, each followed by an HTML description label. saveSettings copies the
 * chosen button into the model's refractorUsage, and refresh sets the buttons from that field.
 * Label texts come from a string table filled once when the class loads.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.RefractorUsage;
import com.BrasaLin.Windows.Shared.HtmlTextBuilder;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class RefractorChoicePage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

	protected DelayTimeModel model;

	/**
	 * Holding both radio buttons, it keeps at most one of them selected at a time.
	 */
	protected ButtonGroup group;
	protected JRadioButton deepestRadio;
	protected JRadioButton intermediateRadio;

	private static final String[] strings;

	static {
		// Two decode calls fill one table: the second starts at the index returned by the first,
		// so the entries run on without a gap.
		String[] decoded = new String[15];
		int count = decode( decoded, 0, "", '1', 69 );
		decode( decoded, count, "", '\u00de', 55 );
		strings = decoded;
	}

	// Decodes a table of length-prefixed, xor-masked strings into target starting at count
	private static int decode( String[] target, int count, String data, int firstLength, int key ) {
		// The first entry's length comes from firstLength; each later entry is preceded by one
		// char holding its length. Each char is xored with key combined with a mask picked by its
		// position modulo 7, and the next free index is returned.
		int pos = 0;
		int length = firstLength;
		if (data.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while ( true ) {
			char[] chars = data.substring( pos, pos + length ).toCharArray();
			for ( int n = 0; n < chars.length; n++ ) {
				int mask;
				switch ( n % 7 ) {
					case 0: mask = 19; break;
					case 1: mask = 127; break;
					case 2: mask = 86; break;
					case 3: mask = 69; break;
					case 4: mask = 118; break;
					case 5: mask = 109; break;
					default: mask = 118; break;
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

	public RefractorChoicePage( DelayTimeModel model ) {
		super( LinearLayoutWidget.Direction.Vertical, 3, null );
		group = new ButtonGroup();
		try {
			
			HtmlTextBuilder sb = new HtmlTextBuilder();
			sb.append( strings[3] );
			sb.append( strings[10] );
			sb.append( strings[8] );
			addComponent( new JLabel( sb.build() ), 0 );
			
			createGapLabel( 10 );

			sb = new HtmlTextBuilder();
			sb.append( strings[0] );
			addComponent( new JLabel( sb.build() ), 0 );
			createGapLabel( 20 );
			
			deepestRadio = new JRadioButton( strings[1] );
			intermediateRadio = new JRadioButton( strings[4] );
			
			group.add(deepestRadio);
			group.add(intermediateRadio);
			
			// The deepest option is the default, so saveSettings has a selection to store even if
			// refresh never runs.
			deepestRadio.setSelected(true);
		
			addComponent( deepestRadio, 0 );
			
			sb = new HtmlTextBuilder();
			// Three label-and-text pairs describe the deepest-refractor option; strings[14] also
			// closes the intermediate option's description below.
			sb.appendPair( strings[12], strings[6] );
			sb.appendPair( strings[2], strings[9] );
			sb.appendPair( strings[13], strings[14] );
			
			addComponent( new JLabel( sb.build() ), 0 );
			createGapLabel( 20 );

			addComponent( intermediateRadio, 0 );
			
			sb = new HtmlTextBuilder();
			sb.appendPair( strings[5], strings[11] );
			sb.appendPair( strings[7], strings[14] );
			
			addComponent( new JLabel( sb.build() ), 0 );

			addStretch( 10 );
			
			// The model is assigned last, so it stays null if any earlier step throws.
			this.model = model;
		}
		catch( Exception e ) {
            // Errors here are printed, while saveSettings and refresh pass theirs to
            // ExceptionMonitor.
            e.printStackTrace();
		}
	}

	// Interface Listeners
	@Override
	public void itemStateChanged(ItemEvent e) {  
	}	
	@Override
	public void actionPerformed(ActionEvent e) {
    }

	// Interface Methods
	@Override
	public GenericObjectListener getListener() {
		return null;
	}
	@Override
	public void onPageShown() {
	}

	// Interface Data Processing
	@Override
	public boolean isPageValid() {
		return true;
	}
	@Override
	public void saveSettings() {  
    	try {      		
            // Each check stands alone; because the group allows at most one selection, at most one
            // assignment takes effect, and with neither selected refractorUsage keeps its old
            // value.
            try { if ( deepestRadio.isSelected() )
                model.refractorUsage = RefractorUsage.AlwaysUseDeepestRefractor;
            } catch ( Exception e ) { throw e; } 
            try { if ( intermediateRadio.isSelected() ) 
                model.refractorUsage = RefractorUsage.JustUseIntermediateDatum;
            } catch ( Exception e ) { throw e; } 
    	}  
    	catch ( Exception e ) { ExceptionMonitor.add( e ); }      	
	}
	@Override
	public void refresh() {
    	try {      		
            // If refractorUsage matches neither value, both buttons keep their current state.
            try { if ( model.refractorUsage == RefractorUsage.AlwaysUseDeepestRefractor )
                deepestRadio.setSelected(true);
            } catch ( Exception e ) { throw e; } 
            try { if ( model.refractorUsage == RefractorUsage.JustUseIntermediateDatum )
                intermediateRadio.setSelected(true);
            } catch ( Exception e ) { throw e; } 
    	}  
    	catch ( Exception e ) { ExceptionMonitor.add( e ); }      	
	}
	

	
}
