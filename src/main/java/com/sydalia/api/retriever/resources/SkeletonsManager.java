/*
 * Loads one product's resources-map.xml at construction into a sorted map from SkeletonKey to an
 * entry holding a template file name and optional special entries. getQueryInfo finds the entry
 * for a request, falling back to the wildcard entity, and checkIfSpecial may swap in a special
 * entry whose column name prefixes some value in the request. A template file is parsed only on
 * first use and kept on its entry, and the caller gets the result of createCopy on it.
 * getQueryInfo is synchronized, so the lazy parse and the shared SAXBuilder run on one thread at a
 * time.
 */
package com.sydalia.api.retriever.resources;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * manager of the skeletons section of ONE product
 */
public class SkeletonsManager
{
	private static final String RESOURCES_MAP_FILE_NAME = "resources-map.xml";
	
	private String m_resourcesFolderName;
	/**
	 * Ordered by SkeletonKey.compareTo; two map entries with equal sphere, method and entity leave
	 * only the later one, since put replaces the earlier.
	 */
	private TreeMap<SkeletonKey, SkeletonEntry> m_map;
	private SAXBuilder m_saxBuilder;

	/**
	 * a private inner class encapsulates the information from skeleton map for a query
	 */
	private class SkeletonEntry
	{
		public String m_column;
		public String m_fileName;
		/**
		 * Null until the template file is first parsed in getQueryInfo, then reused for later
		 * requests.
		 */
		public QueryInfo m_queryInfo;
		/**
		 * Stays null when the map entry has no special children, which checkIfSpecial treats as
		 * having no specials.
		 */
		public ArrayList <SkeletonEntry> m_specials;

		public SkeletonEntry()
		{
			m_column = null;
			m_fileName = null;
			m_queryInfo = null;
			m_specials = null;
		}
	}

	/**
	 * The map is read here, so a missing or malformed file fails construction; ResourcesCache
	 * stores the manager only after this returns, so a failed product is tried again on its next
	 * call.
	 */
	public SkeletonsManager(String resourcesFolderName) throws FocalPointException
	{
		m_resourcesFolderName = resourcesFolderName;
		m_map = new TreeMap<SkeletonKey, SkeletonEntry> ();
		m_saxBuilder = new SAXBuilder();
		loadResourcesMap();
	}

	private void loadResourcesMap() throws FocalPointException
	{

		List <Element> resourcesList = null;
		try
		{
			SAXBuilder sax = new SAXBuilder();
			Document doc = sax.build (new File(m_resourcesFolderName + File.separator + RESOURCES_MAP_FILE_NAME));
			resourcesList = XmlUtility.getChildren(doc.getRootElement());
		}
		catch(Exception jdomex)
		{
			// Any failure to read or parse the map, not only a JDOM error, is logged and rethrown
			// as a FocalPointException with the exception passed along.
			String errorCode = "9020013";
			Logger.severe(errorCode, new Object [] {this.getClass().getName()}, null);
			throw new FocalPointException(9020013, Logger.getLogMSG(errorCode, 
				new Object [] {this.getClass().getName()}), jdomex);
		}

		for(Element currElement: resourcesList)
		{
			SkeletonKey currKey = new SkeletonKey();
			currKey.setSphere(currElement.getAttributeValue(ResourcesTags.SPHERE));
			currKey.setMethod(currElement.getAttributeValue(ResourcesTags.METHOD));
			currKey.setEntity(currElement.getAttributeValue(ResourcesTags.ENTITY));

			String fileName = currElement.getAttributeValue(ResourcesTags.FILE_NAME);
			SkeletonEntry entry = new SkeletonEntry();
			entry.m_fileName = fileName;

			List<Element> specialsList = XmlUtility.getChildren(currElement, "special");

			if(specialsList.size() > 0)
			{
				entry.m_specials = new ArrayList <SkeletonEntry> (specialsList.size());
				for(Element col: specialsList)
				{
					SkeletonEntry specialEntry = new SkeletonEntry();
					specialEntry.m_column = col.getAttributeValue ("name");
					specialEntry.m_fileName = col.getAttributeValue(ResourcesTags.FILE_NAME);

					entry.m_specials.add (specialEntry);
				}
			}

			m_map.put(currKey, entry);
		}
	}

