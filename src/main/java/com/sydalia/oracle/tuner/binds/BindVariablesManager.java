/*
 * Estimates optimizer cost and plan hash for captured bind-variable sets of one statement, or
 * returns that statement's text with generated sampling hints. Each public entry point first calls
 * initBindsManager, which builds a connection manager, previous plan information and a BindsInput
 * cursor from the request and keeps them in instance fields, so an instance serves one request at
 * a time. For a row, getExplainResult finds the hint blocks, builds dynamic_sampling hints per
 * table, inserts them into the text, explains the tagged statement and reads back cost and plan
 * hash. updateEstimatedPlanForBindsSet caches results per text, writes them to the binds table,
 * commits and answers in XML; both entry points free explain connections in their finally blocks.
 */
package com.sydalia.oracle.tuner.binds;

import com.sydalia.db.tuner.StringManipulation;
import com.sydalia.db.tuner.util.answerTypes.BindAnswer;
import com.sydalia.db.tuner.util.printers.PrinterXml;
import com.sydalia.oracle.tuner.explain.PhysicalExplain;
import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.explain.util.PlanTypeFactory;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parserServices.hintsLocation.HintLocationData;
import com.sydalia.oracle.tuner.parserServices.hintsLocation.HintsLocator;
import com.sydalia.oracle.tuner.util.DateManipulation;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.util.tunerRequest.BindSetsRequest;
import com.sydalia.shared.util.time.I3Time;

import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.SimpleTimeZone;
import java.util.TreeMap;

/**
 * BindVariablesManager supports explain of statements which includes
 * Bind Variables. For these statements the user can define statements
 * with different Bind Variables values.
 */

public final class BindVariablesManager {
    /**
     * Built per request in initBindsManager and released through freeExplainConnections in the
     * finally block of each public method.
     */
    private ExplainConnectionManager m_connectionManager;

    /**
     * Supplies the statement id used for logging and the block query, and the schema user the
     * explain runs under.
     */
    private PreviousPlanInformation m_previousPlanInfo;

    /**
     * Row cursor over the bind sets chosen by the request; every getter reads the row that the
     * last next() moved to.
     */
    private BindsInput m_bindsInput;

    /**
     * First character of the request's plan type; it picks the PlanTypeFactory implementations,
     * and 'E' also triggers plan-table cleanup after each explain.
     */
    private char m_planType;

    /**
     * Logical statement names that the connection manager resolves to prepared statements.
     */
    private static final String BO_STATEMENT_NAME = "get-blocks-objects";
    private static final String PHV_OF_STATEMENT_WITH_HINT = "get-plan_hash-value-for-explain";
    private static final String UPDATE_BV_STATEMENT_NAME = "update-binds-tab-with-estimate-explain-result";


