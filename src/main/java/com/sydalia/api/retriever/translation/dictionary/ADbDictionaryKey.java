/*
 * Empty base class for IDbDictionaryKey implementations such as PWDictionaryKey.
 */
package com.sydalia.api.retriever.translation.dictionary;

public abstract class ADbDictionaryKey implements IDbDictionaryKey {
    protected ADbDictionaryKey()
    { }
}
