package com.sydalia.end2end.shared.IVPUtils;

/**
 * One named value of an IVP result, written as a "+PARAM name=value" line; the value replaces
 * %name% in the result's description.
 */
public class IVPParameter
{
    protected String name;
    protected String value;

    public IVPParameter(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString()
    {
        return "+PARAM " + name + "=" + value;
    }
}
