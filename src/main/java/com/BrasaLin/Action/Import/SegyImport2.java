/*
 * Imports a list of SEG-Y files into a new output folder. It validates a header dictionary and the
 * run parameters, then reads each file in blocks of 2000 traces. Each block goes into one large
 * trace table, into a header table fed through an ensemble loader, and into per-offset bins of
 * trace end times. execute fixes the order: dictionary check, file collection, output name, output
 * folder, table setup, per-file import, then saving the tables, a database with indexes, a
 * settings tree and two bin files. Shared fields carry state between these steps, and each step
 * reports failure by setting errorMessage and hasError and returning false.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.EnsembleTableLoader;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImport2 extends ActionBase {
	
	// Inputs
	protected String rootDir = "";
	protected String outputName = "";
	protected String outputDir = "";
	protected String tracePath = "";
	protected ArrayList<String> fileNames = null;
	protected ArrayList<Segy> segyFiles = new ArrayList<>();
	/**
	 * Sum of traceCount over every readable file, built in collectSegyFiles; the progress percent
	 * divides by it, and collectSegyFiles refuses to continue when it is below 1.
	 */
	protected long totalTraces = 0; // used for progress indicator
	protected long tracesWritten = 0; 
    
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected boolean useSegyHeaders = true;

	// output
	protected Table_Abstract headerTable = new Table_Memory();
	protected EnsembleTableLoader geometry;
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIdColumn;
	protected int fileNameColumn;
	protected int fileDirColumn;
    protected TraceTable_Huge traceTable; 
    /**
     * Total traces the trace table reports as appended across all files; it is saved in the
     * settings tree at the end.
     */
    protected long appendedCount = 0;
    /**
     * Incremented before each file is imported, so the first file gets id 1000 and the second
     * 1001. The same id goes into that file's row of the file table and into the headers of every
     * ensemble read from it.
     */
    protected int ensembleCounter = 999;
    protected long unusedCounter = 999;

    // decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
    	// Fills a fixed table of 62 text constants that the rest of the class reads only by index.
    	// When the data text is empty, every slot gets that same text and the loop does not run.
    	// Otherwise each chunk is read, each character is XORed with key ^ a mask picked by its
    	// position modulo 7, and the result is interned into the next slot.
    	String[] decoded = new String[62];
    	int count = 0;
    	String data = "";
    	int dataLength = "".length();
    	int chunkLength = 11;
    	int position = -1;
    	int key = 115;
    	boolean lastPart = false;
    	if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
    	while (true) {
    		position++;
    		char[] chars = data.substring(position, position + chunkLength).toCharArray();
    		for (int index = 0; index < chars.length; index++) {
    			int mask;
    			switch (index % 7) {
    				case 0:
    					mask = 31;
    					break;
    				case 1:
    					mask = 126;
    					break;
    				case 2:
    					mask = 38;
    					break;
    				case 3:
    					mask = 9;
    					break;
    				case 4:
    					mask = 97;
    					break;
    				case 5:
    					mask = 75;
    					break;
    				default:
    					mask = 62;
    					break;
    			}
    			chars[index] = (char) (chars[index] ^ (key ^ mask));
    		}
    		decoded[count++] = new String(chars).intern();
    		position += chunkLength;
    		// After a chunk, position points at the next length character; the position++ at the
    		// top of the loop then steps past it before the next substring is taken.
    		if (position < dataLength) {
    			// each following chunk is prefixed by its length
    			chunkLength = data.charAt(position);
    			continue;
    		}
    		// The loop ends only after the second block runs out. When the first block ends,
    		// position, length, key and chunk size are reset for the second block.
    		if (lastPart) {
    			STRINGS = decoded;
    			break;
    		}
    		// the second block starts with its own length and key
    		data = "";
    		dataLength = "".length();
    		chunkLength = 13;
    		position = -1;
    		key = 6;
    		lastPart = true;
    	}
    }

    
	/** the key of the SEG-Y files to import (a string list) **/
	public static String filesKey() {
		return STRINGS[44];
	}

	/** the key of the SEG-Y header dictionary file **/
	public static String dictionaryKey() {
		return STRINGS[10];
	}

	/** the key of the folder the output folder is made in **/
	public static String folderKey() {
		return STRINGS[46];
	}

	/** the key of the name of the output folder **/
	public static String nameKey() {
		return STRINGS[30];
	}

	public SegyImport2() {
		super();
		title = STRINGS[1];
		flags = 1024;
	}
	
	@Override
	protected void initialize() {
	}
	
	/**
	 * Needs outputDir and useSegyHeaders to be set already: it creates the trace subfolder under
	 * outputDir and passes the flag to the geometry loader. It also fixes the three file-table
	 * column indexes that importSegyFile writes to.
	 */
	protected boolean prepareOutput() {
		try {
	   		// file table 
	   		fileTable.setName(STRINGS[44]);
	   		
	   		fileIdColumn = fileTable.column_append(STRINGS[57], DataType.Int);
	   		fileNameColumn = fileTable.column_append(STRINGS[19], DataType.Text);
	   		fileDirColumn = fileTable.column_append(STRINGS[4], DataType.Text);

	        tracePath = Tools_FileSystem.confirmSubDirectoryExists(outputDir, STRINGS[26]);
	   		
	        // header table
            headerTable.setName(STRINGS[32]);
            
	        // file geometry table loader
            geometry = new EnsembleTableLoader(headerTable, useSegyHeaders);
            geometry.includeAll = true;
            
            return true;
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        hasError = true;
		}
		
		return false;
	}
	
	/**
	 * Keeps only files whose isFileOK check passes and skips the rest without an error. It fails
	 * only when the kept files hold no traces at all. Each kept file gets the dictionary loaded by
	 * validateSegyDictionary, so that step must run first.
	 */
	protected boolean collectSegyFiles() {
		try {
			
			// validate the file list
	        if (!parameters.stringList_exists(STRINGS[3])) {
	        	errorMessage = STRINGS[25];
	            hasError = true;
	            return false;
	        }
	        
	        // file list
	        fileNames = parameters.stringList_get(STRINGS[44]);
	        
	        // build list of segy files
	        for(String aFileName : fileNames){
	        	Segy aSegyFile = new Segy();
	        	aSegyFile.setFileName(aFileName);
	        	if (aSegyFile.isFileOK()) {
		        	aSegyFile.setSegyDictionary(segyDictionary);
	        		segyFiles.add(aSegyFile);
	        		totalTraces += aSegyFile.traceCount();
	        	}
	        }
	        if (totalTraces < 1) {
	        	errorMessage = STRINGS[27];
	            hasError = true;
	            return false;
	        }
	        
        	return true;
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        hasError = true;
		}
		
		return false;
	}

	/**
	 * Uses outputName, so readOutputName must run first. The root folder must exist and the
	 * combined output folder must not, so an import never writes into an earlier result; execute
	 * creates the folder afterwards.
	 */
	protected boolean resolveOutputDir() {
		try {
	        // output directory
			if (!parameters.string_exists(STRINGS[55])) {
	        	errorMessage = STRINGS[40];
	            hasError = true;
	            return false;
			}
			rootDir = parameters.string_get(STRINGS[46]);

			if (!Tools_FileSystem.exists_path(rootDir)) {
	        	errorMessage = STRINGS[24];
	            hasError = true;
	            return false;
			}
			
			// the output directory must not exist yet
			outputDir = rootDir + "" + this.outputName;
			if (Tools_FileSystem.exists_path(outputDir)) {
	        	errorMessage = STRINGS[20];
	            hasError = true;
	            return false;
			}
				
			return true;
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        hasError = true;
		}
		
		return false;
	}
	
	/**
	 * Reads the header flag (default true) and the dictionary file, then checks required
	 * dictionary entries. Which entries are required depends on the flag: one extra entry when it
	 * is on, two others when it is off. The first failed check sets its own message and stops.
	 */
	protected boolean validateSegyDictionary() {
		try {
	        useSegyHeaders = parameters.bool_get(STRINGS[56], true);

			// segy dictionary
	        if (!parameters.string_exists(STRINGS[48])) {
	        	errorMessage = STRINGS[7];
	            hasError = true;
	            return false;
	        }
	        
	        String fileName = parameters.string_get(STRINGS[10]);
	        this.segyDictionary.setOpenFileName(fileName);
	        if (!this.segyDictionary.isFileNameValid()) {
	        	errorMessage = STRINGS[16];
	            hasError = true;
	            return false;
	        }

	        // check for required fields in the segy dictionary
	        if (!segyDictionary.hasEntry(STRINGS[9], STRINGS[51])) {
	        	errorMessage = STRINGS[49];
	            hasError = true;
	            return false;
	        }
	        
	        if (useSegyHeaders) {
		        if (!segyDictionary.hasEntry(STRINGS[38], STRINGS[32])) {
		        	errorMessage = STRINGS[54];
		            hasError = true;
		            return false;
		        }
	        }
	        else {
		        if (!segyDictionary.hasEntry(STRINGS[32], STRINGS[15])) {
		        	errorMessage = STRINGS[22];
		            hasError = true;
		            return false;
		        }
		        
		        if (!segyDictionary.hasEntry(STRINGS[32], STRINGS[50])) {
		        	errorMessage = STRINGS[18];
		            hasError = true;
		            return false;
		        }
	        }
        
	        if (!segyDictionary.hasEntry(STRINGS[32], STRINGS[41])) {
	        	errorMessage = STRINGS[28];
	            hasError = true;
	            return false;
	        }
	        
	        if (!segyDictionary.hasEntry(STRINGS[32], STRINGS[47])) {
	        	errorMessage = STRINGS[23];
	            hasError = true;
	            return false;
	        }
	        
			return true;
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        hasError = true;
		}
		
		return false;
	}
	
	/**
	 * Rejects a missing name and any name shorter than two characters, so a one-letter name fails.
	 */
	protected boolean readOutputName() {
        try {
	        if (!parameters.string_exists(STRINGS[0])) {
	        	errorMessage = STRINGS[12];
	            hasError = true;
	            return false;
	        }
	        
	        // output name
	        outputName = parameters.string_get(STRINGS[30]);
	        
	        if (outputName.length() > 1) {
	    		return true;
	        }
	        
        	errorMessage = STRINGS[59];
            hasError = true;
            return false;
        }
		catch (Exception e) {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        hasError = true;
		}
		
		return false;
	}

	
	/**
	 * Steps run in this order because each reads fields set by the previous one. A false return
	 * before the folder is created leaves nothing on disk. Failures inside importSegyFile are only
	 * logged and do not stop the file loop.
	 */
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		try {

			if (!validateSegyDictionary()) {
				return false;
			}
			
			if (!collectSegyFiles()) {
				return false;
			}

			if (!readOutputName()) {
				return false;
			}
	        
			if (!resolveOutputDir()) {
				return false;
			}
			
	        // From here on the output folder exists on disk; within this method only the
	        // cancellation branch below removes it.
	        this.outputDir = Tools_FileSystem.confirmSubDirectoryExists(rootDir, outputName);
	        
	        if (!prepareOutput()) {
	        	return false;
	        }
	        
			// Once cancelled is set, the remaining files are skipped; importSegyFile also checks
			// the flag between blocks.
			for(Segy aSegyFile : segyFiles){ 
	        	if (!cancelled) {
	        		importSegyFile(aSegyFile, progressMonitor);
	        	}
	        }
	        
	        // Appending is finished before the cancel check, so the table is closed before its
	        // folder may be deleted.
	        traceTable.finishedAppending(null);
	        
	        // A cancelled run deletes the whole output folder, including traces already written,
	        // and reports failure.
	        if (cancelled) {
	        	Tools_FileSystem.deletePathIfExists(outputDir);
            	errorMessage = STRINGS[60];
                hasError = true;
                return false;
	        }
	        
	        // The appending table is released before a wrapper is opened over the same trace path.
	        traceTable = null;
	        
	        progressMonitor.setMessage_Level1(STRINGS[33]);
	        new TraceTable_Huge_Wrapper(tracePath); // the wrapper is created only for its side effects
	        
	        progressMonitor.setMessage_Level1(STRINGS[21]);
	        
	        // save tables
	        headerTable.saveToPath(outputDir);
	        fileTable.saveToPath(outputDir);
	        
	        String sqlPath = outputDir + STRINGS[37];
	        DatabaseConnection database = JdbcHelper.createForDefaultDriver(false, sqlPath);
	        
			// Times only the creation of the two database tables and their indexes, then prints
			// the elapsed milliseconds.
			long startMillis = System.currentTimeMillis();

	        // load all the tables
	        database.createTable(headerTable);
	        database.createTableIndexes(headerTable, 0);
	        database.createTable(fileTable);
	        database.createTableIndexes(fileTable, 0);
	         
			long endMillis = System.currentTimeMillis();
			System.out.println(STRINGS[42] + Long.toString(endMillis - startMillis));

	        // The dictionary's file name is pointed into the output folder, and the settings tree
	        // records that same path.
	        String dictionarySaveFileName = this.outputDir + STRINGS[45] + Segy_Dictionary.DEFAULT_FILE_NAME;
        	segyDictionary.setFileName(dictionarySaveFileName);

        	ParameterTree settingsTree = new ParameterTree();
            
            Date date = new Date();
            String dateString = date.toString();
            
        	// Settings record the header flag, the header row count, the appended trace count, the
        	// dictionary path and the run's date.
        	settingsTree.bool_put(STRINGS[52], useSegyHeaders);
        	settingsTree.int_put(STRINGS[8], headerTable.row_count());
        	settingsTree.long_put(STRINGS[5], appendedCount);
        	settingsTree.string_put(STRINGS[36], STRINGS[58]);
        	settingsTree.string_put(STRINGS[10], dictionarySaveFileName);
        	settingsTree.string_put(STRINGS[61], dateString);

            String settingsFileName = this.outputDir + STRINGS[13];
            settingsTree.save(settingsFileName);
            
            String binsFileName;
            
            binsFileName = this.outputDir + STRINGS[17];
            // Full bins and sample bins go to separate files in outputDir.
            writeBins(fullBins, STRINGS[29]);
            writeBins(sampleBins, STRINGS[11]);
            
			// success
	        return true;
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
	        errorMessage = e.getMessage();
	        hasError = true;
		}
		
		return false;
	}
	
    /**
     * Accumulates, for one offset range, a trace count and a sum of end times; writeBins prints
     * total / count for each bin.
     */
    protected class Bin {
    	public Bin() {}
    	/**
    	 * Starts at a tiny positive value, so an empty bin averages to 0 / 1e-40 = 0 in writeBins
    	 * instead of dividing by zero.
    	 */
    	public double count = 1e-40;
    	public double offset = (double)0;
    	public double total = (double)0;
    	public double maximum= (double)0;
    };
	/**
	 * Offset range covered by each bin: an offset of 137 falls in bin (int)(137 / 25) = 5.
	 */
	protected double binWidth = (double)25;
	protected ArrayList<Bin> fullBins = new ArrayList<>();
	protected ArrayList<Bin> sampleBins = new ArrayList<>();
	
	/**
	 * Writes a first line with the number of bins and binWidth, then one line per bin in index
	 * order with its average and count. Line k + 1 therefore covers offsets from k * binWidth up
	 * to (k + 1) * binWidth. Write errors are only logged.
	 */
	protected void writeBins(ArrayList<Bin> bins, String fileName) {
		try {
			String path = outputDir + "" + fileName;
			
	        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(path));
	        bufferedWriter.write(Integer.toString(bins.size()));
	        bufferedWriter.write(STRINGS[39]);
	        bufferedWriter.write(Double.toString(binWidth));
	        bufferedWriter.newLine();
	        
        	for(Bin aBin : bins){
        		double avg = aBin.total / aBin.count;
        		bufferedWriter.write(Double.toString(avg));
        		bufferedWriter.write(STRINGS[2]);
        		bufferedWriter.write(Double.toString(aBin.count));
        		bufferedWriter.newLine();
        	}
        	
	        bufferedWriter.close();
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Looks up the header field indexes once per ensemble, then computes each trace's end time.
	 * The end time is the first sample coordinate plus the sample interval times the header's
	 * sample count: a first coordinate of 0, an interval of 4 and 1500 samples give 6000.
	 */
	protected void accumulateBins(Ensemble ensemble) {
		try {
			Tools_Ensemble.findFirstValidSample(ensemble);
			int sampleCountKey = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[31]); 

			int offsetKey = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[43]); 
			int deadFieldKey = ensemble.dictionary().getEntryIndex(STRINGS[9], STRINGS[35]); 
			for(int t=0; t<ensemble.traceCount(); t++) {
				EnsembleTrace trace = ensemble.trace(t);
				FloatArrayWrapper a = trace.data();
				
				int sampleCount = trace.header().getInt(sampleCountKey);
				
				double ms = a.getFirstSampleCoord_WithShifts() + a.getSampleInterval() * sampleCount;
				double offset = trace.header().getDouble(offsetKey);
				int deadField = trace.header().getInt(deadFieldKey);
				
				// filter bad coords
				if (deadField == 1 && sampleCount > 0 && offset >= 0 && ms >= 0) {
					
					int offsetBin = (int)(offset / binWidth);
					
					// make sure there are enough bins for the offset
					while (offsetBin >= fullBins.size()) {
						fullBins.add(new Bin());
					}
					while (offsetBin >= sampleBins.size()) {
						sampleBins.add(new Bin());
					}
					
					Bin theSampleBin = sampleBins.get(offsetBin);
					Bin theBin = fullBins.get(offsetBin);

					// sample bin
					theSampleBin.count += 1;
					theSampleBin.total += ms;

					// full bin
					theBin.count += 1;
					// Full bins add 20 to every end time before summing, so for the same traces
					// their average comes out about 20 above the sample bin's.
					theBin.total = theBin.total + ms + 20;
				}
				
				// go for next trace
			}			
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Stamps the current file id and the block start into the headers, feeds the ensemble to the
	 * geometry loader and the bins, then appends its traces. fileOffset is the index of the
	 * block's first trace, for example 4000 for the third block of a file.
	 */
	protected void appendEnsemble(long fileOffset, Ensemble anEnsemble) {
		try {

			// store the file number in the headers
			Tools_Ensemble.setHeaderValue(anEnsemble, STRINGS[14], STRINGS[6], 0, ensembleCounter, 0);
			
			// record the file offset
			Tools_Ensemble.setHeaderLong(anEnsemble, STRINGS[9], STRINGS[53], 0, fileOffset, 1);

			// accumulate the header info
			geometry.loadEnsemble(anEnsemble);
			
			accumulateBins(anEnsemble);
			
			// create the trace table on the first ensemble
			if (traceTable == null) {
				// The first ensemble appended serves as the template for the trace table, so every
				// later block is appended to a table laid out from it.
				traceTable = new TraceTable_Huge(tracePath, STRINGS[9], anEnsemble, 8);
			}
			
			// add the traces to the table 
			int traceCount = traceTable.appendEnsemble(anEnsemble);
			appendedCount += traceCount;
		}
		catch (Exception e) {
	        // Errors are only logged: that block's traces are missing from the output, but the
	        // import continues.
	        ExceptionMonitor.add(e);
			
		}
		
	}
	
	/**
	 * Adds the file to the file table under the next id. It then reads the file in blocks of 2000
	 * consecutive trace indexes into one reused ensemble, until the file's trace count is passed
	 * or the run is cancelled.
	 */
	protected void importSegyFile(Segy segyFile, IProgressMonitor progressIndicator) {
		try {
			if (cancelled) {
				return;
			}
			
			String segyFileName = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
			File aFile = new File(segyFileName);
			
			ensembleCounter++;
			
			// add the row
			int rowNum = fileTable.row_increment();
			fileTable.putInt(rowNum, fileIdColumn, ensembleCounter);
			fileTable.putString(rowNum, fileNameColumn, aFile.getName());
			fileTable.putString(rowNum, fileDirColumn, aFile.getParent());
			
            Ensemble anEnsemble = new Ensemble();
            final int blocksize = 2000;
            long[] traceIndexes = new long[blocksize];
            
            long traceNum;
            
            segyFile.setSegyDictionary(segyDictionary);
            
            // traceNum steps 0, 2000, 4000 and so on; a file of 4500 traces is read in three
            // blocks, the last asking for indexes 4000 to 5999.
            for(traceNum = 0; traceNum < segyFile.traceCount() && !cancelled; traceNum += blocksize){
            	
            	for(int b=0; b<blocksize; b++) {
            		traceIndexes[b] = traceNum + (long)b;
            	}
				
            	// The reused ensemble is cleared so that each block holds only its own traces.
            	anEnsemble.clearTraces(false);

            	segyFile.populateEnsemble(anEnsemble, traceIndexes, blocksize, true, true);
            	
            	// add the ensemble to the trace table
				if (anEnsemble.traceCount() > 1) {
					appendEnsemble(traceNum, anEnsemble);
				}
        		
        		// update the progress
        		tracesWritten += anEnsemble.traceCount();
        		String message = String.format(STRINGS[34], tracesWritten, headerTable.row_count());
        		progressIndicator.setMessage_Level1(message);
        		// Percent done is 100 * tracesWritten / totalTraces; for example, 3000 of 12000
        		// traces gives 25.
        		progressIndicator.setPercentDone(((double)100 * (double)tracesWritten) / (double)totalTraces);
            }
            
            // give GC a little help
            System.gc();
		}
		catch (Exception e) {
	        ExceptionMonitor.add(e);
		}
	}

}
