package com.sydalia.api.retriever.translation.snapshot;

import com.sydalia.api.retriever.FocalPoint.FocalPointConfig;
import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.translation.dictionary.ADbDictionariesCache;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 
 * Maintains a cache of all snapshot dictionaries.
 *
 */
public class SnapshotDictionariesCache  {
    //snapshot dictionaries are placed under the pw\snapshot subfolder of the dictionaries folder
    private final static String PW_SNAPSHOT_DICTIONARIES_DIRECTORY = "pw" + File.separator +  "snapshot";
    /**
     * Appended straight onto the configured dictionary folder below, so that folder value must
     * already end with a separator.
     */
    private final static String SNAPSHOT_DICTIONARY_FILENAME_ENDING = "snapshot-dictionary.xml";

    /**
     * One dictionary per product id; entries are only ever added, never replaced or removed.
     */
    private Map<String, SnapshotDictionary> m_productsSnapshotDictionariesMap;

    public SnapshotDictionariesCache() {
        m_productsSnapshotDictionariesMap = Collections.synchronizedMap(new HashMap<String, SnapshotDictionary>());
    }
    
    /**
     * Synchronized so two threads missing the same product load it only once; the containsKey
     * check repeats the lookup done outside the lock.
     */
    protected synchronized void loadSnapshotDictionary(String productId) throws FocalPointException {
        if (m_productsSnapshotDictionariesMap.containsKey(productId)) {
            return;
        }

        String snapshotDictionaryFileName = getProductSnapshotDictionaryFileName(productId); 
        
        SnapshotDictionary snapshotDictionary = new SnapshotDictionary();
        // A file that fails to load throws before the put, so nothing is cached and the next call
        // tries again.
        snapshotDictionary.loadDictionary(snapshotDictionaryFileName);
        
        m_productsSnapshotDictionariesMap.put(productId, snapshotDictionary);
    }

    
    /** 
     * Returns the full file name of the snapshot dictionary for the given productID.
     */
    protected String getProductSnapshotDictionaryFileName(String productId) {
        String resultName = null;
        // Without a configuration the name is built per product, so a product id "ABC" gives
        // "abc-snapshot-dictionary.xml" in the shared snapshot folder; with a configuration every
        // product gets the same file name.
        if (FocalPointConfig.getConfig() == null) {
        	String fileName = EnhancedString.lower(productId) + "-" + SNAPSHOT_DICTIONARY_FILENAME_ENDING;
            resultName = getSnapshotDictionariesCacheFolderFullPath() + File.separator + fileName;
        }
        else {
            resultName = FocalPointConfig.getConfig().getDictFolder() + SNAPSHOT_DICTIONARY_FILENAME_ENDING;    
        }
        
        return resultName;
    }
    
    /** 
     * Returns the full path of the folder where the snapshot dictionaries should be placed.
     */
    private String getSnapshotDictionariesCacheFolderFullPath() {
        return ADbDictionariesCache.DICTIONARIES_DIRECTORY + File.separator + PW_SNAPSHOT_DICTIONARIES_DIRECTORY;
    }

    /** 
     * Returns the snapshot dictionary for the given productID. Uses caching as needed.
     *  
     * @param productId
     * @return the snapshot dictionary of the product
     * @throws FocalPointException
     */
    public SnapshotDictionary getSnapshotDictionary(String productId) throws FocalPointException {
        
        // This read is done without the loader lock; the synchronized map keeps it safe while
        // another thread is putting into it.
        SnapshotDictionary snapshotDictionary = m_productsSnapshotDictionariesMap.get(productId);

        if (snapshotDictionary == null) {
            loadSnapshotDictionary(productId);
            snapshotDictionary = m_productsSnapshotDictionariesMap.get(productId);
        }
        
        return snapshotDictionary;        
    }
}
