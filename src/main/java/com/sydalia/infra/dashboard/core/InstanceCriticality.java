/*
 * Builds an instance-id to criticality-code map from two database queries and turns codes into
 * Criticality objects on request. Criticality is loaded first and downtime second, so a downtime
 * row replaces the instance's stored criticality; swapping the two calls would let the stored
 * value win.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.infra.sitemap.core.Criticality;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Map;

public final class InstanceCriticality
{
    private final Map<Integer, Integer> m_instances = new HashMap<Integer, Integer> ();

    public InstanceCriticality ()
            throws PssInternalException
    {
        loadCriticallity ();
        loadDowntime ();
    }
    private void loadDowntime ()
            throws PssInternalException
    {
        I3DbResultSetQuery query = new I3DbResultSetQuery ("GetDowntimeInstances", "in_dashboard.xml");
        try {
            HashMap<String, String> row;
            while ((row = query.getNext ()) != null) {
                // Integer.valueOf throws NumberFormatException when the column is null or not
                // numeric, which ends the load, while the finally block still frees the query.
                Integer id = Integer.valueOf (row.get ("INSTANCE_ID"));
                // instances in downtime override the loaded criticality
                m_instances.put (id, Criticality.CRITICALITY_DOWNTIME);
            }
        } finally {
            query.free ();
        }
    }
    private void loadCriticallity ()
            throws PssInternalException
    {
        I3DbResultSetQuery query = new I3DbResultSetQuery ("GetAllInstances", "in_dashboard.xml");
        try {
            HashMap<String, String> row;
            while ((row = query.getNext ()) != null) {
                Integer id = Integer.valueOf (row.get ("INSTANCE_ID"));
                Integer c = Integer.valueOf (row.get ("INSTANCE_CRITICALITY"));
                m_instances.put (id, c);
            }
        } finally {
            query.free ();
        }
    }

    public Criticality getCriticality (int instanceId)
            throws PssInternalException
    {
        Integer code = m_instances.get (instanceId);
        // An instance that appears in neither query is treated as MEDIUM.
        if (code == null) return Criticality.MEDIUM;

        return Criticality.produce (code);
    }
}
