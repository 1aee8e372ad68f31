/*
 * Holds a process-wide implementation behind getHashValues. getInstance makes one reflective
 * attempt to load a fixed implementation class, and getHashValues delegates to whatever instance
 * results. It returns null when there is no instance or when either argument is null.
 */
package com.sydalia.javaperf.analysis.query;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

public abstract class IndepthForOracleQueries {
	/**
	 * A one-element array serves as the lock and as an "already tried" flag, so the reflective
	 * load runs at most once even when it fails.
	 */
	private static final boolean[] instanceLock = new boolean[1];
	private static IndepthForOracleQueries instance;
	private static final Trace trace = Trace.getInstance(IndepthForOracleQueries.class);

	protected IndepthForOracleQueries() {
	}
	public static String[] getHashValues(String appTierID, String sql) throws Exception {
		IndepthForOracleQueries instance = getInstance();
		if (instance == null || appTierID == null || sql == null)
			return null;
		return instance.getHashValues0(appTierID, sql);
	}
	protected abstract String[] getHashValues0(String appTierID, String sql) throws Exception;
	/**
	 * Assigns without taking the lock; if the first getInstance call comes later and its load
	 * succeeds, it overwrites this value.
	 */
	public static void setInstance(IndepthForOracleQueries instance) {
		IndepthForOracleQueries.instance = instance;
	}
	public static IndepthForOracleQueries getInstance() {
		synchronized (instanceLock) {
			if (!instanceLock[0]) {
				instanceLock[0] = true;
				try {
					instance = (IndepthForOracleQueries) Class.forName("com.sydalia.javaperf.analysis.query.ext.IndepthForOracleQueriesImpl").newInstance();
				} catch (Throwable unexpected) {
					trace.log(TraceLevel.ERROR, "unexpected", unexpected);
				}
			}
		}
		return instance;
	}
}
