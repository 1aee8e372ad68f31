package com.sydalia.fs.reports.db;

import com.sydalia.fs.peri.PerformanceData;
import com.sydalia.fs.peri.PerformanceRetriever;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class ExceptionReporter extends AlertableReporter
{

    public static final String minTotalTimeParam = "min_total_time";
    public static final String minConsumptionParam = "min_consumption";

    //period for looking for exception for each entity
    protected float minTotalTime = -1, minConsumption = -1;
    protected Timestamp startExpDate = null, endExpDate = null;

    //map of total times counters by counter id
    private HashMap<Object, HashMap<Double, Double>> cntrTotalTimeMap = new HashMap<Object,HashMap<Double, Double>>();
    private HashMap<String, Object> cntrTotalTimeNameMap = new HashMap<String,Object>();

    private Timestamp[] recentException = null; // represent an array that conains for each counter the most recent exceptional timestamp - if no exception took place, recentException[i]=null.
    private boolean isNew = true;
    private double[] totalCounter = null;
    private double[] consumptionPct = null;

    //summary results members
    private int numOfNewEntities = 0, numOfEntitiesWithExp = 0;
    private int[] numOfCounterExp = null;
    private int numberOfExceptions = 0;
    private double maxDeviationPct = 0, sumOfDeviationPct = 0;

    //constructor

    public ExceptionReporter(Integer contextId, Integer reportId, Connection conn, Map<String, Object> parameters) throws SQLException
    {
        super(contextId, reportId, conn, parameters);

        //retrieve extra parameters
        String minTotalTimeStr = getParameterValue(minTotalTimeParam);
        if (minTotalTimeStr != null)
        {
            minTotalTime = Float.parseFloat(minTotalTimeStr);
        }

        String minConsumptionStr = getParameterValue(minConsumptionParam);
        if (minConsumptionStr != null)
        {
            minConsumption = Float.parseFloat(minConsumptionStr);
        }

        /**
         * number of bind variables = 2 * numberOfEntityIds + 2 + numOfCounters * 3 (counter+baseline+is exception)
         */
        numOfBindVars = 2 * numberOfEntityIds + 2 + numOfCounters * 3;

        //populate the number of counter exception array
        numOfCounterExp = new int[numOfCounters];
        for (int i = 0; i < numOfCounters; i++)
        {
            numOfCounterExp[i] = 0;
        }

        //set start and end exception dates
        startExpDate = new Timestamp(0);
        endExpDate = new Timestamp(0);
        evaluateTimeInterval("exceptionPeriod", "lastNExp", "lastNExpType", startExpDate, endExpDate);
    }

    @Override
    protected void setCompletionAlgorithm(PerformanceRetriever pr)
    {
        int numOfSumQueries = pr.numOfSummaryQueries();

        for (int i = 1; i <= numOfSumQueries; i++)
        {
            pr.setCompletionAlgorithmNextValue(i, 1, numberOfEntityIds, null);
        }
    }

    /*
     * override executeReport in order to run the query that will extract the metadata for each of the counters
     */
    @Override
    public void executeReport(String queryListStr) throws SQLException
    {
        String totalQuery = "";

        if (queryListStr.startsWith("stmt_text"))
        {
            //just fill the map and return
            reportParameters.put("stmt_text", queryListStr.substring("stmt_text".length() + 1));
            return;
        }

        // Leading sections up to the first digit are treated as ';'-terminated total-time queries;
        // the rest, starting with a digit, is handed to the base report. A section with no ';'
        // makes indexOf return -1 and substring throw.
        while (!(Character.isDigit(queryListStr.charAt(0))))
        {
            int endOfTotalQueryIdx = queryListStr.indexOf(";");
            totalQuery = queryListStr.substring(0, endOfTotalQueryIdx).trim();
            queryListStr = queryListStr.substring(endOfTotalQueryIdx + 1);

            if (totalQuery.length() > 0)
            {
                HashMap<Double, Double> totalTimeMap = null;

                //SQL statement jdbc objs
                PreparedStatement pstmt = null;
                Statement stmt = null;
                ResultSet totalRes = null;

                try
                {
                    ((ConnectionTimestamp)m_connection).setActivatePres(true);

                    if (totalQuery.indexOf('?') != -1)
                    { //it's a prepared statement

                        pstmt = m_connection.prepareStatement(totalQuery);

                        //bind variables
                        int startPos = -1;
                        int bindIndx = 1;

                        // Each pass binds two markers, the start date then the end date, so
                        // markers must come in pairs; an odd count leaves the last one unbound by
                        // this loop.
                        while ((startPos = totalQuery.indexOf('?', startPos + 1)) != -1)
                        {
                            PWUtil.setTimestamp(pstmt, bindIndx, startExpDate);
                            // Skips to the second marker of the pair so the outer search resumes
                            // after it and the next pair starts cleanly.
                            startPos = totalQuery.indexOf('?', startPos + 1);
                            bindIndx++;
                            PWUtil.setTimestamp(pstmt, bindIndx, endExpDate);
                            bindIndx++;
                        }

                        //execute prepared query
                        totalRes = pstmt.executeQuery();

                    }
                    else
                    { //it's simple statement
                        stmt = m_connection.createStatement();
                        totalRes = stmt.executeQuery(totalQuery);
                    }

                    //run the query and build the total time counters map
                    while (totalRes.next())
                    {

                        // Only the first row supplies the total-time name (column 1) and the
                        // comma-separated counter ids (column 4); later rows only add
                        // entity-to-total pairs into the same map.
                        if (totalTimeMap == null)
                        {
                            //first iteration, create the map and the metadata for the counters
                            totalTimeMap = new HashMap<Double, Double>();

                            //name for the total-time sentence, and list os counters ids
                            String totalTimeName = totalRes.getString(1);
                            String cntrs = totalRes.getString(4);

                            StringTokenizer st = new StringTokenizer(cntrs, ",");
                            while (st.hasMoreTokens())
                            {
                                Object id = counterIds.get(st.nextToken().trim());
                                if (id != null)
                                {
                                    // Every counter listed by one query shares the same map
                                    // instance, so their totals for an entity are looked up in one
                                    // place.
                                    cntrTotalTimeMap.put(id, totalTimeMap);
                                    // Keyed by name, so a second query with the same name replaces
                                    // the earlier counter id, and a name listing several counters
                                    // keeps only the last recognised one.
                                    cntrTotalTimeNameMap.put(totalTimeName, id);
                                }
                            }
                        }

                        //fill the next value
                        totalTimeMap.put(new Double(totalRes.getInt(2)), new Double(totalRes.getDouble(3)));

                    }

                }
                finally
                {
                    if (totalRes != null)
                    {
                        totalRes.close();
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
        }


        super.executeReport(queryListStr);
    }

    //****** HandleData and InsertIntoRepTable implementation ******************//
    @Override
    protected int handleData(Object ids[], PerformanceData entityData) throws SQLException
    {
        isNew = true;
        totalCounter = new double[numOfCounters];
        consumptionPct = new double[numOfCounters]; //consumption pct for every counter
        int numOfExceptionFoundCurrent = 0;  //exceptions found for current entity

        recentException = new Timestamp[numOfCounters]; // represent an array that conains for each counter the most recent exceptional timestamp - if non exception took place, recentException[i]===null.
        String toAlrtName = null;    // the entity name (use for alert message)

        //run over all the sample list of the entity and check for exceptions
        entityData.last();

        do
        {
            //Get the name of the entity - for alerts
            if (toAlrtName == null)
            {
                for (int qi = 1; qi <= entityData.numOfSummaryQueries(); qi++)
                {
                    toAlrtName = entityData.getSummaryDataString(qi, toAlertIdIndx);
                    if (toAlrtName != null)
                    {
                        break;
                    }
                }
            }

            // Samples newer than the period are skipped; the first one older than the start ends
            // the walk, which relies on samples being in time order.
            if (entityData.getTimestamp().after(endExpDate))
            {
                continue;
            }

            if (entityData.getTimestamp().before(startExpDate))
            {
                break;
            }

            //TODO: CONSULT BASELINE TO DECIDE WHETHER ITS DATA IS COMPLETE - SHOULD WE CHECK Every BASELINE QUERY????
            Object[] summaryData = entityData.getSummaryDataArray(1);
            int sq = 1, bq = 1;
            int sf = numberOfEntityIds, bf = 0;
            Object[] baselineData = entityData.getBaselineDataArray(1);

            //check if entity has exception
            for (int i = 0; i < numOfCounters; i++)
            {

                // Counter values run across several summary arrays; the first numberOfEntityIds
                // slots of each array hold ids, so reading resumes after them when an array is
                // used up.
                if (sf >= summaryData.length)
                {
                    sq++;
                    summaryData = entityData.getSummaryDataArray(sq);
                    sf = numberOfEntityIds;
                }
                double counter = ((Double)summaryData[sf++]).doubleValue();

                //get baseline value
                double baseline = 0d;
                if (compareToBaseline)
                {
                    if (bf >= baselineData.length)
                    {
                        bq++;
                        baselineData = entityData.getBaselineDataArray(bq);
                        bf = 0;
                    }
                    // One incomplete baseline query anywhere in the period marks the entity as not
                    // new, and that cannot be undone for this entity.
                    if (isNew && !entityData.baselineDataIsCompleted(bq))
                    {
                        isNew = false;
                    }
                    baseline = ((Double)baselineData[bf++]).doubleValue();
                }
                else
                {
                    //if not comparing to baseline, baseline = average = field in counter data
                    if (sf >= summaryData.length)
                    {
                        sq++;
                        summaryData = entityData.getSummaryDataArray(sq);
                        sf = numberOfEntityIds;
                    }
                    baseline = ((Double)summaryData[sf++]).doubleValue();
                }

                // check if there is exception and it is the first one (newer) - the query is delivers data from new to old.
                if (recentException[i] == null)
                {
                    boolean isExp = isException(counter, baseline, i);
                    if (isExp)
                    {
                        recentException[i] = entityData.getTimestamp();
                        numOfExceptionFoundCurrent++; // add the new exception - sum the exception for all counters
                    }
                }

                //accumulate the counter total used for the consumption percent
                if (sf >= summaryData.length)
                {
                    sq++;
                    summaryData = entityData.getSummaryDataArray(sq);
                    sf = numberOfEntityIds;
                }
                totalCounter[i] += ((Double)summaryData[sf++]).doubleValue();

            }

        }
        while (entityData.previous());

        //if there were exceptions, calculate the consumption for each counter
        //TODO: this test implies that we only get the samples that have at least one exception, is that alright?
        if (numOfExceptionFoundCurrent == 0)
        {
            return 1;
        }
        int numOfUnsufficientCntrs = 0;
        for (int i = 0; i < numOfCounters; i++)
        {
            double entireInstanceTime;
            //verify there is a total counter for that counter
            if (!cntrTotalTimeMap.containsKey(new Integer(i)))
            {
                //no total time for this counter
                entireInstanceTime = 0;
            }
            else
            {
                // ids[0] must be a Double with the same value as the key read from column 2, or no
                // total is found and consumption falls back to zero.
                Double entireInstTime = cntrTotalTimeMap.get(new Integer(i)).get(ids[0]);
                if (entireInstTime == null)
                {
                    //no total time for this entity
                    entireInstanceTime = 0;
                }
                else
                {
                    entireInstanceTime = entireInstTime.doubleValue();
                }
            }

            //calculate consumption pct
            if (entireInstanceTime != 0)
            {
                // For example a counter total of 30 against an instance total of 120 gives 25
                // percent.
                consumptionPct[i] = 100 * ((totalCounter[i] / entireInstanceTime));
            }
            else
            {
                consumptionPct[i] = 0;
            }

            //check whether counter exceeds thresholds
            if ((recentException[i] != null) && ((totalCounter[i] < minTotalTime) || (consumptionPct[i] < minConsumption)))
            {
                numOfUnsufficientCntrs++;
            }
        }

        //if all the counters with exception didn't exceed the thresholds, return not found
        if (numOfUnsufficientCntrs == numOfExceptionFoundCurrent)
        {
            return 1;
        }

        //alert by alerts method
        for (int i = 0; i < numOfCounters; i++)
        {
            // check for an exception, and if need to alert - send an alert
            if ((recentException[i] != null) && (getParameterValue(counters.get(i) + "-metric") != null))
            {
                // The alert goes out only for counters that have a "-metric" parameter, using the
                // newest exceptional time of that counter.
                sendAlert(ids[toAlertIdIndx - 1], toAlrtName, getParameterValue(counters.get(i) + "-metric"), ALTR_COLOR_RED, recentException[i]);
            }
        }

        //handle new entity
        if (isNew)
        {
            numOfNewEntities++;
        }
        else
        {
            // we are in case of exception - increase number of entities with exp.
            numOfEntitiesWithExp++;
        }

        return super.handleData(ids, entityData);
    }

    @Override
    protected void insertIntoRepTable(Object[] ids, PerformanceData entityData) throws SQLException
    {
        // The insert statement is prepared once and reused for all entities.
        if (repTableName == null && insertStmnt == null)
        {
            prepareInsertStatement(entityData);
        }

        //insert sample into REP table
        entityData.first();
        boolean first = true;

        do
        {
            int i = 1;
            // Ids are bound only once per entity when writing to the database, since those
            // positions stay set on the statement; for in-memory output each sample gets a new row
            // holding its own ids.
            if (first || !isStoreToDB)
            {
                //keep the id(s)
                if (!isStoreToDB)
                {
                    i = 0;
                    resultRow = new Object[numOfBindVars];
                    resultArray.add(resultRow);
                }

                for (int j = 0; j < ids.length; j++)
                {
                    if (isStoreToDB)
                    {
                        insertStmnt.setObject(i++, ids[j]);
                    }
                    else
                    {
                        resultRow[i++] = ids[j];
                    }
                }
            }

            first = false;

            int k = 1;
            Object o = null;
            // Entity ids are taken from the first summary query whose first value is not null; the
            // loop stops after one such query.
            while (k <= entityData.numOfSummaryQueries())
            {
                o = entityData.getSummaryDataObject(k, 1);
                if (o == null)
                {
                    k++;
                    continue;
                }

                for (int j = 1; j <= numberOfEntityIds; j++)
                {
                    o = entityData.getSummaryDataObject(k, j);
                    if (isStoreToDB)
                    {
                        insertStmnt.setObject(i++, o);
                    }
                    else
                    {
                        resultRow[i++] = o;
                    }
                }
                break;
            }

            //set timestamp
            Timestamp time = entityData.getTimestamp();
            if (isStoreToDB)
            {
                PWUtil.setTimestamp(insertStmnt, i++, time);
            }
            else
            {
                resultRow[i++] = time;
            }

            // A new entity yields a single row from the first sample, flag 1 plus each total-time
            // name with its counter total and consumption percent; in database mode nothing is
            // written for it.
            if (isNew)
            {
                if (!isStoreToDB)
                {
                    //filler all remaining (counters data are null)
                    resultRow[i++] = new Integer(1);
                    //use the local variables that contain the total counters data
                    Iterator<String> it = cntrTotalTimeNameMap.keySet().iterator();
                    while (it.hasNext())
                    {
                        String totalTimeName = it.next();
                        // Column positions follow numOfBindVars; more total-time names than
                        // counter slots would run past the row's end.
                        resultRow[i++] = totalTimeName;
                        int cntrId = ((Integer)cntrTotalTimeNameMap.get(totalTimeName)).intValue();
                        resultRow[i++] = new Double(totalCounter[cntrId]);
                        resultRow[i++] = new Double(consumptionPct[cntrId]);
                    }

                    while (i < resultRow.length)
                    {
                        resultRow[i++] = null;
                    }
                }

                return;
            }

            if (isStoreToDB)
            {
                insertStmnt.setInt(i++, 0);
            }
            else
            {
                resultRow[i++] = new Integer(0);
            }

            // The per-counter slots are walked exactly as in handleData so the same value,
            // baseline and total are picked up; the total slot is skipped here.
            int sq = 1, bq = 1;
            int sf = numberOfEntityIds, bf = 0;
            Object[] baselineData = entityData.getBaselineDataArray(1);
            Object[] summaryData = entityData.getSummaryDataArray(1);

            for (int j = 0; j < numOfCounters; j++)
            {

                if (sf >= summaryData.length)
                {
                    sq++;
                    summaryData = entityData.getSummaryDataArray(sq);
                    sf = numberOfEntityIds;
                }
                Double counter = (Double)summaryData[sf++];

                //get baseline value
                Double baseline = null;
                if (compareToBaseline)
                {
                    if (bf >= baselineData.length)
                    {
                        bq++;
                        baselineData = entityData.getBaselineDataArray(bq);
                        bf = 0;
                    }

                    baseline = (Double)baselineData[bf++];
                }
                else
                {
                    //if not comparing to baseline, baseline = average = field in counter data
                    if (sf >= summaryData.length)
                    {
                        sq++;
                        summaryData = entityData.getSummaryDataArray(sq);
                        sf = numberOfEntityIds;
                    }
                    baseline = (Double)summaryData[sf++];
                }

                if (sf >= summaryData.length)
                {
                    sq++;
                    summaryData = entityData.getSummaryDataArray(sq);
                    sf = numberOfEntityIds;
                }
                sf++;

                int isExp = 0; // 0 - no exception, 1 - exception.
                // Compares by reference: only the Timestamp object stored as the newest exception
                // matches, so equal times from other samples are not flagged.
                if (entityData.getTimestamp() == recentException[j])
                {
                    isExp = 1; // we are in case of exception
                    numOfCounterExp[j]++; // increase the number of exception of that counter
                    double base = baseline.doubleValue();
                    // A zero baseline still counts as a counter exception but is left out of the
                    // deviation figures to avoid dividing by zero.
                    if (base != 0)
                    {
                        numberOfExceptions++; // increase the number of exception (used to evaluate avg. exception precentege)
                        // For example a value of 150 against a baseline of 100 gives a deviation
                        // of 50 percent.
                        double deviationPct = 100 * (counter.doubleValue() - base) / base;
                        sumOfDeviationPct += deviationPct; // exception percent
                        maxDeviationPct = Math.max(maxDeviationPct, deviationPct);
                    }
                }

                if (isStoreToDB)
                {
                    //write to DB
                    insertStmnt.setDouble(i++, counter.doubleValue());
                    insertStmnt.setDouble(i++, baseline.doubleValue());
                    insertStmnt.setInt(i++, isExp);
                }
                else
                {
                    resultRow[i++] = counter;
                    resultRow[i++] = baseline;
                    resultRow[i++] = new Integer(isExp);
                }
            }

            if (isStoreToDB)
            {
                insertStmnt.executeUpdate();
            }
        }
        while (entityData.next());
    }

    //******** Summary Methods **************************//
    @Override
    protected void postReportDataRetrieval() throws SQLException
    {
        //populate the summary sentences array
        String ss;

        //always clear the result array (you don't know when they will be written to a file!!!)
        clearSummaryResults();

        if (!m_isEmpty)
        {
            PreparedStatement svstmnt = null;
            try {
                svstmnt = prepareInsertSummaryValues();

                //*********** handle regular entities with exceptions - do this in every case
                ss = repDict.get((numOfEntitiesWithExp == 0)? "${NoExpEnt}": "${ExpEnt}", reportParameters,
                        new Object[] { (numOfEntitiesWithExp + ""), (numOfEntitiesWithExp == 1) ? entityDisp : entityPlural});

                // The average is shown only when the summed deviation is positive;
                // numberOfExceptions is then at least one, so the division is by a non-zero count.
                if (sumOfDeviationPct > 0)
                {
                    ss += repDict.get("${ExpPct}", reportParameters,
                            new Object[] { pctFormat.format(sumOfDeviationPct / numberOfExceptions), pctFormat.format(maxDeviationPct)});
                }
                else
                {
                    ss += ".";
                }

                summarySentencesArray.add(ss);

                if (numOfEntitiesWithExp > 0)
                {
                    svstmnt.setString(4, "expEnt");
                    svstmnt.setDouble(5, numOfEntitiesWithExp);
                    svstmnt.executeUpdate();

                    if (sumOfDeviationPct > 0)
                    {
                        svstmnt.setString(4, "avgExp");
                        svstmnt.setDouble(5, sumOfDeviationPct / numberOfExceptions);  //entity exception percentage
                        svstmnt.executeUpdate();
                    }

                    // The maximum starts at 0, so only deviations above zero raise it.
                    svstmnt.setString(4, "maxExp");
                    svstmnt.setDouble(5, maxDeviationPct); //max entity deviation percentage
                    svstmnt.executeUpdate();

                    //All - counter exceptions
                    String counterException = "";
                    int allExceptions = 0, cntrsWithExp = 0;
                    String oneCntrExp = "";
                    for (int i = 0; i < numOfCounters; i++)
                    {
                        if (numOfCounterExp[i] > 0)
                        {
                            allExceptions += numOfCounterExp[i];
                            cntrsWithExp++;

                            //construct counter exception sentence
                            counterException += ((numOfCounterExp[i] == 1)?
                                repDict.get("${CntrExp}", reportParameters, new Object[] { (numOfCounterExp[i] + ""), repDict.getTranslatedStr(counters.get(i))}):
                                repDict.get("${CntrExps}", reportParameters, new Object[] { (numOfCounterExp[i] + ""), repDict.getTranslatedStr(counters.get(i))}));

                            //construct one counter exception sentence
                            oneCntrExp = repDict.get("${OneCntrExps}", reportParameters, new Object[] { repDict.getTranslatedStr(counters.get(i))});
                        }

                        // A value row is stored for every counter, including those with zero
                        // exceptions.
                        svstmnt.setString(4, counters.get(i) + "-Exp");
                        svstmnt.setDouble(5, numOfCounterExp[i]);
                        svstmnt.executeUpdate();
                    }

                    // With one counter affected the shorter single-counter sentence is used;
                    // otherwise the overall count is followed by the per-counter parts.
                    ss = (cntrsWithExp > 1)?
                        repDict.get("${AllExp}", reportParameters, new Object[] { (allExceptions + "")}) +
                        counterException + "." :
                        oneCntrExp;

                    //Add the sentences to the array
                    summarySentencesArray.add(ss);
                }

                //new entities
                if (numOfNewEntities > 0)
                {
                    ss = repDict.get("${NewEnt}", reportParameters,
                            new Object[] { (numOfNewEntities + ""), (numOfNewEntities == 1 ? entityDisp : entityPlural), (numOfNewEntities == 1 ? "${Is}" : "${Are}")});
                    summarySentencesArray.add(ss);
                    svstmnt.setString(4, "newEnt");
                    svstmnt.setDouble(5, numOfNewEntities);
                    svstmnt.executeUpdate();
                }

                //close the statement
                svstmnt.close();
            }
            catch (SQLException sqlExp)
            {
                if (svstmnt != null) {
                    svstmnt.close();
                }
                throw sqlExp;
            }
            catch (Exception exp)
            {
                if (svstmnt != null) {
                    svstmnt.close();
                }
                // Other failures are rethrown as SQLException so callers handle one exception
                // type; only the message is kept.
                throw new SQLException(exp.getMessage());
            }
        }

        super.afterReportDataRetrieval();
    }
}
