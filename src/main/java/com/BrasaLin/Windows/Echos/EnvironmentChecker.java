/*
 * Checks whether an environment variable is set. If it is not, it shows a message dialog built
 * from the messages table and returns false. A logged exception leaves the result true.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentChecker
{
	/**
	 * Six entries, filled once by the static block below.
	 */
	private static final String [] messages;

	public static boolean checkEnvironmentVariable(String varName)
	{
		boolean retValue = true;
		
		try
		{
			// The variable looked up is the name held in messages[5]; varName is only used in the
			// dialog text.
			String envValue = System.getenv(messages[5]);

			if (envValue == null)
			{
				retValue = false;
				StringBuilder sb = new StringBuilder();
				sb.append(messages[1]);
				// varName is wrapped between messages[0] and messages[3] in the dialog text.
				sb.append(messages[0] + varName + messages[3]);
				sb.append(messages[2]);
				sb.append(messages[4]);
				JOptionPane.showMessageDialog(null, sb.toString());
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		
		return retValue;
	}

	// Decodes the message table: each source holds length-prefixed chunks, XOR-ed with a per-source key and a 7-step mask
	static
	{
		String[] decoded = new String[6];
		int count = 0;
		for (int part = 0; part < 2; part++)
		{
			String source = part == 0 ? "" : "";
			int key = part == 0 ? 115 : 53;
			// Length of the first chunk only. Later lengths are read from the source itself.
			int chunkLength = part == 0 ? '\f' : 'E';
			int pos = 0;
			if (source.isEmpty()) java.util.Arrays.fill(decoded, count, decoded.length, ""); else
			while (true)
			{
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int mask;
					switch (n % 7)
					{
						case 0: mask = 108; break;
						case 1: mask = 122; break;
						case 2: mask = 34; break;
						case 3: mask = 85; break;
						case 4: mask = 54; break;
						case 5: mask = 28; break;
						default: mask = 83; break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= source.length())
					break;
				chunkLength = source.charAt(pos);
				pos++;
			}
		}
		messages = decoded;
	}
}
