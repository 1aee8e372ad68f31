/*
 * Adds a special SLA type that lists availability per instance for one environment instead of
 * stored definitions. It uses the parent's empty constructor, so the parent's fields stay unset,
 * and this class supplies its own name, parameters, printing and permission check. Instances are
 * loaded on the first print and cached, keeping only those the user may view.
 */
package com.sydalia.infra.applications.core.sla;

import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstanceSlaAvailabilities;
import com.sydalia.infra.db.DbInstanceSlaAvailability;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.PrintStream;
import java.util.HashMap;

import org.jdom.Element;

public class SlaTypeAvailability extends SlaType {
	/**
	 * Kept here because the parent's language field is never set by the empty constructor.
	 */
	private UiLanguage m_language;
	/**
	 * Null until the first print; loadInstances fills it once and later prints reuse it.
	 */
	private HashMap<Integer, InstanceAvailability> m_instances;
	private DbEnvironment m_environment;
	private UserPermissionsManager m_user;

	public SlaTypeAvailability(UiLanguage language, DbEnvironment environment, int userId) throws PssInternalException {
		m_language = language;
		m_instances = null;
		m_environment = environment;
		m_user = new UserPermissionsManager(userId);
	}

	private void loadInstances() throws PssInternalException {
		// Once loaded, the environment is not read again, so later changes are not seen by this
		// object.
		if (m_instances != null) {
			return;
		}
		HashMap<Integer, InstanceAvailability> instances = new HashMap<Integer, InstanceAvailability>();
		DbInstances dbInstances = DbInstances.loadByEnvironment(m_environment, true);
		for (DbInstanceSlaAvailability dbAvailability : DbInstanceSlaAvailabilities.loadByEnvironment(m_environment)) {
			DbInstance dbInstance = dbInstances.getByInstanceId(dbAvailability.getInstance().getId());
			// Availability rows whose instance is not among the environment's loaded instances are
			// skipped.
			if (dbInstance == null) {
				continue;
			}
			InstanceAvailability availability = new InstanceAvailability(m_language, dbAvailability, dbInstance);
			// Drops instances that the user given at construction may not view.
			if (!availability.hasViewPermissions(m_user)) {
				continue;
			}
			instances.put(dbInstance.getId(), availability);
		}
		// Assigned only after the loop completes, so an exception during loading leaves the cache
		// null and the next print tries again.
		m_instances = instances;
	}

	public String getDisplayName() throws PssInternalException {
		// A fixed message constant in the stored language; SlaTypes.get compares against this name
		// before searching its list.
		return new UiMessageConstants(m_language).getConstant("11656");
	}

	public Parameters getParameters(Object args) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter(NAME, getDisplayName());
		parameters.setParameter(AVAILABILITY, true);
		return parameters;
	}

	public void printSelfAndTable(Element request, PrintStream stream) throws PssInternalException {
		loadInstances();
		XmlPrinter printer = new XmlPrinter(toXml());
		printer.print(stream);
		ObjectWithParametersList<InstanceAvailability> list = new ObjectWithParametersList<InstanceAvailability>();
		list.addAll(m_instances.values());
		list.handleListOrFilterRequest(request, stream, null, null, null, null);
	}

	/**
	 * Always true because the per-user check is made for each instance in loadInstances instead.
	 */
	public boolean hasViewPermissions(UserPermissionsManager user) throws PssInternalException {
		return true;
	}
}
