package com.SoldeBex.Windows.Refraction.Picking;

/**
 * The kind of gathers the traces are grouped in for picking.
 * <br><br>
 * The order is used by the pick plane combo boxes, which select a plane through its
 * ordinal: the first three are offered in 2D, the fourth is added in 3D.
 */
public enum PickPlaneEnum
{
	/** common shot gathers **/
	Shot,
	/** common receiver gathers **/
	Receiver,
	/** common bin gathers **/
	Bin,
	/** sparse CMP gathers **/
	Sparse,
	/** common offset gathers **/
	Offset;

	/**
	 * Name of the plane, shown in the combo boxes
	 */
	public final String Description;

	PickPlaneEnum()
	{
		Description = name();
	}
}
