package com.sydalia.insight.stc.sts;

/**
 * For timeSlice S and environment X, an alreadyProcessedKey object has the key: S_X_suffix (e.g. suffix "nsa")
 *
 */

public class AlreadyProcessedKey {
	
	private String key = "";
	private String env;
	private long timeslice;
	private String suffix;
	
	public AlreadyProcessedKey(long timeslice, String env, String suffix) {
			// The key joins the three parts with underscores, so timeslice 1200, env "E1" and
			// suffix "nsa" give "1200_E1_nsa". The key is fixed here and never rebuilt by the
			// getters.
			this.key = timeslice + "_" + env + "_" + suffix;
			this.timeslice = timeslice;
			this.env = env;
			this.suffix = suffix;
	}

    public String getKey() {
        return key;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getEnvId() {
        return env;
    }

    public long getTimeslice() {
        return timeslice;
    }

    /**
     * Returns the joined key, so logging this object shows the same string that getKey returns.
     */
    public String toString() {
        return key;
    }

}
