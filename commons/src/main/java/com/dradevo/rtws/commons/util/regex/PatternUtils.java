package com.dradevo.rtws.commons.util.regex;

/**
 * Conversions of wildcard expressions into regular expressions.
 */
public class PatternUtils {

	/**
	 * @param wildcard A Unix shell wildcard expression, where '?' stands for one character and '*'
	 * for any sequence of characters.
	 * 
	 * @return A regular expression matching the same whole strings; every other character is
	 * matched literally.
	 */
	public static String convertUnixWildcardToRegex(String wildcard) {
		// A null wildcard throws NullPointerException at toCharArray.
		StringBuilder regex = new StringBuilder();
		// Example: "a?1*" becomes "a.1.*", and "a.b" becomes "a\.b", so the dot matches only
		// itself.
		for (char character : wildcard.toCharArray()) {
			if (character == '*') {
				regex.append(".*");
			} else if (character == '?') {
				regex.append('.');
			} else if (Character.isLetterOrDigit(character)) {
				regex.append(character);
			} else {
				// A backslash before a character that is not a letter or digit always quotes it.
				regex.append('\\').append(character);
			}
		}
		return regex.toString();
	}

}
