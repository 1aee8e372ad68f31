/*
 * Closed set of six dashboard status codes, from "5" for HIGH down to "0" for IGNORE, each mapped
 * to a display icon id. The private constructor makes these six constants the only instances, and
 * resource texts use the "IN_SEVERITY_CODE_" prefix.
 */
package com.sydalia.infra.dashboard.core;

import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class Status
        extends Code
{
    public static final String STATUS_HIGH             = "5";
    public static final String STATUS_MEDIUM           = "4";
    public static final String STATUS_LOW              = "3";
    /**
     * OK sits between LOW and DOWNTIME in the numeric order of the codes.
     */
    public static final String STATUS_OK               = "2";
    public static final String STATUS_DOWNTIME         = "1";
    public static final String STATUS_IGNORE           = "0";

    public static final Status HIGH                     = new Status (STATUS_HIGH);
    public static final Status MEDIUM                   = new Status (STATUS_MEDIUM);
    public static final Status LOW                      = new Status (STATUS_LOW);
    public static final Status DOWNTIME                 = new Status (STATUS_DOWNTIME);
    public static final Status IGNORE                   = new Status (STATUS_IGNORE);
    public static final Status OK                       = new Status (STATUS_OK);

    private Status (String code)
    {
        super (code);
    }
    @Override
    protected String getResourceTextPrefix()
    {
        return "IN_SEVERITY_CODE_";
    }

    public String getIconId ()
            throws PssInternalException
    {
        String code = getCode ();
        // Compares the code string with each constant in turn; every constant matches one branch,
        // so the exception is reached only for a code outside these six.
        if (code.equals (Status.STATUS_HIGH))
            return "406";
        else if (code.equals (Status.STATUS_MEDIUM))
            return "405";
        else if (code.equals (Status.STATUS_LOW))
            return "404";
        else if (code.equals (Status.STATUS_DOWNTIME))
            return "409";
        else if (code.equals (Status.STATUS_OK))
            return "463";
        else if (code.equals (Status.STATUS_IGNORE))
            return "410";
        else
            throw new InfraException (null, "Unrecognized severity code");
    }
}
