/*
 * Holds a set of roles keyed by role key. It is filled either from role-permission database
 * records, which are grouped per role, or by merging and removing whole role objects and other
 * lists. init resets the map and calls load, an empty hook here that subclasses override to fill
 * it; the constructor does not call init.
 */
package com.sydalia.infra.roles.core;

import com.sydalia.infra.db.DbRolePermission;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.roles.Role;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class RolesList
{
    protected HashMap<Integer, Role> m_rolesList = new HashMap<Integer, Role>();
    
    public RolesList() throws PssInternalException
    {
    }
    
    /**
     * Replaces the map before load, so a reload starts empty and keeps no roles from an earlier
     * load.
     */
    protected void init() throws PssInternalException
    {
        m_rolesList = new HashMap<Integer, Role>();
        
        load();        
    }
    
    protected void load() throws PssInternalException
    {     
        // nothing to load here; subclasses override this when they need loading
    }
    
    /**
     * Several records of one role end up in one Role: the first record creates it, and later ones
     * only add their permission.
     */
    protected void addToList(DbRolePermission dbRolePermission) throws PssInternalException
    {
        int roleId = dbRolePermission.getRole().getId();
        Role role = m_rolesList.get(roleId);
        
        // create role and add to roles list
        if(role == null)
        {
            role = new Role(dbRolePermission.getRole(), false);        
            m_rolesList.put(role.getKey(), role);
        }
        
        role.addToPermissionsSet(dbRolePermission);
    }
    
    public void addToList(Role role)
    {
        m_rolesList.put(role.getKey(), role);
    }
    
    public void deleteFromList(RolesList rolesList)
    {
        updateList(rolesList, false);
    }
    
    public void addToList(RolesList rolesList)
    {
        updateList(rolesList, true);
    }
    
    /**
     * With associate true, each role of the other list is put into this one, replacing any with
     * the same key; with false they are removed by key. The other list is left unchanged.
     */
    private void updateList(RolesList rolesList, boolean associate)
    {
        for(Iterator<Role> rolesIterator = rolesList.m_rolesList.values().iterator(); rolesIterator.hasNext();)
        {            
            Role role = rolesIterator.next();   
            if(associate)
            {
                addToList(role);
            }
            else
            {
                removeFromList(role);
            }
        }
    }
    
    public void removeFromList(Role role)
    {
        m_rolesList.remove(role.getKey());
    }
    
    public boolean exists(Role role)
    {
        return existsById(role.getKey());
    }
    
    /**
     * True only when the list holds exactly one role and that role has this role's key; an empty
     * list or a list of two roles gives false.
     */
    public boolean lastRole(Role role)
    {
        if(m_rolesList.size() != 1)
            return false;
        
        return existsById(role.getKey());
    }
    
    public boolean existsById(int roleId)
    {
        return m_rolesList.containsKey(roleId);
    }
    
    /**
     * Returns a new list, so adding to or removing from it does not change this set.
     */
    public LinkedList<Role> getList()
    {
        return new LinkedList<Role>(m_rolesList.values());
    }
    
    public boolean isEmpty()
    {
        return m_rolesList.isEmpty();
    }
    
    public Role getById(int roleId)
    {
        return m_rolesList.get(roleId);
    }
}
