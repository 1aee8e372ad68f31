/*
 * Turns each QueryInfo of a request into one SQL text, sends all queries not in error as one batch
 * through a QueriesBuilder, and then post-processes the XML rowsets that come back. executeQueries
 * runs three phases in order. buildSql stores a final string on each query. performPWConnection
 * registers each query with its metadata and either sends the batch remotely or runs it locally,
 * as the product config decides. analyzeResultSet then checks error codes, row counts and column
 * types. Each SELECT is assembled clause by clause, and join conditions flagged PRES are moved out
 * of WHERE into a '{pss outer ...}' FROM entry. A failure marks the affected query erroneous, or
 * every query in the list when the send fails, instead of throwing out of executeQueries.
 */
package com.sydalia.api.retriever.execution.pw;

import com.sydalia.api.retriever.FocalPoint.FocalPointException;
import com.sydalia.api.retriever.FocalPoint.TimeLogger;
import com.sydalia.api.retriever.QueryResponseBuilder;
import com.sydalia.api.retriever.RetrieverConfig;
import com.sydalia.api.retriever.RetrieverConfigurationsCache;
import com.sydalia.api.retriever.execution.AExecuter;
import com.sydalia.api.retriever.format.HolesFillerFormatInfo;
import com.sydalia.api.retriever.format.QueryFormattersInfo;
import com.sydalia.api.retriever.format.TopNFormatInfo;
import com.sydalia.api.retriever.query.ColumnInfo;
import com.sydalia.api.retriever.query.ConditionGroupInfo;
import com.sydalia.api.retriever.query.ConditionInfo;
import com.sydalia.api.retriever.query.FromInfo;
import com.sydalia.api.retriever.query.OperandInfo;
import com.sydalia.api.retriever.query.OrderByColumnInfo;
import com.sydalia.api.retriever.query.QueryInfo;
import com.sydalia.api.retriever.query.ReqInfo;
import com.sydalia.api.retriever.query.SingleQueryGroup;
import com.sydalia.api.retriever.query.SingleQueryInfo;
import com.sydalia.api.retriever.utils.constants.Constants;
import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.api.sharedutil.utilities.StringUtil;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.HoleFillingData;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Executer that talks to the pool named by getPoolName. Subclasses can override getPoolName and
 * the three protected send and receive hooks to change where the batch goes and how its XML is
 * obtained.
 */
