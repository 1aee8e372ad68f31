/*
 * Marker for dictionary keys; Comparable lets them order entries in sorted maps.
 */
package com.sydalia.api.retriever.translation.dictionary;

public interface IDbDictionaryKey extends Comparable<Object> {
}
