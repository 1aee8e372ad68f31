/*
 * Named sort priorities for collection entries, each wrapping a numeric value that is passed to
 * Priority. CollectionEntry.getPriority returns NORMAL by default, and CollectionEntry.compareTo
 * orders entries on these values before anything else. Because the constructor is private, only
 * the constants declared here can be created.
 */
package com.sydalia.infra.setup.core.collection.entries;

import com.sydalia.infra.setup.core.types.Priority;

public class CollectionEntryPriority extends Priority
{
	// >= 10,000
	public static final CollectionEntryPriority SUMMARY = new CollectionEntryPriority(50000);

	/**
	 * NORMAL lies between HIGH and SUMMARY in value and applies to every entry that does not
	 * override getPriority.
	 */
	public static final CollectionEntryPriority NORMAL = new CollectionEntryPriority(42000);

	// 30,000 - 50,000
	public static final CollectionEntryPriority HIGH = new CollectionEntryPriority(40000);

	// 30,000 - 50,000
	public static final CollectionEntryPriority HIGHER = new CollectionEntryPriority(39000);

	// 30,000 - 50,000
	public static final CollectionEntryPriority VERSION_MATCH = new CollectionEntryPriority(37000);

	// 30,000 - 50,000
	public static final CollectionEntryPriority PARALLELISM = new CollectionEntryPriority(35000);

	// 30,000 - 50,000
	public static final CollectionEntryPriority SUPPORT_MATRIX = new CollectionEntryPriority(30000);

	public static final CollectionEntryPriority DEPENDENCIES = new CollectionEntryPriority(20000);

	// 10,000
	public static final CollectionEntryPriority SYNTAX = new CollectionEntryPriority(10000);

	// 9,500
	public static final CollectionEntryPriority RECOMMEND = new CollectionEntryPriority(9500);

	// 9,000
	public static final CollectionEntryPriority VALUES_BYPASS = new CollectionEntryPriority(9000);

	// 8,000
	public static final CollectionEntryPriority VALUES_BYPASS_SERVER = new CollectionEntryPriority(8000);

	/**
	 * The constructor takes a float, although every constant here uses a whole number.
	 */
	private CollectionEntryPriority(float value)
	{
		super(value);
	}
}
