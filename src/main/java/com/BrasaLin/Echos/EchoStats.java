package com.BrasaLin.Echos;

/**
 * The counts of a status run of a sheet against a project table ({@link StatusComputer}).
 */
public class EchoStats {
	/** the rows of the sheet **/
	public int total;
	/** the table rows that the line is recorded for **/
	public int lineCount;
	/** the sheet rows whose table row has the line recorded **/
	public int goodCount;
	/** the sheet rows that matched no table row, or whose table row has another line or none **/
	public int badCount;
}
