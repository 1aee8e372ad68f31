/*
 * Empty base class that IDbDictionary implementations extend.
 */
package com.sydalia.api.retriever.translation.dictionary;

public abstract class ADbDictionary implements IDbDictionary {
    protected ADbDictionary()
    { }
}
