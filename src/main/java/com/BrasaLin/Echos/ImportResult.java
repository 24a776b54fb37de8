package com.BrasaLin.Echos;

/**
 * The counts of an import of a sheet into a project table ({@link EchoImporter}).
 */
public class ImportResult {
	/** the rows of the sheet **/
	public int totalCount;
	/** the sheet rows that matched a table row **/
	public int matchedCount;
	/** the matched table rows whose value changed **/
	public int updatedCount;
	/** the sheet rows with no key, or a key that matched nothing **/
	public int skippedCount;
}
