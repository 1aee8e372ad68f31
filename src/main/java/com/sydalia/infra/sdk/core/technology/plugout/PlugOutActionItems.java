/*
 * Collects the action items needed to unplug a product from a technology, either on one given
 * server's proxy or on every proxy DbProxies.loadAll returns. For each proxy it finds the
 * product's focal installation, asks SdkActionItem in UNINSTALL mode for the items and merges them
 * into one list. A failure on one proxy is logged and counts as no items, so the others still run.
 */
package com.sydalia.infra.sdk.core.technology.plugout;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.SdkLogger;
import com.sydalia.infra.sdk.core.SdkActionItem;
import com.sydalia.infra.sdk.core.technology.PlugRequest;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.ui.UiLanguage;

import java.util.HashSet;

public class PlugOutActionItems {
	private static final String MESSAGE_CODE = "-plug-out-get-action-items";

	private String m_productCode;
	private TechnologyCode m_technologyCode;
	/**
	 * Null when built without a server; then all proxies are queried and each one's focal server
	 * runs the script.
	 */
	private DbServer m_server;

	public PlugOutActionItems(TechnologyCode technologyCode, String productCode) {
		m_technologyCode = technologyCode;
		m_productCode = productCode;
	}
	
	public PlugOutActionItems(TechnologyCode technologyCode, String productCode, DbServer server) {
		m_technologyCode = technologyCode;
		m_productCode = productCode;
		m_server = server;
	}

	public ActionItems runSafe(GuiApi guiApi, boolean safeMode) throws PssInternalException {
		try {
			// A set, so a proxy that appears twice by equals is queried once.
			HashSet<DbProxy> proxiesList = new HashSet<DbProxy>();
			if (m_server!=null) {
				proxiesList.add(m_server.getProxy());
			} else {
				proxiesList.addAll(DbProxies.loadAll(true));
			}
			ActionItems allItems = new ActionItems();
			for (DbProxy proxy : proxiesList) {
				allItems.add(runOnProxy(proxy, guiApi, safeMode));
			}
			return allItems;
		} catch (Exception e) {
			throw new InfraException(e, "error in getting plug-out action items for product " + m_productCode);
		}
	}

	private ActionItems runOnProxy(DbProxy proxy, GuiApi guiApi, boolean safeMode) throws PssInternalException {
		try {
			String[] vars = new String[] { PlugRequest.TECH_CODE + " " + m_technologyCode };
			DbInstallation focal = DbInstallation.loadByProductAndType(proxy, RegisteredProducts.getInstance().produceProduct(m_productCode), InstallationCode.FOCAL, false, true);
			SdkActionItem actionItem = new SdkActionItem(proxy, focal.getProduct().getCode(), InstallationCode.FOCAL.getCode(), focal.getServer().getName(), null, null, null, FactorySetupMode.UNINSTALL);

			DbServer scriptServer = focal.getServer();
      // A given server overrides the focal one for running the script, while the SdkActionItem
      // still names the focal server.
      if ( m_server != null ) {
        scriptServer = m_server;
      }

      // Safe mode true turns script error handling off.
      actionItem.setHandleScriptErrors(safeMode == false);
			ActionItems items = actionItem.analyzeResult(m_productCode, MESSAGE_CODE, vars, scriptServer, guiApi);
			SdkLogger.fine("output " + m_productCode + MESSAGE_CODE + ":" + items.getTextOldFormat(UiLanguage.DEFAULT, true));
			return items;
		} catch (Throwable e) {
			InfraException exception = new InfraException(e, "error in getting plug-out action items for product " + m_productCode);
			SdkLogger.getLogger().fine("Ignoring Error", exception);
			return new ActionItems();
		}
	}
}
