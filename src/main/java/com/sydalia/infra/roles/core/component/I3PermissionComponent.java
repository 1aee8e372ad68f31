/*
 * Represents one configured permission component: a key, the permission it requires, a technology
 * context and an optional external-authentication indicator. Access checks first apply the
 * external-authentication block. They then test the user's permission either broadly, on any
 * resource or technology, or on the technologies listed in the context, fully or partially as
 * configured. The dotted key can also be rendered for a user as nested XML elements, with an
 * "enabled" attribute on the innermost one.
 */
package com.sydalia.infra.roles.core.component;

import com.sydalia.infra.login.ldap.LDAPServices;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.roles.core.resources.Resource;
import com.sydalia.shared.util.roles.core.resources.types.ResourceTypeTechnology;
import com.sydalia.shared.util.roles.core.users.User;

import java.util.LinkedList;
import java.util.StringTokenizer;

import org.jdom.Element;

public class I3PermissionComponent 
{    
    /**
     * Separates key parts; the key is also split on it into nested XML element names.
     */
    public static final String KEY_DELIMITER = ".";
    private String m_key;
    private TechnologyContext m_technologyContext;
    private Permission m_permission;
    private String m_externalAuthenticationIndicator;
    
    public I3PermissionComponent(Permission permission, String key, String technologyContext, boolean checkPartial, String externalAuthenticationIndicator) throws PssInternalException
    {
        m_permission = permission;
        m_key = key;
        m_technologyContext = new TechnologyContext(technologyContext, checkPartial);
        m_externalAuthenticationIndicator = externalAuthenticationIndicator;
    }
    
    /**
     * Takes a String argument and compares only the key; a null argument gives false.
     */
    public boolean equals(String key)
    {
        return m_key.equals(key);
    }
    
    /**
     * Ignores the technology context and the external-authentication indicator and checks only the
     * permission.
     */
    public boolean permittedToUserByPermission(User user) throws PssInternalException
    {        
        return user.hasPermissionOnAnyResource(m_permission);
    }
    
    /**
     * Returns true at the first technology on which the user holds the permission, partially or
     * fully as the context says; an empty technology list gives false.
     */
    private boolean permittedOnTechnologies(User user) throws PssInternalException
    {
        LinkedList<Resource<?>> technologies = m_technologyContext.toTechnologyResources();
        for(Resource<?> resource : technologies)
        {    
            if(m_technologyContext.checkPartial())
            {
                if(user.hasPartialPermission(m_permission, resource))
                {
                    return true;
                }
            }
            else
            {
                if(user.hasPermission(m_permission, resource))
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private boolean isBlockExternal(User user) throws PssInternalException
    {
        // Current logic:
        // If external authentication is not set - no need to restrict (regardless of user).
        // If external authentication is set to 'block_except_admin':
        //   - no need to restrict if current user is admin.
        //   - restrict (block) if user is not an admin.
        // If external authentication is set to 'block':
        //   - always restrict (block) regardless of user.
        
        if(!LDAPServices.isUsingLDAPManagment())
        {
            // Without LDAP management the indicator is ignored and nothing is blocked.
            return false;
        }
        
        if(m_externalAuthenticationIndicator == null)
        {
            return false;
        }
        
        if(m_externalAuthenticationIndicator.equals("block_except_admin") &&
           user.adminUser())
        {
            return false;
        }
        
        return true; // meaning: any other value (including 'block') will always block
    }
    
    public boolean permittedToUserByPermissionAndContext(User user) throws PssInternalException
    {        
        // Going to use parameters from configuration file to determine if
        // to check in all technologies or specific technologies.
        if(isBlockExternal(user))
        {
            // The external block is checked before any permission lookup, so a blocked component
            // is denied even to users who hold the permission.
            return false;
        }
        
        if(m_technologyContext.anyTechnology())
        {        
            if(m_technologyContext.checkPartial())
            {
                // check partial on any resource of the permission type
                return user.hasPermissionOnAnyResource(m_permission);
            }
            else
            {
                // check full on any technology
                return user.hasPermissionByType(m_permission, ResourceTypeTechnology.getInstance());         
            }
        }
        else
        {
            // check on technology defined
            return permittedOnTechnologies(user);
        }    
    }

    public String getKey()
    {
        return m_key;
    }

    public Element getKeyAsXmlForUser(User user) throws PssInternalException
    {                
        StringTokenizer keyTokenizer = new StringTokenizer(m_key, KEY_DELIMITER);                        
        return buildXmlKeyForUser(keyTokenizer, user);
    }
    
    /**
     * Each call takes one token and wraps the result for the remaining tokens. The call that finds
     * no tokens left returns null, which marks its caller's element as the leaf that receives the
     * access attribute.
     */
    private Element buildXmlKeyForUser(StringTokenizer keyTokenizer, User user) throws PssInternalException
    {
        Element current = null;
        
        if(keyTokenizer.hasMoreTokens())
        {
            current = new Element(keyTokenizer.nextToken());
            
            Element content = buildXmlKeyForUser(keyTokenizer, user);            
            if(content != null)
            {
                return current.addContent(content);
            }
            else
            {
                setUserAccess(current, user);
                return current;
            }
        }

        return null;
    }    
       
    /**
     * permittedToUserByPermissionAndContext also checks isBlockExternal, so the result equals that
     * method's.
     */
    private boolean isEnabled(User user) throws PssInternalException
    {
        if(isBlockExternal(user))
        {
            return false;
        }
        
        if(permittedToUserByPermissionAndContext(user))
        {
            return true;
        }
        
        return false;
    }
    
    private void setUserAccess(Element permissionComponentKey, User user) throws PssInternalException
    {
        permissionComponentKey.setAttribute("enabled", Boolean.toString(isEnabled(user)));
    }
}
