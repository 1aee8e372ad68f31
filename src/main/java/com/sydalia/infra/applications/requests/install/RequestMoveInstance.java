/*
 * Moves a database instance from one application tier to another in response to a "move-instance"
 * XML request. It loads the instance and both tiers by the ids in the request. It checks names
 * against the new tier, removes the instance's link to the old tier, adds a link to the new tier,
 * and then syncs the instance's proxy.
 */
package com.sydalia.infra.applications.requests.install;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.setup.core.entities.EntityInstanceTier;
import com.sydalia.infra.setup.core.entities.EntityTier;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestMoveInstance implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "move-instance";

	public InputStream getReturnedStream() throws Throwable
	{
		// No stream is returned, because the result is carried only in the response element.
		return null;
	}

	public void doWork(Element request, Element response) throws Throwable
	{
		int oldAppTierId = XmlUtility.getChildTextMandatoryAsInt(request, "old-apptier-id");
		int newAppTierId = XmlUtility.getChildTextMandatoryAsInt(request, "new-apptier-id");

		DbInstance dbInstance = RequestGetTiers.getInstance(request);
		DbAppTier oldDbAppTier = DbAppTier.loadById(oldAppTierId, true);
		DbAppTier newDbAppTier = DbAppTier.loadById(newAppTierId, true);
		// This check comes before any change, so if it throws, the old tier link is still in
		// place.
		EntityTier.validateName(newDbAppTier.getName(), dbInstance.getName(), dbInstance.getTechnologyCode());
		EntityInstanceTier entityInstanceTier = new EntityInstanceTier(dbInstance, oldDbAppTier);
		entityInstanceTier.remove(false, false);
		
		entityInstanceTier = new EntityInstanceTier(dbInstance, newDbAppTier);
		entityInstanceTier.add(true);
	
		// The proxy sync runs last, after both the removal and the add have completed.
		SyncProxy.syncToProxyStandard(dbInstance.getProxy().getId());

	}

}
