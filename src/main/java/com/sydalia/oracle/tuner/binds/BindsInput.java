/*
 * Opens one query over the bind sets of a statement and exposes it as a forward-only cursor. Each
 * constructor stores its parameters, fixes the population and then runs initBindsInputResult,
 * which picks the named query for that population and keeps the open result set. Callers advance
 * with next() and read the current row's text, hash value, child address, last-captured value and
 * instance id through the column indexes in BindsConstants.
 */
package com.sydalia.oracle.tuner.binds;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * BindsInput gets an handler for group of bind sets and represent it as an indexed
 * data store.
 */

public final class BindsInput {
    private final ExplainConnectionManager m_connectionManager;
    private String m_fromDate;
    private String m_toDate;
    private String m_bindSetDate;
    /**
     * Opened once in initBindsInputResult; getters are valid only after next() has returned true.
     */
    private ResultSet m_inputResultSet;
    private final long m_statementId;
    /**
     * Fixed by the constructor that ran; it selects which named query and which parameters
     * initBindsInputResult uses.
     */
    private final int m_population;

    /**
     * Class constructor - queries a single bind set.
     */
    public BindsInput(long statementId,
                      ExplainConnectionManager connectionManager,
                      String bindSetDate) throws ExplainException {
        // Single-set form: bindSetDate is the GMT-formatted capture time string of the wanted set.
        m_connectionManager = connectionManager;
        m_bindSetDate = bindSetDate;
        m_statementId = statementId;
        m_population = BindsConstants.SINGLE_SET;
        initBindsInputResult();
    }

    /**
     * Time-frame form: both bounds are GMT-formatted date strings bound as text parameters.
     */
    public BindsInput(long statementId,
                      ExplainConnectionManager connectionManager,
                      String fromDate, String toDate) throws ExplainException {
        m_connectionManager = connectionManager;
        m_fromDate = fromDate;
        m_toDate = toDate;
        m_statementId = statementId;
        m_population = BindsConstants.TIME_FRAME_SETS;
        initBindsInputResult();
    }

    /**
     * All-sets form: only the statement id filters the rows.
     */
    public BindsInput(long statementId, ExplainConnectionManager connectionManager) throws ExplainException {
        m_connectionManager = connectionManager;
        m_statementId = statementId;
        m_population = BindsConstants.ALL_SETS;
        initBindsInputResult();

    }

    /**
     * Wraps any SQLException, whether from preparing, binding or executing, in an
     * ExplainException, so the constructors either finish with an open result set or throw.
     */
    private void initBindsInputResult() throws ExplainException {
        PreparedStatement sqlStmtGetSets = null;
        try {
            switch (m_population) {
                case BindsConstants.SINGLE_SET:
                    sqlStmtGetSets = m_connectionManager.getPwPreparedStatement("get-statement-for-binds-set");
                    sqlStmtGetSets.setLong(1, m_statementId);
                    sqlStmtGetSets.setString(2, m_bindSetDate);
                    // The same value 1000 is bound as the last parameter of each of the three
                    // queries.
                    sqlStmtGetSets.setInt(3, 1000);
                    break;
                case BindsConstants.TIME_FRAME_SETS:
                    sqlStmtGetSets = m_connectionManager.getPwPreparedStatement("get-statement-for-time-frame-binds-sets");
                    sqlStmtGetSets.setLong(1, m_statementId);
                    sqlStmtGetSets.setString(2, m_fromDate);
                    sqlStmtGetSets.setString(3, m_toDate);
                    sqlStmtGetSets.setInt(4, 1000);
                    break;
                case BindsConstants.ALL_SETS:
                    sqlStmtGetSets = m_connectionManager.getPwPreparedStatement("get-statement-with-all-binds-sets");
                    sqlStmtGetSets.setLong(1, m_statementId);
                    sqlStmtGetSets.setInt(2, 1000);
                    break;
            }
            // Every population value set by the constructors matches a case, so sqlStmtGetSets is
            // assigned before this call.
            m_inputResultSet = sqlStmtGetSets.executeQuery();
        } catch (SQLException sqle) {
            throw new ExplainException("unable to get statements result!!!", sqle);
        }
    }


    /**
     * getStmtText - get the statement text for the current set.
     *
     * @return : the statement text.
     */
    public String getStmtText() throws SQLException {
        return m_inputResultSet.getString(BindsConstants.STATEMENT_POS_IN_RESULT);

    }

    public String getStmtHashValue() throws SQLException {
        return m_inputResultSet.getString(BindsConstants.HASH_VALUE_POS_IN_RESULT);
    }

    public String getStmtChildAddress() throws SQLException {
        return m_inputResultSet.getString(BindsConstants.CHILD_ADDRESS_POS_IN_RESULT);
    }


    public String getLastCaptured() throws SQLException {
        return m_inputResultSet.getString(BindsConstants.LAST_CAPTURED_POS_IN_RESULT);
    }

    public String getInstanceId() throws SQLException {
        return m_inputResultSet.getString(BindsConstants.INSTANCE_ID_POS_IN_RESULT);
    }

    /**
     * Moves to the next bind set and returns false when no rows remain.
     */
    public boolean next() throws SQLException {
        return m_inputResultSet.next();
    }
}
