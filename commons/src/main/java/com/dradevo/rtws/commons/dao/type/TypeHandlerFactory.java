/*
 * Registry of type handlers keyed by each handler's own name, filled through registerHandler or
 * setCustomHandlers and queried by name, optionally checked against an expected class.
 */
package com.dradevo.rtws.commons.dao.type;

import java.util.HashMap;
import java.util.Map;

public class TypeHandlerFactory
{
	private Map<String, TypeHandler<?>> cache = new HashMap<String, TypeHandler<?>>();

	public TypeHandlerFactory()
	{
		// empty
	}

	public String[] getNames()
	{
		return cache.keySet().toArray(new String[cache.size()]);
	}

	public TypeHandler<?> getInstance(String name)
	{
		if (cache.containsKey(name))
			return cache.get(name);

		throw new IllegalArgumentException("Invalid data type '" + name + "'.");
	}

	@SuppressWarnings("unchecked")
	public <T> TypeHandler<T> getInstance(String name, Class<T> type)
	{
		TypeHandler<?> result = cache.get(name);

		if (result == null)
			throw new IllegalArgumentException("Invalid data type '" + name + "'.");

		// Requires the exact same Class object, so a handler for Integer is refused when
		// Number.class is requested.
		if (result.type() == type)
			return (TypeHandler<T>)result;
		else
			throw new IllegalArgumentException("Handler '" + result.getClass().getSimpleName() + "(" + name + ")' is not compatible with type '" + type + "'.");
	}

	public final void registerHandler(TypeHandler<?> handler)
	{
		// A handler whose name is already registered replaces the earlier one.
		cache.put(handler.name(), handler);
	}

	public final void setCustomHandlers(TypeHandler<?>[] handlers)
	{
		for (TypeHandler<?> handler : handlers)
			registerHandler(handler);
	}

}
