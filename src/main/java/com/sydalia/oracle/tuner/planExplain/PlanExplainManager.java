/*
 * Explains the predicates of the given plans against the indexes of one object and writes the
 * outcome into the predicate table. initPlanExplainManager first loads the predicates through
 * ObjectAnalyze and the object's index metadata, and stores them in fields that the later steps
 * read. cleanPreviousRecords then runs for the same plan ids. After that, each predicate is parsed
 * into result columns. Access-type predicates are scored against every index for match and screen
 * levels. Each predicate's rows are batched and executed, with a single commit after the last
 * predicate. The state is reset by each plenExplain call.
 */
package com.sydalia.oracle.tuner.planExplain;

import com.sydalia.db.tuner.util.answerTypes.ExplainNonExplainedAnswer;
import com.sydalia.db.tuner.util.printers.PrinterXml;
import com.sydalia.oracle.tuner.explain.FilterPredicate.ObjectAnalyze;
import com.sydalia.oracle.tuner.explain.FilterPredicate.PredicateItem;
import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.entities.PreParseIndexesInformation;
import com.sydalia.oracle.tuner.explain.entities.SingleStatementInformation;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleColumn;
import com.sydalia.oracle.tuner.explain.entities.preparse.OracleIndex;
import com.sydalia.oracle.tuner.explain.entities.preparse.PreParseObject;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.explain.util.PlanTablesCleaner;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.ParserManager;
import com.sydalia.oracle.tuner.parser.logic.result.ResultColumn;
import com.sydalia.oracle.tuner.util.TunerErrorCodes;
import com.sydalia.oracle.tuner.util.TunerLogger;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;
import com.sydalia.oracle.tuner.util.tunerRequest.PlanExplainSetsRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

public final class PlanExplainManager {

    private final ExplainConnectionManager m_connectionManager;
    private String m_objName;
    private String m_objOwner;
    /**
     * Plan ids of the current call. Both loading the predicates and cleaning the old rows use
     * them.
     */
    private List<Long> m_planIDs;
    private List<PredicateItem> m_predicates;
    /**
     * Index metadata of the requested object. findMatching casts each of its objects to
     * OracleIndex.
     */
    private PreParseIndexesInformation m_preParseIndexesInfo;
    // Constants
    private static final String INSERT_COLPREDTAB_LINE_STATEMENT = "insert-column-predicate-tab-line";
    // Row types
    private static final int REG_ROWTYPE = 1;
    /**
     * Value written to column 9. Each access predicate gets one summary row carrying its match and
     * screen levels, while each parsed column gets a REG_ROWTYPE row.
     */
    private static final int SUM_ROWTYPE = 2;

    /**
     * Outcome of comparing one index column with the parsed columns. A range match ends the
     * matching prefix, but later columns can still count for screening.
     */
    private static enum Matching {

        noMatch, match, rangeMatch
    }

    public PlanExplainManager(final ExplainConnectionManager manager) {
        this.m_connectionManager = manager;
    }

