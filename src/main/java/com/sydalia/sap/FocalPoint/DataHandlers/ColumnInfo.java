/*
 * Holds one column definition: logical name, alias, physical name, source qualifier, data type and
 * usage flags. parseFromXML fills most fields from an XML element's attributes, while the physical
 * name and data type arrive only through setters. getFullPhysicalName joins source and physical
 * name when use-full-name is set, createCopy builds a duplicate through CopyInto, and dump renders
 * the state as indented text.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Attribute;
import org.jdom.Element;

public class ColumnInfo implements Dumpable,InfoObject
{	
	private String m_PhyName;
	private String m_LogName;
	private String m_Alias;
	/**
	 * True only when pad-alias equals "true" ignoring case; otherwise false.
	 */
	private boolean m_PadAlias;
	private String m_Source;

	private boolean m_isUsed = false;
	private boolean m_useFullName;
	private boolean m_isConstant = false;
	private int m_dataType;

	public InfoObject createCopy()
	{
		ColumnInfo Cloned = new ColumnInfo();
		CopyInto(Cloned);
		return Cloned;
	}
	
	/**
	 * Copies all nine fields, strings through Utils.createCopyString.
	 */
	protected void CopyInto( ColumnInfo Other )
	{
		Other.m_Alias = Utils.createCopyString(m_Alias);
		Other.m_PadAlias = m_PadAlias;
		Other.m_LogName = Utils.createCopyString(m_LogName);
		Other.m_PhyName = Utils.createCopyString(m_PhyName);
		Other.m_Source = Utils.createCopyString(m_Source);
		Other.m_dataType = m_dataType;
		Other.m_isConstant = m_isConstant;
		Other.m_isUsed = m_isUsed;
		Other.m_useFullName = m_useFullName;
	}
	
	public String getLogName(){return m_LogName;}
	public boolean getIsUsed(){return m_isUsed;}
	public boolean getIsConstant(){return m_isConstant;}
	public int getDataType(){return m_dataType;}
	
	public ColumnInfo()
	{
		m_useFullName = false;
	}
	
	public String getAlias(){return m_Alias;}
	public boolean padAlias(){return m_PadAlias;}
	public String getSource(){return m_Source;}
	public String getPhyName(){return m_PhyName;}
	/**
	 * Example: with use-full-name true, source "T1" and physical name "COL" this returns "T1.COL";
	 * with no source, or with the flag false, it returns just "COL".
	 */
	public String getFullPhysicalName()
	{
		if( m_useFullName )
		{
			if( m_Source == null )
				return m_PhyName;
			else
				return m_Source + "." + m_PhyName;
		}
		else
			return m_PhyName;
	}

	
	public void setPhyName(String pPhyName){m_PhyName = pPhyName;}
	public void setLogName(String pLogName){m_LogName = pLogName;}
	public void setAlias(String pAlias){m_Alias = pAlias;}
	public void setIsUsed(boolean b){m_isUsed = b;}
	public void setIsConstant(boolean b){m_isConstant = b;}

	public void setSource(String pSource){m_Source = pSource;}
	public void setDataType(int datatype)
	{
		m_dataType = datatype;
	}
	
	/**
	 * Each of key, constant, always-used and use-full-name marks the element valid; with none
	 * present the element is logged and error 25122 is thrown. Absent attributes leave their
	 * fields unchanged.
	 */
	public void parseFromXML(Element ColumnElement) throws FocalPointException
	{
		boolean isValid = false;

		// The key value becomes both logical name and alias; pad-alias and source are read only
		// when key is present.
		Attribute attr = ColumnElement.getAttribute("key");
		if( attr != null )
		{
			isValid = true;
			m_LogName = attr.getValue();
			m_Alias = attr.getValue();

			attr = ColumnElement.getAttribute("pad-alias");
			if( attr != null )
			{
				m_PadAlias = attr.getValue().equalsIgnoreCase("true");
			}

			attr = ColumnElement.getAttribute("source");
			if( attr != null )
			{
				m_Source = attr.getValue();
			}
		}

		// Read after key, so with both attributes the logical name ends as the constant value
		// while the alias keeps the key value.
		attr = ColumnElement.getAttribute("constant");
		if( attr != null )
		{
			isValid = true;
			m_LogName = attr.getValue();
			m_isConstant = true;
		}

		attr = ColumnElement.getAttribute("always-used");
		if( attr != null )
		{
			isValid = true;
			m_isUsed = attr.getValue().equalsIgnoreCase(Constants.TRUE);
		}

		attr = ColumnElement.getAttribute("use-full-name");
		if( attr != null )
		{
			isValid = true;
			m_useFullName = attr.getValue().equalsIgnoreCase(Constants.TRUE);
		}

		if( !isValid )
		{
			ISLogger.writeLogString(Level.SEVERE,ISLogger.getLogString(25122L));
			ISLogger.writeLogXML(Level.SEVERE,ColumnElement,null,true);
			throw FocalPointException.createException(25122);
		}
	}
	
	/**
	 * Produces four lines, the last without a trailing newline; the constant and full-name flags
	 * are not shown.
	 */
	public String dump(int Indent)
	{
		String out = new String();
		String tmp = Dump.getIndentStr(Indent);
		
		out = out + tmp + "Column: " +
			 "(source)=" + Dump.str(m_Source) + ", " + 
			 "(type)=" + Dump.num(m_dataType) + ", " +
			 "(used)=" + Dump.bool(m_isUsed) + "\n";

		out = out + tmp + "   (log)   = " + Dump.str(m_LogName) + "\n";
		out = out + tmp + "   (alias) = " + Dump.str(m_Alias) +
			" (pad-alias)="+ Dump.bool(m_PadAlias) + "\n";
		out = out + tmp + "   (phys)  = " + Dump.str(m_PhyName);

		return out;
	}
}
