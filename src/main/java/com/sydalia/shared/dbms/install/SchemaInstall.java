package com.sydalia.shared.dbms.install;

import java.sql.Connection;

/**
 * Base of the classes that fill the defaults of a newly created schema.
 * The schema installer instantiates each class named in the installation DDML
 * (with its no-argument constructor) and calls {@link #install(Connection)} once
 * the tables are created.
 */
public abstract class SchemaInstall
{
	/**
	 * Creates the schema defaults.
	 * @param conn a connection to the schema, as its owner
	 * @throws Exception any failure stops the installation
	 */
	public abstract void install(Connection conn) throws Exception;
}
