/*
 * Builds the time series shown on the dashboard Trends portlet for one application or application
 * group. getParamsMap translates request elements into query parameters. getResponse then loads
 * the available groupings and, for each of the title, page and URL groupings that applies, runs
 * the same SLA trends query with a different Entity value. getTrendsData folds every returned row
 * into one TreeMap keyed by timestamp text, so a time slice reported by several groupings ends up
 * as a single merged TrendData. The merged entries are then turned into tpm_dashboard_trends
 * objects in key order.
 */
package com.sydalia.insight.dashboard;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.shared.retriever.HoleFillingData;
import com.sydalia.shared.util.exception.PssInternalException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nuf.tpm.dashboard.model.tpm_dashboard__dataModel;
import nuf.tpm.dashboard.model.tpm_dashboard_trends;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class will return the data that will be presented on the Trends portlet
 */
public class DashboardTrendsRequestHandler extends AbstractDashboardRequestHandler {

    @Override
    protected Map<String, QueryParameter> getParamsMap() {
        // Keys are the element names of the incoming request; each QueryParameter carries the name
        // under which getResponse later reads the value, such as FromDate or Parent_Id.
        Map<String, QueryParameter> map = new HashMap<String, QueryParameter>();
        map.put("TIME_FRAME_START", new QueryParameter("FromDate") {
            public String getValue(Element anElement) {
                // The element holds epoch milliseconds, which the inherited dateFormatter renders
                // as a date string for the query; non-numeric text makes parseLong throw
                // NumberFormatException.
                long timeslice = Long.parseLong(anElement.getText());
                return dateFormatter.format(new Date(timeslice));
            }
        });
        map.put("TIME_FRAME_END", new QueryParameter("ToDate") {

            // Same conversion as the start time; getTrendsData later passes both strings to
            // HoleFillingData as the range bounds.
            public String getValue(Element anElement) {
                long timeslice = Long.parseLong(anElement.getText());
                return dateFormatter.format(new Date(timeslice));
            }
        });
        map.put("TIME_FRAME_SUMMARY_LEVEL", new QueryParameter("Summary_Level"));
        map.put("APPLICATION_ID", new QueryParameter("Application_Id"));
        map.put("PARENT_ID", new QueryParameter("Parent_Id"));
        map.put("CHILD_APPLICATIONS", new QueryParameter("Application_Ids") {
            public String getValue(Element anElement) {
                // Joins every applications/applicationId child into a comma list, so ids 4 and 9
                // give "4,9"; with no children the result is the empty string.
                StringBuilder applicationIds = new StringBuilder();
                List<Element> elements = anElement.getChildren("applications");
                for (Element element : elements) {
                    applicationIds.append(element.getChildText("applicationId")).
                            append(",");
                }
                // Drops the trailing comma left by the loop; the length check keeps an empty
                // builder from throwing.
                if (applicationIds.length() > 0) {
                    applicationIds.deleteCharAt(applicationIds.length() - 1);
                }
                return applicationIds.toString();
            }
        });

        return map;
    }

    @Override
    protected tpm_dashboard__dataModel getResponse(Map<String, String> aParamMap)
            throws ParseException, PssInternalException {
        if (PsiLog.idDebug(PsiConstants.PSI_TPM_DASHBOARD_DBG)) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Begin creating response for GUI [Timeframe = " +
                    aParamMap.get("FromDate") + " --> " + aParamMap.get("ToDate") + "]",
                    "DashboardTrendsRequestHandler.java", "getResponse");
        }

        String groupId = aParamMap.get("Parent_Id");
        String appId = aParamMap.get("Application_Id");

        // With no Parent_Id the application id stands in as the group id, and it is written back
        // into the map so the grouping and trends queries receive it too.
        if (groupId.equals("")) {
            groupId = appId;
            aParamMap.put("Parent_Id", groupId);
        }

