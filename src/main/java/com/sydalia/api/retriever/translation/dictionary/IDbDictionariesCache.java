/*
 * Contract for a per-data-source cache that returns a product's dictionary and names its data
 * source.
 */
package com.sydalia.api.retriever.translation.dictionary;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;

public interface IDbDictionariesCache {
    IDbDictionary getDbDictionary(String productId)
            throws FocalPointException;
    String getDatasourceName();
}
