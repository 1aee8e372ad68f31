package com.sydalia.shared.util.logger;

import com.javelin.util.logging.Filter;
import com.sydalia.infra.logger.core.ErrorAppearances;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Functionality common to all duplicate filters.
 */

public abstract class absDuplicateFilter implements Filter {
    // when set, call times are printed to the console
    public static volatile boolean m_debug = false;
    /**
     * The map is swept for expired entries once for every 400 isDuplicate or updateCallTime calls,
     * not on a timer.
     */
    private static final int NUM_OF_MSGS_TILL_MAP_CLEAN = 400;
    // counter for refresh
    private static int m_refresh = NUM_OF_MSGS_TILL_MAP_CLEAN;

    // key is message, value holds the appearances of that message

    private static volatile Hashtable<String,ErrorAppearances> m_errorsMap = new Hashtable<String,ErrorAppearances>(100);

    /**
     * Walks a key snapshot and removes entries older than two hours no matter which per-key
     * timeout callers use.
     */
    protected void cleanMsgMap(long currentTime) {
        Enumeration<String> valueIterator = m_errorsMap.keys();
        while (valueIterator.hasMoreElements()) {
            String key = valueIterator.nextElement();
            ErrorAppearances appearances = m_errorsMap.get(key);
            // entries live 2 hours
            if (appearances != null && appearances.isTimeout(currentTime, 7200000L)) {
                m_errorsMap.remove(key);
            }
        }
    }

    /**
     * Returns true only if the key was seen before and is still within timeout. A first sighting
     * records the key and returns false, and an expired entry is reset to the current time and
     * also returns false.
     */
    protected boolean isDuplicate(String strKey, long time, long timeout) {
        cleanupIfReqiured(time);
        ErrorAppearances  errTmp = m_errorsMap.get(strKey);
        if (errTmp != null) {
            if (!(errTmp.isTimeout(time, timeout))) {
                return true;
            }
            m_errorsMap.put(strKey, new ErrorAppearances(time));
            return false;
        }
        addItem(strKey, time);
        return false;
    }

    private void cleanupIfReqiured(long time) {
        // The counter is static and shared by every filter instance, so the 400 calls are counted
        // across all filters together.
        m_refresh --;
        if (m_refresh > 0) {
            return;
        }

        cleanMsgMap(time);

        m_refresh = NUM_OF_MSGS_TILL_MAP_CLEAN;
    }

    /**
     * Returns how many times the key has appeared: 1 for a new key, otherwise the updated count
     * from the existing entry.
     */
    protected long updateCallTime(String key, long time, long timeout) {
        cleanupIfReqiured(time);
        ErrorAppearances appearances = m_errorsMap.get(key);
        long result;
        if (appearances != null) {
            appearances.addAppearance();
            result = appearances.getAppearance();
        }
        else {
            addItem(key, time);
            // Returns 1 even when addItem skipped the insert because the map was full, so keys
            // added past the cap always count as first appearances.
            result = 1L;
        }

        if (m_debug) {
            System.out.println("call time for key " + key + " is " + result);
        }

        return result;
    }

    protected void addItem(String key, long currentTime) {
        // to prevent errorsMap to grow more than 10000

        if (m_errorsMap.size() <= 10000) {
            m_errorsMap.put(key, new ErrorAppearances(currentTime));
        }
    }
    
    /**
     * Returns the live shared map, so callers see and can change the state used by every filter.
     */
    public static Hashtable<String,ErrorAppearances> getMap() {
    	return m_errorsMap;
    }
    
}
