/*
 * Ordered holder of SnapshotItem objects; the order of addSnapshot calls is the order
 * findOptimalSnapshot scans. getSnapshotItems hands out the internal list itself.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import java.util.ArrayList;
import java.util.Iterator;

public class SnapshotList {
    private ArrayList m_items;

    public SnapshotList() {
        m_items = new ArrayList();
    }

    public void addSnapshot(SnapshotItem item) {
        m_items.add(item);
    }

    public ArrayList getSnapshotItems() {
        return m_items;
    }

    public Iterator getSnapshotIterator() {
        return m_items.iterator();
    }
}
