/*
 * Cache for the PW data source. It names the source PW, keeps its files under the pw folder and
 * creates PWDictionary instances. It also supplies pw-dictionary.xml as the single file read when
 * FocalPointConfig is present. One shared instance is handed out by getInstance.
 */
package com.sydalia.api.retriever.translation.dictionary.pw;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.translation.dictionary.ADbDictionariesCache;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionary;

public class PWDictionariesCache
        extends ADbDictionariesCache
{
    private static final String OLD_PW_DICTIONARY_FILE_NAME = "pw-dictionary.xml";
    private static final String PW_DICTIONARIES_FOLDER = "pw";

    protected static PWDictionariesCache m_instance = null;

    protected PWDictionariesCache()
    {
    }

    /**
     * Creates the instance on the first call and returns the same one afterward.
     */
    public static PWDictionariesCache getInstance()
    {
        if (null == m_instance)
        {
            m_instance = new PWDictionariesCache();
        }
        return m_instance;
    }

    @Override
    protected void initDataSource() {
        setDatasourceName("PW");
    }

    @Override
    protected void initDictionariesCacheFolder() {
        setDbDictionariesCacheFolderName(PW_DICTIONARIES_FOLDER);
    }

    @Override
    protected IDbDictionary getNewDictionaryInstance() throws FocalPointException {
        return new PWDictionary();
    }

    @Override
    protected String getDatasourceDictionaryFileName() {
        return OLD_PW_DICTIONARY_FILE_NAME;
    }
}
