package com.sydalia.shared.multiThreads.mts;

/**

A TimeServices interface that each time server must implement in order to use the scheduling module which uses the time server for task scheduling purposes.
 */
public interface ClockService {


	/**
	 * Returns the current time in milliseconds as the scheduler sees it; MTSManager.getTime
	 * delegates here for every task timing decision.
	 */
	public long getTime();
}
