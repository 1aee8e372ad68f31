/*
 * Asks a product's focal installation script for the action items needed to plug the product into
 * a technology. It calls SdkActionItem directly in INSTALL mode rather than going through
 * PlugRequest, sends the same tech_code variable, and returns the items the reply describes.
 */
package com.sydalia.infra.sdk.core.technology.plugin;

import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbProxy;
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

public class PlugInActionItems {
	/**
	 * Suffix passed beside the product code to analyzeResult; the log line shows the two joined.
	 */
	private static final String MESSAGE_CODE = "-plug-in-get-action-items";

	private String m_productCode;
	private TechnologyCode m_technologyCode;
	private DbProxy m_proxy;

	public PlugInActionItems(DbProxy proxy, TechnologyCode technologyCode, String productCode) throws PssInternalException {
		m_technologyCode = technologyCode;
		m_productCode = productCode;
		m_proxy = proxy;
	}

	public ActionItems run(GuiApi guiApi) throws PssInternalException {
		try {
			String[] vars = new String[] { PlugRequest.TECH_CODE + " " + m_technologyCode };
			// The focal installation of the product on this proxy supplies the product code,
			// server name and the server the script runs on.
			DbInstallation focal = DbInstallation.loadByProductAndType(m_proxy, RegisteredProducts.getInstance().produceProduct(m_productCode), InstallationCode.FOCAL, false,
			    true);
			SdkActionItem actionItem = new SdkActionItem(m_proxy, focal.getProduct().getCode(), InstallationCode.FOCAL.getCode(), focal.getServer().getName(), null, null, null,
			    FactorySetupMode.INSTALL);
			ActionItems items = actionItem.analyzeResult(m_productCode, MESSAGE_CODE, vars, focal.getServer(), guiApi);
			SdkLogger.fine("output " + m_productCode + MESSAGE_CODE + ": " + items.getTextOldFormat(UiLanguage.DEFAULT, true));
			return items;
		} catch (Exception e) {
			throw new InfraException(e, "error in getting plug-in action items for product " + m_productCode);
		}
	}
}
