package com.BrasaLin.Refraction;

import java.io.File;

/**
 * The files that the traces of a project were imported from.
 */
public class RefractionFiles
{
	/**
	 * One imported SEG-Y file: where it is, and the file opened on it
	 * (com.SoldeBex.Seismic.Segy.Segy when it is open).
	 */
	public static class SegyFileRef
	{
		/** full path of the file **/
		public String	path;

		/** name of the file, without its folder **/
		public String	name;

		/** full path of the file without its extension, for files written beside it **/
		public String	basePath;

		/** the file opened on it, or null **/
		public Object	data;

		public SegyFileRef(String path, Object data)
		{
			this.path = path;
			this.data = data;
			File file = new File(path);
			this.name = file.getName();
			int dot = name.lastIndexOf('.');
			this.basePath = (dot > 0) ? new File(file.getParentFile(), name.substring(0, dot)).getPath() : path;
		}
	}
}
