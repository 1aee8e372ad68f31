/*
 * Enumerates the two permission component kinds, "ui" and "requests", on I3Enum, so a
 * configuration string can be mapped back to its constant.
 */
package com.sydalia.infra.roles.core.component;

import com.sydalia.shared.util.enums.base.I3Enum;
import com.sydalia.shared.util.exception.PssInternalException;

public class PermissionComponentType extends I3Enum
{
    public static final PermissionComponentType UI = new PermissionComponentType("ui");
    public static final PermissionComponentType REQUESTS = new PermissionComponentType("requests");
    
    private PermissionComponentType(String value)
    {
        super(PermissionComponentType.class, value);
    }

    /**
     * Looks the value up among the constants registered for this class.
     */
    public static PermissionComponentType getPermissionComponentByValue(String value) throws PssInternalException
    {
        return (PermissionComponentType)I3Enum.getEnumByValue(PermissionComponentType.class, value);
    }
}
