/*
 * Holds one statement's what-if explain results: its number and identifier, text, HV value,
 * parsing user, explain time, cost figures, execution count, an error message and a list of
 * objects. Values arrive only through the setters and addObject and are read back through the
 * getters. Nothing is computed, defaulted or validated, so each field stays null until its setter
 * runs, and no call order is required.
 */
package com.sydalia.db2.tuner.whatif.util;

import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.ResultsInterface;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DB2Results implements ResultsInterface
{
    private String m_identifier;
    private Long m_stmtNumber;
    private Double m_cost;
    private Timestamp m_explainTime;
    private String m_statementText;
    private Long m_statementHV;
    private Double m_estimatedCost;
    private Double m_executions;
    private Double m_inDB2;
    private String m_errorMsg;
    private String m_parsingUser;
    /**
     * Created once here and never reassigned, so every addObject call appends to this same list.
     */
    private ArrayList<ObjectInterface> m_objects = new ArrayList<ObjectInterface>();


    /**
     * Reads the same field as getErrorMsg, so both return whatever setErrorMsg stored last, or
     * null if it was never called.
     */
    public String getExplainError()
    {
        return m_errorMsg;
    }


    @Override
    public ArrayList<ObjectInterface> getObjects()
    {
        return m_objects;
    }


    @Override
    public Double getCost()
    {
        return m_cost;
    }


    public Timestamp getExplainTime()
    {
        return m_explainTime;
    }


    @Override
    public String getStatementText()
    {
        return m_statementText;
    }


    @Override
    public Long getStatementHV()
    {
        return m_statementHV;
    }


    @Override
    public Double getEstimatedCost()
    {
        return m_estimatedCost;
    }


    @Override
    public Double getExecutions()
    {
        return m_executions;
    }


    public Double getInDB2()
    {
        return m_inDB2;
    }


    @Override
    public String getParsingUser()
    {
        return m_parsingUser;
    }


    @Override
    public void setCost( final Double cost )
    {
        this.m_cost = cost;
    }


    @Override
    public void setExplainTime( final Timestamp explainTime )
    {
        this.m_explainTime = explainTime;
    }


    @Override
    public void setStatementText( final String statementText )
    {
        this.m_statementText = statementText;
    }


    @Override
    public void setParsingUser( final String parsingUser )
    {
        this.m_parsingUser = parsingUser;
    }


    @Override
    public void setStatementHV( final Long statementHV )
    {
        this.m_statementHV = statementHV;
    }


    @Override
    public void setEstimatedCost( final Double estimatedCost )
    {
        this.m_estimatedCost = estimatedCost;
    }


    @Override
    public void setExecutions( final Double executions )
    {
        this.m_executions = executions;
    }


    public void setInDB2( final Double inDB2 )
    {
        this.m_inDB2 = inDB2;
    }


    @Override
    public String getErrorMsg()
    {
        return m_errorMsg;
    }


    @Override
    public void setErrorMsg( final String errorMsg )
    {
        this.m_errorMsg = errorMsg;
    }


    @Override
    public void addObject( ObjectInterface obj )
    {
        m_objects.add( obj );
    }


    /**
     * Returns null until setStatementNo has been called.
     */
    public Long getStatementNo()
    {
        return m_stmtNumber;
    }


    public String getWhatIfIdentifier()
    {
        return m_identifier;
    }


    @Override
    public void setStatementNo( final Long stmtNo )
    {
        this.m_stmtNumber = stmtNo;
    }


    @Override
    public void setWhatIfIdentifier( final String identifier )
    {
        this.m_identifier = identifier;
    }
}
