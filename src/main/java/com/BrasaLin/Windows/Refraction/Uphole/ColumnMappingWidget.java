/*
 * A wizard page where the user maps names from the settings' column-name list onto a ten-row grid.
 * Each row has a fixed index cell and three cells chosen from a drop-down. The constructor builds
 * a memory table, wraps it in a HeaderTableModel and gives the three choice columns one shared
 * editor. refresh rebuilds that model and editor from the current names, and the checkbox decides
 * whether the last column can be edited. saveSettings then renames each chosen name in
 * settings.columnNames to a column-specific prefix plus its row number, and the find methods
 * locate names by a numeric suffix.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Refraction.Uphole.NewTableSettings;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.table.DefaultTableModel;

public class ColumnMappingWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener{

	protected NewTableSettings
		settings;

	protected ArrayList<String>
		names=new ArrayList<>(),
		selectableNames,
		excludedNames;
	
	protected TableWidget
		table;

	protected Table_Memory
		memoryTable;

	protected HeaderTableModel
		tableModel;

	protected JCheckBox
		checkBox;

	/**
	 * Each of these holds the index returned by column_append and is also used as the JTable
	 * column index, so the model's column order must follow the memory table's.
	 */
	protected int
		indexColumn,
		labelColumn,
		typeColumn,
		detailColumn;

	/**
	 * Filled once by the static block below and then read only by fixed index throughout the
	 * class.
	 */
	private static final String[] labels;
	// Decodes the packed label table: each entry is XOR-masked with a block key and a 7-step mask
	static{
		String[] decoded=new String[20];
		int count=0;
		String packed="";
		int packedLength=packed.length();
		int entryLength=5;
		int position=-1;
		int key=79;
		boolean secondBlock=false;
		// With no packed text, every slot is filled, so that lookups such as labels[14] in the
		// constructor never return null.
		if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while(true){
			position++;
			char[] chars=packed.substring(position,position+entryLength).toCharArray();
			for(int g=0;g<chars.length;g++){
				int mask;
				switch(g%7){
				case 0:mask=26;
					break;
				case 1:mask=98;
					break;
				case 2:mask=97;
					break;
				case 3:mask=11;
					break;
				case 4:mask=101;
					break;
				case 5:mask=109;
					break;
				default:mask=20;
				}
				chars[g]=(char)(chars[g]^(key^mask));
			}
			decoded[count++]=new String(chars).intern();
			position+=entryLength;
			// Entries are stored back to back, each followed by one char giving the next entry's
			// length. The loop's position++ then skips that char. Once the first block is used up,
			// a second block starts with length 7 and key 109, and the loop ends after that block.
			if(position<packedLength){
				entryLength=packed.charAt(position);
				continue;
			}
			if(secondBlock)break;
			packed="";
			packedLength=packed.length();
			entryLength=7;
			position=-1;
			key=109;
			secondBlock=true;
		}
		labels=decoded;
	}
	
	public ColumnMappingWidget(NewTableSettings settings){
		super(Direction.Vertical,3,null);
		selectableNames=new ArrayList<>();
		excludedNames=new ArrayList<>();
		table=new TableWidget();
		memoryTable=new Table_Memory();
		checkBox=new JCheckBox(labels[14]);
		try{
			this.settings=settings;

			addComponent(checkBox,0);
			checkBox.setSelected(false);
			checkBox.addActionListener(this);

			table.getTable().setGridColor(Color.black);
			table.getTable().setShowGrid(true);

			addComponent(table,10);
			// A placeholder model that the HeaderTableModel replaces further down.
			table.getTable().setModel(new DefaultTableModel());

			memoryTable.setName(labels[10]);

			indexColumn=memoryTable.column_append(labels[19],DataType.Int);
			labelColumn=memoryTable.column_append(labels[5],DataType.Text);
			typeColumn=memoryTable.column_append(labels[11],DataType.Text);
			detailColumn=memoryTable.column_append(labels[6],DataType.Text);

			// The leading " " lets a cell be set back to nothing, and renumberEntries ignores
			// cells that hold it.
			ArrayList<String> selectableNames=new ArrayList<>();

			selectableNames.add(" ");

			// Names equal to labels[3], labels[2] or labels[15], ignoring case, are left out of
			// the choices.
			for(String name:this.settings.columnNames){
				if(name.equalsIgnoreCase(labels[3]))continue;
				if(name.equalsIgnoreCase(labels[2]))continue;
				if(!name.equalsIgnoreCase(labels[15]))selectableNames.add(name);
			}

			// Row r stores r in the index column, so the rows read 0 to 9.
			for(int r=0;r<10;r++){
				int index=memoryTable.row_increment();
				memoryTable.putInt(index,indexColumn,index);
			}

			tableModel=new HeaderTableModel(memoryTable);
			table.getTable().setModel(tableModel);

			// One editor and one renderer are shared by all three choice columns, so each of them
			// offers the same list.
			HeaderTableModel.HeaderCellEditor selectableEditor=tableModel.createCellEditor(selectableNames);
			HeaderTableModel.HeaderCellRenderer selectableRenderer=tableModel.createCellRenderer();

			table.getTable().getColumnModel().getColumn(labelColumn).setCellEditor(selectableEditor);
			table.getTable().getColumnModel().getColumn(labelColumn).setCellRenderer(selectableRenderer);

			table.getTable().getColumnModel().getColumn(typeColumn).setCellEditor(selectableEditor);
			table.getTable().getColumnModel().getColumn(typeColumn).setCellRenderer(selectableRenderer);

			table.getTable().getColumnModel().getColumn(detailColumn).setCellEditor(selectableEditor);
			table.getTable().getColumnModel().getColumn(detailColumn).setCellRenderer(selectableRenderer);

			tableModel.setColumnEditable(indexColumn,false);
			tableModel.setColumnEditable(labelColumn,true);
			tableModel.setColumnEditable(typeColumn,true);
			// The checkbox starts unticked, so the detail column begins read-only until
			// actionPerformed switches it on.
			tableModel.setColumnEditable(detailColumn,checkBox.isSelected());

			table.setColumnWidth(indexColumn,200);
			table.setColumnWidth(labelColumn,200);
			table.setColumnWidth(typeColumn,200);
			table.setColumnWidth(detailColumn,200);
		}
		catch(Exception excp){
			ExceptionMonitor.add(excp);
		}
	}

	/**
	 * Scans the names containing labels[9], ignoring case, and removes every match of the regex
	 * labels[8]. It returns the first name whose remainder is exactly the decimal index, so a
	 * remainder of "3" matches findEntry(3). It returns null when nothing matches or an exception
	 * is logged.
	 */
	protected String findEntry(int index){
		try{
			String targetLabel=labels[9];

			for(String name:this.settings.columnNames){

				if(name.toLowerCase().contains(targetLabel.toLowerCase())){

					String suffix=name.replaceAll(labels[8],"");

					if(Integer.toString(index).equalsIgnoreCase(suffix))return name;
				}
			}
			return null;
		}
		catch(Exception excp){
			ExceptionMonitor.add(excp);
			return null;
		}
	}

	/**
	 * Works like findEntry, but matches on labels[16] and strips labels[17].
	 */
	protected String findTypedEntry(int index){
		try{
			String targetLabel=labels[16];

			for(String name:this.settings.columnNames){

				if(name.toLowerCase().contains(targetLabel.toLowerCase())){

					String suffix=name.replaceAll(labels[17],"");

					if(Integer.toString(index).equalsIgnoreCase(suffix))return name;
				}
			}
			return null;
		}
		catch(Exception excp){
			ExceptionMonitor.add(excp);
			return null;
		}
	}

	/**
	 * Works like findEntry, but matches names containing labels[4] and strips labels[17].
	 */
	protected String findLabelEntry(int index){
		try{
			String targetLabel=labels[4];

			for(String name:settings.columnNames){

				if(name.toLowerCase().contains(targetLabel.toLowerCase())){

					String suffix=name.replaceAll(labels[17],"");

					if(Integer.toString(index).equalsIgnoreCase(suffix))return name;
				}
			}
			return null;
		}
		catch(Exception excp){
			ExceptionMonitor.add(excp);
			return null;
		}
	}

	/**
	 * For every non-index cell with a value, each settings name equal to that value, ignoring
	 * case, is replaced in place. For example, a name picked in row 4 of the type column becomes
	 * labels[0] followed by "4". Because set replaces an element without changing the list's size,
	 * the loop over columnNames stays valid.
	 */
	protected void renumberEntries(){
		try{
			Table_Abstract data=tableModel.getSourceTable();
			for(int r=0;r<data.row_count();r++){
				for(int c=0;c<data.column_count();c++){
					if(c==indexColumn)continue;
					String value=data.getString(r,c);
					if(value==null||value.equalsIgnoreCase(" "))continue;

					for(String name:settings.columnNames){
						boolean isParty=name.equalsIgnoreCase(value);
						if(!isParty)continue;

						String label="";

						if(c==labelColumn){
							String suffix=Integer.toString(r);
							label=labels[7]+suffix;
						}
						else if(c==typeColumn){
							String suffix=Integer.toString(r);
							label=labels[0]+suffix;
						}
						else if(c==detailColumn){
							String suffix=Integer.toString(r);
							label=labels[1]+suffix;
						}
						// label stays empty for any column other than the three choice columns, so
						// those columns change nothing. indexOf finds the first equal element, so
						// only the first of several duplicate names is renamed.
						if(label.length()>0)settings.columnNames.set(settings.columnNames.indexOf(name),label);
					}
				}
			}
		}
		catch(Exception excptn){
			ExceptionMonitor.add(excptn);
		}
	}

	/**
	 * Recomputes the choices from the current names, which may have changed since construction,
	 * using the filter names labels[18], labels[13] and labels[12]. The new model wraps the same
	 * memoryTable, so chosen values survive. Edit rights are set again because they belong to the
	 * new model, but column widths are not set again here.
	 */
	protected void rebuildModel(){
		try{
			ArrayList<String> selectableNames=new ArrayList<>();

			selectableNames.add(" ");

			for(String name:settings.columnNames){
				if(name.equalsIgnoreCase(labels[18]))continue;
				if(name.equalsIgnoreCase(labels[13]))continue;
				if(!name.equalsIgnoreCase(labels[12]))selectableNames.add(name);
			}

			tableModel=new HeaderTableModel(memoryTable);
			table.getTable().setModel(tableModel);
			HeaderTableModel.HeaderCellEditor selectableEditor=tableModel.createCellEditor(selectableNames);
			HeaderTableModel.HeaderCellRenderer selectableRenderer=tableModel.createCellRenderer();
			table.getTable().getColumnModel().getColumn(labelColumn).setCellEditor(selectableEditor);
			table.getTable().getColumnModel().getColumn(labelColumn).setCellRenderer(selectableRenderer);
			table.getTable().getColumnModel().getColumn(typeColumn).setCellEditor(selectableEditor);
			table.getTable().getColumnModel().getColumn(typeColumn).setCellRenderer(selectableRenderer);
			table.getTable().getColumnModel().getColumn(detailColumn).setCellEditor(selectableEditor);
			table.getTable().getColumnModel().getColumn(detailColumn).setCellRenderer(selectableRenderer);
			tableModel.setColumnEditable(indexColumn,false);
			tableModel.setColumnEditable(labelColumn,true);
			tableModel.setColumnEditable(typeColumn,true);
			tableModel.setColumnEditable(detailColumn,checkBox.isSelected());
		}
		catch(Exception excp){
			ExceptionMonitor.add(excp);
		}
	}

	@Override
	public void saveSettings(){
		try{
			// The page's output is written by renaming entries in settings.columnNames.
			renumberEntries();
		}
		catch(Exception excp){
			ExceptionMonitor.add(excp);
		}
	}

	@Override
	public void onPageShown(){
		
	}

	@Override
	public GenericObjectListener getListener(){
		return null;
	}

	@Override
	public boolean isPageValid(){
		// The page is accepted whatever the grid contains.
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event){
		try{
			// Only the checkbox's events change edit rights, and only for the detail column.
			if(event.getSource()==checkBox)tableModel.setColumnEditable(detailColumn,checkBox.isSelected());
		}
		catch(Exception excp){
			ExceptionMonitor.add(excp);
		}
	}
	@Override
	public void handleGenericObjectListener(Object target,Object message){
	}
	@Override
	public void refresh(){
		// Rebuilds the model so that its choices follow the current settings.columnNames.
		rebuildModel();
	}
}
