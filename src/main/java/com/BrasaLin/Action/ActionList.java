package com.BrasaLin.Action;

import java.util.ArrayList;

/**
 * Actions to run one after the other, in their order (see
 * {@link com.BrasaLin.Windows.Action.ActionWindow}).
 */
public class ActionList
	extends ArrayList<ActionBase>
{
	private static final long serialVersionUID = 1L;
}
