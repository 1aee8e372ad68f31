package com.sydalia.oracle.setup.components.types.version;

import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ClassesTable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is a factory for OracleVersion objects
 */
public class FactoryOracleVersion
{
    // types table
    private static ClassesTable<OracleVersion> m_types = null;

    /**
     * Constructor
     */
    public FactoryOracleVersion() throws PssInternalException
    {
        // Load the class handlers into the classes table.
        if (m_types == null)
        {
            // The table is filled in a local and published only when complete; unsupported
            // versions are registered too, so getByName still finds them.
            ClassesTable<OracleVersion> tempTypes = new ClassesTable<OracleVersion>();
            tempTypes.addClassHandler(new OracleVersion8().getCode(),
                                      OracleVersion8.class);
            tempTypes.addClassHandler(new OracleVersion9().getCode(),
                                      OracleVersion9.class);
            tempTypes.addClassHandler(new OracleVersion10().getCode(),
                                      OracleVersion10.class);
            tempTypes.addClassHandler(new OracleVersion11().getCode(),
                                      OracleVersion11.class);
            tempTypes.addClassHandler(new OracleVersion12().getCode(),
                                      OracleVersion12.class);

  
            // Store the class handlers table.
            m_types = tempTypes;
        }
    }

    /**
     *
     * @param name      requested OracleVersion
     * @param process   process object
     * @return OracleVersion object of the specified OracleVersion name, NULL if the OracleVersion does not exist
     * @throws PssInternalException     if can not construct OracleVersion object
     */
    public OracleVersion getByName(String name, SetupProcess process)
        throws PssInternalException
    {
        // The process argument is not used; unknown names give null, not an exception.
        return m_types.getClassInstance(name, true);
    }

    /**
     *
     * @return a sorted List of all supported OracleVersions
     * @throws PssInternalException     if can not have a new List
     */
    public LinkedList<OracleVersion> getAllTypes()
        throws PssInternalException
    {
        LinkedList<OracleVersion> types = new LinkedList<OracleVersion>();

        // Only versions whose isSupported() is true are listed here, so 81 and 90 are left out.
        Iterator iterator = m_types.getAllHandlers().iterator();
        while (iterator.hasNext())
        {
            OracleVersion osType =
                (OracleVersion)iterator.next();
            if (osType.isSupported())
            {
                types.add(osType);
            }
        }

        // Sorting is numeric on the code, giving 100, 110, 120.
        Collections.sort(types);
        return types;
    }

}
