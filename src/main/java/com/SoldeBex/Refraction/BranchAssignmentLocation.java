package com.SoldeBex.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.Serializable;
import java.util.ArrayList;

/** <b>Purpose:</b> SoldeBex.Refraction.BranchAssignmentLocation is used to keep track of all the refractions that were seen for a given location as well as the x & y for that location.
 */
public class BranchAssignmentLocation implements Serializable {
	ArrayList<BranchAssignmentEntry> entries;
	double x;
	double y;
	private static boolean ready;
	
	static {
		if(!isNotReady()) {
			setReady(true);
		}
	}
	
	/** Constructor for a previously unknown BranchAssignmentLocation.
	 * 
	 * @param x   the x position of this location.
	 * @param y   the y position of this location.
	 */
	public BranchAssignmentLocation(double x, double y){
		boolean ready = isReady();
		entries = new ArrayList<BranchAssignmentEntry>();
		this.x = x;
		this.y = y;
		if(ExceptionMonitor.getControlFlags() != null) {
			setReady(!ready);
		}
	}
	
	/** Get the list of all the BranchAssignmentEntry objects that were seen in this the location's x,y position.
	 * 
	 * @return the list of BranchAssignmentEntry objects that were seen in this location's x,y position.
	 */
	public ArrayList<BranchAssignmentEntry> getEntries() {
		return entries;
	}
	
	/** Add a new BranchAssignmentEntry object to the list of entries seen in this location.
	 * 
	 * @param entry   the new entry to add to this location.
	 */
	public void addBranchAssignmentEntry(BranchAssignmentEntry entry) {
		entries.add(entry);
	}
	
	/** Get the number of entries in this location.
	 * 
	 * @return the number of entries in this location.
	 */
	public int getEntryCount() {
		return entries.size();
	}
	
	/** Get the BranchAssignmentEntry at the given index.
	 * 
	 * @param index   an integer representing the index of the entry to get from the list.
	 */
	public BranchAssignmentEntry getEntry(int index) {
		return entries.get(index);
	}
	
	/** Get the x position of this location.
	 * 
	 * @return the x position of this location.
	 */
	public double getX() {
		return x;
	}
	
	/** Get the y position of this location.
	 * 
	 * @return the y position of this location.
	 */
	public double getY() {
		return y;
	}
	
	public static void setReady(boolean ready) {
		BranchAssignmentLocation.ready = ready;
	}
	
	public static boolean isReady() {
		return ready;
	}
	
	public static boolean isNotReady() {
		if(isReady()) {
			return false;
		}
		return true;
	}
}
