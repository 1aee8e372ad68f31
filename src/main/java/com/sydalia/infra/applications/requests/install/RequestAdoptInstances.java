/*
 * Adopts the instances listed in a request into one application tier: each instance-id child is
 * loaded and re-linked to the tier's environment and name through the user's standard Applications
 * view. The tier's proxy is then synced, and listeners are told about the instance and tier
 * changes. At least one instance id must be present, otherwise the request fails after the loop.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.applications.core.ApplicationsInformer;
import com.sydalia.infra.applications.requests.RequestHelper;
import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.roles.requests.RequestsCommonData;
import com.sydalia.infra.sitemap.core.Applications;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.requests.progress.GuiApi;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.xml.XmlUtility;

import java.util.LinkedList;
import java.util.List;

import org.jdom.Element;

public class RequestAdoptInstances extends GuiApi {
	public static final String REQUEST_CODE = "adopt-instances";

	@Override
	public void performRequest(Element request, Element response) throws Throwable {
		boolean work = false;
		DbAppTier dbAppTier = RequestHelper.getApptier(request);

		int userId = RequestsCommonData.getUserLoggedIn(request).getKey();

		Applications applications = Applications.getStandard(userId, UiLanguage.DEFAULT, UserPermissionsManager.ADMINISTRATE_VIEW);
		List<DbInstance> dbInstances = new LinkedList<DbInstance>();

		// Each child's text must parse as an int. A non-numeric id throws NumberFormatException
		// before any later instance is handled, and the instances before it stay updated.
		for (Element instance : XmlUtility.getChildren(request, "instance-id")) {
			int instanceId = Integer.parseInt(instance.getText());
			DbInstance dbInstance = DbInstance.loadById(instanceId, true);
			applications.updateInstanceTier(dbInstance, true, dbAppTier.getEnvironment().getName(),
					dbAppTier.getName(), false, null, true, this, false);
			work = true;
			dbInstances.add(dbInstance);
		}
		// This is checked only after the loop, so an empty request reaches here with nothing
		// changed and no proxy sync done.
		if (!work) {
			throw new InfraException(null, "no instance was selected");
		}

		SyncProxy.syncToProxyStandard(dbAppTier.getProxy().getId());
		new ApplicationsInformer().informInstanceApptierUpdate(dbInstances);
		new ApplicationsInformer().informApptierUpdate(dbAppTier);

	}

}
