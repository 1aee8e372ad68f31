/*
 * Holds a process-wide set of server/queue pairs marking which pulls are in progress. register
 * claims a pair and deRegister releases it.
 */
package com.sydalia.infra.sts.core.i3fp;

import com.sydalia.infra.sts.core.collector.StsQueueType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CurrentPullingServers {
	private static Set<String> m_servers = Collections.synchronizedSet(new HashSet<String>());
	
	/**
	 * The key joins the server name and the queue type's string form with a single space.
	 */
	private static String getCode(String name, StsQueueType queueType){
		return name + " " + queueType;
	}
	
	public static boolean register(String name, StsQueueType queueType) {
		// The synchronized set makes add atomic, so if several threads register the same pair only
		// one gets true.
		if (m_servers.add(getCode(name, queueType))){
			return true;
		}
		return false;
	}
	
	public static void deRegister(String name, StsQueueType queueType){
		m_servers.remove(getCode(name, queueType));
	}
}
