package com.sydalia.infra.db;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * A list of DbUserRole rows, one element per result row; every load method returns an empty list,
 * not null, when no rows match.
 */
public class DbUsersRoles extends LinkedList<DbUserRole> {
    private static final String QUERIES_FILE = "in_db_users_roles.xml";

    public static DbUsersRoles loadAll() throws PssInternalException {
        return load(new I3DbResultSetQuery("GetUsersRolesAll", QUERIES_FILE));
    }

    public static DbUsersRoles loadByRole(DbRole role) throws PssInternalException {
        LinkedList<BindVariable> bindVariables = new LinkedList<BindVariable>();
        bindVariables.add(new BindVariable(1, Integer.toString(role.getId()), "integer"));
        return load(new I3DbResultSetQuery("GetUsersRolesByRoleId", QUERIES_FILE, bindVariables));
    }

    private static DbUsersRoles load(I3DbResultSetQuery query) throws PssInternalException {
        DbUsersRoles result = new DbUsersRoles();
        try {
            HashMap<String, String> row;
            while ((row = query.getNext()) != null) {
                result.add(new DbUserRole(row));
            }
        } finally {
            query.free();
        }
        return result;
    }

}
