package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ParameterTree;

/**
 * The settings of an import from another project, as ProjectImportDialog fills them when
 * its input is accepted: the project name, the projects folder, the source project, the
 * label, the range and the chosen path. The import that runs with them reads them from
 * {@link #parameters}.
 */
public class ProjectImportParams
{
	/** the settings of the import **/
	public ParameterTree	parameters	= new ParameterTree();
}
