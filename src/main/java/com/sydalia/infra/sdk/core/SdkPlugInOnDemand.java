/*
 * Runs the per-product plug-in request steps for one technology, but only when its grouping XML is
 * absent on the infrastructure focal server. The steps go phase by phase across four products in a
 * fixed order: infrastructure, pw, foresight, insight. First internal then publish runs for each
 * product, then update for each, then action items for each. The constructor sets the three fields
 * once and every step shares them, and each step looks up its product's focal server through the
 * proxy again.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.foresight.setup.components.RegisteredProductForesight;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbServer;
import com.sydalia.infra.sdk.core.technology.plugin.PlugInActionItems;
import com.sydalia.infra.sdk.core.technology.plugin.PlugInInternal;
import com.sydalia.infra.sdk.core.technology.plugin.PlugInPublish;
import com.sydalia.infra.sdk.core.technology.plugin.PlugInUpdate;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypeFocal;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.pw.setup.components.RegisteredProductPw;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.string.EnhancedString;

public class SdkPlugInOnDemand {

	/**
	 * Used to resolve each product's installed focal server and passed to the action-item step.
	 */
	DbProxy m_proxy;
	TechnologyCode m_technologyCode;
	GuiApi m_guiApi;

	public SdkPlugInOnDemand(GuiApi guiApi, DbProxy proxy,
			TechnologyCode technologyCode) {

		m_proxy = proxy;
		m_technologyCode = technologyCode;
		m_guiApi = guiApi;
	}

	public void runPlugInOnDemand() throws PssInternalException {
		// run the plug-in steps only if the technology's grouping file
		// does not exist yet on the focal server
		DbServer i3Server = RegisteredProductInfrastructure.TYPE_FOCAL.getInstalledDbServer(m_proxy);
		FilesHandler fileHandler = new FilesHandler(i3Server);
		// The file name lowercases the code: code ABC gives
		// ./products/i3fp/dialogs/etc/grouping/abc_grouping.xml.
		String filePath = "./products/i3fp/dialogs/etc/grouping/"
			+ EnhancedString.lower(m_technologyCode.getCode()) + "_grouping"
			+ ".xml";

		if (!fileHandler.fileExists(filePath)) {
			// No exception is caught here, so a failure in one phase stops the later phases and
			// products.
			runProductsInternalAndPublish();
			runProductsUpdate();
			runProductsActionItems();
		}
	}

	private void runProductsInternalAndPublish() throws PssInternalException {
		runProductInternalAndPublish(RegisteredProductInfrastructure.TYPE_FOCAL);
		runProductInternalAndPublish(RegisteredProductPw.TYPE_FOCAL);
		runProductInternalAndPublish(RegisteredProductForesight.TYPE_FOCAL);
		runProductInternalAndPublish(RegisteredProductInsight.TYPE_FOCAL);
	}

	private void runProductInternalAndPublish(
			ComponentInstallationTypeFocal typeFocal)
	throws PssInternalException {
		// Internal and publish run back to back for one product before the next product starts.
		runPlugInInternal(typeFocal);
		runPlugInPublish(typeFocal);
	}

	private void runPlugInInternal(ComponentInstallationTypeFocal typeFocal)
	throws PssInternalException {
		// The focal server is resolved on each call, once for internal and again for publish.
		PlugInInternal internal = new PlugInInternal(m_guiApi,
				m_technologyCode, typeFocal.getProductCode().getCode(),
				typeFocal.getInstalledDbServer(m_proxy));

		internal.run();
	}

	private void runPlugInPublish(ComponentInstallationTypeFocal typeFocal)
	throws PssInternalException {
		PlugInPublish publish = new PlugInPublish(m_guiApi, m_technologyCode,
				typeFocal.getProductCode().getCode(), typeFocal
				.getInstalledDbServer(m_proxy));
		publish.run();
	}

	private void runProductsUpdate() throws PssInternalException {
		runProductUpdate(RegisteredProductInfrastructure.TYPE_FOCAL);
		runProductUpdate(RegisteredProductPw.TYPE_FOCAL);
		runProductUpdate(RegisteredProductForesight.TYPE_FOCAL);
		runProductUpdate(RegisteredProductInsight.TYPE_FOCAL);
	}

	private void runProductUpdate(ComponentInstallationTypeFocal typeFocal)
	throws PssInternalException {
		PlugInUpdate update = new PlugInUpdate(m_guiApi, m_technologyCode,
				typeFocal.getProductCode().getCode(), typeFocal
				.getInstalledDbServer(m_proxy));
		update.run();
	}

	private void runProductsActionItems() throws PssInternalException{
		runProductActionItems(RegisteredProductInfrastructure.TYPE_FOCAL);
		runProductActionItems(RegisteredProductPw.TYPE_FOCAL);
		runProductActionItems(RegisteredProductForesight.TYPE_FOCAL);
		runProductActionItems(RegisteredProductInsight.TYPE_FOCAL);
	}

	private void runProductActionItems(ComponentInstallationTypeFocal typeFocal)
	throws PssInternalException {
		// Unlike the other steps, action items take the proxy instead of a server, and the GuiApi
		// goes to run rather than to the constructor.
		PlugInActionItems actionItems = new PlugInActionItems(m_proxy, m_technologyCode, typeFocal.getProductCode().getCode());
		actionItems.run(m_guiApi);
	}

}
