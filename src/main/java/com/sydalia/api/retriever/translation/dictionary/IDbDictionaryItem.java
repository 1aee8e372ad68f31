/*
 * Contract for a dictionary item exposing a settable physical name.
 */
package com.sydalia.api.retriever.translation.dictionary;

public interface IDbDictionaryItem {
    String getPhysicalName();
    void setPhysicalName(String physicalName);
}
