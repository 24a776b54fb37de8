// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in reports that no host is available: initializing it fails, and it knows no studies.
package com.BrasaLin.Echos;

/**
 * The session with the Echos host. Without the host, {@link #initialize(XtStringList)} always fails.
 */
public class XtParadigmEnvironment {

	/** the code {@link #initialize(XtStringList)} returns: the host is not there **/
	public static final int NO_HOST = -1;

	protected XtStringList arguments;

	/**
	 * Starts the session with the host.
	 * @param arguments the start arguments handed to the host
	 * @return a failed result, since no host is available
	 */
	public Result initialize(XtStringList arguments) {
		this.arguments = arguments;
		return new Result(NO_HOST, "Echos host not available");
	}

	/**
	 * @return the studies the host knows: none, since no host is available
	 */
	public XtStudyInfoList getStudyInfoList() {
		return new XtStudyInfoList();
	}
}
