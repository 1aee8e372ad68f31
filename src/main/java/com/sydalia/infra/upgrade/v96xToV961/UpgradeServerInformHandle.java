/*
 * Service handler, registered under SERVICE_ID, run on each call. It ignores the request body and
 * compares every server's cached version with 9.6.3.000. Only when none is lower does it send
 * in-remove-os-pw-process to each proxy one after another, and then it reports done on the output
 * stream.
 */
package com.sydalia.infra.upgrade.v96xToV961;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.update.core.UpdatesCache;
import com.sydalia.infra.update.core.version.ServerVersion;
import com.sydalia.infra.update.core.version.ServersVersions;
import com.sydalia.infra.update.core.version.UpdateVersion;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.setup.ScriptOutputHandler;
import com.sydalia.shared.util.streams.EnhancedInputStream;

import org.jdom.Document;
import org.jdom.Element;

/*
A handler which is called when component upgrade scripts are finishing.
Once all servers are upgraded, it asks every proxy to remove the OS load pw processes.
*/

public class UpgradeServerInformHandle implements ServerClassInterface {


	/**
	 * Service id under which this handler is reached.
	 */
	public static final String SERVICE_ID = "in-upgrade-inform";


	@Override
	public void serverClassFunction(ServerClassDataInterface serviceData) throws Exception {
		// The request body is read fully and thrown away; its content plays no part.
		new EnhancedInputStream(serviceData.getInputStream()).copyToNull();
		removeOsLoadIfAllServersUpgraded();
		// Reached only if every proxy request returned; an exception from any of them leaves the
		// method without reporting done.
		ScriptOutputHandler.reportDone(serviceData.getOutputStream());
	}

	private void removeOsLoadIfAllServersUpgraded() throws PssInternalException {
		if (! isAllServersUpgraded()) {
			return;
		}
		for(DbProxy proxy : DbProxies.loadAll(true)) {
			sendRequestRemoveOsLoadProcesses(proxy.getId());
		}
	}

	private boolean isAllServersUpgraded() throws PssInternalException {
		ServersVersions serversVersions = UpdatesCache.getServersVersions(true);
		UpdateVersion currentVersion = new UpdateVersion("9.6.3.000");
		for (DbServer server : DbServers.loadAll(true, false)) {
			ServerVersion serverVersion = serversVersions.getServer(server);
			if (serverVersion.getVersion().isLowerThan(currentVersion)) {
				return false;
			}
		}
		return true;
	}

	private void sendRequestRemoveOsLoadProcesses(int proxyId) throws PssInternalException {
		// The request carries only a placeholder element, and the reply is not read.
		ClientData cd = new ClientData(new Document(new Element("dummy")));
		ClientRequestor cr = new ClientRequestor("in-remove-os-pw-process", "/proxy/" + proxyId);
		cr.sendAndReceive(cd);
	}
}
