/*
 * Builds a per-instance entity ranking report on top of PeriReporter. A ranking pass builds, for
 * each counter, maps from entity ids to their position in a top-N list and in a base ranking, plus
 * one result row per instance holding aggregated counter values. Later data passes reject entities
 * absent from every top-N map, attach each entity's current and base rank per counter and a
 * summary-interval flag, and count entities that are new, newly in the top-N or moved up more than
 * four places. executeReport must get the ranking query list (not digit-led) before any digit-led
 * data list, since the data pass reads topNMap, baseRankMap and the collected ids.
 * postReportDataRetrieval turns those counts into summary sentences and stored values.
 */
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Ranking state flows from prepareRankingMap into validateIds, handleData and setAdditionalData
 * through the instance fields below, so one instance serves one ranking pass followed by its data
 * passes.
 */
public class ProfileReporter extends PeriReporter {
    // Constants identifying parameters
    // Number of entities ranked per instance
    // At least 1 is needed to generate summary.
    public static final String topNEntitiesParam   = "topNentities";
    // Number of leading ids that identify an instance
    public static final String numInstanceIdsParam = "numInstanceIds";
    // Comma-separated completion algorithm entries:
    // <type> <query number> <start field> <end field> [constant]
    // type starting with cnst or prev selects constant or previous value,
    // anything else selects next value.
    // Missing constant defaults to 0.
    public static final String complAlgParam       = "complAlg";
    // 1-based index of the entity id collected for the entity filter
    public static final String entIdIndxParam      = "entIdIndx";
    // Counter groups are given as cntGrp1, cntGrp2, ...
    // Each is a comma-separated list of "counter name aggregation", where 'a' means average over top-N;
    // 'm' means max over top-N, anything else means sum
    public static final String counterGroupParam   = "cntGrp";

    // Placeholder in queries replaced by the entities to report on
    public static final String placeEntityInStr    = "placeEntityIn";

    /**
     * Zero turns off the summary interval, the summary values and the top-N cut in
     * prepareRankingMap; with zero every rank read from topNMap exceeds topN, so handleData never
     * counts new or upgraded entities.
     */
    protected int topN = 0;
    protected int numberOfInstanceIds = 1;

    /**
     * Held 0-based: the parameter value is reduced by one in the constructor, so the default of 1
     * selects the second id column while a parameter of 1 selects the first.
     */
    protected int entIdIndx      = 1;

    // Summary interval boundaries used for ranking
    protected Timestamp startProfDate = null;
    protected Timestamp endProfDate   = null;

    // Rank and base rank of the current entity, per counter
    private int[] currentRank = null;
    private int[] currentBaseRank  = null;

    // Per counter: entity ids to rank in the top-N list and in the base list
    private HashMap<String, HashMap<EntityIds, Integer>> topNMap;
    // Ids of all ranked entities, used for the entity filter
    private HashSet<Object> m_allEntitiesIds = null;
    /**
     * Per counter: entity ids to row position in the base query, kept only for entities also in
     * that counter's top-N map, so a stored value above topN means the entity was outside the base
     * top-N.
     */
    private HashMap<String, HashMap<EntityIds, Integer>> baseRankMap;
    /**
     * Instance ids to the result row shared with resultArray; one row per instance even when
     * several counters rank it, and setAdditionalData later fills its summary cells.
     */
    private HashMap<EntityIds, Object[]> instRankMap = null;
    
    // Counter aggregation analysis method for each counter
    // 'a' for average and 'm' for max, 's' for sum
    private char[] cntAggr;
    // Group counter references for each counter group
    // Number of a group is its index + 1
    private ArrayList<ArrayList<String>> groupCntrs;
    
    // Summary 
    // Sets of entities which are evaluated as new and as reaching top-N
    // Number of entities which rank rises by more than 4 from the base rank
    private HashSet<EntityIds> newEntities = new HashSet<EntityIds>();
    /**
     * Entities that found a base rank for some counter; membership keeps an entity out of
     * newEntities even if another counter later finds no base rank for it.
     */
    private HashSet<EntityIds> notNewEntities = new HashSet<EntityIds>();
    private HashSet<EntityIds> newInTopN = new HashSet<EntityIds>();
    private int numberOfMajorUgrd = 0;

