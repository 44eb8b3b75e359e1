/*
 * Contract for reading and writing a value of type T on an object by field name or numeric index
 * with an optional format; get and set take T, while getObject and setObject work on plain Object.
 */
package com.dradevo.rtws.commons.dao.type;

public interface TypeHandler<T>
{
	public String name();
	public Class<T> type();

	public T get(Object object, String field, String format);
	public Object getObject(Object object, String field, String format);
	public void set(Object object, String field, T value, String format);
	public void setObject(Object object, String field, Object value, String format);

	public T get(Object object, int field, String format);
	public Object getObject(Object object, int field, String format);
	public void set(Object object, int field, T value, String format);
	public void setObject(Object object, int field, Object value, String format);

}
