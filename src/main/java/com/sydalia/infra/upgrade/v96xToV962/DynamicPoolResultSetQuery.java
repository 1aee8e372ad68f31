/*
 * Overrides getPoolName to return one static field instead of per-instance state, so every
 * instance reports the same pool name: whatever value was last assigned to that field.
 */
package com.sydalia.infra.upgrade.v96xToV962;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

public class DynamicPoolResultSetQuery extends I3DbResultSetQuery {

    /**
     * Volatile so a value set on one thread is seen by queries built on others; it stays null
     * until some caller assigns it.
     */
    public static volatile String m_poolName = null;

    public DynamicPoolResultSetQuery(String source, String statement, Parameters parameters, List<BindVariable> bindVariables, String tablespace) throws PssInternalException {
        super(source, statement, parameters, bindVariables, tablespace);
    }


    protected String getPoolName() throws PssInternalException {
        return m_poolName;
    }

}
