/*
 * Camel-case and capitalization helpers that work on ASCII only, using their own range tests and
 * fixed-offset case shifts instead of locale-aware library calls.
 */
package app.util;

public class CaseUtils
{
	/** Turns any string into a string that looksLikeThis. */
	public static String toCamelCase(String in)
	{
		StringBuilder out = new StringBuilder();
	  char c;
		boolean nextUpper = false;

	  for(int i=0; i < in.length(); i++)
	  {
			c = in.charAt(i);
			boolean isLetter = isUpper(c) || isLower(c);
			boolean isDigit  = isDigit(c);

	    // Every other character is dropped and flags the next kept one for uppercasing, so
	    // "foo_bar" gives "fooBar", and "Hello World" gives "helloWorld" because an uppercase
	    // first character is lowered.
	    if(isLetter || isDigit)
			{
				boolean uppercase = false;
				if(nextUpper)
					{ nextUpper = false; uppercase = true; }
				else if(i == 0 && isUpper(c))
					{ c = toLower(c); }
				if(uppercase && isLower(c))
					{ c = toUpper(c); }
		    out.append(c);
	    }
			else nextUpper = true;
	  }
	  return out.toString();
	}

	/** Converts the first character of a string to uppercase if it is lowercase. */
	public static String capitalize(String s)
	{
		// An empty string throws here, since index 0 is read unconditionally.
		char[] c = s.toCharArray();
		if(isLower(c[0])) c[0] = toUpper(c[0]);
		return new String(c);
	}

	/**
	 * Callers guard this shift with isUpper or isLower, since any other char would also move by
	 * 32.
	 */
	public static char toLower(char c)
	{
		return (char)(c + ('a' - 'A'));
	}
	public static char toUpper(char c)
	{
		return (char)(c - ('a' - 'A'));
	}

	public static boolean isUpper(char c)
	{
		return (c >= 'A' && c <= 'Z');
	}

	public static boolean isDigit(char c)
	{
		return (c >= '0' && c <= '9');
	}

	public static boolean isLower(char c)
	{
		return (c >= 'a' && c <= 'z');
	}
}
