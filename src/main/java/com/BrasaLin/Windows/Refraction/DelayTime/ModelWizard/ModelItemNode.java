package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * A leaf of the model tree under a layer parameter: where the parameter's values come from.
 */
public class ModelItemNode
{
	protected ModelItem item;

	public ModelItemNode(ModelItem item)
	{
		this.item = item;
	}

	/** the layer parameter this leaf describes **/
	public ModelItem getItem()
	{
		return item;
	}

	/** the source type and, when it has one, the source name or the constant value **/
	@Override
	public String toString()
	{
		return item.describeSource();
	}
}
