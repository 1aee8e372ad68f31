/*
 * Runs a configured database check as a verifier step. init reads seven table and column names
 * from the configuration, and doTest passes them as parameters to the predefined query
 * CheckForeignKey from in_cli2_predefined_queries.xml. Every returned row is examined, and the
 * check fails if any row has a database-null KEY value. The two table names go into the rule
 * status before the query runs, so they are reported whether the check passes or fails, while ID
 * is recorded only for failing rows.
 */
package com.sydalia.shared.util.controller.verify.verifyimpl.i3fp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.controller.report.RuleStatus;
import com.sydalia.shared.util.controller.verify.AbstractVerifier;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.dbms.I3DbResultSetQuery;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class InfraDBIntegrityVerifier
        extends AbstractVerifier
{
    private String  m_table;
    private String  m_tableKeyColumn;
    private String  m_tableDeletedColumn;
    private String  m_tableIdColumn;
    private String  m_keyTable;
    private String  m_keyIdColumn;
    private String  m_keyDeletedColumn;

    @Override
    public void init(Conf configuration)
            throws Exception
    {
        super.init(configuration);

        m_table = configuration.getString("table-name");
        m_tableKeyColumn = configuration.getString("table-key-column");
        m_tableDeletedColumn = configuration.getString("table-deleted-column");
        m_tableIdColumn = configuration.getString("table-id-column");
        m_keyTable = configuration.getString("key-table-name");
        m_keyIdColumn = configuration.getString("key-table-id-column");
        m_keyDeletedColumn = configuration.getString("key-table-deleted-column");
    }

    @Override
    protected boolean doTest(RuleStatus status, TaskParameters taskParameters)
            throws PssInternalException
    {
        return CheckForeignKey(status);
    }

    private boolean CheckForeignKey(RuleStatus status)
            throws PssInternalException
    {
        boolean isOk = true;

        status.put("TABLE", m_table);
        status.put("KEY", m_keyTable);

        Parameters queryParameters = new Parameters();
        // The query parameters use underscore names, while the configuration keys they come from
        // use hyphens; the values are passed through unchanged.
        queryParameters.setParameter("table", m_table);
        queryParameters.setParameter("table_key_column", m_tableKeyColumn);
        queryParameters.setParameter("table_deleted_column", m_tableDeletedColumn);
        queryParameters.setParameter("table_id_column", m_tableIdColumn);
        queryParameters.setParameter("key_table", m_keyTable);
        queryParameters.setParameter("key_id_column", m_keyIdColumn);
        queryParameters.setParameter("key_deleted_column", m_keyDeletedColumn);

        I3DbResultSetQuery query = new I3DbResultSetQuery("CheckForeignKey", "in_cli2_predefined_queries.xml", queryParameters, null);
        try
        {
            HashMap<String, String> row;
            // The loop keeps reading after a failure instead of stopping at the first one, so
            // every failing row calls put with the same ID key.
            while ((row = query.getNext()) != null)
            {
                if (new DbField(row.get("KEY")).isDbNull())
                {
                    status.put("ID", new DbField(row.get("ID")).getString());
                    isOk = false;
                }
            }
        }
        finally
        {
            // The query is freed in finally, so it is released even when getNext throws partway
            // through the rows.
            query.free();
        }

        return isOk;
    }
}
