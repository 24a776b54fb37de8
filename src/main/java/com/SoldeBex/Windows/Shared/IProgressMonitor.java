package com.SoldeBex.Windows.Shared;

/**
 * Receives the progress of a long task: two levels of messages and the percentage done.
 */
public interface IProgressMonitor {

	void setMessage_Level1(String message);

	void setMessage_Level2(String message);

	void setPercentDone(double percentDone);
}
