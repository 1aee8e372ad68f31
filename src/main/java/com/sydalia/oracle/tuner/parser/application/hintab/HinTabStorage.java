package com.sydalia.oracle.tuner.parser.application.hintab;

import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.parser.application.ApplicationStorage;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;

/**
 * This is storage (delete old data and insert result) for hintab 
 */
public class HinTabStorage implements ApplicationStorage
{
    /** define application properties */
    private HashMap m_properties;
    /** define hintab statement */
    private static final String INSERT_HINTAB_LINE_STATEMENT = "insert-hintab-line";
    /** define hintab prepared statement */
    private PreparedStatement m_hinTabStatement;
    /** define hintab clean statement */
    private static final String CLEAN_HINTAB_STATEMENT = "clean-hintab-statement";
    /** define hintab clean prepared statement */
    private PreparedStatement m_hinTabCleanStatement;
    /** define connection manager */
    private ExplainConnectionManager m_connectionManager;

    /**
     * Initialize application and prepare all tools
     * 
     * @param connectionManagr connection manager
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is Explain Plan Application exception
     */
    @Override
    public void initilize(final ExplainConnectionManager connectionManagr) throws ExplainException
    {
        m_connectionManager = connectionManagr;
        // Both statements are fetched by name here, so initilize must run before
        // cleanOldInformation or addLinesToBatch.
        m_hinTabCleanStatement = m_connectionManager.getPwPreparedStatement(CLEAN_HINTAB_STATEMENT);
        m_hinTabStatement = m_connectionManager.getPwPreparedStatement(INSERT_HINTAB_LINE_STATEMENT);
    }

    /**
     * This function adds a set of lines to  batch
     * 
     * @param hinTabLines the lines to be added to batch 
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is a Explain Plan Application exeception
     */
    @Override
    public void addLinesToBatch(final Collection hinTabLines) throws ExplainException
    {
        try
        {
            Iterator lines = hinTabLines.iterator();
            while (lines.hasNext())
            {
                HinTabLine line = (HinTabLine) lines.next();
                // The statement id is re-read from the properties for every line; it fails with
                // NullPointerException if "statement-id" is absent, or ClassCastException if it is
                // not a Long.
                m_hinTabStatement.setLong(1, getStatementId());
                m_hinTabStatement.setInt(2, line.getSubqueryNumber());
                // May bind null when the hint type has no code in the map.
                m_hinTabStatement.setString(3, line.getHintType());
                m_hinTabStatement.setString(4, line.getTableOwner());
                m_hinTabStatement.setString(5, line.getTableName());
                m_hinTabStatement.setInt(6, line.getTableNumber());
                m_hinTabStatement.setInt(7, line.getIndexNumber());
                m_hinTabStatement.setString(8, line.getIndexName());
                m_hinTabStatement.setInt(9, line.getParallelDegree());
                // Rows are only queued; nothing is written until executeBatch.
                m_hinTabStatement.addBatch();
            }
        }
        catch (SQLException sqle)
        {
            // The message holds the array's default string, not the trace text; the cause is kept
            // in the exception.
            throw new ExplainException("unable to add hintab line to batch\n" + sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR,
                sqle, 0);
        }
    }

    /**
     * Execute batch and store the data in hintab table
     * 
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is a explain plan application exception
     */
    @Override
    public void executeBatch() throws ExplainException
    {
        try
        {
            // All queued rows are sent at once; a failure may leave some rows written, depending
            // on the driver.
            m_hinTabStatement.executeBatch();
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to execute hintab batch!!!\n" + sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR,
                sqle, 0);
        }
        finally
        {
            // The insert statement is closed even on success, so this storage cannot batch again
            // without a new initilize.
            m_connectionManager.closeStatement(INSERT_HINTAB_LINE_STATEMENT);
        }
    }

    /**
     * Clean old infromation from hintab
     * 
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is a explainplan exception
     */
    @Override
    public void cleanOldInformation() throws ExplainException
    {
        try
        {
            // Deletes only the rows of the current statement id, so call it before executeBatch to
            // replace earlier results rather than remove new ones.
            m_hinTabCleanStatement.setLong(1, this.getStatementId());
            // executeUpdate returns a row count of zero or more here, so deleting nothing still
            // counts as success.
            if (m_hinTabCleanStatement.executeUpdate() < 0)
                throw new ExplainException("unable to clean hintab information!!!");
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to clean hintab information!!!\n" + sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR,
                sqle, 0);
        }
        finally
        {
            // Closed in every case; a second clean needs a new initilize.
            m_connectionManager.closeStatement(CLEAN_HINTAB_STATEMENT);
        }
    }

    /**
     * Get the applicatoin properties
     * 
     * @return HashMap
     */
    @Override
    public HashMap getProperties()
    {
        return m_properties;
    }

    /**
     * Set the application's properties
     * 
     * @param properties the properties
     */
    @Override
    public void setProperties(final HashMap properties)
    {
        this.m_properties = properties;

    }

    /**
     * Get statement id to be executed
     * 
     * @return long
     */
    public long getStatementId()
    {
        // Requires a Long under "statement-id"; a missing key or another numeric type throws at
        // runtime.
        return ((Long) m_properties.get("statement-id")).longValue();
    }
}
