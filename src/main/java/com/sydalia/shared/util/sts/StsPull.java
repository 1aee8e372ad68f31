/*
 * Static entry points that drive three shared pull tasks, smartlink, general and correlation, by
 * running, finishing or restarting each one's shared instance. Every method fetches the task
 * instance on each call. A smartlink pull first sets the start slice and slice count on the shared
 * instance and then either runs the whole task, when no server list is given, or pulls from the
 * listed servers. Because those settings are stored on the shared instance, a later pull sees
 * whatever values the most recent smartlink pull set.
 */
package com.sydalia.shared.util.sts;

import com.sydalia.infra.sts.core.i3fp.CorrelationServersPullTask;
import com.sydalia.infra.sts.core.i3fp.ServersPullTask;
import com.sydalia.insight.smartlink.nrt.SmartLinkServersPullTask;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.LinkedList;

/**
 * Facade over the pull tasks of the pull module.
 */

public class StsPull
{
	public static void pullSmartlinkFromServers(LinkedList<String> serverNames, Long pullStartTimeSlice, Integer pullTimeSlicesAmount) throws PssInternalException
	{
		SmartLinkServersPullTask serversPullTask = SmartLinkServersPullTask.getInstanceSmartlink();
		// The settings are applied before branching, so both the full run and the per-server pull
		// use them. Null values are stored unchanged.
		serversPullTask.setPullStartSlice(pullStartTimeSlice);
		serversPullTask.setPullSlicesAmount(pullTimeSlicesAmount);
		// A null list runs the task as a whole; this is the path both all-servers variants take.
		if (serverNames == null)
			serversPullTask.run();
		else
			serversPullTask.pullFromServers(serverNames);
	}

	public static void pullSmartlinkFromAllServers(Long pullStartTimeSlice, Integer pullTimeSlicesAmount) throws PssInternalException
	{
		pullSmartlinkFromServers(null, pullStartTimeSlice, pullTimeSlicesAmount);
	}

	public static void pullSmartlinkFromServer(String serverName, long pullStartTimeSlice, int pullTimeSlicesAmount) throws PssInternalException
	{
		// A single server is wrapped in a one-element list, so it takes the per-server branch.
		LinkedList<String> servers = new LinkedList<String>();
		servers.add(serverName);
		pullSmartlinkFromServers(servers, pullStartTimeSlice, pullTimeSlicesAmount);
	}

	public static void pullSmartlinkFromAllServers() throws PssInternalException
	{
		// Passes null for both the start slice and the slice count, and these are stored on the
		// task as they are.
		pullSmartlinkFromAllServers(null, null);
	}

	public static void pullGeneralFromAllServers() throws PssInternalException
	{
		ServersPullTask.getInstanceGeneral().run();
	}

	public static void pullCorrelation() throws PssInternalException
	{
		CorrelationServersPullTask.getInstanceCorrelation().run();
	}

	public static void fninshCorrelation() throws PssInternalException
	{
		CorrelationServersPullTask.getInstanceCorrelation().finishWork();
	}

	public static void fninshGeneral() throws PssInternalException
	{
		ServersPullTask.getInstanceGeneral().finishWork();
	}

	public static void fninshSmartlink() throws PssInternalException
	{
		SmartLinkServersPullTask.getInstanceSmartlink().finishWork();
	}

	public static void restartCorrelation() throws PssInternalException
	{
		CorrelationServersPullTask.getInstanceCorrelation().restartPull();
	}

	public static void restartGeneral() throws PssInternalException
	{
		ServersPullTask.getInstanceGeneral().restartPull();
	}
}
