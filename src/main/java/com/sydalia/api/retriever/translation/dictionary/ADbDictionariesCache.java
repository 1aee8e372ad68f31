/*
 * Loads and caches one dictionary per product id, so each product's file is parsed only once. The
 * constructor first asks the subclass for its data source name and cache folder name, then creates
 * the map. Because these hooks run from the superclass constructor, they execute before any
 * subclass field initializers. getDbDictionary reads the map and, on a miss, calls loadDictionary.
 * That method resolves a file path, has the subclass create an empty dictionary, loads the file
 * into it and stores it.
 */
package com.sydalia.api.retriever.translation.dictionary;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class ADbDictionariesCache
        implements IDbDictionariesCache {
    /**
     * Default root for dictionary folders, used only when FocalPointConfig.getConfig() returns
     * null.
     */
    public static final String DICTIONARIES_DIRECTORY = RetrieverConfig.RETRIEVER_CONFIG_DIR +
            File.separator +
            "dictionaries";

    private static final String DICTIONARY_FILENAME_ENDING = "dictionary.xml";

    /**
     * Maps product id to loaded dictionary; an entry is added only after its file loaded without
     * error.
     */
    private Map<String, IDbDictionary> m_productsDictionariesMap;
    private String m_datasourceName;
    private String m_dbDictionariesCacheFolderName;

    protected ADbDictionariesCache() {
        initDataSource();
        initDictionariesCacheFolder();
        m_productsDictionariesMap = Collections.synchronizedMap(new HashMap<String, IDbDictionary>());
    }

    protected String getDbDictionariesCacheFolderName() {
        return m_dbDictionariesCacheFolderName;
    }

    protected abstract void initDataSource();
    protected abstract void initDictionariesCacheFolder();

    /**
     * The key is checked again under the lock, so two threads that both missed in getDbDictionary
     * load the file only once. If loading throws, nothing is stored and the next request retries.
     */
    protected synchronized void loadDictionary(String productId)
            throws FocalPointException {
        if (m_productsDictionariesMap.containsKey(productId)) {
            return;
        }
        String dictionaryFileName = this.getProductDictionaryFileName(productId);

        IDbDictionary dictionary = getNewDictionaryInstance();
        dictionary.loadDictionary(dictionaryFileName);

        m_productsDictionariesMap.put(productId, dictionary);
    }

    /**
     * Without FocalPointConfig the name is per product: product X with data source PW gives the
     * folder path, a separator, then lower(X) + "-" + lower(PW) + "-dictionary.xml", using
     * EnhancedString.lower. With a config the product id is ignored and the dictionary folder is
     * joined to the subclass file name with no separator added, so every product reads the same
     * file into its own instance.
     */
    protected String getProductDictionaryFileName(String productId) {
        String resultName = null;
        if (FocalPointConfig.getConfig() == null) {
            String fileName = EnhancedString.lower(productId) + "-" +
                    EnhancedString.lower(m_datasourceName) + "-" + DICTIONARY_FILENAME_ENDING;
            resultName = getDbDictionariesCacheFolderFullPath() + File.separator + fileName;
        } else {
            resultName = FocalPointConfig.getConfig().getDictFolder() + getDatasourceDictionaryFileName();
        }
        return resultName;
    }

    protected abstract String getDatasourceDictionaryFileName();

    protected abstract IDbDictionary getNewDictionaryInstance()
            throws FocalPointException;

    /**
     * The first lookup is done without the loader lock; the synchronized map keeps it safe while
     * loadDictionary puts into it. A miss falls through to the synchronized load.
     */
    public IDbDictionary getDbDictionary(String productId)
            throws FocalPointException {
        IDbDictionary dbDictionary = m_productsDictionariesMap.get(productId);
        if (null == dbDictionary) {
            loadDictionary(productId);
            // Re-read after the load; loadDictionary returns normally only when the entry exists.
            dbDictionary = m_productsDictionariesMap.get(productId);
        }
        return dbDictionary;
    }

    public String getDatasourceName() {
        return m_datasourceName;
    }

    protected void setDatasourceName(String datasourceName) {
        m_datasourceName = datasourceName;
    }

    protected void setDbDictionariesCacheFolderName(String dictionariesCacheFolderName) {
        m_dbDictionariesCacheFolderName = dictionariesCacheFolderName;
    }

    /**
     * Without a config this is DICTIONARIES_DIRECTORY, a separator, then the subclass folder name,
     * such as .../dictionaries/pw for PW.
     */
    protected String getDbDictionariesCacheFolderFullPath() {
        if (FocalPointConfig.getConfig() == null) {
            return DICTIONARIES_DIRECTORY + File.separator + m_dbDictionariesCacheFolderName;
        } else {
            return FocalPointConfig.getConfig().getDictFolder();
        }
    }

}
