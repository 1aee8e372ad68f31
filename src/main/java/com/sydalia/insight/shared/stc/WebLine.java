/*
 * Parses one line of comma-separated web activity text into a read-only record. The constructor
 * matches the line once against wwPattern and fills the fields. The getters return those fields,
 * and the remaining interface methods return fixed defaults.
 */
package com.sydalia.insight.shared.stc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WebLine implements SmartlinkSummaryWebRecord {
    /**
     * The pattern matches a blank line, a line starting with "--", or eight fields without spaces
     * or commas, each followed by a comma. After these can come an optional "#~#" tail, which
     * becomes group 9, and a trailing "--" comment.
     */
    static Pattern wwPattern =
        Pattern.compile ("^\\s*(?:--.*$|$|(?:([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*([^,\\s]*)\\s*,\\s*(?:#~#(.*))?(?:$|--.*$)))");
    static String strSLA = "RYGN";

    double startTime = 0.0, endTime = 0.0;
    String webType = null, invocationSpecificParameters, urlId, debugInfo, sla, incomingFullColor, currentFullColor,
        fullFullColor, userIdentifierId, userIdentifierDebugInfo;
    WebLine (String line)
    {
        Matcher m = wwPattern.matcher (line);
        if (m.find ())
        {
            // Blank and comment lines match with no groups, so every field keeps its default. A
            // line that does not match at all also keeps the defaults.
            if (m.group (1) == null)
                return;

            // The first two fields may match as empty strings; an empty field makes parseDouble
            // throw NumberFormatException out of the constructor.
            startTime = Double.parseDouble (m.group (1));
            endTime = Double.parseDouble (m.group (2));
            incomingFullColor = m.group (3);
            currentFullColor = m.group (4);
            webType = m.group (5);
            invocationSpecificParameters = m.group (6);
            userIdentifierId = m.group (7);
            sla = m.group (8);
            debugInfo = m.group (9);
        }
    }

    @Override
	public String getCurrentActivityAddition() {
        return currentFullColor;
    }

    @Override
	public double getEndTimeSec() {
        return endTime;
    }

    @Override
	public String getIncomingColoring() {
        return incomingFullColor;
    }

    @Override
	public int getStcSla() {
        // Returns the position of the SLA letter in strSLA: "G" gives 2, and a letter not in the
        // string gives -1.
        return strSLA.indexOf (sla);
    }

    @Override
	public double getStartTimeSec() {
        return startTime;
    }

    @Override
	public String getUrlText() {
        // The URL text is the free text after "#~#". It is null when the line has no such tail.
        return debugInfo;
    }

	@Override
	public String getStcType() {
		return webType;
	}

	@Override
	public String getAppUserName() {
		return userIdentifierDebugInfo;
	}

	/**
	 * The format has no field for this or most of the overrides below, so each returns a constant.
	 * Some return null and others an empty string, which callers may test differently.
	 */
	@Override
	public String getNewUrlText()
	{
		return null;
	}

	@Override
	public String getLocationText()
	{
		return "";
	}

	@Override
	public long getLocationId()
	{
		return 0;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public boolean isNRActivity() {
		return false;
	}

	@Override
	public double getOrigStartTimeSec()
	{
		// The format keeps only one start time, so the original start time is the same value.
		return startTime;
	}

	@Override
	public double getNetworkPeriodSec() {
		return 0;
	}

	@Override
	public boolean isError() {
		return false;
	}

	@Override
	public double getFirstBytePeriodSec() {
		return 0;
	}

	@Override
	public double getRenderingPeriodSec() {
		return 0;
	}

	public double getNetworkTime() {
		return 0;
	}

	@Override
	public String getFileType()
	{
		return null;
	}

	@Override
	public double getBytesTotal()
	{
		return 0;
	}

	@Override
	public boolean isAbandoned()
	{
		return false;
	}

	@Override
	public boolean isCached()
	{
		return false;
	}

	@Override
	public String getUserAgent()
	{
		return null;
	}

	@Override
	public String getUserPlatform()
	{
		return null;
	}

	@Override
	public String getHttpMethod()
	{
		return null;
	}

	@Override
	public boolean isAjax() {
		return false;
	}

	@Override
	public boolean shouldCalculateDurationBySMT()
	{
		return false;
	}

	@Override
	public String toSTCString(long sliceStartTime)
	{
		return "";
	}

	@Override
	public int getEnvironmentId()
	{
		return -1;
	}

	@Override
	public int getFileTypeId() {
		return 0;
	}

	@Override
	public String getNewCurrentColor()
	{
		return null;
	}

	@Override
	public String getTitle()
	{
		return "";
	}

}
