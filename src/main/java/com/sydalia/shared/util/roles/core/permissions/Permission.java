/*
 * Models one permission as a key (permission type plus operation) with a map of resource contexts
 * indexed by each context's key string, so each context key is stored once. Contexts enter through
 * addContext, which validates them against the key, or through the resource and proxy update
 * methods, which rebuild entries by cloning contexts per proxy id. Queries such as
 * appliesOnResource and appliesOnContext succeed when any single context matches. Equality and
 * hashing use only the key, while addRoleConnection writes one role-permission row per context key
 * not yet stored. Dependencies and dependants come from the operation's relations within the same
 * type.
 */
package com.sydalia.shared.util.roles.core.permissions;

import com.sydalia.infra.db.DbPermissionOperation;
import com.sydalia.infra.db.DbPermissionType;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbRole;
import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperation;
import com.sydalia.shared.util.roles.core.permissions.operations.PermissionOperations;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionType;
import com.sydalia.shared.util.roles.core.permissions.types.PermissionTypes;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.ResourceAll;
import com.sydalia.shared.util.roles.core.resources.types.ResourceType;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Permission implements Comparable<Permission>
{
    public static final String PERMISSION_TYPE_ID_PARAMETER="permission-type-id";
    public static final String PERMISSION_OPERATION_ID_PARAMETER="permission-operation-id";
    public static final String PERMISSION_DESCRIPTION_PARAMETER="permission-description";

    private PermissionKey m_permissionKey;
    /**
     * Keyed by PermissionResourceContext.getKey(); addContext ignores a context whose key is
     * present, while the update methods remove and re-put entries when a context's key changes.
     */
    private HashMap<String, PermissionResourceContext> m_permissionContexts;

    public Permission( PermissionType permissionType, PermissionOperation permissionOperation )
    {
        m_permissionKey = new PermissionKey( permissionType, permissionOperation );
        m_permissionContexts = new HashMap<String, PermissionResourceContext>();
    }

    public Permission( PermissionKey permissionKey )
    {
        m_permissionKey = permissionKey;
        m_permissionContexts = new HashMap<String, PermissionResourceContext>();
    }

    public void addContext( PermissionResourceContext resourceContext ) throws PssInternalException
    {
        addContext( resourceContext, true );
    }

    /**
     * A null context is a no-op. When mandatory, the key's verifyContextDefinition must accept the
     * context, and this path returns true whenever that call returns normally; otherwise the key's
     * checkContextDefinition decides and a rejected context is skipped without error.
     */
    public void addContext( PermissionResourceContext resourceContext, boolean mandatory ) throws PssInternalException
    {
        if ( resourceContext == null )
        {
            return;
        }

        String key = resourceContext.getKey();
        // containsKey is tested first, so a duplicate key keeps the existing context and the new
        // one is not checked at all.
        if ( !m_permissionContexts.containsKey( key ) &&
              checkContextDefinition( resourceContext, mandatory ) )
        {
            m_permissionContexts.put( key, resourceContext );
        }
    }

    /**
     * For each stored context key, looks for an existing row for this role, type, operation and
     * context, and creates and adds a new one only when none is found, so repeated calls add no
     * duplicate rows per context.
     */
    public void addRoleConnection( DbRole dbRole ) throws PssInternalException
    {
        DbPermissionType permissionType = m_permissionKey.getType().getDbPermissionType();
        DbPermissionOperation permissionOperation = m_permissionKey.getOperation().getDbPermissionOperation();

        Iterator<String> iterator = m_permissionContexts.keySet().iterator();
        while ( iterator.hasNext() )
        {
            String context = iterator.next();

            DbRolePermission rolePermission = DbRolePermission.load( dbRole,
                                                                      permissionType,
                                                                      permissionOperation,
                                                                      context,
                                                                      false );

            if ( rolePermission != null )
            {
                continue;
            }

            rolePermission = new DbRolePermission( dbRole, permissionType, permissionOperation, context, true );
            rolePermission.add();
        }
    }

    public PermissionType getType()
    {
        return m_permissionKey.getType();
    }

    public PermissionOperation getOperation()
    {
        return m_permissionKey.getOperation();
    }

    public boolean isType( PermissionType permissionType )
    {
        return m_permissionKey.getType().equals( permissionType );
    }

    public Collection<PermissionResourceContext> getContexts()
    {
        return m_permissionContexts.values();
    }

    public PermissionKey getKey()
    {
        return m_permissionKey;
    }

    /**
     * True as soon as any single context applies; with no contexts the result is false.
     * checkPartial is passed through unchanged.
     */
    public boolean appliesOnResource( Resource<?> resource, boolean checkPartial ) throws PssInternalException
    {
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext permissionResourceContext = iterator.next();
            if ( permissionResourceContext.appliesOnResource( resource, checkPartial ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Same any-context rule: one context defined on all resources of the type is enough.
     */
    public boolean definedOnAllResources( ResourceType resourceType ) throws PssInternalException
    {
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext permissionResourceContex = iterator.next();
            if ( permissionResourceContex.definedOnAllResources( resourceType ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the full context for the resource and asks, via appliesOnContext, whether some stored
     * context equals it or sits higher.
     */
    public boolean appliesOnAllDescendants( Resource<?> resource ) throws PssInternalException
    {
        PermissionResourceContext resourceContext = PermissionResourceContext.buildFullContextForResource( resource );
        return appliesOnContext( resourceContext );
    }

    @Override
    public boolean equals( Object object )
    {
        return equals( ( Permission ) object );
    }

    /**
     * Only the key is compared, so permissions with different contexts are equal; hashCode matches
     * this by hashing the key.
     */
    public boolean equals( Permission permission )
    {
        return m_permissionKey.equals( permission.m_permissionKey );
    }

    @Override
    public int hashCode()
    {
        return m_permissionKey.hashCode();
    }

    /**
     * Removes by the context's key, so a stored context with the same key goes even if it is a
     * different object.
     */
    public void removeContext( PermissionResourceContext context )
    {
        m_permissionContexts.remove( context.getKey() );
    }

    /**
     * Merges (associate true) or subtracts (false) the other permission's contexts. Adds go
     * through the mandatory check of addContext and skip keys already present; removal is by
     * context key only.
     */
    public void updateContextByPermission( Permission permission,
                                           boolean associate ) throws PssInternalException
    {
        Iterator<PermissionResourceContext> iterator = permission.m_permissionContexts.values().iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            if ( associate )
            {
                addContext( context );
            }
            else
            {
                removeContext( context );
            }
        }
    }

    public void verifyDelegation( User user ) throws PssInternalException
    {
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            user.verifyDelegation( this, context );
        }
    }

    /**
     * FULL_CONTROL takes its list from PermissionsFactory; for any other operation, each
     * dependency operation is paired with this permission's type and kept only if the pair is
     * valid. The results carry no contexts.
     */
    public LinkedList<Permission> getDependencies() throws PssInternalException
    {
        LinkedList<Permission> dependencies = new LinkedList<Permission>();
        PermissionType permissionType = m_permissionKey.getType();

        if ( m_permissionKey.getOperation().equals( PermissionOperations.FULL_CONTROL ) )
        {
            return PermissionsFactory.getFullControlDependencies( permissionType );
        }

        for ( PermissionOperation operation : m_permissionKey.getOperation().getDependencies() )
        {
            Permission dependency = new Permission( permissionType, operation );
            if ( dependency.isValid() )
            {
                dependencies.add( dependency );
            }
        }

        return dependencies;
    }

    public void verifyPermission() throws PssInternalException
    {
        m_permissionKey.isValid( true );
    }

    public boolean isValid() throws PssInternalException
    {
        return m_permissionKey.isValid( false );
    }

    /**
     * Scans every known operation, pairs it with this type, and keeps the valid pairs whose
     * operation depends on this permission's operation.
     */
    public LinkedList<Permission> getDependants() throws PssInternalException
    {
        LinkedList<Permission> dependants = new LinkedList<Permission>();
        PermissionType permissionType = m_permissionKey.getType();

        Iterator<PermissionOperation> iterator = PermissionOperations.getInstance().getList().iterator();
        while ( iterator.hasNext() )
        {
            PermissionOperation permissionOperation = iterator.next();
            Permission permission = new Permission( permissionType, permissionOperation );

            if ( permission.isValid() && permission.isDependant( this ) )
            {
                dependants.add( permission );
            }
        }

        return dependants;
    }

    /**
     * True when this permission's operation depends on the argument's; direction matters, as
     * getDependants calls it on each candidate with this as the argument.
     */
    private boolean isDependant( Permission permission )
    {
        return m_permissionKey.
                 getOperation().
                 isDependant( permission.m_permissionKey.getOperation() );
    }

    private boolean checkContextDefinition( PermissionResourceContext context, boolean mandatory )
                                                                                  throws PssInternalException
    {
        if ( mandatory )
        {
            m_permissionKey.verifyContextDefinition( context );
            return true;
        }
        return m_permissionKey.checkContextDefinition( context );
    }

    public PermissionSummary getSummary( ResourceType resourceType ) throws PssInternalException
    {
        return new PermissionSummary( this, resourceType );
    }

    /**
     * Example: type description "Config", operation "Edit" and resource type "Server" give
     * 'Config.Edit' permission on the selected Server.
     */
    public String getKeyDescription( ResourceType resourceType ) throws PssInternalException
    {
        String permissionTypeDescription = m_permissionKey.getType().getDescription();
        String permissionOperationDescription = m_permissionKey.getOperation().getDescription();
        String resourceTypeDescription = resourceType.getDescription();

        return "'" + permissionTypeDescription + "." + permissionOperationDescription +
                "' permission on the selected " + resourceTypeDescription;
    }

    @Override
    public String toString()
    {
        String permission = "( " + m_permissionKey.toString() + " : ";
        Iterator<String> iterator = m_permissionContexts.keySet().iterator();
        while ( iterator.hasNext() )
        {
            String context = iterator.next();
            permission += context + "|";
        }
        // Each context key is followed by "|", and the substring drops the last character, which
        // is that trailing "|" or, with no contexts, the space after the colon: key K with
        // contexts a and b gives "( K : a|b)", with none "( K :)".
        return permission.substring( 0, permission.length() - 1 ) + ")";
    }

    /**
     * True when any stored context delegates the given one.
     */
    public boolean delegatesContext( PermissionResourceContext contextTocheck ) throws PssInternalException
    {
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            if ( context.delegates( contextTocheck ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the resource type of the first context in HashMap iteration order, which is not fixed;
     * returns null when there are no contexts.
     */
    public ResourceType getResourceType() throws PssInternalException
    {
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();
        if ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            return context.getResource().getType();
        }

        return null;
    }

    public LinkedList<Resource<?>> getResources( ResourceType defaultResourcesType ) throws PssInternalException
    {
        return getResources( defaultResourcesType, false );
    }

    /**
     * A context on ResourceAll ends the scan at once: with nullForAll the result is null,
     * otherwise every resource of defaultResourcesType, and resources already collected are
     * dropped. Without such a context, one resource is returned per context, so contexts that
     * differ only in proxy give the same resource more than once.
     */
    public LinkedList<Resource<?>> getResources( ResourceType defaultResourcesType,
                                                 boolean nullForAll ) throws PssInternalException
    {
        LinkedList<Resource<?>> resources = new LinkedList<Resource<?>>();
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();

        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            Resource<?> resource = context.getResource();
            if ( resource instanceof ResourceAll )
            {
                if ( nullForAll )
                {
                    return null;
                }
                return defaultResourcesType.getResources();
            }
            resources.add( context.getResource() );
        }

        return resources;
    }

    public HashSet<DbProxy> getProxiesFromContexts() throws PssInternalException
    {
        return getProxiesFromContexts( false );
    }

    /**
     * A "*" or "?" proxy context in any context means all proxies: the result is then every proxy
     * loaded from the database, or an empty set when emptyForAll is true. Callers passing true
     * read an empty set as "no specific proxies", which also covers a permission with no contexts.
     * Other proxy contexts must be decimal ids for Integer.parseInt.
     */
    public HashSet<DbProxy> getProxiesFromContexts( boolean emptyForAll ) throws PssInternalException
    {
        HashSet<DbProxy> proxies = new HashSet<DbProxy>();
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();

        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            String proxyContext = context.getProxyContext();
            if ( allOrAnyProxies( proxyContext ) && !emptyForAll )
            {
                return new HashSet<DbProxy>( DbProxies.loadAll( false ) );
            }
            else if ( allOrAnyProxies( proxyContext ) && emptyForAll )
            {
                return new HashSet<DbProxy>();
            }

            proxies.add( DbProxy.loadById( Integer.parseInt( proxyContext ), true ) );
        }

        return proxies;
    }

    private boolean allOrAnyProxies( String proxyContext )
    {
        return proxyContext.equals( "*" ) || proxyContext.equals( "?" );
    }

    public boolean appliesOnContext( PermissionResourceContext contextToCheck )
    {
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();

        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            if ( context.equalsOrHigher( contextToCheck ) )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Replaces the map with contexts times proxies: each context is cloned once per proxy with the
     * proxy id as its proxy context, so 2 contexts and 3 proxies give up to 6 entries, fewer if
     * cloned keys coincide. An empty proxy list leaves no contexts.
     */
    public void setProxiesReplace( List<DbProxy> proxies ) throws PssInternalException
    {
        HashMap<String, PermissionResourceContext> permissionContexts =
                new HashMap<String, PermissionResourceContext>();

        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();

            for ( DbProxy proxy : proxies )
            {
                PermissionResourceContext cloned = context.cloneContext();
                cloned.setProxyContext( Integer.toString( proxy.getId() ) );
                permissionContexts.put( cloned.getKey(), cloned );
            }
        }

        m_permissionContexts = permissionContexts;
    }

    /**
     * Returns a new map of clones, each under its own key, so the returned map is separate from
     * this permission's map.
     */
    public HashMap<String, PermissionResourceContext> getContextsCloned()
    {
        HashMap<String, PermissionResourceContext> permissionContexts =
                new HashMap<String, PermissionResourceContext>();

        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            PermissionResourceContext cloned = context.cloneContext();
            permissionContexts.put( cloned.getKey(), cloned );
        }

        return permissionContexts;
    }

    /**
     * The given map is stored itself, not copied, so later changes to it change this permission.
     */
    public void setContexts( HashMap<String, PermissionResourceContext> contexts )
    {
        m_permissionContexts = contexts;
    }

    public void updateResources( Resource<?> resource, boolean associate ) throws PssInternalException
    {
        if ( associate )
        {
            addResource( resource );
        }
        else
        {
            removeResource( resource );
        }
    }

    /**
     * ResourceAll clears all contexts. Otherwise matching contexts are collected first and removed
     * afterwards, because removing from the map while iterating its values would throw
     * ConcurrentModificationException.
     */
    private void removeResource( Resource<?> resource ) throws PssInternalException
    {
        if ( resource instanceof ResourceAll )
        {
            m_permissionContexts.clear();
            return;
        }

        LinkedList<PermissionResourceContext> contextsToRemove = new LinkedList<PermissionResourceContext>();
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();

        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            if ( context.equalsContextValue( resource ) )
            {
                contextsToRemove.add( context );
            }
        }

        remove( contextsToRemove );
    }

    /**
     * A ResourceAll clears every context; any other resource first removes the entry whose key
     * equals ResourceAll's context value. The new context is then added once as built when there
     * are no specific proxies, or cloned once per specific proxy id.
     */
    private void addResource( Resource<?> resource ) throws PssInternalException
    {
        if ( resource instanceof ResourceAll )
        {
            m_permissionContexts.clear();
        }
        else
        {
            m_permissionContexts.remove( ( new ResourceAll() ).getContextValue() );
        }

        PermissionResourceContext context = PermissionResourceContext.buildFullContextForResource( resource );
        // Read after the clearing above, so for ResourceAll the map is empty and this set is empty
        // too.
        HashSet<DbProxy> proxies = getProxiesFromContexts( true );

        if ( proxies.isEmpty() )
        {
            m_permissionContexts.put( context.getKey(), context );
            return;
        }

        Iterator<DbProxy> iterator = proxies.iterator();
        while ( iterator.hasNext() )
        {
            DbProxy proxy = iterator.next();
            cloneContext( context, proxy, m_permissionContexts );
        }
    }

    public void updateProxies( DbProxy proxy, boolean associate ) throws PssInternalException
    {
        if ( associate )
        {
            addOrSetProxy( proxy );
        }
        else
        {
            removeProxy( proxy );
        }
    }

    /**
     * With no specific proxies (only "*" or "?" contexts, or none), every context is switched to
     * this proxy id and re-put under its new key. Otherwise the existing contexts stay and a clone
     * of each is added for the new proxy, gathered in a separate map so the live map is not
     * changed while iterated.
     */
    private void addOrSetProxy( DbProxy proxy ) throws PssInternalException
    {
        HashSet<DbProxy> proxies = getProxiesFromContexts( true );

        if ( proxies.isEmpty() )
        {
            // iterate over a copy since contexts are re-keyed in the map
            Iterator<PermissionResourceContext> contexts =
                    new LinkedList<PermissionResourceContext>( m_permissionContexts.values() ).iterator();
            while ( contexts.hasNext() )
            {
                PermissionResourceContext context = contexts.next();
                // The old key is removed before setProxyContext, since the key read after the
                // change may differ.
                m_permissionContexts.remove( context.getKey() );

                context.setProxyContext( Integer.toString( proxy.getId() ) );
                m_permissionContexts.put( context.getKey(), context );
            }
            return;
        }

        HashMap<String, PermissionResourceContext> cloned = new HashMap<String, PermissionResourceContext>();
        Iterator<PermissionResourceContext> contexts = m_permissionContexts.values().iterator();
        while ( contexts.hasNext() )
        {
            PermissionResourceContext context = contexts.next();
            cloneContext( context, proxy, cloned );
        }

        m_permissionContexts.putAll( cloned );
    }

    /**
     * The clone takes the proxy id as a decimal string and is stored under the clone's own key in
     * the given map.
     */
    private void cloneContext( PermissionResourceContext context,
                                 DbProxy proxy,
                                 HashMap<String, PermissionResourceContext> clonedList )
    {
        PermissionResourceContext cloned = context.cloneContext();
        cloned.setProxyContext( Integer.toString( proxy.getId() ) );
        clonedList.put( cloned.getKey(), cloned );
    }

    /**
     * If contexts currently cover all proxies, narrows them to every known proxy except this one
     * through updateProxies: the first call switches the wildcard contexts to that proxy and later
     * calls add clones. With proxies 1, 2, 3 and removing 2, contexts move to 1, then clones for 3
     * are added. Otherwise contexts whose proxy context equals this id are dropped.
     */
    private void removeProxy( DbProxy proxy ) throws PssInternalException
    {
        HashSet<DbProxy> proxies = getProxiesFromContexts( true );
        if ( proxies.isEmpty() )
        {
            LinkedList<DbProxy> allProxies = DbProxies.loadAll( false );
            // Relies on DbProxy equality to drop the removed proxy from the loaded list.
            allProxies.remove( proxy );

            for ( DbProxy dbProxy : allProxies )
            {
                updateProxies( dbProxy, true );
            }
            return;
        }

        LinkedList<PermissionResourceContext> contextsToRemove = new LinkedList<PermissionResourceContext>();
        Iterator<PermissionResourceContext> iterator = m_permissionContexts.values().iterator();

        while ( iterator.hasNext() )
        {
            PermissionResourceContext context = iterator.next();
            if ( context.getProxyContext().equals( Integer.toString( proxy.getId() ) ) )
            {
                contextsToRemove.add( context );
            }
        }

        remove( contextsToRemove );
    }

    private void remove( LinkedList<PermissionResourceContext> contextsToRemove )
    {
        Iterator<PermissionResourceContext> iterator = contextsToRemove.iterator();
        while ( iterator.hasNext() )
        {
            PermissionResourceContext contextToRemove = iterator.next();
            m_permissionContexts.remove( contextToRemove.getKey() );
        }
    }

    /**
     * Different type names order by the full key string; the same type name orders by dependency
     * count, larger first: if this has 3 dependencies and the other 1, 1 - 3 = -2 and this sorts
     * first. If loading dependencies throws, the result stays 0.
     */
    @Override
    public int compareTo( Permission permission )
    {
        int compare = m_permissionKey.getType().toString().compareTo( permission.m_permissionKey.getType().toString() );

        if ( compare == 0 )
        {
            try
            {
                int thisDependents = getDependencies().size();
                int permissionDependents = permission.getDependencies().size();
                compare = permissionDependents - thisDependents;
            }
            catch ( PssInternalException e )
            {
            }
        }
        else
        {
            compare = m_permissionKey.toString().compareTo( permission.m_permissionKey.toString() );
        }

        return compare;
    }

    /**
     * The new permission shares this key object but starts with no contexts.
     */
    public Permission getNewByKey()
    {
        return new Permission( getKey() );
    }

    /**
     * True when this key contains the other key and, unless ignoreContext, this permission's
     * context keys include all of the other's; an other with no contexts passes the context check.
     */
    public boolean contains( Permission other, boolean ignoreContext ) throws PssInternalException
    {
        if ( !m_permissionKey.contains( other.m_permissionKey ) )
        {
            return false;
        }

        if ( !ignoreContext )
        {
            if ( !m_permissionContexts.keySet().containsAll( other.m_permissionContexts.keySet() ) )
            {
                return false;
            }
        }

        return true;
    }

    /**
     * A BASIC-type permission counts as empty whatever its contexts; any other is empty only when
     * it has no contexts.
     */
    public boolean isEmpty() throws PssInternalException
    {
        if ( m_permissionKey.getType().equals( PermissionTypes.BASIC ) )
        {
            return true;
        }

        if ( m_permissionContexts.isEmpty() )
        {
            return true;
        }

        return false;
    }
}
