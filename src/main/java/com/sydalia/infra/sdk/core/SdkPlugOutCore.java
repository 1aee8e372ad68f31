/*
 * Removes an SDK technology from the system and gathers the action items the removal produces. The
 * constructor fixes the product list (fs, is, pw, in) and sizes the progress range from products,
 * proxies and 4. doPlugOut runs internal, publish and update requests for each product on each
 * proxy that has a focal installation. It then collects one action-item result per product and
 * deletes the database rows before revoking permissions and refreshing the main cache. The static
 * getPlugOutActionItem separately builds an uninstall action item that points to the plug-out CLI
 * action.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.infra.actionitem.core.ActionItem;
import com.sydalia.infra.actionitem.core.ActionItemOrigin;
import com.sydalia.infra.actionitem.core.ActionItems;
import com.sydalia.infra.communication.services.CacheUpdate;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallationType;
import com.sydalia.infra.db.DbProductInstallationType;
import com.sydalia.infra.db.DbProxies;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbTechnology;
import com.sydalia.infra.roles.core.Roles;
import com.sydalia.infra.roles.core.RolesCache;
import com.sydalia.infra.roles.core.SystemPermissionComponents;
import com.sydalia.infra.sdk.core.technology.plugout.PlugOutActionItems;
import com.sydalia.infra.sdk.core.technology.plugout.PlugOutInternal;
import com.sydalia.infra.sdk.core.technology.plugout.PlugOutPublish;
import com.sydalia.infra.sdk.core.technology.plugout.PlugOutUpdate;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.infra.setup.core.types.InstallationCodeSdk;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.insight.setup.components.RegisteredProductInsight;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.ArrayList;

public class SdkPlugOutCore {
	private TechnologyCode m_technologyCode;
	private GuiApi m_guiApi;
	/**
	 * Product codes filled by iniProductsList in the constructor; their order sets the order of
	 * requests and action items.
	 */
	private ArrayList<String> m_productsList;

	private ActionItems m_actionItems;

	public static final String SDK_ACTION_ITEMS = "action-items";

	public SdkPlugOutCore(TechnologyCode technologyCode, GuiApi guiApi)
			throws PssInternalException {
		m_guiApi = guiApi;
		m_technologyCode = technologyCode;

		m_actionItems = new ActionItems();

		iniProductsList();

		// Range example: 4 products and 3 proxies give 0..48.
		GuiApiProgress.updateProgress(guiApi, 0, m_productsList.size()
				* DbProxies.loadAll(true).size() * 4, "initialize progress");

	}

	private void iniProductsList() {
		m_productsList = new ArrayList<String>();
		m_productsList.add("fs");
		m_productsList.add("is");
		m_productsList.add("pw");
		m_productsList.add("in");
	}

	public ActionItems doPlugOut() throws PssInternalException {

		// Each product's requests on all proxies finish before the next product starts, with a
		// 1-step tick after each product.
		for (String productCode : m_productsList) {
			runPlugOutRequests(productCode);
			GuiApiProgress.updateProgress(m_guiApi, 1,
					"start handling sdk packages");
		}

		// Action items are collected only after every request has run, and database rows are
		// removed after that.
		getActionItems();
		removeInfraDb();

		CacheUpdate.updateMainStandard();

		return m_actionItems;
	}

	private void runPlugOutRequests(String productCode)
			throws PssInternalException {
		// A proxy with no focal for the product is skipped.
		for (DbProxy proxy : DbProxies.loadAll(true)) {
			DbInstallation focal = DbInstallation.loadByProductAndType(proxy,
					RegisteredProducts.getInstance().produceProduct(productCode),
					InstallationCode.FOCAL, false, false);
			if (focal == null)
				continue;

			// Internal, publish and update run in that order for each focal found.
			plugOutRequestInternal(productCode, focal);
			plugOutRequestPublish(productCode, focal);
			plugOutRequestUpdate(productCode, focal);

		}
	}

	private void plugOutRequestInternal(String productCode,
			DbInstallation focal) throws PssInternalException {
		PlugOutInternal internal = new PlugOutInternal(m_guiApi,
				m_technologyCode, productCode, focal.getServer());

		internal.runSafe();
	}

	private void plugOutRequestPublish(String productCode, DbInstallation focal)
			throws PssInternalException {
		PlugOutPublish publish = new PlugOutPublish(m_guiApi, m_technologyCode,
				productCode, focal.getServer());
		publish.runSafe();
	}

	private void plugOutRequestUpdate(String productCode, DbInstallation focal)
			throws PssInternalException {
		PlugOutUpdate update = new PlugOutUpdate(m_guiApi, m_technologyCode,
				productCode, focal.getServer());
		update.runSafe();
	}

	private void getActionItems() throws PssInternalException {
		for (String productCode : m_productsList) {
			PlugOutActionItems actionItems = new PlugOutActionItems(
					m_technologyCode, productCode);
			// One runSafe result per product is added to the shared ActionItems returned by
			// doPlugOut.
			m_actionItems.add(actionItems.runSafe(m_guiApi, true));
		}
	}

	private void removeInfraDb() throws PssInternalException {
		// Rows are deleted in the reverse of the order SdkPlugInCore.commitPlugIn creates them.
		removeProductInstallationType();

		DbInstallationType dbInstallationType = DbInstallationType.loadByCode(
				new InstallationCodeSdk(SdkUtilities
						.getSdkInstallationCode(m_technologyCode)), false);
		// Missing rows are skipped, so plug-out goes on when part of the plug-in never happened.
		if (dbInstallationType != null)
			dbInstallationType.delete();

		DbTechnology dbTechnology = DbTechnology.loadByCode(m_technologyCode,
				false);

		if (dbTechnology != null) {
			// Every apptier of the technology is removed through EntityTier before the technology
			// row is deleted.
			for (DbAppTier dbAppTier : DbAppTiers
					.loadByTechnology(dbTechnology)) {
				new EntityTier(dbAppTier).remove(true);
			}
			dbTechnology.delete();
		}
		
		// Runs even when no technology row was found.
		updateSystemPermissions();
	}

	private void removeProductInstallationType() throws PssInternalException {
		DbProductInstallationType dbProductInstallationType = DbProductInstallationType
				.loadByProductAndType(RegisteredProductInsight.PRODUCT_CODE,
						new InstallationCodeSdk(SdkUtilities
								.getSdkInstallationCode(m_technologyCode)),
						false);
		if (dbProductInstallationType != null)
			dbProductInstallationType.delete();
	}
	
	private void updateSystemPermissions() throws PssInternalException {
		SystemPermissionComponents.removeSdkTechnology();
		// Permissions are dropped from the system components and from the roles, and then the
		// roles cache is cleared.
		Roles.getInstance().removeTechnologyRelatedPermissions(m_technologyCode.getCode());
		RolesCache.clearCache(false, true, null);
	}

	public static ActionItem getPlugOutActionItem(TechnologyCode techCode)
			throws PssInternalException {

		// Message 17510 carries the product, the CLI action in-sdk-plug-out and a replaceable
		// parameter; for code X1 that parameter reads sdk-technology-code=X1.
		UiMessage actionMessage = new UiMessage(17510, "plug out");
		actionMessage.setParameter("product", techCode);
		actionMessage.setParameter("cli-action", "in-sdk-plug-out");
		actionMessage.setParameter("cli-dynamic-parameter-to-replace1",
				"sdk-technology-code=" + techCode);

		// Attached to the main infrastructure installation with origin UNINSTALL.
		ActionItem item = new ActionItem(
				RegisteredProductInfrastructure.TYPE_MAIN
						.getInstalledDbInstallation(), null,
				ActionItemOrigin.UNINSTALL, null, actionMessage, null);
		return item;
	}
}
