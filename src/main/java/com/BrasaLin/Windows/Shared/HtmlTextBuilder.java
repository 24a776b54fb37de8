package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Builds the HTML text of a multi-line label: each appended piece is one line,
 * its text escaped so that it shows as written.
 */
public class HtmlTextBuilder
{
	protected StringBuilder	body	= new StringBuilder();

	/**
	 * Adds a line of plain text.
	 */
	public void append(String text)
	{
		try
		{
			startLine();
			body.append(escape(text));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a line made of a name, in bold, followed by its value.
	 */
	public void appendPair(String name, String value)
	{
		try
		{
			startLine();
			body.append("<b>").append(escape(name)).append("</b>&nbsp;&nbsp;").append(escape(value));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the lines appended so far, as HTML text for a Swing label.
	 */
	public String build()
	{
		return "<html>" + body.toString() + "</html>";
	}

	protected void startLine()
	{
		if (body.length() > 0)
			body.append("<br>");
	}

	/**
	 * @return the text with the characters that HTML gives a meaning to replaced by entities,
	 * and line breaks turned into HTML line breaks.
	 */
	protected static String escape(String text)
	{
		if (text == null)
			return "";

		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '<':
					escaped.append("&lt;");
					break;
				case '>':
					escaped.append("&gt;");
					break;
				case '&':
					escaped.append("&amp;");
					break;
				case '"':
					escaped.append("&quot;");
					break;
				case '\n':
					escaped.append("<br>");
					break;
				default:
					escaped.append(c);
					break;
			}
		}
		return escaped.toString();
	}
}
