/*
 * Sets the SLA availability threshold of one instance for the "set-instance-availability" request.
 * doWork reads the instance id, the SLA value and the login user id, then loads the instance. It
 * verifies the user's permission, writes the availability record, and finally syncs the instance's
 * proxy and sends an informer notice. Each step runs only if the one before it returned without
 * throwing.
 */
package com.sydalia.infra.applications.requests.sla;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.infra.setup.core.types.InstallationCode;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.requests.InterfaceRequestXml;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.sync.SyncProxy;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;

import org.jdom.Element;

public class RequestSetInstanceAvailability implements InterfaceRequestXml
{
	public static final String REQUEST_CODE = "set-instance-availability";

	@Override
	public InputStream getReturnedStream() throws Throwable
	{
		return null;
	}

	@Override
	public void doWork(Element request, Element response) throws Throwable
	{
		// INSTANCE_ID, SLA and login-user-id are parsed as int, double and int.
		int instanceId = XmlUtility.getChildTextMandatoryAsInt(request, "INSTANCE_ID");
		double sla = XmlUtility.getChildTextMandatoryAsDouble(request, "SLA");
		int loginUserId = XmlUtility.getChildTextMandatoryAsInt(request, "login-user-id");
		DbInstance dbInstance = DbInstance.loadById(instanceId, true);
		// Permission is checked before any write, so a refusal that throws leaves the availability
		// record untouched.
		this.verifyUpdatePermissions(loginUserId, dbInstance);
		this.updateAvailability(dbInstance, sla);
		// The proxy id comes from the loaded instance, so the sync and the notice go to that
		// instance's own proxy.
		this.syncAndInform(dbInstance.getProxy().getId());
	}

	/**
	 * Requires the ADMINISTRATE_EXECUTE permission on this instance as an instance resource.
	 */
	private void verifyUpdatePermissions(int loginUserId, DbInstance dbInstance) throws PssInternalException
	{
		UserPermissionsManager userPermissionsManager = new UserPermissionsManager(loginUserId);
		userPermissionsManager.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, dbInstance.getId(), new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
	}

	/**
	 * Sets the record's red value to the requested SLA and its yellow value to 0.0 before saving.
	 * For example, an SLA of 99.5 gives red 99.5 and yellow 0.0.
	 */
	private void updateAvailability(DbInstance dbInstance, double sla) throws PssInternalException
	{
		DbInstanceSlaAvailability dbInstanceSlaAvailability = DbInstanceSlaAvailability.loadByInstance(dbInstance, true);
		dbInstanceSlaAvailability.setRed(sla);
		dbInstanceSlaAvailability.setYellow(0.0);
		// addOrUpdate stores the changed values through the loaded record.
		dbInstanceSlaAvailability.addOrUpdate();
	}

	/**
	 * Pushes the change to the proxy first, then queues one informer request and sends it.
	 */
	private void syncAndInform(int proxyId) throws PssInternalException
	{
		SyncProxy.syncToProxyStandard(proxyId);
		// The request carries the infrastructure product code, the FOCAL installation code, a null
		// third argument, the proxy id and the event name "SLA_UPDATE".
		InformerParameters informerParameters = new InformerParameters(RegisteredProductInfrastructure.PRODUCT_CODE.getCode(), InstallationCode.FOCAL.getCode(), null, proxyId, "SLA_UPDATE");
		InformerRequestor informerRequestor = new InformerRequestor();
		informerRequestor.addRequest(informerParameters);
		informerRequestor.send();
	}
}
