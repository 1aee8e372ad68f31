/*
 * Describes an object by name, schema and type, with create and drop statement text and binds for
 * an explain time.
 */
package com.sydalia.db.tuner.whatIf;

import java.sql.Timestamp;

public interface ObjectInterface {
  
	public String getName();
	public String getSchemaName();
	
	public String getType();
	
	public String getShortType();
	
	public String generateCreateStmt();
	
	public String generateDropStmt();
	
	public Object[] getBinds(Timestamp explainTime);

}
