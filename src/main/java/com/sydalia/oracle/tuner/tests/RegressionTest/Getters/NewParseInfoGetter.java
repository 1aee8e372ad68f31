/*
 * Runs a physical explain for one stored statement, builds a parse model of its SQL from the
 * explain data, and scans that model to collect parser items. getItems drives the path in a fixed
 * order: doPhysicalExplain fills the shared plan information and switches the shared connection
 * manager to the plan's instance, getModel builds a tree from that plan information plus the
 * explain's plan information id, and extricateItemsFromModel walks the tree with a collecting
 * scanner. The plan information object and the connection manager are shared by all three steps,
 * so the explain step has to run first.
 */
package com.sydalia.oracle.tuner.tests.RegressionTest.Getters;

import com.sydalia.oracle.tuner.explain.EstimatedExplain.EstimatedPhysicalExplain;
import com.sydalia.oracle.tuner.explain.PhysicalExplain;
import com.sydalia.oracle.tuner.explain.entities.DictionaryHolder;
import com.sydalia.oracle.tuner.explain.entities.PreParseInformation;
import com.sydalia.oracle.tuner.explain.entities.PreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.entities.SingleStatementInformation;
import com.sydalia.oracle.tuner.explain.entities.estimatedEntities.EstimatedPreviousPlanInformation;
import com.sydalia.oracle.tuner.explain.util.ExplainConnectionManager;
import com.sydalia.oracle.tuner.explain.util.ExplainException;
import com.sydalia.oracle.tuner.parser.ParserException;
import com.sydalia.oracle.tuner.parser.physical.api.ModelScan;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;
import com.sydalia.oracle.tuner.tests.RegressionTest.ParserImage.ModelCollector;
import com.sydalia.oracle.tuner.tests.RegressionTest.ParserImage.ScannerCollectItems;

import java.io.PrintStream;
import java.util.HashSet;

public final class NewParseInfoGetter
{

    /**
     * Plan information for the statement id given to the constructor; buildPrePlanInfo inside
     * doPhysicalExplain fills it, and getModel reads it afterwards.
     */
    private final PreviousPlanInformation m_prePlanInfo;
    /**
     * Also handed to the plan information and the explain; doPhysicalExplain changes its instance
     * id, and that change stays in place for every later user of this manager.
     */
    private final ExplainConnectionManager m_connectionManager;
    private final PrintStream m_out;

    public NewParseInfoGetter(final long statementId, final String schemaName, final ExplainConnectionManager connectionManager,
        final PrintStream out)
    {
        m_prePlanInfo = new EstimatedPreviousPlanInformation(statementId, connectionManager);
        m_connectionManager = connectionManager;
        m_out = out;
    }

    /**
     * Returns null when the model builder returns no tree, otherwise the set gathered by the
     * scanner; printRegressionTestTrace prints a marker before each of the three stages, while
     * printRegressionTest only controls the no-tree message.
     */
    public HashSet getItems(boolean handleViews, boolean printRegressionTest,boolean printRegressionTestTrace)
        throws ExplainException,ParserException
    {

        HashSet newParserItems = null;

        if(printRegressionTestTrace){
            m_out.println("\nDo Physical Explain");
        }
        PhysicalExplain explain = doPhysicalExplain();

        if(printRegressionTestTrace){
            m_out.println("\nBuild Model");
        }
        ParserObject sqlTree = getModel(explain, handleViews);

        if (sqlTree == null)
        {
            if(printRegressionTest){
                m_out.println("\nHas no Views");
            }
            // if there is no view for this statement
            return null;
        }

        if(printRegressionTestTrace){
            m_out.println("\nDo Scan Model");
        }
        newParserItems = extricateItemsFromModel(sqlTree, handleViews);

        return newParserItems;
    }


    private PhysicalExplain doPhysicalExplain() throws ExplainException{


            // Has to run before the getters below, since the instance id, statement id, SQL text
            // and schema user used here all come from it.
            m_prePlanInfo.buildPrePlanInfo();

            // switch the connection manager to the plan's instance
            m_connectionManager.setInstanceId(m_prePlanInfo.getPlanInstanceId());
            PhysicalExplain explain = new EstimatedPhysicalExplain(m_prePlanInfo.getStatementId(), m_connectionManager);
            try
            {
                // do physical explain
                explain.doPhysicalExplain(m_prePlanInfo.getPlanSqlText(), m_prePlanInfo.getPlanSchemaUser(), false);
                // load explain data because we want to get it in the parser
                explain.loadPlanData();
            }
            finally
            {

                // The finally block runs whether or not the explain or the load succeeded, so the
                // physical plan table is cleaned on every call and this line prints regardless of
                // the trace flags; a cleanup failure is only printed, so an exception from the try
                // block still propagates and a successful explain is still returned.
                m_out.println("clean Physical Plan Table...");
                try{
                    explain.cleanPhysicalPlanTable();
                }
                catch(ExplainException e){
                    m_out.println(e.getMessage());
                }
            }

            return explain;
    }


    private ParserObject getModel(PhysicalExplain explain, boolean handleViews) throws ExplainException,ParserException{

    // The plan's schema user, instance, statement and plan ids, together with the explain's plan
    // information id, form the dictionary that the model collector receives along with the plan
    // SQL text.
    SingleStatementInformation singleStatementInfo =
        new SingleStatementInformation(m_prePlanInfo.getPlanSchemaUser(), m_prePlanInfo.getPlanInstanceId(),
            m_prePlanInfo.getStatementId(), m_prePlanInfo.getPlanId(), 'E');

    PreParseInformation preParseInfo = new PreParseInformation(explain.getPlanInformationId(), m_connectionManager);

    DictionaryHolder dictionary = new DictionaryHolder(singleStatementInfo, preParseInfo);


        ModelCollector parser = new ModelCollector(m_prePlanInfo.getPlanSqlText(), dictionary);
        return parser.createTree(handleViews,m_out);
    }


    /**
     * The collecting scanner is registered as a start scanner before scan runs, and its items are
     * read only after scan returns; isViews is passed through to that scanner.
     */
    private static HashSet extricateItemsFromModel(final ParserObject sqlTree, final boolean isViews) throws ParserException
    {
        ModelScan scan = new ModelScan();

        ScannerCollectItems results = new ScannerCollectItems(isViews);

        scan.addStartScanner(results);
        scan.scan(sqlTree);

        return results.getParseItems();
    }
}
