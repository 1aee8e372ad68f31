/*
 * Models a column reference in an SQL expression, with an optional prefix table and a name kept
 * both in normalized form and with its surrounding double quotes stripped. setColumnName must run
 * before any name accessor. getFullName builds the dotted form from the stripped name, while the
 * length methods measure the unstripped form and can swap the full table name for the bare table
 * name. Scanning visits the prefix table first and then the scanExpressionAdition hook.
 */
package com.sydalia.oracle.tuner.parser.sqlmodel;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataColumn;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;

public class Column extends Expression 
	implements	InterfaceLocation, InterfaceColumn, InterfaceColumnSource
	{
	
	private Table			m_table	= null;
	private String		m_name;
	private String 		m_strippedName			= null;
	private boolean 	m_avoidSchema 				= false;
	public void setTable(Table name) 
		{
	
		m_table = name; 
		}

	public void setColumnName(String name) 
		{
		m_name = StringManipulation.normalizeName(name);
		if (isNameHasQuotes())
			{
			// This drops the first and last characters, so a normalized "Sal" in double quotes is
			// kept as Sal; a name that is a lone quote character makes substring(1, 0) throw.
			m_strippedName = m_name.substring(1, m_name.length()-1);
			}
		else 
			{
			m_strippedName = m_name;
			}
		}

	public Table getPrefixTable()
		{
		return m_table;
		}
	



	public boolean isNameHasQuotes()
		{
		// This throws if setColumnName has not run yet, because m_name is still null, or if the
		// normalized name is empty.
		return m_name.charAt(0) == '"';
		}
	
	public String getName()
		{
		return m_strippedName;
		}
	
	public String getFullName()
		{
		StringBuffer result = new StringBuffer();
		if (m_table != null)
			{
			result.append(m_table.getFullName()).append('.');
			}
		result.append(getName());
		
		return result.toString();
		}

	private int getFullNameLength(boolean isExpand)
		{
		StringBuffer result = new StringBuffer();
		if (m_table != null)
			{
			// The schema is left out only when both setAvoidSchema(true) was called and the expand
			// variant is asked for.
			if ((m_avoidSchema) && (isExpand))
				{
				result.append(m_table.getTableName());
				}
			else
				{
				result.append(m_table.getFullName());
				}
			result.append('.');
			}
		// This uses m_name, not the stripped name, so a quoted column measures two more than
		// getFullName: a 6-character table part and "Sal" in quotes give 6 + 1 + 5 = 12.
		result.append(m_name);
		return result.length();
		}

	public int getFullNameLength()
		{
		return getFullNameLength(false);
		}

	public int getFullNameLengthExpand()
		{
		return getFullNameLength(true);
		}

	
	public void setAvoidSchema(boolean avoid)
		{
		m_avoidSchema = avoid;
		}

	
	public String toString()
		{
		return getFullName();
		}

	protected Class getMyLogicDataType()
		{
		return LogicDataColumn.class;
		}
	public boolean isColumnReferral()
		{
		return true;
		}


	/**
	 * Column implementation of getReferralColumn
	 */
	public Column getReferralColumn()
		{
		return this;
		}
	public void scanExpressionAdition(int indent, ModelScan scan) throws ParserException
		{
		// nothing extra out here - specilized classes may implement
		}
	public void scanExpressionData(int indent, ModelScan scan) throws ParserException
		{
		if (m_table != null)
			{
			m_table.performScan(indent, scan);
			}
		scanExpressionAdition(indent, scan);
		}




	public boolean isSchemaRemoved()
		{
		return m_avoidSchema;
		}
	}
