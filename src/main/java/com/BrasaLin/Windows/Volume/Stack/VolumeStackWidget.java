/*
 * Builds a tabbed container for the current volume project, with a VolumeStackPanel tab and a
 * stack-trace table tab. Both tabs share one VolumeData created from the project description. Any
 * construction failure goes to ExceptionMonitor, and tabs not yet added stay absent.
 */
package com.BrasaLin.Windows.Volume.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.JDBC.TableTabs;

import javax.swing.JTabbedPane;

public class VolumeStackWidget extends LinearLayoutWidget {

	protected VolumeData volume;

	protected JTabbedPane tabbedPane;

	protected TableTabs stackTable;

	protected VolumeStackPanel panel;

	public VolumeStackWidget() {
		super(Direction.Vertical, 0, null);
		tabbedPane = new JTabbedPane();
		try {
			String description = VolumeProject.getInstance().description;
			// Created first because both the table tab and the panel are built from it.
			volume = new VolumeData(description);

			addComponent(tabbedPane, 10);
			// Binds the table view to the volume's database with the StackTraceTable source type.
			stackTable = new TableTabs(volume.getDatabase(), labels[0], DataSourceType.StackTraceTable);

			panel = new VolumeStackPanel(volume);

			// The panel is added first, so it is the initially shown tab.
			tabbedPane.addTab(labels[1], panel);
			tabbedPane.addTab(labels[2], stackTable);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Holds three entries: one argument for the table view and two tab titles.
	 */
	private static final String[] labels;

	// Decodes the packed label strings.
	static {
		// Uses the same chunked scheme as a single part with a fixed seed of 15.
		String[] result = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = 5;
		int pos = -1;
		if (packedLength == 0) java.util.Arrays.fill(result, ""); else
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int key;
				switch (k % 7) {
				case 0: key = 39; break;
				case 1: key = 42; break;
				case 2: key = 110; break;
				case 3: key = 11; break;
				case 4: key = 40; break;
				case 5: key = 87; break;
				default: key = 37; break;
				}
				chars[k] = (char) (chars[k] ^ (15 ^ key));
			}
			result[count++] = new String(chars).intern();
			// The next chunk length comes from the character after the current chunk; running past
			// the end stops decoding.
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			break;
		}
		labels = result;
	}
}
