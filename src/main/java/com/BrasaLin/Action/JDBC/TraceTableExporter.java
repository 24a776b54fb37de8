package com.BrasaLin.Action.JDBC;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableExporter extends ActionBase {
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[9];
		int count = decode("", '\r', 89, decoded, 0);
		decode("", '\u000e', 56, decoded, count);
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
				return 1;
			case 1:
				return 124;
			case 2:
				return 73;
			case 3:
				return 8;
			case 4:
				return 13;
			case 5:
				return 11;
			default:
				return 78;
		}
	}

	public TraceTableExporter() { 
		enabled=true;
		title=STRINGS[4];
		showDialog=false;
		flags=512;
		if (RefractionSession.getFlags()!=null) {
			TraceTableJdbcLoader.setArguments(new String[3]);
		}
	}
	
	@Override protected void initialize(){}
	
    @Override public boolean execute(IProgressMonitor progressMonitor){
    	try {
    		RefractionSession session = RefractionSession.getInstance();
    		session.getData().traceTable();
    		String file = session.projectPath() + STRINGS[7];
    		Tools_FileSystem.deletePathIfExists(file);
    		String path_out = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(), STRINGS[0]);
    		path_out += STRINGS[2];
    		
    		
    	    exportTable(progressMonitor);

    	}
        catch (Exception es) {
			ExceptionMonitor.add(es);
			errorMessage=es.getMessage();
			hasError=true;
			return false;
      	}   	
    	return true;
    } 
    
    
    protected boolean exportTable(IProgressMonitor progressMonitor){
    	try {
	      String[] args=TraceTableJdbcLoader.getArguments();
		  progressMonitor.setMessage_Level1(STRINGS[1]);	
	  	  RefractionSession session = RefractionSession.getInstance();
		  ITraceTable traceTable=session.getData().traceTable();
		  String s=com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(session.projectPath(),STRINGS[5]);
		  s+=STRINGS[6];
		  BufferedWriter out = new BufferedWriter(new FileWriter(s));
	
			// header line with the column names
			header: {
				for (int b=0; b<traceTable.column_count(); b++) {
					if (args!=null) break header;
					if (b>=1)
						out.write(STRINGS[3]);
					out.write(traceTable.column_name(b));
				}
				out.newLine();
			}
			long l; for (l=0; l<traceTable.row_count(); l++) {
				if (args!=null) return false;
	  	  	    int b; for (b=0; b<traceTable.column_count(); b++) {  
	                		if (b>=1)
	                		   out.write(STRINGS[8]);
	                				out.write(traceTable.getString(l, b));
		  	    }
	            	out.newLine();
	                if (l % 1000 == 0L) {
	             	   	progressMonitor.setPercentDone(100.0D * l/(traceTable.row_count()+1));
	             	   
	                 }
			}
			out.close();
			return true;
		}		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			super.errorMessage=e.getMessage();
			hasError=true;
			return false;
		}
    }
}
