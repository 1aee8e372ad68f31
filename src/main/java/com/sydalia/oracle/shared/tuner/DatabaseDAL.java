/*
 * Base for database data-access classes, holding the connection and statement that subclasses
 * execute.
 */
package com.sydalia.oracle.shared.tuner;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.db.dblayer.batch.SQLStatement;

public abstract class DatabaseDAL {
	protected SQLStatement stmt;
	protected DBConnection conn;
	
	public DatabaseDAL(DBConnection conn, SQLStatement stmt) {
		this.stmt = stmt;
		this.conn = conn;
	}
}
