/*
 * Checks TypeHandlerFactory with custom handlers that keep values in a Map. Each MapHandler casts
 * what it reads to its handler type, stores values as given, and turns int field indexes into
 * decimal string keys. The tests look up handlers by name, optionally with an expected class, and
 * call setObject, which converts a raw value such as a formatted string or a double to the handler
 * type before storing it. Failed conversions raise DataFormatException, and unknown names or
 * mismatched classes raise IllegalArgumentException, with the map left untouched.
 */
package com.dradevo.rtws.commons.dao.type;

import static org.junit.Assert.*;

import com.dradevo.rtws.commons.dao.exception.DataFormatException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TypeHandlerTest {

	/** Reads and writes the entries of a map, with int fields as their decimal keys. */
	static class MapHandler<T> extends AbstractTypeHandler<T> {
		MapHandler(String name, Class<T> type) {
			super(name, type);
		}

		@Override
		public T get(Object object, String field, String format) {
			// The cast throws ClassCastException if the stored value is not of the handler type; a
			// missing key yields null.
			return type().cast(((Map<?, ?>) object).get(field));
		}

		@SuppressWarnings("unchecked")
		@Override
		public void set(Object object, String field, T value, String format) {
			((Map<String, Object>) object).put(field, value);
		}

		@Override
		public T get(Object object, int field, String format) {
			// Index 1 becomes key "1", so access by int and by string reaches the same entry.
			return get(object, String.valueOf(field), format);
		}

		@Override
		public void set(Object object, int field, T value, String format) {
			set(object, String.valueOf(field), value, format);
		}
	}

	private final TypeHandlerFactory factory = new TypeHandlerFactory();

	{
		// Set in an instance initializer, so each test, which JUnit runs on a fresh instance, gets
		// its own factory holding these five handlers.
		factory.setCustomHandlers(new TypeHandler<?>[] { new MapHandler<Integer>("int", Integer.class),
				new MapHandler<Date>("date", Date.class), new MapHandler<String>("string", String.class),
				new MapHandler<Boolean>("bool", Boolean.class), new MapHandler<Object>("object", Object.class) });
	}

	@Test
	public void valuesAreParsedToTheHandlerType() throws Exception {
		Map<String, Object> record = new HashMap<String, Object>();
		TypeHandler<Integer> ints = factory.getInstance("int", Integer.class);
		// With the pattern #,##0 the grouping comma is parsed away and "1,234" becomes 1234; with
		// a null format, "-42" is parsed plainly.
		ints.setObject(record, "a", "1,234", "#,##0");
		ints.setObject(record, "b", "-42", null);
		ints.setObject(record, 1, 7, null);
		factory.getInstance("date").setObject(record, "d", "2016-02-29", "yyyy-MM-dd");
		// The string handler stores the double 12.5 as "12.5" under key "2".
		factory.getInstance("string").setObject(record, 2, 12.5, null);
		// TRUE in capitals is accepted as Boolean.TRUE.
		factory.getInstance("bool").setObject(record, "t", "TRUE", null);
		assertEquals(1234, record.get("a"));
		assertEquals(-42, ints.getObject(record, "b", null));
		assertEquals(7, ints.get(record, 1, null).intValue());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2016-02-29"), record.get("d"));
		assertEquals("12.5", record.get("2"));
		assertEquals(Boolean.TRUE, record.get("t"));
		// stored numeric flags
		assertEquals(Boolean.TRUE, TypeUtil.toBoolean(1));
		assertEquals(Boolean.FALSE, TypeUtil.toBoolean(0));
	}

	@Test
	public void badValuesAndTypesAreRefused() {
		Map<String, Object> record = new HashMap<String, Object>();
		try {
			// An unparseable number keeps its NumberFormatException as the cause.
			factory.getInstance("int").setObject(record, "a", "twelve", null);
			fail();
		} catch (DataFormatException e) {
			assertTrue(e.getCause() instanceof NumberFormatException);
		}
		try {
			// The object handler refuses a string, and the exception carries no cause.
			factory.getInstance("object").setObject(record, "a", "x", null);
			fail();
		} catch (DataFormatException e) {
			assertNull(e.getCause());
		}
		try {
			// The int handler is registered for Integer, so asking for it as Long is refused, as
			// is a name that has no handler.
			factory.getInstance("int", Long.class);
			fail();
		} catch (IllegalArgumentException e) {}
		try {
			factory.getInstance("long");
			fail();
		} catch (IllegalArgumentException e) {}
		// None of the failed setObject calls left an entry behind.
		assertTrue(record.isEmpty());
	}
}
