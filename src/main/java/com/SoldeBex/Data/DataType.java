package com.SoldeBex.Data;

/**
 * Type of the values held by a table column or a trace header entry
 * <br><br>
 * The order of the first three constants is used by type combo boxes
 * (Short, Int, Float) that select a type through its ordinal.
 * <br>
 * {@link #Description} is the form a type is written in (table XML files, type combo boxes),
 * {@link #typeFromDescription(String)} reads it back.
 */
public enum DataType
{
	Short("Short"),
	Int("Int"),
	Float("Float"),
	Double("Double"),
	Long("Long"),
	Bool("Bool"),
	Text("Text"),
	FloatIBM("FloatIBM");

	/**
	 * Written form of the type
	 */
	public final String Description;

	DataType(String description)
	{
		Description = description;
	}

	/**
	 * Returns the type whose {@link #Description} matches the given text, ignoring case
	 * @param description Written form of a type
	 * @return Matching type
	 * @throws IllegalArgumentException If no type has this description
	 */
	public static DataType typeFromDescription(String description)
	{
		String text = description == null ? "" : description.trim();

		for (DataType type : values())
		{
			if (type.Description.equalsIgnoreCase(text))
			{
				return type;
			}
		}

		throw new IllegalArgumentException("Unknown data type: " + description);
	}
}
