package com.sydalia.pw.setup.components.types.dbtype;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

public class FactoryDbType
{
	public static final DbTypeSqlServer SQL = new DbTypeSqlServer (); 	
	public static final DbTypeOracle ORACLE = new DbTypeOracle ();
	
	/**
	 * table of db type codes and their matching classes
	 */
	private static ClassesTable<DbType> m_types = null;
  
	/**
	 * Initializes the table of db type codes and their matching classes
	 */
  public FactoryDbType ()
  {
    // The table is static and built once, by the first instance; later constructors reuse it.
    if (m_types == null)
    {
      ClassesTable<DbType> types = new ClassesTable<DbType> ();
      types.addClassHandler (ORACLE.getCode (), DbTypeOracle.class);
      types.addClassHandler (SQL.getCode (), DbTypeSqlServer.class);
      m_types = types;
    }
  }
 
	/**
	 * Returns the db type by its name
	 */
	public DbType getByName (String name) throws PssInternalException
	{
  	// Requires a FactoryDbType to have been constructed first, otherwise m_types is still null.
  	return m_types.getClassInstance (name, true, false);
	}
}
