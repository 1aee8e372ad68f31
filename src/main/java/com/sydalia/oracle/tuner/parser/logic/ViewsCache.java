/*
 * Keeps view names with per-name use counts in a HashMap, plus a total of recorded uses in
 * m_useCounter. getView first checks membership through exists, which bumps both counts on a hit,
 * then calls getViewFromDB for a known name and produceViewTree when that gives null, recording
 * any newly built tree's name through addViewToCache, which may then shrink the map. Only names
 * and counts are kept, never the trees themselves. With USE_CACHE false, exists reports false and
 * addViewToCache returns at once.
 */
package com.sydalia.oracle.tuner.parser.logic;

import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

import java.util.HashMap;
import java.util.Iterator;

public class ViewsCache
{
    private static boolean USE_CACHE = true;
    private static float MAX_CACHE_CAPACITY = 1000;
    private static float SHRINK_THRESHOLD = 0.25F;
    // map of object names and usage counter
    private HashMap<String, Integer> m_cache = new HashMap<String, Integer>();
    private int m_useCounter;

    private boolean exists(String objName)
    {
        if (!USE_CACHE) { return false; }

        boolean isExists = m_cache.containsKey(objName);

        if (isExists)
        {
            Integer use = m_cache.get(objName);
            m_cache.put(objName, use.intValue() + 1);
            m_useCounter++;
        }

        return isExists;
    }

    private ParserObject getViewFromDB(String objName)
    {
        return null;
    }

    private ParserObject produceViewTree(String objName)
    {
        return null;
    }

    /**
     * Shrinks only at 1000 entries or more; it removes names used no more than threshold times
     * until the keys run out or counter exceeds shrinkCount.
     */
    private void shrinkCache()
    {
        // shrink cache
        if (m_cache.size() >= MAX_CACHE_CAPACITY)
        {
            // Scales total uses to capacity: with 4000 recorded uses, 0.25 * 4000 / 1000 = 1, so
            // names used once or never again are removed; shrinkCount is 0.25 * 1000 = 250.
            int threshold = (int) ((SHRINK_THRESHOLD * m_useCounter) / (MAX_CACHE_CAPACITY));
            int shrinkCount = (int) (SHRINK_THRESHOLD * MAX_CACHE_CAPACITY);
            int counter = 0;

            Iterator keys = m_cache.keySet().iterator();

            while (keys.hasNext() && counter <= shrinkCount)
            {
                String objName = (String) keys.next();

                if ((m_cache.get(objName)).intValue() <= threshold)
                {
                    counter++;
                    keys.remove();
                }
            }
        }
    }

    private void addViewToCache(String objName, ParserObject objTree)
    {
        if (!USE_CACHE) { return; }

        m_cache.put(objName, new Integer(1));
        m_useCounter++;

        shrinkCache();
    }

    public ParserObject getView(String objName)
    {
        ParserObject v = null;

        if (exists(objName))
        { // get the object from the DB
            v = getViewFromDB(objName);
        }

        if (v == null)
        { // build the view tree
            v = produceViewTree(objName);

            if (v != null)
            {
                addViewToCache(objName, v);
            }
        }

        return v;
    }


}
