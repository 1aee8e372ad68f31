/*
 * Turns the optional "application-type-filter" parameter into a stored application type and
 * answers equality checks against it. When the parameter is absent, the type stays null, so isType
 * returns false for every argument and getType returns null.
 */
package com.sydalia.infra.applications.core;

import com.sydalia.infra.db.DbApplicationType;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.exception.PssInternalException;

public class ApplicationType
{

    private String m_type;

    public ApplicationType(Parameters parameters) throws PssInternalException
    {
        String applicationFilter = parameters.getParameterValue("application-type-filter", false);
        if (applicationFilter == null)
        {
            return;
        }

        // The filter is looked up as a name, but the stored value is the loaded record's type, so
        // isType compares against that type rather than the parameter text.
        DbApplicationType dbApplicationType = DbApplicationType.loadByName(applicationFilter, true);
        m_type = dbApplicationType.getType();
    }

    public boolean isType(String type)
    {
        if (m_type == null)
        {
            return false;
        }
        return m_type.equals(type);
    }

    public String getType()
    {
        return m_type;
    }
}
