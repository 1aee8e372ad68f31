/*
 * Builds the list of SLA types a user can choose from in one environment. load reads every XML
 * file under the response and service folders into SlaType objects and adds an R clone after each
 * SAP response type. It then drops types whose technology or agent installations are missing from
 * the environment, types that excludeSapBI flags, and types the user may not view, and finally
 * sorts the rest by display name. The availability entry is kept outside the list: it is passed as
 * an extra argument when printing and checked first when looking up by name.
 */
package com.sydalia.infra.applications.core.sla;

import com.sydalia.infra.db.DbAppTier;
import com.sydalia.infra.db.DbAppTiers;
import com.sydalia.infra.db.DbEnvironment;
import com.sydalia.infra.db.DbInstallation;
import com.sydalia.infra.db.DbInstallations;
import com.sydalia.infra.db.DbInstance;
import com.sydalia.infra.db.DbInstances;
import com.sydalia.infra.parameters.list.ObjectWithParametersList;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.EnhancedFile;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.ui.GuiOnlyAdminResources;
import com.sydalia.shared.util.ui.UiLanguage;

import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

import org.jdom.Element;

public class SlaTypes extends LinkedList<SlaType> {
	/**
	 * Passed to each SlaType read from the matching folder; SlaType compares the code against the
	 * response one.
	 */
	public static final String SLA_TYPE_CODE_RESPONSE = "R";
	public static final String SLA_TYPE_CODE_SERVICE = "S";
	/**
	 * Not an element of the list, so filtering and sorting never touch it.
	 */
	private SlaTypeAvailability m_availability;

	private SlaTypes(UiLanguage language, DbEnvironment environment, int userId) throws PssInternalException {
		m_availability = new SlaTypeAvailability(language, environment, userId);
		GuiOnlyAdminResources resources = new GuiOnlyAdminResources(language);
		// Relative paths, resolved against the working directory of the process.
		addFolder(resources, "./products/i3fp/dialogs/etc/sla/response", SLA_TYPE_CODE_RESPONSE);
		addFolder(resources, "./products/i3fp/dialogs/etc/sla/service", SLA_TYPE_CODE_SERVICE);
	}

	private void addFolder(GuiOnlyAdminResources resources, String path, String slaTypeCode) throws PssInternalException {
		for (File file : new File(path).listFiles()) {
			// Only files the helper reports as XML become types; other entries are ignored.
			if (new EnhancedFile(file).isXml()) {
				SlaType slaType = new SlaType(file.getPath(), resources, slaTypeCode);
				add(slaType);
				// An SAP response type (indicator T) is followed by its R clone, so one file can
				// give two entries.
				if (slaType.getRfcInd() != null) {
					if (slaType.getRfcInd().equals(SlaType.RFC_IND_TRANSACTIONS)) {
						add(slaType.createRfcSap());
					}
				}
			}
		}
	}

	public String toString() {
		return new EnhancedList<SlaType>(this).toNiceString();
	}

	public void filter(TechnologiesCodes filterTechnologies, ComponentInstallationTypes filterTypes) throws PssInternalException {
		// Iterator.remove lets elements be dropped while the list is being walked.
		Iterator<SlaType> iterator = iterator();
		while (iterator.hasNext()) {
			SlaType type = iterator.next();
			if (!type.includes(filterTechnologies, filterTypes)) {
				iterator.remove();
			} else if (excludeSapBI(type)) {
				iterator.remove();
			}
		}
	}