    /**
     * In prepareRankingMap this is the row whose totals are accumulating; in a data pass
     * setAdditionalData loads it once per instance and validateIds clears it when the instance
     * changes.
     */
    private Object[] instanceRankRow = null;
    private ArrayList<String> currentCounterGrp = null;
    /**
     * Instance id prefix; prepareRankingMap sets it per ranked instance, executeReport clears it
     * before a data pass, and validateIds then reuses the array by copying each new prefix into
     * it.
     */
    private Object[] currentInstance = null;

    /**
     * A non-numeric value for any numeric parameter makes the constructor throw
     * NumberFormatException.
     */
    public ProfileReporter(Integer contextId, Integer reportId, Connection conn, Map<String, Object> parameters) throws SQLException {
        super(contextId, reportId, conn, parameters);
        String topNStr = 
            getParameterValue(topNEntitiesParam);

        if(topNStr != null)
            topN = Integer.parseInt(topNStr);
        
        String numberOfInstanceIdsStr = 
            getParameterValue(numInstanceIdsParam);
    
        if(numberOfInstanceIdsStr != null)
            numberOfInstanceIds = Integer.parseInt(numberOfInstanceIdsStr);
        
        String entIdIndxStr = getParameterValue(entIdIndxParam);
        if(entIdIndxStr != null)
            entIdIndx = Integer.parseInt(entIdIndxStr) - 1;

        // The interval is evaluated only when ranking is on; setAdditionalData dereferences both
        // timestamps, so a data pass needs topN to be non-zero.
        if(topN != 0) {

            startProfDate = new Timestamp(0);
            endProfDate = new Timestamp(0);
        
            evaluateTimeInterval("summaryPeriod",
                            "lastNSummary", "lastNSummaryType",
                                 startProfDate, endProfDate);
        }

        cntAggr = new char[counters.size()];
    
        groupCntrs = new ArrayList<ArrayList<String>>();

        // Counter groups parameters
        for(int i = 1; ; i++) {
                
            // Groups are read as cntGrp1, cntGrp2, ... and stop at the first missing number, so
            // with cntGrp1 and cntGrp3 but no cntGrp2, cntGrp3 is never read.
            String cntGrp = getParameterValue(counterGroupParam + i);
            if(cntGrp == null)
                break;

            ArrayList<String> currentGroupCntrs = new ArrayList<String>();
            // The list is added before it is filled so its position stays group number minus one
            // even when every counter in it is skipped.
            groupCntrs.add(currentGroupCntrs);

            for (StringTokenizer st = 
                     new StringTokenizer(cntGrp, ","); 
                 st.hasMoreTokens();) {

                String cntIdxs = 
                        st.nextToken(); 
                        StringTokenizer cntSt = new StringTokenizer(cntIdxs, " ");
                        String cntName = cntSt.nextToken();
                        // Unknown names are skipped; counters never named in any group keep the
                        // char default, which prepareRankingMap treats as sum.
                        if(!counterIds.containsKey(cntName))
                                continue;

                        int id = counterIds.get(cntName).intValue();

                        currentGroupCntrs.add(cntName);

                        // Only the first character counts: 'avg' sets 'a', 'max' sets 'm',
                        // anything else gives sum; a later group naming the same counter
                        // overwrites its mode.
                        cntAggr[id] = cntSt.nextToken().trim().charAt(0);
            }
        }

        // Account for leading columns of instance ids, 
        // data time stamp
        startUnifiedField = 1; 
        endUnifiedField = numberOfEntityIds + 1;
    }

