package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.EchosTraceSource;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.EchoSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;

import java.util.ArrayList;

/**
 * The settings the pages of the Echos import wizard fill: the survey connection, the selected
 * lines and their trace headers, and the import options it shares with the SEG-Y import.
 */
public class ImportModel extends SegyImportSettings {

	/** the first part of the survey's connection name **/
	public String pipeName = "";
	/** the second part of the survey's connection name **/
	public String probeName = "";
	/** the access asked for when opening the survey **/
	public int hostId;
	/** the open survey, or null **/
	public XtParadigmSurvey survey;
	/** the indices of the selected lines in the survey, or null before a selection **/
	public int[] selectedLines;
	/** the trace header XML of each selected line **/
	public ArrayList<String> traceHeaders;
	/** the traces of the last line checked **/
	public EchosTraceSource traceData;
	/** the import mode **/
	public String mode = "";
	/** the lowest gain **/
	public float gainMin;
	/** the SEG-Y files to import **/
	public ArrayList<String> fileNames = new ArrayList<String>();
	/** the Echos line the traces go to: survey, line index and names **/
	public EchoSettings settings = new EchoSettings();
	/** the row axis of the imported traces: its header name, count and spacing **/
	public HeaderField rowSettings = new HeaderField();
	/** the column axis of the imported traces: its header name, count and spacing **/
	public HeaderField columnSettings = new HeaderField();
	/** the data file whose fields the header rows choose from, or null before one is chosen **/
	public PecosDataFile dataFile;

	protected static int errorCount;

	/** @return how many times a line check failed **/
	public static int getErrorCount() {
		return errorCount;
	}

	public static void setErrorCount(int count) {
		errorCount = count;
	}
}
