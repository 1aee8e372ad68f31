/*
 * Database session and transaction handle that every DAO method here takes.
 */
package com.sydalia.autodiscovery.topology.dao;

public interface ADDBContext {
	public void beginTransaction();
	public void commitTransaction();
	public void rollbackTransaction();
	public void close();
	public Object getSession();
}
