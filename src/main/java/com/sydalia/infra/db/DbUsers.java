package com.sydalia.infra.db;

import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * A list of DbUser rows read with the "GetUsersAll" query; it is empty when the query returns no
 * rows.
 */
public class DbUsers extends LinkedList<DbUser> {
    static final String QUERIES_FILE = "in_db_users.xml";
    
    static final String QUERY_ALL = "GetUsersAll";

    public static DbUsers loadAll() throws PssInternalException {
        DbUsers result = new DbUsers();
        I3DbQuery query = new I3DbQuery(QUERY_ALL, QUERIES_FILE);
        while (query.skipToNextRow()) {
            DbUser currentUser = new DbUser(query.getCurrentRowValues());
            result.add(currentUser);
        }
        return result;
    }

}
