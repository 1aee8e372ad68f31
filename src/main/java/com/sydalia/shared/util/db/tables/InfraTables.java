/*
 * Builds an in-memory cache of the links between instances, servers, application tiers and
 * environments, and answers lookups of one property by another. On the first getInstance, the
 * constructor defines five column layouts, maps each layout to its own row set, and fills every
 * set in one pass over DbInstanceAppTiers.loadAll. getValuesByProperty picks the smallest layout
 * that holds both requested properties and scans its rows for string matches. The cache lives
 * until clear drops it, and the next getInstance rebuilds it from the database.
 */
package com.sydalia.shared.util.db.tables;

import com.sydalia.infra.db.DatabaseException;
import com.sydalia.infra.db.DbInstanceAppTier;
import com.sydalia.infra.db.DbInstanceAppTiers;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;
import java.util.Hashtable;

public class InfraTables
{
    /**
     * Read and written only inside the synchronized static methods. A null value means the cache
     * is rebuilt on the next access.
     */
    private static volatile InfraTables m_instance;

    /**
     * These constants are the column names used by every layout and the property names callers
     * pass to getValuesByProperty.
     */
    public static final String PROPERTY_INSTANCE_ID         = "INSTANCE_ID";
    public static final String PROPERTY_INSTANCE_NAME       = "INSTANCE_NAME";
    public static final String PROPERTY_TECHNOLOGY_CODE     = "TECHNOLOGY_CODE";
    public static final String PROPERTY_SERVER_ID           = "SERVER_ID";
    public static final String PROPERTY_SERVER_NAME         = "SERVER_NAME";
    public static final String PROPERTY_ENVIRONMENT_ID      = "ENVIRONMENT_ID";
    public static final String PROPERTY_ENVIRONMENT_NAME    = "ENVIRONMENT_NAME";
    public static final String PROPERTY_APPTIER_ID          = "APPTIER_ID";
    public static final String PROPERTY_APPTIER_NAME        = "APPTIER_NAME";

    /**
     * The layout that holds all nine properties. Its toString also lists the supported names in
     * the error thrown by findColumnsByProperties.
     */
    private InfraDataColumns  m_columnsAllData;
    private InfraDataColumns  m_columnsEnvironmentData;
    private InfraDataColumns  m_columnsApptierData;
    private InfraDataColumns  m_columnsInstanceData;
    private InfraDataColumns  m_columnsServerData;

    /**
     * One row set per layout. Because HashSet uses the rows' text-based equality, duplicates are
     * removed, so a server linked to many instances appears only once in m_serverData.
     */
    private HashSet<InfraDataRow> m_allData;
    private HashSet<InfraDataRow> m_environmentData;
    private HashSet<InfraDataRow> m_apptierData;
    private HashSet<InfraDataRow> m_instanceData;
    private HashSet<InfraDataRow> m_serverData;

    /**
     * Keyed by layout, whose hash and equality come from its column names. The five layouts have
     * distinct name sets, so each keeps its own entry; a layout with the same names as an existing
     * one could replace that entry.
     */
    private Hashtable<InfraDataColumns, HashSet<InfraDataRow>> m_columnsDataMap;

