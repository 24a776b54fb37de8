package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

/**
 * Compares a sheet with the line recorded in a project table by {@link EchoImporter}, without
 * changing the table.
 */
public class StatusComputer {

	/**
	 * @param table the project table (shots or receivers)
	 * @param sheet the sheet whose rows name the table rows
	 * @param target how sheet rows are matched to table rows; collects the rows that match nothing
	 * @param lineName the name of the line
	 * @param lineText the text of the line in the survey; the name is compared when it is empty
	 * @param columnName the column of the table that holds the recorded line
	 * @return the counts of the comparison
	 * @throws Exception when a table lacks the key column or cannot be read
	 */
	public static EchoStats compute(Table_Abstract table, Table_Abstract sheet, StatusTarget target,
			String lineName, String lineText, String columnName) throws Exception {
		try {
			EchoImporter.checkArguments(table, sheet, target);
			EchoStats stats = new EchoStats();
			target.clearUnknownNames();

			int sheetKey = EchoImporter.keyColumn(sheet, target);
			HashMap<String, Integer> rows = target.indexRows(table, EchoImporter.keyColumn(table, target));
			int column = table.column_exists(columnName) ? table.column_indexOfColumn(columnName) : -1;
			String value = EchoImporter.lineValue(lineName, lineText);

			if (column >= 0) {
				for (int row = 0; row < table.row_count(); row++) {
					if (value.equals(table.getString(row, column))) {
						stats.lineCount++;
					}
				}
			}

			for (int r = 0; r < sheet.row_count(); r++) {
				stats.total++;
				String key = sheet.getString(r, sheetKey);
				String normal = target.normalize(key);
				Integer row = (normal == null) ? null : rows.get(normal);
				if (row == null) {
					if (normal != null) {
						target.addUnknownName(new UnmatchedEntry(key.trim(), r));
					}
					stats.badCount++;
				} else if (column >= 0 && value.equals(table.getString(row, column))) {
					stats.goodCount++;
				} else {
					stats.badCount++;
				}
			}
			return stats;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
