package com.sydalia.fs.shared;

import com.sydalia.fs.loc.DictionaryManager;
import com.sydalia.fs.loc.MultiLevelDictionary;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One report of one context (environment or app tier): its definition from PS_FSRP_REPORTS,
 * its technology and, when read together with PS_FSRS_REPORT_SCHEDULING, its scheduling and
 * last execution state. The row is read by column name, so every query building a Report
 * selects the same column list (see ReportLister).
 */
public class Report
{
    private int m_id;
    private int m_ctx_id;
    private String m_name = null;
    private String m_shortName = null;
    private String m_tranName = null;
    private String m_tranShortName = null;
    private String m_generatorName = null;
    private String m_repTemplate = null;
    private String m_original = null;
    private String m_technology = null;
    private String m_inllCode = null;
    private String m_inprCode = null;
    private Timestamp m_lastStart_execution = null;
    private Timestamp m_last_execution = null;
    private Timestamp m_next_execution = null;
    private int m_last_result = 0;
    private String m_last_error = "";
    private String m_status = "";
    private boolean m_isEmpty = false;
    private ArrayList<String> m_categories = new ArrayList<String>();
    private Schedule m_schedule = new Schedule();
    private SummaryValues m_summaryValues = null;
    private String m_language = null;

    /**
     * Builds a report from a row that joins PS_FSRP_REPORTS, PS_FSRT_REPORT_APP_TIERS and
     * PS_FSRS_REPORT_SCHEDULING (the column list of ReportLister).
     * @param rset the row
     * @param language the language of the translated names
     */
    public Report(ResultSet rset, String language) throws SQLException
    {
        m_language = language;
        readDefinition(rset);
        m_ctx_id = rset.getInt("FSRS_CTX_ID");
        m_technology = rset.getString("INTE_CODE");
        m_lastStart_execution = rset.getTimestamp("FSRS_LAST_EXECUTION_START_TIME");
        m_last_execution = rset.getTimestamp("FSRS_LAST_EXECUTION_TIME");
        m_last_result = rset.getInt("FSRS_LAST_EXECUTION_RESULT_ID");
        m_last_error = rset.getString("FSRS_LAST_EXECUTION_RESULT");
        if (m_last_error == null)
            m_last_error = "";
        String isEmpty = rset.getString("FSRS_IS_EMPTY");
        m_isEmpty = (isEmpty != null && isEmpty.equals("T"));
        m_status = rset.getString("FSRS_RUNNING_STATE");
        if (m_status == null)
            m_status = "";
        m_next_execution = rset.getTimestamp("FSRS_NEXT_EXECUTION_TIME");
        if (hasColumn(rset, "FSRC_FSCA_ID"))
        {
            String category = rset.getString("FSRC_FSCA_ID");
            if (category != null)
                m_categories.add(category);
        }

        // the scheduling of this report in this context
        m_schedule.setRepeatType(rset.getInt("FSRS_TIME_UNITS"));
        m_schedule.setMonthday(rset.getString("FSRS_MONTHDAY"));
        m_schedule.setWeekday(rset.getString("FSRS_WEEKDAY"));
        String hour = rset.getString("FSRS_HOUR");
        String min = rset.getString("FSRS_MINUTES");
        String seconds = rset.getString("FSRS_SECONDS");
        if (hour != null && min != null && seconds != null)
            m_schedule.setDefaultTime(hour, min, seconds, 0);
        else
            m_schedule.setDefaultTime(rset.getTimestamp("FSRP_DEFAULT_TIME"));
        m_schedule.setRepeatStartTime(rset.getTimestamp("FSRS_START_TIME"));
    }

    /**
     * Builds a report that is not scheduled yet from a row of PS_FSRP_REPORTS and
     * PS_FSRT_REPORT_APP_TIERS with its context in the CTX_ID column; the scheduling is the
     * default one of the report.
     * @param rset the row
     * @param lastResult the last execution result to start with
     * @param language the language of the translated names
     */
    public Report(ResultSet rset, int lastResult, String language) throws SQLException
    {
        m_language = language;
        readDefinition(rset);
        m_ctx_id = rset.getInt("CTX_ID");
        m_last_result = lastResult;
        m_schedule.setRepeatType(rset.getInt("FSRP_REPEAT_TYPE"));
        m_schedule.setDefaultTime(rset.getTimestamp("FSRP_DEFAULT_TIME"));
    }

