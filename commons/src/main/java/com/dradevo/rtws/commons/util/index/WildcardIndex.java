package com.dradevo.rtws.commons.util.index;

import com.dradevo.rtws.commons.util.regex.PatternUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Pattern;

/**
 * <p>A type that allows indexing and efficient lookup of {@link String} objects matched by arbitrary 
 * wildcard pattern.</p>
 * <p>Patterns may contain the wildcards '?' and '*'. Each pattern is indexed by its literal prefix 
 * up to the first wildcard and its literal suffix after the last wildcard.</p>
 * 
 * @param <E> {@link Object} associated with a wildcard pattern.
 * 
 */
public class WildcardIndex<E> implements Index<String, E>, Searchable<String, E> {
	
	/**
	 * Children per trie node; slot 0 holds the wildcard marker and literal characters fold into
	 * slots 1 to 127, so different characters can share a slot.
	 */
	private static final int ARITY = 128;
	private static final int WILDCARD_INDEX = 0;
	
	private Sequence<E> root;
	private final boolean precise;
	
	/**
	 * <p>Default constructor, same as {@code WildcardIndex(true)}.</p>
	 */
	public WildcardIndex() {
		this(true);
	}
	
	/**
	 * <p>Creates an index. If not precise, lookups return every entry whose literal prefix and 
	 * suffix match, without evaluating the full pattern.</p>
	 * 
	 * @param precise Whether the index will only return objects that absolutely match the given 
	 * query expression.
	 */
	public WildcardIndex(final boolean precise) {
		this.root = new Sequence<E>();
		this.precise = precise;
	}
	
	public void associate(String value, E entry) {
		// A null pattern or query is treated as the empty string.
		value = nvl(value);
		Sequence<E> current = root;
		// walk the prefix up to the first wildcard (or end of value)
		char character = '0';
		for (int prefixIndex = 0; !isWildcard(character); prefixIndex++) {
			// Reaching the end of a pattern with no wildcard acts as a wildcard, so "abc" is
			// stored as prefix "abc" followed by the marker.
			character = (prefixIndex == value.length()) ? '*' : value.charAt(prefixIndex);
			current = current.element(character);
		}
		// then walk the suffix backwards down to the last wildcard (or start of value)
		character = '0';
		// The suffix is walked in reverse from the last character, so "a*bc" stores "a", marker,
		// "c", "b", marker.
		for (int suffixIndex = value.length() - 1; !isWildcard(character); suffixIndex--) {
			character = (suffixIndex == -1) ? '*' : value.charAt(suffixIndex);
			current = current.element(character);
		}
		current.addEntry(value, entry);
	}
	
	@Override
	public Collection<E> find(final String value) {
		final LinkedList<E> buffer = new LinkedList<E>();
		// Search walks prefixes of the query, and from each prefix that ends in a marker walks
		// suffixes of the query in reverse.
		findLeadingMatch(nvl(value), root, buffer);
		return buffer;
	}
	
	private void findLeadingMatch(final String value, Sequence<E> prefix, final Collection<E> buffer) {
		// A pattern whose prefix is empty, such as "*x", is reachable before any character is
		// read.
		if (prefix.isTerminatedByThisSequence()) {
			findTrailingMatch(value, prefix.terminatedByThisSequence(), buffer);
		}
		for (int i = 0; i < value.length(); i++) {
			final char character = value.charAt(i);
			// The walk stops at the first character with no child, since no longer prefix can be
			// stored.
			if (prefix.hasSucceedingCharacter(character)) {
				prefix = prefix.withSucceedingCharacter(character);
			} else {
				break;
			}
			if (prefix.isTerminatedByThisSequence()) {
				findTrailingMatch(value, prefix.terminatedByThisSequence(), buffer);
			}
		}
	}
	
	private void findTrailingMatch(final String value, Sequence<E> suffix, final Collection<E> buffer) {
		if (suffix.isTerminatedByThisSequence()) {
			collectEntries(value, suffix.terminatedByThisSequence(), buffer);
		}
		for (int i = value.length() - 1; i >= 0; i--) {
			final char character = value.charAt(i);
			if (suffix.hasSucceedingCharacter(character)) {
				suffix = suffix.withSucceedingCharacter(character);
			} else {
				break;
			}
			if (suffix.isTerminatedByThisSequence()) {
				collectEntries(value, suffix.terminatedByThisSequence(), buffer);
			}
		}
	}
	
	private void collectEntries(final String value, final Sequence<E> match, final Collection<E> buffer) {
		for (final Entry<E> entry : match.getEntries()) {
			// Prefix and suffix matches can overlap or share hashed slots, so without the full
			// regex check results may include false matches.
			if (precise && !entry.matches(value)) {
				continue;
			}
			buffer.add(entry.getEntry());
		}
	}
	
	protected static boolean isWildcard(final char value) {
		switch (value) {
		case '?': 
		case '*':
			return true;
		default:
			return false;
		}
	}
	
	protected static int hash(final char value) {
		if (isWildcard(value)) {
			return WILDCARD_INDEX;
		} else {
			// Example with ARITY 128: 'a' (97) goes to slot 98, while a character of value 127
			// folds to slot 1 beside the character of value 0.
			return (1 + (value % (ARITY - 1)));
		}
	}
	
	protected static String nvl(final String value) {
		// Yields an empty string so the trie walk needs no null checks.
		return (value == null) ? new String() : value;
	}
	
	private static class Sequence<T> {
		
		private Sequence<T>[] next;
		private LinkedList<Entry<T>> entries;
		
		@SuppressWarnings("unchecked")
		public Sequence() {
			this.next = new Sequence[ARITY];
			this.entries = new LinkedList<Entry<T>>();
		}
		
		public Sequence<T> element(final char character) {
			final int index = hash(character);
			if (next[index] == null) {
				next[index] = new Sequence<T>();
			}
			return next[index];
		}
		
		public void addEntry(final String pattern, final T object) {
			entries.add(new Entry<T>(pattern, object));
		}
		
		public boolean hasSucceedingCharacter(final char character) {
			return next[hash(character)] != null;
		}
		
		public Sequence<T> withSucceedingCharacter(final char character) {
			return next[hash(character)];
		}
		
		public boolean isTerminatedByThisSequence() {
			return next[WILDCARD_INDEX] != null;
		}
		
		public Sequence<T> terminatedByThisSequence() {
			return next[WILDCARD_INDEX];
		}
		
		public Collection<Entry<T>> getEntries() {
			return entries;
		}
		
	}
	
	private static class Entry<T> {
		
		private Pattern pattern;
		private T entry;
		
		public Entry(final String pattern, final T entry) {
			this.pattern = Pattern.compile(PatternUtils.convertUnixWildcardToRegex(pattern));
			this.entry = entry;
		}
		
		public boolean matches(final String literal) {
			return pattern.matcher(literal).matches();
		}
		
		public T getEntry() {
			return entry;
		}
		
	}
	
}
