/*
 * Maps one downtime rule row, keyed by an integer id, to and from the columns named by the
 * constants. loadObject fills the fields from a result map, fillObjectProperties writes them back
 * as query parameters, and the queries come from the XML file returned by getQueriesFile. Every
 * getter and setter calls the inherited load() before touching its field; because loadObject
 * assigns every field, a value set before loading runs would be replaced. loadById builds an
 * object from the id alone and hands it to loadObjectFromDb, while cleanDeleted passes the same
 * queries file to the shared clean-up.
 */
package com.sydalia.infra.db;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.dbms.DbField;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashMap;

public class DbDowntimeRule extends DatabaseObjectKeyInteger {
    /**
     * getQueriesFile and cleanDeleted both use this file name, so changing it moves every query
     * lookup for this class at once.
     */
    private static final String QUERIES_FILE = "in_db_downtime_rule.xml";

    /**
     * Public because DbDowntimeRules reads each rule's id from query rows under this column name.
     */
    public static final String ID = "ID";
    /**
     * Each name below serves twice, as a parameter key in fillObjectProperties and as a row key in
     * loadObject, so a change must match the queries file.
     */
    private static final String COMMENT = "DR_COMMENT";
    private static final String INSTANCE_ID = "DR_INSTANCE_ID";
    private static final String START_TIME = "DR_START_TIME";
    private static final String END_TIME = "DR_END_TIME";
    private static final String REOCCURING_TYPE = "DR_REOCCURING_TYPE";
    private static final String REOCCURING_START_HOUR = "DR_REOCCURING_START_HOUR";
    private static final String REOCCURING_END_HOUR = "DR_REOCCURING_END_HOUR";
    private static final String DAILY_SKIP = "DR_DAILY_SKIP_DAYS";
    private static final String WEEKLY_DAYS_MASK = "DR_WEEKLY_DAYS_MASK";
    private static final String WEEKLY_SKIP_WEEKS = "DR_WEEKLY_SKIP_WEEKS";
    private static final String MONTHLY_MONTH_DAY = "DR_MONTHLY_MONTH_DAY";
    private static final String MONTHLY_START_WEEKDAY = "DR_MONTHLY_START_WEEKDAY";
    private static final String MONTHLY_WEEK_NUMBER = "DR_MONTHLY_WEEK_NUMBER";
    private static final String MONTHLY_SKIP_MONTHS = "DR_MONTHLY_SKIP_MONTHS";

    /**
     * Must be set before saving, since fillObjectProperties calls m_instance.getId() with no null
     * check.
     */
    private DbInstance m_instance;
    private String m_comment;
    /**
     * The start time is a primitive and always written as a plain value, while the end time is a
     * nullable Long passed through the nulls-aware conversion.
     */
    private long m_startTime;
    private Long m_endTime;
    private String m_reoccuringType;
    private String m_reoccuringStartHour;
    private String m_reoccuringEndHour;
    /**
     * The recurrence fields from here down are all nullable and are written through
     * DbField.wrapNullable with the nulls flag.
     */
    private Integer m_dailySkip;
    private String m_weeklyDaysMask;
    private Integer m_weeklySkipWeeks;
    private Integer m_monthlyMonthDay;
    private Integer m_monthlyStartWeekDay;
    private Integer m_monthlyWeekNumber;
    private Integer m_monthlySkipMonths;

    /**
     * Leaves every field at its Java default, so m_instance stays null until setInstance or
     * loadObject assigns it.
     */
    public DbDowntimeRule() throws PssInternalException {
    }

    /**
     * Passes the id and flag straight to the base class; loadById and DbDowntimeRules both pass
     * false.
     */
    public DbDowntimeRule(int id, boolean addMode) {
        super(id, addMode);
    }

    @Override
    protected String getQueriesFile() {
        return QUERIES_FILE;
    }

