package com.sydalia.infra.downtime;

/**
 * <pre>
 * various constants used throughout the downtime code
 */
public class DTProperties {

    /**
     * the queries file used by downtime in RETRIEVER
     */
    public static final String QUERIES_FILE = "in_downtime.xml";

    /**
     * downtime will return this error as a generic error code.
     */
    public static final String ERROR_GENERAL = "-1";

    /**
     * one day in miliseconds
     */
    public static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

    /**
     * xml element name for period object in calendar
     */
    public static final String EL_PERIOD = "period";

    /**
     * xml element name for period collection
     */
    public static final String EL_PERIODS = "periods";

    /**
     * xml element name for rule object
     */
    public static final String EL_RULE = "rule";

    /**
     * xml element name for rule type field
     */
    public static final String EL_RULE_TYPE = "reoccuring-type";

    /**
     * xml element name for rule id field
     */
    public static final String EL_RULE_ID = "rule-id";

    /**
     * xml element name for technology code
     */
    public static final String EL_TECHNOLOGY_CODE = "technology-code";

    /**
     * xml element name for instance id
     */
    public static final String EL_INSTANCE_ID = "instance-id";

    /**
     * xml element name for instance name
     */
    public static final String EL_INSTANCE_NAME = "instance-name";

    /**
     * xml element name for server name
     */
    public static final String EL_SERVER_NAME = "server-name";

    /**
     * xml element name for server proxy
     */
    public static final String EL_PROXY = "proxy-alias";

    /**
     * xml element name for start time
     */
    public static final String EL_START_TIME = "start-time";

    /**
     * xml element name for end time
     */
    public static final String EL_END_TIME = "end-time";

    /**
     * xml element name for comment
     */
    public static final String EL_COMMENT = "comment";

    /**
     * xml element name for rule's start hour
     */
    public static final String EL_START_HOUR = "reoccuring-start-hour";

    /**
     * xml element name for end hour
     */
    public static final String EL_END_HOUR = "reoccuring-end-hour";

    /**
     * xml element name for daily number of days to remove
     */
    public static final String EL_D_SKIP_DAYS = "daily-skip-days";

    /**
     * xml element name for weekly number of weeks to skip
     */
    public static final String EL_W_SKIP_WEEKS = "weekly-skip-weeks";

    /**
     * xml element name for weekly days to run for
     */
    public static final String EL_W_WEEK_DAYS = "week-days";

    /**
     * xml element name for weekly days to run for as a mask
     */
    public static final String EL_W_DAYS_MASK = "weekly-days-mask";

    /**
     * xml element name for monthly number of months to skip
     */
    public static final String EL_M_SKIP_MONTHS = "monthly-skip-months";

    /**
     * xml element name for monthly day of month
     */
    public static final String EL_M_MONTH_DAY = "monthly-month-day";

    /**
     * xml element name for monthly weekly-number
     */
    public static final String EL_M_WEEK_NUMBER = "monthly-week-number";

    /**
     * xml element name for monthly weekday
     */
    public static final String EL_M_WEEK_DAY = "monthly-start-weekday";

    /**
     * normal rule type (one time)
     */
    public static final String RULE_TYPE_NORMAL = "";

    /**
     * daily rule type
     */
    public static final String RULE_TYPE_DAILY = "D";

    /**
     * weekly rule type
     */
    public static final String RULE_TYPE_WEEKLY = "W";

    /**
     * monthly rule type
     */
    public static final String RULE_TYPE_MONTHLY = "M";

    /**
     * rule type of monthly by day of month
     */
    public static final String RULE_TYPE_MONTHLY_BY_MONTH_DAY = "M";

    /**
     * rule type of monthly by week day
     */
    public static final String RULE_TYPE_MONTHLY_BY_WEEK_DAY = "M";

    /**
     * text to week day mapping of week days.
     */
    public static final String[] DAY_NAME = new String[] { "sunday", "monday", "tuesday", "wednesday",
            "thursday", "friday", "saturday" };

}
