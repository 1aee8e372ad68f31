/*
 * Detail kinds that each dashboard category carries; IGNORED marks the ignored category.
 */
package com.sydalia.infra.dashboard.core;

public enum DashboardDetailType {
	AGENT,
	AGENT_WITH_INSTANCE,
	PROCESS,
	ACTION_ITEM,
	LICENSE,
	LICENSE_LIMIT,
	RECOMMEND,
	IGNORED
}
