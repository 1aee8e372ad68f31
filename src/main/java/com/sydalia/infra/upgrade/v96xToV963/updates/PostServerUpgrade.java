/*
 * Finishes a server upgrade step: install loads the current server, processes sync files for its
 * proxy, starts agents, and then posts an informer request reporting that the server upgrade is
 * done. The other interface methods do nothing, and no disk space is requested.
 */
package com.sydalia.infra.upgrade.v96xToV963.updates;

import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.core.SyncWrapper;
import com.sydalia.shared.util.update.InterfaceUpdateClass;
import com.sydalia.shared.util.update.InterfaceUpdateClassUtilities;

import org.jdom.Element;

public class PostServerUpgrade implements InterfaceUpdateClass {

	public void initialize(Element install_step_with_params) throws PssInternalException {
	}

	public void createPreActionItems(InterfaceUpdateClassUtilities uc) throws PssInternalException {
	}

	public void install(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		DbServer server=DbServer.loadById(uc.getCurrentServerId(),true);
		SyncWrapper.handleSyncFiles(server.getProxy());
		// The Insight FOCAL agent is started separately, and only when that installation exists on
		// this server, before the general start of all agents.
		if (uc.isInstallationOnCurrentServer(RegisteredProductInsight.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode())) {
			uc.agentStartOnCurrentServer(true,false,RegisteredProductInsight.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode());
		}
		uc.agentsStartAllOnCurrentServer(true,true);
		inform(server);
	}
	
	private void inform(DbServer server) throws PssInternalException {
		// The request carries the infrastructure product and BA installation codes, the proxy id
		// of this server and the event name UPGRADE_SERVER_DONE, with the third argument left
		// null.
		InformerParameters parameters= new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(),RegisteredProductInfrastructure.INSTALLATION_BA.getCode(), null, server.getProxy().getId(), "UPGRADE_SERVER_DONE");
		InformerRequestor requestor= new InformerRequestor();
		requestor.addRequest(parameters);
		requestor.send();
	}

	public void rollback(Throwable e , InterfaceUpdateClassUtilities uc) throws PssInternalException {
	}

	public long getDiskSpaceRequirements(InterfaceUpdateClassUtilities uc) throws PssInternalException {
		return 0L;
	}
	
}
