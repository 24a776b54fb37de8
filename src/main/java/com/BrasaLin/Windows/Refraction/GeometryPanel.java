/*
 * Tabs of the project's geometry tables, built by TableTabs from the session's database
 * connection, plus one added tab. That tab is a split pane with the definition list on the left
 * and, on the right, a GeometryTabbedPane for the name the list reports. The frame name,
 * description and title come from the static strings table, which is filled once when the class
 * loads.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Geometry.GeometryListPanel;
import com.BrasaLin.Windows.Geometry.GeometryTabbedPane;
import com.BrasaLin.Windows.JDBC.TableTabs;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JSplitPane;

/**
 * The project's geometry tables, and one more tab with the ASCII geometry definitions: the list of
 * definitions, and the tabs of the one picked (GeometryTabbedPane) beside it.
 */
public class GeometryPanel extends TableTabs implements ApplicationFrameListener, GenericObjectListener.Listener {

	protected GeometryListPanel geometryList;
	protected JSplitPane geometrySplit;

	@Override
	public boolean isFrameEnabled() { return true; }

	public GeometryPanel() {
		// The static initializer has already run at this point, so strings[0] is set when it is
		// passed to TableTabs.
		super(RefractionSession.getInstance().getDatabaseConnection(), strings[0], DataSourceType.Geometry);
		try {
			geometryList = new GeometryListPanel(this);
			// The right side is empty until the list first reports a name.
			geometrySplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, geometryList, null);
			addTab("", geometrySplit);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** opens the definition picked, created or edited in the list **/
	@Override
	public void handleGenericObjectListener(Object source, Object value) {
		try {
			if (source == geometryList && geometryList.selectedName != null && geometryList.selectedName.length() > 0) {
				// Each report builds a new GeometryTabbedPane in place of the old one. A null or
				// empty name is ignored, and the value argument is not used.
				geometrySplit.setRightComponent(new GeometryTabbedPane(geometryList.selectedName));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public String getFrameName() { return strings[2]; } 

	@Override
	public String getFrameDescription() { return strings[3]; } 

	@Override
	public String getFrameTitle() { return strings[1]; } 

	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[4];
		// The first call returns how many slots it filled; the second call continues from that
		// slot.
		int count = unpack("", 8, 32, decoded, 0);
		unpack("", 37, 28, decoded, count);
		strings = decoded;
	}

	/**
	 * Reads the first part as firstLength chars. After that, each further part is preceded by one
	 * char whose code is that part's length, and reading stops at the end of packed. With an empty
	 * packed string, every slot from count to the end is filled with an empty string and
	 * target.length is returned.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int length = packed.length();
		int position = 0;
		int partLength = firstLength;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true) {
			target[count++] = decode(packed.substring(position, position + partLength), key);
			position += partLength;
			if (position >= length) {
				return count;
			}
			partLength = packed.charAt(position);
			position++;
		}
	}

	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			// XOR with the same value restores the input, so applying decode twice gives back the
			// original char.
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
		}
		return new String(chars).intern();
	}

	private static int mask(int index) {
		// The mask repeats every seven positions, so position 7 uses the same mask as position 0.
		switch (index % 7) {
			case 0: return 118;
			case 1: return 109;
			case 2: return 29;
			case 3: return 98;
			case 4: return 110;
			case 5: return 15;
			default: return 73;
		}
	}
}
