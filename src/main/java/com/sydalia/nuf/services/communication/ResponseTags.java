package com.sydalia.nuf.services.communication;

/**
 * This enum has all the simple tags in the XML of a response.
 *
 *
 */
public enum ResponseTags {

	/**
	 * Constants are lowercase so that name() matches the XML tag text exactly.
	 */
	rowsets, rowset, row;

}
