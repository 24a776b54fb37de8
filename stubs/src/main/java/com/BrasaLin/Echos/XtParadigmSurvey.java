// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in never opens: without the host there is no survey, no line and no file record.
package com.BrasaLin.Echos;

/**
 * A survey of the Echos host, opened by its connection name. Without the host the survey stays
 * closed, and {@link #getState()} tells why.
 */
public class XtParadigmSurvey {

	protected String connection;
	protected int permission;
	protected String state;

	/**
	 * Tries to open a survey.
	 * @param connection the connection name of the survey
	 * @param permission the access asked for
	 */
	public XtParadigmSurvey(String connection, int permission) {
		this.connection = connection;
		this.permission = permission;
		this.state = "Echos host not available: " + connection;
	}

	/**
	 * @param connection the connection name of a survey
	 * @param user the user to connect as
	 * @return true when the survey can be reached: never, since no host is available
	 */
	public static boolean canConnect(String connection, String user) {
		return false;
	}

	/** @return false: without the host no survey opens **/
	public boolean isOpen() {
		return false;
	}

	/** @return why the survey is not open **/
	public String getState() {
		return state;
	}

	/** @return the number of lines of the survey: none while it is not open **/
	public int getLineCount() {
		return 0;
	}

	/**
	 * @param index the index of a line, below {@link #getLineCount()}
	 * @return the line
	 */
	public XtLineInfo getLine(int index) {
		throw new IndexOutOfBoundsException("line " + index + " of " + getLineCount());
	}

	/** @return the file records of the survey: none while it is not open **/
	public XtParadigmFileRecList getFileRecList() {
		return new XtParadigmFileRecList();
	}
}