    /**
     * Dispatches on queryListStr: a stmt_text entry is only stored, a list not starting with a
     * digit is the ranking set-up, and a digit-led list is a data query the parent runs after
     * placeholders are filled.
     */
    public void executeReport(String queryListStr) throws SQLException {
        

        // Statement text is stored as a report parameter, not executed
        if(queryListStr.startsWith("stmt_text")) {
            // The one character after stmt_text is dropped as a separator, so "stmt_text abc"
            // stores "abc".
            reportParameters.put("stmt_text", queryListStr.substring("stmt_text".length() + 1));
            return;
        }

        // Leading blanks are ignored here; an empty or all-blank list throws
        // StringIndexOutOfBoundsException at charAt(0).
        if(! Character.isDigit(queryListStr.trim().charAt(0))) {
            // Initial commands to create ranking maps: pairs of top-N and base ranking queries
            topNMap = new HashMap<String, HashMap<EntityIds, Integer>>();
            baseRankMap = new HashMap<String, HashMap<EntityIds, Integer>>();
            m_allEntitiesIds = new HashSet<Object>();
            instRankMap = new HashMap<EntityIds, Object[]>();
            for (StringTokenizer st = 
                     new StringTokenizer(queryListStr, ";"); 
                 st.hasMoreTokens();) {

                String rankingQuery = st.nextToken().trim();
                if(rankingQuery.length() == 0)
                    continue;

                prepareRankingMap(rankingQuery, topNMap, topN, m_allEntitiesIds, null);

                // The base query is the token after each non-empty top-N query, so tokens must
                // alternate top-N then base; a missing base token throws NoSuchElementException.
                rankingQuery = st.nextToken();

                // Passing topNMap limits base ranking to entities in the same counter's top-N
                // list, while n = 0 keeps every base row's position and a null set adds no filter
                // ids.
                prepareRankingMap(rankingQuery, baseRankMap, 0, null, topNMap);
            }
            
            return;
        }

        // Fresh arrays per data pass: counters outside the group chosen in handleData stay 0 and
        // are emitted as 0 ranks by setAdditionalData.
        currentRank = new int[counters.size()];
        currentBaseRank = new int[counters.size()];
        
        // Counter group and instance are set from the first entity row
        currentCounterGrp = null;
        currentInstance = null;
        instanceRankRow = null;

        // Set this as new query
        // Indicate that actual query needs to be set up
        numOfBindVars = -1;
        insertStmnt = null;
        
        // Without ranked entities there is no data to query, only the summary is produced
        if(m_allEntitiesIds == null || m_allEntitiesIds.size() == 0) {
            // With nothing ranked the data query is skipped, yet the summary step still runs and
            // the connection is committed before returning.
            postReportDataRetrieval();
            m_connection.commit();
            return;
        }
        // Each quoted 'startDate' becomes the formatted startDate with its quotes kept: the prefix
        // keeps the opening quote and the suffix starts at the closing one.
        int stDateIdx = queryListStr.indexOf("'startDate'");
        while(stDateIdx != -1) {
            String startDateStr = df.format(startDate);
            queryListStr = queryListStr.substring(0, stDateIdx + 1) + startDateStr + 
                queryListStr.substring(stDateIdx + "startDate".length() + 1);
            stDateIdx = queryListStr.indexOf("'startDate'");
        }
        super.executeReport(queryListStr);
    }

    /**
     * Returns 0 for entities absent from every counter's top-N map and 1 otherwise, and tracks the
     * instance prefix so a new instance drops the cached instanceRankRow.
     */
    protected int validateIds(Object ids[]) throws SQLException {

        EntityIds Ids = new EntityIds(ids);

        boolean inTopN = false;
        for(Iterator it = topNMap.values().iterator(); it.hasNext();) {
            Map cntTopNMap = (Map)it.next();
            if(cntTopNMap.containsKey(Ids)) {
                inTopN = true;
                break;
            }
        }
        if(! inTopN)
            return 0;
        
        if(currentInstance != null) {

            boolean isNew = false;
            // The instance changes when any of the first numberOfInstanceIds ids differs from the
            // stored prefix.
            for(int i = 0; i < numberOfInstanceIds; i++) {
                if(!currentInstance[i].equals(ids[i])) {
                    isNew = true;
                    break;
                }
            }
            if(isNew) {

                // Clearing the row makes setAdditionalData fetch the new instance's row on its
                // next call.
                if(!isStoreToDB) 
                    instanceRankRow = null;
                // Copies into the existing array; setAdditionalData only wraps it for a lookup, so
                // no stored map key shares it.
                System.arraycopy(ids, 0, currentInstance, 0, numberOfInstanceIds);
            }

            return 1;
            
        } else {
            currentInstance = new Object[numberOfInstanceIds];
            System.arraycopy(ids, 0, currentInstance, 0, numberOfInstanceIds);
            return 1;
        }
    }

