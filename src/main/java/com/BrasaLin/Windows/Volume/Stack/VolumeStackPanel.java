/*
 * Shows seismic ensembles taken from a volume, side by side, each run through a shared processing
 * sequence and drawn as wiggle traces next to a basemap of the volume geometry. LevelSelector
 * widgets choose a row or column index for each entry, and StackEntry views hold each entry's
 * chain from raw ensemble to result. Events from selectors, basemap handlers, the amplitude
 * slider, the sequence worker and the first-break widget all arrive through
 * handleGenericObjectListener, which dispatches on the sender's identity. The selectors read the
 * volume from the enclosing panel, and each StackEntry installs wiggleView, so the constructor
 * must set the volume and build the left panel before the entry panel.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceHeaderView;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointHandler;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Shared.LayerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Horizontal split: the left side holds tabbed controls (levels and basemap, sequence, wiggle
 * options, diagram) and the right side holds the stacked entry views.
 */
public class VolumeStackPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, TraceHeaderView.ViewListener
{
	/**
	 * One row/column chooser per entry: a combo picks the mode (index 0 for row, otherwise
	 * column), a spinner picks the value, and a checkbox turns processing on or off; changes go
	 * out as named events through broadcaster.
	 */
	protected class LevelSelector extends LinearLayoutWidget implements ItemListener, ChangeListener, ActionListener
	{
		public static final String valueEvent;
		public static final String modeEvent;
		
		private static final String[] selectorLabels;
		
		/**
		 * The event-name constants are read from the decoded table, so the table must be filled
		 * before they are assigned.
		 */
		static
		{
			selectorLabels = decodeSelectorLabels();
			modeEvent = selectorLabels[5];
			valueEvent = selectorLabels[2];
		}
		
		// Unpacks the string table: two packed sources, each a run of length-prefixed segments
		private static String[] decodeSelectorLabels()
		{
			// Sized to hold every segment of both sources; the loop writes one entry per segment,
			// in order.
			String[] result = new String[7];
			int count = 0;
			
			String source = "";
			int key = 37;
			int length = 9;
			int pos = 0;
			boolean secondSource = false;
			
			if (source.isEmpty()) { java.util.Arrays.fill(result, ""); return result; }
			while(true)
			{
				// The first segment's length is the initial value; each later length is the single
				// character that follows the previous segment.
				result[count++] = unmaskSelectorLabel(source.substring(pos, pos + length).toCharArray(), key);
				
				pos += length;
				if(pos < source.length())
				{
					// The length is stored as a character code, so a segment can be up to 65535
					// characters long.
					length = source.charAt(pos);
					pos++;
					continue;
				}
				
				if(secondSource)
					return result;
				
				secondSource = true;
				source = "";
				key = 5;
				length = 13;
				pos = 0;
			}
		}
		
