package com.BrasaLin.Seismic.Echos;

import com.BrasaLin.Echos.XtValueType;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Maps the trace header keys of an Echos gather to header entries of an ensemble.
 * <br><br>
 * Each {@link ColumnBinding} names a header key of the gather and the ensemble entry (group and
 * name) that receives its values. {@link #bindDictionary(EnsembleHeaderDictionary)} finds the
 * ensemble entries; the gather tells where its keys are ({@link ColumnBinding#offset}) and of which
 * type.
 */
public class EchosTraceMapping {

	/**
	 * One header key of the gather and the ensemble entry that receives its values.
	 */
	public static class ColumnBinding {
		/** the header key of the gather **/
		public String name;
		/** the group of the ensemble entry **/
		public String group;
		/** the name of the ensemble entry **/
		public String entryName;
		/** where the key is in the gather's headers, or -1 when the gather has no such key **/
		public int offset = -1;
		/** the type of the key's values in the gather **/
		public XtValueType type;
		/** true when the gather has the key **/
		public boolean bound;
		/** the index of the ensemble entry in the trace headers, or -1 before binding **/
		public int column = -1;
		/** the value written when the gather has no such key **/
		public double defaultValue = RefractionSession.NO_VALUE;

		public ColumnBinding(String name, String group, String entryName) {
			this.name = name;
			this.group = group;
			this.entryName = entryName;
		}
	}

	protected String name;
	protected ArrayList<ColumnBinding> bindings = new ArrayList<ColumnBinding>();

	/**
	 * @param name the name of the mapping
	 * @param addDefaults true to bind the header keys that the trace geometry needs: the source
	 *            and receiver points and positions, and the trace id, each to the ensemble entry of
	 *            the same name
	 */
	public EchosTraceMapping(String name, boolean addDefaults) {
		try {
			this.name = name;
			if (addDefaults) {
				addBinding(Tools_Ensemble.SOURCE_POINT, Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_POINT);
				addBinding(Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_X);
				addBinding(Tools_Ensemble.SOURCE_Y, Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_Y);
				addBinding(Tools_Ensemble.RECEIVER_POINT, Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_POINT);
				addBinding(Tools_Ensemble.RECEIVER_X, Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_X);
				addBinding(Tools_Ensemble.RECEIVER_Y, Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_Y);
				addBinding(Tools_Ensemble.TRACE_ID, Tools_Ensemble.TRACE, Tools_Ensemble.TRACE_ID);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void addBinding(String key, String group, String entryName) {
		bindings.add(new ColumnBinding(key, group, entryName));
	}

	public int getBindingCount() {
		return bindings.size();
	}

	public ColumnBinding getBinding(int index) {
		return bindings.get(index);
	}

	/**
	 * Adds the ensemble entry of each binding to the dictionary, and remembers where it went.
	 * @param dictionary the header dictionary of the ensemble that receives the values
	 */
	public void bindDictionary(EnsembleHeaderDictionary dictionary) {
		try {
			for (ColumnBinding binding : bindings) {
				binding.column = dictionary.addEntry(binding.group, binding.entryName, DataType.Double);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
