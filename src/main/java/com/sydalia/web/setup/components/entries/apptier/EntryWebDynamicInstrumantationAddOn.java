/*
 * Decides whether the dynamic instrumentation add-on is offered and preselected for a web
 * instance. Whether it is enabled comes only from the selected server type's configuration.
 * isChecked also preselects the add-on when the database already records such an installation for
 * this instance. It finds that installation by looking up the server by proxy and collector
 * machine name, then the web instance by name, then its installations.
 */
package com.sydalia.web.setup.components.entries.apptier;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceInstallations;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectAddon;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.web.setup.components.RegisteredProductWeb;
import com.sydalia.web.setup.components.configuration.CollectorInstallConfiguration;

public class EntryWebDynamicInstrumantationAddOn extends CollectionEntryDetectAddon {

	public EntryWebDynamicInstrumantationAddOn(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("detected-proxy-id");
		addScope("instance-name");
		addScope("web-type");
	}

	@Override
	protected ComponentInstallationType getAddonType() {
		return RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION;
	}

	@Override
	protected String getAddonParameter() {
		return "install-dynamic-instrumentation";
	}

	@Override
	public boolean isEnabled() throws PssInternalException {

		// Parameters are read from the setup process, and the server type configuration alone
		// decides enablement from them.
		Parameters parameters = getSetupProcess().getParameters();

		return CollectorInstallConfiguration.getInstance().getWebServerType(parameters).isDynamicInstEnabled(parameters);
	}

	@Override
	protected boolean isAllowEditChange() throws PssInternalException {
		return true;
	}

	@Override
	public boolean isChecked() throws PssInternalException {
		// The lookup chain runs from the server, to the web-technology instance named by
		// "instance-name", to its installations filtered to this add-on type. A missing server or
		// instance leaves alreadyInstalled false.
		boolean alreadyInstalled = false;
		DbProxy dbProxy = getSetupProcess().getProxy();
		String serverName = getParameters().getParameterValue("collector-server-machine-name", true);
		DbServer dbServer = DbServer.loadByProxyAndName(dbProxy, serverName, true, false);
		if (dbServer != null) {
			String instanceName = getParameters().getParameterValue("instance-name", true);
			DbInstance dbInstance = DbInstance.loadByServerTechnologyAndName(dbServer, RegisteredProductWeb.TECHNOLOGY_WEB, instanceName, true, false);
			if (dbInstance != null) {
				DbInstanceInstallations installations = dbInstance.getInstanceInstallations(true);
				if (installations.filterByComponentType(RegisteredProductWeb.TYPE_DYNAMIC_INSTRUMENTATION).size() > 0)
					alreadyInstalled = true;
			}
		}
		// An existing installation keeps the add-on checked even when the server type does not
		// enable it; otherwise the result equals isEnabled.
		return alreadyInstalled || isEnabled();
	}
}
