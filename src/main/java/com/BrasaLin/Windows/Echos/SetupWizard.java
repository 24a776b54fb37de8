/*
 * Runs a multi-page setup dialog whose pages all share one EchoSettings object, then imports shot
 * and receiver table data using what the pages collected. A constructor stores the hole and calls
 * init, which fills the settings with the zone, line, cable and pack values, builds the panels and
 * orders them into pages. runWizard must be called afterwards to show the dialog. When the dialog
 * completes, runWizard imports the shot table first and the receiver table only if that succeeded,
 * then reports the counts or the error in a message box. Exceptions are passed to ExceptionMonitor
 * rather than thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImporter;
import com.BrasaLin.Echos.EchoTarget;
import com.BrasaLin.Echos.EchosNativeLoader;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class SetupWizard
	{
	
	/**
	 * Page titles and message texts, looked up by position and filled once by the static
	 * initializer below.
	 */
	private final static String[] strings;
	// Decodes the string table
	static
		{
		String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int index = -1;
		if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
		decode: while (true)
			{
			int key = 54;
			index++;
			// Each chunk is preceded by a char holding its length. Chunks of the first data block
			// use key 54, and once that block ends, a second block is read with key 84 (step 0).
			String chunk = data.substring(index, index + chunkLength);
			int step = -1;
			while (true)
				{
				char[] chars = chunk.toCharArray();
				for (int pos = 0; pos < chars.length; pos++)
					{
					int mask;
					switch (pos % 7)
						{
						case 0: 	mask = 94; break;
						case 1: 	mask = 114; break;
						case 2: 	mask = 116; break;
						case 3: 	mask = 14; break;
						case 4: 	mask = 34; break;
						case 5: 	mask = 120; break;
						default: 	mask = 32; break;
						}
					// Each char is XORed with the key combined with a mask that repeats every 7
					// positions.
					chars[pos] = (char) (chars[pos] ^ (key ^ mask));
					}
				decoded[count++] = new String(chars).intern();
				index += chunkLength;
				if (step == 0)
					{
					if (index >= dataLength) break decode;
					chunkLength = data.charAt(index);
					}
				else
					{
					if (index < dataLength)
						{
						chunkLength = data.charAt(index);
						continue decode;
						}
					data = "";
					dataLength = "".length();
					chunkLength = '\r';
					index = -1;
					}
				key = 84;
				index++;
				chunk = data.substring(index, index + chunkLength);
				step = 0;
				}
			}
		strings = decoded;
		}
		

	WizardDialog wizard;
	SheetPanel shotSheet, recSheet;
	GeometryPanel geometryPanel;
	HeaderStep headerStep;
	ReceiverPanel receiverPanel;
	ArrayList<WizardDialog.Page> panels;
	/**
	 * The single settings object handed to every panel. runWizard reads its label, index, survey,
	 * description and title after the dialog closes.
	 */
	EchoSettings settings;
	TableSource tables;
	/**
	 * The hole name that is inserted into the matched-count lines of the success message.
	 */
	String hole;


	// Without the receiver step; the zone is given
	public SetupWizard(String hole, String zone, String line, String cable, int pack, TableSource tables) 
		{
		try
			{
			this.hole = hole;
			// Passing false leaves out the receiver page, and the given zone goes straight into
			// settings.label.
			init(false, zone, line, cable, pack, tables);
			}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

	// With the receiver step
	public SetupWizard(String hole, String line, String cable, int pack, TableSource tables)
		{
		try
			{
			this.hole = hole;
			// The zone starts empty here. runWizard later looks up the sheet index from whatever
			// settings.label then holds.
			init(true, "", line, cable, pack, tables);
			}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}


	void init(boolean rec, String zone, String line, String cable, int pack, TableSource tables) 
		{
		try
			{
			this.tables = tables;
			settings = new EchoSettings();
			settings.label = zone;
			settings.description = line;
			settings.title = cable;
			settings.index = pack;
			settings.primaryTarget = EchoTarget.createPrimary();
			settings.secondaryTarget = EchoTarget.createSecondary();
			geometryPanel = new GeometryPanel(settings);
			headerStep = new HeaderStep(settings);
			// Both sheet panels get the same settings and tables, and runWizard reads the target
			// each one selected.
			shotSheet = new SheetPanel(false, SetupWizard.strings[24], SetupWizard.strings[25], settings, tables, true);
			recSheet = new SheetPanel(false, SetupWizard.strings[15], SetupWizard.strings[9], settings, tables, true);
			receiverPanel = new ReceiverPanel(settings, tables);

			panels = new ArrayList<WizardDialog.Page>();
			// Page order is the optional receiver page, then geometry, header, shot sheet and
			// receiver sheet.
			if (rec)
				panels.add(new WizardDialog.Page(receiverPanel, strings[28], SetupWizard.strings[26]));
			panels.add(new WizardDialog.Page(geometryPanel, strings[13], SetupWizard.strings[12]));
			panels.add(new WizardDialog.Page(headerStep, SetupWizard.strings[8], SetupWizard.strings[2]));
			panels.add(new WizardDialog.Page(shotSheet, SetupWizard.strings[0], SetupWizard.strings[1]));
			panels.add(new WizardDialog.Page(recSheet, SetupWizard.strings[27], SetupWizard.strings[3]));
			}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		}


	public boolean runWizard()
		{
		// This is fetched before the dialog opens. A non-null result makes the success path and
		// the shot-error path return true right after their message.
		String[] sharedStrings = EchoSettings.getSharedStrings();
		
		try
			{
			boolean ok = true;
			wizard = new WizardDialog(panels, SetupWizard.strings[7], 800, 700);
			wizard.showDialog();

			// Closing the dialog without completing it skips all imports and returns false.
			if (wizard.completed) 
				{
				ImportResult shotResult = null;
				ImportResult recResult = null;
				EchoTarget shotTarget = shotSheet.getTarget();
				EchoTarget recTarget = recSheet.getTarget();
				boolean recFailed = false;
				boolean shotFailed = false;
				Exception shotEx = null;
				Exception recEx = null;

				Table_Abstract shotTable = tables.getShotTable();
				Table_Abstract recTable = tables.getRecTable();
				
				// Both sub-sheets are chosen by the index found for the zone label.
				int zoneIndex = tables.findIndex(settings.label);
				Table_Abstract shotSubTable = tables.getShotSheet(zoneIndex);
				Table_Abstract recSubTable = tables.getRecSheet(zoneIndex);

				// A missing survey stops the run before any import, and the outer catch logs it
				// and returns false.
				if (settings.survey == null) throw new Exception(SetupWizard.strings[14]);
				String lineText = EchosNativeLoader.findLineText(settings.index, settings.survey);
				
				try 
					{ shotResult = EchoImporter.importTable(shotTable, shotSubTable, shotTarget, settings.description, lineText, settings.title); }
				catch (Exception ex) 
					{ ok = false; shotFailed = true; shotEx = ex; ExceptionMonitor.add(ex);	}
				
				// The receiver import runs only if the shot import succeeded, so a shot failure
				// leaves recFailed false.
				try
					{ if (ok) recResult = EchoImporter.importTable(recTable, recSubTable, recTarget, settings.description, lineText, settings.title);	}
				catch (Exception ex)
					{ ok = false; recFailed = true; recEx = ex; ExceptionMonitor.add(ex); }

				// Both imports finished without throwing here, so each result holds what
				// importTable returned.
				if (ok) // successful
					{
					StringBuilder msg = new StringBuilder();
					msg.append(strings[22]);
					
					msg.append(strings[16] + Integer.toString(shotResult.totalCount) + "\n");
					msg.append(strings[23] + this.hole + strings[17] + Integer.toString(shotResult.matchedCount) + "\n");
					msg.append(strings[11] + Integer.toString(shotResult.updatedCount) + "\n");
					msg.append(strings[6] + Integer.toString(shotResult.skippedCount) + "\n");

					msg.append(strings[5] + Integer.toString(recResult.totalCount) + "\n");
					msg.append(strings[20] + this.hole + strings[4] + Integer.toString(recResult.matchedCount) + "\n");
					msg.append(strings[18] + Integer.toString(recResult.updatedCount) + "\n");
					msg.append(strings[19] + Integer.toString(recResult.skippedCount) + "\n");
					
					JOptionPane.showMessageDialog(null, msg.toString());
					if (sharedStrings != null) return true;
					}
				
				// Even when sharedStrings is null, a shot failure falls through to the recFailed
				// check and returns true.
				if (shotFailed)
					{
					StringBuilder errMsg = new StringBuilder();
					errMsg.append(strings[21]);
					errMsg.append(shotEx.getMessage());

					JOptionPane.showMessageDialog(null, errMsg.toString());
					if (sharedStrings != null) return true;
					}

				// This is reached on success or on shot failure when sharedStrings is null, and
				// both cases return true.
				if (!recFailed) return true;

				StringBuilder errMsg = new StringBuilder();
				errMsg.append(strings[10]);
				errMsg.append(recEx.getMessage());

				JOptionPane.showMessageDialog(null, errMsg.toString());
				// After a completed dialog, only a receiver import failure returns false.
				return false;
				}
			}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return false;
		}

	}
