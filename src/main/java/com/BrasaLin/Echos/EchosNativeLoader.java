/*
 * Loads a native library picked by an environment variable, builds a native-backed
 * XtParadigmEnvironment, and opens surveys to read their lines and file records. All state is
 * static and shared: the environment, the first init error, the raw link error, a loaded flag, a
 * ready flag and the user name. initialize (or ensureInitialized, which adds a variable check and
 * an error dialog) must succeed first, because listLines and getFileRecords return null while
 * environment is unset. Every user-facing message, path piece and accepted variable value is read
 * by fixed index from the strings table, which the static initializer builds.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Application.Environment;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Echos.EnvironmentChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class EchosNativeLoader {
	
	/**
	 * Null until initialize succeeds, and reset to null if its native initialize returns a nonzero
	 * code.
	 */
	public static XtParadigmEnvironment environment;
	/**
	 * First exception caught by initialize; once it is set, initialize returns false without
	 * trying again.
	 */
	static Exception initError;
	/**
	 * Keeps the original UnsatisfiedLinkError from System.load, which initialize also wraps into
	 * initError.
	 */
	static UnsatisfiedLinkError linkError;
	static boolean ready;
	static boolean libraryLoaded;
	/**
	 * Written by both the constructor and initialize, so whichever runs last sets the value.
	 */
	static String echosUser;

	public static UnsatisfiedLinkError getLinkError() {
		return linkError;
	}

	public static boolean isLibraryLoaded() {
		return libraryLoaded;}
	
	public static boolean isReady() {
		return ready;
	}
	
	public static String getEchosUser2() {
		
		return echosUser;
	}
	
	public static XtStudyInfoList getStudyInfo() {
		
		if ( environment == null) {return null;}
		
		return environment.getStudyInfoList();}
		
		/**
		 * Opens a survey keyed by the two names joined with no separator ("A" and "B" give "AB"),
		 * throws with the survey state when it is not open, and does not check environment first.
		 */
		public static XtParadigmSurvey openSurvey( String sName, String tName, int permission ) throws Exception {
			
			RefractionSession[] refs = EchosInterfaceJNI.getSessions();
			if ( permission == 1 ) {
				
				long key = 0;
				key += 1;}
			
			String arg = sName + "" + tName;
			
			ArgumentChecker.check(sName, tName);
			
			XtParadigmSurvey mSurvey = new XtParadigmSurvey( arg, permission );
			
			boolean sOpen = mSurvey.isOpen();
			String sState = mSurvey.getState();
			
			if ( sOpen == false ) {
				
				throw new Exception(strings[6] + sName + " " + tName + strings[25] +  sState
						);
			}
			
			try {
			
			if ( sOpen == false ) {
				
				System.out.println(strings[6] + sName + " " + tName);
							
			}
			
		} catch ( Exception err) {
			
			throw err;
		}
			
			int lCount = mSurvey.getLineCount();
			
			for ( int z = 0; z < lCount; z++) {
				
				if ( refs == null) {break ;}
				
				XtLineInfo lItem = mSurvey.getLine( z );
				String lName = lItem.getName();
				long lNum = lItem.getNumber();
			}
			
			return mSurvey;
		}

	/**
	 * Returns null while uninitialized; otherwise it collects every line of the opened survey into
	 * a new list.
	 */
	public static List<XtLineInfo> listLines(String sName, String tName, int permission) throws Exception {
		
		RefractionSession[] refs = EchosInterfaceJNI.getSessions();
		if (environment == null) {return null;}
		
		String arg = sName + "" + tName;
		
		ArgumentChecker.check(sName, tName);
		
		XtParadigmSurvey mSurvey = new XtParadigmSurvey( arg, permission );
		
		boolean sOpen = mSurvey.isOpen();
		String sState = mSurvey.getState();
		
		if ( sOpen == false ) {
			
			throw new Exception(strings[16] + sName + " " + tName + strings[17] +  sState
					);
		}
		
		List<XtLineInfo> lineList = new ArrayList<XtLineInfo>();
		int lCount = mSurvey.getLineCount();
		
		for ( int z = 0; z < lCount; z++ ) {
			
			XtLineInfo lItem = mSurvey.getLine( z );
			String lName = lItem.getName();
			
			try {
				
				if ( refs == null) {break ;}
				lineList.add( lItem );
				
			} catch ( Exception err ) {
				
				throw err;
				
			}
			
		}
		
		return lineList;
	}
	
	/**
	 * Prints each line's name and number while sessions exist, then returns the survey's file
	 * record list and prints its size.
	 */
	public static XtParadigmFileRecList getFileRecords(String sName, String tName, int permission) throws Exception {
		
		RefractionSession[] refs = EchosInterfaceJNI.getSessions();
		if (environment == null) {return null;}

			String arg = sName + "" + tName;
			
			ArgumentChecker.check(sName, tName);
			
			XtParadigmSurvey mSurvey = new XtParadigmSurvey( arg, permission );
			
			boolean sOpen = mSurvey.isOpen();
			String sState = mSurvey.getState();
			
			if ( sOpen == false ) {
				
				throw new Exception(strings[6] + sName + " " + tName + strings[25] +  sState
						);
			}
			
			int lCount = mSurvey.getLineCount();
			
			for ( int z = 0; z < lCount; z++ ) {
				
				if ( refs == null) {break ;}
				
				XtLineInfo lItem = mSurvey.getLine( z );
				String lName = lItem.getName();
				long lNum = lItem.getNumber();
				
				System.out.println(lName);
				System.out.println(lNum);
			}
			
			// Fetched whether or not the line loop broke early.
			XtParadigmFileRecList fRecList = mSurvey.getFileRecList();
			int sCount = fRecList.size();
			
			System.out.println(strings[18] + sCount);
			
			return fRecList;
			
		}

	/**
	 * Its only effect is to overwrite the static echosUser shared by all callers.
	 */
	EchosNativeLoader( String eString ) {
		
		echosUser = eString;
		
	}
	
	static {
		
		// decodes the string table in two parts, each made of length-prefixed chunks
		String[] decoded = new String[36];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// The first chunk's length is preset; every later chunk's length is the character just
		// before it.
		char chunkLength = '=';
		// Starts at -1 because the loop pre-increments, which also skips each length character
		// after the first chunk; with a first length of 3, chars 0 to 2 are read, index 3 holds
		// the next length and that chunk starts at 4.
		int pos = -1;
		int key = 120;
		boolean lastPart = false;
		
		// A zero-length table skips decoding, so every slot holds an empty string rather than
		// null.
		if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
		while ( true ) {
			
			pos++;
			char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
			
			for ( int k = 0; k < chars.length; k++ ) {
				
				int mask;
				// The mask cycles with position mod 7, and positions 5 and 6 share the default;
				// XOR with key^mask undoes itself when applied again.
				switch ( k % 7 ) {
					case 0: mask = 40; break;
					case 1: mask = 80; break;
					case 2: mask = 58; break;
					case 3: mask = 95; break;
					case 4: mask = 25; break;
					default: mask = 113; break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			
			decoded[count++] = new String( chars ).intern();
			pos += chunkLength;
			
			// More data remains, so the next length is read and the loop continues.
			if ( pos < dataLength ) {
				
				chunkLength = data.charAt( pos );
				continue;
			}
			
			// The end of the first part switches to the second part with its own key and first
			// length; the end of the second stops, and more than 36 chunks in total would overflow
			// decoded.
			if ( lastPart ) {break;}
			
			lastPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = '\'';
			pos = -1;
			key = 21;
		}
		
		strings = decoded;
		environment = null;
		initError = null;
		linkError = null;
		libraryLoaded = false;
		ready = false;
	}

	public static boolean isEnvironmentReady() {
		
		if ( environment == null) {return false;}
		return true;}
		
		
		/**
		 * Returns false silently when the variable check fails; when initialization fails it shows
		 * an error dialog whose text starts as strings[24], becomes strings[1] if the library is
		 * not loaded, then strings[14] if not ready (the later test wins), titled with the init
		 * error message or empty.
		 */
		public static boolean ensureInitialized() {
			
			
			boolean envCheck = 
					EnvironmentChecker.checkEnvironmentVariable(
					strings[8]);
			if ( envCheck == false ) {
				
				return false;
			}
			
		boolean echosRead = initialize();
		
		if ( echosRead == false ) {
		
			Exception eError = getInitError();
			boolean eLibrary = isLibraryLoaded();
			boolean eCheck = isReady();
			
			
		String sMessage = strings[24];
		if ( eLibrary == false ) {sMessage = strings[1];}
		if ( eCheck == false ) {sMessage = strings[14];}
			
			String dError = "";
			if ( eError != null) {dError = eError.getMessage();
		}
			
			JOptionPane.showMessageDialog(null, sMessage, dError, JOptionPane.ERROR_MESSAGE);
		
			return false;
		}
		
			
			return echosRead;
		}
		
		/**
		 * Indices are used directly throughout, so reordering the table changes messages, accepted
		 * values and paths.
		 */
		private static final String[] strings;
		
		/**
		 * Returns true at once if an environment exists and false if an earlier error was
		 * recorded; otherwise it resolves the user (running EchosSetup when empty), validates the
		 * platform variable, picks and loads the library, then creates the environment.
		 */
		public static boolean initialize() {
			
			RefractionSession[] refs = EchosInterfaceJNI.getSessions();
			
			if ( initError != null) return false;
			if ( environment != null ) return true;
			
			try {
				
				String eString = SharedApplicationData.singleton().getEchosUser();
				
				// A null user name throws NullPointerException here, which the outer catch records
				// as initError.
				if (eString.equals("")) {
					
					EchosSetup.setup();
				}
				
				eString = SharedApplicationData.singleton().getEchosUser();
				
				if ( eString.equals("")) {
					
					// Returns without setting initError, so a later call tries again; the two
					// variable checks below behave the same.
					JOptionPane.showMessageDialog(null, strings[26], strings[5], JOptionPane.ERROR_MESSAGE);
					
					return false;
				}
				
				String lPath = System.getenv( strings[32]);
				if ( lPath == null ) {
				
				StringBuilder eMessage = new StringBuilder();
				eMessage.append(strings[23]);
				eMessage.append(strings[3]);
				eMessage.append(strings[4]);
				eMessage.append(strings[22]);
				
				JOptionPane.showMessageDialog(null, eMessage.toString(), strings[31], JOptionPane.ERROR_MESSAGE);
				
				return false;
				
				}
				
				boolean pOK = false;
				
				    // Only these five values are accepted.
				    if ( lPath.equals( strings[28] ) ) { pOK = true;}
					
					else if ( lPath.equals( strings[20])) {pOK = true; }
					
					else if ( lPath.equals( strings[30] )) {pOK = true;}
					
					else if ( lPath.equals( strings[19] )) {pOK = true;}
					
					else if ( lPath.equals( strings[35])) {pOK = true;}
					
					else pOK = false;
					
				
				if (!pOK ) {
					
					StringBuilder eMessage = new StringBuilder();
					eMessage.append(strings[34] + lPath + strings[12]);
					
					JOptionPane.showMessageDialog(null, eMessage.toString(), strings[31], JOptionPane.ERROR_MESSAGE);
					
					return false;
				}
				
				String appPath = Environment.getExecuteableDirectory();
				
				String directoryName = strings[15] + lPath + strings[2];
				
				String jPath = appPath + strings[9] + directoryName;
				
				// This value uses a fixed path under the application directory instead of the
				// built directory name.
				if ( lPath.equals( strings[27] )) {jPath = appPath + strings[11]; }
				
				// If this candidate file exists, its absolute path replaces jPath.
				String sCheck = strings[10] + directoryName;
				// the second alternative is only considered when the first platform did not match or no sessions exist
				boolean skipCheck = false;
				// When both comparisons succeed and skipCheck stays false, the later assignment
				// wins.
				if ( lPath.equals( strings[27] )) {sCheck = strings[0] + directoryName;
				skipCheck = refs != null;}
				if ( !skipCheck && lPath.equals( strings[7] ))
					sCheck = strings[21] + directoryName;
				
				File sFile = new File( sCheck );
				if ( sFile.exists()) jPath = sFile.getAbsolutePath();
				
				try {
					
					File pFile = new File( jPath );
					// A missing file becomes an ordinary Exception, so libraryLoaded stays false
					// and the error is recorded.
					if ( !pFile.exists() ) {throw new Exception( strings[29] + jPath);}
					
					System.load( jPath );
				
				} catch ( UnsatisfiedLinkError e ) {
					
					linkError = e;
					String lError = e.getMessage();
					// Wrapped so the outer catch records it as initError.
					throw new Exception( strings[13] + lError);
				}
				
				libraryLoaded = true;
				
				echosUser = eString;
				
				// Assigned before its initialize call, so a failed result must null it; otherwise
				// the next initialize call would return true.
				environment = new XtParadigmEnvironment();
				
				XtStringList argv = new XtStringList();
				
				argv.add( "" );
				argv.add( "" );
				argv.add( "" );
				argv.add( "" );
				
				Result sResult = environment.initialize( argv );
				
				if ( sResult.getCode() != 0 ) {
					
					String sError = sResult.getMessage();
					environment = null;
					
					throw new Exception( strings[33] + sError);
					
				}
				
				// Logged only after a successful native initialize.
				SessionLogger.log( echosUser );
				
				return true;
			}
			
			catch ( Exception e ) {
				
				initError = e;
				return false;
			}
		}
		
		public static Exception getInitError() {
			
			return initError;
		}

		public static String findLineText(int lNum, XtParadigmSurvey mSurvey) throws Exception {
			
			String sName = "";
			RefractionSession[] refs = EchosInterfaceJNI.getSessions();
			
			int lCount = mSurvey.getLineCount();
			
			for ( int k = 0; k < lCount; k++) {
				
				XtLineInfo lItem = mSurvey.getLine( k );
				
				try {
				if ( lItem.getNumber() == lNum) {sName = lItem.getLineText();
									if ( refs != null) {break ;}}
				} catch ( Exception err ) {
					
					throw err;
					
				}
				
				if ( refs == null) {break ;}
				
			}
			
			return sName;
		}
		
	}
