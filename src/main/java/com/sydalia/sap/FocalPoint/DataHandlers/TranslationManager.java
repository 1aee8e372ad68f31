/*
 * Translates each query of a request by passing its single queries to the translator for its data
 * source, then copies each order-by item's logical name into its physical name. The two
 * translators are static: each is created by the first constructor call that finds its data source
 * enabled in the configuration, and all later instances share it. A query that fails is marked as
 * erroneous, logged and given an error response, while the rest of the request continues.
 */
package com.sydalia.sap.FocalPoint.DataHandlers;

import com.sydalia.sap.FocalPoint.FocalPointConfig;
import com.sydalia.sap.FocalPoint.FocalPointException;
import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.shared.util.logger.Level;

import java.util.Iterator;

public class TranslationManager {
    private static PWTranslator m_PWTrans = null;
    private static SAPTranslator m_SAPTrans = null;

    public TranslationManager() throws FocalPointException {
        ISLogger.writeLogStart();

        if ((m_PWTrans == null) &&
                FocalPointConfig.getConfig().isDataSourceEnabled("PW")) {
            m_PWTrans = new PWTranslator();
        }

        if ((m_SAPTrans == null) &&
                FocalPointConfig.getConfig().isDataSourceEnabled("SAP")) {
            m_SAPTrans = new SAPTranslator();
        }

        ISLogger.writeLogEnd();
    }

    public void processRequest(ReqInfo Request) {
        ISLogger.writeLogStart();

        Iterator QueryIter = Request.GetAllQueries();
        QueryInfo Query = null;
        SingleQueryInfo SingleQuery = null;
        OrderByColumnInfo OrderBy = null;
        Iterator SingleQueryIter = null;
        char summaryLevel = ' ';

        while (QueryIter.hasNext()) {
            Query = (QueryInfo) QueryIter.next();

            // Queries already flagged as errors are skipped entirely.
            if (!Query.getIsError()) {
                try {
                    int dataSourceType = Query.getDataSourceType();
                    SingleQueryIter = Query.getAllSingleQueries();

                    // Only DATASOURCE_PW_ID goes to the PW translator, together with the query's
                    // summary level; every other data source type goes to the SAP translator.
                    if (dataSourceType == Constants.DATASOURCE_PW_ID) { // Performance Works query
                        summaryLevel = Query.getSummaryLevelStr();

                        while (SingleQueryIter.hasNext()) {
                            SingleQuery = (SingleQueryInfo) SingleQueryIter.next();
                            m_PWTrans.processSingleQuery(Query, SingleQuery,
                                summaryLevel);
                        }
                    } else { // SAP query
                        while (SingleQueryIter.hasNext()) {
                            SingleQuery = (SingleQueryInfo) SingleQueryIter.next();
                            m_SAPTrans.processSingleQuery(SingleQuery);
                        }
                    }

                    // Runs for both data sources once the single queries are translated, so each
                    // order-by item ends up with its logical name as its physical name.
                    SingleQueryIter = Query.getSingleQueryGroup()
                                           .getOrderByItemsIterator();

                    while (SingleQueryIter.hasNext()) {
                        OrderBy = (OrderByColumnInfo) SingleQueryIter.next();

                        OrderBy.setPhyName(OrderBy.getLogName());
                    }
                } catch (Exception e) {
                    // The catch is per query, so marking this one as erroneous lets the loop go on
                    // with the next query.
                    Query.setIsError(true);

                    ISLogger.writeLogString(Level.SEVERE,
                        ("Dictionary error occured for query " + Query.getDesc() +
                            "\n" + e.getMessage()));
                    // Only a FocalPointException carries an external error id; any other failure
                    // is reported as a translation error (25152).
                    QueryResponseBuilder.generateErroneousQueryResponse(Query,
                        (e instanceof FocalPointException) ? ((FocalPointException) e).getExternalErrorId() : 25152);
                }
            }
        }

        ISLogger.writeLogEnd();
    }
}
