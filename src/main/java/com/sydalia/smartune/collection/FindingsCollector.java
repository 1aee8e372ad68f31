/*
 * Collects findings rows for one instance and date range through a batched "pw" query request and
 * keeps them in a two-level table keyed by OPERATION, then IDENTITY. collect() first loads the
 * list of query definitions from the knowledge base, only when that list is empty. It then adds
 * one request per definition, numbered from 1, with bind variables built from the instance ID and
 * dates, runs the batch, and passes the reply to storeState. storeState maps any failing rowset
 * back to its definition by that number and files each row through addStateObject into m_state,
 * which getCollectedData returns. The instance ID and dates must be set, through a constructor or
 * the setters, before collect runs; m_state is never cleared here, so repeated runs add to it.
 */
package com.sydalia.smartune.collection;

import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.smartune.SmarTuneMain;
import com.sydalia.smartune.SmartuneContext;
import com.sydalia.smartune.knowledgebase.KnowledgeBaseManager;
import com.sydalia.smartune.knowledgebase.PredefinedQueryDefinition;
import com.sydalia.smartune.util.Clocker;
import com.sydalia.smartune.util.PwErrorException;
import com.sydalia.smartune.util.PwRowset;
import com.sydalia.smartune.util.SmtException;
import com.sydalia.smartune.util.SmtLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Document;
import org.jdom.Element;

public class FindingsCollector extends CollectorImpl
{
    /**
     * Already a quoted, comma-separated list of three names, returned as is by getPWJobName.
     */
    private static final String m_PWJobName = "'SQ_SMT_FINDING','SQ_STMT_FINDING','OR_STMT_FINDING'";
    private String m_name;
    private String m_fromDate;
    private String m_toDate;
    private String m_instanceID;
    /**
     * Query definitions in knowledge-base row order; a definition's position plus one is the
     * request ID used in collect and read back in storeState.
     */
    private ArrayList m_preDefinedQueries = new ArrayList();
    /**
     * Maps each OPERATION value to a Hashtable that maps IDENTITY values to CollectedObject rows.
     */
    private Hashtable m_state = new Hashtable();

    private static String s_logger_name = "com.sydalia.smartune.collection";

    public FindingsCollector(String fromDate, String toDate, String instanceID, String collectorName)
    {
        SmtLogger.getLogger(s_logger_name, instanceID).log(Level.FINEST, "-1", "Creating new FindingsCollector instance with parameters. " +
                                                                               "Instance ID: %s, from date: %s, to date: %s, collector name: %s, PW job name: %s",
                                                                               new Object[]{instanceID, fromDate, toDate, collectorName});
        m_fromDate = fromDate;
        m_toDate = toDate;
        m_instanceID = instanceID;
        m_name = collectorName;
    }

    /**
     * Leaves m_name null, unlike the other two constructors.
     */
    public FindingsCollector(String fromDate, String toDate, String instanceID)
    {
        SmtLogger.getLogger(s_logger_name, instanceID).log(Level.FINEST, "-1", "Creating new FindingsCollector instance with parameters. " +
                                                                               "Instance ID: %s, from date: %s, to date: %s", new Object[]{instanceID, fromDate, toDate});
        m_fromDate = fromDate;
        m_toDate = toDate;
        m_instanceID = instanceID;
    }

    /**
     * Leaves the instance ID and dates null until the setters are called.
     */
    public FindingsCollector()
    {
        SmtLogger.getMainLogger(s_logger_name).log(Level.FINEST, "-1", "Creating new FindingsCollector instance without parameters", null);
        m_name = "Findings";
    }

