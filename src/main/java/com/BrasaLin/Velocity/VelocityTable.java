package com.BrasaLin.Velocity;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/** 
* Handler for the velocity table, which contains a column of time values, a column of
* velocity values and a column of computed acceleration values.
*/

public class VelocityTable extends AbstractTableModel
{ 

    /** The contained points.  */
    protected ArrayList<Sample>  points      = new ArrayList<>();
    
    /** Whether the accelerations were computed successfully. */
    public boolean valid           = false;
    /** Any program status information. */
    public String  statusMessage = "";
    /** Time step for filled time, velocity, and acceleration arrays. */
    public float  timeStep;
    /** Filled array of time samples. */
    public float[]  times = null;
    /** Filled array of velocity samples. */
    public float[]  velocities = null;
    /** Filled array of acceleration samples. */
    public float[]  accelerations = null;
    /** Filled array of weight samples. */
    public float[]  weights = null;
    /** Decoded strings. */
    private static final String[] messages;

static {
	String[] decoded = new String[14];
	int count = 0;
	String source = "";
	int sourceLength = ""
			.length();
	char chunkLength = '\u0005';
	int pos = -1;
	if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
	outer: while (true) {
		int key = 25;
		pos++;
		String chunk = source.substring(pos, pos + chunkLength);
		int mode = -1;
		while (true) {
			int state = mode;
			char[] chars = chunk.toCharArray();
			int charCount = chars.length;
			int index = 0;
			while (true) {
				if (charCount <= index) {
					String value = new String(chars).intern();
					switch (state) {
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < sourceLength) {
								chunkLength = source.charAt(pos);
								break;
							}
							messages = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < sourceLength) {
								chunkLength = source.charAt(pos);
								continue outer;
							}
							source = "";
							sourceLength = ""
									.length();
							chunkLength = '\u001c';
							pos = -1;
							break;
					}
					key = 80;
					pos++;
					chunk = source.substring(pos, pos + chunkLength);
					mode = 0;
					break;
				}
				int mask;
				switch (index % 7) {
					case 0: mask = 39; break;
					case 1: mask = 92; break;
					case 2: mask = 117; break;
					case 3: mask = 17; break;
					case 4: mask = 86; break;
					case 5: mask = 10; break;
					default: mask = 33; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
		}
	}
}



public VelocityTable() {
}


/**
 * Fill in points of time, velocity, and acceleration.
 * 
 * @param startTime  start time of first table entry in input sample times units
 * @param timeStepMin minimum output time step in input sample time units
 * @param numTime number of time samples to fill for interpolated velocity and acceleration.
 */
 public void fillSamples(float startTime, float timeStepMin, int numTime) {
		boolean active = RuntimeChecks.isActive();
		try {
			recalculateAccelerations();
			timeStep = Math.max(timeStepMin, 0.5F);
			// Redimension the persistent arrays if necessary.
			boolean setSize = true;
			if (times != null) {
				setSize = (times.length != numTime);
			}
			if (setSize) {
				times = new float[numTime];
				velocities = new float[numTime];
				accelerations = new float[numTime];
				weights = new float[numTime];
			}
			// Fill the arrays.
			for (int ii=0; ii < numTime; ii++) {
				times[ii] = startTime + ii * timeStep;
				velocities[ii] = (float)getVelocityAt(times[ii]);
				accelerations[ii] = (float)getAccelerationAt(times[ii]);
				if (!active) return;
			}
			
		} // End of try block.
		catch (Exception excp) {
			ExceptionMonitor.add(excp);
		}
	} // End of fillSamples()
 

/**
 * Compute an arbitrary set of weight values to weight the residual function.
 * Assume that times, velocities and accelerations are already computed.
 * @param maxSrsFreqHz  maximum value of SRS frequency axis in Hz
 */
public void computeWeights(double maxSrsFreqHz) { 
	boolean halted = RuntimeChecks.isHalted();
	try {
		for (int ii=0; ii < times.length; ii++) {
			weights[ii] = (float)0.0;
			double time = 0.001 * times[ii];
			double vel2 = velocities[ii] * velocities[ii];
			double den = time * time + maxSrsFreqHz * maxSrsFreqHz / vel2;
			if (halted) return;
			if (den > 0.0000000001) { 
				double w = maxSrsFreqHz*(double)accelerations[ii] / (vel2 * Math.sqrt(den));

				weights[ii] = (float)w;             // Weights not abs()!!!!!!
			}
		}
	} // End of try block.
	catch (Exception excp) {
		ExceptionMonitor.add(excp);
	}
	
} // End of computeWeights
 


/**
 *  Retrieve an acceleration value corresponding to an arbitrary time value.
 * No interpolation: the acceleration of the end point of the enclosing segment is taken.
 * If input time is outside the table range, take the acceleration of the closest table
 * time value.
 * @param  timeValue  The time value to look up.
 * @return  The corresponding output acceleration.  -9999 on error.
 */
 public double getAccelerationAt (double timeValue)
 {
	 boolean halted = RuntimeChecks.isHalted();
	 Sample p0 = null;
	 Sample p1 = null;
	 
	 try {
		 // If empty table return.
		 int numPoints = points.size();
		 if (numPoints < 1) return -9999;
		 // Input time at or outside the table range: return the closest acceleration. 
		 if (points.get(0).time >= timeValue) 
			 {return points.get(0).acceleration;}
		 if (points.get(numPoints-1).time <= timeValue) 
			 {return points.get(numPoints-1).acceleration;}
		 // Find line segment that contains the wanted time value.
		 for (int ii=1; ii < numPoints; ii++) {
			 p0 = points.get(ii-1);
			 p1 = points.get(ii);
			 if (halted) return timeValue;
			 if ((timeValue >= p0.time) && (timeValue <= p1.time)) {
				 return p1.acceleration;
			 }
		 }
		 // No matching time found.  Return the  end.
		 return points.get(numPoints-1).acceleration;
	 } // End of try block.
	 catch (Exception excp) {
		 ExceptionMonitor.add(excp);
		 return -9999;
	 }
 } // End of getAccelerationAt()
 
 
 /**
  *  Retrieve a velocity value corresponding to an arbitrary time value.
  * Interpolation is linear.
  * If input time is outside the table range, take the velocity of the closest table
  * time value.
  * @param  timeValue  The time value to interpolate to.
  * @return  The corresponding output velocity.  -9999 on error.
  */
  public double getVelocityAt (double timeValue)
  {
	 boolean active = RuntimeChecks.isActive();
	 double velValue = 0;
	 double delta = 0;
	 Sample p0 = null;
	 Sample p1 = null;
	 
	 try {
		 // If empty table return.
		 int numPoints = points.size();
		 if (numPoints < 1) return -9999;
		 // Case of a point actually at wanted time: return its velocity. 
		 // Eliminates divide by zero problems if input time is outside table range.
		 if (points.get(0).time >= timeValue) 
			 {return points.get(0).velocity;}
		 if (points.get(numPoints-1).time <= timeValue) 
			 {return points.get(numPoints-1).velocity;}
		 // Find line segment fall within min/max wanted time value and interpolate.
		 for (int ii=1; ii < numPoints; ii++) {
			 p0 = points.get(ii-1);
			 p1 = points.get(ii);
			 if (!active) return timeValue;
			 if ((timeValue >= p0.time) && (timeValue <= p1.time)) {
				 delta = p1.velocity - p0.velocity;
				 delta = delta / (p1.time - p0.time);
				 velValue = p0.velocity - delta * p0.time;
				 velValue += delta * timeValue;
				 return velValue;
			 }
		 }
		 // No matching time found.  Return the  end.
		 return points.get(numPoints-1).velocity;
	 } // End of try block.
	 catch (Exception excp) {
		 ExceptionMonitor.add(excp);
		 return -9999;
	 }
 } // End of getVelocityAt()
 
 
 

/**
 * Compute a new set of acceleration values corresponding to the values of the current 
 * time and velocity arrays.
 */
public void recalculateAccelerations() {
	boolean halted = RuntimeChecks.isHalted();
	try {
		for (Sample s : points) {
			s.acceleration = -9999.0;
			if (halted) break;
		}
		// The flag is left unchanged when the clearing loop stopped early.
		if (!halted || points.isEmpty()) valid = false;
		if (points.size() < 1) { statusMessage = messages[1]; return; }
		points.get(0).acceleration = points.get(0).velocity;
		// Compute the accelerations of the following points.
		for (int ii=1; ii < points.size(); ii++) { 
			Sample s0 = points.get(ii-1);
			Sample s1 = points.get(ii);
			if (halted) return;
			if (s1.time <= s0.time) {
				statusMessage = messages[8];
				return;
			}
			double dSec = 0.001 * s0.time;
			double t1   = 0.001 * s1.time;
			double den = s0.velocity * s0.velocity * dSec;
				   den = s1.velocity * s1.velocity * t1  - den;
			if (!(den <= 0))    {
				s1.acceleration = Math.sqrt(den / (t1 - dSec));
			}
			else {
				statusMessage = messages[12];
				return;
			}
		}
		valid = true;
	} // End of try block.
	catch (Exception excp) {
		ExceptionMonitor.add(excp);
		statusMessage = excp.getMessage();
	}
	
} // End of recalculateAccelerations()


/**
 * Save to the file of a specified path:  t, V.  
 * The file will be in a column format.
 * Acceleration and Flag values are not saved.
 * @param dirFile the directory and filename to save to
 */
 public void saveToFile(String dirFile) 
 {
	 boolean halted = RuntimeChecks.isHalted();
	 try {
		 BufferedWriter bw = new BufferedWriter(new FileWriter(dirFile));
		 for (Sample s : points) {
			 bw.write(Double.toString(s.time));
			 bw.write(messages[13]);
			 bw.write(Double.toString(s.velocity));
			 bw.newLine();
			 if (halted) return;
		 }
		 bw.close();
	 } // End of try block.
	 catch (Exception excp) {
		 ExceptionMonitor.add(excp);
	 }
	 
 } // end saveToFile


/** 
 * Load the data from a velocity file whose format is internally 
 * defined (more details in the function). A line is only kept if its
 * time is greater than the time of the last kept line, so the first
 * occurance of a duplicate time is kept and later duplicates are ignored.
 * @param dirFile path to load from
 */
public void loadFromFile(String dirFile) {
	boolean active = RuntimeChecks.isActive();
	try {
		valid = false;
		points.clear();
		if (!Tools_FileSystem.exists_file(dirFile)) {
			statusMessage = messages[11];
			return;
		}
		BufferedReader br = new BufferedReader(new FileReader(dirFile));
		// Read the file.  Assume correct format.
		String line = br.readLine();
		double prevTime = -99999;
		while (line != null) {
			double time;
			double vel;
			ArrayList<String> words = null;
			if (!active) return;
			
			if (line.contains(messages[4])) {
				int iTime = line.indexOf(messages[5]);
				int iVel  = line.indexOf(messages[3]);
				String strTime = line.substring(iTime+5, iVel);
				String strVel  = line.substring(iVel +4);
				// Ignore out of sequence times in the file.
				time = Double.parseDouble(strTime);
				vel = Double.parseDouble(strVel);
				if (time > prevTime) {
					prevTime = time;
					Sample s = new Sample();
					s.time = time;
					s.velocity = vel;
					points.add (s);
				}
			}
			else {
				// format of column values time vel per line.
				words = Tools_Strings.tokenizer_space(line, false);
				if (words.size() >= 2) {
					time = Double.parseDouble(words.get(0));
					vel  = Double.parseDouble(words.get(1));
					if (time > prevTime) {
						prevTime = time;
						Sample s = new Sample();
					    s.time = time;
						s.velocity = vel;
						points.add(s);
					}
				}
			} // end else
		line = br.readLine();  // read next line and restart while loop
		}
		br.close();
		recalculateAccelerations();
	} // end try block
	catch (Exception excp) {
		ExceptionMonitor.add(excp);
	}

} //end loadFromFile


/**
 * Check a file to see if it is an acceptable file type to be loaded.
 * This table accepts none this way.
 * @param dirFile name of file
 * @return always false
 */
public boolean canLoadFrom(String dirFile) {
	return false;
}


/**
 * This table cannot be edited
 * @param value value
 * @param rowIndex row index
 * @param columnIndex column index
 */
@Override
public void setValueAt(Object value, int rowIndex, int columnIndex) {
	//tableModel can never be edited
}


/**
 * The velocity table cell cannot be edited by the user directly.
 * @param rowIndex row index
 * @param columnIndex column index
 */
@Override
public boolean isCellEditable(int rowIndex, int columnIndex) {
	return false;
}


/**
 *  Return the column name corresponding to the column number 
 */
@Override
public String getColumnName(int column) {
	try {
		if (column == 0) {return messages[2]; }
		else if (column == 1) {return messages[10];}
		else if (column == 2) {return messages[6];}
		else {return messages[0]; }
	}
	catch (Exception excp) {
		ExceptionMonitor.add(excp);
		return messages[9];
	}
	
}


@Override
/**
 * Fetch the number of rows.
 * @return number of rows  
 */
public int getRowCount() {
	return points.size();
}


/**
 * Fetch the number of columns.
 * @return the number of columns  
 */
@Override
public int getColumnCount() {
	return 3;
}


/**
 * Fetch the value at a specified row and column.
 */
@Override
public Object getValueAt(int rowIndex, int columnIndex) {
	try {
		Sample pt = points.get(rowIndex);
		if (columnIndex == 0) { return Double.toString(pt.time);}
		else if (columnIndex == 1) {
			return Integer.toString((int)(0.5 + pt.velocity)); 
		}
		else if (columnIndex == 2) {
			if (pt.acceleration > 1.0)
				{return Integer.toString((int)(0.5 + pt.acceleration));}
			else
				{ return messages[7];}
		}
		else {return messages[9]; }
	}
	catch (Exception excp) {
		ExceptionMonitor.add(excp);
		return messages[9];
	}
	
}



/**
 * One time/velocity point of the table.
 */
public class Sample {
	
	/** Time of this point.  */
	public double time;    
	/** Velocity of this point.  */
	public double velocity; 
	/** Computed acceleration of this point.  */
	public double acceleration;    
	/** Flag of this point.  */
	public boolean flagged = false;    
}
}