    /**
     * On the first row of a data pass it picks the counter group, then for each group counter
     * records the entity's top-N rank and base rank for setAdditionalData and updates the summary
     * sets before handing the row to the parent.
     */
    protected int handleData(Object[] ids, PerformanceData entityData) throws SQLException {

        // currentCounterGrp will be null when first entity row is being
        // retrieved. Use this oportunity to identify counter group.

        if(currentCounterGrp == null) {
            // Group number is taken from the first non-null summary value
            entityData.first();
            Object o = null;
            int grpId = 1;

            // Group number comes from column numberOfEntityIds + 1 of the first summary query with
            // a non-null value there, else 1; a number of 0 or above the group count throws
            // IndexOutOfBoundsException.
            for(int m = 1; m <= numberOfSummaryQueries; m++) {
                o = entityData.getSummaryDataObject(m, numberOfEntityIds + 1);
                if(o != null) {
                    grpId = entityData.getSummaryDataInt(m, numberOfEntityIds + 1);
                    break;
                }
            }

            currentCounterGrp = groupCntrs.get(grpId - 1);

            // Steps back from the row that first() moved to.
            entityData.previous();
        }    

        for(int i = 0; i < currentCounterGrp.size(); i ++) {
            String currentCnt = currentCounterGrp.get(i);
            // The constructor stores only names found in counterIds, so this lookup always finds
            // the counter.
            int currentCntId = counterIds.get(currentCnt).intValue();

            Map cntrTopNMap = topNMap.get(currentCnt);
            Map cntrBaseMap = baseRankMap.get(currentCnt);
    
            EntityIds Ids = new EntityIds(ids);
        
            // See whether given entity is in top-N, 
            // If it is, see if it is newly in top N or had a large ranking upgrade
            Object rank = null;
            if(cntrTopNMap != null) {
                rank = cntrTopNMap.get(Ids);
            }

            // Defaults mean unranked: with topN 10 an entity outside the list reports rank 11 and
            // base rank 0.
            currentRank[currentCntId] = topN+1;
            currentBaseRank[currentCntId] = 0;
        
            if(rank != null) {
                currentRank[currentCntId] = ((Integer)rank).intValue();
            }

            EntityIds entIds = new EntityIds(ids);

            // Worked case, topN 10: rank 3 with base rank 12 adds to newInTopN (12 > 10) and
            // counts a major upgrade (12 - 3 = 9 > 4); base rank 6 would do neither but still mark
            // it not new.
            if(currentRank[currentCntId] <= topN) {


                rank = null;
                if(cntrBaseMap != null)
                    rank = cntrBaseMap.get(Ids);

                if(rank != null) {
                    currentBaseRank[currentCntId] = ((Integer)rank).intValue();
                    if(currentBaseRank[currentCntId] > topN) {
                        newInTopN.add(entIds);
                    }
                    // The count grows per call and counter, so one entity seen in several rows or
                    // for several counters adds each time.
                    if(currentBaseRank[currentCntId] - currentRank[currentCntId] > 4) {
                        numberOfMajorUgrd++;
                    }
                    notNewEntities.add(entIds);
                    newEntities.remove(entIds);
                } else {
                    // An entity without base rank stays new only until some counter finds a base
                    // rank for it.
                    if(! notNewEntities.contains(entIds))
                        newEntities.add(entIds);
                }
            }
                        
        } // End of loop on counters in group
        
        return super.handleData(ids, entityData);
    }