    @Override
    public void collect() throws SmtException
    {
        Clocker.getInstance().setStartTime("collect", "physical collect", this.getClass().toString(), "collect");
        SmtLogger.getLogger(s_logger_name, m_instanceID).log(Level.FINE, "-1", "Collecting findings data for instance %s", new Object[]{m_instanceID});
        QueriesBuilder qb = null;

        try
        {
            loadPredefinedQueries();
            // Lowercasing with Locale.ENGLISH keeps the product code's letters from changing under
            // the default locale, such as a Turkish dotless i.
            String fileName = new String("ps" + SmartuneContext.getInstance().getProductCode().toLowerCase(Locale.ENGLISH) + "_smt_collection_predefined_queries.xml");
            // Thresholds are looked up by the current thread's name, so they depend on which
            // thread calls collect.
            Hashtable thresholds = KnowledgeBaseManager.getInstance().getThresholdsByThread(Thread.currentThread().getName());
            qb = new QueriesBuilder("pw", true, false, false);
            Iterator queriesIter = m_preDefinedQueries.iterator();
            int queryID = 0;

            while (queriesIter.hasNext())
            {
                queryID++;
                List list = new ArrayList();
                PredefinedQueryDefinition qd = (PredefinedQueryDefinition) queriesIter.next();
                String query = qd.getQueryName();

                // Bind variables are numbered by position. With both kinds and two timestamp pairs
                // the order is 1=instance, 2=from, 3=to, 4=from, 5=to; with timestamps only it is
                // 1=from, 2=to, 3=from, 4=to; with the instance only it is just 1.
                if (qd.useInstanceIDParam() || qd.useTimestampParam())
                {

                    if (qd.useInstanceIDParam() && qd.useTimestampParam())
                    {
                        list.add(new BindVariable(1, m_instanceID, "String"));
                        int varOrder = 0;

                        for (int i = 0; i < qd.getNumberOfTimestamps(); i++)
                        {
                            // Adding 2 before use puts the first pair at 2 and 3, after the
                            // instance ID at 1.
                            varOrder += 2;
                            list.add(new BindVariable(varOrder, m_fromDate, "timestamp"));
                            list.add(new BindVariable(varOrder + 1, m_toDate, "timestamp"));
                        }
                    } else
                    {
                        if (qd.useInstanceIDParam() && !qd.useTimestampParam())
                            list.add(new BindVariable(1, m_instanceID, "String"));
                        else
                        {
                            // A timestamp-only definition with zero timestamps leaves an empty
                            // list here, not null.
                            int varOrder = 1;

                            for (int i = 0; i < qd.getNumberOfTimestamps(); i++)
                            {
                                list.add(new BindVariable(varOrder, m_fromDate, "timestamp"));
                                list.add(new BindVariable(varOrder + 1, m_toDate, "timestamp"));
                                varOrder += 2;
                            }
                        }
                    }
                } else list = null;  // no paramteres

                // The 1-based queryID string becomes the rowset id that storeState turns back into
                // a list index.
                qb.addPreDefinedRequest(new Integer(queryID).toString(), query, fileName, null, thresholds, list);
                SmtLogger.getLogger(s_logger_name, m_instanceID).log(Level.FINER, "-1", "Calling PW. Query: %s, Filename: %s to get findings data." +
                                                                                        " Parameters(Optional) are instance ID: %s, from date: %s, to date: %s",
                                                                                        new Object[]{query, fileName, m_instanceID, m_fromDate, m_toDate});
            }

            // With no definitions loaded, nothing is sent and m_state is left as it was, with no
            // error.
            if (!m_preDefinedQueries.isEmpty())
            {
                Document doc = qb.runRequestInFocal();
                storeState(doc);
            }

        } catch (Exception e)
        {
            SmtLogger.getLogger(s_logger_name, m_instanceID).log(Level.SEVERE, "5080043", null, new Object[]{"Findings", m_instanceID}, e);
            throw new SmtException("Exception occured while trying to collect data for instance: " + m_instanceID + ". Message is: " + e.getMessage());
        }

        qb = null;
        Clocker.getInstance().setEndTime("collect", "physical collect", this.getClass().toString(), "collect");
    }

    private void loadPredefinedQueries() throws SmtException
    {
        Clocker.getInstance().setStartTime("loadPredefinedQueries", "FindingsCollector", this.getClass().toString(), "loadPredefinedQueries");

        // The list works as a cache; a failed or empty load leaves it empty, so the next collect
        // call tries again.
        if (m_preDefinedQueries.isEmpty()) // not already loaded
        {
            String queryName = "get_collector_queries_names";
            String fileName = "ps" + SmartuneContext.getInstance().getProductCode().toLowerCase(Locale.ENGLISH) + "_smt_knowledgebase_queries.xml";
            List list = new ArrayList();
            SmtLogger.getMainLogger(s_logger_name).log(Level.FINE, "-1", "Loading Predefined Queries name for Findings collector from Knowledge Base", null);

            try
            {
                // Selects the query names stored for the "Findings" collector and the current run
                // type.
                list.add(new BindVariable(1, "Findings", "String"));
                list.add(new BindVariable(2, SmarTuneMain.getPreciseInstance().getRunType(), "String"));
                QueriesBuilder qb = new QueriesBuilder("pw", true, false, false);
                qb.addPreDefinedRequest("420", queryName, fileName, null, null, list);
                SmtLogger.getMainLogger(s_logger_name).log(Level.FINER, "-1", "Calling PW with query: %s, filename: " + fileName + ". No parameters", new Object[]{queryName});
                Document xmlDoc = qb.runRequestInFocal();
                PwRowset pwr = new PwRowset(xmlDoc.getRootElement(), s_logger_name, "");

                // Rows are read only when neither the batch nor the rowset reports an error;
                // otherwise the error is logged and the list stays empty.
                if (!pwr.hasRowsetsError() && !pwr.hasRowsetError())
                {
                    for (Iterator i = pwr.getRowIterator(); i.hasNext();)
                    {
                        Element row = (Element) i.next();
                        PredefinedQueryDefinition qn = new PredefinedQueryDefinition();
                        qn.loadFromXML(row);
                        m_preDefinedQueries.add(qn);
                    }
                } else SmtLogger.getMainLogger(s_logger_name).log(Level.SEVERE, "5080014", null, new Object[]{"Predefined queries names"});
            } catch (Exception rExcp)
            {
                SmtLogger.getMainLogger(s_logger_name).log(Level.SEVERE, "5080015", null, new Object[]{"Predefined queries names", rExcp.getMessage()});
            }
        }

        Clocker.getInstance().setEndTime("load", "KnowledgeBaseManager", this.getClass().toString(), "loadQueriesNames");
    }

