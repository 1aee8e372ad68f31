/*
 * Runs a parsed SQL statement tree through a fixed series of ModelScan passes, each made of
 * scanners registered before a single scan of m_parsed. doWork runs three stages in order:
 * hierarchy and location marking, column resolution against the dictionary, and a final pass that
 * collects ParseObjects and the formatted statement text. doLightWork replaces all three with one
 * pass that collects predicate column data. Both entry points finish by printing m_objects, which
 * only the last pass of each path assigns, so getObjects returns null until one of them completes
 * or setObjects is called.
 */
package com.sydalia.oracle.tuner.parser.logic;

import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.logic.data.LogicDataSelectQuery;
import com.sydalia.oracle.tuner.parser.logic.result.ParseObjects;
import com.sydalia.oracle.tuner.parser.logic.scanners.collectResultsScanners.ScannerCollectExpressionsPredicatelData;
import com.sydalia.oracle.tuner.parser.logic.scanners.collectResultsScanners.ScannerCollectSqlModelData;
import com.sydalia.oracle.tuner.parser.logic.scanners.expandScanners.ScannerSetPreviousOffset;
import com.sydalia.oracle.tuner.parser.logic.scanners.formatFixScanners.ScannerTokensExtend;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners.ScannerExpressionPredicates;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners.ScannerPredicates;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners.ScannerSetColumnDictionaryLocation;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolveColumnsSettingScanners.ScannerSetColumnSequence;
import com.sydalia.oracle.tuner.parser.logic.scanners.resolvingScanners.ScannerHierarchialResolver;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerContainColumns;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerFunctions;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerIndexableDisqualified;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerLocationAndClause;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSetColumnsAlias;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSetFromsSequence;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSetPositionInClause;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSetSequence;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSetTableSchema;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSetWithRepresentors;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSubQueriesHierarchy;
import com.sydalia.oracle.tuner.parser.logic.scanners.simpleSettingScanners.ScannerSubQueriesInExpression;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.parser.sqlmodel.Delete;
import com.sydalia.oracle.tuner.parser.sqlmodel.FromSimple;
import com.sydalia.oracle.tuner.parser.sqlmodel.GroupBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.GroupBys;
import com.sydalia.oracle.tuner.parser.sqlmodel.Insert;
import com.sydalia.oracle.tuner.parser.sqlmodel.InterfaceHierarchialUnit;
import com.sydalia.oracle.tuner.parser.sqlmodel.Merge;
import com.sydalia.oracle.tuner.parser.sqlmodel.ModelList;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBy;
import com.sydalia.oracle.tuner.parser.sqlmodel.OrderBys;
import com.sydalia.oracle.tuner.parser.sqlmodel.Select;
import com.sydalia.oracle.tuner.parser.sqlmodel.SubQuery;
import com.sydalia.oracle.tuner.parser.sqlmodel.Update;
import com.sydalia.oracle.tuner.parserServices.formatter.TokensFormatter;
import com.sydalia.oracle.tuner.util.TunerLogger;
import com.sydalia.oracle.tuner.util.TunerLoggerManager;

public class LogicPhase
{
    /**
     * Root of the statement tree; every scan in this class starts here, and its exact runtime
     * class decides the statement type.
     */
    private final ParserObject m_parsed;
    private final DictionaryHolder m_dictionary;
    /**
     * Left non-final because finalActionsAndCollectResult and findPredicateColumnsData each
     * overwrite it with their collector's result, and setObjects may replace it from outside.
     */
    private ParseObjects m_objects;
    private final TokensFormatter m_formatter;

    public LogicPhase(ParserObject parsed, TokensFormatter formatter, DictionaryHolder dictionary)
    {

        m_parsed = parsed;
        m_dictionary = dictionary;
        m_formatter = formatter;

    }

    /**
     * Compares the exact runtime class with equals rather than instanceof, so a subclass of Select
     * would be reported as "OTHER", and a Merge root gives "MERGE".
     */
    public String getStatementType()
    {
        String type;
        Class<?> c = m_parsed.getClass();

        if (c.equals(Select.class)) type = "SELECT";
        else if (Insert.class.equals(c)) type = "INSERT";
        else if (c.equals(Update.class)) type = "UPDATE";
        else if (Delete.class.equals(c)) type = "DELETE";
        else if (c.equals(Merge.class)) type = "MERGE";
        else type = "OTHER";

        return type;
    }

    public ParserObject getParsed()
    {
        return m_parsed;
    }

    public TokensFormatter getFormatter()
    {
        return m_formatter;
    }

    public DictionaryHolder getDictionary()
    {
        return m_dictionary;
    }

    public ParseObjects getObjects()
    {
        return m_objects;
    }

    public void setObjects(ParseObjects objects)
    {
        m_objects = objects;
    }

