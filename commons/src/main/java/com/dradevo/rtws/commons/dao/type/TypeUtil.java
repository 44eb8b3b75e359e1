/*
 * Static converters between strings, numbers, booleans and dates, used by the type handlers to
 * parse field values. String inputs accept an optional pattern (SimpleDateFormat for dates,
 * DecimalFormat for numbers); with a null pattern a fixed date pattern or the plain parse methods
 * apply.
 */
package com.dradevo.rtws.commons.dao.type;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TypeUtil
{
	/**
	 * Applied to dates whenever the caller passes a null format, in both parsing and formatting.
	 */
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS z";

	public static Boolean toBoolean(String value)
	{
		return (value == null) ? null : Boolean.valueOf(value);
	}

	public static Boolean toBoolean(Number value)
	{
		// Zero maps to false and any other value to true.
		return (value == null) ? null : Boolean.valueOf(value.intValue() != 0);
	}

	public static Date toDate(String value, String format) throws ParseException
	{
		if (value == null)
			return null;

		// A new SimpleDateFormat is made per call because instances keep mutable state and must
		// not be shared across threads.
		return (format == null) ? new SimpleDateFormat(DEFAULT_DATE_FORMAT).parse(value) : new SimpleDateFormat(format).parse(value);
	}

	public static Date toDate(Long value)
	{
		// The Long is read as milliseconds since the epoch, the same unit toLong(Date) produces.
		return (value == null) ? null : new Date(value);
	}

	public static String toString(Boolean value)
	{
		return (value == null) ? null : value.toString();
	}

	public static String toString(Date value, String format)
	{
		if (value == null)
			return null;

		return (format == null) ? new SimpleDateFormat(DEFAULT_DATE_FORMAT).format(value) : new SimpleDateFormat(format).format(value);
	}

	public static String toString(Number value, String format)
	{
		if (value == null)
			return null;

		// Formats through a double with the default locale, e.g. 1234.5 with "#,##0.00" gives
		// "1,234.50" in an English locale.
		return (format == null) ? value.toString() : new DecimalFormat(format).format(value.doubleValue());
	}

	public static Byte toByte(String value, String format) throws ParseException
	{
		if (value == null)
			return null;

		// With a format the parsed number is narrowed, e.g. "300" with "0" gives (byte)300 = 44,
		// whereas without a format Byte.parseByte("300") throws NumberFormatException.
		return (format == null) ? Byte.parseByte(value) : new Byte(new DecimalFormat(format).parse(value).byteValue());
	}

	public static Byte toByte(Number value)
	{
		// Unlike the String overloads, the Number overloads have no null check, so a null argument
		// throws NullPointerException.
		return new Byte(value.byteValue());
	}

	public static Short toShort(String value, String format) throws ParseException
	{
		if (value == null)
			return null;

		return (format == null) ? Short.parseShort(value) : new Short(new DecimalFormat(format).parse(value).shortValue());
	}

	public static Short toShort(Number value)
	{
		return new Short(value.shortValue());
	}

	public static Integer toInteger(String value, String format) throws ParseException
	{
		if (value == null)
			return null;

		// DecimalFormat.parse reads only the leading number, e.g. "12abc" with "0" gives 12, while
		// Integer.parseInt("12abc") would throw.
		return (format == null) ? Integer.parseInt(value) : new Integer(new DecimalFormat(format).parse(value).intValue());
	}

	public static Integer toInteger(Number value)
	{
		return new Integer(value.intValue());
	}

	public static Long toLong(Date value) throws ParseException
	{
		return (value == null) ? null : new Long(value.getTime());
	}

	public static Long toLong(String value, String format) throws ParseException
	{
		if (value == null)
			return null;

		return (format == null) ? Long.parseLong(value) : new Long(new DecimalFormat(format).parse(value).longValue());
	}

	public static Long toLong(Number value)
	{
		return new Long(value.longValue());
	}

	public static Float toFloat(String value, String format) throws ParseException
	{
		if (value == null)
			return null;

		return (format == null) ? Float.parseFloat(value) : new Float(new DecimalFormat(format).parse(value).floatValue());
	}

	public static Float toFloat(Number value)
	{
		return new Float(value.floatValue());
	}

	public static Double toDouble(String value, String format) throws ParseException
	{
		if (value == null)
			return null;

		// Number.class values are also parsed here, so a generic number handler always yields a
		// Double.
		return (format == null) ? Double.parseDouble(value) : new Double(new DecimalFormat(format).parse(value).doubleValue());
	}

	public static Double toDouble(Number value)
	{
		return new Double(value.doubleValue());
	}

}