    /**
     * Initializes the connection, previous plan information and bind sets input for a request.
     */
    private void initBindsManager(BindSetsRequest inRequest) {
        // Every exception here is only logged at FINE, so the fields set before the failure keep
        // their values and the rest stay as they were; callers continue regardless.
        try {
            // Request timestamps are rendered as GMT text in this pattern before being bound as
            // string parameters by BindsInput.
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar caTen = Calendar.getInstance(new SimpleTimeZone(0, "GMT"));
            format.setCalendar(caTen);

            m_connectionManager = new ExplainConnectionManager(Integer.parseInt(inRequest.getInstanceId()), null, null);

            m_planType = inRequest.getPlanType().charAt(0);

            m_previousPlanInfo = PlanTypeFactory.getPreviousPlanInformation(m_planType,
                    Long.parseLong(inRequest.getStatementId()),
                    null, null, m_connectionManager);

            // Must run before any explain, because the statement id and plan schema user are read
            // from this object later.
            m_previousPlanInfo.buildPrePlanInfo();
            // which kind of bind variables input is it?
            if ((inRequest.getSetTimeStamp() != null) && (inRequest.getType().equals("BIND_TEXT"))) {
                // The choice order matters: a set timestamp with type BIND_TEXT selects one set,
                // otherwise a full from/to range selects a time frame, otherwise all sets of the
                // statement are read.
                m_bindsInput = new BindsInput(Long.parseLong(inRequest.getStatementId()), m_connectionManager, format.format(inRequest.getSetTimeStamp()));
            } else if ((inRequest.getFromTime() != null) && (inRequest.getToTime() != null)) {
                m_bindsInput = new BindsInput(Long.parseLong(inRequest.getStatementId()), m_connectionManager, format.format(inRequest.getFromTime()), format.format(inRequest.getToTime()));
            } else {
                m_bindsInput = new BindsInput(Long.parseLong(inRequest.getStatementId()), m_connectionManager);
            }
        } catch (Exception e) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Received unexcpected error: ", e);
        }
    }

    /**
     * Explains each bind set's statement text and stores its estimated cost, plan hash and plan
     * time back into the binds table row identified by hash value, child address, instance id and
     * last-captured value.
     */
    public void updateEstimatedPlanForBindsSet(BindSetsRequest inRequest, OutputStream outXML) {
        PreparedStatement sqlStmtUpdateBindsTable = null;
        initBindsManager(inRequest);
        // Cache keyed by statement text, so sets whose texts are identical are explained once; for
        // example, five rows with the same text cause one explain and five updates.
        Hashtable setsCostEstimation = new Hashtable();

        // Querry the binds table in order to get the statements
        try {
            // SQLException from next() leaves the loop and is handled by the outer catch, skipping
            // the commit step.
            while (m_bindsInput.next()) {
                // A failure on one row is logged at FINER and the loop moves to the next row; if
                // getExplainResult returns null, Hashtable.put throws NullPointerException and
                // that row is skipped this way.
                try {
                    BindsResult bresult = (BindsResult) setsCostEstimation.get(m_bindsInput.getStmtText());
                    if (bresult == null) {
                        //Do the explain !!!!
                        bresult = getExplainResult(m_bindsInput.getStmtText());
                        setsCostEstimation.put(m_bindsInput.getStmtText(), bresult);

                    }

                    //update with latest values for the statement
                    sqlStmtUpdateBindsTable = m_connectionManager.getPwPreparedStatement(UPDATE_BV_STATEMENT_NAME);
                    // Parameter order 1 to 7 must match the placeholders of the update statement:
                    // cost, plan hash, plan time, then the four columns that identify the row.
                    sqlStmtUpdateBindsTable.setString(1, bresult.getCost());
                    sqlStmtUpdateBindsTable.setString(2, bresult.getPlanHash());
                    sqlStmtUpdateBindsTable.setString(3, DateManipulation.getPlanTime(new Timestamp(I3Time.getTime())));
                    sqlStmtUpdateBindsTable.setString(4, m_bindsInput.getStmtHashValue());
                    sqlStmtUpdateBindsTable.setString(5, m_bindsInput.getStmtChildAddress());
                    sqlStmtUpdateBindsTable.setString(6, m_bindsInput.getInstanceId());
                    sqlStmtUpdateBindsTable.setString(7, m_bindsInput.getLastCaptured());

                    // Executes the update on the PW connection; nothing is committed until the
                    // loop ends.
                    sqlStmtUpdateBindsTable.execute();
                } catch (Exception e) {
                    TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error getting estimated cost for bind-sets :", e);
                }
            }
            try {
                // Non-null once any row reached the point of preparing the update, even if that
                // row's execute failed; with no rows, nothing is committed and nothing is written
                // to outXML.
                if (sqlStmtUpdateBindsTable != null) { // Some statments updated ...
                    m_connectionManager.commitPw();
                    BindAnswer answer = new BindAnswer("estimate-cost-for-binds-req",
                            "estimation-explain",
                            "Cost was estimated for bind sets in left table.");
                    // The XML answer is written only after a successful commit; a commit failure
                    // is logged and no answer is sent.
                    String outStr = answer.getAnswer(new PrinterXml());
                    outXML.write(outStr.getBytes());
                }
            } catch (Exception e) {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Unable to commit cost estimation : ", e);
            }
        } catch (SQLException sqle) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
                    "Error getting estimated cost for bind-sets :", sqle);
        } finally {
            try {
                if (m_connectionManager != null) {
                    m_connectionManager.freeExplainConnections(true);
                }
            } catch (Throwable te) {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
                        "Unable to free connections :", te);
            }
        }
    }


    /**
     * Sends the hinted text of the first bind set only; the explain still runs to produce it, and
     * when there is no row the answer carries the fixed error text.
     */
    public void getBindSetText(BindSetsRequest inRequest, OutputStream outXML) {
        initBindsManager(inRequest);
        // Querry the binds table in order to get the statements
        try {
            String stmt;
            if (m_bindsInput.next()) {
                // If getExplainResult returns null, the call to getText throws
                // NullPointerException, which the catch below logs, and no answer is written.
                BindsResult br = getExplainResult(m_bindsInput.getStmtText());
                stmt = br.getText();
            } else {
                stmt = "Error getting text";
            }
            BindAnswer answer = new BindAnswer("get-binds-text-with-hint-req",
                    "binds-stmt-text",
                    stmt);
            String outStr = answer.getAnswer(new PrinterXml());
            outXML.write(outStr.getBytes());
        } catch (Exception sqle) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER,
                    "Error getting estimated cost for bind-sets :", sqle);
        } finally {
            try {
                if (m_connectionManager != null) {
                    m_connectionManager.freeExplainConnections(true);
                }
            } catch (Throwable te) {
                TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE,
                        "Unable to free connections :", te);
            }
        }
    }

    /**
     * Looks up the plan hash of the just-explained statement by matching its text with LIKE,
     * returning "-1" when no row matches or any error occurs.
     */
    private String getEstimatedPlanHash(String StmtToEstimate) {
        String PlanHash = "-1";
        // The pattern uses the text minus its last character, or only the first 600 characters for
        // longer texts; for length 50 that is characters 0 to 48, for length 700 characters 0 to
        // 599.
        int StringSize = StmtToEstimate.length() - 1;
        // match on at most the first 600 chars of the statement
        if (StmtToEstimate.length() > 600)
            StringSize = 600;

        try {
            //Get the explain plan plan table
            PreparedStatement sqlGetPhvForStmt = m_connectionManager.getPhysicalExplainPreparedStatement(PHV_OF_STATEMENT_WITH_HINT);
            // An empty statement gives a StringSize of -1, so substring throws, the catch logs it
            // and "-1" is returned.
            sqlGetPhvForStmt.setString(1, "%EXPLAIN PLAN%" + StmtToEstimate.substring(0, StringSize) + "%");

            ResultSet rsPHV = sqlGetPhvForStmt.executeQuery();
            // Only the first matching row is used; further matches are ignored.
            if (rsPHV.next()) {
                PlanHash = rsPHV.getString(1);
            } else {
                TunerLoggerManager.getInstance().log(m_previousPlanInfo.getStatementId(),
                        TunerLoggerManager.LOG_SEVERITY_FINE, "Cannot find plan hash value for statement : " + StmtToEstimate);
            }
            rsPHV.close();
        } catch (Exception e) {
            TunerLoggerManager.getInstance().log(m_previousPlanInfo.getStatementId(),
                    TunerLoggerManager.LOG_SEVERITY_FINE, e.getMessage(), e);
        }
        return PlanHash;
    }


    /**
     * Explains one hinted statement and returns its cost, plan hash and untagged text; explain
     * failures propagate after the finally block has run.
     */
    private BindsResult getStatementExplain(PhysicalExplain explain, String stmtText) throws ExplainException {
        String cost;
        String phv;

        try {
            //Insert the test id to the explain SQL statement
            String stmtToExplain = "/*" + stmtText.hashCode() + "*/" + stmtText;

            //Generat the explain
            explain.doPhysicalExplain(stmtToExplain, m_previousPlanInfo.getPlanSchemaUser(), false);
            //We need to get the plan hash using the plan table
            String planHash = getEstimatedPlanHash(stmtToExplain);
            // Get him cost also ...
            cost = String.valueOf(explain.getPlanInformation().getCost());
            // The returned BindsResult keeps stmtText without the hashCode prefix, which
            // getBindSetText sends back to the caller.
            phv = planHash;
        } finally {

            /* Clean the rows from EXPLAIN_PHYSICAL_PLAN */
            if (m_planType == 'E') {
                // Cleanup runs for plan type 'E' whether or not the explain succeeded; a cleanup
                // error is only logged and does not hide the result.
                TunerLoggerManager.getInstance().log(m_previousPlanInfo.getStatementId(),
                        TunerLoggerManager.LOG_SEVERITY_FINER,
                        "clean Physical Plan Table...");
                try {
                    explain.cleanPhysicalPlanTable();
                } catch (ExplainException e) {
                    TunerLoggerManager.getInstance().log(m_previousPlanInfo.getStatementId(),
                            TunerLoggerManager.LOG_SEVERITY_FINE,
                            e.getMessage(), e);
                }
            }
        } // finally
        return new BindsResult(cost, phv, stmtText);
    }

    /**
     * Returns the first hint-location key whose block lists the table number, or null when no
     * block does; Hashtable iteration order decides which block wins if a table appears in
     * several.
     */
    private static Integer getTabBlock(String TabNo, Hashtable HintLoc) {
        Iterator it = HintLoc.keySet().iterator();
        boolean TabNotFound = true;
        Integer TabBlock = null;

        while (it.hasNext() && TabNotFound) {
            // get this record values
            Integer i = (Integer) it.next();
            HintLocationData data = (HintLocationData) HintLoc.get(i);
            HashSet RepresentsTabNo = data.getRepresentsTabNo();

            //if table is inside the block return itwith the block pos in the statement
            if (RepresentsTabNo.contains(new Integer(TabNo))) {
                TabNotFound = false;
                TabBlock = i;
            }
        }
        return TabBlock;
    }

    /**
     * Turns block/object rows into a map from a block's character position to the hint comment to
     * insert there; column 5 of a row is the table number and column 2 the name substituted into
     * the hint.
     */
    private static Hashtable getBlocksHints(ResultSet blockNobjects, Hashtable HintLoc) throws SQLException {
        Hashtable hBlockHints = new Hashtable();
        String hintToAdd = "dynamic_sampling(%table% 1) dynamic_sampling_est_cdn(%table%)";
        String concatenatedHint = "";
        for (boolean hasMoreRows = blockNobjects.next(); hasMoreRows; hasMoreRows = blockNobjects.next()) {
            // get the block that this table is under
            Integer BlockNo = getTabBlock(blockNobjects.getString(5), HintLoc);

            //if BlockNo is null its means that the table is except or outside
            //So we dont want it!
            if (BlockNo != null) {
                //Get the hint for this table and translate the %table% to relevnt
                //table name.
                concatenatedHint = " " + StringManipulation.replaceAll(hintToAdd, "%table%", blockNobjects.getString(2));

                //Concatenate the hint to the current block hint
                String CurrHint = "";
                if (hBlockHints.containsKey(BlockNo))
                    CurrHint = hBlockHints.get(BlockNo).toString();
                // Hints for several tables of one block accumulate; for tables EMP and DEPT the
                // block text becomes " dynamic_sampling(EMP 1) dynamic_sampling_est_cdn(EMP)
                // dynamic_sampling(DEPT 1) dynamic_sampling_est_cdn(DEPT)".
                hBlockHints.put(BlockNo, CurrHint + concatenatedHint);
            }
        }


        //Creating list of block numbers and relevant hints to be added
        //Instead of block numbers the list will include the block's position
        Hashtable hashHintsList = new Hashtable();
        int currItem = 0;
        // Assumes the hint-location keys are exactly 1 to size(); a missing key makes data null
        // and the next line throws NullPointerException.
        while (++currItem <= HintLoc.size()) {
            //getting pos of the block (pos in stmt)
            int currHintLocator = currItem;
            HintLocationData data = (HintLocationData) HintLoc.get(new Integer(currHintLocator));
            // Blocks that share a position overwrite each other in the result map, so only the
            // last one's hint is kept.
            int blockHintPosition = data.getPosition();
            String HintToAdd;


            //check if this block has a hint to add
            //If yes, add it else it should be an empty string.
            if (hBlockHints.containsKey(new Integer(currHintLocator)))
                HintToAdd = " /*+" + hBlockHints.get(new Integer(currHintLocator)) + "*/ ";
            else
                HintToAdd = "";
            //add the hint and pos as entry ...      
            hashHintsList.put(new Integer(blockHintPosition), HintToAdd);
        }
        return hashHintsList;
    }

    /**
     * Inserts each hint at its 1-based position in ascending order, shifting later positions by
     * the length of the text already inserted; blocks with an empty hint insert nothing.
     */
    private String updateStatementText(String stmtText, Hashtable lstBlockHints) throws ParserException {
        int HintsOffset = 0;
        String retText = stmtText;
        TreeMap treeMap = new TreeMap(lstBlockHints);
        Iterator itr = treeMap.keySet().iterator();

        while (itr.hasNext()) {
            Integer hintKey = (Integer) itr.next();

            String HintToAdd = (String) treeMap.get(hintKey);
            // Index is position plus offset minus one: with "SELECT a FROM t", a hint of length 5
            // at position 7 goes before index 6, and a later hint at position 10 goes before index
            // 14; a position of 0 or beyond the text length plus one throws
            // StringIndexOutOfBoundsException.
            String stmtFirstPart = retText.substring(0, hintKey.intValue() + HintsOffset - 1);
            String stmtSecondPart = retText.substring(hintKey.intValue() + HintsOffset - 1, retText.length());
            HintToAdd = (String) lstBlockHints.get(hintKey);

            retText = stmtFirstPart + HintToAdd + stmtSecondPart;

            HintsOffset += HintToAdd.length();
        }
        return retText;
    }


    /**
     * Builds the hinted statement for the current bind set and explains it; a ParserException is
     * logged and null is returned, while SQL and explain errors reach the caller.
     */
    private BindsResult getExplainResult(String stmtInputText) throws ExplainException, SQLException {
        //get the statement hints blocks location.

        BindsResult br = null;
        try {
            // Hint positions come from the cursor's current text, which both callers also pass as
            // stmtInputText, so the positions line up with the text they are inserted into.
            HintsLocator hl = new HintsLocator(m_bindsInput.getStmtText());
            Hashtable mlh = hl.huntHintsLocations();

            PreparedStatement getBlockNobjectsStmt = m_connectionManager.getPwPreparedStatement(BO_STATEMENT_NAME);
            // Tables and blocks are fetched by the statement id of the previous plan information,
            // not by the bind set.
            getBlockNobjectsStmt.setLong(1, m_previousPlanInfo.getStatementId());

            ResultSet rsBO = getBlockNobjectsStmt.executeQuery();
            Hashtable hBlockHints = getBlocksHints(rsBO, mlh);
            rsBO.close();
            String stmtText = stmtInputText;
            stmtText = updateStatementText(stmtText, hBlockHints);

            // A new PhysicalExplain is created for every call, using the same plan type and
            // connection manager as the rest of the request.
            PhysicalExplain explain = PlanTypeFactory.getPhysicalExplain(m_planType,
                    m_previousPlanInfo.getStatementId(),
                    m_connectionManager,
                    null,
                    null,
                    null);
            // need to do the explain with this Set parameters ...
            br = getStatementExplain(explain, stmtText);
        } catch (ParserException e) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error getting statement estimated explain: ", e);
        }

        return br;

    }

}
