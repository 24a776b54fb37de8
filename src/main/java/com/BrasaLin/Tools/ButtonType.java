package com.BrasaLin.Tools;

/**
 * The kinds of icon buttons that {@link IconLibrary} makes.
 * <br><br>
 * Each kind names its bitmap, a resource found through {@link IconLibrary#findResource(String)},
 * the text the button shows when the bitmap can't be found (also the icon's description), and
 * the tool tip used when the caller gives none. The bitmap is named after the constant; the text
 * is the constant's name and the tool tip is empty (callers hand in their own tool tip).
 */
public enum ButtonType
{
	Add,
	Basemap,
	Color,
	Delete,
	DeleteAll,
	Diagram,
	FileNew,
	FileOpen,
	FileSave,
	FileSaveAs,
	PickControl,
	Profile,
	Sequence,
	Snapshot,
	Wiggle;

	/** file name of the button's bitmap, relative to the icon resources **/
	public final String	Bitmap;

	/** text of the button when it has no bitmap **/
	public final String	DefaultText;

	/** tool tip of the button when the caller gives none **/
	public final String	ToolTip;

	private ButtonType()
	{
		Bitmap = name() + ".png";
		DefaultText = name();
		ToolTip = "";
	}
}
