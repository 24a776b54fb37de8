/*
 * Wizard page that asks for a new table name and a source table from the session database, then
 * checks the name and shows the source table's columns with a coloured status. Typing in the name
 * field and picking from the table combo both run validateName; picking a table also runs
 * showColumns, which recounts the columns. The shared valid and columnCount fields carry the
 * result between them, and isPageValid reports valid. saveSettings copies the current choices and
 * the source table's column names into the NewTableSettings object passed to the constructor.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Uphole.NewTableSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TableNamePanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, DocumentListener, ItemListener
	{

	//#region Variables

	protected	NewTableSettings			settings;
	/**
	 * Set to false by showColumns when the table has fewer than two columns; otherwise only
	 * validateName sets it, and only after every check has passed.
	 */
	protected	boolean						valid												=false;
	
	protected	LinearLayoutWidget			contentPanel			=new LinearLayoutWidget(Direction.Vertical, 3, null);
	protected	LinearLayoutWidget			headerPanel				=new LinearLayoutWidget(Direction.Horizontal, 3, null);
	
	protected	LinearLayoutWidget			namePanel				=new LinearLayoutWidget(Direction.Vertical, 3, texts[7]);
	protected	JTextField					nameField				=new JTextField("");
	
	protected	LinearLayoutWidget			tablePanel				=new LinearLayoutWidget(Direction.Vertical, 3, texts[9]);
	protected	ComboStringListWrapper		tableCombo				=new ComboStringListWrapper();
	
	protected	JComboBox <String>			modeCombo				=new JComboBox <String> ();
	protected	JLabel						statusLabel				=new JLabel(" ", JLabel.CENTER);
	
	protected	JLabel						titleLabel = new JLabel(texts[2]);
	
	protected	GridLayoutWidget			columnsGrid				=new GridLayoutWidget(3, texts[0]);
	
	/**
	 * A value of -1 means no table has been inspected yet, so validateName skips its column-count
	 * check until showColumns has counted columns.
	 */
	protected	int							columnCount				=-1;

	private static final String[] texts;

	// The text table is stored as two packed, encoded blocks
	static
		{
		// Eleven slots: the first block fills them from index 0, and the second block is appended
		// at the count the first call returns.
		final String[] unpacked = new String[11];
		final int count = unpack("", 15, 13, unpacked, 0);
		unpack("", 21, 27, unpacked, count);
		texts = unpacked;
		}

	// Each block holds the first entry's length up front, then a length character before every following entry
	private static int unpack(String packed, int firstLength, int key, String[] target, int count)
		{
		int length = firstLength;
		int position = 0;
		// An empty block fills every remaining slot with an empty string and reports the array as
		// full.
		if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true)
			{
			target[count++] = decode(packed.substring(position, position + length), key);
			position += length;
			if (position >= packed.length()) return count;
			// The length marker is the character's numeric value. For example, if firstLength is 3
			// and the block has 3 characters, one entry is decoded, position reaches 3, and count
			// + 1 is returned.
			length = packed.charAt(position);
			position++;
			}
		}

	private static final String decode(String text, int key) {
		char chars[] = text.toCharArray();
		for (int i = 0; chars.length > i; i++) {
			final int mask;
			// The mask cycles through a seven-entry pattern by character position. Because each
			// character is XORed with key ^ mask, applying decode twice with the same key gives
			// back the input.
			switch (i % 7) {
				default: mask=57; break;
				case 0: mask=105; break;
				case 1: mask=21; break;
				case 2: mask=123; break;
				case 3: mask=5; break;
				case 4: mask=37; break;
				case 5: mask=20; break;
			}
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return (new String(chars)).intern();
	}

	//#endregion
	//#region Constructor
	
	public TableNamePanel(NewTableSettings settings)
		{
		super(Direction.Vertical, 3, null);
		try
			{
			this.settings							=settings;

			addComponent(contentPanel, 0);
			contentPanel.addComponent(titleLabel, 0);	titleLabel.setForeground(Color.blue);
			contentPanel.addComponent(new JLabel(" ", JLabel.CENTER), 10);
			contentPanel.addComponent(namePanel, 0);	namePanel.addComponent(nameField, 0);	nameField.getDocument().addDocumentListener(this);
			contentPanel.addComponent(tablePanel, 0);	tablePanel.addComponent(tableCombo, 0);	tableCombo.setStringArray(RefractionSession.getInstance().getDatabaseConnection().getTableNames());	tableCombo.addActionListener(this);
			contentPanel.addComponent(statusLabel, 0);	statusLabel.setForeground(Color.red);
			// Ten blank rows hold the grid's space until showColumns clears it and adds one label
			// per column.
			contentPanel.addComponent(columnsGrid, 0);	for (int row=0; 10>row; row++) columnsGrid.addComponent(new JLabel(" "), row, 1);
			// Shows the columns of whatever table is selected at first; it returns early if no
			// table is selected.
			showColumns();
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}
	
	//#endregion
	//#region Accessors
	
	protected void showColumns()
		{
		try
			{
			final	String			table			=tableCombo.getSelectedString();
			// When no table is selected or the connection does not report the table, this returns
			// and leaves columnCount, the grid and the status unchanged.
			if ((table.length()<=0) || (!RefractionSession.getInstance().getDatabaseConnection().hasTable(table))) return;
			final	String			sql				=texts[10]+table;
			final	Table_Abstract	refParams		=RefractionSession.getInstance().getDatabaseConnection().queryTable(tableCombo.getSelectedString(), sql, 1);
			final	ArrayList <String>			colNames		=refParams.column_listOfNames();
			
			columnCount=colNames.size();
			columnsGrid.removeAll();
			// With fewer than two columns the page is marked invalid directly; otherwise
			// validateName decides validity, and the column labels turn blue or red to match.
			if (colNames.size()<2) { statusLabel.setText(texts[1]); statusLabel.setForeground(Color.red); valid=false; }
			else validateName();
			int index=0;
			for (String colName : colNames)
				{
				final JLabel label=new JLabel(colName);
				columnsGrid.addComponent(label, index++, 1);
				if (valid) label.setForeground(Color.blue);
				else label.setForeground(Color.red);			
				}
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}
	
	protected void validateName()
		{
		try
			{
			// Resetting first means every early return below leaves the page invalid.
			valid=false;
			final String newName=nameField.getText();
			if (newName.length()<1) { statusLabel.setText(texts[5]); statusLabel.setForeground(Color.red); return; }
			if (!Tools_Strings.isAlphaNumeric(newName, true, false)) { statusLabel.setText(texts[4]); statusLabel.setForeground(Color.red); return; }
			if (Tools_Strings.startsWithNumber(newName)) { statusLabel.setText(texts[3]); statusLabel.setForeground(Color.red); return; }
			final	String			table			=tableCombo.getSelectedString();
			if (table.length()<1) { statusLabel.setText(texts[8]); statusLabel.setForeground(Color.red); return; }
			// The checks run in order and the first failure sets the status. For example, a
			// columnCount of -1 skips this check, 1 fails it, and 5 passes.
			if ((columnCount>=0) && (columnCount<2)) { statusLabel.setText(texts[1]); statusLabel.setForeground(Color.red); return; }
			statusLabel.setText(texts[6]); statusLabel.setForeground(Color.blue);	
			valid=true;
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}

	
	//#endregion
	//#region Events - WizardPage
	
	@Override
	public	void	onPageShown() { }
	@Override
	public	void	refresh() { }
	@Override
	public	GenericObjectListener		getListener() { return null; }
	@Override
	public	void						saveSettings() { try {
		this.settings.sourceTable				=tableCombo.getSelectedString();
		this.settings.tableName				=nameField.getText();
		this.settings.firstModeSelected			=(modeCombo.getSelectedIndex()==0);
		// The column names are fetched again from the database for the selected table, not taken
		// from the grid labels.
		this.settings.columnNames				=RefractionSession.getInstance().getDatabaseConnection().getColumnNames(this.settings.sourceTable);} catch (Exception e) { ExceptionMonitor.add(e); }
		}
	
	//#endregion
	//#region Events - ActionListener
	
	@Override
	public	void		actionPerformed(ActionEvent event)
		{
		try
			{
			validateName();
			// validateName runs first. For a table change, showColumns then recounts the columns
			// and settles validity for the new table.
			if (event.getSource()==tableCombo) { showColumns(); }
			}
		catch (Exception e) { ExceptionMonitor.add(e); }
		}
	
	//#endregion
	//#region Events - WizardPage completion
	
	@Override
	public boolean isPageValid()
		{
		return valid;
		}
	
	//#endregion
	//#region Events - GenericObjectListener.Listener
	
	public void handleGenericObjectListener(Object source, Object object) { try
		{
		// Any generic object notification only re-runs the name and table checks.
		validateName();
		}
	catch (Exception e) { ExceptionMonitor.add(e); }}
	
	//#endregion
	//#region Events - DocumentListener
	
	@Override
	public	void		insertUpdate(DocumentEvent event) { try { validateName(); } catch (Exception e) { ExceptionMonitor.add(e); } }
	/**
	 * Each insert, removal or attribute change in the name field re-runs validation, so the status
	 * and isPageValid follow every keystroke.
	 */
	@Override
	public	void		removeUpdate(DocumentEvent event) { try { validateName(); } catch (Exception e) { ExceptionMonitor.add(e); } }
	@Override
	public	void		changedUpdate(DocumentEvent event) { try { validateName(); } catch (Exception e) { ExceptionMonitor.add(e); } }
	
	//#endregion
	//#region Events - ItemListener
	
	@Override
	public void itemStateChanged(ItemEvent event) { try { validateName(); } catch (Exception e) { ExceptionMonitor.add(e); } }
	
	//#endregion
	}