    @Override
    protected void fillObjectProperties(Parameters properties, boolean nulls) throws PssInternalException {
        properties.setParameter(INSTANCE_ID, m_instance.getId());
        properties.setParameter(COMMENT, m_comment);
        properties.setParameter(START_TIME, DbField.toTime(m_startTime));
        properties.setParameter(END_TIME, DbField.toTimeNullable(m_endTime, nulls));
        properties.setParameter(REOCCURING_TYPE, DbField.wrapNullable(m_reoccuringType, nulls));
        properties.setParameter(REOCCURING_START_HOUR, DbField.wrapNullable(m_reoccuringStartHour, nulls));
        properties.setParameter(REOCCURING_END_HOUR, DbField.wrapNullable(m_reoccuringEndHour, nulls));
        properties.setParameter(DAILY_SKIP, DbField.wrapNullable(m_dailySkip, nulls));
        properties.setParameter(WEEKLY_DAYS_MASK, DbField.wrapNullable(m_weeklyDaysMask, nulls));
        properties.setParameter(WEEKLY_SKIP_WEEKS, DbField.wrapNullable(m_weeklySkipWeeks, nulls));
        properties.setParameter(MONTHLY_MONTH_DAY, DbField.wrapNullable(m_monthlyMonthDay, nulls));
        properties.setParameter(MONTHLY_START_WEEKDAY, DbField.wrapNullable(m_monthlyStartWeekDay, nulls));
        properties.setParameter(MONTHLY_WEEK_NUMBER, DbField.wrapNullable(m_monthlyWeekNumber, nulls));
        properties.setParameter(MONTHLY_SKIP_MONTHS, DbField.wrapNullable(m_monthlySkipMonths, nulls));
    }

    @Override
    protected boolean isUpdatable() {
        return true;
    }

    @Override
    protected boolean loadObject(HashMap<String, String> dbResult,
            UpdateVersion dbVersion) throws PssInternalException {
        int instanceId;

        // The instance id is read as a long and narrowed to int, since the DbInstance constructor
        // below takes an int id.
        instanceId = new DbField(dbResult.get(INSTANCE_ID)).getLong().intValue();
        // a missing comment is kept as an empty string
        m_comment = "";
        String temp = dbResult.get(COMMENT);
        // isNull is the inherited test, so whatever it treats as null, not only Java null, leaves
        // the empty default in place.
        if (!isNull(temp)) {
            m_comment = temp;
        }
        // The instance is built from its id with false as the second argument, the same form
        // loadById uses before reading an object from the database.
        m_instance = new DbInstance(instanceId, false);
        m_startTime = new DbField(dbResult.get(START_TIME)).getTime();
        m_endTime = new DbField(dbResult.get(END_TIME)).getTime();
        m_reoccuringType = new DbField(dbResult.get(REOCCURING_TYPE)).getString();
        m_reoccuringStartHour = new DbField(dbResult.get(REOCCURING_START_HOUR)).getString();
        m_reoccuringEndHour = new DbField(dbResult.get(REOCCURING_END_HOUR)).getString();
        m_dailySkip = new DbField(dbResult.get(DAILY_SKIP)).getInteger();
        m_weeklyDaysMask = new DbField(dbResult.get(WEEKLY_DAYS_MASK)).getString();
        m_weeklySkipWeeks = new DbField(dbResult.get(WEEKLY_SKIP_WEEKS)).getInteger();
        m_monthlyMonthDay = new DbField(dbResult.get(MONTHLY_MONTH_DAY)).getInteger();
        m_monthlyStartWeekDay = new DbField(dbResult.get(MONTHLY_START_WEEKDAY)).getInteger();
        m_monthlyWeekNumber = new DbField(dbResult.get(MONTHLY_WEEK_NUMBER)).getInteger();
        m_monthlySkipMonths = new DbField(dbResult.get(MONTHLY_SKIP_MONTHS)).getInteger();

        // Always returns true; this method has no path that reports a row as unusable.
        return true;
    }

    /**
     * Stores the given value as is, including null, although loadObject itself never sets the
     * comment to null.
     */
    public void setComment( String comment ) throws PssInternalException {
        load();
        m_comment = comment;
    }

    public String getComment() throws PssInternalException {
        load();
        return m_comment;
    }

    public void setInstance( DbInstance instance ) throws PssInternalException {
        load();
        m_instance = instance;
    }

    public DbInstance getInstance() throws PssInternalException {
        load();
        return m_instance;
    }

