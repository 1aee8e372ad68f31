package com.sydalia.oracle.tuner.parser.application.predtab;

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
 * This is an abstract class for storage most be extended 
 */
public abstract class PredStorage implements ApplicationStorage
{
    /** properties map */
    private HashMap m_properties;

    /** define prepared statement */
    private PreparedStatement m_tabStatement;

    /** define preperad statement of clean */
    private PreparedStatement m_tabCleanStatement;

    /** define connection manager */
    private ExplainConnectionManager m_connectionManager;

    /**
     * define clean tab prepared statement
     *
     * @return String
     */
    public abstract String getCleanTabStatement();

    /**
     * Define insert tab prepared statement 
     *
     * @return string
     */
    public abstract String getInsertTabStatement();

    /**
     * Initialize connections and statements
     *
     * @param connectionManager connections manager
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is explain  application exception 
     */
    @Override
    public void initilize(final ExplainConnectionManager connectionManager) throws ExplainException
    {
        m_connectionManager = connectionManager;
        // Statement names come from the subclass; both abstract getters must return names the
        // connection manager knows.
        m_tabCleanStatement = m_connectionManager.getPwPreparedStatement(getCleanTabStatement());
        m_tabStatement = m_connectionManager.getPwPreparedStatement(getInsertTabStatement());
    }

    /**
     * Add lines to batch
     *
     * @param predTabLines lines list 
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is explain plan application exception
     */
    @Override
    public void addLinesToBatch(final Collection predTabLines) throws ExplainException
    {
        try
        {
            Iterator lines = predTabLines.iterator();
            while (lines.hasNext())
            {
                PredTabLine line = (PredTabLine) lines.next();
                // Bind positions 1 to 22 must match the parameter order of the subclass's insert
                // statement; getTableOriginalNumberOld is never bound.
                m_tabStatement.setLong(1, getStatementId());
                m_tabStatement.setString(2, line.getColumnName());
                m_tabStatement.setInt(3, line.getColumnNumber());
                m_tabStatement.setString(4, line.getTableName());
                m_tabStatement.setString(5, line.getTableOwner());
                m_tabStatement.setInt(6, line.getTableNumber());
                m_tabStatement.setInt(7, line.getTableOriginalNumber());
                m_tabStatement.setInt(8, line.getColumnInstance());
                m_tabStatement.setInt(9, line.getStartPosition());
                m_tabStatement.setInt(10, line.getLength());
                m_tabStatement.setInt(11, line.getOperator());
                m_tabStatement.setString(12, line.getPredicateType());
                m_tabStatement.setString(13, line.getJoinSide());
                m_tabStatement.setInt(14, line.getJoinNumber());
                m_tabStatement.setString(15, line.getOrderClause());
                m_tabStatement.setString(16, line.getGroupClause());
                m_tabStatement.setString(17, line.getDistinctClause());
                m_tabStatement.setString(18, line.getSelectClause());
                m_tabStatement.setString(19, line.getInnerCorelation());
                m_tabStatement.setString(20, line.getIndexable());
                m_tabStatement.setInt(21, line.getRowType());
                m_tabStatement.setString(22, line.getFunctionName());
                // Queued only; rows are written when executeBatch runs.
                m_tabStatement.addBatch();
            }
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to add predtab line to batch\n" + sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR,
                sqle, 0);
        }
    }

    /** 
     * This function executed the batch and store the data in tab table
     *
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is a explain plan application exception
     */
    @Override
    public void executeBatch() throws ExplainException
    {
        try
        {
            // Sends every row queued since initilize in one batch.
            m_tabStatement.executeBatch();
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to execute predtab batch!!!\n" + sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR,
                sqle, 0);
        }
        finally
        {
            // The insert statement is closed whether or not the batch succeeded, so a further
            // batch requires initilize again.
            m_connectionManager.closeStatement(getInsertTabStatement());
        }
    }

    /**
     * This function cleans tab from old information
     *
     * @exception com.sydalia.oracle.tuner.explain.util.ExplainException this is explain plan application exception
     */
    @Override
    public void cleanOldInformation() throws ExplainException
    {
        try
        {
            // Scoped to the current statement id; run before executeBatch, or the new rows are
            // deleted too.
            m_tabCleanStatement.setLong(1, getStatementId());
            // A zero count, nothing to delete, is treated as success.
            if (m_tabCleanStatement.executeUpdate() < 0)
                throw new ExplainException("unable to clean tab information!!!");
        }
        catch (SQLException sqle)
        {
            throw new ExplainException("unable to clean tab information!!!\n" + sqle.getStackTrace().toString(), TunerErrorCodes.EC_ORACLE_ERROR,
                sqle, 0);
        }
        finally
        {
            // Closes the clean statement under the subclass's name, even after a failure.
            m_connectionManager.closeStatement(getCleanTabStatement());
        }
    }

    ////////////////////////////////////
    // ApplicationProperties
    ////////////////////////////////////

    /**
     * Get properties map
     *
     * @return HashMap
     */
    @Override
    public HashMap getProperties()
    {
        return m_properties;
    }

    /**
     * This function sets the properties
     *
     * @param properties properties map 
     */
    @Override
    public void setProperties(final HashMap properties)
    {
        m_properties = properties;

    }

    /**
     * This function return the statement id
     *
     * @return long
     */
    public long getStatementId()
    {
        // Unboxing throws NullPointerException when "statement-id" is missing; setProperties must
        // be called first.
        Long statementid = (Long) m_properties.get("statement-id");
        return statementid.longValue();
    }
}