		/**
		 * Each character is XORed with key XOR a mask that cycles by position modulo 7; applying
		 * the same mask again gives back the input, and the result is interned.
		 */
		private static String unmaskSelectorLabel(char[] chars, int key)
		{
			for(int i=0; i<chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 41; break;
					case 1: mask = 36; break;
					case 2: mask = 88; break;
					case 3: mask = 35; break;
					case 4: mask = 126; break;
					case 5: mask = 46; break;
					default: mask = 88; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}
		
		protected GenericObjectListener broadcaster;
		
		protected JComboBox<String> modeCombo;
		protected JSpinner valueSpinner;
		protected JCheckBox enabledBox;
		
		/**
		 * True while the code itself changes the spinner or its model, so stateChanged does not
		 * treat that change as a user edit.
		 */
		protected boolean updating;
		
		/**
		 * The last value the user chose in each mode, so switching modes brings back that mode's
		 * value; the -99999 start is clamped to the range minimum by updateRange.
		 */
		protected int savedRowValue;
		protected int savedColumnValue;
		
		protected SpinnerNumberModel spinnerModel;
		
		public GenericObjectListener getListener() { return broadcaster; }
		
		public LevelSelector(String label)
		{
			super(Direction.Vertical, 0, label);
			
			broadcaster = new GenericObjectListener();
			
			modeCombo = new JComboBox<>();
			valueSpinner = new JSpinner();
			
			updating = true;
			
			savedRowValue = -99999;
			savedColumnValue = -99999;
			
			spinnerModel = null;
			
			try
			{
				LinearLayoutWidget topTray = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
				
				modeCombo.addItem(selectorLabels[4]);
				modeCombo.addItem(selectorLabels[0]);		
				modeCombo.setSelectedIndex(0);
				modeCombo.addItemListener(this);
				
				valueSpinner.addChangeListener(this);
				
				topTray.addComponent(modeCombo, 10);
				topTray.addComponent(valueSpinner, 10);
									
				enabledBox = new JCheckBox(selectorLabels[6]);
				enabledBox.setSelected(true);
				enabledBox.addActionListener(this);
				this.addComponent(enabledBox, 0);
				
				// Reads the outer panel's volume, so the volume must be set before any selector is
				// built.
				updateRange();
			}
			catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		/**
		 * Sets the spinner from a basemap pick and follows the current mode; the updating flag
		 * makes stateChanged return at once, so nothing is broadcast and the saved values stay as
		 * they were.
		 */
		public void applyValue(int inlineValue, int crosslineValue)
		{
			try
			{
				updating = true;
				
				if(modeCombo.getSelectedIndex() == 0)
					spinnerModel.setValue(new Integer(inlineValue));
				else
					spinnerModel.setValue(new Integer(crosslineValue));
				
				updating = false;
			}
			catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		public boolean isChecked() { return enabledBox.isSelected(); }
		/**
		 * Returns -9999 when no model exists yet, for example if updateRange failed.
		 */
		public int getValue()
		{
			try
			{
				if(spinnerModel == null)
					return -9999;
				else
					return spinnerModel.getNumber().intValue();
			}
			catch(Exception ex) { ExceptionMonitor.add(ex); }
			
			return -9999;
		}
		
		public String getSelectedName() { return (String)modeCombo.getSelectedItem(); }
		
		/**
		 * Builds a new spinner model bounded by the geometry's row or column range. For example,
		 * with rows from 10 to 200 and a saved value of -99999, the value becomes max(10, -99999)
		 * = 10 and then min(200, 10) = 10.
		 */
		public void updateRange()
		{
			try
			{
				updating = true;
				
				int min = 0;
				int max = 10;
				int value = 2;
	
				if(modeCombo.getSelectedIndex() == 0)
				{
					min = volume.getGeometry().getMinRow();
					max = volume.getGeometry().getMaxRow();
					value = savedRowValue;
				}
				else
				{
					min = volume.getGeometry().getMinColumn();
					max = volume.getGeometry().getMaxColumn();
					value = savedColumnValue;
				}
				
				value = Math.max(min, value);
				value = Math.min(max, value);
				
				spinnerModel = new SpinnerNumberModel(value, min, max, 1);
				valueSpinner.setModel(spinnerModel);
				
				updating = false;
			}
			catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		/**
		 * Fired by the checkbox; the outer handler does not match this event name among its
		 * selector events.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			try { broadcaster.broadcast(this, selectorLabels[3]); }
			catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		@Override
		public void stateChanged(ChangeEvent e)
		{
			try
			{
				if(updating)
					return;
				if(spinnerModel == null)
					return;
				
				// The value is remembered for the active mode only, so the other mode's saved
				// value is left as it was.
				if(modeCombo.getSelectedIndex() == 0)
					savedRowValue = spinnerModel.getNumber().intValue();
				else
					savedColumnValue = spinnerModel.getNumber().intValue();
				
				broadcaster.broadcast(this, selectorLabels[2]);
			}
			catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
		
		/**
		 * JComboBox sends one event for the item deselected and one for the item selected, so the
		 * range is rebuilt and the mode event is broadcast twice for each change.
		 */
		@Override
		public void itemStateChanged(ItemEvent e)
		{
			try
			{
				updateRange();
				broadcaster.broadcast(this, selectorLabels[1]);
			}
			catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
	
	/**
	 * One displayed entry. ensemble is filled from the volume, copied into workingCopy, processed
	 * into resultEnsemble, and paintable points at the result for the basemap.
	 */
	protected class StackEntry extends TraceHeaderView
	{
		public Ensemble ensemble;				// Raw volume-level data for one subset line
		public Ensemble workingCopy;			// Working copy for gather/processing	
		public Ensemble resultEnsemble;			// The final result after processing is done
		public EnsemblePaintable paintable;		// Paintable for result
		
		/**
		 * key holds the selector's mode name and level its index; refreshEntry copies both from
		 * the matching selector.
		 */
		public String key;
		public int level;
		
		private static final String[] strings;
		
		static
		{
			strings = decodeEntryStrings();
		}
		
		// Unpacks the string table: two packed sources, each a run of length-prefixed segments
		private static String[] decodeEntryStrings()
		{
			String[] result = new String[4];
			int count = 0;
			
			String source = "";
			int key = 72;
			int length = 6;
			int pos = 0;
			boolean secondSource = false;
			
			if (source.isEmpty()) { java.util.Arrays.fill(result, ""); return result; }
			while(true)
			{
				result[count++] = unmaskEntryString(source.substring(pos, pos + length).toCharArray(), key);
				
				pos += length;
				if(pos < source.length())
				{
					length = source.charAt(pos);
					pos++;
					continue;
				}
				
				if(secondSource)
					return result;
				
				secondSource = true;
				source = "";
				key = 122;
				length = 6;
				pos = 0;
			}
		}
		
		private static String unmaskEntryString(char[] chars, int key)
		{
			for(int i=0; i<chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0: mask = 90; break;
					case 1: mask = 108; break;
					case 2: mask = 72; break;
					case 3: mask = 110; break;
					case 4: mask = 104; break;
					case 5: mask = 108; break;
					default: mask = 25; break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			return new String(chars).intern();
		}
		
		/**
		 * The display mode, fixed-mode flags and first-break colours depend on the session's
		 * default-display setting; wiggle is on and variable area is off in both cases.
		 */
		public StackEntry()
		{
			super(1);
	
			ensemble = new Ensemble();
			workingCopy = new Ensemble();
	
			resultEnsemble = new Ensemble();
			paintable = new EnsemblePaintable();
			
			key = strings[2];
			level = 1;
			
			try
			{
				if(RefractionSession.getInstance().isDefaultDisplay())
				{
					displayMode = 0;
					this.setFixedModeFlags(0, 1);
					
					this.setFirstBreakColor(0, 0, strings[1], strings[0]);
				}
				else
				{
					displayMode = 1;
					this.setFixedModeFlags(0, 0);
					
					this.setFirstBreakColor(0, 0, strings[3], strings[0]);				
				}
				
				showWiggle = true;
				showVariableArea = false;
			
				// Needs the outer wiggleView, which createLeftPanel creates before
				// createEntryPanel builds any entries.
				this.setOptionsPanel(VolumeStackPanel.this.wiggleView);
			}
			catch(Exception ex) { ExceptionMonitor.add(ex); }
		}
	}
	
	/**
	 * Static int array with a public getter and setter; the static block starts it as five zeros.
	 */
	private static int[] state;
	
	private static final String[] labels;
	
	static
	{
		setState(new int[5]);
		labels = decodeLabels();
	}
	
	// Unpacks the string table: two packed sources, each a run of length-prefixed segments
	private static String[] decodeLabels()
	{
		String[] result = new String[15];
		int count = 0;
		
		String source = "";
		int key = 114;
		int length = 28;
		int pos = 0;
		boolean secondSource = false;
		
		if (source.isEmpty()) { java.util.Arrays.fill(result, ""); return result; }
		while(true)
		{
			result[count++] = unmaskLabel(source.substring(pos, pos + length).toCharArray(), key);
			
			pos += length;
			if(pos < source.length())
			{
				length = source.charAt(pos);
				pos++;
				continue;
			}
			
			if(secondSource)
				return result;
			
			secondSource = true;
			source = "";
			key = 89;
			length = 4;
			pos = 0;
		}
	}
	
	private static String unmaskLabel(char[] chars, int key)
	{
		for(int i=0; i<chars.length; i++)
		{
			int mask;
			switch(i % 7)
			{
				case 0: mask = 51; break;
				case 1: mask = 111; break;
				case 2: mask = 44; break;
				case 3: mask = 75; break;
				case 4: mask = 116; break;
				case 5: mask = 17; break;
				default: mask = 95; break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
	
	/**
	 * Number of entries and of selectors: two for a volume where isDataType is true, one
	 * otherwise.
	 */
	protected int entryCount;
	
	protected VolumeData volume;
	
	protected LayerPanel tabPanel;
	
	protected SequenceView sequence;
	protected EnsembleOptionsPanel wiggleView;
	protected FirstBreakWidget diagramView;
	
	protected EnsembleWorker_Sequence sequenceWorker;
	
	protected MapPanel basemapView;
	protected JLabel statusLabel;
	
	protected MouseEventHandler pointerHandler;
	protected PointHandler cursorHandler;
	
	protected AmplitudeChart scaleSlider;
	
	protected ArrayList<StackEntry> entries;
	
	protected ArrayList<LevelSelector> levelSelectors;
	
	public VolumeStackPanel(VolumeData v)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		
		entryCount = 2;
		
		tabPanel = new LayerPanel();
		
		basemapView = new MapPanel(false);
		statusLabel = new JLabel(" ");
		
		pointerHandler = new MouseEventHandler(1);
		cursorHandler = new PointHandler();
		
		entries = new ArrayList<>();
		
		levelSelectors = new ArrayList<>();
		
		try
		{	
			volume = v;
			
			if(volume.isDataType())
				entryCount = 2;
			else
				entryCount = 1;
				
			// The left panel must come first, because building it creates wiggleView, which each
			// StackEntry installs as its options panel.
			this.setLeftComponent(createLeftPanel());
			this.setRightComponent(createEntryPanel());
			
			redrawBasemap();
			
			cursorHandler.addListener(this);
			pointerHandler.addListener(this);	
			
			// Also called at the end of redrawBasemap; both calls clear the handlers before adding
			// them, so the second call does not add duplicates.
			installInteractions();
				
			// Without a level panel there are no selectors, so the single entry is filled once
			// with the volume's default ensemble and loaded with a view reset.
			if(!volume.isDataType())
			{
				Ensemble ensemble = entries.get(0).ensemble;
				
				volume.fillEnsembleDefault(ensemble, true);
				
				this.loadEntry(0, true);
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected JComponent createWiggleView()
	{
		try
		{
			LinearLayoutWidget container = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
			wiggleView = new EnsembleOptionsPanel(labels[12]);
			container.addComponent(wiggleView, 0);
			
			container.addStretch(10);
			
			return container;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return null;
	}
	
	/**
	 * Builds one selector per entry, then the amplitude slider, status label and basemap, all in
	 * one vertical column with a fixed width of 300.
	 */
	protected JComponent createLevelPanel()
	{
		try
		{
			LinearLayoutWidget container = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			for(int i=0; i<entryCount; i++)
			{
				// labels[10] is used as a format string with the 1-based entry number, so entry 0
				// is given the number 1.
				String s = String.format(labels[10], (i+1));
				LevelSelector selector = new LevelSelector(s);
				selector.getListener().addListener(this);
				
				levelSelectors.add(selector);
				
				container.addComponent(selector, 0);
			}
			
			scaleSlider = new AmplitudeChart(labels[8], labels[9]);
			
			scaleSlider.getListener().addListener(this);
			scaleSlider.setRange(250.0, 600.0);
			
			container.addComponent(scaleSlider, 0);
			
			// Runs before the status label and basemap are added, so those two are not in the
			// container when the font sizes are changed.
			Tools_FontChanger.changeSizeOfFont(container, -2, null, true);
			
			container.addComponent(statusLabel, 0);
			statusLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			statusLabel.setForeground(Color.blue);
			
			container.addComponent(basemapView, 10);
			
			basemapView.setToolbarVisible(false);
			
			container.setPreferredSize(new Dimension(300, 1200));
			container.setMaximumSize(new Dimension(300, 1200));
	
			return container;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return null;
	}
	protected JComponent createLeftPanel()
	{
		try
		{
			sequence = new SequenceView(labels[14], EnsembleWorker_Sequence.SequenceType.Interactive);

			sequenceWorker = sequence.getWorker();
			sequenceWorker.addListener(this);
			
			diagramView = new FirstBreakWidget();
			diagramView.getBroadcaster().addListener(this);
			
			// The level and basemap tab exists only for data-type volumes; the other methods check
			// isDataType before they use selectors or the basemap.
			if(volume.isDataType())
				tabPanel.addLayer(ButtonType.Basemap, createLevelPanel(), labels[4]);
			
			tabPanel.addLayer(ButtonType.Sequence, sequence, labels[0]);			
			tabPanel.addLayer(ButtonType.Wiggle, createWiggleView(), labels[6]);
			tabPanel.addLayer(ButtonType.Diagram, diagramView, labels[2]);
			
			tabPanel.setPreferredSize(new Dimension(300, 500));
			
			return tabPanel;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return null;
	}
	
	/**
	 * The index of each entry in entries matches the index of its selector in levelSelectors, and
	 * the handler and loadEntry rely on that pairing.
	 */
	protected JComponent createEntryPanel()
	{
		try
		{
			LinearLayoutWidget container = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 5, null);
			
			for(int i=0; i<entryCount; i++)
			{
				StackEntry entry = new StackEntry();
			
				entry.addViewListener(this);
				
				container.addComponent(entry, 10);
				
				entries.add(entry);
			}
			
			return container;
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
		
		return null;
	}
	
	/**
	 * Any change in an entry's view redraws the basemap, so its paintables follow the current
	 * result ensembles.
	 */
	@Override
	public void viewChanged(TraceHeaderView sender, int count, boolean flag)
	{ try { redrawBasemap(); } catch(Exception ex) { ExceptionMonitor.add(ex); } }
	
	protected void installInteractions()
	{
		try
		{
			if(!volume.isDataType())
				return;
			
			PlotPainter painter = basemapView.getPainter();
			// Clearing before adding keeps each handler registered only once when this runs again.
			painter.clearHandlers();
			painter.addHandler(cursorHandler);
			painter.addHandler(pointerHandler);
			painter.activateHandlers();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }		
	}
	
	/**
	 * Rebuilds the basemap from scratch: the geometry first, then one paintable for each entry,
	 * then a view reset and the handlers installed again, because clearHandlers drops them.
	 */
	protected void redrawBasemap()
	{
		try
		{
			if(!volume.isDataType())
				return;
		
			PlotPainter painter = basemapView.getPainter();
			painter.clearPaintables();
			
			painter.clearHandlers();
			painter.addPaintable(volume.getGeometry(), -9999);
			
			for(StackEntry entry : entries)
			{
				// loadEntry replaces resultEnsemble with a new reference, so each paintable is
				// pointed at the current result before it is drawn.
				entry.paintable.ensemble = entry.resultEnsemble;
				
				painter.addPaintable(entry.paintable, -9999);
			}
			
			painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
			
			painter.resetView();
			
			painter.repaint();
			
			installInteractions();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Takes the mode and value from the selector with the same index, fills the raw ensemble from
	 * the volume, and reloads the entry with a view reset.
	 */
	protected void refreshEntry(int number)
	{
		try
		{
			if(!volume.isDataType())
				return;
			
			entries.get(number).key = levelSelectors.get(number).getSelectedName();
			entries.get(number).level = levelSelectors.get(number).getValue();
			
			Ensemble ensemble = entries.get(number).ensemble;
			
			// A key equal to labels[5] fills by number; any other mode name fills by group.
			if(entries.get(number).key.equals(labels[5]))
				volume.fillEnsembleByNumber(ensemble, entries.get(number).level, true);
			else
				volume.fillEnsembleByGroup(ensemble, entries.get(number).level, true);
			
			this.loadEntry(number, true);
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Applies the correction again to the existing results and repaints them without running the
	 * sequence, which is why it is used for diagram changes.
	 */
	protected void refreshEntries()
	{
		try
		{
			for(StackEntry entry : entries)
			{		
				diagramView.applyCorrection(entry.resultEnsemble, labels[3]);
					
				entry.refresh();
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Runs the processing chain for one entry. A reset view and layout are requested only when
	 * reloadPanel is true; otherwise the entry is just refreshed.
	 */
	protected void loadEntry(int number, boolean reloadPanel)
	{
		try
		{
			StackEntry entry = entries.get(number);
			
			// Processing starts from workingCopy, so the sequence is never handed the raw
			// ensemble.
			entry.ensemble.copyToOtherEnsemble(entry.workingCopy);

			if(volume.isDataType())
			{
				// An unchecked selector skips the sequence, and the working copy is shown as it
				// is.
				if(levelSelectors.get(number).isChecked())
					entry.resultEnsemble = this.sequenceWorker.work(entry.workingCopy);
				else
					entry.resultEnsemble = entry.workingCopy;
			}
			else entry.resultEnsemble = this.sequenceWorker.work(entry.workingCopy);
				
			// The correction is applied to every result, whether or not it was processed.
			diagramView.applyCorrection(entry.resultEnsemble, labels[13]);
			
			entry.setEnsemble(0, entry.resultEnsemble);
			
			if(reloadPanel)
			{
				entry.resetView();
				entry.updateLayout();
			}
			else
				entry.refresh();
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {  }
	
	@Override
	public void actionPerformed(ActionEvent e) {  }
	
	/**
	 * Dispatches on who sent the event. A selector event returns only if its name matches one of
	 * the two names; other names go on to the identity checks below, which do not match a
	 * selector.
	 */
	public void handleGenericObjectListener(Object sender, Object message)
	{
		try
		{
			for(int i=0; i<levelSelectors.size(); i++)
				if(levelSelectors.get(i) == sender)
				{
					String eventName = (String)message;
					
					if(eventName.equalsIgnoreCase(labels[11]))
					{
						this.refreshEntry(i);
						return;
					}
					if(eventName.equalsIgnoreCase(labels[1]))
					{
						this.loadEntry(i, false);
						
						return;
					}
				}
			
			if(sender == diagramView)
				this.refreshEntries();
			
			if(sender == pointerHandler)
			{
				int row = volume.getGeometry().getRow(pointerHandler.worldX, pointerHandler.worldY);
				int col = volume.getGeometry().getColumn(pointerHandler.worldX, pointerHandler.worldY);
				
				// applyValue sets the spinners while updating is true, so no events are broadcast;
				// every entry is therefore refreshed explicitly afterwards.
				for(LevelSelector selector : levelSelectors)
					selector.applyValue(row, col);
				
				for(int i=0; i<levelSelectors.size(); i++)
					this.refreshEntry(i);
			}
			
			// Cursor moves only update the status text with the row and column under the pointer;
			// they load nothing.
			if(sender == cursorHandler)
			{
				int row = volume.getGeometry().getRow(cursorHandler.worldX, cursorHandler.worldY);
				int col = volume.getGeometry().getColumn(cursorHandler.worldX, cursorHandler.worldY);
				
				String t = String.format(labels[7], row, col);
				
				statusLabel.setText(t);
			}
			
			// Sends the slider's scale and low and high limits to every entry.
			if(sender == scaleSlider)
			{
				for(StackEntry entry : entries)
					entry.setAmplitudeRange(scaleSlider.getScale(), scaleSlider.getLow(), scaleSlider.getHigh());
			}

			// Sequence changes reload every entry only when autoUpdate is set, and the view is not
			// reset.
			if(sender == this.sequenceWorker && sequenceWorker.settings.autoUpdate)
			{
				for(int i=0; i<entries.size(); i++)
					this.loadEntry(i, false);
			}
		}
		catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public static void setState(int[] value)
	{
		state = value;
	}
	
	public static int[] getState()
	{
		return state;
	}
}
