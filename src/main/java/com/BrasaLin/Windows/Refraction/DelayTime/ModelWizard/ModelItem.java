package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * One parameter (elevation, velocity or delay time) of one layer of a layered delay-time model,
 * with the source its values come from: a constant (Function), the same parameter of another
 * layered model (DelayTimeModel), or the layer's own table (the other types).
 */
public class ModelItem
{
	protected LayerEntry	entry;
	protected ParameterKind	kind;
	/** where the values come from **/
	public ModelType		type		= ModelType.Function;
	/** file, table or model the values were taken from **/
	public String			source		= "";
	/** the value of a Function item, and of any item where its source has no value **/
	public double			constant	= 0.0;

	public ModelItem(LayerEntry entry, ParameterKind kind)
	{
		this.entry = entry;
		this.kind = kind;
	}

	public ParameterKind getParameterKind()
	{
		return kind;
	}

	/** the layer this parameter belongs to **/
	public LayerEntry getEntry()
	{
		return entry;
	}

	/** the parameter's name within its layer **/
	public String getName()
	{
		return kind.name();
	}

	/**
	 * The parameter's value at a position along the line.
	 *
	 * @param x Position along the line.
	 * @return The value, or the constant where the source has none.
	 */
	public double valueAt(double x)
	{
		try
		{
			double value = Double.NaN;
			if (type == ModelType.DelayTimeModel)
			{
				LayerList other = entry.getLinkedModel(source);
				if (other != null && entry.getIndex() < other.size())
				{
					value = other.get(entry.getIndex()).getModelItem(kind).valueAt(x);
				}
			}
			else if (type != ModelType.Function)
			{
				value = entry.getAsciiTable().valueAt(kind, x);
			}
			return Double.isNaN(value) ? constant : value;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return constant;
		}
	}

	/** the source type, followed by the source name, or by the constant for a Function **/
	public String describeSource()
	{
		if (type == ModelType.Function)
		{
			return type + " " + constant;
		}
		return type + " " + source;
	}

	@Override
	public String toString()
	{
		return kind.toString();
	}
}
