/*
 * Describes the source of a query's from clause. The source is either a named fact-type or
 * sap-function element, or an inline query group parsed from the same XML element. parseFromXML
 * decides which form applies and fills the source and query names, and dump prints that form. The
 * class also gathers outer-join pieces, merging conditions that share left and right names;
 * getOuterStr renders them as one comma-separated string.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.ArrayList;

import org.jdom.Element;

public class FromInfo implements Dumpable, InfoObject
{
	private boolean m_bIsQuery;
	private String m_SourceName;
	private int    m_summeryLevelType                                    = 0;
	private SingleQueryGroup m_InLineQuery;
	private String m_QueryName;
	private boolean m_ignore_because_PRES          = false;
	private String m_OuterStr;

	/**
	 * OuterInfo entries in insertion order, at most one per left/right name pair, with names
	 * compared without case.
	 */
	private ArrayList m_OuterList                  = new ArrayList ();

	private class OuterInfo
	{
		public String m_leftName;
		public String m_rightName;
		public String m_condition;
		public String m_fullSql;
	}

	public FromInfo ()
	{
		m_bIsQuery   = Boolean.FALSE;
		m_SourceName = new String ( "" );
		m_QueryName  = new String ( "" );
	}

	/**
	 * The copy carries the query flag, source name, inline query and query name. Summary level,
	 * the PRES flag and outer-join entries start at the constructor's defaults.
	 */
	public InfoObject createCopy()
	{
		FromInfo Cloned = new FromInfo();
		Cloned.m_bIsQuery = m_bIsQuery;
		Cloned.m_SourceName = Utils.createCopyString ( m_SourceName );
		Cloned.m_InLineQuery = (SingleQueryGroup)Utils.createCopySimple ( m_InLineQuery );
		Cloned.m_QueryName = Utils.createCopyString ( m_QueryName );

		return Cloned;
	}

	public boolean isQuery()
	{
		return m_bIsQuery;
	}

	public String getSourceName()
	{
		return m_SourceName;
	}

	public String getQueryName()
	{
		return m_QueryName;
	}

	public SingleQueryGroup getInLineQuery()
	{
		return m_InLineQuery;
	}

	public void setQueryName( String source )
	{
		m_QueryName = new String ( source );
	}

	public void setSourceName( String source, int summeryLevel )
	{
		m_SourceName     = source;
		m_summeryLevelType = summeryLevel;
	}

	public void setIgnoreBecausePRES( boolean b_pres )
	{
		m_ignore_because_PRES = b_pres;
	}

	public boolean getIgnoreBecausePRES()
	{
		return m_ignore_because_PRES;
	}

	public int getSummeryLevelType()
	{
		return m_summeryLevelType;
	}

	public void parseFromXML ( Element sourceXML ) throws FocalPointException
	{
		try {
			// Element names match without case; for a named source, the query name is the same
			// text as the source name.
			if ( sourceXML.getName().equalsIgnoreCase( "fact-type" ) ||
			     sourceXML.getName().equalsIgnoreCase( "sap-function" ) )
			{
				m_SourceName = sourceXML.getText();
				m_QueryName  = m_SourceName;
			}
			else
			{
				// From is also a query case
				m_bIsQuery = Boolean.TRUE;
				m_InLineQuery = new SingleQueryGroup ();
				m_InLineQuery.parseFromXML ( sourceXML );
				// For an inline query the name comes from the parsed group, so the group must
				// parse first.
				m_QueryName = m_InLineQuery.getName();
			}
		ISLogger.writeLogEnd();
		}
		catch ( FocalPointException fex )
		{
			ISLogger.writeLogString( Level.SEVERE , "Excepion occured within FromInfo parsing" );
			throw fex;
		}
	}

	public String dump( int Indent )
	{
		String tmp = Dump.getIndentStr ( Indent );

		String out = new String();

		if ( m_bIsQuery )
		{
			out += tmp + "Source: (query-name) = " + Dump.str ( m_QueryName ) + "\n";
			out += tmp + m_InLineQuery.dump ( Indent + INDENTATION );
		}
		else
		{
			out += tmp + "Source: " + Dump.str ( m_SourceName );
		}

		return out;
	}

	public void appendToOuterStr(String leftName, String rightName, String condition, String fullSql)
	{
		boolean found = false;
		OuterInfo outer = null;
		// The loop stops right after a match, so outer still refers to the matching entry when
		// found is true.
		for ( int i = 0; i < m_OuterList.size() && !found; i++ )
		{
			outer = (OuterInfo)m_OuterList.get(i);
			if ( (outer.m_leftName.equalsIgnoreCase( leftName ) ) &&
				 (outer.m_rightName.equalsIgnoreCase(  rightName  )) )
				 {
				found = true;
			}
		}

		if ( found )
		{
			// A later pair with the same names only extends the condition and its fullSql is
			// dropped. E.g. ("A","B","x=1",s1) then ("a","b","y=2",s2) leaves one entry with
			// condition "x=1 and y=2" and fullSql s1.
			outer.m_condition += " and " + condition;
		}
		else
		{
			outer = new OuterInfo();
			outer.m_leftName  = leftName;
			outer.m_rightName = rightName;
			outer.m_condition = condition;
			outer.m_fullSql   = fullSql;

			m_OuterList.add(outer);
		}
	}

	public String getOuterStr()
	{
		String outerStr = new String ();
		if ( m_OuterList.size() > 0 )
		{
			for ( int i = 0; i < m_OuterList.size(); i++ )
			{
				OuterInfo outer = (OuterInfo)m_OuterList.get(i);
				// Entries are joined as fullSql,condition pairs separated by commas, so two
				// entries give "s1,c1,s2,c2"; an empty list yields an empty string.
				outerStr += outer.m_fullSql + "," + outer.m_condition;
				if ( i < m_OuterList.size() -1 )
				{
					outerStr += ",";
				}
			}
			return outerStr; 
		}

		return outerStr;
	}
}