    /**
     * reads the columns of PS_FSRP_REPORTS and PS_FSRT_REPORT_APP_TIERS
     */
    private void readDefinition(ResultSet rset) throws SQLException
    {
        m_id = rset.getInt("FSRP_ID");
        m_name = rset.getString("FSRP_NAME");
        m_shortName = rset.getString("FSRP_SHORT_NAME");
        m_generatorName = rset.getString("FSRP_GENERATOR_NAME");
        m_repTemplate = rset.getString("FSRP_TEMPLATE");
        m_original = rset.getString("FSRP_IS_ORIGINAL");
        m_inllCode = rset.getString("FSRT_INLL_INIT_CODE");
        m_inprCode = rset.getString("FSRT_INLL_INPR_CODE");
    }

    private static boolean hasColumn(ResultSet rset, String column) throws SQLException
    {
        ResultSetMetaData md = rset.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++)
        {
            if (md.getColumnName(i).equalsIgnoreCase(column) || md.getColumnLabel(i).equalsIgnoreCase(column))
                return true;
        }
        return false;
    }

    /**
     * translates a report name with the dictionary of the report language
     */
    private String translate(String name)
    {
        if (name == null)
            return null;
        MultiLevelDictionary repDict = new MultiLevelDictionary();
        repDict.setDict(m_language, DictionaryManager.getTheDictionary());
        return repDict.get(name);
    }

    public int getID()
    {
        return m_id;
    }

    public String getId()
    {
        return String.valueOf(m_id);
    }

    public int getCtx_id()
    {
        return m_ctx_id;
    }

    public String getName()
    {
        return m_name;
    }

    /**
     * @return the report name in the report language
     */
    public String getTranName()
    {
        if (m_tranName == null)
            m_tranName = translate(m_name);
        return m_tranName;
    }

    /**
     * @return the report short name in the report language
     */
    public String getTranShortName()
    {
        if (m_tranShortName == null)
            m_tranShortName = translate(m_shortName);
        return m_tranShortName;
    }

    public String getGeneratorName()
    {
        return m_generatorName;
    }

    public String getRepTemplate()
    {
        return m_repTemplate;
    }

    /**
     * @return FSRP_IS_ORIGINAL: "T" for an original report, "F" for a copy, "N" for a user defined one
     */
    public String getOriginal()
    {
        return m_original;
    }

    public String getTechnology()
    {
        return m_technology;
    }

    public String getInllCode()
    {
        return m_inllCode;
    }

    public String getInprCode()
    {
        return m_inprCode;
    }

    public Timestamp getLastStart_execution()
    {
        return m_lastStart_execution;
    }

    public Timestamp getLast_execution()
    {
        return m_last_execution;
    }

    public Timestamp getNext_execution()
    {
        return m_next_execution;
    }

    public int getLast_result()
    {
        return m_last_result;
    }

    public String getLast_error()
    {
        return m_last_error;
    }

    /**
     * @return the running state (ReportScheduler.WAITING or ReportScheduler.RUNNING)
     */
    public String getStatus()
    {
        return m_status;
    }

    public boolean isEmpty()
    {
        return m_isEmpty;
    }

    public ArrayList<String> getCategories()
    {
        return m_categories;
    }

    public Schedule getSchedule()
    {
        return m_schedule;
    }

    public void setRepeatStartTime(Timestamp repeatStartTime)
    {
        m_schedule.setRepeatStartTime(repeatStartTime);
    }

    public SummaryValues getSummaryValues()
    {
        return m_summaryValues;
    }

    public void setSummaryValues(SummaryValues summaryValues)
    {
        m_summaryValues = summaryValues;
    }

    /**
     * @return the hour of the day (0-23) of the given time
     */
    public static int get24Hour(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return the minute of the hour of the given time
     */
    public static int getMinute(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }
}
