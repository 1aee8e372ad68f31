/*
 * Produces one value per call; PrimaryKeyGenerator implements it.
 */
package com.sydalia.portal.upgrade.util;

public interface ValueGenerator {
	
	
	public Object generate();

}
