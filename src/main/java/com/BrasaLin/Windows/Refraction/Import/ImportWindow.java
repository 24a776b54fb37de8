package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileSelectPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileSelectWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportOptionsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyTablePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

/**
 * Wizard importing SEG-Y shot files into a new project: choice of files, header dictionary,
 * import options, trace-header fields, the current plug-in's reading of the files, then the shot
 * and receiver tables. The settings start from those of the last import; on finishing they are
 * kept with the session and SegyImportAction runs on them.
 */
public class ImportWindow
{
	protected SegyImportSettings settings = new SegyImportSettings();
	protected WizardDialog wizard;

	public ImportWindow()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			settings.load(session.importParameters());

			ArrayList<WizardDialog.Page> pages = new ArrayList<WizardDialog.Page>();
			pages.add(new WizardDialog.Page(new SegyFileSelectPage(settings), "", ""));
			pages.add(new WizardDialog.Page(new SegyFileSelectWidget(settings), "", ""));
			pages.add(new WizardDialog.Page(new SegyImportOptionsPage(settings), "", ""));
			pages.add(new WizardDialog.Page(new SegyImportPage(settings), "", ""));
			pages.add(new WizardDialog.Page(new com.BrasaLin.Windows.Refraction.Import.SegyImportPage(settings), "", ""));
			pages.add(new WizardDialog.Page(new SegyTablePage(RefractionSession.SHOT_TABLE_NAME, settings), "", ""));
			pages.add(new WizardDialog.Page(new SegyTablePage(RefractionSession.RECEIVER_TABLE_NAME, settings), "", ""));

			wizard = new WizardDialog(pages, "", 900, 650);
			wizard.showDialog();
			if (wizard.completed)
			{
				runImport(settings);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** keeps the settings with the session and runs the import on them, with their header dictionary; the project it made is then opened in the session **/
	public static void runImport(SegyImportSettings settings)
	{
		try
		{
			final RefractionSession session = RefractionSession.getInstance();
			settings.save(session.importParameters());
			session.saveParameters();

			SegyImportAction action = new SegyImportAction()
			{
				@Override
				public boolean execute(IProgressMonitor progressMonitor)
				{
					try
					{
						if (!super.execute(progressMonitor))
						{
							return false;
						}
						// the new project opens in the session
						return session.open(outputDirectory);
					}
					catch (Exception e)
					{
						ExceptionMonitor.add(e);
						return false;
					}
				}
			};
			settings.save(action.parameters);
			action.presetSegyDictionary = settings.dictionary;
			session.execute(action);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
