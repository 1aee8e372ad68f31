package com.sydalia.shared.dbms.install;

import java.sql.Connection;

/**
 * Base of the classes that remove what a product added to the schema.
 * The schema uninstaller instantiates each class named in the uninstallation DDML
 * (with its no-argument constructor) and calls {@link #uninstall(Connection, String)}.
 */
public abstract class SchemaUnInstall
{
	/**
	 * Removes the product's defaults from the schema.
	 * @param conn a connection to the schema
	 * @param product the product being removed
	 * @throws Exception any failure stops the removal
	 */
	public abstract void uninstall(Connection conn, String product) throws Exception;
}
