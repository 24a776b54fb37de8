package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

public class TraceTableJdbcLoader extends ActionBase {
	private static String[] arguments=null;
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[11];
		int count = decode("", '\u0005', 9, decoded, 0);
		decode("", '\u0007', 22, decoded, count);
		STRINGS = decoded;
	}

	// Entries are XOR-encoded; every entry after the first is preceded by a char holding its length.
	private static int decode(String encoded, int length, int key, String[] target, int index) {
		int pos = 0;
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
		while (true) {
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (key ^ mask(n % 7)));
			}
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= encoded.length()) {
				return index;
			}
			length = encoded.charAt(pos);
			pos++;
		}
	}

	private static int mask(int position) {
		switch (position) {
			case 0:
				return 29;
			case 1:
				return 99;
			case 2:
				return 95;
			case 3:
				return 111;
			case 4:
				return 66;
			case 5:
				return 113;
			default:
				return 71;
		}
	}

	public TraceTableJdbcLoader() {
		super();
		enabled=true;
		title=STRINGS[2];
		showDialog=false;
		flags=512;
		if (getArguments()!=null) {
			RefractionSession.setFlags(new int[5]);
		}
	}

	@Override protected void initialize(){};

	@Override public boolean execute(IProgressMonitor progressMonitor){
		String[] args=getArguments();
		try {
			String cmdlin = parameters.string_get(STRINGS[8], "");
			ArrayList<String> tokens = Tools_Strings.tokenizer_improved(cmdlin, '=');
			if (tokens.size()<2) {
				return (false);
			}
			String namecol = Tools_Strings.removeSpace(tokens.get(0));
			System.out.println(STRINGS[7]+namecol);
			RefractionSession session = RefractionSession.getInstance();
			ITraceTable traceTable = session.getData().traceTable();
			if (!traceTable.column_exists(namecol)) {
				System.out.println(STRINGS[6]+namecol);
				return false;
			}
			progressMonitor.setMessage_Level1(STRINGS[3]);
			Table_Abstract table=new Table_Memory();
			table.setName(STRINGS[4]);
			long firstRow=0;
			int blockSize=5000;
			String updateSql=STRINGS[5]+cmdlin;
			String querySql=STRINGS[9]+namecol+STRINGS[1];
			// the trace table is processed in blocks of blockSize rows
			while (firstRow < traceTable.row_count()) {
				if (args!=null) return cancelled;
				if (cancelled) return true;
				progressMonitor.setPercentDone(100.0D * firstRow / traceTable.row_count());
				table.row_clear(false); 
				traceTable.populateTable(table, firstRow, blockSize);
				DatabaseConnection connection = JdbcHelper.createForDefaultDriver(true,STRINGS[10]);
				connection.createTable(table);
				connection.exportInsertStatements(table, 0);
				connection.executeUpdate(updateSql);
				Table_Abstract tb = connection.queryTable(STRINGS[0], querySql, blockSize+1000);
				int source = traceTable.column_indexOfColumn(namecol);
				DataType ty = traceTable.column_type(source);
				int dest = tb.column_indexOfColumn(namecol);
				int rowCount=tb.row_count();
				for (int i=0; i<rowCount; i++) {
					if (ty==DataType.Float||ty==DataType.Float) {
						float value = tb.getFloat(i, dest);
						traceTable.putFloat(firstRow+i, source, value);
					} else {
						int value = tb.getInt(i, dest);
						traceTable.putInt(firstRow+i, source, value);
					}
				}
				connection.dropTable(STRINGS[0]);
				connection.close();
				connection=null;
				System.gc();
				System.gc();
				System.gc();
				firstRow+=blockSize;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			super.errorMessage=e.getMessage();
			hasError=true;
			return false;
		}
	}

	public static void setArguments(String[] arguments){
		TraceTableJdbcLoader.arguments = arguments;
	}

	public static String[] getArguments(){
		return arguments;
	}
}
