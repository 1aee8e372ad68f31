/*
 * Defines the two plug actions as constants, each passing its class and string value to I3Enum;
 * getEnumByName looks a value up through I3Enum.getEnumByValue with the same class.
 */
package com.sydalia.infra.sdk;

import com.sydalia.shared.util.enums.base.I3Enum;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * Type of enum for the plug management: plug-in or plug-out
 */
public class PlugActionType extends I3Enum
{
    private PlugActionType(String value){
        super(PlugActionType.class, value);
    }

    public static PlugActionType getEnumByName(String value) throws PssInternalException
    {
        return (PlugActionType) I3Enum.getEnumByValue(PlugActionType.class, value);
    }

    /**
     * Both constants are built when the class loads, so they exist before any lookup by value.
     */
    public static final PlugActionType PLUG_IN = new PlugActionType("plug-in");
    public static final PlugActionType PLUG_OUT = new PlugActionType("plug-out");
}
