/*
 * A column in an ORDER BY list that sorts ascending unless its XML element says otherwise, and
 * that can be marked as used by a "key" attribute.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.Dumpable;
import com.sydalia.sap.FocalPoint.FocalPointException;

import org.jdom.Attribute;
import org.jdom.Element;

public class OrderByColumnInfo extends ColumnInfo implements Dumpable, InfoObject
{
	private boolean m_AscOrder = true;

	public InfoObject createCopy()
	{
		OrderByColumnInfo Cloned = new OrderByColumnInfo();
		super.CopyInto(Cloned);
		Cloned.m_AscOrder = m_AscOrder;
		return Cloned;
	}

	public boolean IsAscOrder()
	{
		return m_AscOrder;
	}

	public String getOrderString()
	{
		return m_AscOrder ? "ASC" : "DESC";
	}

	public void parseFromXML(Element OrderedColumnElement) throws FocalPointException
	{
		super.parseFromXML(OrderedColumnElement);
		Attribute attr = OrderedColumnElement.getAttribute("direction");
		// Only a non-empty "direction" equal to DESC in any case turns ascending off, so "desc"
		// gives DESC while an absent, empty or unknown value keeps ASC.
		if (attr != null && (attr.getValue().length() > 0))
		{
			if (attr.getValue().equalsIgnoreCase("DESC"))
				m_AscOrder = false;
		}
		
		// Any non-empty "key" value marks the column as used; the value itself is ignored.
		attr = OrderedColumnElement.getAttribute("key");
		if (attr != null && (attr.getValue().length() > 0))
		{
			setIsUsed(true);
		}
	}

	//Dumpable
	public String dump(int Indent)
	{
		String out = new String();
		out = out + super.dump(Indent + INDENTATION);
		return out;
	}
}
