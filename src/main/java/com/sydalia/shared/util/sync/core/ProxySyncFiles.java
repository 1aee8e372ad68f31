/*
 * Registers a proxy sync file with SyncFilesHandler for each database proxy that DbProxies.loadAll
 * returns, passing the proxy id and that proxy's template postfix read from the sync settings in
 * the registry.
 */
package com.sydalia.shared.util.sync.core;

import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

public class ProxySyncFiles {

	public static final String SYNC_SETTINGS_PATH = "/registry/products/infrastructure/sync/settings";
	public static final String PROXY_TEMPLATE_POSTFIX_PATH = SYNC_SETTINGS_PATH + "/proxy-template-postfix";
	
	public void updateProxySyncFiles() throws PssInternalException {
		for (DbProxy dbProxy : DbProxies.loadAll(false)) {
			String proxyTemplatePostfix = "";
			try {
				proxyTemplatePostfix = QuickRegistry.getValue(PROXY_TEMPLATE_POSTFIX_PATH, dbProxy);
			}
			catch (PssInternalException ex) {
				PssInternalException.printMessageStackTrace(ex, System.out);
				proxyTemplatePostfix = "";
			}
			SyncFilesHandler.addProxyFile(dbProxy.getId(), proxyTemplatePostfix);
		}
	}
}
