/*
 * Loads pw-dictionary.xml from the configured dictionary folder once, at construction, into a
 * sorted map. Each entry maps a (table name, logical name) key to an item that holds the physical
 * name, the type and an optional dimension join. findDictionaryItem answers lookups and falls back
 * to table "*". An XML parse error becomes error 25153 with its cause kept, and any other failure
 * becomes error 25152.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class PWDictionary
{
	/**
	 * A TreeMap, so lookups match keys through PWDictionaryKey.compareTo.
	 */
	private TreeMap m_dictionaryItems;

	public PWDictionary() throws FocalPointException
	{
		try
		{
			ISLogger.writeLogStart();
			m_dictionaryItems = new TreeMap();
			loadDictionary();
			ISLogger.writeLogEnd();
		}
		catch (JDOMException jdome)
		{
			ISLogger.writeLogString(Level.SEVERE, ISLogger.getLogString(25153L));
			throw new FocalPointException(
					25153,
					ISLogger.getLogString(25153L),
					jdome);
		}
		catch (Exception e)
		{
			throw FocalPointException.createException(25152);
		}
	}

	private void loadDictionary() throws JDOMException, IOException
	{
		ISLogger.writeLogStart();
		SAXBuilder sax = new SAXBuilder();
		// The folder and file name are joined by plain concatenation, so getDictFolder must end
		// with a path separator.
		Document doc = sax.build(new File(FocalPointConfig.getConfig().getDictFolder() + "pw-dictionary.xml"));

		Element currElement;

		for (Iterator iter = doc.getRootElement().getChildren().iterator(); iter.hasNext();)
		{
			currElement = (Element) iter.next();
			PWDictionaryKey PWDictKey = new PWDictionaryKey();
			PWDictionaryItem PWDictItem = new PWDictionaryItem();

			// The elements logical-name, table-name, physical-name and type are required: getChild
			// returns null for a missing one. Only the first character of type is kept, and empty
			// type text throws StringIndexOutOfBoundsException.
			PWDictKey.setLogicalName(currElement.getChild("logical-name").getText());
			PWDictKey.setTableName(currElement.getChild("table-name").getText());

			PWDictItem.setPhysicalName(currElement.getChild("physical-name").getText());
			PWDictItem.setType((currElement.getChild("type").getText()).charAt(0));

			Element dimElement = currElement.getChild("dim-needed");
			Element tmpElement;
			// Having a dim-needed element at all makes dim-table, dim-join-left and dim-join-right
			// required, even when its text is FALSE.
			if (dimElement != null)
			{
				PWDictItem.setDimNeeded(dimElement.getText().equalsIgnoreCase("TRUE"));
				PWDictItem.setDimTable(currElement.getChild("dim-table").getText());
				PWDictItem.setDimJoinLeft(currElement.getChild("dim-join-left").getText());
				PWDictItem.setDimJoinRight(currElement.getChild("dim-join-right").getText());

				// apply-filter is read only inside this branch, so it has no effect on an entry
				// without dim-needed.
				tmpElement = currElement.getChild("apply-filter");
				if ((tmpElement != null) && tmpElement.getText().equalsIgnoreCase("TRUE"))
					PWDictItem.enableExecuteFilter();
			}
			else
			{
				PWDictItem.setDimNeeded(false);
				PWDictItem.setDimTable(null);
				PWDictItem.setDimJoinLeft(null);
				PWDictItem.setDimJoinRight(null);
			}

			tmpElement = currElement.getChild("replace-params");
			if ((tmpElement != null) && tmpElement.getText().equalsIgnoreCase("TRUE"))
			{
				PWDictItem.enableReplaceParams();
			}

			// A second entry with the same table and logical name replaces the first.
			m_dictionaryItems.put(PWDictKey, PWDictItem);
		}
		ISLogger.writeLogEnd();
	}

	/**
	 * Example: with no ("AMOUNT","T1") entry but an ("AMOUNT","*") entry, the "*" item is
	 * returned; if neither exists the result is null. A null argument makes compareTo throw a
	 * NullPointerException.
	 */
	public PWDictionaryItem findDictionaryItem(String LogicalName, String TableName)
	{
		ISLogger.writeLogStart();

		PWDictionaryItem rc = null;
		PWDictionaryKey PWDictKey = new PWDictionaryKey();

		PWDictKey.setLogicalName(LogicalName);
		PWDictKey.setTableName(TableName);

		Object obj = m_dictionaryItems.get(PWDictKey);

		if (obj == null)
		{
			// no entry for the required table, fall back to the "*" entry
			PWDictKey.setTableName("*");
			obj = m_dictionaryItems.get(PWDictKey);
			if (obj != null)
				rc = (PWDictionaryItem) obj;
		}
		else
			rc = (PWDictionaryItem) obj;

		ISLogger.writeLogEnd();
		return rc;
	}
}
