/*
 * Holds a request time range as from and to strings plus their numeric forms, a summary level and
 * a fill-blank flag. checkValidity converts the bounds with TimeUtils and must run before
 * getJulianFrom or getJulianTo return anything but 0, since only it sets those fields.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;

/**
 * Request implementation of Time Range element in Abstract request
 * 
 * 
 */
public class TimeRange
{
    protected String from;
    protected String to;
    protected String original_from;
    protected String original_to;
    protected long julianFrom;
    protected long julianTo;
    protected String summary;
    protected boolean fillBlank;

    public void checkValidity() throws InsightException
    {
        try {
            // Conversion and checks run only when both bounds are non-empty; otherwise the numeric
            // fields keep their previous values.
            if ((from.length() > 0) && (to.length() > 0)) {
                julianFrom = com.sydalia.insight.commonutils.TimeUtils.getLongTime(from);
                julianTo = com.sydalia.insight.commonutils.TimeUtils.getLongTime(to);
                // Reversed bounds are rejected, but the catch below also captures this exception
                // and rethrows it wrapped in the time-format error.
                if (julianFrom > julianTo) {
                    throw new InsightException(com.sydalia.insight.commonutils.StringUtils.replaceParam("3010121", (from + " - " + to)));
                }
                // For summary levels D, W and M the time part of from, starting at character 11,
                // is reset to midnight, e.g. a from ending in 13:45:00 keeps its first 11
                // characters and ends in 00:00:00.0; julianFrom is recomputed and a warning
                // logged, while to is untouched.
                if ((summary.equals("D") || summary.equals("W") || summary.equals("M")) && !(from.substring(11).equals("00:00:00")) && !(from.substring(11).equals("00:00:00.0"))) {
                    String errHour = from.substring(11);
                    from = from.substring(0, 11) + "00:00:00.0";
                    julianFrom = com.sydalia.insight.commonutils.TimeUtils.getLongTime(from);
                    com.sydalia.insight.commonutils.PsiLog.logWarning(StringUtils.replaceParam("3010121", 
                    		"summary level " + summary + ", from hour changed from " + errHour + " to " + "00:00:00"));
                }
            }

        }
        catch (Exception e) {
            throw new InsightException(new PsiLogMsg("3010119"), e); // wrong time format
        }
    }

    public long getJulianFrom()
    {
        return julianFrom;
    }

    public long getJulianTo()
    {
        return julianTo;
    }

    public String getFrom()
    {
        return from;
    }

    public String getOriginalFrom()
    {
        return original_from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getTo()
    {
        return to;
    }

    public String getOriginalTo()
    {
        return original_to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getSummery()
    {
        return summary;
    }

    public boolean getFillBlank()
    {
        return fillBlank;
    }
}