	/**
	 *  gets the template for a request
	 */
	public synchronized QueryInfo getQueryInfo(SkeletonKey key, Element requestElement,
	  String productId) throws FocalPointException
	{
		SkeletonEntry entry = m_map.get(key);

		if(entry == null)
		{
			// No exact entry: retry with the entity replaced by the wildcard. This changes the
			// caller's key object, which keeps the wildcard entity afterwards.
			key.setEntity (ResourcesTags.ENTITY_WILDCARD);
			entry = m_map.get(key);
			if(entry == null)
			{
				Logger.severe("9020014", new Object[] {key}, null);
				throw FocalPointException.createException("9020014");
			}
		}

		try
		{
			SkeletonEntry specialEntry = checkIfSpecial(requestElement,entry);

			QueryInfo query = null;

			if(specialEntry != null)
			{
				query = specialEntry.m_queryInfo;
				if(query == null)
				{
					specialEntry.m_queryInfo = loadQueryFromFile(specialEntry.m_fileName, productId);
					query = specialEntry.m_queryInfo;
				}
			}
			else
			{
				query = entry.m_queryInfo;
				if(query == null)
				{
					entry.m_queryInfo = loadQueryFromFile(entry.m_fileName, productId);
					query = entry.m_queryInfo;
				}
			}

			QueryInfo resultQueryInfo = (QueryInfo)query.createCopy();

			return resultQueryInfo;
		}
		catch(FocalPointException fe)
		{   
			// Errors already of this type are logged with the main entry's file name and passed on
			// unchanged; other errors, such as parse or I/O failures, are wrapped below.
			Logger.severe("9020606", new Object[] {entry.m_fileName}, new Object [] {fe});
			throw fe;
		}
		catch(Exception e)
		{ 
			String errorCode = "9020015";
			Logger.severe(errorCode, new Object[] {entry.m_fileName}, new Object [] {e});
			throw new FocalPointException(9020015, Logger.getLogMSG(errorCode, 
				new Object[] { entry.m_fileName }));
		}

	}

	private QueryInfo loadQueryFromFile(String fileName, String productId) 
		throws JDOMException, IOException, FocalPointException
	{
		Document doc = m_saxBuilder.build (new File (m_resourcesFolderName + File.separator + fileName) );
		Element rootElement = doc.getRootElement();
		Logger.finest("The resource file", new Object [] {rootElement});

		QueryInfo query = new QueryInfo(productId);
		query.parseFromXML(rootElement, productId);

		return query;	
	}

	/**
	 * Walks the specials in map order and returns the first whose column name begins the referral
	 * entity text, a key in the context filter, a key in the navigation path, or a column key,
	 * checked in that order; null when none match. The request must have referral/entity and
	 * parameters children.
	 */
	private SkeletonEntry checkIfSpecial(Element request, SkeletonEntry parentEntry)
	{
		SkeletonEntry rcEntry = null;

		if(parentEntry.m_specials != null)
		{
			int i = 0;
			while( (i < parentEntry.m_specials.size()) && (rcEntry == null))
			{
				SkeletonEntry currEntry = parentEntry.m_specials.get(i);
				String val = request.getChild(ResourcesTags.CATEGORY).
				getChild(ResourcesTags.ENTITY).getText();

				if(val.indexOf(currEntry.m_column) == 0)
				{
					rcEntry = currEntry;
				}

				if(rcEntry == null)
				{
					Element currElement =  request.getChild (ResourcesTags.PARAMETERS).getChild (ResourcesTags.CONTEXT);
					int j = 0;
					if( currElement != null  )
					{
						// first look in the filter, then in the navigation path
						currElement = currElement.getChild (ResourcesTags.FILTER);
						// Pass j=0 searches the filter; if it misses, currElement switches to the
						// navigation path for pass j=1. A missing filter or navigation element
						// counts as no match.
						while( j < 2 && rcEntry == null )
						{
							if(checkIfSpecialInPredicates(currElement, currEntry.m_column))
								rcEntry = currEntry;
							else
								if (rcEntry == null && j == 0)
									currElement = request.getChild (ResourcesTags.PARAMETERS).getChild (ResourcesTags.CONTEXT).getChild (ResourcesTags.NAVIGATION_PATH);
							j++;
						}
					}

					if(rcEntry == null)
					{

						// Last resort: the key attribute of each child of columns, again by
						// prefix.
						Iterator <?> iterator = XmlUtility.getChildrenIterator (request.getChild(ResourcesTags.COLUMNS));
						while(iterator.hasNext() && rcEntry == null)
						{
							Element colElement = (Element )iterator.next();
							val = colElement.getAttributeValue(ResourcesTags.KEY);

							if(val.indexOf(currEntry.m_column) == 0)
							{
								rcEntry = currEntry;
							}
						}
					}
				}

				i++;
			}
		}
		return rcEntry;
	}

	/**
	 * Returns true when a predicate child of conds has a key starting with columnName; only if
	 * none does are nested predicates groups searched, depth first, through this same method. A
	 * null conds gives false.
	 */
	private boolean checkIfSpecialInPredicates(Element conds, String columnName)
	{
		boolean rc = false;

		if(conds != null)
		{
			/*
			 * a special cased column may also appear in a nested predicates group,
			 * so those groups are searched recursively as well.
			 */
			List <?> predicatesList = XmlUtility.getChildren (conds, ResourcesTags.PREDICATE);
			Iterator <?> predicatesIterator = predicatesList.iterator ();
			while ( predicatesIterator.hasNext() && !rc)
			{
				Element pele = (Element )predicatesIterator.next();
				if(pele != null)
				{
					String val = pele.getAttributeValue(ResourcesTags.KEY);
					if (val != null && val.indexOf(columnName) == 0 )
					{
						rc = true;
					}
				}
			}

			if ( !rc )
			{
	            List <?> children = XmlUtility.getChildren (conds, ResourcesTags.PREDICATES);
	            Iterator <?> iterator = children.iterator ();
				while (iterator.hasNext() && !rc)
				{
					Element predicates = (Element)iterator.next();
					if ( predicates != null ) {
						rc = checkIfSpecialInPredicates (predicates, columnName);
					}
				}// while more predicates
			}
		}

		return rc;
	}

}
