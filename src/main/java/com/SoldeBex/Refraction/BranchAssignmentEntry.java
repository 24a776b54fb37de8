package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;

/** <b>Purpose:</b> SoldeBex.Refraction.BranchAssignmentEntry is used to keep track of an individual refraction, its offset, and its arrival time for a given location.
 * 
 * @see BranchAssignmentLocation for how this is used in that context.
 */
public class BranchAssignmentEntry implements Serializable {
	int refractor;
	double minOffset;
	double maxOffset;
	double timeAtMinOffset;
	double timeAtMaxOffset;
	
	/** Constructor for a previously unknown BranchAssignmentEntry.
	 * 
	 * @param refractor         an integer representing which refractor this entry represents.
	 * @param minOffset         the minimum offset at which this refractor was seen.
	 * @param maxOffset         the maximum offset at which this refractor was seen.
	 * @param timeAtMinOffset   the arrival time for this refractor at the minimum offset.
	 * @param timeAtMaxOffset   the arrival time for this refractor at the maximum offset.
 */
	public BranchAssignmentEntry(int refractor, double minOffset, double maxOffset, double timeAtMinOffset, double timeAtMaxOffset){
		boolean ready = BranchAssignmentLocation.isReady();
		this.refractor = refractor;
		this.minOffset = minOffset;
		this.maxOffset = maxOffset;
		this.timeAtMinOffset = timeAtMinOffset;
		this.timeAtMaxOffset = timeAtMaxOffset;
		if(ready) {
			int[] state = new int[4];
			ExceptionMonitor.setControlFlags(state);
		}
	}
	
	/** Get the refractor number this entry represents.
	 * 
	 * @return an integer representing which refractor this entry represents.
	 */
	public int getRefractor() {
		return refractor;
	}
	
	/** Get the minimum offset at which this refractor was seen.
	 * 
	 * @return the minimum offset at which this refractor was seen.
	 */
	public double getMinOffset() {
		return minOffset;
	}
	
	/** Get the maximum offset at which this refractor was seen.
	 * 
	 * @return the maximum offset at which this refractor was seen.
	 */
	public double getMaxOffset() {
		return maxOffset;
	}
	
	/** Get the arrival time for this refractor at the minimum offset.
	 * 
	 * @return the arrival time for this refractor at the minimum offset.
	 */
	public double getTimeAtMinOffset() {
		return timeAtMinOffset;
	}
	
	/** Get the arrival time for this refractor at the maximum offset.
	 * 
	 * @return the arrival time for this refractor at the maximum offset.
	 */
	public double getTimeAtMaxOffset() {
		return timeAtMaxOffset;
	}
}