	private boolean excludeSapBI(SlaType slaType) throws PssInternalException {
		// True only when all three conditions hold: the technology code matches the SAP code, the
		// indicator is C, and no SAP instance is flagged as BI; the registry scan runs only when
		// the first two pass.
		if (slaType.getTechnologyCode().equals(RegisteredProductSap.TECHNOLOGY_SAP.getCode()) && slaType.getRfcInd().equals(SlaType.RFC_IND_CHAIN) && (!isSapBiInstanceExists())) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isSapBiInstanceExists() throws PssInternalException {
		// Scans SAP instances on all proxies and returns at the first whose registry general node
		// has an is-bi child reading true, matched by Boolean without regard to case; a missing
		// child counts as false.
		DbInstances instances = DbInstances.loadByTechnologyOnAllProxies(RegisteredProductSap.TECHNOLOGY_SAP, true);
		for (DbInstance instance : instances) {
			String path = "/registry/instances/sap/" + instance.getServer().getName() + "/" + instance.getName() + "/general";
			Element general = QuickRegistry.getTree(path, instance.getServer().getProxy());
			Element isBi = general.getChild("is-bi");
			boolean isSapBi = false;
			if (isBi != null) {
				isSapBi = new Boolean(isBi.getText()).booleanValue();
			}
			if (isSapBi) {
				return true;
			}
		}
		return false;
	}

	public void print(Element request, PrintStream stream) throws PssInternalException {
		ObjectWithParametersList<SlaType> list = new ObjectWithParametersList<SlaType>();
		list.addAll(this);
		// The availability type reaches the list handler as an extra argument rather than as a
		// list member.
		LinkedList<SlaTypeAvailability> args = new LinkedList<SlaTypeAvailability>();
		args.add(m_availability);
		list.handleListOrFilterRequest(request, stream, null, null, null, args);
	}

	public SlaType get(String displayName) throws PssInternalException {
		// The availability name is checked first, so a listed type with that same name is never
		// returned; an unknown name throws instead of returning null.
		if (displayName.equals(m_availability.getDisplayName())) {
			return m_availability;
		}
		for (SlaType type : this) {
			if (type.getDisplayName().equals(displayName)) {
				return type;
			}
		}
		throw new InfraException(null, "sla type " + displayName + " not found");
	}

	/**
	 * Returns the first match in list order, which after load is display-name order, or null when
	 * nothing matches.
	 */
	public SlaType getFirstByTechnology(TechnologyCode a_technology) {
		for (SlaType type : this) {
			if (type.getTechnologyCode().equals(a_technology)) {
				return type;
			}
		}
		return null;
	}

	public static SlaTypes load(UiLanguage language, DbEnvironment environment, int userId) throws PssInternalException {
		SlaTypes types = new SlaTypes(language, environment, userId);
		// Technologies come from tiers that have instance tiers, and installation types from the
		// environment's installations; filtering happens before sorting, so only the kept types
		// are ordered through SlaType.compareTo.
		TechnologiesCodes technologies = getEnvironmentTechnologies(environment);
		ComponentInstallationTypes instTypes = getEnvironmentTypes(environment);
		types.filter(technologies, instTypes);
		types.filterByUser(userId);
		Collections.sort(types);
		return types;
	}

	private void filterByUser(int a_userId) throws PssInternalException {
		UserPermissionsManager upm = new UserPermissionsManager(a_userId);
		Iterator<SlaType> iterator = iterator();
		while (iterator.hasNext()) {
			SlaType type = iterator.next();
			if (!type.hasViewPermissions(upm)) {
				iterator.remove();
			}
		}
	}

	private static ComponentInstallationTypes getEnvironmentTypes(DbEnvironment environment) throws PssInternalException {
		ComponentInstallationTypes types = new ComponentInstallationTypes();
		RegisteredProducts products = RegisteredProducts.getInstance();
		for (DbInstallation dbInstallation : DbInstallations.loadByEnvironment(environment, true)) {
			// Passes false to the type lookup; a null result is skipped, so installations with no
			// registered type add nothing.
			ComponentInstallationType type = products.getTypes().getType(dbInstallation.getProduct().getCode(), dbInstallation.getType().getCode(), false);
			if (type != null) {
				types.addType(type);
			}
		}
		return types;
	}

	private static TechnologiesCodes getEnvironmentTechnologies(DbEnvironment environment) throws PssInternalException {
		DbAppTiers tiers = environment.getTiersSortedByOrder();
		TechnologiesCodes technologies = new TechnologiesCodes();
		for (DbAppTier tier : tiers) {
			// A tier with no instance tiers adds nothing, so a technology counts only when some
			// instance tier uses it.
			if (tier.getInstanceAppTiers().size() > 0) {
				technologies.add(tier.getTechnologyCode());
			}
		}
		return technologies;
	}
}
