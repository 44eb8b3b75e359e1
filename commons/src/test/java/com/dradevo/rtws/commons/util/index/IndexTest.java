/*
 * Tests three utilities by their results. TreeIndex is checked for lookups by value and by range,
 * WildcardIndex for matching names against stored patterns, and the Primitive patterns for
 * boolean, number and null literals.
 */
package com.dradevo.rtws.commons.util.index;

import static org.junit.Assert.*;

import com.dradevo.rtws.commons.util.regex.Primitive;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class IndexTest {

	@Test
	public void treeIndexFindsByValueAndRange() {
		TreeIndex<Integer, String> index = new TreeIndex<Integer, String>();
		index.associate(1, "a");
		index.associate(2, "b");
		// A second value under key 2 is kept next to the first, and both come back in the order
		// they were added.
		index.associate(2, "b2");
		index.associate(3, "c");
		assertEquals(Arrays.asList("b", "b2"), index.find(2));
		assertEquals(Collections.emptyList(), index.find(4));
		// The boolean says whether the bound itself is included: false drops key 2 here and true
		// keeps it on the next line.
		assertEquals(Arrays.asList("a"), index.findLessThan(2, false));
		assertEquals(Arrays.asList("b", "b2", "c"), index.findGreaterThan(2, true));
		assertEquals(Arrays.asList("a", "b", "b2", "c"), index.findBetween(1, 3, true));
		assertEquals(Arrays.asList("b", "b2"), index.findBetween(1, 3, false));
	}

	@Test
	public void wildcardIndexMatchesPatterns() {
		WildcardIndex<String> precise = new WildcardIndex<String>();
		WildcardIndex<String> loose = new WildcardIndex<String>(false);
		// A null pattern is stored too; below, it matches only the empty name in the precise
		// index.
		for (String pattern : new String[] { "ab?", "ab*bc", "*.log", "abc", "a.c", null }) {
			precise.associate(pattern, pattern);
			loose.associate(pattern, pattern);
		}
		// '?' stands for exactly one character, so "ab?" matches "abc" but, further down, not
		// "abcd".
		assertEquals(Arrays.asList("ab?", "abc"), precise.find("abc"));
		// the loose index checks only the literal prefix and suffix of each pattern
		assertEquals(Arrays.asList(null, "ab?", "ab*bc", "abc"), loose.find("abc"));
		assertEquals(Arrays.asList("ab*bc"), precise.find("abxbc"));
		assertEquals(Arrays.asList("*.log"), precise.find("x.log"));
		assertEquals(Collections.emptyList(), precise.find("abcd"));
		// '.' is literal in a pattern
		assertEquals(Collections.emptyList(), precise.find("abc.x"));
		assertEquals(Arrays.asList((String) null), precise.find(""));
	}

	@Test
	public void primitiveLiterals() {
		// Words are read case-insensitively, but surrounding blanks are rejected rather than
		// trimmed.
		assertTrue(Primitive.evaluateBoolean("Yes"));
		assertFalse(Primitive.evaluateBoolean("off"));
		try {
			Primitive.evaluateBoolean(" yes");
			fail();
		} catch (IllegalArgumentException e) {}
		// Numbers may have a sign, a fraction and an exponent, but a point must be followed by
		// digits.
		assertTrue(Primitive.NUMBER_PATTERN.matcher("-1.5e3").matches());
		assertTrue(Primitive.NUMBER_PATTERN.matcher("+42").matches());
		assertFalse(Primitive.NUMBER_PATTERN.matcher("4.").matches());
		assertTrue(Primitive.NULL_PATTERN.matcher("NuLL").matches());
	}
}
