/*
 * Reads the population of captured statements for a what-if run and writes simulated results back.
 * getPopulationCount and getPopulation run named statements through the supplied
 * TechnologyServices, with bind arrays taken from the general properties. getPopulation folds
 * consecutive rows that share a statement hash value into one OracleResults and fetches each
 * statement's text with getStatementText. writeToPW inserts one row per result through
 * writeStatementsToPW and commits all connections only after every insert succeeds, rolling back
 * on a DBLayerException. Database errors are logged and rethrown rather than swallowed.
 */
package com.sydalia.oracle.tuner.whatif.util;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.tuner.whatIf.PwServicesInterface;
import com.sydalia.db.tuner.whatIf.ResultsInterface;
import com.sydalia.db.tuner.whatIf.TechnologyServices;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class OraclePwServices implements PwServicesInterface {
    
    public OraclePwServices() {}

    @Override
    public RowSet getPopulationCount(TechnologyServices techServices, Properties generalProps, String indexesOwnersAndTablesList) throws DBLayerException {
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In getPopulationCount");
        RowSet resPopulationCount = null;
        try {
            Object[] popBinds = new Object[4];
            // sid-id must be present and parse as an integer; a missing from, to or summary-level
            // key throws NullPointerException from toString.
            popBinds[0] = Integer.parseInt(generalProps.get("sid-id").toString());
            popBinds[1] = indexesOwnersAndTablesList;
            popBinds[2] = generalProps.get("from").toString();
            popBinds[3] = generalProps.get("to").toString();
            String summaryLevel = generalProps.get("summary-level").toString();
            Properties batchProperties = new Properties();
            batchProperties.put("summary-level", summaryLevel);

            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Population parameters: " + popBinds[0] + " " + popBinds[1] + " " + popBinds[2] + " " + popBinds[3]  + " " + summaryLevel);
            resPopulationCount = techServices.executeStatement("GET_WHAT_IF_POPULATION_COUNT", batchProperties, popBinds, true);
            return (resPopulationCount);
        } catch (DBLayerException dble) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error during getting population count from database: " + dble.getMessage().toString(), dble);
            throw dble;
        }
    }

    @Override
    public ArrayList<ResultsInterface> getPopulation(TechnologyServices techServices, Properties generalProps, String indexesOwnersAndTablesList) throws DBLayerException {
        ArrayList<ResultsInterface> results = null;
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In getPopulation");
        RowSet resPopulation = null;
        try  {         
            Object[] popBinds = new Object[6];
            // A fresh unique identifier heads these binds, which getPopulationCount does not send;
            // the rest repeat its four binds with a row limit appended.
            popBinds[0] = techServices.getUniqueIdentifier();
            popBinds[1] = Integer.parseInt(generalProps.get("sid-id").toString());
            popBinds[2] = indexesOwnersAndTablesList;
            popBinds[3] = generalProps.get("from").toString();
            popBinds[4] = generalProps.get("to").toString();

            // Only the CALCULATE_LIMITED phase takes the limit from auto-stmt-no; every other
            // phase uses 1000, and a missing simulate-phase throws NullPointerException on the
            // equals call.
            if (generalProps.get("simulate-phase").equals("CALCULATE_LIMITED")) {
                popBinds[5] = Integer.parseInt(generalProps.get("auto-stmt-no").toString());
            } else {
                popBinds[5] = Integer.parseInt("1000");
            }
                    
            String summaryLevel = generalProps.get("summary-level").toString();
            Properties batchProperties = new Properties();
            batchProperties.put("summary-level", summaryLevel);

            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Population parameters: " + popBinds[0] + " " + popBinds[1] + " " + popBinds[2] + " " + popBinds[3] + " " + popBinds[4] + " " + popBinds[5] + " " + summaryLevel);
            resPopulation = techServices.executeStatement("GET_WHAT_IF_POPULATION", batchProperties, popBinds, true);
            
            // A null row set leaves results null, while a row set with no rows yields an empty
            // list.
            if( resPopulation != null ) {
                List population = resPopulation.getRows( 0 );
                resPopulation.close();

                String prevStmtHV = null;
                String currStmtHV = null;
                results = new ArrayList<ResultsInterface>();
                // This placeholder is replaced on the first row: prevStmtHV is null there and
                // equalsIgnoreCase(null) is false, so the first row always opens a new result.
                ResultsInterface stmtResult = (ResultsInterface) new OracleResults();
                for (int currStmt = 0; currStmt < population.size(); currStmt++) {
                    Object[] stmtCurrentRow = (Object[]) population.get(currStmt);
                    prevStmtHV = currStmtHV;
                    currStmtHV = (String) stmtCurrentRow[9];                
                    // Only adjacent rows are merged, so the query has to return rows ordered by
                    // hash value: hashes H1, H1, H2 with objects A.T1, A.T2, A.T3 give two
                    // results, the first listing A.T1 and A.T2, whereas H1, H2, H1 would give
                    // three; a null hash throws NullPointerException.
                    if (currStmtHV.equalsIgnoreCase(prevStmtHV)){
                        // Later rows of the same statement contribute only their parsing user and
                        // object name; their other columns are ignored.
                        String fullObjectName = (String) stmtCurrentRow[2] + '.' + (String) stmtCurrentRow[3];
                        ((OracleResults) stmtResult).addObjectToStmt(fullObjectName);
                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Same statementt ID, different object " + currStmtHV + " " + fullObjectName);

                    } else {
                        stmtResult = (ResultsInterface) new OracleResults();
                        // Column layout: 0 what-if identifier, 1 statement number, 2 parsing user,
                        // 3 object name, 4 statement id, 5 to 8 cost and plan values, 9 statement
                        // hash value, 10 to 15 the type, cabinet, folder, name, setOPTI value and
                        // parse status; a column of another type fails with ClassCastException.
                        stmtResult.setStatementNo((Long) stmtCurrentRow[1]);
                        stmtResult.setWhatIfIdentifier((String) stmtCurrentRow[0]);
                        stmtResult.setParsingUser((String) stmtCurrentRow[2]);
                        ((OracleResults) stmtResult).setObjectName((String) stmtCurrentRow[3]);
                        String fullObjectName = (String) stmtCurrentRow[2] + '.' + (String) stmtCurrentRow[3];
                        ((OracleResults) stmtResult).addObjectToStmt(fullObjectName);
                        ((OracleResults) stmtResult).setstmtID((String) stmtCurrentRow[4]);
                        ((OracleResults) stmtResult).setEstimatedCost((Double) stmtCurrentRow[5]);
                        ((OracleResults) stmtResult).setPlanID((Double) stmtCurrentRow[6]);
                        ((OracleResults) stmtResult).setPlanHV((Double) stmtCurrentRow[7]);
                        ((OracleResults) stmtResult).setPlanType(((String) stmtCurrentRow[8]).charAt(0));
                        ((OracleResults) stmtResult).setStrStatementHV((String) stmtCurrentRow[9]);
                        ((OracleResults) stmtResult).setStmtType((Long) stmtCurrentRow[10]);
                        ((OracleResults) stmtResult).setCabinet((String) stmtCurrentRow[11]);
                        ((OracleResults) stmtResult).setFolder((String) stmtCurrentRow[12]);
                        ((OracleResults) stmtResult).setStmtName((String) stmtCurrentRow[13]);
                        ((OracleResults) stmtResult).setOPTI((String) stmtCurrentRow[14]);
                        ((OracleResults) stmtResult).setParseStatus(Integer.parseInt(stmtCurrentRow[15].toString()));
                        
                        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Adding new Statement: " + ((OracleResults) stmtResult).getStatementInfo());
                        // Costs one extra query per distinct statement, and the statement id from
                        // column 4 must parse as an integer there.
                        String txt = getStatementText(techServices, Integer.parseInt(generalProps.get("sid-id").toString()), (String) stmtCurrentRow[4]);
                        stmtResult.setStatementText(txt);
                        results.add( stmtResult);
                    }
                }    
            }
        } catch (DBLayerException dble) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error during getting population from database: " + dble.getMessage().toString(), dble);
            throw dble;
        }
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Finish getPopulation");
        return (results);
    }
    
    public String getStatementText(TechnologyServices techServices, Integer sidID, String stmtID) throws DBLayerException {
        RowSet resStmtText = null;
        String txt = null;
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In getStatementText");
        Object[] popBinds = new Object[4];
        popBinds[0] = sidID;
        // The named statement takes the session id and statement id pair twice, so the same two
        // values fill slots 0-1 and 2-3.
        popBinds[1] = Integer.parseInt(stmtID);
        popBinds[2] = sidID;
        popBinds[3] = Integer.parseInt(stmtID);
        resStmtText = techServices.executeStatement("GET_EXPANDED_OR_CONTRACTED_TEXT", null, popBinds, false);        
        if( resStmtText != null ) {
            List stmts = resStmtText.getRows( 0 );
            resStmtText.close();
            // Only the first row's third column is used; a null row set or no rows returns null.
            if (stmts.size()>0) {
                Object[] stmtCurrentRow = (Object[]) stmts.get(0);
                txt  = (String) stmtCurrentRow[2];
            }
        }
        return txt;
    }

    /**
     * write statements info and explain results to PW statement table.
     * @param techServices
     * @param results
     * @param generalProps
     * @throws DBLayerException
     */
    private void writeStatementsToPW(TechnologyServices techServices, ArrayList<ResultsInterface> results, Properties generalProps) throws DBLayerException {
        RowSet rs = null;
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "In writeStatementsToPW");

        for (int currStmt = 0; currStmt < results.size(); currStmt++) {
            try  {
                Object[] stmtBinds = new Object[15];
                ResultsInterface currStmtRes = results.get(currStmt);
                stmtBinds[0] = techServices.getUniqueIdentifier();
                // The session id goes in as the raw string property here, not as the parsed
                // integer used by the population queries.
                stmtBinds[1] = generalProps.getProperty("sid-id");
                stmtBinds[2] = ((OracleResults) currStmtRes).getstmtID();
                stmtBinds[3] = "";
                stmtBinds[4] = "U";
                stmtBinds[5] = ((OracleResults) currStmtRes).getStrStatementHV();
                stmtBinds[6] = currStmtRes.getEstimatedCost();
            
                // if new cost wASN'T calculated, initialize to null in order to write the value to the database instead '-1'.
                if ( ((OracleResults) currStmtRes).getNewCost() == -1 ) {
                    stmtBinds[7] = null;
                } else {
                    stmtBinds[7] = ((OracleResults) currStmtRes).getNewCost();
                }
                
                // Slots 8 to 12 are written with the same fixed values for every statement.
                stmtBinds[8] = 0.0;
                stmtBinds[9] = -1.0;
                stmtBinds[10] = -1.0;
                stmtBinds[11] = 0;
                stmtBinds[12] = -1;
                stmtBinds[13] = ((OracleResults) currStmtRes).getErrorMsg();
                stmtBinds[14] = currStmtRes.getStatementText();
                
                // change state of plan changed flag
                if ( (((OracleResults) currStmtRes).getExecutionPlanChanged() == 1) && ( ((OracleResults) currStmtRes).getNewCost() < currStmtRes.getEstimatedCost())) {
                    stmtBinds[4] = "Y";
                } else if (((OracleResults) currStmtRes).getNewCost() > currStmtRes.getEstimatedCost()){
                    stmtBinds[4] = "N";
                }
                
                // One insert per result; a failure stops the loop at that statement and the
                // exception propagates, leaving earlier inserts uncommitted.
                rs = techServices.executeStatement("INSERT_SIMULATE_RESULT_TO_PW", null, stmtBinds, false);
                rs.close();
            
            } catch(DBLayerException dble) {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error executing writeStatementsToPW", dble);
                throw dble;
            }
        }
        TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Finish writeStatementsToPW");
    }

    @Override
    public void writeToPW(TechnologyServices techServices, ArrayList<ResultsInterface> explainResults, Hashtable objs, Properties generalProps) throws DBLayerException {
        try {
            writeStatementsToPW(techServices, explainResults, generalProps);
            // The commit runs once after all inserts, so the rows are persisted together; on a
            // DBLayerException, rollbackAll undoes the uncommitted inserts before the exception is
            // rethrown.
            techServices.getConnMgr().commitAll();
       } catch (DBLayerException dble) {
            techServices.getConnMgr().rollbackAll();
            throw dble;
        }                
    }

}
