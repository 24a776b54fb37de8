package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ComponentRegistry;

//========================================================================
//
//		TomographyWindow
//
//========================================================================
public class TomographyWindow extends ComponentRegistry implements ApplicationFrameListener
{
//------------------------------------------------------------------------
//		getTitle
//------------------------------------------------------------------------
@Override
public String getFrameTitle()
{
return(strings[10]);
}

//------------------------------------------------------------------------
//		getDescription
//------------------------------------------------------------------------
@Override
public String getFrameDescription()
{
return(strings[6]);
}

//------------------------------------------------------------------------
//		getKey
//------------------------------------------------------------------------
@Override
public String getFrameName()
{
return(strings[8]);
}

//------------------------------------------------------------------------
//		isAvailable
//------------------------------------------------------------------------
@Override
public boolean isFrameEnabled()
{
return(true);
}

//------------------------------------------------------------------------
//		TomographyWindow
//------------------------------------------------------------------------
public TomographyWindow()
{
super(2000);

}

//------------------------------------------------------------------------
//		applySourceCorrection
//------------------------------------------------------------------------
@Override
public void applySourceCorrection()
{
String[] noname = TomographyText.getGuard();
try {
	int tcount = ensemble.traceCount();
	if(tcount < 1) return;

	RefractionSession session = RefractionSession.getInstance();
	TomographyModel tomo = session.getTomographyModel();

	if(tomo == null) return;

	HashMap_Integers<TomographyModel.Entry> hm = tomo.shotEntries;

	EnsembleHeaderDictionary dict = ensemble.dictionary();
	int loc = dict.getEntryIndex(strings[2],strings[1]);
	HashMap_Integer shotMap = session.shotIndexMap();
	Table_Abstract table = session.shotTable();
	int column = table.column_indexOfColumn(strings[3]);

	for(int i=0; i<ensemble.traceCount(); i++) {
		EnsembleTrace trace = ensemble.trace(i);
		
		int keyIdx = shotMap.get(trace.key);
	
		double db = trace.header().getDouble(loc);
		if(noname == null) return;
		if((db > -3000.0)
		&&(db < 3000.0)) { 
			table.putDouble(keyIdx,column,db);
			getDatabaseConnection().updateDouble(strings[7],strings[3],trace.key,db);
			} 
		}

	tomo.updateShots();
	}
catch(Exception _e) {
	ExceptionMonitor.add(_e);
	}

}

//------------------------------------------------------------------------
//		applyReceiverCorrection
//------------------------------------------------------------------------
@Override
public void applyReceiverCorrection()
{
String[] noname = TomographyText.getGuard();
try {
	int tcount = ensemble.traceCount();
	if(tcount < 1) return;

	RefractionSession session = RefractionSession.getInstance();
	TomographyModel tomo = session.getTomographyModel();

	if(tomo == null) return;

	HashMap_Integers<TomographyModel.Entry> hm = tomo.receiverEntries;

	EnsembleHeaderDictionary dict = ensemble.dictionary();
	int loc = dict.getEntryIndex(strings[0],strings[5]);
	HashMap_Integer recvrMap = session.receiverIndexMap();
	Table_Abstract table = session.receiverTable();
	int column = table.column_indexOfColumn(strings[9]);

	for(int i=0; i<ensemble.traceCount(); i++) {
		EnsembleTrace trace = ensemble.trace(i);
		
		int keyIdx = recvrMap.get(trace.key);
	
		double db = trace.header().getDouble(loc);
		if(noname == null) return;
		if((db > -3000.0)
		&&(db < 3000.0)) { 
			table.putDouble(keyIdx,column,db);
			getDatabaseConnection().updateDouble(strings[4],strings[3],trace.key,db);
			} 
		}

	tomo.updateReceivers();
	}
catch(Exception _e) {
	ExceptionMonitor.add(_e);
	}
	
}


private static final String[] strings;

//------------------------------------------------------------------------
//		decodes the string table once at class load
//------------------------------------------------------------------------
static {
	String[] decoded = new String[11];
	int count = 0;
	String source = "";
	int sourceLength = "".length();
	char chunkLength = '\u0005';
	int pos = -1;
	if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
	outer: while (true) {
		int seed = 105;
		pos++;
		String chunk = source.substring(pos, pos + chunkLength);
		int stage = -1;
		while (true) {
			char[] chars = chunk.toCharArray();
			int charCount = chars.length;
			for (int idx = 0; idx < charCount; idx++) {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 57;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 91;
						break;
					case 5:
						mask = 70;
						break;
					default:
						mask = 72;
						break;
					}
				chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
				}
			String value = new String(chars).intern();
			decoded[count++] = value;
			pos += chunkLength;
			if (stage == 0) {
				if (pos < sourceLength) {
					chunkLength = source.charAt(pos);
					}
				else {
					break outer;
					}
				}
			else {
				if (pos < sourceLength) {
					chunkLength = source.charAt(pos);
					continue outer;
					}
				source = "";
				sourceLength = "".length();
				chunkLength = '\u0014';
				pos = -1;
				}
			seed = 79;
			pos++;
			chunk = source.substring(pos, pos + chunkLength);
			stage = 0;
			}
		}
	strings = decoded;
	}
}
