package com.dradevo.rtws.commons.util.regex;

import java.util.regex.Pattern;

/**
 * Regular expressions for boolean, null and numeric literals; each pattern is meant for
 * whole-string matching with matches(), since the alternations have no anchors and find() would
 * accept substrings.
 */
public class Primitive {

	/**
	 * <p>Raw UTF-8 expression which evaluates to exactly <code>null</code>.</p>
	 */
	public static final String NULL = "[nN][uU][lL][lL]";
	
	/**
	 * <p>Pre-compiled regular expression which evaluates to exactly <code>null</code>.</p>
	 */
	public static final Pattern NULL_PATTERN = Pattern.compile(NULL);
	
	/**
	 * <p>Raw UTF-8 expression which evaluates to exactly <code>true</code>.</p>
	 */
	public static final String TRUE = "[tT][rR][uU][eE]|[yY][eE][sS]|[oO][nN]";
	
	/**
	 * <p>Raw UTF-8 expression which evaluates to exactly <code>false</code>.</p>
	 */
	public static final String FALSE = "[fF][aA][lL][sS][eE]|[nN][oO]|[oO][fF][fF]";
	
	/**
	 * <p>Raw UTF-8 boolean expression which evaluates to exactly one of either <code>true</code> or 
	 * <code>false</code>.</p>
	 */
	public static final String BOOLEAN = TRUE + "|" + FALSE;
	
	/**
	 * <p>Pre-compiled regular expression which evaluates to exactly <code>true</code>.</p>
	 */
	public static final Pattern TRUE_PATTERN = Pattern.compile(TRUE);
	
	/**
	 * <p>Pre-compiled regular expression which evaluates to exactly <code>false</code>.</p>
	 */
	public static final Pattern FALSE_PATTERN = Pattern.compile(FALSE);
	
	/**
	 * <p>Pre-compiled regular expression, for UTF-8 boolean expression which evaluates to exactly 
	 * one of either <code>true</code> or <code>false</code>.</p>
	 */
	public static final Pattern BOOLEAN_PATTERN = Pattern.compile(BOOLEAN);
	
	/**
	 * <p>Raw UTF-8 expression which evaluates to a number of finite, arbitrary precision.</p>
	 */ 
	public static final String INTEGER = "([+-])?(\\d+)";
	
	/**
	 * <p>Pre-compiled regular expression which evaluates to a number of finite, arbitrary precision.</p>
	 */
	public static final Pattern INTEGER_PATTERN = Pattern.compile(INTEGER);
	
	/**
	 * <p>{@link Matcher#group(int)} group value corresponding to the numeric sign (i.e., '+' or '-') 
	 * of {@link #NUMBER_PATTERN} expressions when the evaluated expression is an {@link #INTEGER} literal.</p>
	 */
	public static final int INTEGER_GROUP_SIGN = 1;
	
	/**
	 * <p>{@link Matcher#group(int)} group value corresponding to the value of {@link #NUMBER_PATTERN} 
	 * expressions when the evaluated expression is an {@link #INTEGER} literal.</p>
	 */
	public static final int INTEGER_GROUP_VALUE = 2;
	
	/**
	 * <p>Raw UTF-8 expression which evaluates to a number of finite, integer precision, and 
	 * arbitrary fractional precision.</p>
	 */ 
	public static final String DECIMAL = "([+-])?(\\d*)\\.(\\d+)(?:[eE]([+-]?\\d+))?";
	
	/**
	 * <p>Pre-compiled regular expression which evaluates to a number of finite, integer precision, 
	 * and arbitrary fractional precision.</p>
	 */
	public static final Pattern DECIMAL_PATTERN = Pattern.compile(DECIMAL);
	
	/**
	 * <p>{@link Matcher#group(int)} group value corresponding to the numeric sign (i.e., '+' or '-')
	 * of {@link #DECIMAL_PATTERN} expressions when the evaluated expression is a decimal literal.</p>
	 */
	public static final int DECIMAL_GROUP_SIGN = 1;
	
	/**
	 * <p>{@link Matcher#group(int)} group value corresponding to the integer-evaluating value of 
	 * {@link #DECIMAL_PATTERN} expressions when the evaluated expression is a decimal literal.</p>
	 */
	public static final int DECIMAL_GROUP_WHOLE = 2;
	
	/**
	 * <p>{@link Matcher#group(int)} group value corresponding to the numeric-evaluating the fraction 
	 * of {@link #DECIMAL_PATTERN} when the evaluated expression is a decimal literal.</p>
	 */
	public static final int DECIMAL_GROUP_FRACTION = 3;
	
	/**
	 * <p>{@link Matcher#group(int)} group value corresponding to <i>possible</i> exponent expression 
	 * {@link #DECIMAL_PATTERN} expressions when the evaluated expression is a decimal literal.</p>
	 */
	public static final int DECIMAL_GROUP_EXPONENT = 4;
	
	/**
	 * <p>Raw UTF-8 expression <i>only</i> matches numbers that are valid to Java, i.e., a {@link #DECIMAL} 
	 * or {@link #INTEGER} expression. This means that semantically evaluative expressions like '+', '-', 
	 * {@link Double#NaN}, and {@link Double#POSITIVE_INFINITY} and {@link Double#NEGATIVE_INFINITY} 
	 * are not represented nor covered by this class.</p>
	 */
	public static final String NUMBER = INTEGER + "|" + DECIMAL;
	
	/**
	 * <p>Pre-compiled regular expression which <i>only</i> matches numbers that are valid to Java, 
	 * i.e., a {@link #DECIMAL} or {@link #INTEGER} expression. This means that semantically 
	 * evaluative expressions like '+', '-', {@link Double#NaN}, and {@link Double#POSITIVE_INFINITY} 
	 * and {@link Double#NEGATIVE_INFINITY} are not represented nor covered by this class.</p>
	 */
	public static final Pattern NUMBER_PATTERN = Pattern.compile(NUMBER);
	
	/**
	 * @param value String literal expression to evaluate as a boolean value.
	 * 
	 * @return <code>true</code> if the given string represents a valid, <em>positive</em> boolean 
	 * value like "yes", "on", or "true"; <code>false</code> if the given string represents a valid, 
	 * <em>negative</em> boolean value like "no", "off", or "false".
	 * 
	 * @throws NullPointerException Thrown if the given string is null.
	 * @throws IllegalArgumentException Thrown if the given string matches neither a positive nor a 
	 * negative boolean literal as defined by this class.
	 */
	public static boolean evaluateBoolean(final String value) {
		// Null is rejected before matching so the failure is an explicit NullPointerException
		// rather than one from the matcher.
		if (value == null) {
			throw new NullPointerException();
		}
		// Whole-string matching means surrounding spaces, as in " yes", are rejected.
		if (TRUE_PATTERN.matcher(value).matches()) {
			return true;
		}
		if (FALSE_PATTERN.matcher(value).matches()) {
			return false;
		}
		// Any text that is neither a true nor a false literal, including the empty string, is
		// reported with the offending value as the message.
		throw new IllegalArgumentException(value);
	}
	
}
