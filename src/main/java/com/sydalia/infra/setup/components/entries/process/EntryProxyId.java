/*
 * Works out which proxy the setup acts on and, with HIGH priority, stores its id in
 * "detected-proxy-id" for the entries scoped on that parameter. The public static detectProxy
 * tries its sources in a fixed order, and the first hit wins: the only proxy if just one exists,
 * then the explicit id, the alias, the environment name, the instance id, and finally five
 * server-name parameters. If nothing matches, verify true throws error 17541 and verify false
 * returns null.
 */
package com.sydalia.infra.setup.components.entries.process;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.entities.EntityInstance;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

public class EntryProxyId extends CollectionEntryNoResponse {

	public EntryProxyId(SetupProcess process) throws PssInternalException {
		super(process);
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.HIGH;
	}

	@Override
	protected void execute() throws PssInternalException {
		DbProxy proxy = detectProxy(getParameters(), true);
		// Because verify is true, detectProxy throws rather than reaching its final null return.
		setParameterAndForceDefaults("detected-proxy-id", proxy.getId());
	}

	public static DbProxy detectProxy(Parameters parameters, boolean verify) throws PssInternalException {
		DbProxies proxies = DbProxies.loadAll(true);
		// A single proxy short-circuits detection, so every parameter below is ignored, even one
		// that names something else.
		if (proxies.size() == 1) {
			return proxies.getFirst();
		}
		Integer proxyId = parameters.getParameterValueAsInteger("detected-proxy-id", false);
		if (proxyId != null) {
			return DbProxy.loadById(proxyId, true);
		}
		String proxyAlias = parameters.getParameterValue("proxy-alias", false);
		// An empty alias is treated like a missing one, and detection moves on.
		if (proxyAlias != null && proxyAlias.length() > 0) {
			return DbProxy.loadByAlias(proxyAlias, true);
		}
		String environment = parameters.getParameterValue("environment-name", false);
		if (environment != null) {
			DbEnvironment env = DbEnvironment.loadByName(environment, false);
			// An unknown environment name falls through to the instance and server sources.
			if (env != null) {
				return env.getProxy();
			}
		}
		DbProxy proxy = detectByInstance(parameters, verify);
		if (proxy != null) {
			return proxy;
		}
		// Order decides ties: if the collector and i3fp server names point to different proxies,
		// the collector's proxy is returned.
		proxy = detectByServer(parameters, "collector-server-machine-name");
		if (proxy != null) {
			return proxy;
		}
		proxy = detectByServer(parameters, "instance-server-machine-name");
		if (proxy != null) {
			return proxy;
		}
		proxy = detectByServer(parameters, "focal-server-machine-name");
		if (proxy != null) {
			return proxy;
		}
		proxy = detectByServer(parameters, "i3fp-server-machine-name");
		if (proxy != null) {
			return proxy;
		}
		proxy = detectByServer(parameters, "handle-server-machine-name");
		if (proxy != null) {
			return proxy;
		}
		if (verify) {
			InfraException error = new InfraException(null, "must identify proxy");
			error.setErrorNumber(17541);
			throw error;
		}
		return null;
	}

	private static DbProxy detectByInstance(Parameters parameters, boolean verify) throws PssInternalException {
		Integer instanceId = parameters.getParameterValueAsInteger("instance-id", false);
		if (instanceId == null) {
			return null;
		}
		// With verify true the instance is first checked through EntityInstance and loaded
		// strictly. With verify false, a null load returns null and detection continues with the
		// server names.
		if (verify) {
			EntityInstance.verifyInstanceExists(instanceId, false, false);
		}
		DbInstance instance = DbInstance.loadById(instanceId, verify);
		if (instance == null) {
			return null;
		}
		instance = DbInstance.loadById(instanceId, true);
		return instance.getProxy();
	}

	private static DbProxy detectByServer(Parameters parameters, String serverParameter) throws PssInternalException {
		String name = parameters.getParameterValue(serverParameter, false);
		if (name == null) {
			return null;
		}
		// A null result from loadByNameIfOnlyOne sends detection on to the next server parameter.
		DbServer server = DbServer.loadByNameIfOnlyOne(name, false, true);
		if (server == null) {
			return null;
		}
		return server.getProxy();
	}
}
