package com.sydalia.api.retriever.translation;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionariesCache;
import com.sydalia.api.retriever.translation.dictionary.IDbDictionary;

/*
 * Abstract translator
 * 
 * Base class for translators that hold a cache of db dictionaries.
 * 
 *
 */
public abstract class ATranslator implements ITranslator {

    /**
     * Cache of all db dictionaries
     */
    private IDbDictionariesCache m_dictionariesCache;

    /**
     * Initializes the db dictionaries of the translator.
     */
    protected ATranslator() {
        // This abstract method is called from the base constructor, before subclass field
        // initializers run, so implementations must not depend on their own instance fields.
        initDbDictionariesCache();
    }
    
    /**
     * An abstraction function to initialize the dictionaries cache, for 
     * extendable purposes
     */
    protected abstract void initDbDictionariesCache();
    
    /**
     * @return
     *        The db dictionary which contains all the mapping 
     *        for the specified product.        
     */
    @Override
    public IDbDictionary getDbDictionary(String productId) throws FocalPointException {
        // Throws NullPointerException if initDbDictionariesCache never called
        // setDictionariesCache.
        return m_dictionariesCache.getDbDictionary(productId);
    }
    
	/**
	 * @return the dictionariesCache
	 */
	protected IDbDictionariesCache getDictionariesCache() {
		return m_dictionariesCache;
	}

	/**
	 * @param dictionariesCache the dictionariesCache to set
	 */
	protected void setDictionariesCache(IDbDictionariesCache dictionariesCache) {
		m_dictionariesCache = dictionariesCache;
	}
}
