/*
 * Masks values for log output: strings keep leftChars leading and rightChars trailing characters
 * around "...", any non-null Character or Date becomes "...", and null gives "null".
 */
package com.talmezo.fluencyflex.logging;

import android.text.TextUtils;

import java.util.Date;

public class PHITruncater
{
	public static String truncateIntegerInReleaseMode(Integer i, int leftChars,
			int rightChars)
	{
		if(i == null)
		{
			return "null";
		}
		else
		{
			return truncateStringInReleaseMode(i.toString(), leftChars,
					rightChars);
		}
	}

	public static String truncateStringInReleaseMode(String s, int leftChars,
			int rightChars)
	{
		String rv;
		if(s == null)
		{
			rv = "null";
		}
		else if(TextUtils.isEmpty(s))
		{
			rv = "";
		}
		else if(s.length() <= (leftChars + rightChars))
		{
			rv = "...";
		}
		else
		{
			rv = s.substring(0, leftChars) + "..."
					+ s.substring(s.length() - rightChars);
		}
		return rv;
	}

	public static String truncateCharacterInReleaseMode(Character ch)
	{
		if(ch == null)
		{
			return "null";
		}
		else
		{
			return "...";
		}
	}

	public static String truncateDateInReleaseMode(Date date)
	{
		if(date == null)
		{
			return "null";
		}
		else
		{
			return "...";
		}
	}
}
