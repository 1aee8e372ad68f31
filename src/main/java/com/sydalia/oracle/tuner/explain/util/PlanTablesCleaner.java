/*
 * Removes stored explain-plan data for one statement, or filter-predicate rows for a set of plan
 * ids, through the PW connection held by an ExplainConnectionManager. Each private step fetches a
 * named prepared statement from the manager, binds the statement id as its only parameter, runs
 * the update and then releases the named statement in finally. A negative update count or an
 * SQLException becomes an ExplainException. cleanPlanData runs five steps in a fixed order and
 * commits only after all of them succeed. cleanPlanPredicateData builds a literal DELETE over the
 * plan ids, commits on success and rolls back on failure.
 */
package com.sydalia.oracle.tuner.explain.util;

import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class PlanTablesCleaner {
    private static final String CLEAN_PLAN_OBJECTS_STATEMENT = "clean-plan-objects";
    private static final String CLEAN_PLAN_STEPS_STATEMENT = "clean-plan-steps";
    private static final String CLEAN_PLAN_TABLE_STATEMENT = "clean-plan-table";
    private static final String UPDATE_STATEMENT_INFO_STATEMENT = "update-statement-info";
    private static final String CLEAN_FLTRPRED_E_TABLE_STATEMENT = "explain-clean-fltrpred-table";
    private static final String CLEAN_FLTRPRED_P_TABLE_STATEMENT = "plan-explain-clean-fltrpred-table";
    
    
    /**
     * Supplies the named PW statements, the PW connection, and commit and rollback; every method
     * of this class goes through it.
     */
    private ExplainConnectionManager m_connectionManager;
    
    public PlanTablesCleaner (ExplainConnectionManager connectionMnager) {
        m_connectionManager = connectionMnager;
    }
    
    /**
     * Deletes or updates the rows tied to statementId using the "clean-plan-objects" statement; a
     * zero count is accepted, so a statement with no stored objects passes.
     */
    private void cleanPlanObjects (long statementId) throws ExplainException {
        try {
            PreparedStatement cleanPlanInfo = m_connectionManager.getPwPreparedStatement(CLEAN_PLAN_OBJECTS_STATEMENT);
            cleanPlanInfo.setLong(1, statementId);  // SET PARAMETER
            int updateResult = cleanPlanInfo.executeUpdate();
            if (updateResult < 0) { // CHECK FOR SQL ERROR IN EXECUTION 
                throw new ExplainException("unable to clean plan object information!!!");
            }
        } catch (ExplainException e) {
            throw new ExplainException("unable to clean plan object information!!!", e);
        } catch (SQLException sqle) {
            throw new ExplainException("unable to clean plan object information!!!", sqle);
        } finally {
            m_connectionManager.closeStatement(CLEAN_PLAN_OBJECTS_STATEMENT);
        }
    }
    
    private void cleanPlanSteps (long statementId) throws ExplainException {
        try {
            PreparedStatement cleanPlanInfo = m_connectionManager.getPwPreparedStatement(CLEAN_PLAN_STEPS_STATEMENT);
            cleanPlanInfo.setLong(1, statementId);  // SET PARAMETER
            int updateResult = cleanPlanInfo.executeUpdate();
            if (updateResult < 0) { // CHECK FOR SQL ERROR IN EXECUTION 
                throw new ExplainException("unable to clean plan steps information!!!");
            }
        } catch (ExplainException e) {
            throw new ExplainException("unable to clean plan steps information!!!", e);
        } catch (SQLException sqle) {
            throw new ExplainException("unable to clean plan steps information!!!", sqle);
        } finally {
            m_connectionManager.closeStatement(CLEAN_PLAN_STEPS_STATEMENT);
        }
    }
    
    private void cleanFltrPredTableExplain (long statementId) throws ExplainException {
        try {
            PreparedStatement cleanPlanInfo = m_connectionManager.getPwPreparedStatement(CLEAN_FLTRPRED_E_TABLE_STATEMENT);
            cleanPlanInfo.setLong(1, statementId);  // SET PARAMETER
            int updateResult = cleanPlanInfo.executeUpdate();
            if (updateResult < 0) { // CHECK FOR SQL ERROR IN EXECUTION 
                throw new ExplainException("unable to clean FltrPred table information!!!");
            }
        } catch (ExplainException e) {
            throw new ExplainException("unable to clean plan FltrPred information!!!", e);
        } catch (SQLException sqle) {
            throw new ExplainException("unable to clean plan FltrPred information!!!", sqle);
        } finally {
            m_connectionManager.closeStatement(CLEAN_FLTRPRED_E_TABLE_STATEMENT);
        }
    }
    
    /**
     * Example: for ids [5, 9] the first id is appended on its own and later ones are prefixed with
     * a comma, giving "...orfp_plan_id in (5,9)"; an empty list gives "in ()".
     */
    private String buildQueryText(List<Long> planIDs) {
        StringBuffer planIdsList = new StringBuffer(1000);
        planIdsList.append("DELETE FROM ps_orfp_fltrpredtab t WHERE t.orfp_plan_id in (");
        
        Iterator<Long> ids = planIDs.iterator();
        if (ids.hasNext()) {
            planIdsList.append(ids.next());
        }
        while (ids.hasNext()) {
            planIdsList.append(",").append(ids.next());
        }
        planIdsList.append(")");
        return planIdsList.toString();
    }
    
    /**
     * Prepares the statement directly on the PW connection rather than by name. The finally block
     * closes the name CLEAN_FLTRPRED_P_TABLE_STATEMENT and also this object.
     */
    private void cleanFltrPredTablePlainExplain (List<Long> planIds) throws ExplainException {
        PreparedStatement predicateStmt = null;
        try {
            Connection pwConnection = m_connectionManager.getPwConnection();
            // The id list is inlined into the SQL text rather than bound, so a new statement is
            // prepared for each distinct list.
            predicateStmt = pwConnection.prepareStatement(buildQueryText(planIds));
            
            int updateResult = predicateStmt.executeUpdate();
            if (updateResult < 0) { // CHECK FOR SQL ERROR IN EXECUTION 
                throw new ExplainException("unable to clean FltrPred table information!!!");
            }
        } catch (ExplainException e) {
            throw new ExplainException("unable to clean plan FltrPred information!!!", e);
        } catch (SQLException sqle) {
            throw new ExplainException("unable to clean plan FltrPred information!!!", sqle);
        } finally {
            m_connectionManager.closeStatement(CLEAN_FLTRPRED_P_TABLE_STATEMENT);
            if (predicateStmt != null) {
                try {
                    predicateStmt.close();
                } catch (SQLException ignore) {
                }
            }
        }
    }
    
    /**
     * Same pattern as cleanPlanObjects, using the "clean-plan-table" statement.
     */
    private void cleanPlanTable (long statementId) throws ExplainException {
        try {
            PreparedStatement cleanPlanInfo = m_connectionManager.getPwPreparedStatement(CLEAN_PLAN_TABLE_STATEMENT);
            cleanPlanInfo.setLong(1, statementId);  // SET PARAMETER
            int updateResult = cleanPlanInfo.executeUpdate();
            if (updateResult < 0) { // CHECK FOR SQL ERROR IN EXECUTION 
                throw new ExplainException("unable to clean plan table information!!!");
            } 
        } catch (ExplainException e) {
            throw new ExplainException("unable to clean plan table information!!!", e);
        } catch (SQLException sqle) {
            throw new ExplainException("unable to clean plan table information!!!", sqle);
        } finally {
            m_connectionManager.closeStatement(CLEAN_PLAN_TABLE_STATEMENT);
        }
    }
    
    /**
     * Runs after the plan rows are cleaned; uses the "update-statement-info" statement with
     * statementId as its single parameter.
     */
    private void updateStatementInfo (long statementId) throws ExplainException {
        try {
            PreparedStatement cleanPlanInfo = m_connectionManager.getPwPreparedStatement(UPDATE_STATEMENT_INFO_STATEMENT);
            cleanPlanInfo.setLong(1, statementId);  // SET PARAMETER
            int updateResult = cleanPlanInfo.executeUpdate();
            if (updateResult < 0) { // CHECK FOR SQL ERROR IN EXECUTION 
                throw new ExplainException("unable to clean plan information from statement info!!!");
            } 
        } catch (ExplainException e) {
            throw new ExplainException("unable to clean plan information from statement info!!!", e);
        } catch (SQLException sqle) {
            throw new ExplainException("unable to clean plan information from statement info!!!", sqle);
        } finally {
            m_connectionManager.closeStatement(UPDATE_STATEMENT_INFO_STATEMENT);
        }
    }
    
    /**
     * Steps run objects, steps, plan table, filter predicates, then statement info; the first one
     * that throws stops the rest, and the commit is skipped.
     */
    public void cleanPlanData (long statementId) {
        try {
            cleanPlanObjects(statementId);
            cleanPlanSteps(statementId);
            cleanPlanTable(statementId);
            cleanFltrPredTableExplain(statementId);
            updateStatementInfo(statementId);
            // Makes all five steps durable together; it is reached only when none of them threw.
            m_connectionManager.commitPw();
        } catch (ExplainException e) {
            String errorMessageText = "Received unexcpected error while cleaning plan data: " + e;
            TunerLoggerManager.getInstance().log(statementId, TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText);
        }   
    }
    
    public void cleanPlanPredicateData (List<Long> planIds) throws ExplainException {
        try {
            cleanFltrPredTablePlainExplain(planIds);
            m_connectionManager.commitPw();
        } catch (ExplainException e) {
            // Undoes the partial delete before logging, so the PW connection is left without
            // pending changes from this call.
            m_connectionManager.rollbackPw();
            String errorMessageText = "Received unexcpected error while cleaning plan data: " + e;
            // 0L is passed as the statement id because this path has only plan ids and no single
            // statement.
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText);
        }   
    }
}
