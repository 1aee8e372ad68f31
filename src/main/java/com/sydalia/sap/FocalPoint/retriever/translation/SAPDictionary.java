/*
 * Loads a translation dictionary from an XML file into a growable array of items and finds items
 * by logical name. loadDictionary must run before findDictionaryItem, which scans only the first
 * m_numOfDictItems slots. Each load appends to the items stored by earlier loads, since the count
 * is not reset.
 */
package com.sydalia.sap.focalpoint.retriever.translation;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.translation.dictionary.ADbDictionary;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionaryItem;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionaryKey;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.sap.focalpoint.retriever.Messages;

import java.io.File;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * SAPDictionary keeps a translation dictionary for each of the different
 * SAP product versions with which FocalPoint can work.
 */     
public class SAPDictionary extends ADbDictionary
{
	// Holds the SAP dictionary items; the array grows as needed.
	private SAPDictionaryItem[] m_dictionaryItems;
	/**
	 * Number of filled slots; every slot at this index or above is empty.
	 */
	private int m_numOfDictItems = 0;

	public SAPDictionary()
	{
		// Initial capacity of 50. The array grows during loading when a file has more children.
		m_dictionaryItems = new SAPDictionaryItem[50];
	}

	@Override
	public void loadDictionary(String dictionaryFileName) throws FocalPointException 
	{
		final String fName = "loadDictionary";
		Logger.fine("Start " + getClass().getName() + " method " + fName);
		SAXBuilder sax = new SAXBuilder();
		try 
		{
			Document doc = sax.build(new File(dictionaryFileName));
			Iterator iter = doc.getRootElement().getChildren().iterator();
			while ( iter.hasNext() )
			{
				Element currElement = (Element)iter.next();
				// Doubles the capacity when the array is full: the 51st child copies 50 items into
				// a 100-slot array, and the 101st copies 100 items into 200 slots.
				if ( m_numOfDictItems == m_dictionaryItems.length )
				{
					SAPDictionaryItem[] grown = new SAPDictionaryItem[m_dictionaryItems.length * 2];
					System.arraycopy(m_dictionaryItems, 0, grown, 0, m_numOfDictItems);
					m_dictionaryItems = grown;
				}
				m_dictionaryItems[m_numOfDictItems] = new SAPDictionaryItem();
				// getChild returns null for a missing element, so a child lacking any of the three
				// elements raises a NullPointerException, which the catch below handles.
				m_dictionaryItems[m_numOfDictItems].setLogicalName(currElement.getChild("logical-name").getText());
				m_dictionaryItems[m_numOfDictItems].setPhysicalName(currElement.getChild("physical-name").getText());
				m_dictionaryItems[m_numOfDictItems].setPhysicalNameBeforeV45(currElement.getChild("physical-name-before-v45").getText());
				m_numOfDictItems++;
			}
		} 
		catch (Exception e) 
		{
			// Every failure, whether reading, parsing or a missing element, is logged and rethrown
			// as one FocalPointException with the cause attached; items read before the failure
			// stay in the array.
			Logger.severe(Messages.MSG_2325161);
			throw new FocalPointException(Messages.getID(Messages.MSG_2325161), e);
		} 
		Logger.fine("End " + getClass().getName() + " method " + fName);
	}

	/**
	 * Returns a dictionary item, or null if none matches
	 */
	@Override
	public IDbDictionaryItem findDictionaryItem(IDbDictionaryKey dictKey) throws FocalPointException
	{
		final String fName = "loadDictionary";
		Logger.fine("Start " + getClass().getName() + " method " + fName);
		// Other key types are rejected with an exception rather than a null result.
		if ( !(dictKey instanceof SAPDictionaryKey) )
		{
			String errorCode = Messages.MSG_2325719;
			Logger.severe(errorCode, new Object[]{dictKey}, null);
			throw FocalPointException.createException(errorCode);
		}
		SAPDictionaryKey sapDictKey = (SAPDictionaryKey)dictKey;
		SAPDictionaryItem rc = null;
		// The loop does not stop at a match, so with duplicate logical names the last loaded item
		// wins; no match leaves null.
		for ( int i = 0 ; i < m_numOfDictItems ; i++ )
		{
			if ( m_dictionaryItems[i].getLogicalName().equalsIgnoreCase(sapDictKey.getLogicalName()) )
				rc = m_dictionaryItems[i];
		}
		Logger.fine("End " + getClass().getName() + " method " + fName);
		return rc;
	}
}
