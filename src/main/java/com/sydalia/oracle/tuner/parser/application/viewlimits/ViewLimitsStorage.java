/*
 * Stores view-limit lines in the database for one statement, using prepared statements fetched by
 * name from a connection manager. Properties must be set first, because the statement id and
 * expanded text are read from them on each write. initilize then fetches the clean and insert
 * statements, and cleanOldInformation deletes earlier rows for the statement id. After that,
 * addLinesToBatch binds each line and executeBatch runs the insert. Both cleaning and inserting
 * ask the manager to close their statement by name afterwards, whether they succeed or fail.
 */
package com.sydalia.oracle.tuner.parser.application.viewlimits;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.parser.application.ApplicationStorage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;

public class ViewLimitsStorage implements ApplicationStorage {
    private HashMap m_properties;
    
    private static final String INSERT_VIEWLIMITS_LINE_STATEMENT = "insert-viewlimits-line";
    private PreparedStatement m_viewLimitsStatement;

    private static final String CLEAN_VIEWLIMITS_STATEMENT = "clean-viewlimits";
    private PreparedStatement m_viewLimitsCleanStatement;

    private ExplainConnectionManager m_connectionManager;

    public void initilize(ExplainConnectionManager connectionManager) throws ExplainException {
        m_connectionManager = connectionManager;

        m_viewLimitsCleanStatement = m_connectionManager.getPwPreparedStatement(CLEAN_VIEWLIMITS_STATEMENT);
        m_viewLimitsStatement = m_connectionManager.getPwPreparedStatement(INSERT_VIEWLIMITS_LINE_STATEMENT);
    }

    /**
     * Each line rebinds the same three parameters of the single insert statement, so the values
     * bound last are the ones executeBatch sends; with the one line ViewLimitsBuilder produces,
     * that is one insert.
     */
    public void addLinesToBatch(Collection ViewLimitsLines) throws ExplainException {
        try {
            Iterator lines = ViewLimitsLines.iterator();
            while (lines.hasNext()) {
                String line = (String) lines.next();

                m_viewLimitsStatement.setLong(1, getStatementId());
                m_viewLimitsStatement.setString(2, getExpandedText());
                m_viewLimitsStatement.setString(3, line);
            }
        } catch (SQLException sqle) {
            throw new ExplainException("unable to add viewlimits line to batch" +
                                       "\n" + sqle.getStackTrace().toString(),
                                       TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
        }
    }

    public void executeBatch() throws ExplainException {
        try {
            m_viewLimitsStatement.executeUpdate();

        } catch (SQLException sqle) {
            throw new ExplainException("unable to execute viewlimits batch!!!" +
                                       "\n" + sqle.getStackTrace().toString(),
                                       TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
        } finally {
            // The close sits in finally so the named insert statement is released even when
            // executeUpdate throws.
            m_connectionManager.closeStatement(INSERT_VIEWLIMITS_LINE_STATEMENT);
        }
    }

    public void cleanOldInformation() throws ExplainException {
        try {
            m_viewLimitsCleanStatement.setLong(1, getStatementId());

            // executeUpdate returns a row count, so removing zero rows still counts as success;
            // only a negative result is treated as failure.
            if (m_viewLimitsCleanStatement.executeUpdate() < 0) {
                throw new ExplainException("unable to clean viewlimits information!!!");
            }
        } catch (SQLException sqle) {
            throw new ExplainException("unable to clean viewlimits information!!!" +
                                       "\n" + sqle.getStackTrace().toString(),
                                       TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
        } finally {
            m_connectionManager.closeStatement(CLEAN_VIEWLIMITS_STATEMENT);
        }
    }

    public HashMap getProperties() {
        return m_properties;
    }

    public void setProperties(HashMap properties) {
        m_properties = properties;
    }

    public long getStatementId() {
        // The "statement-id" property must hold a Long; a missing entry makes the cast yield null,
        // and the unboxing call then throws NullPointerException.
        return ((Long) m_properties.get("statement-id")).longValue();
    }

    public String getExpandedText() {
        return (String) m_properties.get("expanded-text");
    }
}
