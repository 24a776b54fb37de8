package com.SoldeBex.Tools;

import java.util.ArrayList;
import java.util.StringTokenizer;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static helpers for strings: name checks, clean-up and tokenizers.
 */
public class Tools_Strings
{

	/**
	 * Makes sure a file path ends with the given suffix (file extension).
	 * The suffix may be given as "csv", ".csv" or "*.csv"; the check ignores case.
	 *
	 * @return the path, with ".suffix" appended if it was missing.
	 */
	public static String confirmSuffix(String path, String suffix)
	{
		try
		{
			if (path == null || suffix == null)
				return path;

			String extension = suffix.trim();
			while (extension.startsWith("*"))
				extension = extension.substring(1);
			if (extension.length() == 0 || extension.equals("."))
				return path;
			if (extension.startsWith(".") == false)
				extension = "." + extension;

			if (path.toLowerCase().endsWith(extension.toLowerCase()))
				return path;

			return path + extension;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return path;
	}

	/**
	 * @return <code>true</code> if the character occurs twice in a row in the
	 * text (for example ",," in a comma separated line with an empty field).
	 */
	public static boolean containsDoubleChar(String text, char c)
	{
		try
		{
			if (text == null)
				return false;

			for (int i = 1; i < text.length(); i++)
			{
				if (text.charAt(i) == c && text.charAt(i - 1) == c)
					return true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Checks that a text only holds the letters A-Z, a-z and the digits 0-9.
	 *
	 * @param allowUnderscore
	 * <code>true</code> to accept '_' too.
	 * @param allowSpace
	 * <code>true</code> to accept ' ' too.
	 * @return <code>false</code> for <code>null</code>, an empty text or any
	 * other character.
	 */
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		try
		{
			if (text == null || text.length() == 0)
				return false;

			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (isAsciiLetterOrDigit(c))
					continue;
				if (allowUnderscore && c == '_')
					continue;
				if (allowSpace && c == ' ')
					continue;
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Removes every character that can't be part of a name (anything but
	 * A-Z, a-z, 0-9 and '_'), after trimming the text.
	 */
	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	/**
	 * Cleans a text for use as a name: it is trimmed and every character other
	 * than A-Z, a-z, 0-9 and '_' is dropped, or replaced with '_'.
	 *
	 * @param replaceWithUnderscore
	 * <code>true</code> to replace each run of such characters with one '_'
	 * (so "my model" becomes "my_model"), <code>false</code> to drop them.
	 */
	public static String removeCrap(String text, boolean replaceWithUnderscore)
	{
		try
		{
			if (text == null)
				return "";

			String trimmed = text.trim();
			StringBuilder builder = new StringBuilder(trimmed.length());
			boolean replaced = false;
			for (int i = 0; i < trimmed.length(); i++)
			{
				char c = trimmed.charAt(i);
				if (isAsciiLetterOrDigit(c) || c == '_')
				{
					builder.append(c);
					replaced = false;
				}
				else if (replaceWithUnderscore && replaced == false)
				{
					builder.append('_');
					replaced = true;
				}
			}
			return builder.toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return text;
	}

	/**
	 * Removes the file extension (from the last dot on) of a file name.
	 * A leading dot, or a dot inside a directory name, is not an extension.
	 */
	public static String removeFileSuffix(String name)
	{
		try
		{
			if (name == null)
				return null;

			int dot = name.lastIndexOf('.');
			int separator = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
			if (dot <= separator + 1)
				return name;

			return name.substring(0, dot);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return name;
	}

	/**
	 * Removes most special characters: only A-Z, a-z, 0-9, spaces and the
	 * characters '_', '-', '.' and '+' are kept.
	 */
	public static String removeMostSpecialChars(String text)
	{
		try
		{
			if (text == null)
				return "";

			StringBuilder builder = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (isAsciiLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.' || c == '+')
					builder.append(c);
			}
			return builder.toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return text;
	}

	/**
	 * Removes all white space (spaces, tabs, line ends) from a text.
	 */
	public static String removeSpace(String text)
	{
		try
		{
			if (text == null)
				return "";

			StringBuilder builder = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				if (Character.isWhitespace(c) == false && Character.isSpaceChar(c) == false)
					builder.append(c);
			}
			return builder.toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return text;
	}

	/**
	 * Formats a run time given in seconds as "hh:mm:ss", preceded by the
	 * number of days ("2d 03:04:05") when it is a day or more.
	 */
	public static String runTimeMessage(int seconds)
	{
		try
		{
			boolean negative = seconds < 0;
			long total = Math.abs((long)seconds);
			long days = total / 86400;
			long hours = (total % 86400) / 3600;
			long minutes = (total % 3600) / 60;
			long rest = total % 60;

			String message = String.format("%02d:%02d:%02d", hours, minutes, rest);
			if (days > 0)
				message = days + "d " + message;
			if (negative)
				message = "-" + message;
			return message;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return Integer.toString(seconds);
	}

	/**
	 * @return <code>true</code> if the text starts with the prefix, ignoring case.
	 */
	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		try
		{
			if (text == null || prefix == null)
				return false;

			return text.regionMatches(true, 0, prefix, 0, prefix.length());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * @return <code>true</code> if the first character of the text is a digit 0-9.
	 */
	public static boolean startsWithNumber(String text)
	{
		try
		{
			if (text == null || text.length() == 0)
				return false;

			char c = text.charAt(0);
			return c >= '0' && c <= '9';
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Splits a line at white space and commas. Empty tokens are skipped.
	 */
	public static ArrayList<String> tokenizer(String line)
	{
		return tokenizer(line, " \t,", false);
	}

	/**
	 * Splits a line at any of the separator characters. Empty tokens are
	 * skipped; with no separator characters the whole line is one token.
	 *
	 * @param clean
	 * <code>true</code> to trim each token and remove the double quotes
	 * around it.
	 */
	public static ArrayList<String> tokenizer(String line, String separators, boolean clean)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		try
		{
			if (line == null)
				return tokens;
			if (separators == null)
				separators = "";

			StringTokenizer tokenizer = new StringTokenizer(line, separators, false);
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				if (clean)
				{
					token = cleanToken(token);
					if (token.length() == 0)
						continue;
				}
				tokens.add(token);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return tokens;
	}

	/**
	 * Splits a line at commas. Empty tokens are skipped.
	 *
	 * @param clean
	 * <code>true</code> to trim each token and remove the double quotes
	 * around it.
	 */
	public static ArrayList<String> tokenizer_comma(String line, boolean clean)
	{
		return tokenizer(line, ",", clean);
	}

	/**
	 * Splits a line at white space (spaces and tabs). Empty tokens are skipped.
	 *
	 * @param clean
	 * <code>true</code> to remove the double quotes around each token.
	 */
	public static ArrayList<String> tokenizer_space(String line, boolean clean)
	{
		return tokenizer(line, " \t\r\n\f", clean);
	}

	/**
	 * Splits a line at the separator character, keeping empty fields
	 * ("a,,b" gives "a", "", "b"; a trailing separator gives a last empty
	 * field). A field in double quotes may hold the separator; the quotes are
	 * removed and a doubled quote inside them stands for one quote.
	 */
	public static ArrayList<String> tokenizer_improved(String line, char separator)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		try
		{
			if (line == null)
				return tokens;

			StringBuilder field = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++)
			{
				char c = line.charAt(i);
				if (quoted)
				{
					if (c == '"')
					{
						if (i + 1 < line.length() && line.charAt(i + 1) == '"')
						{
							field.append('"');
							i++;
						}
						else
							quoted = false;
					}
					else
						field.append(c);
				}
				else if (c == separator)
				{
					tokens.add(field.toString());
					field.setLength(0);
				}
				else if (c == '"' && field.toString().trim().length() == 0)
				{
					field.setLength(0);
					quoted = true;
				}
				else
					field.append(c);
			}
			tokens.add(field.toString());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return tokens;
	}

	private static boolean isAsciiLetterOrDigit(char c)
	{
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
	}

	private static String cleanToken(String token)
	{
		String cleaned = token.trim();
		if (cleaned.length() >= 2 && cleaned.startsWith("\"") && cleaned.endsWith("\""))
			cleaned = cleaned.substring(1, cleaned.length() - 1).trim();
		return cleaned;
	}
}
