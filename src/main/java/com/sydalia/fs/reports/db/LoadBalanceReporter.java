package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.PerformanceData;
import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * This class handles the Balance performance report.
 */
public class LoadBalanceReporter extends AlertableReporter
{
    /**
     * Examined period start time
     */
    protected java.sql.Timestamp startExpDate = null;

    /**
     * Examined period end time
     */
    protected java.sql.Timestamp endExpDate = null;

    /**
     * Detailed period start time
     */
    protected java.sql.Timestamp startSummaryDate = null;

    /**
     * Detailed period end time
     */
    protected java.sql.Timestamp endSummaryDate = null;

    /**
     * Map that caches form every instance id it's rank
     */
    private HashMap<Object,Integer> idsMap;

    /**
     * List of all instances as a query string list
     */
    private String allIds = "";

    /**
     * The current instance rank
     */
    private int currentRank = 0;

    /**
     * Number of times that instance counters were exceed upperLimit
     */
    private int[] numOfCntExpUp = null;

    /**
     * Number of times that instance counters were exceed downLimit
     */
    private int[] numOfCntExpDown = null;

    /**
     * Counters flags indicating if upperLimit was exceed
     */
    private boolean[] isCntExpUp = null;

    /**
     * Counters flags indicating if downLimit was exceed
     */
    boolean[] isCntExpDown = null;

    /**
     * Number of Instances that exceed upperLimit
     */
    private int numOfExpUp = 0;

    /**
     * Number of Instances that exceed downLimit
     */
    private int numOfExpDown= 0;

    /**
     * Flag indicating that summary and alerting should be updated
     */
    private boolean updateSummary = true;

    /**
     * Last exception time
     */
    private java.sql.Timestamp recentException = null;

    /**
     * LoadBalanceReporter constructor.
     *
     * @param contextId The id of the session in which the report was ran
     * @param reportId the report id in the system
     * @param conn An open connection to Resource Manager
     * @param parameters Map of additional report parameters
     */
    public LoadBalanceReporter (Integer contextId, Integer reportId,
            Connection conn, Map<String,Object>parameters) throws SQLException
    {
        super(contextId,reportId,conn,parameters);
        // Six counters are tracked per instance; every per-counter array below is sized from this
        // value, so it must be set before they are allocated.
        numOfCounters = 6;
        numOfCntExpUp = new int[numOfCounters];
        numOfCntExpDown = new int[numOfCounters];
        startExpDate = new java.sql.Timestamp(0);
        endExpDate = new java.sql.Timestamp(0);
        try
        {
            // The call fills the two timestamps passed in, which is why they are created first;
            // any failure falls back to the whole report period.
            evaluateTimeInterval("exceptionPeriod", "lastNExp", "lastNExpType", startExpDate,endExpDate);
        }
        catch (Exception e)
        {
            startExpDate = startDate;
            endExpDate = endDate;
        }
        startSummaryDate = new java.sql.Timestamp(0);
        endSummaryDate = new java.sql.Timestamp(0);
        try
        {
            // Same fallback as the exception period: if the summary period cannot be evaluated,
            // the report start and end dates are used.
            evaluateTimeInterval("summaryPeriod", "lastNSummary", "lastNSummaryType", startSummaryDate,
                    endSummaryDate);
        }
        catch (Exception e)
        {
            startSummaryDate = startDate;
            endSummaryDate = endDate;
        }
    }

