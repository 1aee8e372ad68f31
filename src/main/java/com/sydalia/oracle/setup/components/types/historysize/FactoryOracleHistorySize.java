package com.sydalia.oracle.setup.components.types.historysize;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is a factory for OracleHistorySize objects
 */
public class FactoryOracleHistorySize
{
    // types table
    private static ClassesTable<OracleHistorySize> m_types = null;

    /**
     * Constructor
     */
    public FactoryOracleHistorySize() throws PssInternalException
    {
        // Load the class handlers into the classes table.
        if (m_types == null)
        {
            // The table is built in a local and only assigned to the static field once complete,
            // so another instance never sees a half-filled table.
            ClassesTable<OracleHistorySize> tempTypes = new ClassesTable<OracleHistorySize>();
            // Each key comes from a throwaway instance's getCode(), so the key always matches the
            // code that class passes to its super constructor.
            tempTypes.addClassHandler(new OracleHistorySize1().getCode(),
                                      OracleHistorySize1.class);
            tempTypes.addClassHandler(new OracleHistorySize2().getCode(),
                                      OracleHistorySize2.class);
            tempTypes.addClassHandler(new OracleHistorySize4().getCode(),
                                      OracleHistorySize4.class);
            tempTypes.addClassHandler(new OracleHistorySize8().getCode(),
                                      OracleHistorySize8.class);
            tempTypes.addClassHandler(new OracleHistorySize12().getCode(),
                                      OracleHistorySize12.class);
            tempTypes.addClassHandler(new OracleHistorySize24().getCode(),
                                      OracleHistorySize24.class);            
            tempTypes.addClassHandler(new OracleHistorySize48().getCode(),
                                      OracleHistorySize48.class);            
  
            // Store the class handlers table.
            m_types = tempTypes;
        }
    }

    /**
     *
     * @param name      requested OracleHistory
     * @return OracleHistory object of the specified OracleHistory name, NULL if the OracleHistory does not exist
     * @throws PssInternalException     if can not construct OracleHistory object
     */
    public OracleHistorySize getByName(String name)
        throws PssInternalException
    {
        // Unknown names give null rather than an exception, per the contract above; callers must
        // check for null.
        return m_types.getClassInstance(name, true);
    }

    /**
     *
     * @return a sorted List of all OracleHistorySizes
     * @throws PssInternalException     if can not have a new List
     */
    public LinkedList<OracleHistorySize> getAllTypes()
        throws PssInternalException
    {
        LinkedList<OracleHistorySize> types = new LinkedList<OracleHistorySize>();

        // Handlers come back untyped, so each one is cast to OracleHistorySize.
        Iterator iterator = m_types.getAllHandlers().iterator();
        while (iterator.hasNext())
        {
            OracleHistorySize osType =
                (OracleHistorySize)iterator.next();
            types.add(osType);
        }

        // Sorting uses compareTo, which is numeric, so the order is 1, 2, 4, 8, 12, 24, 48 rather
        // than the string order 1, 12, 2, 24, ...
        Collections.sort(types);
        return types;
    }

}
