/*
 * Base for type handlers that keeps a handler name and target class and routes untyped setObject
 * and getObject calls to the typed get and set that subclasses implement. String inputs are parsed
 * into the target type with an optional format through TypeUtil; other values are cast to it, so a
 * value of the wrong class fails with ClassCastException.
 */
package com.dradevo.rtws.commons.dao.type;

import com.dradevo.rtws.commons.dao.exception.DataFormatException;

import java.util.Date;

public abstract class AbstractTypeHandler<T> implements TypeHandler<T>
{
	private String name;
	private Class<T> type;

	protected AbstractTypeHandler(String name, Class<T> type)
	{
		this.name = name;
		this.type = type;
	}

	@Override
	public final String name()
	{
		return name;
	}

	@Override
	public final Class<T> type()
	{
		return type;
	}

	@Override
	public final Object getObject(Object object, String field, String format)
	{
		return get(object, field, format);
	}

	@Override
	public final void setObject(Object object, String field, Object value, String format)
	{
		// A null value is not a String, so it goes through type.cast, which passes null through
		// unchanged.
		if (value instanceof String)
			set(object, field, parse((String)value, format), format);
		else
			set(object, field, type.cast(value), format);
	}

	@Override
	public final Object getObject(Object object, int field, String format)
	{
		return get(object, field, format);
	}

	@Override
	public final void setObject(Object object, int field, Object value, String format)
	{
		if (value instanceof String)
			set(object, field, parse((String)value, format), format);
		else if (value instanceof Number && type == String.class)
			set(object, field, parse(String.valueOf(value), format), format);
		else
			set(object, field, type.cast(value), format);
	}

	/**
	 * Chooses the converter by exact target class, e.g. an Integer handler given "1,234" with
	 * format "#,##0" yields 1234; a null value returns null, and Number.class is parsed as a
	 * Double.
	 */
	protected T parse(String value, String format)
	{
		try
		{
			Object result = null;

			if (value != null)
			{
				if (type == String.class)
					result = value;
				else if (type == Boolean.class)
					result = TypeUtil.toBoolean(value);
				else if (type == Date.class)
					result = TypeUtil.toDate(value, format);
				else if (type == Number.class)
					result = TypeUtil.toDouble(value, format);
				else if (type == Byte.class)
					result = TypeUtil.toByte(value, format);
				else if (type == Short.class)
					result = TypeUtil.toShort(value, format);
				else if (type == Integer.class)
					result = TypeUtil.toInteger(value, format);
				else if (type == Long.class)
					result = TypeUtil.toLong(value, format);
				else if (type == Float.class)
					result = TypeUtil.toFloat(value, format);
				else if (type == Double.class)
					result = TypeUtil.toDouble(value, format);
				else
					throw new DataFormatException("Conversion to type '" + type.getCanonicalName() + "' is not supported.");
			}

			return type.cast(result);
		}
		catch (DataFormatException e)
		{
			// Rethrown as is so that the unsupported-type error above is not wrapped a second time
			// by the generic catch.
			throw e;
		}
		catch (Exception e)
		{
			throw new DataFormatException(e);
		}
	}

}
