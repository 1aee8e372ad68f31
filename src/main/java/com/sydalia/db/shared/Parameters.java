/*
 * Read-only lookup of named string parameters, with an emptiness check.
 */
package com.sydalia.db.shared;

public interface Parameters
{
	public String getParam(String name);

	public boolean isEmpty();
}
