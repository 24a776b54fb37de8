package com.SoldeBex.Windows.Parameter;

/**
 * Kind of a node in the tree of parameters shown for editing ({@link ParameterTreeModelNode})
 */
public enum ParameterTreeModelNodeType
{
	/** a branch that groups other nodes **/
	Group,
	/** a value typed in by the user **/
	Value,
	/** a value picked from the node's list of options **/
	Choice
}
