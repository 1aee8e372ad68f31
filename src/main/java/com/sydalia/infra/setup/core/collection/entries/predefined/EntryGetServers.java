/*
 * Supplies a sorted list of server names for the collector-server-machine-name field. It resolves
 * a proxy from the optional environment-name parameter, loads that proxy's servers, keeps only
 * servers whose getJre() is true when getOnlyWithBa returns true, then filters them through the
 * component installation type. Subclasses can change the filtering by overriding getOnlyWithBa or
 * isValid.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.db.DbServers;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetectList;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class EntryGetServers extends CollectionEntryDetectList {

	private ComponentInstallationType m_type;

	public EntryGetServers(SetupProcess setupProcess, ComponentInstallationType type) throws PssInternalException {
		this(setupProcess, type, true);
	}

	public EntryGetServers(SetupProcess setupProcess, ComponentInstallationType type, boolean addScope) throws PssInternalException {
		super(setupProcess);
		// The environment-name scope is added only when DbProxies.loadAll(true) returns more than
		// one proxy, and only if the caller asked for scoping.
		if (addScope && DbProxies.loadAll(true).size() > 1)
			addScope("environment-name");
		m_type = type;

	}

	protected DbProxy getProxy() throws PssInternalException {
		String environmentName = getParameters().getParameterValue("environment-name", false);
		// Without an environment name, or with a name that matches no environment, the first proxy
		// is used.
		if (environmentName == null)
			return DbProxy.loadFirst();

		DbEnvironment environment = DbEnvironment.loadByName(environmentName, false);
		DbProxy proxy = null;
		if (environment == null)
			proxy = DbProxy.loadFirst();
		else
			proxy = environment.getProxy();

		return proxy;
	}

	@Override
	protected List<String> getList() throws PssInternalException {
		LinkedList<String> result = new LinkedList<String>();
		DbServers servers = getServers();
		for (DbServer server : servers)
			if (isValid(server))
				result.add(server.getName());

		// Natural string order, so 'db2' is listed before 'web1' whatever order the servers were
		// loaded in.
		Collections.sort(result);
		return result;
	}

	private DbServers getServers() throws PssInternalException {
		// The two paths pass different flags to loadByProxy; the filtered path then keeps only
		// servers whose getJre() is true.
		if (!getOnlyWithBa())
			return DbServers.loadByProxy(getProxy(), false, true);

		DbServers result = new DbServers();
		DbServers servers = DbServers.loadByProxy(getProxy(), true, false);
		for (DbServer server : servers) {
			if (server.getJre()) {
				result.add(server);
			}
		}
		return result;
	}

	/**
	 * Defaults to true; a subclass returning false takes every server of the proxy without the JRE
	 * filter.
	 */
	protected boolean getOnlyWithBa() throws PssInternalException {
		return true;
	}

	@Override
	protected String getRequiredField() throws PssInternalException {
		return "collector-server-machine-name";
	}

	/**
	 * Delegates to the installation type given at construction.
	 */
	protected boolean isValid(DbServer server) throws PssInternalException {
		return m_type.isServerValid(server);
	}

}