    /**
     * Runs the single plan id from the request, then writes an ExplainNonExplainedAnswer, built
     * without any input from the run, as XML. An ExplainException leaves before anything is
     * written. A write failure is only logged.
     */
    public void handlePlanExplainRequest(final PlanExplainSetsRequest inRequest, final OutputStream outXML) throws ExplainException {
        plenExplain(inRequest.getPlanID(), inRequest.getObjName(), inRequest.getObjOwner());

        final ExplainNonExplainedAnswer answer = new ExplainNonExplainedAnswer();
        final String outStr = answer.getAnswer(new PrinterXml());
        try {
            // getBytes encodes with the platform default charset.
            outXML.write(outStr.getBytes());
        } catch (IOException ioe) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "Error explaining non-explained statements :", ioe);
        }
    }

    /**
     * Wraps the single id in a one-element list for the list overload.
     */
    public void plenExplain(final long planId, final String objName, final String objOwner) throws ExplainException {
        final List<Long> planIDs = new ArrayList<Long>();
        planIDs.add(Long.valueOf(planId));
        this.plenExplain(planIDs, objName, objOwner);
    }

    public void plenExplain(final List<Long> planIDs, final String objName, final String objOwner) throws ExplainException {

        // If loading fails here, the error is logged and thrown, so nothing is cleaned or written.
        initPlanExplainManager(planIDs, objName, objOwner);

        // Runs only after loading has succeeded and before any insert, so the new rows for these
        // plans are written after the cleaner.
        cleanPreviousRecords();

        handlePredicatesList(this.m_predicates);
    }

    /**
     * Every predicate goes through one prepared statement, and each predicate's batch is executed
     * separately. commitPw is called once after the loop. Only an ExplainException triggers
     * rollbackPw, and the statement is closed in every case.
     */
    private void handlePredicatesList(final List<PredicateItem> predicates) throws ExplainException {

        try {
            final PreparedStatement columnsPredTabStatement = this.m_connectionManager.getPwPreparedStatement(PlanExplainManager.INSERT_COLPREDTAB_LINE_STATEMENT);
            final Iterator<PredicateItem> PredicateItemIt = predicates.iterator();
            while (PredicateItemIt.hasNext()) {
                //Stage 1: Parsing:
                final PredicateItem item = PredicateItemIt.next();
                TunerLoggerManager.getInstance().log(item.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, "Parsing Expression: " + item.getText());
                final HashSet<ResultColumn> results = predicateParseStage(item);
                // A null result means predicateParseStage caught a parser or internal error. Such
                // a predicate is skipped and gets no rows at all.
                if (results == null) {
                    TunerLoggerManager.getInstance().log(item.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, "Fail to Parse Expression: " + item.getText() + "\nPlan Id:" + item.getPlanId());
                    continue;
                }

                // Both levels start at 0 and stay 0 for predicates that are not access type, since
                // only those are matched against indexes.
                final PredicateColumnsData predicateColumnsData = new PredicateColumnsData(results);

                //Stage 2: Finding all matches to the predicate:
                if (item.isAccessType()) {
                    findMatching(predicateColumnsData);
                }

                //Stage 3: Update the database:
                TunerLoggerManager.getInstance().log(item.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINEST, "Writing columns predicate information to PW");
                addLinesToBatch(columnsPredTabStatement, item, predicateColumnsData);

            }
            this.m_connectionManager.commitPw();


        } catch (final ExplainException exp) {
            // rollbackPw runs before the rethrow, so commitPw is never reached for this call.
            this.m_connectionManager.rollbackPw();
            throw exp;
        } finally {
            this.m_connectionManager.closeStatement(PlanExplainManager.INSERT_COLPREDTAB_LINE_STATEMENT);
        }
    }

    /**
     * Stores the request fields first, because getPredicatesFromPW and cleanPreviousRecords read
     * them. Any failure, including the ExplainException already built by getPredicatesFromPW, is
     * logged again and wrapped in a new ExplainException.
     */
    private void initPlanExplainManager(final List<Long> planIDs, final String objName, final String objOwner) throws ExplainException {
        this.m_objName = objName;
        this.m_objOwner = objOwner;
        this.m_planIDs = planIDs;
        try {

            this.m_predicates = getPredicatesFromPW();
            this.m_preParseIndexesInfo = new PreParseIndexesInformation(objOwner, objName, this.m_connectionManager);

        } catch (final Exception error) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Received unexcpected error: ", error);
            throw new ExplainException("Received unexcpected error: ", error);
        }
    }

    private List<PredicateItem> getPredicatesFromPW() throws ExplainException {
        List<PredicateItem> predicates;
        try {

            predicates = (new ObjectAnalyze(this.m_connectionManager)).getPredicatesList(this.m_planIDs, this.m_objName, this.m_objOwner);

        } catch (final Exception error) {
            TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINE, "Received unexcpected error while try to get Predicates From PW ", error);
            final ExplainException err = new ExplainException("Received unexcpected error while try to get Predicates From PW ", error);
            throw err;
        }
        return predicates;
    }

    private void cleanPreviousRecords() throws ExplainException {
        final PlanTablesCleaner cleaner = new PlanTablesCleaner(this.m_connectionManager);
        cleaner.cleanPlanPredicateData(this.m_planIDs);
    }

    /**
     * For each index, walks its columns in position order. Leading columns that match raise the
     * match level, and the first range match ends that prefix. Columns after it that still match
     * raise the screen level, and the first column with no match stops the walk. Example: for
     * index columns A(1) B(2) C(3) D(4), with A and C matching, B a range match and D absent, the
     * match level is 1 then 2, the screen level is 3, and the walk stops at D.
     */
    private void findMatching(final PredicateColumnsData predicateColumnsData) {
        final HashMap<String, PreParseObject> indexes = this.m_preParseIndexesInfo.getObjects();
        final Iterator<String> keys = indexes.keySet().iterator();

        while (keys.hasNext()) {
            final String key = keys.next();
            OracleIndex index;
            index = (OracleIndex) indexes.get(key);

            // Ordered by ascending position. Two columns with the same position compare as equal,
            // so the set keeps only one of them.
            final TreeSet<OracleColumn> indexColumnsContainer = new TreeSet<OracleColumn>(new columnsCompare());
            indexColumnsContainer.addAll(index.getColumns().values());


            boolean match = true;
            boolean screen = true;
            final Iterator<OracleColumn> indexSortedColumns = indexColumnsContainer.iterator();

            while (indexSortedColumns.hasNext() && (match || screen)) {

                final OracleColumn indexColumn = indexSortedColumns.next();

                final Matching matching = isMatch(indexColumn, predicateColumnsData.getParsedColumns());
                if (matching == Matching.noMatch) {
                    match = false;
                    screen = false;
                } else if (match) {

                    // The levels are set, not compared. When several indexes match, the values
                    // left are those of the last index visited in the map's iteration order.
                    predicateColumnsData.updateMatchLevel(indexColumn.getPosition());
                    if (matching == Matching.rangeMatch) {
                        match = false;
                    }

                } else {
                    predicateColumnsData.updateScreenLevel(indexColumn.getPosition());
                }

            }
        }

    }

    /**
     * The first parsed column whose name equals the index column's name, ignoring case, decides
     * the outcome. Operator code 1 gives match, and any other code gives rangeMatch. That column's
     * logic data sequence is also set to the index column position as a side effect.
     */
    private static Matching isMatch(final OracleColumn indexColumn, final HashSet<ResultColumn> resultsColumns) {

        final Iterator predicateColumns = resultsColumns.iterator();
        while (predicateColumns.hasNext()) {
            final ResultColumn resultsColumn = (ResultColumn) predicateColumns.next();
            if (resultsColumn.getName().equalsIgnoreCase(indexColumn.getName())) {
                resultsColumn.getOffsetHolder().getLogicData().setSequence(indexColumn.getPosition());

                if (resultsColumn.getOperator() == 1) {
                    return Matching.match;
                } else {
                    return Matching.rangeMatch;
                }
            }
        }
        return Matching.noMatch;
    }

    /**
     * Each row fills the same eleven parameters: plan, statement, step, object instance, column
     * sequence, column name, operator, type, row type, match level and screen level.
     */
    private void addLinesToBatch(final PreparedStatement columnsPredTabStatement, final PredicateItem predicateData, final PredicateColumnsData predicateColumnsDataHashSet) throws ExplainException {
        try {

            if (predicateData.isAccessType()) {
                columnsPredTabStatement.setLong(1, predicateData.getPlanId());
                columnsPredTabStatement.setLong(2, predicateData.getStatementId());
                columnsPredTabStatement.setInt(3, predicateData.getStepId());
                columnsPredTabStatement.setInt(4, predicateData.getObjInstance());
                // The summary row belongs to no column, so the column fields get -1, "" and -1.
                columnsPredTabStatement.setInt(5, -1);
                columnsPredTabStatement.setString(6, "");
                columnsPredTabStatement.setInt(7, -1);
                columnsPredTabStatement.setString(8, predicateData.getType());
                columnsPredTabStatement.setInt(9, SUM_ROWTYPE);
                columnsPredTabStatement.setInt(10, predicateColumnsDataHashSet.getMatchLevel());
                columnsPredTabStatement.setInt(11, predicateColumnsDataHashSet.getScreenLevel());

                columnsPredTabStatement.addBatch();
            }


            final Iterator<ResultColumn> lines = predicateColumnsDataHashSet.getParsedColumns().iterator();
            while (lines.hasNext()) {
                final ResultColumn line = lines.next();
                columnsPredTabStatement.setLong(1, predicateData.getPlanId());
                columnsPredTabStatement.setLong(2, predicateData.getStatementId());
                columnsPredTabStatement.setInt(3, predicateData.getStepId());
                columnsPredTabStatement.setInt(4, predicateData.getObjInstance());
                columnsPredTabStatement.setInt(5, line.getSequence());
                columnsPredTabStatement.setString(6, line.getName());
                columnsPredTabStatement.setInt(7, line.getOperator());
                columnsPredTabStatement.setString(8, predicateData.getType());
                columnsPredTabStatement.setInt(9, REG_ROWTYPE);
                // Column rows carry no levels, so -1 fills both.
                columnsPredTabStatement.setInt(10, -1);
                columnsPredTabStatement.setInt(11, -1);

                columnsPredTabStatement.addBatch();

            }

            // Executes this predicate's batch: the summary row for access predicates plus one row
            // per parsed column.
            columnsPredTabStatement.executeBatch();

        } catch (final SQLException sqle) {

            // The SQLException's stack trace is copied into the message text, and the exception is
            // kept as the cause.
            throw new ExplainException("unable to add fltrPredTab line to batch\n" + Arrays.toString(sqle.getStackTrace()), TunerErrorCodes.EC_ORACLE_ERROR, sqle, 0);
        }



    }

    /**
     * This method call to the parser and convert the predicate sql text into a hash set contains result columns.
     * @param predicate Predicate statement object
     * @return A Hash set contains all columns found in the sql predicate.
     */
    public HashSet<ResultColumn> predicateParseStage(final PredicateItem predicate) {
        // Never throws: any Throwable, including errors, is logged and null is returned. The
        // statement information uses the predicate's owner, instance and statement ids, with 0L
        // and 'P' as fixed arguments.
        final TunerLogger logger = TunerLoggerManager.getInstance();

        final SingleStatementInformation singleStatementInfo = new SingleStatementInformation(predicate.getObjectOwner(), predicate.getInstanceId(), predicate.getStatementId(), 0L, 'P');
        final DictionaryHolder dictionary = new DictionaryHolder(singleStatementInfo, null);

        final ParserManager parser = new ParserManager(predicate.getText(), dictionary, this.m_connectionManager);

        HashSet<ResultColumn> results = null;
        try {
            results = parser.predicateParse();
        } catch (final ParserException error) {
            final String errorMessageText = "Got parser Error for predicate: <" + predicate.getStatementId() + '>';
            logger.log(predicate.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText + "  Predicate Text:" + predicate.getText(), error);
        } catch (final Throwable error) {
            final String errorMessageText = "Internal error while parsing predicate from statement: <" + predicate.getStatementId() + '>';
            logger.log(predicate.getStatementId(), TunerLoggerManager.LOG_SEVERITY_FINE, errorMessageText, error);

        }
        return results;

    }

    /**
     * Orders by ascending position through subtraction. Equal positions return 0.
     */
    private class columnsCompare implements Comparator<OracleColumn> {

        @Override
        public int compare(final OracleColumn col1, final OracleColumn col2) {
            return col1.getPosition() - col2.getPosition();
        }
    }
}
