/*
 * Builds lists of downtime rules from queries in its own XML file, either every rule or the rules
 * of one instance. Both public loaders end in loadByQuery, which turns each result row into a rule
 * object.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

public class DbDowntimeRules extends LinkedList<DbDowntimeRule> {

    private static final String QUERIES_FILE = "in_db_downtime_rules.xml";

    private static DbDowntimeRules loadByQuery(I3DbQuery query) throws PssInternalException {
        String id;
        DbDowntimeRule dbDowntimeRule;
        DbDowntimeRules dbDowntimeRules;

        dbDowntimeRules = new DbDowntimeRules();

        // Only the ID column is read; each rule is created from its id with false and no other
        // columns are copied, and a non-numeric id makes Integer.parseInt throw.
        while (query.skipToNextRow()) {
            id = query.getCurrentRowColumnValue(DbDowntimeRule.ID);
            dbDowntimeRule = new DbDowntimeRule(Integer.parseInt(id), false);
            dbDowntimeRules.add(dbDowntimeRule);
        }
        return dbDowntimeRules;
    }

    public static DbDowntimeRules loadByInstance(DbInstance dbInstance)
            throws PssInternalException {
        I3DbQuery query;
        Parameters queryParameters;

        queryParameters = new Parameters();
        queryParameters.setParameter("INSTANCE_ID", dbInstance.getKey().toString());
        query = new I3DbQuery("GetDowntimeRulesByInstance", QUERIES_FILE, queryParameters);
        return loadByQuery(query);
    }

    public static DbDowntimeRules loadAll() throws PssInternalException {
        I3DbQuery query;

        // GetAll takes no parameters, so no Parameters object is built.
        query = new I3DbQuery("GetAll", QUERIES_FILE);
        return loadByQuery(query);
    }

}
