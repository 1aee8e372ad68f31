/*
 * Keeps snapshot items in insertion order, and the dictionary's lookup returns the first item that
 * matches, so order matters.
 */
package com.sydalia.insight.jfrd.snapshot;

import java.util.ArrayList;
import java.util.Iterator;

public class SnapshotList {

    private ArrayList m_items;

    public SnapshotList()
    {
        m_items = new ArrayList();
    }

    public void addSnapshot(SnapshotItem item_)
    {
        m_items.add(item_);
    }

    /**
     * Returns the internal list itself, so changes made through it change this list.
     */
    public ArrayList getSnapshotItems()
    {
        return m_items;
    }

    public Iterator getSnapshotIterator()
    {
        return m_items.iterator();
    }

}
