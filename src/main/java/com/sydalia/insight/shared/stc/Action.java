/*
 * Holds one action's texts, hashes, grade and SLA data on top of the duration and execution
 * counters it inherits, and exposes them through the top-N record getters. compareTo and compare
 * give the same ordering: descending TopNGrade, with ties broken by currentFullColor in reverse
 * case-insensitive order, so sorting puts the highest grade first.
 */
package com.sydalia.insight.shared.stc;

import java.util.Comparator;
import java.util.HashMap;

class Action extends ActionCounters implements Comparable, Comparator, SmartlinkStsTopNRecord {
	@Override
	public int compareTo(Object o) {
		// A higher grade in the other action returns 1 and places this one after it: with this at
		// 5.0 and the other at 7.0, the other sorts first.
		if (((Action) o).TopNGrade > TopNGrade)
			return 1;
		if (((Action) o).TopNGrade < TopNGrade)
			return -1;
		// On equal grades the other's color is compared against this one's, which reverses
		// alphabetical order; a null currentFullColor throws NullPointerException.
		return ((Action) o).currentFullColor.compareToIgnoreCase(currentFullColor);
	}
	
    String incomingFullColor;
    String currentFullColor;
    String webType = null;
    String invocationSpecificParameters;
    String urlId;
    String debugInfo;
    String userIdentifierDebugInfo;
    String userIdentifierId;
    String locationIdentifierName;
    String locationIdentifierId;
    String titleText;
    long titleId;
    String UrlText;
    long UrlHash;
    String UserText;
    long UserHash;
    /**
     * Stays 0.0 until assigned, and decides both orderings before the color tie-break.
     */
    double TopNGrade = 0.0;
    long activeSla[] = new long[4];
    long sla[] = new long[4];
    long negativeDeltaSum;
    HashMap InvokedActions;
    long webErrors = 0L;
    double networkTime = 0.0;
    boolean hasWebErrors;
    long timeSlice;

    public long getAppUserHash() {
        return UserHash;
    }

    public String getAppUserText() {
        return UserText;
    }

    public String getRecordType() {
        return webType;
    }

    public long getTitleHash() {
        return titleId;
    }

    public String getTitleText() {
        return titleText;
    }

    public long getURLHash() {
        return UrlHash;
    }

    /**
     * Always 0 here, as are the multiple-title, browser and platform hashes below; their texts and
     * the new-URL values are null.
     */
    public long getColorHash() {
        return 0;
    }

    public String getUrlText() {
        return UrlText;
    }

    /**
     * Same ordering as compareTo, with arg0 in the place of this, so any Action instance can serve
     * as a Comparator for a list of Actions.
     */
    public int compare(Object arg0, Object arg1) {
        if (((Action) arg1).TopNGrade > ((Action) arg0).TopNGrade)
            return 1;
        if (((Action) arg1).TopNGrade < ((Action) arg0).TopNGrade)
            return -1;
        return ((Action) arg1).currentFullColor.compareToIgnoreCase(((Action) arg0).currentFullColor);
    }

    public boolean isRoot() {
        // Root only when the incoming color is exactly "S"; a null incomingFullColor throws
        // NullPointerException, while CollectorUtils.isRoot also accepts "D" and returns false on
        // null.
        return incomingFullColor.equals("S");
    }

    public String toString() {
        return "Action [executions=" + completeExecutions + ", duration=" + allDuration
                + ", currentFullColor=" + currentFullColor + ", debugInfo=" + debugInfo 
                + "]";
    }

    @Override
    public boolean hasRealCompleteExecutions() {
        return hasRealCompleteExecutions;
    }

	@Override
	public long getMultipleTitleHash() {
		return 0;
	}

	@Override
	public String getMultipleTitleText() {
		return null;
	}

	@Override
	public long getBrowserHash() {
		return 0;
	}

	@Override
	public String getBrowserText() {
		return null;
	}

	@Override
	public long getPlatformHash() {
		return 0;
	}

	@Override
	public String getPlatformText() {
		return null;
	}

	@Override
	public String getNewUrlText() {
		return null;
	}

	@Override
	public Long getNewURLHash() {
		return null;
	}

}
