/*
 * Extends a hash set with conversion to and from separator-joined text, a copy into a linked list,
 * and text-based lookup that can ignore case. The instance toNiceString methods pass this set to
 * the static overloads that do the joining, and fromNiceString parses such text back into a set of
 * trimmed strings. validateExists builds on contains and lists the current members in its error
 * message.
 */
package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**a set with some extra functionality */
public class EnhancedSet<MyType> extends HashSet<MyType> {

	public EnhancedSet() {
		// default
	}

	public EnhancedSet(Collection<MyType> collection) {
		addAll(collection);
	}

	public String toNiceString() {
		return toNiceString(this);
	}

	public String toNiceString(String separator) {
		return toNiceString(separator, this);
	}

	public static String toNiceString(Collection<?> collection) {
		return toNiceString(",", collection);
	}

	/**
	 * The separator goes before every element but the first, so {a,b} with "," gives "a,b"; order
	 * follows the collection's iterator.
	 */
	public static String toNiceString(String separator, Collection<?> collection) {
		boolean first = true;
		StringBuilder all = new StringBuilder();
		Iterator<?> iter = collection.iterator();
		while(iter.hasNext()) {
			if (first)
				first = false;
			else
				all.append(separator);

			Object current = iter.next();
			all.append(current.toString());
		}

		return all.toString();
	}

	public LinkedList<MyType> toLinkedList() {
		LinkedList<MyType> list = new LinkedList<MyType>();

		list.addAll(this);
		return list;
	}

	public static EnhancedSet<String> fromNiceString(String stringList) {
		return fromNiceString(stringList, ",");
	}

	public static EnhancedSet<String> fromNiceString(String stringList, String separator) {
		EnhancedSet<String> collection = new EnhancedSet<String>();
		// StringTokenizer treats each character of separator as a delimiter and skips empty
		// tokens, so " a,,b " gives {"a","b"} after trimming.
		StringTokenizer tokenizer = new StringTokenizer(stringList, separator);
		while(tokenizer.hasMoreElements()) {
			String token = tokenizer.nextToken();
			collection.add(token.trim());
		}

		return collection;
	}

	public boolean contains(String value, boolean caseSensitive) {
		Iterator<?> iter = iterator();

		while(iter.hasNext()) {
			Object current = iter.next();

			if (caseSensitive) {
				// Elements are matched through their toString, so non-string members compare by
				// their text form.
				if (value.equals(current.toString()))
					return true;
			} else {
				if (value.equalsIgnoreCase(current.toString()))
					return true;
			}
		}

		return false;
	}

	/** validate the values specified exists in the collection */
	public void validateExists(String value, boolean caseSensitive)
                    throws PssInternalException {

		if (contains(value, caseSensitive))
			return;

		// Members are joined with " | " so the message shows every allowed value.
		String values = toNiceString(" | ");

		throw new InfraException(null, value + " is invalid. should be one of: " + values);
	}



}
