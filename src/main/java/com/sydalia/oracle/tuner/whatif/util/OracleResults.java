package com.sydalia.oracle.tuner.whatif.util;

import com.sydalia.db.tuner.whatIf.ObjectInterface;
import com.sydalia.db.tuner.whatIf.ResultsInterface;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Mutable holder for one Oracle statement of a what-if population and its explain results. The
 * new cost starts at -1, meaning it was not calculated; the other fields start null or zero until
 * their setters run.
 */
public class OracleResults implements ResultsInterface
{
    private String m_identifier;
    private Long m_stmtNumber;
    private Double m_cost;
    private Timestamp m_explainTime;
    private String m_statementText;
    private Long m_statementHV;
    private Double m_estimatedCost;
    private Double m_executions;
    private String m_errorMsg;
    private String m_parsingUser;
    private ArrayList<ObjectInterface> m_objects = new ArrayList<ObjectInterface>();

    private String m_objectName;
    /**
     * OWNER.TABLE names of the objects the statement uses, in the order they were added.
     */
    private ArrayList<String> m_objectsInStmt = new ArrayList<String>();
    private String m_stmtID;
    private Double m_planID;
    private Double m_planHV;
    private char m_planType;
    private String m_strStatementHV;
    private Long m_stmtType;
    private String m_cabinet;
    private String m_folder;
    private String m_stmtName;
    private String m_opti;
    /**
     * 1 when the statement text could not be parsed.
     */
    private int m_parseStatus;
    private long m_newCost = -1;
    /**
     * 1 when the new execution plan uses the evaluated indexes.
     */
    private int m_executionPlanStatus;


    @Override
    public ArrayList<ObjectInterface> getObjects()
    {
        return m_objects;
    }


    @Override
    public void addObject( ObjectInterface obj )
    {
        m_objects.add( obj );
    }


    @Override
    public Double getCost()
    {
        return m_cost;
    }


    @Override
    public void setCost( final Double cost )
    {
        this.m_cost = cost;
    }


    @Override
    public Timestamp getExplainTime()
    {
        return m_explainTime;
    }


    @Override
    public void setExplainTime( final Timestamp explainTime )
    {
        this.m_explainTime = explainTime;
    }


    @Override
    public String getStatementText()
    {
        return m_statementText;
    }


    @Override
    public void setStatementText( final String statementText )
    {
        this.m_statementText = statementText;
    }


    @Override
    public String getParsingUser()
    {
        return m_parsingUser;
    }


    @Override
    public void setParsingUser( final String parsingUser )
    {
        this.m_parsingUser = parsingUser;
    }


    @Override
    public Long getStatementHV()
    {
        return m_statementHV;
    }


    @Override
    public void setStatementHV( final Long statementHV )
    {
        this.m_statementHV = statementHV;
    }


    @Override
    public Double getEstimatedCost()
    {
        return m_estimatedCost;
    }


    @Override
    public void setEstimatedCost( final Double estimatedCost )
    {
        this.m_estimatedCost = estimatedCost;
    }


    @Override
    public Double getExecutions()
    {
        return m_executions;
    }


    @Override
    public void setExecutions( final Double executions )
    {
        this.m_executions = executions;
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
    public Long getStatementNo()
    {
        return m_stmtNumber;
    }


    @Override
    public void setStatementNo( final Long stmtNo )
    {
        this.m_stmtNumber = stmtNo;
    }


    @Override
    public String getWhatIfIdentifier()
    {
        return m_identifier;
    }


    @Override
    public void setWhatIfIdentifier( final String identifier )
    {
        this.m_identifier = identifier;
    }


    public String getObjectName()
    {
        return m_objectName;
    }


    public void setObjectName( final String objectName )
    {
        this.m_objectName = objectName;
    }


    /**
     * Appends without checking, so a name given twice is kept twice.
     */
    public void addObjectToStmt( final String fullObjectName )
    {
        m_objectsInStmt.add( fullObjectName );
    }


    public ArrayList<String> getObjectsInStmt()
    {
        return m_objectsInStmt;
    }


    public String getstmtID()
    {
        return m_stmtID;
    }


    public void setstmtID( final String stmtID )
    {
        this.m_stmtID = stmtID;
    }


    public Double getPlanID()
    {
        return m_planID;
    }


    public void setPlanID( final Double planID )
    {
        this.m_planID = planID;
    }


    public Double getPlanHV()
    {
        return m_planHV;
    }


    public void setPlanHV( final Double planHV )
    {
        this.m_planHV = planHV;
    }


    public char getPlanType()
    {
        return m_planType;
    }


    public void setPlanType( final char planType )
    {
        this.m_planType = planType;
    }


    public String getStrStatementHV()
    {
        return m_strStatementHV;
    }


    public void setStrStatementHV( final String strStatementHV )
    {
        this.m_strStatementHV = strStatementHV;
    }


    public Long getStmtType()
    {
        return m_stmtType;
    }


    public void setStmtType( final Long stmtType )
    {
        this.m_stmtType = stmtType;
    }


    public String getCabinet()
    {
        return m_cabinet;
    }


    public void setCabinet( final String cabinet )
    {
        this.m_cabinet = cabinet;
    }


    public String getFolder()
    {
        return m_folder;
    }


    public void setFolder( final String folder )
    {
        this.m_folder = folder;
    }


    public String getStmtName()
    {
        return m_stmtName;
    }


    public void setStmtName( final String stmtName )
    {
        this.m_stmtName = stmtName;
    }


    public String getOPTI()
    {
        return m_opti;
    }


    public void setOPTI( final String opti )
    {
        this.m_opti = opti;
    }


    /**
     * Returns the parse status set by setParseStatus; 1 means the parse failed.
     */
    public int getParseFailed()
    {
        return m_parseStatus;
    }


    public void setParseStatus( final int parseStatus )
    {
        this.m_parseStatus = parseStatus;
    }


    /**
     * -1 when no new cost was calculated.
     */
    public long getNewCost()
    {
        return m_newCost;
    }


    public void setNewCost( final long newCost )
    {
        this.m_newCost = newCost;
    }


    /**
     * Returns the status set by setExecutionPlanStatus; 1 means the new plan uses the evaluated
     * indexes.
     */
    public int getExecutionPlanChanged()
    {
        return m_executionPlanStatus;
    }


    public void setExecutionPlanStatus( final int executionPlanStatus )
    {
        this.m_executionPlanStatus = executionPlanStatus;
    }


    /**
     * One-line description of the statement for the tuner log.
     */
    public String getStatementInfo()
    {
        return "identifier=" + m_identifier + ", statement no=" + m_stmtNumber + ", statement ID=" + m_stmtID
                + ", statement HV=" + m_strStatementHV + ", parsing user=" + m_parsingUser + ", object=" + m_objectName
                + ", estimated cost=" + m_estimatedCost + ", plan ID=" + m_planID + ", plan HV=" + m_planHV
                + ", plan type=" + m_planType + ", statement type=" + m_stmtType + ", cabinet=" + m_cabinet
                + ", folder=" + m_folder + ", statement name=" + m_stmtName + ", OPTI=" + m_opti
                + ", parse status=" + m_parseStatus;
    }
}
