package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Where the values of a layer parameter (a ModelItem) come from.
 */
public enum ModelType
{
	/** the layer's own table, read from a text file **/
	AsciiTable,
	/** the same layer parameter of another layered model **/
	DelayTimeModel,
	/** the layer's own table, taken from a table of the project **/
	Database,
	/** one value everywhere **/
	Function,
	/** the layer's own table, taken from an uphole survey **/
	UpholeSurvey
}
