/*
 * Presents a LayerList to Swing as a tree with four levels: the list is the root, its layers are
 * the root's children, a layer's children are its ModelItems in the order of getParameterKinds,
 * and each ModelItem has one leaf, a ModelItemNode. The ModelItemNode is made on first request and
 * cached, so the same object comes back every time. If fetching a child fails, the error is
 * reported to ExceptionMonitor and null is returned.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree of a layered model: the model, its layers, each layer's parameters (ModelItem) and,
 * under each parameter, where its values come from (ModelItemNode).
 */
public class ModelTreeModel implements TreeModel
{
	protected LayerList								model;
	/**
	 * There is one cached node per ModelItem. getIndexOfChild compares children with ==, so a
	 * fresh node on each call would never be found.
	 */
	protected HashMap<ModelItem, ModelItemNode>	nodes		= new HashMap<ModelItem, ModelItemNode>();
	protected ArrayList<TreeModelListener>		listeners	= new ArrayList<TreeModelListener>();

	public ModelTreeModel(LayerList model)
	{
		this.model = model;
	}

	@Override
	public Object getRoot()
	{
		return model;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		try
		{
			if (parent instanceof LayerList)
				return ((LayerList) parent).get(index);
			if (parent instanceof LayerEntry)
			{
				LayerEntry entry = (LayerEntry) parent;
				// The index goes through the layer's parameter-kind list, so index 1 is the
				// ModelItem of the second kind in that list.
				return entry.getModelItem(entry.getParameterKinds().get(index));
			}
			if (parent instanceof ModelItem)
			{
				ModelItem item = (ModelItem) parent;
				ModelItemNode node = nodes.get(item);
				if (node == null)
				{
					node = new ModelItemNode(item);
					nodes.put(item, node);
				}
				return node;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		// An unrecognised parent, or an exception above, yields null.
		return null;
	}

	@Override
	public int getChildCount(Object parent)
	{
		if (parent instanceof LayerList)
			return ((LayerList) parent).size();
		if (parent instanceof LayerEntry)
			return ((LayerEntry) parent).getParameterKinds().size();
		// Each parameter has exactly one child, its ModelItemNode, which matches the single-node
		// branch of getChild.
		if (parent instanceof ModelItem)
			return 1;
		return 0;
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return node instanceof ModelItemNode;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		// The scan asks getChild for each index, so looking up a parameter's node creates and
		// caches it if it is missing.
		for (int i = 0; i < getChildCount(parent); i++)
		{
			if (getChild(parent, i) == child)
				return i;
		}
		return -1;
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener)
	{
		listeners.add(listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener)
	{
		listeners.remove(listener);
	}
}