    /**
     * Runs only when the root's class is exactly Select and its logic data is non-null; that data
     * is cast to LogicDataSelectQuery, and its with-flag is copied into the dictionary's statement
     * info.
     */
    private void setContainsWith()
    {
        LogicDataSelectQuery logic;

        if (m_parsed.getClass().equals(Select.class) &&
            ((logic = (LogicDataSelectQuery) m_parsed.getLogicData()) != null))
            m_dictionary.getStatementInfo().setContainsWith(logic.isContainsWith());
    }

    /**
     * The three stages must run in this order: setContainsWith reads logic data after the stage-1
     * scan has visited the tree, stage 3 registers its collectors only after columns are resolved,
     * and printResult needs the m_objects that stage 3 assigns. A ParserException from any stage
     * propagates and stops the later stages.
     */
    public void doWork() throws ParserException
    {
        TunerLogger logger = TunerLoggerManager.getInstance();

        logger.log(m_dictionary.getStatementInfo().getStatementId(),
                   TunerLoggerManager.LOG_SEVERITY_FINER,
                   "start stage 1 ");

        createHierarchyAndLocations();

        // Called between stage 1 and stage 2, so it sees the tree after the hierarchy and location
        // scan.
        setContainsWith();

        // Compute columns
        logger.log(m_dictionary.getStatementInfo().getStatementId(),
                   TunerLoggerManager.LOG_SEVERITY_FINER,
                   "start stage 2 ");
        columnsResolving();

        // Final actions scan
        logger.log(m_dictionary.getStatementInfo().getStatementId(),
                   TunerLoggerManager.LOG_SEVERITY_FINER,
                   "start stage 3 ");

        finalActionsAndCollectResult();

        m_objects.printResult(false);

    }

    /**
     * Skips hierarchy building and column resolution entirely; the table schema is set only within
     * the single predicate-collection scan.
     */
    public void doLightWork() throws ParserException
    {
        TunerLogger logger = TunerLoggerManager.getInstance();

        logger.log(m_dictionary.getStatementInfo().getStatementId(),
                   TunerLoggerManager.LOG_SEVERITY_FINER,
                   "start light work ");

        findPredicateColumnsData();

        m_objects.printResult(false);

    }

    /**********************************************************************************************************
     *                  1st stage - Hierarchy and location scanners
     *********************************************************************************************************/
    private void createHierarchyAndLocations() throws ParserException
    {

        // All scanners of this stage share one ModelScan, so a single traversal of m_parsed drives
        // them; those added to both the start and the end list are registered under both hooks.
        ModelScan scan = new ModelScan();

        ScannerTokensExtend extend = new ScannerTokensExtend(this.getFormatter());
        scan.addStartScanner(extend);

        ScannerLocationAndClause p10 = new ScannerLocationAndClause();
        scan.addStartScanner(p10);
        scan.addEndScanner(p10);

        ScannerSubQueriesHierarchy p20 = new ScannerSubQueriesHierarchy();
        scan.addStartScanner(p20);
        scan.addEndScanner(p20);

        // The parsing schema comes from the dictionary's statement info, so table schema
        // assignment depends on that value being set before doWork.
        ScannerSetTableSchema p30 = new ScannerSetTableSchema(m_dictionary.getStatementInfo().getParsingSchema());
        scan.addStartScanner(p30);

        ScannerContainColumns p50 = new ScannerContainColumns();
        scan.addStartScanner(p50);
        scan.addEndScanner(p50);

        ScannerFunctions p55 = new ScannerFunctions();
        scan.addEndScanner(p55);

        ScannerSetColumnsAlias p70 = new ScannerSetColumnsAlias();
        scan.addStartScanner(p70);

        // Subqueries detection and preparation
        ScannerSubQueriesInExpression sqInExpression = new ScannerSubQueriesInExpression();
        scan.addStartScanner(sqInExpression);
        scan.addEndScanner(sqInExpression);

        // Indexable disqualified and preparation
        ScannerIndexableDisqualified indexableDisqualified = new ScannerIndexableDisqualified();
        scan.addStartScanner(indexableDisqualified);
        scan.addEndScanner(indexableDisqualified);

        // with subqueries representation
        ScannerSetWithRepresentors saveWiths = new ScannerSetWithRepresentors();
        scan.addStartScanner(saveWiths);

        // Both helpers add their scanners to this same scan object, so they run within the same
        // traversal as the scanners registered above.
        positionScanners(scan);

        sequenceScanners(scan);

        // ----- and finally we can scan the statement ------------------------------------------------------
        scan.scan(m_parsed);

    }

    /**
     * Public and static so any ModelScan can be given the same position marking; it registers one
     * scanner per clause pair, GroupBys with GroupBy and OrderBys with OrderBy.
     */
    public static void positionScanners(ModelScan scan)
    {
        //marking position inside group by and order by clauses
        ScannerSetPositionInClause p100 = new ScannerSetPositionInClause(GroupBys.class, GroupBy.class);
        scan.addStartScanner(p100);

        ScannerSetPositionInClause p111 = new ScannerSetPositionInClause(OrderBys.class, OrderBy.class);
        scan.addStartScanner(p111);

    }

