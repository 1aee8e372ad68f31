/*
 * Counts how often each table name has been added, handing back the running count.
 */
package com.sydalia.oracle.tuner.parser.logic.structures;

/**
 * logical structure to keep track on table instances
 */

public final class InstancesTable {

    /**
     * Hashtable rejects null keys, so a null name throws NullPointerException.
     */
    private final java.util.Hashtable m_instances;

    public InstancesTable() {
        m_instances = new java.util.Hashtable();
    }

    /**
     * Counts per exact, case-sensitive string: the first call for "EMP" returns 1 and the next
     * returns 2.
     */
    public int addAndGetInstance(String name) {
        Integer instance = (Integer) m_instances.get(name);

        if (instance == null) {
            m_instances.put(name, new Integer(1));
            return 1;
        } else {
            int newInstance = instance.intValue() + 1;
            instance = new Integer(newInstance);
            m_instances.put(name, instance);
            return newInstance;
        }
    }

}
