/*
 * Stores an ensemble in a binary file and reads it back. write puts the dictionary size and each
 * entry's group, name and type name first, then the trace count, and for each trace its header
 * values in dictionary order, its killed flag, the time of its first kept sample, the interval,
 * the sample count and the samples. read takes the same fields in the same order, so the two
 * methods must change together. Both report errors to ExceptionMonitor and then rethrow them.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Writes ensembles to files and reads them back: the header dictionary, then each trace's
 * header values and the samples that lie in a time window.
 */
public class EnsembleStore
{
	/**
	 * @param path File written
	 * @param ensemble Ensemble written
	 * @param win0 Start time of the samples kept
	 * @param win1 End time of the samples kept (not above win0: to the end of each trace)
	 * @param startIndex Index of the first trace written
	 */
	public void write(String path, Ensemble ensemble, float win0, float win1, int startIndex) throws Exception
	{
		try
		{
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
			try
			{
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				int entries = dictionary.size();
				out.writeInt(entries);
				for (int i = 0; i < entries; i++)
				{
					EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
					out.writeUTF(entry.group);
					out.writeUTF(entry.name);
					// The type name lets read rebuild the type with DataType.valueOf, and it fixes
					// how many bytes each header value takes.
					out.writeUTF(entry.preferredType.name());
				}
				int first = Math.max(0, startIndex);
				// Counts the traces from first to the end; when startIndex is past the last trace
				// this is 0 and no traces follow.
				out.writeInt(Math.max(0, ensemble.traceCount() - first));
				for (int t = first; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					Column_Abstract header = trace.header();
					for (int i = 0; i < entries; i++)
					{
						writeValue(out, header, dictionary.getEntry(i));
					}
					out.writeBoolean(trace.killed);
					// A trace without data gets an empty array, so i1 is -1 and count is 0.
					float[] values = new float[trace.hasData() ? trace.data().length() : 0];
					if (values.length > 0)
					{
						trace.data().copyToArray(values);
					}
					float interval = trace.hasData() ? trace.data().getSampleInterval() : 0.0f;
					float start = trace.hasData() ? trace.data().getFirstSampleCoord_WithShifts() : 0.0f;
					int i0 = 0;
					int i1 = values.length - 1;
					// Without a positive interval the window is ignored and every sample is kept.
					if (interval > 0.0f)
					{
						// Example: start 0, interval 4, win0 10 and win1 30 give i0 = ceil(2.5) =
						// 3 and i1 = floor(7.5) = 7, so 5 samples at times 12 to 28 are kept. When
						// i0 passes i1, count is 0.
						i0 = Math.max(0, (int) Math.ceil((win0 - start) / interval));
						if (win1 > win0)
						{
							i1 = Math.min(i1, (int) Math.floor((win1 - start) / interval));
						}
					}
					int count = Math.max(0, i1 - i0 + 1);
					// The time of the first kept sample is written, not the trace's start, so read
					// puts the kept samples back at their times.
					out.writeFloat(start + i0 * interval);
					out.writeFloat(interval);
					out.writeInt(count);
					for (int k = 0; k < count; k++)
					{
						out.writeFloat(values[i0 + k]);
					}
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// Rethrown after reporting so the caller learns the file is incomplete.
			throw e;
		}
	}

	/** reads an ensemble written by write **/
	public Ensemble read(String path) throws Exception
	{
		try
		{
			Ensemble ensemble = new Ensemble();
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
			try
			{
				int entries = in.readInt();
				int[] index = new int[entries];
				DataType[] types = new DataType[entries];
				for (int i = 0; i < entries; i++)
				{
					String group = in.readUTF();
					String name = in.readUTF();
					types[i] = DataType.valueOf(in.readUTF());
					// Keeps the index addEntry returns, so each value read lands at its entry's
					// position in the new header.
					index[i] = ensemble.dictionary().addEntry(group, name, types[i]);
				}
				int traceCount = in.readInt();
				for (int t = 0; t < traceCount; t++)
				{
					EnsembleTrace trace = ensemble.addTrace();
					for (int i = 0; i < entries; i++)
					{
						readValue(in, trace.header(), index[i], types[i]);
					}
					trace.killed = in.readBoolean();
					float start = in.readFloat();
					float interval = in.readFloat();
					int count = in.readInt();
					float[] values = new float[count];
					for (int k = 0; k < count; k++)
					{
						values[k] = in.readFloat();
					}
					// Data, interval and start are set only when samples were written.
					if (count > 0)
					{
						trace.data().insertArray(values, count);
						trace.data().setSampleInterval(interval);
						trace.data().setFirstSampleCoord(start);
					}
				}
			}
			finally
			{
				in.close();
			}
			return ensemble;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void writeValue(DataOutputStream out, Column_Abstract header, EnsembleHeaderDictionary.Entry entry) throws Exception
	{
		// Short, Int and Bool go as 4-byte ints, Long as 8 bytes, Text as UTF and any other type
		// as a double; readValue must use the same cases.
		switch (entry.preferredType)
		{
		case Long:
			out.writeLong(header.getLong(entry.index));
			break;
		case Short:
		case Int:
		case Bool:
			out.writeInt(header.getInt(entry.index));
			break;
		case Text:
			String text = header.getString(entry.index);
			// A null text is written as empty, so it reads back as an empty string.
			out.writeUTF(text == null ? "" : text);
			break;
		default:
			out.writeDouble(header.getDouble(entry.index));
			break;
		}
	}

	protected void readValue(DataInputStream in, Column_Abstract header, int index, DataType type) throws Exception
	{
		switch (type)
		{
		case Long:
			header.putLong(index, in.readLong());
			break;
		case Short:
		case Int:
		case Bool:
			header.putInt(index, in.readInt());
			break;
		case Text:
			header.putString(index, in.readUTF());
			break;
		default:
			header.putDouble(index, in.readDouble());
			break;
		}
	}
}
