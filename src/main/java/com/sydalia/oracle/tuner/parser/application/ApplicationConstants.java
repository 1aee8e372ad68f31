/*
 * Holds shared numeric codes, flag characters, predicate type names and bit positions. Column row
 * types are odd numbers from 1 to 9 and table or view row types run from 10 to 14, so the two
 * groups never share a value.
 */
package com.sydalia.oracle.tuner.parser.application;

public class ApplicationConstants {

	// Columns
	public static final int
		ROW_TYPE_ORDINARY_TABLE_COLUMN = 1, 
		ROW_TYPE_SUBSTITUTED_TABLE_COLUMN = 3, 
		ROW_TYPE_HIDDEN_COLUMN = 5,
		ROW_TYPE_ORDINARY_VIEW_COLUMN = 7, 
		ROW_TYPE_ORDINARY_INLINE_VIEW_TABLE_COLUMN = 9; 

	// Tables, Views
	public static final int
		ROW_TYPE_TABLE = 10, 
		ROW_TYPE_SUBSTITUTED_TABLE = 11, 
		ROW_TYPE_VIEW = 12, 
		ROW_TYPE_TABLE_OF_INLINE_VIEW = 13, 
		ROW_TYPE_WITH_REPRESENTOR = 14;
	
	/**
	 * Single-character yes and no flag values.
	 */
	public static final char BOOLEAN_TRUE = 'Y', BOOLEAN_FALSE = 'N';

	/**
	 * The one-character strings for a set bit and a clear bit, used where a bitset is held as
	 * text.
	 */
	public static final String BITSET_TRUE = "1", BITSET_FALSE = "0";	
	
	// Predicate Types
	public static final String
		PREDICATE_TYPE_COLUMN = "cname", 
		PREDICATE_TYPE_CONST = "const", 
		PREDICATE_TYPE_HOST = "host",
		PREDICATE_TYPE_FUNCTION = "function", 
		PREDICATE_TYPE_SUBQUERY = "subquery", 
		PREDICATE_TYPE_OTHER = "other";
	
	// Usage bitset positions
	public static final int 
		USAGE_BITSET_SELECT_POS = 0,
		USAGE_BITSET_WHERE_POS = 1, 
		USAGE_BITSET_UPDATE_POS = 2, 
		USAGE_BITSET_JOIN_POS = 3, 
		USAGE_BITSET_AGGREGATE_POS = 4, 
		USAGE_BITSET_DISTINCT_POS = 5,
		USAGE_BITSET_ORDER_BY_POS = 6, 
		USAGE_BITSET_GROUP_BY_POS = 7;
	
}