    /**
     * Execute queryList. Queries in the queryList may be regular SQL statements or may contain PRES extension
     * statements.
     *
     * This method will map every instance to a rank and a flag indicating in what period it was active
     * During the second execution the report search summary data for every instance and if that instance
     * which was active during exceptionPeriod has exceptions, the instance is added to to insertStatement
     *
     * @param queryListStr list of all queries to execute in this report
     * @throws SQLException if interaction with the database fails
     */
    public void executeReport(String queryListStr)
        throws SQLException
    {
        // The query list is run twice. The first pass only builds the instance rank map and
        // returns; later passes use that map to expand $ids.
        if (idsMap == null)
        {
            /* This is the first execution of the queryList in this report.
             * In first execution we map every instances id to it's rank
             */
            PreparedStatement pstmt = null;
            Statement stmt = null;
            ResultSet idsRes = null;
            try
            {
                ((com.sydalia.shared.connectionpool.ConnectionTimestamp)m_connection).setActivatePres(true);
                // A '?' means the query expects bind variables; the first two are bound to the
                // report start and end dates.
                if (queryListStr.indexOf('?') != -1)
                {
                    pstmt = m_connection.prepareStatement(queryListStr);
                    PWUtil.setTimestamp(pstmt, 1, startDate);
                    PWUtil.setTimestamp(pstmt, 2, endDate);
                    idsRes = pstmt.executeQuery();
                }
                else
                {
                    stmt = m_connection.createStatement();
                    idsRes = stmt.executeQuery(queryListStr);
                }

                ResultSetMetaData idsMeta = idsRes.getMetaData();

                int rank = 0;
                idsMap = new HashMap<Object,Integer>();
                while(idsRes.next())
                {
                	Object id = PerformanceRetriever.getObject(idsRes, 1, idsMeta);
                    // Ranks are 1-based in result order, so the first id gets 1, the second gets
                    // 2, and so on. A duplicate id keeps the later rank while still being appended
                    // again to allIds.
                    idsMap.put(id,new Integer(rank + 1));
                    if (rank != 0)
                    {
                        allIds += ',';
                    }
                    // Each id is quoted and embedded single quotes are doubled, so an id O'X
                    // becomes 'O''X'. Three ids yield 'a','b','c'.
                    allIds += "'" + String.valueOf(id).replace("'", "''") + "'";
                    rank ++;
                }
                return;
            }
            catch (SQLException e)
            {
                try
                {
                    String dbmsType = PWUtil.getPWConnectionType();
                    String noTableErr = getParameterValue("noTableErr");
                    // A missing table is treated as an empty result only when noTableErr is "F"
                    // and the error is the platform's "object does not exist" code: 208 on mssql,
                    // 942 on oracle. Any other error is rethrown.
                    if ((noTableErr != null && noTableErr.equals("F") &&
                        ((dbmsType.equals("mssql") && e.getErrorCode() == 208)||
                         (dbmsType.equals("oracle") && e.getErrorCode() == 942))))
                    {
                        ForesightLogger.log(ForesightLogger.FINE, "2510221", "Table or view doesn't exist.");
                        // An empty but non-null map stops the next call from repeating the first
                        // pass, and the size check below then ends the report.
                        idsMap = new HashMap<Object,Integer>();
                        return; //treat the exception as if table contained no records.
                    }
                }
                catch (Exception ex)
                {
                }
                throw e;
            }
            finally
            {
                //close resources
                if (idsRes != null)
                {
                    idsRes.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
                if (pstmt != null)
                {
                    pstmt.close();
                }
            }
        }

        // With zero or one instance there is nothing to compare, so no balance data is gathered.
        if (idsMap.size() <= 1)
        {
            /**
             * There's one instance only
             */
            return;
        }

        //replace $ids occurrence with the proper ids
        updateSummary = false;
        StringBuffer queryListStrB = new StringBuffer(queryListStr);
        // Every occurrence of $ids is replaced. The search starts over from the beginning each
        // time, so if allIds itself contained "$ids" this loop would not end.
        for (int idx = queryListStrB.toString().indexOf("$ids"); idx != -1;
            idx = queryListStrB.toString().indexOf("$ids"))
        {
            queryListStrB.replace(idx, idx + 4, allIds);
        }
        queryListStr = queryListStrB.toString();

        // A query list with no ';' is a single plain statement run directly here. Lists with ';'
        // go through the base class monitoring path.
        if (queryListStr.indexOf(";") == -1)
        {
            Statement srvrsStmnt = null;
            try
            {
                srvrsStmnt = m_connection.createStatement();
                if (isStoreToDB)
                {
                    // When storing, the expanded query text is run prefixed with
                    // "insert into <table_name>".
                    queryListStr =  "insert into " + getParameterValue("table_name") + " " + queryListStr;
                    srvrsStmnt.executeUpdate(queryListStr);
                }
                else
                {
                    ResultSet srvrsRes = srvrsStmnt.executeQuery(queryListStr);
                    while(srvrsRes.next())
                    {
                        // Only the first six columns of each row are copied, so the query must
                        // return at least six.
                        Object[] srvRow = new Object[6];
                        for (int i = 0; i < 6; i++)
                        {
                            srvRow[i] = srvrsRes.getObject(i + 1);
                        }
                        resultArray.add(srvRow);
                    }
                }
            }
            finally
            {
                if (srvrsStmnt != null)
                {
                    srvrsStmnt.close();
                }
            }
            return;
        }

        /**
         * Finish instances mapping and start gather detail entities and monitor
         */
        super.executeReport(queryListStr);
    }

    /**
     * Handle all data required for PerformanceData retriever. Each data of the class that extend this class
     * should impelement this method according to its needs.
     *<ul>
     * <li>For regular rows, extract all relevant data to the representing data structure.
     * <li>For mulit-instance reports, combine the data from all instances, calculate average and decide
     *    whether alert is needed.
     * <li>
     *</ul>
     *
     * @param ids array of the identifiers for the data such as entity ids etc.
     * @param entityData the result of the monitor queries run for this particular id.
     *
     * @throws SQLException if encountered an DB error while handling the data.
     */
    protected int handleData(Object[] ids, PerformanceData entityData) throws SQLException
    {
        // Flags are reset for each entity, so insertIntoRepTable sees only this entity's
        // exceptions.
        isCntExpUp = new boolean[numOfCounters];
        isCntExpDown = new boolean[numOfCounters];
        // Only rows whose alert id equals alertAll are analysed for exceptions. Other rows go
        // straight to the base handling.
        if (ids[toAlertIdIndx - 1].equals(alertAll))
        {
            updateSummary = true;
            int summaryQuery = 1;
            int summaryField = numberOfEntityIds + 1;

            /**
             * Start looking for the first averageQuery, averageField that hold averaged values for the
             * cuurent monitored entity
             */
            int averageQuery = numberOfSummaryQueries;
            int required = numOfCounters;
            int averageField = 0;
            // The averages are the last numOfCounters fields, counting back from the last summary
            // query and spilling into earlier queries. Example: if the last query has 4 fields, 2
            // more come from the end of the query before it.
            while (averageField == 0)
            {
                int len = entityData.getSummaryDataLength(averageQuery);
                if (len < required)
                {
                    averageQuery --;
                    required = required - len;
                }
                else
                {
                    averageField = len - required + 1;
                }
            }

            boolean[] isExp = new boolean[numOfCounters];
            boolean isUpExp = false;
            boolean isDownExp = false;
            int numOfExpCntrs = 0;
            recentException = new java.sql.Timestamp(0);
            /*
             * go through all details data starting from most recent to most older
             */
            entityData.last();
            do
            {
                // Rows after the exception period are skipped, and the first row before it ends
                // the scan. Only rows inside the period count.
                if (!entityData.getTimestamp().after(endExpDate))
                {
                    if (entityData.getTimestamp().before(startExpDate))
                    {
                        break;
                    }
                    int sq = summaryQuery;
                    int sf = summaryField;
                    int aq = averageQuery;
                    int af = averageField;
                    for (int i = 0; i < numOfCounters; i++)
                    {
                        // Each counter is counted at most once per instance, at its most recent
                        // exception within the period.
                        if (!isExp[i])
                        {
                            double val = entityData.getSummaryDataDouble(sq, sf);
                            double avg = entityData.getSummaryDataDouble(aq, af);

                            if (isException(val, avg, i))
                            {
                                numOfExpCntrs++;
                                isExp[i] = true;
                                // A value above its average counts as an upward exception; any
                                // other exception counts as downward.
                                if (val > avg)
                                {
                                    numOfCntExpUp[i]++;
                                    isUpExp = true;
                                    isCntExpUp[i] = true;
                                }
                                else
                                {
                                    numOfCntExpDown[i]++;
                                    isDownExp = true;
                                    isCntExpDown[i] = true;
                                }

                                if (recentException.before(entityData.getTimestamp()))
                                {
                                    recentException = entityData.getTimestamp();
                                }
                                if (numOfExpCntrs == numOfCounters)
                                {
                                    //all counters has exceptions
                                    break;
                                }
                            }
                        }

                        // Value and average cursors move on independently. When a cursor runs past
                        // its query's field count it wraps to field 1 of the next query.
                        sf++;
                        if (sf > entityData.getSummaryDataLength(sq))
                        {
                            sf = 1;
                            sq ++;
                        }

                        af++;
                        if (af > entityData.getSummaryDataLength(aq))
                        {
                            af = 1;
                            aq ++;
                        }
                    }
                    // This repeats the inner break one level up, so the scan also stops once every
                    // counter has had an exception.
                    if (numOfExpCntrs == numOfCounters)
                    {
                        //all counters has exceptions
                        break;
                    }
                }
            } while (entityData.previous());

            if (numOfExpCntrs > 0)
            {
                String alertMetric = getParameterValue("blncmetric");
                if (alertMetric != null)
                {
                    // At most one alert is sent per instance. It is stamped with the newest
                    // exception time found.
                    sendAlert(alertAll, null, alertMetric, ALTR_COLOR_RED, recentException);
                }

            }
            // These are per-instance totals: an instance counts once for up and once for down
            // however many counters were involved.
            if (isUpExp) numOfExpUp++;
            if (isDownExp) numOfExpDown++;
        }
        return super.handleData(ids, entityData);
    }

    /**
     * Validate that @ids is contained in the ids Map.
     *
     * @param ids array of entity ids.
     * @return the number of ids that fits this report.
     */
    protected int  validateIds(Object[] ids) throws SQLException
    {
        /**
         * Get instance rank
         */
        Object rank = idsMap.get(ids[1]);
        // The id must be in the rank map, or the Integer cast fails.
        currentRank = ((Integer)rank).intValue();
        setServerCondition((String)ids[1]);
        return 1; //There's one Server
    }

    /**
     * Set additional ids and data. Each data of the class that extend this class
     * should implement this data if needed.
     *
     * @param ids array of the identifiers for the data such as entity ids etc.
     * @param entityData the result of the monitor queries run for this particular id or null.
     * @param nextBindVar the index of the bind variable to start from.
     *
     * @throws SQLException if encountered a DB error while handling the data.
     */
    protected void setAdditionalData(Object[] ids, PerformanceData entityData, int nextBindVar)
        throws SQLException
    {
        String isInSummary = "F";
        long dataTime = entityData.getTimestamp().getTime();
        // The row is marked "T" when its timestamp falls within the summary period, boundaries
        // included.
        if (dataTime >= startSummaryDate.getTime() && dataTime <= endSummaryDate.getTime())
        {
            isInSummary = "T";
        }
        if (isStoreToDB)
        {
            insertStmnt.setInt(nextBindVar, currentRank);
            insertStmnt.setString(nextBindVar + 1, isInSummary );
        }
        else
        {
            resultRow[nextBindVar] = new Integer(currentRank);
            resultRow[nextBindVar + 1] = isInSummary;
        }
    }

    protected int additionalDataLength()
    {
        // Two extra values are added to each row: the rank and the in-summary flag.
        return 2;
    }

    /**
     * This method insert data to the inner representation.
     *
     * @param ids array of the identifiers for the data such as entity ids etc.
     * @param entityData the result of the monitor queries run for this particular id or null.
     * @throws SQLException if encountered a DB error while handling the data.
     */
    protected void insertIntoRepTable(Object[] ids, PerformanceData entityData)
        throws SQLException
    {
        /**
         * Overload the method for filling Load Balance table. addRow() is a technology specific method and cannot
         * be used here as if may not fit the load balancw info
         */
        if (repTableName == null && insertStmnt == null)
        {
            prepareInsertStatement(entityData);
        }

        if (m_technology != null)
        {
            //fill load balance data according to $ids only
            super.insertIntoRepTable(ids, entityData);
        }
        else
        {
            Object[] row = null;
            int i = 1;
            if (!isStoreToDB)
            {
                i = 0;
                row = new Object[numOfBindVars];
                resultArray.add(row);
            }
            for (int j = 0; j < ids.length; j ++)
            {
                if (isStoreToDB)
                {
                    // The statement binds from 1 while the row array indexes from 0, which is why
                    // i starts differently for each.
                    insertStmnt.setObject(i++, ids[j]);
                }
                else
                {
                    row[i++] = ids[j];
                }
            }

            //fill out metric and instance id
            if (isStoreToDB)
            {
                insertStmnt.setObject(i++, null);
                insertStmnt.setObject(i++, null);
            }
            else
            {
                row[i++] = null;
                row[i++] = null;
            }

            //get all entity data
            entityData.first();

            //insert entity id and other static info
            for (int j = 1; j <= ids.length; j ++)
            {
                if (isStoreToDB)
                {
                    insertStmnt.setObject(i++, entityData.getSummaryDataObject(1, j));
                }
                else
                {
                    row[i++] = entityData.getSummaryDataObject(1, j);
                }
            }

            // Each counter is written as 1 for an upward exception, -1 for a downward one, or 0
            // for none. Upward wins if both are flagged.
            for (int j = 0; j < numOfCounters; j++)
            {
                if (isCntExpUp[j])
                {
                    if (isStoreToDB)
                    {
                        insertStmnt.setInt(i, 1);
                    }
                    else
                    {
                        row[i] = new Integer(1);
                    }
                }
                else
                {
                    if (isCntExpDown[j])
                    {
                        if (isStoreToDB)
                        {
                            insertStmnt.setInt(i, -1);
                        }
                        else
                        {
                            row[i] = new Integer(-1);
                        }
                    }
                    else
                    {
                        if (isStoreToDB)
                        {
                            insertStmnt.setInt(i, 0);
                        }
                        else
                        {
                            row[i] = new Integer(0);
                        }
                    }
                }
                i++;
            }
            if (isStoreToDB)
            {
                insertStmnt.executeBatch();
            }
        }
    }

    /**
     * Insert summary data. Each class that extend this class should implement this method according to
     * the information it has
     */
    protected void postReportDataRetrieval () throws SQLException
    {
        // updateSummary stays false when only the rank-mapping pass or a single-instance run took
        // place. In that case no summary rows are written.
        if (updateSummary)
        {
            clearSummaryResults();
            
            if (!m_isEmpty)
            {
                PreparedStatement svstmnt = null;
                try
                {
                    svstmnt = prepareInsertSummaryValues();

                    ///inserting instance number
                    svstmnt.setString(4, "svrNum");
                    svstmnt.setDouble(5, idsMap.size());
                    svstmnt.executeUpdate();

                    //the number of instances that was under exception
                    String downExpSS = repDict.get (numOfExpDown == 0 ? "${BalanceNoUnderExp}" :
                                     "${BalanceUnderExp}", reportParameters, new Object[] {
				       "" + numOfExpDown, numOfExpDown == 1 ? "${SrvMach}" :
                                        "${SrvMachPlur}"});

                    //the number of instances that was over exception
                    String ss = repDict.get (numOfExpUp == 0 ? "${BalanceNoOverExp}" :
                                     ((numOfExpUp == 1 ? "${BalanceOverExp1}" : "${BalanceOverExp}")),
                                     reportParameters, new Object[] { "" + numOfExpUp, downExpSS});
		    summarySentencesArray.add(ss);

                    if (numOfExpUp > 0 || numOfExpDown > 0)
                    {
                        //the number of exceptions over and under
                        svstmnt.setString(4, "expUp");
                        svstmnt.setDouble(5, numOfExpUp);
                        svstmnt.executeUpdate();
                        svstmnt.setString(4, "expDown");
                        svstmnt.setDouble(5, numOfExpDown);
                        svstmnt.executeUpdate();

                        boolean[] cntDisplayed = new boolean[numOfCounters];
                        if (numOfExpUp > 0)
                        {
                            int cntrsWithExp = 0;
                            String counterException = "";
                            String oneCntrExp = null;
                            // Counters with the same exception count are merged into one phrase,
                            // and cntDisplayed keeps them from being listed twice. Per-counter
                            // rows are still written for every counter.
                            for (int i = 0; i < numOfCounters; i++)
                            {
                                if (!cntDisplayed[i] && numOfCntExpUp[i] > 0)
                                {
                                    StringBuffer cntList = new StringBuffer("");
                                    cntDisplayed[i] = true;
				    cntrsWithExp++;
                                    String expNum = null;
                                    if (cntrsWithExp == 1)
                                    {
                                        expNum = (numOfCntExpUp[i] == 1 ? repDict.get("${BalanceCntOneExp1}",
                                                  reportParameters,null) : repDict.get("${BalanceCntExp1}",
                                                  reportParameters, new Object[] { "" + numOfCntExpUp[i]}));
                                    }
                                    else
                                    {
                                        expNum = (numOfCntExpUp[i] == 1 ? repDict.get("${BalanceOneCntExp2}",
                                                  reportParameters,null) : repDict.get("${BalanceCntExp2}",
                                                  reportParameters, new Object[] { "" + numOfCntExpUp[i]}));
                                    }

                                    cntList.append(repDict.getTranslatedStr( counters.get(i)));
                                    for(int j = i + 1; j < numOfCounters; j++)
                                    {
                                        if (numOfCntExpUp[i] == numOfCntExpUp[j])
                                        {
                                            cntDisplayed[j] = true;
                                            cntList.append(", ");
                                            cntList.append(repDict.getTranslatedStr(counters.get(j)));
                                        }
                                    }
                                    counterException += repDict.get("${BalanceCntExpUp}", reportParameters,
                                                                    new Object[] { expNum, cntList.toString()});

                                    oneCntrExp = repDict.get("${BalanceCntExpUp}", reportParameters,
				        new Object[] {  repDict.getTranslatedStr("BalanceOneCntExp"), cntList.toString()});
                                }
                                svstmnt.setString(4, counters.get(i) + "-expU");
                                svstmnt.setDouble(5, numOfCntExpUp[i]);
                                svstmnt.executeUpdate();
                            }
                            // One group uses the single-counter wording; several groups use the
                            // concatenated phrases.
                            if (cntrsWithExp > 1)
                            {
                                summarySentencesArray.add(counterException + ".");
                            }
                            else
                            {
                                summarySentencesArray.add(oneCntrExp + ".");
                            }
                        }

                        // The flags are reset so the downward pass can group counters on its own.
                        for (int j = 0; j < numOfCounters; j++) cntDisplayed[j] = false;
                        if (numOfExpDown > 0)
                        {
                            int cntrsWithExp = 0;
                            String counterException = "";
                            String oneCntrExp = null;
                            for (int i = 0; i < numOfCounters; i++)
                            {
                                if (!cntDisplayed[i] && numOfCntExpDown[i] > 0)
                                {
                                    StringBuffer cntList = new StringBuffer("");
                                    cntDisplayed[i] = true;
				    cntrsWithExp++;
                                    String expNum = null;

                                    if (cntrsWithExp == 1)
                                    {
                                        expNum = (numOfCntExpDown[i] == 1 ? repDict.get("${BalanceCntOneExp1}",
                                                                          reportParameters, null) :
                                                  repDict.get("${BalanceCntExp1}", reportParameters,
                                                              new Object[] { "" + numOfCntExpDown[i]}));
                                    }
                                    else
                                    {
                                        expNum = (numOfCntExpDown[i] == 1 ? repDict.get("${BalanceOneCntExp2}",
                                                    reportParameters, null) : repDict.get("${BalanceCntExp2}",
                                                                                          reportParameters, 
										          new Object[] { "" + numOfCntExpDown[i]}));
                                    }

                                    cntList.append(repDict.getTranslatedStr( counters.get(i)));
                                    for(int j = i + 1; j < numOfCounters; j++)
                                    {
                                        if (numOfCntExpDown[i] == numOfCntExpDown[j])
                                        {
                                            cntDisplayed[j] = true;
                                            cntList.append(", ");
                                            cntList.append(repDict.getTranslatedStr( counters.get(j)));
                                        }
                                    }
                                    counterException += repDict.get("${BalanceCntExpDown}", reportParameters,
                                                 new Object[] { expNum, cntList.toString()});
                                    oneCntrExp = repDict.get("${BalanceCntExpDown}", reportParameters,
				        new Object[] {  repDict.getTranslatedStr("BalanceOneCntExp"), cntList.toString()});
                                }
                                svstmnt.setString(4, counters.get(i) + "-expD");
                                svstmnt.setDouble(5, numOfCntExpDown[i]);
                                svstmnt.executeUpdate();
                             }
                             if (cntrsWithExp > 1)
                             {
                                summarySentencesArray.add(counterException + ".");
                             }
                             else
                             {
                                summarySentencesArray.add(oneCntrExp + ".");
                             }

                            ss = repDict.get("${BalanceCntExpDown}", reportParameters, new Object[] {"" +
                                             numOfExpDown, "" + numOfCntExpDown[0], "" + numOfCntExpDown[1]});
                        }
                    }
                    svstmnt.close();
                }
                catch (SQLException sqlExp)
                {
                    if (svstmnt != null)
                        svstmnt.close();
                    throw sqlExp;
                }
                catch (Exception exp)
                {
                    if (svstmnt != null)
                        svstmnt.close();
                    // Non-SQL failures are wrapped so callers only need to handle SQLException.
                    throw new SQLException (exp.getMessage());
                }
            }
        }
        super.afterReportDataRetrieval();
    }
}
