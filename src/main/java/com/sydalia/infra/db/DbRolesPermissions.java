/*
 * Loads role-permission rows from the queries in its XML file, either all rows or only those for
 * one role, user or instance, and wraps each row in a DbRolePermission inside a list of this type.
 * Every loader follows the same pattern. It puts the id as text into a variable table under the
 * name the query uses, opens an I3DbResultSetQuery, calls getNext until it returns null, and frees
 * the query in a finally block. The two delete methods reuse the role and instance loaders, then
 * delete each loaded permission one at a time.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;

public class DbRolesPermissions extends LinkedList<DbRolePermission> {
    private static final String QUERIES_FILE = "in_db_roles_permissions.xml";

    /**
     * The text must parse as a decimal integer; null or a value such as "7a" makes
     * Integer.parseInt throw NumberFormatException before any query is built.
     */
    public static DbRolesPermissions loadByRoleId(String roleId) throws PssInternalException {
        return loadByRoleId(Integer.parseInt(roleId));
    }
    public static DbRolesPermissions loadByRoleId(Integer roleId) throws PssInternalException {
        DbRolesPermissions result = new DbRolesPermissions();
        Hashtable<String, String> extraVariableValues = new Hashtable<>();
        // The id is passed as its decimal text, so role 12 is stored as "12" under ROLE_ID; a null
        // roleId fails on toString here.
        extraVariableValues.put("ROLE_ID", roleId.toString());
        I3DbResultSetQuery query = new I3DbResultSetQuery("GetRolesPermissionsByRoleId", QUERIES_FILE, extraVariableValues, null);
        try {
            HashMap<String, String> row;
            // getNext returns null after the last row, which ends the loop; a role with no
            // permissions gives an empty list, never null.
            while ((row = query.getNext()) != null) {
                DbRolePermission currentRolePermission = new DbRolePermission(row);
                result.add(currentRolePermission);
            }
        } finally {
            // Freeing in finally releases the query even when a DbRolePermission constructor
            // throws partway through the rows.
            query.free();
        }
        return result;
    }


    /**
     * Public entry for the unfiltered load; it delegates to the private load(), which passes no
     * extra variables to its query.
     */
    public static DbRolesPermissions loadAll() throws PssInternalException {
        return load();
    }

    private static DbRolesPermissions load() throws PssInternalException {
        DbRolesPermissions result = new DbRolesPermissions();
        I3DbResultSetQuery query = new I3DbResultSetQuery("GetRolesPermissionsAll", QUERIES_FILE);
        try {
            HashMap<String, String> row;
            while ((row = query.getNext()) != null) {
                DbRolePermission rolePerrmission = new DbRolePermission(row);
                result.add(rolePerrmission);
            }
        } finally {
            query.free();
        }
        return result;
    }

    /**
     * Same pattern as loadByRoleId, with the id under USER_ID; a null userId throws on toString
     * before the query exists.
     */
    public static DbRolesPermissions loadByUserId(Integer userId) throws PssInternalException {
        DbRolesPermissions permissions = new DbRolesPermissions();
        Hashtable<String, String> extraVariables = new Hashtable<>();
        extraVariables.put("USER_ID", userId.toString());
        I3DbResultSetQuery query = new I3DbResultSetQuery("getRolesPermissionsByUserId", QUERIES_FILE, extraVariables, null);
        try {
            HashMap<String, String> row;
            while ((row = query.getNext()) != null) {
                DbRolePermission rolePerrmission = new DbRolePermission(row);
                permissions.add(rolePerrmission);
            }
        } finally {
            query.free();
        }
        return permissions;
    }

    /**
     * Its only caller here is deleteByInstanceId, which autoboxes its int argument, so instanceId
     * is never null on that path.
     */
    private static DbRolesPermissions loadByInstanceId(Integer instanceId) throws PssInternalException{
        DbRolesPermissions permissions = new DbRolesPermissions();
        Hashtable<String, String> extraVariables = new Hashtable<>();
        extraVariables.put("INSTANCE_ID", instanceId.toString());
        I3DbResultSetQuery query = new I3DbResultSetQuery("GetRolesPermissionsByInstanceId", QUERIES_FILE, extraVariables, null);
        try {
            HashMap<String, String> row;
            while ((row = query.getNext()) != null) {
                DbRolePermission currentRolePermission = new DbRolePermission(row);
                permissions.add(currentRolePermission);
            }
        } finally {
            query.free();
        }
        return permissions;
    }

    /**
     * Loads the role's permissions first, then deletes them one row at a time; if a delete throws,
     * the loop stops and the rest stay in place.
     */
    public static void deleteByRole(DbRole dbRole) throws PssInternalException {
        DbRolesPermissions rolesPermissions = loadByRoleId(dbRole.getId());
        for (DbRolePermission rolePermission : rolesPermissions) {
            rolePermission.delete();
        }
    }

    /**
     * Same load-then-delete sequence keyed by instance id; an instance with no permissions loads
     * an empty list and deletes nothing.
     */
    public static void deleteByInstanceId(int instanceId) throws PssInternalException {
        DbRolesPermissions rolesPermissions = loadByInstanceId(instanceId);
        for (DbRolePermission rolePermission : rolesPermissions) {
            rolePermission.delete();
        }
    }
}