    /**
     * Also public and static for reuse; every scanner here is a start scanner except
     * ScannerSetFromsSequence, which is registered as both start and end scanner.
     */
    public static void sequenceScanners(ModelScan scan)
    {
        ScannerSetSequence p1 = new ScannerSetSequence(FromSimple.class, true);
        scan.addStartScanner(p1);

        // Reassigning p1 does not unregister the FromSimple scanner, so two ScannerSetSequence
        // instances stay registered, one per node class.
        p1 = new ScannerSetSequence(InterfaceHierarchialUnit.class, true);
        scan.addStartScanner(p1);

        ScannerSetFromsSequence p3 = new ScannerSetFromsSequence();
        scan.addStartScanner(p3);
        scan.addEndScanner(p3);
    }

    /**********************************************************************************************************
     *                  2nd stage - Resolving columns
     *********************************************************************************************************/
    private void columnsResolving() throws ParserException
    {
        InterfaceHierarchialUnit firstUnit = resolveSubQueries();

        if (firstUnit != null)
        {

            resolveTopLevel(firstUnit);
        }
    }

    private InterfaceHierarchialUnit resolveSubQueries() throws ParserException
    {

        ModelScan scan = new ModelScan();

        // adding subQuery scanner check
        scan.addLowerNodeType(SubQuery.class);
        scan.addLowerNodeType(Delete.class);
        scan.addLowerNodeType(Insert.class);
        scan.addLowerNodeType(Update.class);

        ScannerHierarchialResolver p1 = new ScannerHierarchialResolver(m_dictionary);
        scan.addStartScanner(p1);

        scan.scan(m_parsed);

        // Read only after scan returns, since the resolver records the first base unit during the
        // traversal; the result may be null.
        return p1.getFirstBaseUnit();

    }

    private void resolveTopLevel(InterfaceHierarchialUnit firstUnit) throws ParserException
    {

        // Stays null unless the first unit is a SubQuery, in which case its with-subqueries list
        // is handed to the resolver.
        ModelList withSubQueries = null;

        if (firstUnit instanceof SubQuery)
            withSubQueries = ((SubQuery) firstUnit).getWithSubQueries();

        HierarchialResolver resolver =
                new HierarchialResolver(firstUnit, m_dictionary, withSubQueries);

        // Resolution is started from the root m_parsed, with firstUnit given to the resolver's
        // constructor as its starting unit.
        resolver.resolveColumns(m_parsed);
    }

    /**********************************************************************************************************
     *                  collect data and fix forms
     *********************************************************************************************************/

    private void finalActionsAndCollectResult() throws ParserException
    {

        // A fresh ModelScan is used because this stage needs resolved columns, which exist only
        // after stage 2; its scanners are all start scanners.
        ModelScan scan = new ModelScan();

        ScannerPredicates p1 = new ScannerPredicates();
        scan.addStartScanner(p1);

        //--  Find the sequence ID for each column ----------------------------------------------
        ScannerSetColumnSequence p40 = new ScannerSetColumnSequence();
        scan.addStartScanner(p40);

        //-- Set the parser object id inside the dictionary
        ScannerSetColumnDictionaryLocation p41 = new ScannerSetColumnDictionaryLocation(m_dictionary);
        scan.addStartScanner(p41);

        //-- collect the query model data
        ScannerCollectSqlModelData p10 = new ScannerCollectSqlModelData(false);
        scan.addStartScanner(p10);
        // final
        ScannerSetPreviousOffset p20 = new ScannerSetPreviousOffset();
        scan.addStartScanner(p20);

        // Text options are set on the scan before it runs, so that after the traversal the
        // formatter holds the text read by getFormattedText below.
        scan.setTextOptions(this.getFormatter(), true, false);

        scan.scan(m_parsed);

        // Added after the scan because it needs both the statement type and the complete formatted
        // text.
        p10.addGeneralResult(getStatementType(), this.getFormatter().getFormattedText());

        // The collector's ParseObjects replace any earlier value, including one given through
        // setObjects.
        m_objects = p10.getParseObjects();

    }

    /**********************************************************************************************************
     *                  Light work - predicate columns data collection
     *********************************************************************************************************/
    private void findPredicateColumnsData() throws ParserException
    {
        // A separate, smaller scan: only schema setting, predicate marking and collection, with no
        // hierarchy, sequence or column resolution scanners.
        ModelScan scan = new ModelScan();

        ScannerSetTableSchema p30 = new ScannerSetTableSchema(m_dictionary.getStatementInfo().getParsingSchema());
        scan.addStartScanner(p30);

        ScannerExpressionPredicates p50 = new ScannerExpressionPredicates();
        scan.addStartScanner(p50);

        // collecting
        ScannerCollectExpressionsPredicatelData p60 = new ScannerCollectExpressionsPredicatelData();
        scan.addStartScanner(p60);

        // ----- scan the statement ---------------------------------------------------------
        scan.scan(m_parsed);

        // The collected predicate column data becomes m_objects, which doLightWork then prints.
        m_objects = p60.getParseColumnsData();
    }


}