    private void storeState(Document doc) throws SmtException
    {
        Clocker.getInstance().setStartTime("collect", "logical collect", this.getClass().toString(), "storeState");

        try
        {
            PwRowset mainRowset = new PwRowset(doc.getRootElement());

            // An error at the top level cannot be tied to one request, so every loaded query name,
            // joined with ", ", goes into the exception message.
            if (mainRowset.hasRowsetsError()) // error form PW
            {
                StringBuffer sb = new StringBuffer();
                Iterator iter = m_preDefinedQueries.iterator();

                while (iter.hasNext())
                {
                    PredefinedQueryDefinition pqd = (PredefinedQueryDefinition) iter.next();
                    sb.append(pqd.getQueryName() + ", ");
                }

                SmtLogger.getLogger(s_logger_name, m_instanceID).log(Level.SEVERE, "5080042", null, new Object[]{"Findings", m_instanceID});
                throw new PwErrorException("Error returned from PW, for queries: " + sb.toString() + " XML is: " + mainRowset.toString());
            } else // no errors - read rowsets
            {
                List rowsets = doc.getRootElement().getChildren("rowset");
                Iterator iter = rowsets.iterator();

                while (iter.hasNext())
                {
                    Element rowset = (Element) iter.next();
                    PwRowset rs = new PwRowset(rowset);

                    // One failing rowset stops the whole read; rows filed from earlier rowsets
                    // stay in m_state.
                    if (rs.hasRowsetsError()) // error form PW
                    {
                        String queryID = rowset.getAttributeValue("id");
                        // For example, rowset id "3" maps to index 2, the third definition added
                        // in collect. A non-numeric id throws here and ends up as an SmtException.
                        PredefinedQueryDefinition pqd = (PredefinedQueryDefinition) m_preDefinedQueries.get(new Integer(queryID).intValue() - 1);
                        SmtLogger.getLogger(s_logger_name, m_instanceID).log(Level.SEVERE, "5080042", null, new Object[]{"Findings", m_instanceID});
                        throw new PwErrorException("Error returned from PW, for query: " + pqd.getQueryName() + " XML is: " + rs.toString());
                    } else // no errors - read rows
                    {
                        List l = rowset.getChildren("row");

                        for (Iterator i = l.iterator(); i.hasNext();)
                        {
                            Element row = (Element) i.next();
                            CollectedObject co = new CollectedObject();
                            co.setObjectXML(row);
                            // The OPERATION field becomes the key for the outer table in
                            // addStateObject.
                            co.setCollectedObjectKey(co.getFieldValue("OPERATION"));
                            addStateObject(co);
                        }
                    }
                }
            }

        } catch (Exception e)
        {
            SmtLogger.getLogger(s_logger_name, m_instanceID).log(Level.SEVERE, "5080044", null, new Object[]{"Findings", m_instanceID}, e);
            throw new SmtException("Exception occured while trying to save data for instance: " + m_instanceID + ". Message is: " + e.getMessage());
        }

        Clocker.getInstance().setEndTime("collect", "logical collect", this.getClass().toString(), "storeState");
    }

    /**
     * Files a row under its OPERATION key and then its IDENTITY value. A later row with the same
     * pair replaces the earlier one. Hashtable rejects null keys, so a row with no value for
     * either field throws.
     */
    private void addStateObject(CollectedObject co)
    {
        Hashtable op;

        if (m_state.containsKey(co.getCollectedObjectKey()))
            op = (Hashtable) m_state.get(co.getCollectedObjectKey());
        else
            op = new Hashtable();

        op.put(co.getFieldValue("IDENTITY"), co);
        // Storing the inner table is needed when it was just created; for an existing key it puts
        // back the same table.
        m_state.put(co.getCollectedObjectKey(), op);
    }

    @Override
    public Hashtable getCollectedData()
    {
        // Returns the live table, not a copy, so callers see later collect runs and any changes
        // they make.
        return m_state;
    }

    @Override
    public boolean isNewDataAvailable() throws SmtException
    {
        // Findings are not tied to a job, so every call reports new data.
        SmtLogger.getLogger(s_logger_name, m_instanceID).log(Level.FINER, "-1", "Checking if new data is available: Findings have no job so always true", null);
        return true;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public String getPWJobName()
    {
        return m_PWJobName;
    }

    public void setName(String collectorName)
    {
        m_name = collectorName;
    }

    @Override
    public void setToDate(String toDate)
    {
        m_toDate = toDate;
    }

    @Override
    public void setFromDate(String fromDate)
    {
        m_fromDate = fromDate;
    }

    @Override
    public void setInstanceID(String instanceID)
    {
        m_instanceID = instanceID;
    }

    /**
     * The database ID is ignored; the queries are bound only to the instance ID and the dates.
     */
    @Override
    public void setDatabaseID(String databaseID)
    {
    }
}