    public void setStartTime(long startTime) throws PssInternalException {
        load();
        m_startTime = startTime;
    }

    public long getStartTime() throws PssInternalException {
        load();
        return m_startTime;
    }

    /**
     * Accepts null, which fillObjectProperties then writes through DbField.toTimeNullable with the
     * nulls flag.
     */
    public void setEndTime(Long endTime) throws PssInternalException {
        load();
        m_endTime = endTime;
    }

    public Long getEndTime() throws PssInternalException {
        load();
        return m_endTime;
    }

    public void setReoccuringType(String type) throws PssInternalException {
        load();
        m_reoccuringType = type;
    }

    public String getReoccuringType() throws PssInternalException {
        load();
        return m_reoccuringType;
    }

    public void setReoccuringStartHour(String startHour) throws PssInternalException {
        load();
        m_reoccuringStartHour = startHour;
    }

    public String getReoccuringStartHour() throws PssInternalException {
        load();
        return m_reoccuringStartHour;
    }

    public void setReoccuringEndHour(String endHour) throws PssInternalException {
        load();
        m_reoccuringEndHour = endHour;
    }

    public String getReoccuringEndHour() throws PssInternalException {
        load();
        return m_reoccuringEndHour;
    }

    public void setDailySkip(Integer skip) throws PssInternalException {
        load();
        m_dailySkip = skip;
    }

    public Integer getDailySkip() throws PssInternalException {
        load();
        return m_dailySkip;
    }

    public void setMonthlyMonthDay(Integer monthDay) throws PssInternalException {
        load();
        m_monthlyMonthDay = monthDay;
    }

    public Integer getMonthlyMonthDay() throws PssInternalException {
        load();
        return m_monthlyMonthDay;
    }

    public void setMonthlySkipMonths(Integer skipMonths) throws PssInternalException {
        load();
        m_monthlySkipMonths = skipMonths;
    }

    public Integer getMonthlySkipMonths() throws PssInternalException {
        load();
        return m_monthlySkipMonths;
    }

    public void setMonthlyStartWeekDay(Integer startWeekDay) throws PssInternalException {
        load();
        m_monthlyStartWeekDay = startWeekDay;
    }

    public Integer getMonthlyStartWeekDay() throws PssInternalException {
        load();
        return m_monthlyStartWeekDay;
    }

    public void setMonthlyWeekNumber(Integer weekNumber) throws PssInternalException {
        load();
        m_monthlyWeekNumber = weekNumber;
    }

    public Integer getMonthlyWeekNumber() throws PssInternalException {
        load();
        return m_monthlyWeekNumber;
    }

    /*
     * 0 = no days
     * 1 = sunday only
     * 3 = sunday and monday
     * etc
     */
    public void setWeeklyDaysMask(String weeklyDaysMask) throws PssInternalException {
        load();
        m_weeklyDaysMask = weeklyDaysMask;
    }

    public String getWeeklyDaysMask() throws PssInternalException {
        load();
        return m_weeklyDaysMask;
    }

    /*
     * 0 = every week
     * 1 = every 2nd week
     * ...
     */
    public void setWeeklySkipWeeks(Integer skip) throws PssInternalException {
        load();
        m_weeklySkipWeeks = skip;
    }

    public Integer getWeeklySkipWeeks() throws PssInternalException {
        load();
        return m_weeklySkipWeeks;
    }

    /**
     * Builds an object holding only the id and returns whatever loadObjectFromDb gives back, cast
     * to this type, with the mandatory flag forwarded unchanged.
     */
    public static DbDowntimeRule loadById(int id, boolean mandatory) throws PssInternalException {
        DbDowntimeRule dbDowntimeRule;

        dbDowntimeRule = new DbDowntimeRule(id, false);
        dbDowntimeRule = (DbDowntimeRule)dbDowntimeRule.loadObjectFromDb(mandatory);

        return dbDowntimeRule;
    }

    public static void cleanDeleted() throws PssInternalException {
        // Passes this class's queries file as the only argument to the shared clean-up.
        DatabaseObject.cleanDeleted(QUERIES_FILE);
    }


}