    private InfraTables() throws PssInternalException
    {
        m_columnsDataMap = new Hashtable<InfraDataColumns, HashSet<InfraDataRow>>();

        m_columnsAllData = new InfraDataColumns();
        m_columnsEnvironmentData = new InfraDataColumns();
        m_columnsApptierData = new InfraDataColumns();
        m_columnsInstanceData = new InfraDataColumns();
        m_columnsServerData = new InfraDataColumns();

        m_allData = new HashSet<InfraDataRow>();
        m_environmentData = new HashSet<InfraDataRow>();
        m_apptierData = new HashSet<InfraDataRow>();
        m_instanceData = new HashSet<InfraDataRow>();
        m_serverData = new HashSet<InfraDataRow>();

        // Indexes in each layout run from zero to its size minus one, because rows are sized by
        // size() and setData writes straight into those array slots.
        m_columnsAllData.setColumn(PROPERTY_INSTANCE_ID, 0);
        m_columnsAllData.setColumn(PROPERTY_INSTANCE_NAME, 1);
        m_columnsAllData.setColumn(PROPERTY_TECHNOLOGY_CODE, 2);
        m_columnsAllData.setColumn(PROPERTY_SERVER_ID, 3);
        m_columnsAllData.setColumn(PROPERTY_SERVER_NAME, 4);
        m_columnsAllData.setColumn(PROPERTY_APPTIER_ID, 5);
        m_columnsAllData.setColumn(PROPERTY_APPTIER_NAME, 6);
        m_columnsAllData.setColumn(PROPERTY_ENVIRONMENT_ID, 7);
        m_columnsAllData.setColumn(PROPERTY_ENVIRONMENT_NAME, 8);

        m_columnsEnvironmentData.setColumn(PROPERTY_ENVIRONMENT_ID, 0);
        m_columnsEnvironmentData.setColumn(PROPERTY_ENVIRONMENT_NAME, 1);

        m_columnsApptierData.setColumn(PROPERTY_APPTIER_ID, 0);
        m_columnsApptierData.setColumn(PROPERTY_APPTIER_NAME, 1);

        m_columnsInstanceData.setColumn(PROPERTY_INSTANCE_ID, 0);
        m_columnsInstanceData.setColumn(PROPERTY_INSTANCE_NAME, 1);
        m_columnsInstanceData.setColumn(PROPERTY_TECHNOLOGY_CODE, 2);

        m_columnsServerData.setColumn(PROPERTY_SERVER_ID, 0);
        m_columnsServerData.setColumn(PROPERTY_SERVER_NAME, 1);

        // The layouts are complete before they go into the map. Keys hash by their column names,
        // so adding a column after this point would leave the key under an outdated hash.
        m_columnsDataMap.put(m_columnsAllData, m_allData);
        m_columnsDataMap.put(m_columnsEnvironmentData, m_environmentData);
        m_columnsDataMap.put(m_columnsApptierData, m_apptierData);
        m_columnsDataMap.put(m_columnsInstanceData, m_instanceData);
        m_columnsDataMap.put(m_columnsServerData, m_serverData);

        // Each link adds one row to every table. For example, two instances on the same server
        // give two instance rows but only one server row.
        for (DbInstanceAppTier instanceApptier : DbInstanceAppTiers.loadAll())
        {
            InfraDataRow dataRowAll = new InfraDataRow(m_columnsAllData.size());
            InfraDataRow dataRowEnvironment = new InfraDataRow(m_columnsEnvironmentData.size());
            InfraDataRow dataRowApptier = new InfraDataRow(m_columnsApptierData.size());
            InfraDataRow dataRowInstance = new InfraDataRow(m_columnsInstanceData.size());
            InfraDataRow dataRowServer = new InfraDataRow(m_columnsServerData.size());

            // instance
            dataRowInstance.setData(m_columnsInstanceData.getColumnIndex(PROPERTY_INSTANCE_ID), instanceApptier.getInstance().getId());
            dataRowInstance.setData(m_columnsInstanceData.getColumnIndex(PROPERTY_INSTANCE_NAME), instanceApptier.getInstance().getName());
            dataRowInstance.setData(m_columnsInstanceData.getColumnIndex(PROPERTY_TECHNOLOGY_CODE), instanceApptier.getInstance().getTechnologyCode().getCode());

            // Instance rows hold only id, name and technology code. So an instance linked to two
            // tiers is stored once here but twice in m_allData, where the tier columns differ.
            m_instanceData.add(dataRowInstance);

            // server
            dataRowServer.setData(m_columnsServerData.getColumnIndex(PROPERTY_SERVER_ID), instanceApptier.getInstance().getServer().getId());
            dataRowServer.setData(m_columnsServerData.getColumnIndex(PROPERTY_SERVER_NAME), instanceApptier.getInstance().getServer().getName());

            m_serverData.add(dataRowServer);

            // apptier
            dataRowApptier.setData(m_columnsApptierData.getColumnIndex(PROPERTY_APPTIER_ID), instanceApptier.getAppTier().getId());
            dataRowApptier.setData(m_columnsApptierData.getColumnIndex(PROPERTY_APPTIER_NAME), instanceApptier.getAppTier().getName());

            m_apptierData.add(dataRowApptier);

            // environment
            dataRowEnvironment.setData(m_columnsEnvironmentData.getColumnIndex(PROPERTY_ENVIRONMENT_ID), instanceApptier.getAppTier().getEnvironment().getId());
            dataRowEnvironment.setData(m_columnsEnvironmentData.getColumnIndex(PROPERTY_ENVIRONMENT_NAME), instanceApptier.getAppTier().getEnvironment().getName());

            m_environmentData.add(dataRowEnvironment);

            // all
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_INSTANCE_ID), instanceApptier.getInstance().getId());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_INSTANCE_NAME), instanceApptier.getInstance().getName());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_TECHNOLOGY_CODE), instanceApptier.getInstance().getTechnologyCode().getCode());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_SERVER_ID), instanceApptier.getInstance().getServer().getId());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_SERVER_NAME), instanceApptier.getInstance().getServer().getName());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_APPTIER_ID), instanceApptier.getAppTier().getId());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_APPTIER_NAME), instanceApptier.getAppTier().getName());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_ENVIRONMENT_ID), instanceApptier.getAppTier().getEnvironment().getId());
            dataRowAll.setData(m_columnsAllData.getColumnIndex(PROPERTY_ENVIRONMENT_NAME), instanceApptier.getAppTier().getEnvironment().getName());

            m_allData.add(dataRowAll);
        }
    }

    /**
     * Creation is lazy and runs under the class lock, so concurrent first callers build only one
     * instance. If the constructor throws, the field stays null and the next call tries again.
     */
    public synchronized static InfraTables getInstance() throws PssInternalException
    {
        if (m_instance == null)
        {
            m_instance = new InfraTables();
        }

        return m_instance;
    }

    public synchronized static void clear()
    {
        // Callers that already hold a reference keep the old data; only later getInstance calls
        // see a rebuilt cache.
        m_instance = null;
    }

    public HashSet<String> getValuesByProperty(String inputProperty, String inputPropertyValue, String resultProperty) throws PssInternalException
    {
        HashSet<String> values = new HashSet<>();

        // Throws before any scan if no layout holds both properties.
        InfraDataColumns columns = findColumnsByProperties(inputProperty, resultProperty);

        for (InfraDataRow row : m_columnsDataMap.get(columns))
        {
            // Values are compared as strings with equals, so numeric ids must be passed in decimal
            // form, such as "7" for id 7.
            Integer index = columns.getColumnIndex(inputProperty);

            if (row.getData(index).equals(inputPropertyValue))
            {
                // The result is a set, so a value found in several rows is returned once, and no
                // match gives an empty set.
                values.add(row.getData(columns.getColumnIndex(resultProperty)));
            }
        }

        return values;
    }

    private InfraDataColumns findColumnsByProperties(String inputProperty, String resultProperty) throws PssInternalException
    {
        InfraDataColumns matchingColumns = null;

        // pick the smallest table that holds both properties
        for (InfraDataColumns columns : m_columnsDataMap.keySet())
        {
            if (columns.containsColumns(inputProperty, resultProperty))
            {
                // The strict greater-than keeps the first match found when sizes tie. Example: for
                // SERVER_ID to SERVER_NAME, both the server layout (size 2) and the all-data
                // layout (size 9) qualify, and the server layout wins. For SERVER_NAME to
                // INSTANCE_NAME, only the all-data layout qualifies.
                if ((matchingColumns == null) || (matchingColumns.size() > columns.size()))
                {
                    matchingColumns = columns;
                }
            }
        }

        if (matchingColumns == null)
        {
            // The message lists every supported name, because the all-data layout holds all nine
            // properties.
            throw new DatabaseException(null, "invalid properties (" + inputProperty + "," + resultProperty + "), supported properties are " + m_columnsAllData);
        }

        return matchingColumns;
    }
}
