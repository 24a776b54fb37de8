package com.BrasaLin.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

/**
 * Records an Echos line in a project table, for the rows listed on a sheet.
 */
public class EchoImporter {

	/**
	 * Writes the line into the given column of each table row that a sheet row matches. The sheet
	 * rows that match nothing are collected in the target.
	 * @param table the project table (shots or receivers)
	 * @param sheet the sheet whose rows name the table rows
	 * @param target how sheet rows are matched to table rows
	 * @param lineName the name of the line
	 * @param lineText the text of the line in the survey; the name is written when it is empty
	 * @param columnName the column of the table that receives the line; made when missing
	 * @return the counts of the import
	 * @throws Exception when a table lacks the key column or cannot be written
	 */
	public static ImportResult importTable(Table_Abstract table, Table_Abstract sheet, EchoTarget target,
			String lineName, String lineText, String columnName) throws Exception {
		try {
			checkArguments(table, sheet, target);
			ImportResult result = new ImportResult();
			target.clearUnknownNames();

			int sheetKey = keyColumn(sheet, target);
			HashMap<String, Integer> rows = target.indexRows(table, keyColumn(table, target));
			int column = table.column_exists(columnName) ? table.column_indexOfColumn(columnName)
					: table.column_append(columnName, DataType.Text);
			String value = lineValue(lineName, lineText);

			for (int r = 0; r < sheet.row_count(); r++) {
				result.totalCount++;
				String key = sheet.getString(r, sheetKey);
				String normal = target.normalize(key);
				Integer row = (normal == null) ? null : rows.get(normal);
				if (row == null) {
					if (normal != null) {
						target.addUnknownName(new UnmatchedEntry(key.trim(), r));
					}
					result.skippedCount++;
					continue;
				}
				result.matchedCount++;
				if (!value.equals(table.getString(row, column))) {
					table.putString(row, column, value);
					result.updatedCount++;
				}
			}
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * @return the value that records the line: its text, or its name when it has no text
	 */
	static String lineValue(String lineName, String lineText) {
		if (lineText != null && !lineText.isEmpty()) {
			return lineText;
		}
		return lineName == null ? "" : lineName;
	}

	static void checkArguments(Table_Abstract table, Table_Abstract sheet, EchoTarget target) {
		if (table == null || sheet == null) {
			throw new IllegalArgumentException("no table or no sheet");
		}
		if (target == null || target.getKeyColumn().isEmpty()) {
			throw new IllegalArgumentException("no key column chosen");
		}
	}

	static int keyColumn(Table_Abstract table, EchoTarget target) throws Exception {
		int column = table.column_exists(target.getKeyColumn()) ? table.column_indexOfColumn(target.getKeyColumn()) : -1;
		if (column < 0) {
			throw new IllegalArgumentException("table " + table.name() + " has no column " + target.getKeyColumn());
		}
		return column;
	}
}
