/*
 * Uninstalls a cluster while reporting progress. It reads the historical-data choice that the set
 * request stored in the session and runs the uninstall through ClusterManager. The resulting
 * action items are then saved to the session, and parallel sessions are told that action items
 * changed. Finally the items are written into the response and progress is marked complete.
 */
package com.sydalia.infra.cluster.requests.servers;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.cluster.core.instances.ClusterManager;
import com.sydalia.infra.db.DbCluster;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.setup.core.EntryActionItems;
import com.sydalia.infra.setup.core.parallel.ParallelAction;
import com.sydalia.infra.setup.core.parallel.ParallelRequest;
import com.sydalia.infra.setup.core.parallel.ParallelSessions;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.roles.core.users.User;
import com.sydalia.shared.util.session.Session;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestClusterUninstall extends GuiApiProgress
{
	public static final String REQUEST_TYPE = "cluster-uninstall";

	@Override
	public void performRequest(Element request, Element response) throws Throwable
	{
		Session session = GuiApi.getSession(request);
		// Falls back to true when no choice was stored for this session, the same default the
		// summary request uses.
		boolean showHistoricalData = (Boolean) session.getSessionObject("show-historical-data",
				true);

		User user = RequestsCommonData.getUserLoggedIn(request);
		int clusterId = XmlUtility.getChildTextMandatoryAsInt(request, "cluster-id");

		DbCluster dbCluster = DbCluster.loadById(clusterId, true);
		ClusterManager cluster = new ClusterManager(dbCluster);
		// Passing this lets the uninstall report its progress through this request.
		ActionItems items = cluster.uninstall(showHistoricalData, user.getKey(), this);
		items.saveToSession(this);

		ParallelRequest information = new ParallelRequest(session.getId(), ParallelAction.ACTION_ITEMS);
		// Notifies the parallel-session registry, keyed by this session id, that action items
		// changed.
		ParallelSessions.getInstance().update(information);

		EntryActionItems.addActionItemsForGuiInResponse(items, response);
		// Progress is marked complete only after the response holds the items, so an exception
		// thrown earlier skips this step.
		GuiApiProgress.updateProgressCompleted(this);
	}
}
