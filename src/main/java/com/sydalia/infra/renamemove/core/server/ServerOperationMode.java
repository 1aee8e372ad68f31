/*
 * Fixed set of three server operation modes, each a code with two flags. RELOCATE allows a rerun
 * but does not ignore parameter changes, RENAME allows both, and NONE allows neither. produce
 * reads the server-operation parameter, with NONE as its default, and looks the mode up by code in
 * a table built on first use.
 */
package com.sydalia.infra.renamemove.core.server;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.factory.ObjectsTable;

public class ServerOperationMode extends Code {
    
    public static final ServerOperationMode RELOCATE = new ServerOperationMode("relocate", false, true);
    public static final ServerOperationMode RENAME = new ServerOperationMode("rename", true, true);
    public static final ServerOperationMode NONE = new ServerOperationMode("none", false, false);

    private static ObjectsTable<ServerOperationMode> m_types = null;
    
    private boolean m_ignoreParametersChange;
    private boolean m_allowRerun;
    
    /**
     * Private, so the three constants are the only instances.
     */
    private ServerOperationMode(String code, boolean ignoreParametersChange, boolean allowRerun) {
        super(code);
        
        m_ignoreParametersChange = ignoreParametersChange;
        m_allowRerun = allowRerun;
    }

    public boolean isIgnoreParametersChange() throws PssInternalException {
        return m_ignoreParametersChange;
    }

    public boolean isAllowRerun() throws PssInternalException {
        return m_allowRerun;
    }

    public static ServerOperationMode produce(Parameters parameters) throws PssInternalException {
        
        // NONE is handed over as the default for a missing server-operation parameter, and the
        // result is then looked up by code like any given value.
        String mode = parameters.getParameterValueWithDefault("server-operation", NONE);
        return produce(mode);
    }

    public static ServerOperationMode produce(String code) throws PssInternalException {
        
        // The table is built on the first lookup and assigned to m_types only after all three
        // modes have been added.
        if (m_types == null) {
            
            ObjectsTable<ServerOperationMode> types = new ObjectsTable<ServerOperationMode>();

            types.addType(RELOCATE);
            types.addType(RENAME);
            types.addType(NONE);
            
            m_types = types;
        }
        
        return m_types.get(code);
    }
}
