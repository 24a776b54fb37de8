/*
 * Builds a tabbed pane of help screens and reports its frame title, name and description to the
 * application frame machinery through ApplicationFrameListener. A static initializer builds a
 * string table once per class load, and both the getters and the constructor read fixed slots from
 * it. The constructor adds five tabs in order: exception monitor, information, reference, a
 * scrollable change-log list, then the delay-time panel.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel2;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;
import com.BrasaLin.Windows.Shared.InformationPanel;
import com.BrasaLin.Windows.Shared.ReferencePanel;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * A tabbed component that groups several information screens
 * for use in the application
 */
public class HelpTabbedPane extends JTabbedPane implements ApplicationFrameListener {

	/**
	 * Eight-entry table read only by fixed index, so the tab labels and frame metadata depend on
	 * slots 0 to 7 keeping their positions.
	 */
	private final static String [] tabNames;

	static {
		// Decode the tab name table chunk by chunk with a rotating XOR mask
		String [] decoded = new String [8];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length ();
		char chunkLength = '\u0015';
		int position = -1;

		// A zero encoded length fills every slot and skips the loop. Otherwise each chunk starts
		// with a character giving its length, and each character is XORed with key ^ mask, where
		// the mask repeats every seven characters. When the first block runs out, decoding moves
		// to a second block with another key.
		if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
		decode:
		while (true) {
			int key = 76;
			position ++;
			String chunk = encoded.substring (position,position + chunkLength);
			// A stage of -1 marks the first block and 0 marks the second, so the checks below
			// decide whether to read another chunk or stop.
			int stage = -1;

			while (true) {
				char [] chars = chunk.toCharArray ();

				for (int loop = 0; loop < chars.length; loop ++) {
					int mask;

					switch (loop % 7) {
						case 0:
							mask = 84;
							break;
						case 1:
							mask = 55;
							break;
						case 2:
							mask = 104;
							break;
						case 3:
							mask = 28;
							break;
						case 4:
							mask = 123;
							break;
						case 5:
							mask = 4;
							break;
						default:
							mask = 117;
							break;
					}

					chars [loop] = (char)(chars [loop] ^ (key ^ mask));
				}

				decoded [count ++] = new String (chars).intern ();
				position += chunkLength;

				if (stage == 0) {
					if (position >= encodedLength) {
						break decode;
					}
					chunkLength = encoded.charAt (position);
				} else {
					if (position < encodedLength) {
						chunkLength = encoded.charAt (position);
						continue decode;
					}

					// switch over to the second encoded block
					encoded = "";
					encodedLength = "".length ();
					chunkLength = '\n';
					position = -1;
				}

				key = 73;
				position ++;
				chunk = encoded.substring (position,position + chunkLength);
				stage = 0;
			}
		}

		tabNames = decoded;
	}

	@Override
	public String getFrameTitle () {
		return (tabNames [4]);
	}

	@Override
	public String getFrameName () {
		return (tabNames [2]);
	}

	@Override
	public String getFrameDescription () {
		return (tabNames [3]);
	}

	@Override
	public boolean isFrameEnabled () {
		return (true);
	}

	public HelpTabbedPane () {
		super ();

		try {
			addTab (tabNames [7],new ExceptionMonitorPanel ());
			addTab (tabNames [5],new InformationPanel ());
			addTab (tabNames [0], new ReferencePanel ());

			// The list uses the change-log singleton's own model, so entries added there later
			// appear in this tab without rebuilding it.
			DefaultListModel<String> listModel = ChangeLog_Flatirons.singleton ().getListModel ();
			JList<String> jlist = new JList<>();

			jlist.setModel (listModel);

			JScrollPane tpscroller = new JScrollPane ();

			tpscroller.getViewport().setView (jlist);
			addTab (tabNames [6], tpscroller);

			addTab (tabNames [1],new DelayTimePanel2 ());

		} catch (Exception exc) {
			// A failure partway through keeps the tabs added so far; the exception is printed and
			// not rethrown.
			exc.printStackTrace ();
		}
	}
}
