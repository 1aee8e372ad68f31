/*
 * Holds one resource rule: a source string and a clause code, which setClause sets from "where" or
 * "having" text, ignoring case.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

public class ResourceLogicItem
{
	String m_Source;
	int m_Clause = -1;

	public String getSource(){return m_Source;}
	public int getClause(){return m_Clause;}
	public void setSource(String source){ m_Source = source;}
	// 1 - where, 2 - having, -1 - unknown
	public void setClause(String clause)
	{
		// A null clause throws NullPointerException; any other text keeps the current code, which
		// stays -1 unless an earlier call set it.
		if(clause.equalsIgnoreCase("where"))
			m_Clause = ResourcesTags.RESLOGIC_WHERE_ID;
		else if(clause.equalsIgnoreCase("having"))
			m_Clause = ResourcesTags.RESLOGIC_HAVING_ID;
	}
}
