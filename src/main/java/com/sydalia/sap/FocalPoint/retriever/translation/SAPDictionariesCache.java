package com.sydalia.sap.focalpoint.retriever.translation;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.translation.dictionary.ADbDictionariesCache;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionary;

/**
 * SAPDictionariesCache extends ADbDictionariesCache
 *  providing specific SAP implementation.
 * 
 */
public class SAPDictionariesCache extends ADbDictionariesCache
{

	/**
	 * Dictionary file name.
	 */
	private final static String OLD_SAP_DICTIONARY_FILE_NAME = "sap-dictionary.xml";
	
	/**
	 * Datasource dictionaries' cache folder name.
	 */
	private final static String SAP_DICTIONARIES_FOLDER = "sap";

	/**
	 * Static instance of this class - to implement the singleton pattern.
	 */
	protected static SAPDictionariesCache m_instance = null;

   /**
	* Protected Constructor - to implement the singleton pattern
	*/
	protected SAPDictionariesCache()
	{
	}
    /**
     *
     * The SAPDictionariesCache class is implemented as a singleton class. This method provides the instance of the class.
     *
     * @return the single instance of the SAPDictionariesCache class
     *
     */
	public static SAPDictionariesCache getInstance() 
	{
		// Lazy creation with no synchronization. Two threads calling this at the same time for the
		// first time could each build an instance.
		if (m_instance == null) 
		{
			m_instance = new SAPDictionariesCache();
		}
		return m_instance;
	}
	
	/**
	 * Initializes the datasource name.  
	 */
	protected void initDataSource() 
	{
		// Names the datasource in the shared cache. It is kept apart from the cache folder name
		// set in initDictionariesCacheFolder.
		setDatasourceName("SAP");
	}	
	
	/**
	 * Initializes the dictionary cache folder name.
	 */
	protected void initDictionariesCacheFolder() 
	{
		setDbDictionariesCacheFolderName(SAP_DICTIONARIES_FOLDER);
	}

	/**
	 * Creates a new SAP dictionary.  
	 * @return the Dictionary instance  
	 * @throws FocalPointException
	 */
	protected IDbDictionary getNewDictionaryInstance() throws FocalPointException 
	{
		// Each call returns a new, empty dictionary. It must be filled with loadDictionary before
		// any lookup.
		return new SAPDictionary();
	}

	/**
	 * Returns the dictionary file name.
	 */
	protected String getDatasourceDictionaryFileName()         
	{ 
		// Every product version reads this same file name from its own dictionaries folder.
		return OLD_SAP_DICTIONARY_FILE_NAME; 
	}
}