    /**
     * Emits counters.size() pairs of current and base rank and then the summary flag, the 2 *
     * counters + 1 values additionalDataLength reports, as bind values from nextBindVar or as
     * resultRow cells.
     */
    protected void setAdditionalData(Object[] ids, PerformanceData entityData, 
                                     int nextBindVar) throws SQLException {
    
        String isInSummary = "F";
            
        // Both interval ends are inclusive: a row stamped exactly at endProfDate is flagged T.
        long dataTime = entityData.getTimestamp().getTime();
        // Is in summary time interval, set value at True
        if(dataTime >= startProfDate.getTime() && 
           dataTime <= endProfDate.getTime()) {
            isInSummary = "T";
        }

        // All counters are written, not only the current group, so each counter index keeps a
        // fixed column position.
        for(int c = 0; c < counters.size(); c++) {
            if(isStoreToDB) {
                insertStmnt.setInt(nextBindVar++, currentRank[c]);
                insertStmnt.setInt(nextBindVar++, currentBaseRank[c]);
            } else {
                resultRow[nextBindVar++] = new Integer(currentRank[c]);
                resultRow[nextBindVar++] = new Integer(currentBaseRank[c]);
            }
        }

        if(isStoreToDB) {
            insertStmnt.setString(nextBindVar++, isInSummary);
        } else {
            resultRow[nextBindVar++] = isInSummary;
        }

        // Once per instance in non-database mode, it copies into the instance row, for columns 1
        // to numberOfEntityIds + 1, the first non-null value among the summary queries.
        if(!isStoreToDB && instanceRankRow == null) {
            instanceRankRow = instRankMap.get(new EntityIds(currentInstance));

            for(int i = 0; i <= numberOfEntityIds; i++) {
                for(int m = 1; m <= numberOfSummaryQueries; m++) {
                    Object o = entityData.getSummaryDataObject(m, i + 1);
                    if(o != null) {
                        // With three entity ids these land in cells 5 to 8, just before the
                        // counter pairs that start at 2 * 3 + 3 = 9.
                        instanceRankRow[ids.length + 2 + i] = o;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Must match setAdditionalData's output: with 4 counters, 4 * 2 + 1 = 9 values.
     */
    protected int additionalDataLength() {
        return counters.size()* 2 + 1;
    }

    /**
     * Every summary query first gets next-value completion over fields 1 to numberOfEntityIds + 1;
     * complAlg entries then override it in order.
     */
    protected void setCompletionAlgorithm(PerformanceRetriever pr) {

        int numOfSumQueries = pr.numOfSummaryQueries();

        for(int i = 1; i <= numOfSumQueries; i++)
            // default: next value completion for every summary query
            pr.setCompletionAlgorithmNextValue(i, 1, numberOfEntityIds+1, null);
            
        String compAlg = getParameterValue(complAlgParam);
        
        if(compAlg == null)
            return;
            
        for (StringTokenizer st = 
                 new StringTokenizer(compAlg, ","); 
             st.hasMoreTokens();) {

            String alg = st.nextToken().trim();
            if(alg.length() == 0)
                continue;
            
            StringTokenizer algSt = new StringTokenizer(alg);
                
            String algType = algSt.nextToken();
            // Each entry needs type, query, start and end; fewer tokens throw
            // NoSuchElementException, non-numeric ones NumberFormatException.
            int queryId = Integer.parseInt(algSt.nextToken());    
            int startField = Integer.parseInt(algSt.nextToken());    
            int endField = Integer.parseInt(algSt.nextToken());    
                
            Double cnst = null;
            // A missing constant becomes 0 while an unparseable one leaves null: 'prev 1 2 4'
            // passes 0.0, 'prev 1 2 4 x' passes null, 'cnst 2 3 5 7' sets 7 for query 2 fields 3
            // to 5.
            if(! algSt.hasMoreTokens()) {
                cnst = new Double(0);
            } else {
                try {
                    cnst = new Double(Double.parseDouble(algSt.nextToken()));    
                } catch(Exception e) {}
            }
            // Matching is by prefix, so 'previous' selects previous value.
            if(algType.startsWith("cnst")) {
                pr.setCompletionAlgorithmConstant(queryId, startField, endField, cnst);
            } else if(algType.startsWith("prev")) {
                pr.setCompletionAlgorithmPrevValue(queryId, startField, endField, cnst);
            } else { // next, by default
                pr.setCompletionAlgorithmNextValue(queryId, startField, endField, cnst);
            }
            
        }
    }

    /**
     * Writes summary values only for a non-empty report with ranking on: new-entity and
     * new-in-top-N counts always, each with a sentence, the major-upgrade count only when above
     * zero and without a sentence.
     */
    @Override
    protected void postReportDataRetrieval() throws SQLException {

        clearSummaryResults();

        if(!m_isEmpty && topN > 0) {
        
            PreparedStatement svstmnt = null;
            String ss;
            try {
                svstmnt = prepareInsertSummaryValues();

                // Count 0 picks ${NoNewInReport}, 1 picks ${OneNewInReport} with no arguments,
                // others ${NewInReport}; all but 1 pass the count as text, e.g. "3".
                String repDictStr = (newEntities.size() == 0) ? "${NoNewInReport}": "${NewInReport}";
                ss = 
                    newEntities.size() != 1 ?
                     repDict.get(repDictStr, reportParameters, new Object[]{"" + newEntities.size()}):
                     repDict.get("${OneNewInReport}", reportParameters, null);
                summarySentencesArray.add(ss);
                // Only parameters 4 and 5, name and value, change between rows; the others are not
                // reset here.
                svstmnt.setString(4, "newEnt");
                svstmnt.setDouble(5, newEntities.size());
                svstmnt.executeUpdate();

                repDictStr = (newInTopN.size() == 0) ? "${NoNewInTopN}": "${NewInTopN}";
                ss = 
                    newInTopN.size() != 1 ?
                    repDict.get(repDictStr, reportParameters, new Object[]{"" + newInTopN.size()}) :
                    repDict.get("${OneNewInTopN}", reportParameters, null);
                summarySentencesArray.add(ss);
                svstmnt.setString(4, "newInTop");
                svstmnt.setDouble(5, newInTopN.size());
                    svstmnt.executeUpdate();

                if(numberOfMajorUgrd > 0) {
                    svstmnt.setString(4, "majorUgrd");
                    svstmnt.setDouble(5, numberOfMajorUgrd);
                    svstmnt.executeUpdate();
                }

                svstmnt.close();        
            
            } catch(SQLException sqlExp) {                
                if(svstmnt != null)
                    svstmnt.close();
                throw sqlExp;                
            } catch(Exception exp) {
                // Non-SQL failures become an SQLException holding only the message, without the
                // original as cause.
                if(svstmnt != null)
                    svstmnt.close();
                throw new SQLException(exp.getMessage());
            }
        }    
        // The parent's after-retrieval step runs whether or not summary values were written.
        super.afterReportDataRetrieval();

    }

    /**
     * Runs one ranking query and maps, for its counter, entity ids to 1-based row position within
     * the instance; n > 0 ranks only the first n rows per instance and a main map keeps only its
     * entities. It builds or reuses a row per instance and stores there, negated, the counter
     * value aggregated over the ranked entities.
     */
    private void prepareRankingMap(String query, Map rankingCntMap, int n, 
     Set allEntitiesIds, Map mainRankingCntMap) throws SQLException {
        PreparedStatement pstmt = null;
        Statement stmt = null;
        ResultSet rankingRes = null;
        HashMap rankingMap = null;
        HashMap mainRankingMap = null;
        double cntrValueSum = 0;
        double cntrMaxVal = 0;
    
        EntityIds currentInstanceIds = null;

        // The connection is cast to ConnectionTimestamp before any statement is made, so it must
        // be one.
        try {

            ((ConnectionTimestamp)m_connection).setActivatePres(true);

            if(query.indexOf('?') != -1) {
                pstmt = m_connection.prepareStatement(query);
                int startPos = -1;
                int bindIndx = 1;
          
                // Question marks bind in pairs: with four, 1 and 3 get startProfDate and 2 and 4
                // endProfDate; every '?' in the text counts, including any inside literals.
                while((startPos = query.indexOf('?', startPos + 1)) != -1) {

                    // Placeholders come in pairs: summary start date,
                    // then summary end date
                    PWUtil.setTimestamp(pstmt, 
                                            bindIndx, startProfDate);

                    startPos = query.indexOf('?', startPos + 1);
                    bindIndx++;
                    PWUtil.setTimestamp(pstmt, 
                                            bindIndx, endProfDate);
                    bindIndx++;
                }

                rankingRes = pstmt.executeQuery();      
            } else {
                stmt = m_connection.createStatement();
                rankingRes = stmt.executeQuery(query);
            }
        
            ResultSetMetaData rankingMeta = rankingRes.getMetaData();

            // Rows are grouped by instance ids; within an instance,
            // entities are ranked in row order
            Object prevIds[] = null;
            boolean newInstance = false;
            boolean newInstanceIncluded = false;

            int numberOfEntities = 0;
            int numberOfTopNEntities = 0;

            int counterId = 0;
            int counterValueIndx = 0;

            instanceRankRow = null;

            while(rankingRes.next()) {

                // Column 1 is read once: the first row's counter is taken as the counter of every
                // row.
                if(rankingMap == null) {
            
                    String counterName = rankingRes.getString(1);
                    counterId = counterIds.get(counterName).intValue();

                    // Top-N value cell is 2 * entity ids + 3 + 2 * counter index and the base
                    // value the next one, e.g. 3 ids and counter 1 give cells 11 and 12.
                    counterValueIndx = 2 * numberOfEntityIds + 3 + 2 * counterId;


                    rankingMap = new HashMap();
                    rankingCntMap.put(counterName, rankingMap);

                    if(mainRankingCntMap != null) {
                        mainRankingMap = (HashMap)mainRankingCntMap.get(counterName);
                        // A base query for a counter with no top-N map stops at its first row,
                        // leaving an empty map registered for that counter.
                        if(mainRankingMap == null)
                            return;
                        counterValueIndx += 1;
                    }
                }
                            
                newInstance = false;
                Object[] ids = new Object[numberOfEntityIds];

                int i = 0;

                // Only instance id columns are read before the cut; rows must come grouped by
                // instance for positions to restart correctly.
                for(i = 0; i < numberOfInstanceIds; i++) {
                    ids[i] = PerformanceRetriever.getObject(rankingRes, i+2, rankingMeta);
                    if(!newInstance)
                        if(prevIds == null || !(prevIds[i].equals(ids[i])))
                            newInstance = true;
            
                }
                // Position restarts at 1 per instance and counts every row, including rows later
                // dropped by the main-map filter, so base ranks follow the full base order.
                if(newInstance) {
                    numberOfEntities = 1;
                    newInstanceIncluded = false;
                } else {
                    numberOfEntities++;
                }
            
                // Only the first n entities of each instance are ranked
                if(n > 0 && numberOfEntities > n) {
                    // Skipped rows still update prevIds, keeping instance change detection
                    // correct.
                    prevIds = ids;
                    continue;
                }

                for(; i < numberOfEntityIds; i++) {
                    ids[i] = PerformanceRetriever.getObject(rankingRes, i+2, rankingMeta);
                }
            
                // Only the top-N pass collects filter ids, and only the entIdIndx column, so
                // entities sharing that id add one value.
                if(allEntitiesIds != null)
                    allEntitiesIds.add(ids[entIdIndx]);

                // If another ranking map is given, only entities
                // found in it (its top-N list) are ranked
                EntityIds entIds = new EntityIds(ids);
                if(mainRankingMap != null) {
                    if(!mainRankingMap.containsKey(entIds)) {
                        prevIds = ids;
                        continue;
                    }
                }

                // First ranked entity of an instance opens its instance rank row
                if(!newInstanceIncluded) {
                    // Totals flush lazily: the previous row gets its value only when the next
                    // instance opens, so an instance whose rows are all filtered leaves the
                    // running totals untouched.
                    newInstanceIncluded = true;

                    // Store the aggregated counter value of the previous instance, negated
                    if(instanceRankRow != null) {
                        // 'a' average over top-N, 'm' max, otherwise sum
                        if(cntAggr[counterId] == 'a')
                            instanceRankRow[counterValueIndx] = new Double(-cntrValueSum / numberOfTopNEntities);
                        else if(cntAggr[counterId] == 'm')
                            instanceRankRow[counterValueIndx] = new Double(-cntrMaxVal);
                        else
                            instanceRankRow[counterValueIndx] = new Double(-cntrValueSum);
                    }

                    // Example: ranked values 5, 3 and 2 store -10/3 for 'a', -5 for 'm' and -10
                    // otherwise; totals restart here for the new instance.
                    numberOfTopNEntities = 0;
                    cntrValueSum = 0;
                    cntrMaxVal = 0;
                
                    currentInstance = new Object[numberOfInstanceIds];
                    System.arraycopy(ids, 0, currentInstance, 0, numberOfInstanceIds);

                    currentInstanceIds = new EntityIds(currentInstance);


                    // Ranking queries for other counters or the base list reuse the instance's
                    // row, each writing its own cell; only new rows go into resultArray.
                    if(instRankMap.containsKey(currentInstanceIds)) {
                        instanceRankRow = instRankMap.get(currentInstanceIds);
                    } else {

                        // create a new instance rank row to put in instance ids
                        // and collect data per instance
                        instanceRankRow = new Object[2 * numberOfEntityIds+3+2*counters.size()];

                        System.arraycopy(ids, 0, instanceRankRow, 0, numberOfInstanceIds);
                        instRankMap.put(currentInstanceIds, instanceRankRow);
                        resultArray.add(instanceRankRow);
                    }
                }
                
                // Each row uses a fresh array, so map keys never share storage with later rows.
                rankingMap.put(new EntityIds(ids), new Integer(numberOfEntities));
                numberOfTopNEntities++;

                // After the id loop i equals numberOfEntityIds, so the value is column
                // numberOfEntityIds + 2; null or other types add nothing yet still count toward
                // the average's divisor.
                Object valueObj = PerformanceRetriever.getObject(rankingRes, i+2, rankingMeta);
                double curVal = 0.0; // For max
                if(valueObj instanceof Double) {
                    cntrValueSum += ((Double)valueObj).doubleValue();
                    curVal = ((Double)valueObj).doubleValue();
                } else if(valueObj instanceof Long) {
                    cntrValueSum += ((Long)valueObj).doubleValue();
                    curVal = ((Long)valueObj).doubleValue();
                } else if(valueObj instanceof Integer) {
                    cntrValueSum += ((Integer)valueObj).doubleValue();
                    curVal = ((Integer)valueObj).doubleValue();
                }

                // Max starts at 0, so if all values are negative the stored max is 0.
                if(curVal > cntrMaxVal)
                    cntrMaxVal = curVal;

                prevIds = ids;
            }
            // Store the aggregated value of the last instance
            if(instanceRankRow != null && newInstanceIncluded) {
                // 'a' average over top-N, 'm' max, otherwise sum
                if(cntAggr[counterId] == 'a')
                    instanceRankRow[counterValueIndx] = new Double(-cntrValueSum / numberOfTopNEntities);
                else if(cntAggr[counterId] == 'm')
                    instanceRankRow[counterValueIndx] = new Double(-cntrMaxVal);
                else
                    instanceRankRow[counterValueIndx] = new Double(-cntrValueSum);
            }
        } finally {
            // Closing here also covers the early return for a base query without a top-N map.
            if(rankingRes != null)
                rankingRes.close();
            if(stmt != null)
                stmt.close();
            if(pstmt != null)
                pstmt.close();
        }
    }
    
    /**
     * Example: ids 7 and ab'c give in (7,'ab''c'), in the set's iteration order; none or more than
     * 1000 ids give like '%'. Every occurrence of placeEntityInStr is replaced.
     */
    public String prepareEntityInStr(String query) {
        // Replace the placeholder with an in-list of the ranked entity ids,
        // or with a match-all condition when there are none or too many
        int allEntitiesCnt = 0;
        if(m_allEntitiesIds != null)
            allEntitiesCnt = m_allEntitiesIds.size();
        String replaceString;
        if(allEntitiesCnt == 0 || allEntitiesCnt > 1000) {
            replaceString = "like '%'";
        } else {
            replaceString = "in (";
            boolean first = true;
            for(Iterator entityIdsIt = m_allEntitiesIds.iterator(); entityIdsIt.hasNext();) {
                Object id = entityIdsIt.next();
                // Numbers go unquoted in Java's text form, so a Double 3 appears as 3.0.
                if(id instanceof Double) 
                    replaceString += ((!first)?",":"")+((Double)id).doubleValue();
                else if(id instanceof Long)
                    replaceString += ((!first)?",":"")+((Long)id).longValue();
                else if(id instanceof Integer)
                    replaceString += ((!first)?",":"")+((Integer)id).intValue();
                else
                    replaceString += ((!first)?",\'": "\'") + String.valueOf(id).replace("'", "''") + '\'';
                first = false;
            }
            replaceString += ")";
        }
        ForesightLogger.log(ForesightLogger.FINE, "2520224", "Replace string for "+placeEntityInStr+": "+replaceString, new Object[] {replaceString} );
        int replaceIdx = query.indexOf(placeEntityInStr);
        while(replaceIdx != -1) {
            query = query.substring(0, replaceIdx) + replaceString + query.substring(replaceIdx + placeEntityInStr.length());
            replaceIdx = query.indexOf(placeEntityInStr);
        }
        return query;
    }

    /**
     * Key for the ranking maps and sets, compared element by element in order; the array is kept
     * by reference, so it must not change while used as a key.
     */
    private class EntityIds {

        Object[] ids;

        EntityIds(Object[] p_ids) {
            ids = p_ids;
        }

        /**
         * Sums element hashes, so reordered ids share a hash yet stay unequal; a null element
         * throws NullPointerException.
         */
        public int hashCode() {
            int hc = 0;
            
            for(int i = 0; i < ids.length; i++)
                hc += ids[i].hashCode();
            
            return hc;
        }

        public boolean equals(Object idsObj) {

            if(this == idsObj)
                return true;
        
            // A raw Object[] is compared as if wrapped.
            Object[] idsAr;
            if(idsObj instanceof EntityIds)
                idsAr = ((EntityIds)idsObj).ids;
            else if(idsObj instanceof Object[])
                idsAr = (Object[])idsObj;
            else
                return false;

            if(idsAr.length != ids.length)
                return false;
            for(int i = 0; i < ids.length; i++) {
                if(! ids[i].equals(idsAr[i]))
                    return false;
            }
            return true;
        }
    }

    /**
     * Returns the internal array itself, so caller changes alter the modes prepareRankingMap uses.
     */
    public char[] getCntAggr() {
        return cntAggr;
    }

}
