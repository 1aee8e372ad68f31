/*
 * Defines the SAP connection types as fixed constants: connecting through a logon group or to a
 * custom application server. Each constant carries a flag that says whether a logon group is used.
 */
package com.sydalia.sap.setup.components.types;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class SapConnectionType extends Code {
    public static final SapConnectionType LOGON_GROUP = new SapConnectionType("LogonGroup", true);
    public static final SapConnectionType CUSTOM_APPLICATION = new SapConnectionType("CustomApplicationServer", false);

    private boolean m_useLogonGroup;

    /**
     * The constructor is private, so the two static constants are the only instances.
     */
    private SapConnectionType(String code, boolean useLogonGroup)
    {
        super(code);
        m_useLogonGroup = useLogonGroup;
    }

    /**
     * @String getResourceTextPrefix
     * @return The resource text prefix to be used to translate the connection type codes
     */
    @Override
    protected String getResourceTextPrefix() {
        return "SAP_CONNECTION_";
    }

    public boolean isUseLogonGroup() {
        return m_useLogonGroup;
    }

    public static LinkedList<SapConnectionType> getAllTypes() throws PssInternalException
    {
        // A new list is built on each call, with the logon group first. Callers may change it
        // without touching the constants.
        LinkedList<SapConnectionType> list = new LinkedList<SapConnectionType>();
        list.add(LOGON_GROUP);
        list.add(CUSTOM_APPLICATION);
        return list;
    }

}
