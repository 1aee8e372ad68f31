/*
 * Adds the "N/A" placeholder and a machine-name tag to the shared tags.
 */
package com.sydalia.db2.shared;

import com.sydalia.db.shared.Tags;

public class InspectTags extends Tags
{
	public static final String NA = "N/A";

	public static final String MACHINE_NAME = "machine-name";
}
