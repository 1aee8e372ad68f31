/*
 * Contract for a dictionary: fill it from a named file, then look up items by key.
 */
package com.sydalia.api.retriever.translation.dictionary;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;

public interface IDbDictionary {

    void loadDictionary(String dictionaryFileName)
            throws FocalPointException;

    IDbDictionaryItem findDictionaryItem(IDbDictionaryKey dictKey)
            throws FocalPointException;

}
