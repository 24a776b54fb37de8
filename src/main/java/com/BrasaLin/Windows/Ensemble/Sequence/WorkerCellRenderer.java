package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 *******************************************************************************
 * @class WorkerCellRenderer
 * @brief renders list entries holding ensemble workers
 *******************************************************************************
 */
public class WorkerCellRenderer
	implements ListCellRenderer
{
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[2];
		decode(strings, 0, "", '\u0005', 112);
		STRINGS = strings;
	}

	// each entry is a run of chars whose length is stored in the char before it; the first length is passed in
	private static int decode(String[] target, int count, String encoded, char firstLength, int key)
	{
		int length = firstLength;
		int pos = 0;
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while(true)
		{
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			target[count++] = new String(chars).intern();
			pos += length;
			if(pos >= encoded.length())
				return count;
			length = encoded.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index)
	{
		switch(index % 7)
		{
			case 0:		return 70;
			case 1:		return 42;
			case 2:		return 32;
			case 3:		return 88;
			case 4:		return 82;
			case 5:		return 32;
			default:	return 26;
		}
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object o, int index, boolean isSelected, boolean cellHasFocus)
	{
		try
		{
			if (!(o instanceof EnsembleWorker_Base))
				return new JLabel(STRINGS[1]);

			EnsembleWorker_Base worker = (EnsembleWorker_Base) o;
			JLabel label = new JLabel(worker.getTitle());
			label.setOpaque(true);
			label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			label.setEnabled(worker.isEnabled());
			return label;
		}
		catch(Exception e)							{ e.printStackTrace();	return new JLabel(STRINGS[0]); }
	}


}
