/*
 * Holds a resource type and a mutable string value, and answers whether a candidate type or value
 * matches it, treating the stored value as a pattern with special marker values.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.shared.util.roles.core.resources.types.ResourceType;

public class Identifier
{
    private ResourceType m_identifierResourceType;
    private String m_identifierValue;

    public Identifier( ResourceType identifierResourceType, String identifierValue )
    {
        m_identifierResourceType = identifierResourceType;
        m_identifierValue = identifierValue;
    }

    public boolean isOfType( ResourceType identifierResourceType )
    {
        return m_identifierResourceType.equals( identifierResourceType );
    }

    public boolean isValue( String identifierValue )
    {
        // "-" matches nothing; "*" and "?" act as wildcards
        if ( m_identifierValue.equals( "-" ) )
        {
            return false;
        }

        // Either side may carry "?": a query of "?" matches any stored value except "-", which was
        // already rejected above, so stored "abc" with query "?" gives true.
        if ( m_identifierValue.equals( "*" ) || identifierValue.equals( "?" ) || m_identifierValue.equals( "?" ) )
        {
            return true;
        }

        return m_identifierValue.equals( identifierValue );
    }

    public boolean isAllPermitted()
    {
        // Only "*" counts here, not "?", even though both match any value in isValue.
        if ( m_identifierValue.equals( "*" ) )
        {
            return true;
        }

        return false;
    }

    public String getValue()
    {
        return m_identifierValue;
    }

    public void setValue( String newValue )
    {
        m_identifierValue = newValue;
    }

    public ResourceType getType()
    {
        return m_identifierResourceType;
    }

    @Override
    public String toString()
    {
        return m_identifierResourceType + "-" + m_identifierValue;
    }
}