public class PWExecuter
extends AExecuter
{

    /**
     * executing the queries
     * @param queriesList a list of QueryInfo objects to execute
     * @param req the request information
     */
    @Override
    public void executeQueries(List<?> queriesList, ReqInfo req)
    {
        // going over the list and preparing the queries for sending to the PW
        buildSql(queriesList, req);
        // sending to the PW and retrieving the results

        performPWConnection(queriesList, Constants.PW_DEFAULT_TIMEOUT, Constants.DEFAULT_SKIP_ROWS, getPoolName(), false, req);

        // analyzing the resulted values
        analyzeResultSet(queriesList);
    }

    /**
     * Connection pool name passed to the QueriesBuilder constructor; being protected, a subclass
     * can send the same SQL to another pool.
     */
    protected String getPoolName()
    {
        return "pw";
    }

    /**
     * Builds the final SQL of each query that is not already flagged as an error. A
     * FocalPointException from one query marks only that query erroneous, so the rest of the batch
     * is still built and sent.
     */
    protected void buildSql(List<?> queriesList, ReqInfo req)
    {
        // Looked up once per call from the request's product, so every query in the list is built
        // with the same bind-variable setting.
        RetrieverConfig productRetrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(req.getProductId());
        boolean useBindVariables = productRetrieverConfig.isUseBindVariables();
        Iterator<?> iter = queriesList.iterator();
        QueryInfo query = null;
        while (iter.hasNext())
        {
            query = (QueryInfo) iter.next();
            // Queries already in error get no SQL; performPWConnection and analyzeResultSet skip
            // them by the same flag.
            if (query.getIsError())
                continue;
            try
            {
                buildSQLForQuery(query, useBindVariables);
            }
            catch (FocalPointException fpex)
            {
                QueryResponseBuilder.generateErroneousQueryResponse(query);
            }
        }
    }

    /**
     * Joins the SQL of every single query in the group, placing the group relation between them,
     * appends the group's ORDER BY, and stores the result as the text later sent for this query.
     * Example: single queries A and B with relation R give 'A R B'. Each single query's bind
     * variables are added to the query right after its SQL is appended, so they are collected in
     * the same order as the texts.
     */
    private void buildSQLForQuery(QueryInfo query, boolean useBindVariables)
            throws FocalPointException
    {
        Iterator<?> singleQueriesIterator =
                query.getSingleQueryGroup().getSingleQueryItemsIterator();
        String relation =
                query.getSingleQueryGroup().getRelation();
        // now we will build the SQL string that will be sent to the PW
        String sql = null; // the single query sql string
        StringBuffer finalsql = new StringBuffer(); // the sql to the DB
        SingleQueryInfo singleQueryInfo = null;

        while (singleQueriesIterator.hasNext())
        {
            singleQueryInfo =
                    (SingleQueryInfo) singleQueriesIterator.next();
            // Builds the single query's SQL, or reuses it if already built; this throws when no
            // selected column is used.
            sql =
                    buildSQLForSingleQuery(singleQueryInfo, useBindVariables);
            finalsql.append(sql);

            // collect the bind variables of the single query into the query info
            query.addBindVariables(singleQueryInfo.getBindVariablesList());
            // The relation goes only between items, so nothing trails the last single query.
            if (singleQueriesIterator.hasNext())
            {
                finalsql.append(" ").append(relation).append(" ");
            }
        }
        // we also need to deal with the order by statement check what columns should go
        // into it adn what columns should be used
        Iterator<?> orderByIterator =
                query.getSingleQueryGroup().getOrderByItemsIterator();
        String ascOrDesc = null;
        OrderByColumnInfo orderby;
        // The ORDER BY keyword is written only before the first used item; if no item is used, the
        // clause is left out entirely.
        boolean isFirstAppearence = true;
        if (orderByIterator.hasNext())
        {
            while (orderByIterator.hasNext())
            {
                orderby =
                        (OrderByColumnInfo) orderByIterator.next();
                if (orderby.getIsUsed())
                {
                    if (isFirstAppearence)
                    {
                        isFirstAppearence = false;

                        finalsql.append("\n");
                        finalsql.append(" ORDER BY ");
                    }

                    ascOrDesc = orderby.getOrderString();
                    // An item without a physical name adds no text but can still lead to a
                    // separator below.
                    if (orderby.getFullPhysicalName() != null)
                    {
                        finalsql.append(orderby.getFullPhysicalName())
                                .append(" ");
                        if (ascOrDesc != null)
                        {
                            finalsql.append(ascOrDesc);
                        }
                    }
                    // The comma is written whenever more items follow, even when those later items
                    // are unused, which can leave a trailing ',\n' that is trimmed below.
                    if (orderByIterator.hasNext())
                    {
                        finalsql.append(",")
                                .append("\n");
                    }
                }
            }
        }
        // Removes the comma of a trailing ',\n' while keeping the newline, then removes a bare
        // trailing comma. Example: 'ORDER BY a X,\n' becomes 'ORDER BY a X\n'.
        if(finalsql.toString().endsWith(",\n"))
            finalsql = finalsql.deleteCharAt(finalsql.length()-2);
        if(finalsql.toString().endsWith(","))
            finalsql = finalsql.deleteCharAt(finalsql.length()-1);

        // performPWConnection later reads this text back with getstrDataSourceFinalString.
        query.setstrDataSourceFinalString(finalsql.toString());
    }

    /**
     * Same assembly as buildSQLForQuery, but for a group nested as an inline query in a FROM item.
     * The text is cached on the group itself, and no bind variables are collected here. Callers
     * read the group's bind variable list after this returns, and they wrap or extend the returned
     * buffer.
     */
    private StringBuffer buildSQLFromSingleQueryGroup(SingleQueryGroup singleQueryGroup, boolean useBindVariables)
            throws FocalPointException
    {
        // A group that is already built returns a new buffer holding the cached text. Callers that
        // insert into it or append to it therefore leave the stored SQL unchanged.
        if (singleQueryGroup.isBuilt())
        {
            return new StringBuffer(singleQueryGroup.getFinalSql());
        }

        Iterator<?> singleQueriesIterator = singleQueryGroup.getSingleQueryItemsIterator();
        String relation = singleQueryGroup.getRelation();
        // now we will build the SQL string that will be sent to the PW
        StringBuffer finalSql = new StringBuffer(); // the sql to the DB
        SingleQueryInfo singleQuery;
        String sql; // the single query sql string

        while (singleQueriesIterator.hasNext())
        {
            singleQuery = (SingleQueryInfo) singleQueriesIterator.next();
            sql = buildSQLForSingleQuery(singleQuery, useBindVariables);
            finalSql.append(sql);
            if (singleQueriesIterator.hasNext())
            {
                finalSql.append(" ").append(relation).append(" ");
            }
        }
        // we also need to deal with the order by statement check what columns should go
        // into it adn what columns should be used
        Iterator<?> orderByIterator = singleQueryGroup.getOrderByItemsIterator();
        String  ascOrDesc;
        OrderByColumnInfo orderby;
        boolean isFirstAppearence = true;
        
        if (orderByIterator.hasNext())
        {
            while (orderByIterator.hasNext())
            {
                orderby = (OrderByColumnInfo) orderByIterator.next();
                if (orderby.getIsUsed())
                {
                    if(isFirstAppearence)
                    {
                        finalSql.append("\n");
                        finalSql.append(" ORDER BY ");
                        isFirstAppearence = false;
                    }
                    ascOrDesc = orderby.getOrderString();
                    if (orderby.getFullPhysicalName() != null)
                    {
                        finalSql.append(orderby.getFullPhysicalName()).append(" ");
                        if (ascOrDesc != null)
                        {
                            finalSql.append(ascOrDesc);
                        }
                    }
                    if (orderByIterator.hasNext())
                    {
                        finalSql.append(",").append("\n");
                    }
                }
            }
        }
        // Same trailing-comma trimming as in buildSQLForQuery, for the case where later ORDER BY
        // items were unused.
        if(finalSql.toString().endsWith(",\n"))
            finalSql = finalSql.deleteCharAt(finalSql.length()-2);
        if(finalSql.toString().endsWith(","))
            finalSql = finalSql.deleteCharAt(finalSql.length()-1);

        // Cached before returning, so a second reference to the same inline group reuses this text
        // instead of building it again.
        singleQueryGroup.setFinalSql(finalSql.toString());

        return finalSql;// return finalSql to be used in nested queries
    }

    /**
     * Builds one SELECT statement and caches it on the single query. The order of clauses in the
     * text is SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER BY. The clause handlers are called in a
     * different order, because WHERE must be processed before FROM is written.
     */
    private String buildSQLForSingleQuery(SingleQueryInfo singleQuery, boolean useBindVariables)
            throws FocalPointException
    {
        // A cached statement returns before any clause handler runs, so no bind variables are
        // registered a second time.
        if (singleQuery.isBuilt())
        {
            return singleQuery.getFinalSql();
        }

        boolean isUsed = false;

        StringBuilder finalSqlSbf = new StringBuilder();

        // SELECT clause:
        isUsed = handleSelectClauseSql(finalSqlSbf, singleQuery, isUsed);

        if (!isUsed)
        {
            // This propagates up to buildSql, which then marks the whole enclosing query
            // erroneous.
            throw new FocalPointException(9020101);
        }

        StringBuilder pssFrom = new StringBuilder();
        StringBuilder pssWhere = new StringBuilder();

        // The WHERE text goes into pssWhere before FROM is written, because join conditions change
        // the FROM items. They flag the items to be ignored and fill their outer-join strings, and
        // handleFromClauseSql reads both.
        List<BindVariable> whereClauseBindVariablesList = preHandleWhereClauseSql(singleQuery, pssFrom, pssWhere, useBindVariables);

        // FROM clause
        isUsed = handleFromClauseSql(finalSqlSbf, singleQuery, useBindVariables, isUsed);

        isUsed = false;

        // WHERE clause
        postHandleWhereClauseSql(finalSqlSbf, singleQuery, pssWhere, whereClauseBindVariablesList);

        // GROUP BY clause:
        handleGroupByClauseSql(finalSqlSbf, singleQuery, isUsed);

        // HAVING clause:
        handleHavingClauseSql(finalSqlSbf, singleQuery, useBindVariables);

        // ORDER BY clause
        handleOrderByClauseSql(finalSqlSbf, singleQuery);

        // Trims a trailing comma left by handleOrderByClauseSql, which adds ',\n' after a named
        // item whenever more items follow, even if those are unused.
        if(finalSqlSbf.toString().endsWith(",\n"))
            finalSqlSbf = finalSqlSbf.deleteCharAt(finalSqlSbf.length()-2);
        if(finalSqlSbf.toString().endsWith(","))
            finalSqlSbf = finalSqlSbf.deleteCharAt(finalSqlSbf.length()-1);

        String finalSql = finalSqlSbf.toString();
        singleQuery.setFinalSql(finalSql);
        return finalSql;
    }

    /**
     * Registers one query's SQL and metadata under the query id. The collected bind values are
     * passed only when the product config enables bind variables, which is the same setting
     * buildSql used when rendering the conditions.
     */
    public void addFreeQuery(QueriesBuilder queryBuilder, QueryInfo query, String sqlStr, MetaDataBuilder metaData, RetrieverConfig productRetrieverConfig)
    {
        if (productRetrieverConfig.isUseBindVariables())
        {
            queryBuilder.addFreeQuery(query.getId(), sqlStr, metaData, query.getBindVariablesList());
        }
        else {
            queryBuilder.addFreeQuery(query.getId(), sqlStr, metaData);
        }
    }

    /**
     * Collects every query that is not in error into one QueriesBuilder and makes a single send.
     * The response rowsets are then attached to queries by id. When every query is already in
     * error, nothing is sent and setResponsesInQueries is not called. Any exception while
     * building, sending or reading the response marks every query in the list erroneous and is not
     * rethrown.
     */
    private void performPWConnection(List<?> queriesList,
                                     int timeOut,
                                     int skipRows,
                                     String connPool,
                                     boolean singlConn,
                                     ReqInfo req)
    {
        Document dbResponse = null;
        try
        {
            QueriesBuilder queryBuilder = new QueriesBuilder(connPool, singlConn, false, true);

            QueryInfo query;
            boolean toSendToPW = false;

            // Read per request product to choose bind-variable registration, performance logging,
            // and remote versus local execution.
            RetrieverConfig productRetrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(req.getProductId());

            Iterator<?> iter = queriesList.iterator();
            while (iter.hasNext())
            {
                query = (QueryInfo) iter.next();
                if (!query.getIsError())
                {
                    toSendToPW = true;
                    // This is null unless the query has a 'holes' formatter of data type 1 on a
                    // used column of its top single query.
                    HoleFillingData pwHoleFillingData = buildPWHoleFillingData(req, query);
                    // skipRows and timeOut are the same for every query in the batch;
                    // executeQueries passes the Constants defaults.
                    MetaDataBuilder metaData = getMetaData(query, pwHoleFillingData, skipRows, timeOut);
                    String sqlStr = query.getstrDataSourceFinalString();

                    Logger.finer("The query (id= " + query.getId() + ") to be sent to the PW is:" + "\n" + sqlStr, null);

                    addFreeQuery(queryBuilder, query, sqlStr, metaData, productRetrieverConfig);
                }
            }
            if (toSendToPW)
            {
                // id pairs TimeLogger.start with its matching end call, and stays 0 when
                // performance logging is off.
                int id = 0;

                ClientData cd = null;
                if (productRetrieverConfig.isNeedsPerformanceLog())
                    id = TimeLogger.start();

                //send to PW or send to Focal and get the result
                if (productRetrieverConfig.isNeedsRemoteExecution()) {
                    // Remote mode returns a ClientData, and its XML is read only after the timer
                    // has stopped. Local mode returns the Document directly inside the timed span.
                    cd = sendRequestToPW(queryBuilder);
                } else {
                    dbResponse = runRequestInFocal(queryBuilder);
                }
                if (productRetrieverConfig.isNeedsPerformanceLog())
                    TimeLogger.end(id, "Infra PW   : ", req.m_performanceStr);

                if (productRetrieverConfig.isNeedsRemoteExecution())
                    dbResponse = getReturnedXml(cd);

                // A null Document makes getRootElement throw here. The catch below then gives
                // every query an erroneous response.
                setResponsesInQueries(queriesList, false, dbResponse);
            }
        }
        catch (Exception e)
        {
            // The warning carries the request id, plus the request's SQL texts as prepared by
            // PWExecutionUtils.
            Logger.warning("9020602",
                           new Object[] {Integer.toString(req.getReqId())},
                           PWExecutionUtils.prepareRequestSqlsLogArray(req));

            setResponsesInQueries(queriesList, true, null);
        }
        // Runs on both paths; dbResponse is still null when the send failed or nothing was sent.
        Logger.finer("The xml result from the PW:\n", new Object[] {dbResponse});
    }

    /**
     * topN stays -1 when the query has no 'topN' formatter, and is passed to MetaDataBuilder as
     * is. The constructor that takes hole-filling data is used only when buildPWHoleFillingData
     * returned some.
     */
    private MetaDataBuilder getMetaData(QueryInfo query, HoleFillingData pwHoleFillingData, int skipRows, int timeOut)
    {
        int topN = -1;

        QueryFormattersInfo formattersInfo = query.getQueryFormatters();
        TopNFormatInfo topNFormatInfo = (TopNFormatInfo) formattersInfo.getFormatInfo("topN");

        if (topNFormatInfo != null)
            topN = topNFormatInfo.getTopN();

        MetaDataBuilder metaData;
        if (pwHoleFillingData != null)
            metaData = new MetaDataBuilder(topN, skipRows, timeOut, pwHoleFillingData);
        else
            metaData = new MetaDataBuilder(topN, skipRows, timeOut);

        return metaData;
    }

    /**
     * Create the fill values hash
     */
    private HashMap<String, String> fillValues(SingleQueryInfo topQuery, HolesFillerFormatInfo holesFillerInfo)
    {
        // Maps each used select column's alias, apart from the hole column itself, to the value
        // put into filled rows. Constants keep their physical text and all other columns get
        // 'N/A'. Duplicated fields are applied last and overwrite any alias they match. Example:
        // hole column D, constant C whose physical name is 'X', and a plain column S give {C='X',
        // S='N/A'}. A duplicated entry for S with fill value '0' then turns S into '0'.
        HashMap<String, String> fillValuesTable = new HashMap<String, String>();

        Collection<?> selectedFields = topQuery.getSelectedItems().values();
        Iterator<?> itr = selectedFields.iterator();
        ColumnInfo columnInfo = null;

        while (itr.hasNext())
        {
            columnInfo = (ColumnInfo)itr.next();
            // The hole column is excluded by comparing its logical name, while the map key is the
            // alias.
            if(columnInfo.getIsUsed() && !columnInfo.getLogName().equals(holesFillerInfo.getColumnName()))
            {
                if(columnInfo.isConstant())
                {
                    fillValuesTable.put(columnInfo.getAlias(),columnInfo.getPhyName());
                }
                else
                {
                    fillValuesTable.put(columnInfo.getAlias(),"N/A");
                }
            }
        }

        ArrayList<?> columns = holesFillerInfo.getDuplicatedFields();
        String[] tmp = null;

        // Each entry is a String array, read at the COLUMN_NAME_INDEX and COLUMN_FILL_VALUE_INDEX
        // positions.
        for(int j = 0;j<columns.size(); j++)
        {
            tmp = (String[])columns.get(j);
            fillValuesTable.put(
              tmp[HolesFillerFormatInfo.COLUMN_NAME_INDEX],
              tmp[HolesFillerFormatInfo.COLUMN_FILL_VALUE_INDEX]);
        }

        return fillValuesTable;
    }

    /**
     * Returns null, meaning no hole filling is requested, unless all three conditions hold. There
     * is a 'holes' formatter, its data type is 1, and the top single query selects that column and
     * marks it used.
     */
    private HoleFillingData buildPWHoleFillingData(ReqInfo req, QueryInfo query)
    {
        HoleFillingData pwHoleFillingData = null;

        QueryFormattersInfo formattersInfo = query.getQueryFormatters();
        if (!formattersInfo.containsFormatter("holes"))
        {
            return pwHoleFillingData;
        }

        HolesFillerFormatInfo holesFillerInfo = (HolesFillerFormatInfo) formattersInfo.getFormatInfo("holes");
        // hole filling is done by the PW for date columns only
        if (holesFillerInfo.getDataType() != 1)
        {
            return pwHoleFillingData;
        }

        // Only the top single query is consulted; updateDataType likewise reads column types from
        // its select list.
        SingleQueryInfo topQuery = query.getTopSingleQuery();

        ColumnInfo topColumn = topQuery.getSelectColumnByName(holesFillerInfo.getColumnName());

        if ((topColumn == null) || (!topColumn.getIsUsed()))
        {
            return pwHoleFillingData;
        }

        HashMap<String, String> fillValues = fillValues(topQuery, holesFillerInfo);

        pwHoleFillingData = holeFillingData(holesFillerInfo, req, fillValues);

        return pwHoleFillingData;
    }

    /**
     * Prepares hole filling information for Pw
     * @param holesFillerInfo
     * @param req
     * @param fillValuesTable
     * @return
     */
    private HoleFillingData holeFillingData(HolesFillerFormatInfo holesFillerInfo,
                                            ReqInfo req,
                                            HashMap<String, String> fillValuesTable)
    {
        // getDateSummaryLevel is called twice with the same product id, once for this log text and
        // once for the data object. Both give the STEP between filled values.
        String msg =
            "Using PW Holes Filling Mechanism (for Date only):\n" +
            " FROM  : " + holesFillerInfo.getMinValue() + "\n" +
            " TO    : " + holesFillerInfo.getMaxValue() + "\n" +
            " STEP  : " + holesFillerInfo.getDateSummaryLevel(req.getProductId()) + "\n" +
            " COLUMN: " + holesFillerInfo.getColumnName() + "\n" +
            " FILL-VALUE: " + fillValuesTable.toString();

        Logger.finest(msg, null);

        // Bundles the range, step, column name and fill-value map into the object that
        // MetaDataBuilder receives.
        return new HoleFillingData(holesFillerInfo.getMinValue(),
                                   holesFillerInfo.getMaxValue(),
                                   holesFillerInfo.getDateSummaryLevel(req.getProductId()),
                                   holesFillerInfo.getColumnName(),
                                   fillValuesTable);
    }


    /**
     * The three protected hooks below wrap the QueriesBuilder and ClientData calls. Their
     * exceptions pass through to the catch in performPWConnection.
     */
    protected ClientData sendRequestToPW(QueriesBuilder queryBuilder)
            throws Exception
    {
        return queryBuilder.sendRequestToPW();
    }

    protected Document runRequestInFocal(QueriesBuilder queryBuilder)
            throws Exception
    {
        return queryBuilder.runRequestInFocal();
    }

    protected Document getReturnedXml(ClientData clientData)
            throws Exception
    {
        return clientData.getReturnedXml();
    }

    /**
     * In error mode every query in the list gets an erroneous response, including queries already
     * in error. Otherwise each 'rowset' child of the root goes to the first query whose id equals
     * its 'id' attribute, ignoring case. A rowset with no matching query is dropped, and a query
     * with no rowset is left untouched by this call.
     */
    private void setResponsesInQueries(List<?> queriesList,
                                       boolean fromException,
                                       Document dbResponseDoc)
    {
        if (fromException)
        {
            Iterator<?> iter = queriesList.iterator();
            QueryInfo query;
            while (iter.hasNext())
            {
                query = (QueryInfo) iter.next();
                QueryResponseBuilder.generateErroneousQueryResponse(query);
            }
        }
        else
        {
            Element elem = dbResponseDoc.getRootElement();
            // Matching is a linear scan of the query list for each rowset, so the work grows with
            // rowsets times queries.
            List<?> children = elem.getChildren("rowset");
            Element currElem;
            String id;
            for (int i = 0; i < children.size(); i++)
            {
                currElem = (Element) children.get(i);
                id = currElem.getAttributeValue("id");

                // for each element in the result set
                // go over every request list element
                // and locate the correct one
                Iterator<?> iter = queriesList.iterator();
                QueryInfo query;
                while (iter.hasNext())
                {
                    query = (QueryInfo) iter.next();
                    if (query.getId().equalsIgnoreCase(id))
                    {
                        // break stops at the first match, so if two queries shared an id, only the
                        // earlier one would get the rowset.
                        query.setResultSet(currElem);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends the conditions of the iterator to the where buffer, joined by the given relation.
     * Condition groups are handled recursively inside brackets.
     */
    private void handleConditionClause(SingleQueryInfo singleQuery,
                                       StringBuilder pssFromSbf,
                                       StringBuilder pssWhereSbf,
                                       Iterator<?> conditionsIterator,
                                       String complexRelation,

                                       boolean useBindVariables) // Bind Variables
            throws FocalPointException
    {
        // The relation is written before each condition after the first, and only when the buffer
        // already has text. Example: if the first condition is a join, which writes nothing here,
        // the second condition 'x = ?' starts without a relation.
        boolean isFirstCondition = true;

        while (conditionsIterator.hasNext())
        {
            if ((!isFirstCondition) && (pssWhereSbf.length() > 0))
            {
                pssWhereSbf.append(" ").append(complexRelation).append(" ");
            }

            ConditionInfo condition = null;
            ConditionGroupInfo conditionGroup = null;

            // A. infiltrate into the list of Conditions and ConditionGroups:
            Object obj;
            // Each item is either a ConditionInfo or a ConditionGroupInfo; any other object fails
            // the cast.
            if ((obj = conditionsIterator.next()) instanceof ConditionInfo)
            {
                condition = (ConditionInfo) obj;
                adjustToPRES(singleQuery, condition, pssFromSbf, pssWhereSbf, useBindVariables);
            }
            else
            {
                conditionGroup = (ConditionGroupInfo) obj;

                // A group recurses with its own relation inside brackets, writing into the same
                // where and from buffers. Its first inner condition gets no relation, because
                // isFirstCondition is local to each call.
                pssWhereSbf.append("(");
                handleConditionClause(singleQuery,
                                      pssFromSbf,
                                      pssWhereSbf,
                                      conditionGroup.getConditionsIterator(false),
                                      conditionGroup.getGroupRelation(),
                                      useBindVariables);
                pssWhereSbf.append(")");
            }

            //
            // Remove ending after handling each condition
            //
            if (pssWhereSbf.length() > 0)
            {
                while (StringUtil.deleteEnding(pssWhereSbf, " "));

                // Cleans up after a condition that wrote nothing. Example: 'x = ?\n  AND  ' loses
                // its trailing spaces, then ' AND', then the space left over, which gives 'x =
                // ?\n'. Because that already ends in a newline, none is added.
                boolean deletedAndOperator = StringUtil.deleteEnding(pssWhereSbf, " AND");
                if (deletedAndOperator)
                {
                    while (StringUtil.deleteEnding(pssWhereSbf, " "));
                }

                // Each rendered condition ends in one newline, which later WHERE and HAVING
                // trimming removes from the end.
                if (!pssWhereSbf.toString().endsWith("\n"))
                {
                    pssWhereSbf.append("\n");
                }
            }

            isFirstCondition = false;
        }
    }

    /**
     * Maps a JDBC type code to the internal data type: 1 = date, 2 = string, 3 = numeric
     */
    private int getDataType(int num)
    {
        // Example: code 12 gives 2, code 4 gives 3, code 93 gives 1, and an unlisted code such as
        // 16 falls through to 2, so unknown types are treated as strings.
        int rc = 0;
        if (num == 1 || num == -1 || num == 12 || num == -9) // CHAR, LONGVARCHAR, VARCHAR, NVARCHAR
            rc = 2;
        else if ((num >= 2 && num <= 8) || (num <= -5 && num >= -6)) // NUMERIC..DOUBLE, BIGINT, TINYINT
            rc = 3;
        else if (num >= 91 && num <= 93) //java.sql.Date, java.sql.Time , java.sql.Timestamp
            rc = 1;
        else
            rc = 2;
        return rc;
    }

    /**
     * For each query that came back without error, zero affected rows writes a no-data code into
     * the result's error/code element. That code is not '0', so hasErrors on the result now
     * reports true. Otherwise the top query's column data types are set from the first row, and
     * numeric values may then be rounded.
     */
    private void analyzeResultSet(List<?> queriesList)
    {
        // for every query sent in the query list
        Iterator<?> iter = queriesList.iterator();
        QueryInfo query;
        while (iter.hasNext())
        {
            query = (QueryInfo) iter.next();
            if (query.getIsError())
                continue;
            Element result = query.getResultSet();
            Logger.finest("analyzeResultSet", new Object[] {result});

            // test if there is an error and/or an empty result set
            // if there are errors in the result
            // continue to the next result
            if (hasErrors(result))
            {
                continue;
            }
            // if there were no affected rows in the resultset
            if (!hasAnyAffectedRows(result))
            {
                // retrieve the error code string for NO_DATA_FOUND_ERROR_CODE from the params
                // or fall back to the default no data code
                String errorCode = null;
                // A per-query 'NO_DATA_FOUND_ERROR_CODE' param overrides the default; a missing
                // map or key falls back to '110'.
                HashMap<String, String> queryParms = query.getParams();
                if(queryParms!=null)
                	errorCode = queryParms.get("NO_DATA_FOUND_ERROR_CODE");
                // say no data general error
                if (errorCode == null)
                {
                    // set internal error
                    errorCode = "110";
                }
                // set error code in xml
                Element errorCodeElement =
                        result.getChild("error").getChild("code");
                // hasErrors returned false just above, which means both the error and code
                // children exist here.
                errorCodeElement.setText(errorCode);
            }
            else
            {
                // set the correct data types
                Element lowestElement = result.getChild("row");
                // Only the first row is used to type the columns. A result that reports affected
                // rows but has no row element is turned into an erroneous response.
                if(lowestElement==null)
                {
                    QueryResponseBuilder.generateErroneousQueryResponse(query);
                    continue;
                }

                // go over the nodes in the xml
                List<?> columnslist = lowestElement.getChildren();
                updateDataType(columnslist,query);

                // Rounding follows the product config of the query itself, which
                // isResultRoundNeeded reads through the query's product id.
                if(isResultRoundNeeded(query))
                    roundResult(query.getResultSet());
            }
        }
    }

    /**
     * Each child element of the row is matched by element name against the top single query's
     * selected items map. Its 'type' attribute code is then mapped through getDataType, so
     * type='93' sets data type 1. An element with no matching column marks the query erroneous and
     * stops the loop. Types already set for earlier columns are kept.
     */
    private void updateDataType(List<?> columnslist,QueryInfo query)
    {
        SingleQueryInfo sqi = query.getTopSingleQuery();
        HashMap<?,?> selects = sqi.getSelectedItems();      
        
        for (int index = 0; columnslist.size() > index; index++)
        {
            Element currElem = (Element) columnslist.get(index);
            // extract the current type from the attribute
            Integer currType = new Integer(currElem.getAttributeValue("type"));
            ColumnInfo singlecol = (ColumnInfo)selects.get(currElem.getName());
            if(singlecol == null)
            {
                QueryResponseBuilder.generateErroneousQueryResponse(query);
                break;
            }
            else
                singlecol.setDataType(getDataType(currType.intValue()));
        }  
    }
    
	/**
	 * Reads the round-result flag from the product config of the query, not of the request.
	 */
	private boolean isResultRoundNeeded(QueryInfo query) 
	{
		RetrieverConfig productRetrieverConfig = RetrieverConfigurationsCache.getRetrieverConfig(query.getProductId());
		return productRetrieverConfig.isNeedsRoundResult();
	}

    /**
     * test if there is an error in the provided xml result
     * @param result the xml result for some query
     */
    public static boolean hasErrors(Element result)
    {
        // test if there are any error elements in the query
        if(result == null)
            return true;
        // A missing error or code child throws NullPointerException inside the chain, and catching
        // it counts a malformed result as an error. Only the text '0' means success.
        try
        {
            Element errorElement = result.getChild("error").getChild("code");
            return !errorElement.getText().equalsIgnoreCase("0");
        }
        catch (NullPointerException e)
        {
            return true;
        }
    }

    /**
     * test if there were affected rows in the xml parameter
     * @param result the xml result for some query
     */
    public static boolean hasAnyAffectedRows(Element result)
    {
        // Any text other than exactly '0' counts as rows present; the value is compared as text
        // and never parsed as a number.
        return !result.getChild("rowset-info").getChild("affected-rows").
               getText().equalsIgnoreCase("0");
    }

    /**
     * Adjust condition obtained from focal point to PRES suitable
     *
     * @param singleQueryInfo SingleQueryInfo
     * @param condition ConditionInfo
     * @param tempFrom StringBuilder
     * @param tempWhere StringBuilder
     * @param useBindVariables boolean
     * @throws FocalPointException
     */
    void adjustToPRES(SingleQueryInfo singleQueryInfo,
                      ConditionInfo condition,
                      StringBuilder tempFrom,
                      StringBuilder tempWhere,
                      boolean useBindVariables)
            throws FocalPointException
    {
        // A PRES condition is a join: it writes nothing to tempWhere and is stored on a FromInfo
        // instead. Any other condition is written to tempWhere, where the right operand may first
        // become bind placeholders.
        String operation = condition.getOperation();
        OperandInfo leftOperand = condition.getLeftOperand();
        OperandInfo rightOperand = condition.getRightOperand();

        String leftConditionStr = leftOperand.getFullPhysicalName();
        String rightConditionStr = rightOperand.getFullPhysicalName();

        String leftTablename = leftOperand.getSource();
        String rightTablename = rightOperand.getSource();

        List<BindVariable> leftBindVariablesList = new ArrayList<BindVariable>();
        List<BindVariable> rightBindVariablesList = new ArrayList<BindVariable>();

        // case .A join operation
        if (condition.isPRES())
        {
            // mark both the relevant tables in the joins as ignored:
            markFromItems(singleQueryInfo, leftTablename, rightTablename);

            // markFromItems has already thrown if either table is missing from the FROM items, so
            // this lookup and the one for the right table find an item.
            FromInfo from = (FromInfo) singleQueryInfo.getFromItems().get(leftTablename);

            StringBuffer sbf1 = new StringBuffer();
            StringBuffer sbf2 = new StringBuffer();

            // An inline query is built, or reused, and wrapped as '"( sql) name"'. Its bind
            // variables are held back until the join is recorded. A plain table gives 'source
            // name', plus the hint if there is one; source T, name t and hint H give 'T t H'.
            if (from.isQuery())
            {
                SingleQueryGroup leftFromSingleQueryGroup = from.getInLineQuery();
                sbf1 = buildSQLFromSingleQueryGroup(from.getInLineQuery(), useBindVariables);
                leftBindVariablesList.addAll(leftFromSingleQueryGroup.getBindVariablesList());

                sbf1.insert(0, "\"( ");// start pad for alias
                sbf1.append(")").append(" ").append(from.getQueryName() + "\"");// to be supported ?
            }
            else
            {
                sbf1.append(from.getSourceName()).append(" ").append(from.getQueryName());

                if (from.getTableHint() != null)
                    sbf1.append(" ").append(from.getTableHint());
            }

            // from is now the right-hand item. Both branches below call appendToOuterStr and
            // addItemToFrom on it, so the join text is stored on the right table's FromInfo.
            from = (FromInfo) singleQueryInfo.getFromItems().get(rightTablename);

            if (from.isQuery())
            {
                SingleQueryGroup rightFromSingleQueryGroup = from.getInLineQuery();
                sbf2 = buildSQLFromSingleQueryGroup(rightFromSingleQueryGroup, useBindVariables);
                rightBindVariablesList.addAll(rightFromSingleQueryGroup.getBindVariablesList());
                sbf2.insert(0, "\"( ");// start pad for alias
                sbf2.append(")").append(" ").append(from.getQueryName()).append("\"");// to be supported ?
            }
            else
            {
                sbf2.append(from.getSourceName()).append(" ").append(from.getQueryName());

                if (from.getTableHint() != null)
                    sbf2.append(" ").append(from.getTableHint());
            }

            // For a left outer join the condition is written right operand first, and the right
            // text sbf2 is passed before sbf1, matching the major and minor order in the log.
            if (PWExecutionUtils.isLeftOuterJoinOperation(operation))
            {
                Logger.finest("the major: " + sbf2.toString() + "\n" +
                              "the minor: " + sbf1.toString(), null);

                // get the join operation in the PWS format:
                String outerJoinCondition = PWExecutionUtils.getOuterJoinCondition(operation);

                boolean wasAppend =
                from.appendToOuterStr(leftTablename, rightTablename,
                                      rightConditionStr + outerJoinCondition + leftConditionStr,
                                      sbf2.toString(), sbf1.toString());

                singleQueryInfo.addItemToFrom(from);

                // Bind variables are added only when appendToOuterStr reports that it appended the
                // text. They go in the same right-then-left order as the texts it received.
                if (wasAppend)
                {
                    singleQueryInfo.addBindVariables(rightBindVariablesList);
                    singleQueryInfo.addBindVariables(leftBindVariablesList);
                }

            }
            else
            {
                // set the operation sign
                String outerJoinCondition = PWExecutionUtils.getOuterJoinCondition(operation);

                // add the join condition to the from object
                from.appendToOuterStr(rightTablename, leftTablename,

                                      leftConditionStr + outerJoinCondition + rightConditionStr,

                                      sbf1.toString(), sbf2.toString());

                singleQueryInfo.addItemToFrom(from);

                // In this branch the condition and texts are passed left first. The variables are
                // added left then right without checking whether appendToOuterStr appended
                // anything.
                singleQueryInfo.addBindVariables(leftBindVariablesList);
                singleQueryInfo.addBindVariables(rightBindVariablesList);
            }
        }
        // case. not a join operation
        else
        {
            // CASE where right condition is a bind variable:
            // I. Determine the "operation" is a LIST operation or not:
            boolean isLike = false;

            // Placeholders replace the right operand only while this single query is not yet
            // built, so its variables are registered once.
            if (!singleQueryInfo.isBuilt())
            {
                if (PWExecutionUtils.isBindVariableCase(rightOperand, rightConditionStr, useBindVariables))
                {
                    // A list operation takes its placeholder text from addListOfBindVariables. Any
                    // other operation registers one variable and writes a single '?'.
                    if (PWExecutionUtils.isOperandListValue(operation))
                        rightConditionStr =
                                PWExecutionUtils.addListOfBindVariables(singleQueryInfo,
                                                                        rightOperand);
                    else
                    {
                        PWExecutionUtils.addBindVariable(singleQueryInfo, rightOperand);
                        rightConditionStr = "?";
                    }
                }
            }

            // the case of multi condition
            if (leftOperand.isSimple() &&
                rightOperand.isSimple() &&
                (operation.equalsIgnoreCase("like") ||
                 operation.equalsIgnoreCase("not like")))
            {

                // LIKE is split on the comma-separated right values only when both operands are
                // simple.
                isLike = true;
            }

            // build the condition itself
            if (isLike)
            {
                // Example: x like with right text 'a%','b%' gives (x like 'a%' or x like 'b%').
                // With not like the parts are joined by and, so none of the values may match. A
                // single value gets no brackets.
                StringTokenizer st = new StringTokenizer(rightConditionStr, ",");
                boolean bMulti = st.countTokens() > 1;

                if (bMulti)
                {
                    tempWhere.append("(");
                }
                while (st.hasMoreTokens())
                {
                    tempWhere.append(leftConditionStr);
                    tempWhere.append(" ");
                    tempWhere.append(operation);
                    tempWhere.append(" ");
                    tempWhere.append(st.nextToken());

                    if (st.hasMoreTokens())
                        if (operation.equalsIgnoreCase("not like"))
                        {
                            tempWhere.append(" and ");
                        }
                        else
                        {
                            tempWhere.append(" or ");
                        }
                }

                if (bMulti)
                {
                    tempWhere.append(")");
                }

            }
            else
            {
                // A side whose operand is not simple is left out. With both sides non-simple, the
                // text is just the operator between two spaces.
                if (leftOperand.isSimple())
                {
                    tempWhere.append(leftConditionStr);
                }

                tempWhere.append(" ");
                tempWhere.append(operation);
                tempWhere.append(" ");

                if (rightOperand.isSimple())
                {
                    tempWhere.append(rightConditionStr);
                }
            }
        }
    }

    /**
     * Sets the ignore flag on both tables. When a table is absent, it logs a warning naming that
     * table and throws, and buildSql then marks the query erroneous. The first table is flagged
     * before the second is checked, so a failure on the second leaves the first flagged.
     */
    private void markFromItems(SingleQueryInfo sqi, String table1, String table2)
            throws FocalPointException
    {
        Map<?,?> fromItemsMap = sqi.getFromItems();

        FromInfo from;
        if ((from = (FromInfo) fromItemsMap.get(table1)) != null)
        {
            from.setIgnoreBecausePRES(true);

            if ((from = (FromInfo)fromItemsMap.get(table2)) != null)
            {
                from.setIgnoreBecausePRES(true);
                return;
            }
            else
            {
                Logger.warning("9020156",
                               new Object[] {table2}, null);
                throw FocalPointException.createException(
                                                "9020156");
            }
        }
        else
        {
            Logger.warning("9020156",
                           new Object[] {table1}, null);
            throw FocalPointException.createException(
                                            "9020156");
        }
    }

    /**
     * Cuts numeric field text to two decimal places when more than two digits follow the point.
     * '12.3456' becomes '12.34' and '-1.239' becomes '-1.23', since RoundingMode.DOWN truncates
     * toward zero. '12.34', '12.3' and integers are left as they are. An exception, such as a
     * missing type attribute or unparsable text, ends the pass quietly, and fields already changed
     * stay changed.
     */
    private void roundResult(Element resultSet)
    {
    	try 
    	{
    		List<?> rowsList = resultSet.getChildren("row");
    		for (int i = 0; i < rowsList.size(); i++)
    		{
    			List<?> fieldList = ((Element)rowsList.get(i)).getChildren();
    			for (int j = 0; j < fieldList.size(); j++)
    			{
    				Element currElement = (Element)fieldList.get(j);
    				// Only fields whose type code getDataType maps to 3 are touched.
    				int currType = Integer.valueOf(currElement.getAttributeValue("type"));
    				if (getDataType(currType) != 3) //if its not a numeric field
    					continue;

    				String val = currElement.getText();
    				int x = val.indexOf("."); //make sure it is double or float and not other numeric format
    				// val.substring(x) includes the point, so a length above 3 means at least
    				// three decimal digits.
    				if ((x>=0) && (val.substring(x).length() > 3)) //cut to two decimal places
    				{
    					val = new java.math.BigDecimal(val).setScale(2, java.math.RoundingMode.DOWN).toPlainString();
    					currElement.setText(val);
    				}
    			}
    		}
    	} catch (Exception e)
        {
        }

    }


    /**
     * Removes, in this order and at most one each, a trailing newline, a space, ' AND ' and a
     * newline. Example: 'a = 1\n' becomes 'a = 1'.
     */
    private void fixWhereClauseEnding(StringBuilder whereClauseSbf)
    {
        StringUtil.deleteEnding(whereClauseSbf, "\n");
        StringUtil.deleteEnding(whereClauseSbf, " ");
        StringUtil.deleteEnding(whereClauseSbf, " AND ");
        StringUtil.deleteEnding(whereClauseSbf, "\n");
    }

    /**
     * Writes SELECT, then each used column as ' physical alias', with comma-newline between
     * columns. The alias is put in double quotes when padAlias is true. Example: used column t.a
     * with quoted alias A gives 'SELECT  t.a "A"'. Returns true if any column was used, and
     * otherwise returns the incoming isUsed.
     */
    private boolean handleSelectClauseSql(StringBuilder sqlSbf, SingleQueryInfo singleQuery, boolean isUsed)
    {
        ColumnInfo column ;
        List<?> selectedItemsList = singleQuery.getSelectedItemsArray();
        sqlSbf.append("SELECT ");
        // A non-empty type is placed between SELECT and the columns, with a space on each side.
        if (singleQuery.getType().length() > 0)
        {
            sqlSbf.append(" ").append(singleQuery.getType()).append(" ");
        }
        // for identifying the first comma that should not be in the string
        // next ones should
        boolean bIsFirst = true;
        for (int i = 0; i < selectedItemsList.size(); i++)
        {
           column = (ColumnInfo) selectedItemsList.get(i);
            if (column.getIsUsed())
            {
                isUsed = true;
                if (!bIsFirst)
                {
                    sqlSbf.append(",");
                    sqlSbf.append("\n");// to be supported ?
                }
                else
                {
                    bIsFirst = false;
                }

                sqlSbf.append(" ");
                sqlSbf.append(column.getFullPhysicalName());
                sqlSbf.append(" ");

                //if constant then it will be appended without any padding
                if (column.padAlias())
                    sqlSbf.append("\"").append(column.getAlias()).append("\"");
                else
                    sqlSbf.append(column.getAlias());
            }
        }
        
        return isUsed;
    }

    /**
     * Renders the WHERE conditions into whereClauseSbf, while join conditions go into FROM items
     * instead, and trims the ending. It then detaches all bind variables that the single query
     * holds after rendering and returns them.
     */
    private List<BindVariable> preHandleWhereClauseSql(SingleQueryInfo singleQuery,StringBuilder fromClauseSbf, StringBuilder whereClauseSbf,boolean useBindVariables)
            throws FocalPointException
    {
        Iterator<?> whereItemsIterator;
        whereItemsIterator = singleQuery.singleQueryIteratorFactory(" WHERE ");

        // From this point and on - the where may encounter expressions...
        handleConditionClause(singleQuery, fromClauseSbf, whereClauseSbf, whereItemsIterator, " AND ", useBindVariables);

        fixWhereClauseEnding(whereClauseSbf);

        // Detaching these lets handleFromClauseSql add inline-query variables first.
        // postHandleWhereClauseSql adds these back afterwards, so the list follows the
        // FROM-then-WHERE order of the text.
        List<BindVariable> whereClauseBindVariablesList = singleQuery.copyBindVariablesList();
        singleQuery.getBindVariablesList().removeAll(whereClauseBindVariablesList);
        
        return whereClauseBindVariablesList;
    }

    /**
     * Writes FROM with one entry per item. An item flagged by a join contributes its outer string
     * as '{pss outer\n(...)}  ,\n' when that string is non-empty. A plain table gives 'source name
     * [hint]'. An inline query gives '(sql) name', and its bind variables are added now. Items
     * with an empty source name are skipped. Returns true if the iterator yields any item, even
     * one that was skipped.
     */
    private boolean handleFromClauseSql(StringBuilder sqlSbf, SingleQueryInfo singleQuery, boolean useBindVariables, boolean isUsed)
            throws FocalPointException
    {
        sqlSbf.append("\n");
        sqlSbf.append(" FROM ").append("\n");
        Iterator<?> fromItemsIterator;
        fromItemsIterator = singleQuery.singleQueryIteratorFactory(" FROM ");
        FromInfo from;

        while (fromItemsIterator.hasNext())
        {
            from = (FromInfo) fromItemsIterator.next();
            isUsed = true;

            // the case the item is pssFrom item
            // mostly it will be the case that is inside a bracket like this {..}
            if (from.getIgnoreBecausePRES())
            {
                // A flagged item with an empty outer string writes nothing and gets no separator.
                if (from.getOuterStr().length() != 0)
                {
                    sqlSbf.append("{").append("pss outer").append("\n")
                    .append("(")
                    .append(from.getOuterStr()).append(")}  ").append(",").
                    append("\n");
                }
                continue;
            }

            if (!from.isQuery()) // case 1 if its not an inline query
            {
                if (from.getSourceName().length() == 0)
                {
                    continue;
                }

                sqlSbf.append(from.getSourceName()).append(" ").append(from.getQueryName());

                // add the table hint if have any
                if (from.getTableHint() != null)
                    sqlSbf.append(" ").append(from.getTableHint());
            }
            else // case 2: if it is an inline query
            {
                sqlSbf.append("(");
                SingleQueryGroup fromSingleQueryGroup =
                        from.getInLineQuery();
                sqlSbf.append(buildSQLFromSingleQueryGroup(fromSingleQueryGroup, useBindVariables));
                singleQuery.addBindVariables(fromSingleQueryGroup.getBindVariablesList());
                sqlSbf.append(") ").append(from.getQueryName());

            }
            if (fromItemsIterator.hasNext())
            {
                sqlSbf.append(",").append("\n");
            }
        }

        // A skipped last item, or an outer entry, leaves a trailing separator that is trimmed
        // here. Example: 'T t,\n' becomes 'T t\n'.
        if (sqlSbf.toString().endsWith(","))
        {
            sqlSbf =  sqlSbf.deleteCharAt(sqlSbf.length() - 1);
        }
        if (sqlSbf.toString().endsWith(",\n"))
        {
            sqlSbf =  sqlSbf.deleteCharAt(sqlSbf.length() - 2);
        }
        
        return isUsed;
    }


    /**
     * Adds the WHERE bind variables back after any that inline FROM queries added, then appends
     * the WHERE text if there is any.
     */
    private void postHandleWhereClauseSql(StringBuilder sqlSbf, SingleQueryInfo singleQuery, StringBuilder whereClauseSbf, List<BindVariable> whereClauseBindVariablesList)
    {
        singleQuery.addBindVariables(whereClauseBindVariablesList);

        // From this point and on - the where will NOT encounter expressions...
        if (whereClauseSbf.toString().length() != 0)
        {
            sqlSbf.append("\n").append(" WHERE ").append(whereClauseSbf.toString());
        }
    }


    /**
     * Writes GROUP BY with each used column's physical name, separated by comma-newline.
     */
    private void handleGroupByClauseSql(StringBuilder sqlSbf, SingleQueryInfo singleQuery, boolean isUsed)
    {
        Iterator<?> groupByItemsIterator;
        groupByItemsIterator = singleQuery.singleQueryIteratorFactory(" GROUP BY ");
        if (groupByItemsIterator.hasNext())
        {
            sqlSbf.append("\n").append(" GROUP BY ");

            // for identifying the first comma that should not be in the string
            // next ones should
            boolean bIsFirst = true;
            ColumnInfo groupby;
            while (groupByItemsIterator.hasNext())
            {
                groupby = (ColumnInfo) groupByItemsIterator.next();
                if (groupby.getIsUsed())
                {
                    isUsed = true;
                    if (!bIsFirst)
                    {
                        sqlSbf.append(",");
                        sqlSbf.append("\n");// to be supported ?
                    }
                    else
                    {
                        bIsFirst = false;
                    }
                    sqlSbf.append(" ");

                    sqlSbf.append(groupby.getFullPhysicalName());
                }
            }
        }

        // When the iterator had items but none was used, the dangling keyword is removed. Example:
        // '... T t\n GROUP BY ' becomes '... T t\n'.
        if(sqlSbf.toString().endsWith(" GROUP BY "))
            sqlSbf =  sqlSbf.delete(sqlSbf.toString().lastIndexOf(" GROUP BY "),sqlSbf.length());
        if(sqlSbf.toString().endsWith(","))
            sqlSbf =  sqlSbf.deleteCharAt(sqlSbf.length()-1);
        if(sqlSbf.toString().endsWith(",\n"))
            sqlSbf =  sqlSbf.deleteCharAt(sqlSbf.length()-2);        
    }


    /**
     * Renders HAVING conditions with the same condition handler and ' AND ' relation. Any
     * variables they register are added after the WHERE ones, so the list order stays FROM, WHERE,
     * HAVING.
     */
    private void handleHavingClauseSql(StringBuilder sqlSbf, SingleQueryInfo singleQuery, boolean useBindVariables)
            throws FocalPointException
    {
        StringBuilder pssFrom2 = new StringBuilder();
        StringBuilder pssHaving = new StringBuilder();

        Iterator<?> havingItemsIterator;
        havingItemsIterator = singleQuery.singleQueryIteratorFactory(" HAVING ");
        handleConditionClause(singleQuery, pssFrom2, pssHaving, havingItemsIterator, " AND ", useBindVariables);

        // Remove AND ending:
        if (pssHaving.toString().endsWith(" AND "))
        {
            // Trailing ' AND ' is cut first, then a trailing newline. Example: 'sum(x) > ?\n' is
            // appended as '\n HAVING sum(x) > ?'.
            pssHaving = pssHaving.delete(pssHaving.toString().lastIndexOf(" AND "), pssHaving.length());
        }

        // Remove Carriage Return ending:
        if (pssHaving.toString().endsWith("\n"))
        {
            pssHaving = pssHaving.delete(pssHaving.toString().lastIndexOf("\n"), pssHaving.length());
        }

        if (pssHaving.toString().length() != 0)
        {
            sqlSbf.append("\n").append(" HAVING ").append(pssHaving.toString());
        }
    }


    /**
     * Writes no newline before ' ORDER BY ', unlike the group-level builders. A comma is added
     * only after an item that has a physical name, and only when more items follow;
     * buildSQLForSingleQuery trims a trailing comma afterwards.
     */
    private void handleOrderByClauseSql(StringBuilder sqlSbf, SingleQueryInfo singleQuery)
    {
        Iterator<?> orderByItemsIterator;

        orderByItemsIterator = singleQuery.singleQueryIteratorFactory(" ORDER BY ");
        String ascOrDesc;
        OrderByColumnInfo orderby;
        boolean isFirstAppearence = true;

        if (orderByItemsIterator.hasNext())
        {
            while (orderByItemsIterator.hasNext())
            {
                orderby = (OrderByColumnInfo) orderByItemsIterator.next();
                if (orderby.getIsUsed())
                {
                    if(isFirstAppearence)
                    {
                        // The keyword follows straight after the previous clause's text.
                        sqlSbf.append(" ORDER BY ");
                        isFirstAppearence = false;
                    }
                    ascOrDesc = orderby.getOrderString();
                    if (orderby.getFullPhysicalName() != null)
                    {
                        sqlSbf.append(orderby.getFullPhysicalName()).append(" ");
                        if (ascOrDesc != null)
                        {
                            sqlSbf.append(ascOrDesc);
                        }
                        if (orderByItemsIterator.hasNext())
                        {
                            sqlSbf.append(",").append("\n");
                        }
                    }
                }
            }
        }
    }

}
