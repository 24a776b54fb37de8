package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;

public class DelayCorrection extends ComponentRegistry implements ApplicationFrameListener {
	@Override
	public String getFrameTitle() {
		return labels[2];
	}

	@Override
	public String getFrameName() {
		return labels[3];
	}

	@Override
	public String getFrameDescription() {
		return labels[8];
	}

	@Override
	public boolean isFrameEnabled() {
		return true;
	}

	public DelayCorrection() {
		super(1000);
	}

	@Override
	public void applySourceCorrection() {
		try {
			if (ensemble.traceCount() < 1)
				return;

			RefractionSession s = RefractionSession.getInstance();
			String colName = Pecos.getColNameDT(columnKind);

			@SuppressWarnings("unused")
			int originalIndex = ensemble.dictionary().getEntryIndex(labels[1], labels[9]);
			int uphole_correctionIndex = ensemble.dictionary().getEntryIndex(labels[7], labels[6]);
			int original_uphole_index = ensemble.dictionary().getEntryIndex(labels[10], labels[14]);

			HashMap_Integer shotMap = s.shotIndexMap();
			Table_Abstract shot = s.shotTable();

			double factor = Tools_Widget.extractDouble(percentField, 50, 10, 100) * 0.01;
			int zindex = shot.column_indexOfColumn(colName);

			for (int i = 0; i < ensemble.traceCount(); ++i) {
				EnsembleTrace t = ensemble.trace(i);
				int index = shotMap.get(t.id);

				double shift = (t.header().getDouble(uphole_correctionIndex));
				double velocity = t.header().getDouble(original_uphole_index);

				if (shift > -300 && shift < 300) {
					double depth = velocity + (factor * shift);
					depth = Math.max(depth, 0);
					shot.putDouble(index, zindex, depth);
					getDatabaseConnection().updateDouble(labels[10], colName, t.id, depth);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void applyReceiverCorrection() {
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}

			RefractionSession s = RefractionSession.getInstance();
			String colName = Pecos.getColNameDT(columnKind);

			@SuppressWarnings("unused")
			int originalIndex = ensemble.dictionary().getEntryIndex(labels[5], labels[0]);
			int delayCorrectionIndex = ensemble.dictionary().getEntryIndex(labels[11], labels[4]);
			int originalTinv_index = ensemble.dictionary().getEntryIndex(labels[13], labels[12]);

			double factor = Tools_Widget.extractDouble(percentField, 50, 10, 100) * 0.01;

			HashMap_Integer receiverMap = s.receiverIndexMap();
			Table_Abstract table = s.receiverTable();

			int colIndex = table.column_indexOfColumn(colName);

			for (int i = 0; i < ensemble.traceCount(); ++i) {
				EnsembleTrace t = ensemble.trace(i);
				int index = receiverMap.get(t.id);

				double shift = (t.header().getDouble(delayCorrectionIndex));
				double velocity = t.header().getDouble(originalTinv_index);

				if (shift > -300 && shift < 300) {
					double depth = velocity + (factor * shift);
					depth = Math.max(depth, 0);
					table.putDouble(index, colIndex, depth);
					getDatabaseConnection().updateDouble(labels[13], colName, t.id, depth);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] labels;

	static {
		String[] decoded = new String[15];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
		outer: while (true) {
			int key = 22;
			position++;
			String chunk = source.substring(position, position + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (mode) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\b';
								position = -1;
								break;
						}
						key = 30;
						position++;
						chunk = source.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					char current = chars[index];
					int mask;
					switch (index % 7) {
						case 0:
							mask = 71;
							break;
						case 1:
							mask = 29;
							break;
						case 2:
							mask = 19;
							break;
						case 3:
							mask = 31;
							break;
						case 4:
							mask = 88;
							break;
						case 5:
							mask = 73;
							break;
						default:
							mask = 24;
							break;
					}
					chars[index] = (char) (current ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