        if (PsiLog.idDebug(PsiConstants.PSI_TPM_DASHBOARD_DBG)) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Received query parameters [groupId=" +
                    groupId + ", applicationId=" + appId + "]",
                    "DashboardTrendsRequestHandler.java", "getResponse");
        }

        // The QueryUtil calls take a Hashtable; building one from the map throws
        // NullPointerException if any request value is null.
        Hashtable params = new Hashtable(aParamMap);

        // Registers the groups and applications returned by the groupings query through
        // addApplicationGroup before the grouping checks below.
        initGroupings(params);

        // A single TreeMap is shared by all three getTrendsData calls so slices with the same
        // timestamp merge, and entries come out ordered by the timestamp text.
        Map<String, TrendData> trendDataMap = new TreeMap<String, TrendData>();

        if (hasGrouping(groupId, appId, BaseAppObject.GroupingType.TITLE)) {
            //Get trend data for the title grouping. Time slices with two entries will be merged in the getTrendsData method
            getTrendsData("getSlaTrendsByEntity", getTitleParams(params), trendDataMap);

        }

        if (hasGrouping(groupId, appId, BaseAppObject.GroupingType.PAGE)) {
            //Get trend data for the pages grouping. Time slices with two entries will be merged in the getTrendsData method
            getTrendsData("getSlaTrendsByEntity", getPageParams(params), trendDataMap);

        }

        if (hasGrouping(groupId, appId, BaseAppObject.GroupingType.URL)) {
            //Get trend data for the URL grouping. Time slices with two entries will be merged in the getTrendsData method
            getTrendsData("getSlaTrendsByEntity", getUrlParams(params), trendDataMap);
        }

        ArrayList<tpm_dashboard_trends> trends = new ArrayList<tpm_dashboard_trends>();
        for (TrendData trendData : trendDataMap.values()) {
            tpm_dashboard_trends trend = new tpm_dashboard_trends();
            // The group id is reported only when it equals the application id, as it does after
            // the empty Parent_Id substitution above; otherwise the field is empty.
            trend.setApplicationGroupId(groupId.equals(appId) ? groupId : "");
            trend.setApplicationId(appId);
            // The key is a formatted date, and parsing it back gives epoch milliseconds for the
            // chart; text the formatter cannot read throws ParseException out of getResponse.
            double toTimeslice = dateFormatter.parse(trendData.getTimeStamp()).getTime();
            trend.setTime(toTimeslice);
            // getSlaGrade yields the execution-weighted mean of all merged slices, or NaN when
            // there were no executions.
            trend.setSlaBreachOverTime(trendData.getSlaGrade());
            trend.setVolumeOverTime(trendData.getVolume());
            trend.setCustom1OverTime(trendData.getCustom1());
            trends.add(trend);
        }

        tpm_dashboard__dataModel model = new tpm_dashboard__dataModel();
        model.setTrends(trends);

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "End creating response for GUI",
                "DashboardTrendsRequestHandler.java", "getResponse");

        return model;
    }

    /**
     * Copies the parameters and adds the client from and join clauses for the group stats summary
     * table. Summary levels G and H read the T table and V, U and X read the S table, so "H"
     * yields "PW_TPTN_GROUP_STATS_T SUMMARY". Because the level is spliced into clause text,
     * checkSummaryLevel first rejects anything that is not word characters.
     */
    private Hashtable<String, String> getCommonParams(Hashtable params) {
        Hashtable returnParams = new Hashtable(params);

        String summaryLevel = (String) params.get("Summary_Level");

        if (summaryLevel.equals("G") || summaryLevel.equals("H")) {
            summaryLevel = "T";
        }
        else if (summaryLevel.equals("V") || summaryLevel.equals("U") ||
                summaryLevel.equals("X")) {
            summaryLevel = "S";
        }

        returnParams.put("from_clause_client",
                "PW_TPTN_GROUP_STATS_~Summary_Level~ SUMMARY".replace("~Summary_Level~",
                        checkSummaryLevel(summaryLevel)));
        returnParams.put("join_clause_client", "SUMMARY.TPTN_GRP_ID  = BZTRAN_IN_ENV.ISBA_INGD_ID");

        return returnParams;

    }

    private static String checkSummaryLevel(String aSummaryLevel) {
        // Accepts only letters, digits and underscores; null or an empty string throws
        // IllegalArgumentException.
        if (aSummaryLevel == null || !aSummaryLevel.matches("\\w+")) {
            throw new IllegalArgumentException("Unsupported summary level");
        }
        return aSummaryLevel;
    }

    private Map<String, String> getPageParams(Hashtable params) {
        // Each entity builder starts from a fresh getCommonParams copy, so its Entity value never
        // reaches another query's map.
        Hashtable returnParams = getCommonParams(params);

        returnParams.put("Entity", "PAGE");

        return returnParams;

    }

    private Map<String, String> getUrlParams(Hashtable params) {
        Hashtable returnParams = getCommonParams(params);

        returnParams.put("Entity", "URL");

        return returnParams;

    }

    private Map<String, String> getTitleParams(Hashtable params) {
        Hashtable returnParams = getCommonParams(params);

        returnParams.put("Entity", "TITLE");

        return returnParams;
    }

    /**
     * Runs the getGroupingsForTrends query and builds the group and application tree from its
     * rows.
     */
    private void initGroupings(Map<String, String> aParamMap)
            throws PssInternalException {

        //Get the possible groupings
        Document response = QueryUtil.execPredefinedQuery("getGroupingsForTrends",
                "is_tpm_predefined_queries.xml", "IS",
                (Hashtable) aParamMap, null, true, false, true);

        // Both the query error code and the database error code are checked; when the database
        // code is set its message is used, and the failure surfaces as an InsightException.
        if (QueryUtil.getQueryErrorCode(response) != 0 || QueryUtil.getQueryDbErrorCode(response) != 0) {
            PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, QueryUtil.getQueryErrorMsg(response) +
                    " " + QueryUtil.getQueryDbErrorMsg(response),
                    "DashboardTrendsRequestHandler.java", "initGroupings");
            String queryError = QueryUtil.getQueryErrorMsg(response);
            if (QueryUtil.getQueryDbErrorCode(response) != 0)
                queryError = QueryUtil.getQueryDbErrorMsg(response);
            throw new InsightException(new PsiLogMsg("3010500",
                    queryError));
        }

        List rows = response.getRootElement().getChild("rowset").
                getChildren("row");

        for (Object object : rows) {
            Element row = (Element) object;
            String groupId = row.getChildText("GROUP_ID");
            // Looking the group up first means several rows with the same GROUP_ID share one
            // ApplicationGroup instead of creating duplicates.
            ApplicationGroup appGroup = getApplicationGroup(groupId);
            if (appGroup == null) {
                appGroup = new ApplicationGroup(groupId,
                        row.getChildText("GROUP_NAME"));
                addApplicationGroup(appGroup);
            }

            String appId = row.getChildText("APP_ID");

            //No applications in the result
            if ("".equals(appId) || appId == null) {
                // A row with an empty or missing APP_ID still registers its group but adds no
                // application to it.
                continue;
            }

            Application app = new Application(appId, appGroup,
                    row.getChildText("APP_NAME"));
            app.setGroupingType(row.getChildTextTrim("GROUPING_BY"));
            appGroup.addChild(app);

        }
    }

    /**
     * Runs one trends query over the requested range and merges each returned time slice into the
     * shared map.
     */
    private void getTrendsData(String aQueryName, Map<String, String> aParamMap,
                               Map<String, TrendData> aTrendDataMap)
            throws InsightException {

        // Works on a copy so the overrides below leave the caller's map unchanged.
        Map<String, String> tmpMap = new HashMap<String, String>();
        tmpMap.putAll(aParamMap);
        String from = tmpMap.get("FromDate");
        String to = tmpMap.get("ToDate");
        String summaryLevel = tmpMap.get("Summary_Level");

        //Keeps the summary level as received from the GUI
        tmpMap.put("Gui_Summary_Level", summaryLevel);

        // Only G and H are replaced here, by T; the level as received still goes to
        // HoleFillingData and, as Gui_Summary_Level, to the query.
        if (summaryLevel.equals("G") || summaryLevel.equals("H")) {
            tmpMap.put("Summary_Level", "T");
        }

        // The "N/A" given here is the same text checked on TOTAL_SLA_OK below to mark a slice
        // without data.
        HoleFillingData holeFill = new HoleFillingData(from, to, summaryLevel,
                "TIMESTAMP", "N/A");

        //The execPredefinedQueryOverTime accepts hash table.
        Hashtable params = new Hashtable(tmpMap);

        Document response = QueryUtil.execPredefinedQueryOverTime(aQueryName,
                "is_tpm_predefined_queries.xml", holeFill, params);

        List rows = response.getRootElement().getChild("rowset").
                getChildren("row");

        for (Object object : rows) {
            Element row = (Element) object;
            String timeStamp = row.getChildText("TIMESTAMP");

            // A slice whose TOTAL_SLA_OK reads N/A keeps every metric as NaN instead of being
            // parsed.
            boolean isNanRow = row.getChildText("TOTAL_SLA_OK").equals("N/A");

            double slaGreen = Double.NaN;
            double slaYellow = Double.NaN;
            double slaRed = Double.NaN;
            double denominator = Double.NaN;
            double totalVolume = Double.NaN;
            double totalCustom = Double.NaN;
            double totalExecutions = Double.NaN;

            if (!isNanRow) {
                slaGreen = Double.parseDouble(row.getChildText("TOTAL_SLA_OK"));
                slaYellow = Double.parseDouble(row.getChildText("TOTAL_SLA_WARNING"));
                slaRed = Double.parseDouble(row.getChildText("TOTAL_SLA_SEVERE"));
                denominator = slaGreen + slaYellow + slaRed;
                totalVolume = Double.parseDouble(row.getChildText("TOTAL_VOLUME"));
                totalCustom = Double.parseDouble(row.getChildText("TOTAL_CUSTOM1"));
                totalExecutions = Double.parseDouble(row.getChildText("TOTAL_EXECUTIONS"));
            }

            // Green counts fully and yellow counts as half, over all SLA samples, in percent:
            // green 6, yellow 2 and red 2 give (6 + 1) / 10 * 100 = 70. A zero denominator gives
            // NaN rather than a division by zero.
            TrendData newTrendData = new TrendData(denominator == 0d ? Double.NaN :
                    (slaGreen + (slaYellow * 0.5d)) / denominator * 100d,
                    totalVolume, totalCustom, totalExecutions, timeStamp);

            // The same timestamp may already hold data from an earlier grouping, in which case the
            // two slices are merged.
            TrendData trendData = aTrendDataMap.get(timeStamp);
            if (trendData != null) {
                trendData.mergeTrendData(newTrendData);
            }
            else {
                aTrendDataMap.put(timeStamp, newTrendData);
            }
        }

        PsiLog.log(PsiConstants.PSI_TPM_DASHBOARD_DBG, "Executed predefined query '" +
                aQueryName + "' [Number of records received = " + rows.size() + "]",
                "DashboardTrendsRequestHandler.java", "getTrendsData");

    }


    /**
     * Accumulates one time slice across groupings; the SLA grade is stored multiplied by
     * executions so that summed grades can later be divided into an execution-weighted mean.
     */
    private class TrendData {
        private double volume;

        public double getSlaGrade() {
            // Grade 70 over 10 executions (700) merged with grade 90 over 30 executions (2700)
            // reports 3400 / 40 = 85.
            return executions == 0d ? Double.NaN : slaGrade / executions;
        }

        public double getVolume() {
            return volume;
        }

        public double getCustom1() {
            return custom1;
        }

        private double custom1;

        private double executions;
        private double slaGrade;

        public String getTimeStamp() {
            return timeStamp;
        }

        private String timeStamp;

        /**
         * True when the weighted grade is NaN, which covers N/A slices, zero-denominator grades
         * and NaN execution counts.
         */
        private boolean isNanTrendValue;

        public boolean isNaNTrendData() {
            return isNanTrendValue;
        }
        public TrendData(double anSla, double aVolume, double aCustom1Value,
                         double anExecutionsValue, String timeStamp) {
            this.volume = aVolume;
            this.custom1 = aCustom1Value;
            this.executions = anExecutionsValue;
            this.slaGrade = anSla * this.executions;
            this.timeStamp = timeStamp;
            isNanTrendValue = Double.isNaN(slaGrade);
        }

        /**
         * Sums all four metrics when both sides have data and adopts the incoming slice wholesale
         * when only it has data; otherwise the current values stay, so a NaN slice never
         * overwrites real data.
         */
        public void mergeTrendData(TrendData incomingTrendData) {
            if ((!incomingTrendData.isNanTrendValue) && (!isNanTrendValue)) {
                this.volume += incomingTrendData.volume;
                this.custom1 += incomingTrendData.custom1;
                this.executions += incomingTrendData.executions;
                this.slaGrade += incomingTrendData.slaGrade;
            }
            else if (!incomingTrendData.isNanTrendValue) {
                this.volume = incomingTrendData.volume;
                this.custom1 = incomingTrendData.custom1;
                this.executions = incomingTrendData.executions;
                this.slaGrade = incomingTrendData.slaGrade;
                this.timeStamp = incomingTrendData.timeStamp;
                this.isNanTrendValue = incomingTrendData.isNanTrendValue;
            }
        }
    }
}
