/*
 * Reads every role row through the GetRolesAll query and wraps each in a DbRole, keeping the order
 * in which the rows come back.
 */
package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbRoles extends LinkedList<DbRole> {
    private static final String QUERIES_FILE = "in_db_roles.xml";

    public static DbRoles loadAll() throws PssInternalException {
        DbRoles result = new DbRoles();
        I3DbQuery query = new I3DbQuery("GetRolesAll", QUERIES_FILE);
        // skipToNextRow turns false once the rows run out, so a table with no roles gives an empty
        // list, not null.
        while (query.skipToNextRow()) {
            DbRole currentRole = new DbRole(query.getCurrentRowValues());
            result.add(currentRole);
        }
        return result;
    }

}
