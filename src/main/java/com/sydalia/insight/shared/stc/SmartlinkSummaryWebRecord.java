/*
 * Defines what a web activity record must expose for summarization: its timing in seconds, SLA
 * code, colorings, client/server type, and descriptive text. The SLA constants 0 to 3 serve as
 * array indices in the summarizer, and STC_WEB_TYPE_CLIENT selects client-only handling.
 */
package com.sydalia.insight.shared.stc;

/**
 * Interface definition for web summary records.
 * <p>
 * 
 */
public interface SmartlinkSummaryWebRecord {
    static final int STC_SLA_R = 0; // SLA is 'Red'

    static final int STC_SLA_Y = 1; // SLA is 'Yellow'

    static final int STC_SLA_G = 2; // SLA is 'Green'

    static final int STC_SLA_N = 3; // SLA is 'none' (exceptions, etc.)

    /**
     * Compared with getStcType() using equals, so the exact string must match.
     */
    static final String STC_WEB_TYPE_CLIENT = "WC";

    static final String STC_WEB_TYPE_SERVER = "WS";
    
    static final String STC_COLORING_STR_PREFIX_SUMMARY = "S";

    static final String STC_COLORING_STR_PREFIX_DETAILED = "D";

    /**
     * Absolute seconds; the summarizer subtracts the slice start to get a relative offset.
     */
    double getStartTimeSec();

    double getOrigStartTimeSec();

    double getEndTimeSec();

    int getStcSla();

    String getIncomingColoring();

    String getCurrentActivityAddition();

    String getStcType();

    String getUrlText();

    String getAppUserName();

    long getLocationId();

    String getLocationText();

    boolean isActive();

    String getTitle();

    boolean isNRActivity();

    double getNetworkPeriodSec();

    boolean isError(); 

    double getFirstBytePeriodSec();

    double getRenderingPeriodSec();

    String getFileType();

    int getFileTypeId();

    double getBytesTotal();
    
    String getNewUrlText();
    
    String getNewCurrentColor();
    
    int getEnvironmentId();
    
    boolean shouldCalculateDurationBySMT();

    boolean isAbandoned();
    
    boolean isCached();
    
    String getUserAgent();
    
    String getUserPlatform();
    
    String getHttpMethod();
    
    boolean isAjax();
    
    String toSTCString(long timeSlice);
}
