/*
 * A condition operand that is either a plain column, dumped through ColumnInfo, or an in-line sub
 * query held as a SingleQueryGroup and dumped in its place.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dump;
import com.sydalia.sap.FocalPoint.Dumpable;

public class OperandInfo extends ColumnInfo implements Dumpable, InfoObject
{
	private boolean m_bIsSimple = true;

	//In line sub query inside simulates as operand
	private SingleQueryGroup m_InLineQuery;

	public InfoObject createCopy()
	{
		OperandInfo Cloned = new OperandInfo();
		super.CopyInto(Cloned);
		Cloned.m_bIsSimple = m_bIsSimple;
		
		/* We need to clone m_InLineQuery too */
		Cloned.m_InLineQuery = (SingleQueryGroup)Utils.createCopySimple(m_InLineQuery);
		
		return Cloned;
	}
	
	public boolean isSimple()
	{
		return m_bIsSimple;
	}

	public SingleQueryGroup getInLineQuery()
	{
		return m_InLineQuery;
	}
	
	public String dump(int Indent)
	{
		String tmp = Dump.getIndentStr(Indent);
		String out = new String();

		if (m_bIsSimple)
		{
			out = out + super.dump(Indent + INDENTATION) + "\n";
		}
		else
		{
			// Needs m_InLineQuery to be non-null whenever m_bIsSimple is false.
			out = out + tmp + m_InLineQuery.dump(Indent + INDENTATION);
		}
		return out;
	}
}
