/*
 * Base item that stores the physical name for the IDbDictionaryItem getter and setter; subclasses
 * add everything else.
 */
package com.sydalia.api.retriever.translation.dictionary;

public abstract class ADbDictionaryItem implements IDbDictionaryItem {
    private String m_physicalName;

    @Override
    public String getPhysicalName() {
        return m_physicalName;
    }

    @Override
    public void setPhysicalName(String physicalName) {
        m_physicalName = physicalName;
    }
}
