/*
 * Defines two fixed Oracle connect modes, each with a sort order. A lookup table keyed by their
 * values is built once on first use and then serves both name lookup and listing. getAllTypes
 * sorts by order, so SYSDBA (1) comes before Normal (2) even though Normal is added to the table
 * first.
 */
package com.sydalia.oracle.setup.components.types;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

import java.util.Collections;
import java.util.LinkedList;

public class OracleConnectAs extends Code implements Comparable<OracleConnectAs>
{
  public static OracleConnectAs SYSDBA = new OracleConnectAs("SYSDBA", 1);
  public static OracleConnectAs NORMAL = new OracleConnectAs("Normal", 2);
  private static ObjectsTable<OracleConnectAs> m_types = null;

  /**
   * Sort key used by compareTo: 1 for SYSDBA, 2 for NORMAL.
   */
  private int                  m_order;

  protected OracleConnectAs( String value, int order )
  {
    super(value);
    m_order = order;
  }

  private static void loadTable()
    throws PssInternalException
  {
    ObjectsTable<OracleConnectAs> table;

    // Builds the table only when none exists; later calls reuse it.
    if (m_types == null)
    {
      table = new ObjectsTable<OracleConnectAs>();
      table.addType(NORMAL);
      table.addType(SYSDBA);
      m_types = table;
    }
  }

  public int compareTo(OracleConnectAs connectAs){
  	return new Integer(m_order).compareTo(connectAs.m_order);
  }

  public static OracleConnectAs getByName(String name)
    throws PssInternalException
  {
     loadTable();
    // Looks up by the value given to the constructor, so "SYSDBA" and "Normal" are the names that
    // match.
    return m_types.get(name);
  }
  
	public static LinkedList<OracleConnectAs> getAllTypes() throws PssInternalException {
		LinkedList<OracleConnectAs>types;
		
		loadTable();
		// A new list on each call, so sorting or changing it leaves the table's contents
		// unchanged.
		types = new LinkedList<OracleConnectAs>();
		types.addAll(m_types.getAll());
		Collections.sort(types);
		
		return types;
	}
}
