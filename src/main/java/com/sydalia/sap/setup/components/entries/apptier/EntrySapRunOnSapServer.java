/*
 * Base for entries whose work runs on a focal point server: execute picks a server with
 * getServerToRunOn and hands it to the subclass's executeOnServer. The server found is kept in
 * m_focalPointServer, and m_done records whether the work ran. setDone reports done only when the
 * last execute found a server. isScopeChange runs the entry again when the configured focal server
 * name no longer matches the server last used.
 */
package com.sydalia.sap.setup.components.entries.apptier;

import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.collection.entries.predefined.focal.EntryFocalDefaultServer;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.sap.setup.components.files.PackagesSpecifierSapFocal;
import com.sydalia.sap.setup.components.types.ComponentInstallationTypeSapFocal;
import com.sydalia.shared.util.exception.PssInternalException;

/**
 * This is the super class of all the entries that need to run on the focal point server
 *
 */
public abstract class EntrySapRunOnSapServer extends CollectionEntryNoResponse {

	/**
	 * Server chosen by the last execute; it is null before the first run and when no server could
	 * be found, and isScopeChange compares against its name.
	 */
	private DbServer m_focalPointServer;
	/**
	 * True only when the last execute found a server and executeOnServer returned without
	 * throwing.
	 */
	private boolean m_done;

	@Override
	protected void updateProgress(int weight, boolean end) throws PssInternalException {

	}

	@Override
	public int getExpectedTime() {
		// This value is also passed as the time argument when focal packages are transferred in
		// getServerToRunOn.
		return 60;
	}
	
	@Override
	protected final void execute() throws PssInternalException {
		m_focalPointServer = getServerToRunOn();
		if (m_focalPointServer != null) {
			executeOnServer(m_focalPointServer);
			m_done = true;
		} else {
			m_done = false;
		}
	}

	public EntrySapRunOnSapServer(SetupProcess process) throws PssInternalException {
		super(process);
		addScope("detected-proxy-id");
	}

	@Override
	public void setDone(boolean done, boolean simulate) {
		// The framework's done flag is stored as false unless the last execute actually ran on a
		// server.
		super.setDone(done && m_done, simulate);
	}
	

	protected abstract void executeOnServer(DbServer server) throws PssInternalException;

	/**
	 * This function returns null when no focal point server can be determined
	 * @throws PssInternalException 
	 */
	protected DbServer getServerToRunOn() throws PssInternalException {
		SetupProcess process = getSetupProcess();
		DbProxy dbProxy = process.getProxy();
		ComponentInstallationTypeSapFocal sapFocal = new ComponentInstallationTypeSapFocal();
		// An installed focal point takes priority over any configured server name.
		if (sapFocal.isInstalled(dbProxy)) {
			return RegisteredProductSap.TYPE_FOCAL.getInstalledDbServer(dbProxy);
		}
		String focalServer = getFromDefaultsOrParameters("focal-server-machine-name", false);
		// A null or empty configured name falls back to the framework's default focal server for
		// this proxy and the focal product type.
		if( focalServer == null || focalServer.equals("")){
		    focalServer =   EntryFocalDefaultServer.getDefaultServerName( dbProxy, RegisteredProductSap.TYPE_FOCAL);
		}
		if( focalServer!= null && !focalServer.equals("")){
			DbServer server = DbServer.loadByProxyAndName( dbProxy, focalServer, false, true);
			// A server chosen by name, rather than by installation, gets the focal packages
			// prepared and transferred on every execute before it is returned.
			new PackagesSpecifierSapFocal().getFilesForInstallationComponent(process, server).prepareAndTransfer(process, getExpectedTime(), server);
			return server;
		}
		return null;
	}
	
	@Override
	public boolean isScopeChange() throws PssInternalException {
		if (super.isScopeChange()) {
			return true;
		}
		String focalServer = getFromDefaultsOrParameters("focal-server-machine-name", false);
		// With no configured name there is nothing to compare, so only the base class decides.
		if (focalServer == null) {
			return false;
		}
		// A configured name with no server found last time counts as a change, and so does a name
		// that differs from the last server's name.
		if (m_focalPointServer == null) {
			return true;
		} else if (m_focalPointServer.getName().equals(focalServer)) {
			return false;
		} else {
			return true;
		}
	}

	
}
