/*
 * Joins the pool administration and task scheduling contracts into the one type the scheduler
 * implements.
 */
package com.sydalia.db.collector.shared.mt.scheduler;

public interface MultiTaskTypeSchedulerAPI extends MultiTaskTypeSchedulerAdministrationAPI , MultiTaskTypeSchedulerTasksAPI {

	
}
