/*
 * Builds a page-by-page import wizard around one EchoSettings object, then imports shot and
 * receiver tables into a sheet pair keyed by the settings label once the user completes the
 * dialog. The constructors store a label and call initialize, which fills the settings and builds
 * the geometry, header, shot and receiver pages, plus a leading file page when requested, all
 * given the same settings instance and TableSource. runWizard shows the dialog, imports shots
 * first and receivers only after shots succeed, records unmatched names against the sheet just
 * imported, and shows either a count summary or the first failure. Exceptions are handed to
 * ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoImporter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchoImportWizard
{
	com.BrasaLin.Windows.Wizard.WizardDialog wizard;
	SheetPanel shotStep;
	SheetPanel recStep;
	GeometryPanel optionsStep;
	HeaderStep headerStep;
	FileStep fileStep;
	/**
	 * Pages in display order; assigned by initialize and passed to the dialog in runWizard.
	 */
	ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Page> steps;
	EchoSettings settings;
	TableSource source;
	/**
	 * Set from label1 by both constructors and used only inside the result summary, separately
	 * from settings.label.
	 */
	String label;

	private static final String[] strings;
	// Decodes the string table: length-prefixed chunks in two blocks, each XORed with a block key and a 7-entry mask.
	static
	{
		int sLength = 30;
		String[] allStrings = new String[sLength];

		int firstIndex = 0;
		String temp = "";
		int length = temp.length();
		char endChar = (char) 22;
		int startDec = 24;
		boolean secondBlock = false;
		int startIndex = -1;

		if (length == 0) java.util.Arrays.fill(allStrings, ""); else
		while (true)
		{
			startIndex++;
			String encStr = temp.substring(startIndex, startIndex + endChar);
			char[] decStr = encStr.toCharArray();

			for (int i = 0, n = decStr.length; i < n; i++)
			{
				decStr[i] = (char) (startDec ^ decStr[i]);

				switch (i % 7)
				{
					case 0 :
						decStr[i] = (char) (decStr[i] ^ 68);
						break;
					case 1 :
						decStr[i] = (char) (decStr[i] ^ 38);
						break;
					case 2 :
						decStr[i] = (char) (decStr[i] ^ 76);
						break;
					case 3 :
						decStr[i] = (char) (decStr[i] ^ 36);
						break;
					case 4 :
						decStr[i] = (char) (decStr[i] ^ 86);
						break;
					case 5 :
						decStr[i] = (char) (decStr[i] ^ 56);
						break;
					default :
						decStr[i] = (char) (decStr[i] ^ 16);
						break;
				}
			}
			allStrings[firstIndex++] = new String(decStr).intern();

			startIndex += endChar;
			if (startIndex < length)
			{
				endChar = temp.charAt(startIndex);
			}
			else if (!secondBlock)
			{
				// When the first encoded block runs out, decoding switches to a second block with
				// its own first length and key, continuing to fill the same array from firstIndex.
				temp = "";
				length = temp.length();
				endChar = (char) 21;
				startDec = 79;
				secondBlock = true;
				startIndex = -1;
			}
			else
			{
				break;
			}
		}

		strings = allStrings;
	}

	/**
	 * Uses the given label for the settings and leaves out the file-selection page.
	 */
	public EchoImportWizard(String label1, String label, String description, String title, int index, TableSource source)
	{
		try
		{
			this.label = label1;
			initialize(false, label, description, title, index, source);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the file-selection page in front and starts with an empty settings label.
	 */
	public EchoImportWizard(String label1, String description, String title, int index, TableSource source) 
	{
		try
		{
			this.label = label1;
			initialize(true, "", description, title, index, source);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * All pages receive the same settings instance, and the shot and receiver pages also share
	 * source.
	 */
	void initialize(boolean selectFile, String label, String description, String title, int index, TableSource source)
	{
		try
		{
			this.source = source;
			settings = new EchoSettings();
			settings.label = label;
			settings.description = description;
			settings.title = title;
			settings.index = index;
			settings.primaryTarget = com.BrasaLin.Echos.EchoTarget.createPrimary();
			settings.secondaryTarget = com.BrasaLin.Echos.EchoTarget.createSecondary();
			optionsStep = new GeometryPanel(settings);
			headerStep = new HeaderStep(settings);
			shotStep = new SheetPanel(true, strings[1], strings[8], settings, source, false);
			recStep = new SheetPanel(true, strings[2], strings[5], settings, source, false);

			String header = strings[12];
			// A FileStep failure is rethrown unchanged and caught by the outer catch, so steps is
			// never assigned on that path.
			try
			{
				fileStep = new FileStep(strings[19], settings, source, header);
			}
			catch (Exception e)
			{
				throw wrapException(e);
			}
			steps = new ArrayList<com.BrasaLin.Windows.Wizard.WizardDialog.Page>();
			// Only the file page depends on selectFile; the other four pages are added every time,
			// in this order.
			if (selectFile)

				steps.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(fileStep, strings[16], strings[17]));
			steps.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(optionsStep, strings[7], strings[4]));
			steps.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(headerStep, strings[22], strings[27]));
			steps.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(shotStep, strings[14], strings[15]));
			steps.add(new com.BrasaLin.Windows.Wizard.WizardDialog.Page(recStep, strings[10], strings[25]));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getName()
	{
		return settings.label;
	}

	public boolean runWizard()
	{
		// Read once; when null, each unknown-name loop below stops after one name and stores
		// nothing.
		String[] sharedStrings = EchoSettings.getSharedStrings();
		try
		{
			wizard = new com.BrasaLin.Windows.Wizard.WizardDialog(steps, strings[29], 800, 700);
			wizard.showDialog();
			if (wizard.completed)
			{
				Table_Abstract shotsheet, recsheet, sheet;
				com.BrasaLin.Echos.ImportResult shotResults = null, recResults = null;

				com.BrasaLin.Echos.EchoTarget shotTarget = shotStep.getTarget();
				com.BrasaLin.Echos.EchoTarget recTarget = recStep.getTarget();

				boolean shotFailed = false;
				boolean recFailed = false;
				Exception shotError = null, recError = null;

				Table_Abstract shotTable = source.getShotTable();
				Table_Abstract recTable = source.getRecTable();
				// Reuses the sheet pair registered under the settings label, creating one when
				// findIndex returns a negative index.
				int sheetIndex = source.findIndex(settings.label);
				if (sheetIndex < 0)
					sheetIndex = source.createIndex(settings.label);
				shotsheet = source.getShotSheet(sheetIndex);
				recsheet = source.getRecSheet(sheetIndex);
				// Tracks which sheet unmatched names are stored against; it moves to the receiver
				// sheet before the receiver import.
				sheet = shotsheet;

				// The same line text, description and title are passed to both imports.
				String lineText = com.BrasaLin.Echos.EchosNativeLoader.findLineText(settings.index, settings.survey);

				try
				{
					shotResults = EchoImporter.importTable(shotTable, shotsheet, shotTarget, settings.description, lineText,
							settings.title);

					List<com.BrasaLin.Echos.UnmatchedEntry> unknownNames = shotTarget.getUnknownNames();
					List<String> unknownOut = new ArrayList<String>();
					boolean stopped = false;
					// Collects each unmatched entry's name for the shot sheet.
					for (com.BrasaLin.Echos.UnmatchedEntry unknown : unknownNames)
					{
						unknownOut.add(unknown.getName());
						if (sharedStrings == null)
						{
							stopped = true;
							break;
						}
					}
					if (!stopped)
						source.setUnknownNames(sheet, settings.label, unknownOut);
				}
				catch (Exception except)
				{
					shotFailed = true;
					shotError = except;
					ExceptionMonitor.add(except);
				}

				try
				{
					// Receivers are imported only after the shot import succeeded, so recFailed
					// can be true only while shotFailed is false.
					if (!shotFailed)
					{
						sheet = recsheet;
						recResults = EchoImporter.importTable(recTable, recsheet, recTarget, settings.description, lineText,
								settings.title);

						List<com.BrasaLin.Echos.UnmatchedEntry> unknownNames = recTarget.getUnknownNames();
						List<String> unknownOut = new ArrayList<String>();
						boolean stopped = false;
						for (com.BrasaLin.Echos.UnmatchedEntry unknown : unknownNames)
						{
							unknownOut.add(unknown.getName());
							if (sharedStrings == null)
							{
								stopped = true;
								break;
							}
						}
						if (!stopped)
							source.setUnknownNames(sheet, settings.label, unknownOut);

					}
				}
				catch (Exception except)
				{
					recFailed = true;
					recError = except;
					ExceptionMonitor.add(except);
				}

				if (!shotFailed && !recFailed)
				{
					// Summary lists total, matched, updated and skipped counts for shots, then the
					// same four for receivers; both matched lines insert the label field, not
					// settings.label.
					StringBuilder message = new StringBuilder();
					message.append(strings[3]);

					String s = shotResults.totalCount + "";
					message.append(strings[13] + s + "\n");
					s = shotResults.matchedCount + "";
					message.append(strings[24] + this.label + strings[9] + s + "\n");
					s = shotResults.updatedCount + "";
					message.append(strings[0] + s + "\n");
					s = shotResults.skippedCount + "";
					message.append(strings[28] + s + "\n");
					s = recResults.totalCount + "";
					message.append(strings[11] + s + "\n");
					s = recResults.matchedCount + "";
					message.append(strings[20] + label + strings[23] + s + "\n");
					s = recResults.updatedCount + "";
					message.append(strings[21] + s + "\n");
					s = recResults.skippedCount + "";
					message.append(strings[18] + s + "\n");

					JOptionPane.showMessageDialog(null, message.toString());

				}
				else if (shotFailed)
				{
					// Shot failure is checked first and shows a fixed prefix followed by the
					// exception message.
					StringBuilder message = new StringBuilder();
					message.append(strings[26]);
					message.append(shotError.getMessage());

					JOptionPane.showMessageDialog(null, message.toString());
					return false;
				}
				else if (recFailed)
				{
					StringBuilder message = new StringBuilder();
					message.append(strings[6]);
					message.append(recError.getMessage());

					JOptionPane.showMessageDialog(null, message.toString());
					return false;
				}

				// True only when the dialog was completed and both imports succeeded; cancelling
				// or any failure returns false.
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			// Any other exception, e.g. from building the dialog or looking up tables and sheets,
			// is logged and the method falls through to return false.
			ExceptionMonitor.add(e);
		}
		return false;
	}

	private static Exception wrapException(Exception exception)
	{
		// Returns the exception unchanged, so initialize rethrows the original FileStep error.
		return exception;
	}
}
