/*
 * Exposes one instance's SLA availability as named parameters for a list view. These are the
 * instance ID and name, its server name, its technology text in the given UI language, and the
 * formatted red SLA value. It also checks whether a user may see the instance.
 */
package com.sydalia.infra.applications.core.sla;

import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.ui.UiLanguage;

public class InstanceAvailability implements InterfaceObjectWithParameters {

	public static final String INSTANCE_ID = "INSTANCE_ID";
	public static final String INSTANCE_NAME = "INSTANCE_NAME";
	public static final String SERVER_NAME = "SERVER_NAME";
	public static final String TECHNOLOGY = "TECHNOLOGY";
	public static final String SLA = "SLA";

	// /////////////////////////////////// members ////////////////////////////

	private UiLanguage m_language;
	private DbInstanceSlaAvailability m_sla;
	private DbInstance m_instance;

	public InstanceAvailability(UiLanguage a_language, DbInstanceSlaAvailability a_sla, DbInstance a_instance) {
		m_language = a_language;
		m_sla = a_sla;
		m_instance = a_instance;
	}

	@Override
	public Parameters getParameters(Object a_inputObject) throws PssInternalException {

		Parameters result = new Parameters();

		result.setParameter(INSTANCE_ID, m_instance.getId());
		result.setParameter(INSTANCE_NAME, m_instance.getName());
		// The instance must have a server, because its name is read through getServer().
		result.setParameter(SERVER_NAME, m_instance.getServer().getName());
		result.setParameter(TECHNOLOGY, m_instance.getTechnologyCode().getResourceText(m_language));

		// format SLA
		String formated = String.format("%02.2f", m_sla.getRed());
		result.setParameter(SLA, formated);

		return result;
	}

	// /////////////////////////////////// external ////////////////////////////

	/**
	 * return true if user can view the instance
	 */
	public boolean hasViewPermissions(UserPermissionsManager a_user) throws PssInternalException {
		// The user must hold ADMINISTRATE_EXECUTE on this instance's ID as an instance resource.
		return a_user.hasPermission(UserPermissionsManager.RESOURCE_TYPE_INSTANCE, m_instance.getId(),
				new Permission[] { UserPermissionsManager.ADMINISTRATE_EXECUTE });
	}

}
