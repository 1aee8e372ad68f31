/*
 * Base for a named permission component whose value is kept upper-cased and drives equality and
 * hashing, with a UI resource id for its description and a lazily fetched database id. Each
 * component records the sources it comes from: the "IN" source makes it definable on every
 * resource, while others limit it to resources whose technology codes match a recorded source.
 * Subclasses supply the UI prefix, the database load and the copy logic.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessageConstants;

import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Element;

public abstract class PermissionAbstractComponent
{
    protected String m_dbId;
    protected String m_value;
    protected String m_uiReousrceId;
    protected HashSet<String> m_sources;
    protected boolean m_appliesOnAll;

    protected PermissionAbstractComponent( String value )
    {
        init( value, null, "IN" );
    }

    protected PermissionAbstractComponent( String value, String uiResourceIdSuffix )
    {
        init( value, uiResourceIdSuffix, "IN" );
    }

    protected PermissionAbstractComponent( Element componentDefinition, String source )
    {
        init( componentDefinition.getAttributeValue( "name" ),
                componentDefinition.getAttributeValue( "ui-resource" ),
                source );
    }

    /**
     * Runs from the constructors, so the subclass's getUiResourcesPrefix is called before the
     * subclass's own fields are initialised. Without a suffix the id is prefix plus the
     * upper-cased value; with one, the suffix alone is the whole id.
     */
    private void init( String value, String uiResourceIdSuffix, String source )
    {
        m_value = EnhancedString.upper( value );

        if ( uiResourceIdSuffix != null )
        {
            m_uiReousrceId = uiResourceIdSuffix;
        }
        else
        {
            m_uiReousrceId = getUiResourcesPrefix() + m_value;
        }

        m_sources = new HashSet<String>();
        m_sources.add( source );

        // appliesOnAll is set only here, so a component first created from "IN" stays unrestricted
        // and one created from another source stays restricted.
        if ( source.equals( "IN" ) )
        {
            m_appliesOnAll = true;
        }
        else
        {
            m_appliesOnAll = false;
        }
    }

    public void addSource( String source )
    {
        // Unrestricted components never consult their sources, so adding more is skipped.
        if ( m_appliesOnAll )
        {
            return;
        }

        m_sources.add( source );
    }

    /**
     * Example: sources {"A"} and a resource with technology codes B and A give true; a resource
     * with no technology codes gives false.
     */
    public boolean canBeDefinedOnResource( Resource<?> resource ) throws PssInternalException
    {
        if ( m_appliesOnAll )
        {
            return true;
        }

        Iterator<TechnologyCode> iterator = resource.getResourceTechnologies().iterator();
        while ( iterator.hasNext() )
        {
            TechnologyCode code = iterator.next();
            if ( m_sources.contains( code.getCode() ) )
            {
                return true;
            }
        }

        return false;
    }

    public boolean canBeDefinedOnContext( PermissionResourceContext context ) throws PssInternalException
    {
        if ( m_appliesOnAll )
        {
            return true;
        }

        Resource<?> resource = context.getResource();
        // A context on all resources is accepted regardless of sources.
        if ( resource instanceof ResourceAll )
        {
            return true;
        }

        return canBeDefinedOnResource( resource );
    }

    protected abstract String getUiResourcesPrefix();
    protected abstract String loadToDb() throws PssInternalException;
    protected abstract void copyAdditionalData( PermissionAbstractComponent component ) throws PssInternalException;

    /**
     * Loads at most once while the result is non-null; if loadToDb returns null, the next call
     * loads again.
     */
    protected void syncToDb() throws PssInternalException
    {
        if ( m_dbId == null )
        {
            m_dbId = loadToDb();
        }
    }

    /**
     * Upper-cases the argument first, so "read" matches a stored "READ".
     */
    public boolean equals( String value )
    {
        value = EnhancedString.upper( value );
        return m_value.equals( value );
    }

    @Override
    public int hashCode()
    {
        return m_value.hashCode();
    }

    @Override
    public boolean equals( Object object )
    {
        return equals( ( PermissionAbstractComponent ) object );
    }

    public boolean equals( PermissionAbstractComponent other )
    {
        return m_value.equals( other.m_value );
    }

    public String getValue()
    {
        return m_value;
    }

    public String getDbId() throws PssInternalException
    {
        syncToDb();
        return m_dbId;
    }

    @Override
    public String toString()
    {
        return m_value;
    }

    public String getDescription() throws PssInternalException
    {
        return ( new UiMessageConstants() ).getConstant( m_uiReousrceId );
    }
}
