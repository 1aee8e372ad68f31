/*
 * Describes one SLA type read from an XML dialog file: its technology, its entity id, a localized
 * name and the product installations that must be present for the type to apply. The display name
 * is built from the technology's resource text plus either a message constant (for SAP) or the
 * activity title, and equality, hashing, ordering and lookup by name all rest on it. SAP types
 * also carry an indicator that selects which stored definitions apply, and createRfcSap clones a
 * type into a sibling with another indicator and name. getDefinitions and printSelfAndTable load
 * and print the matching definitions on demand.
 */
package com.sydalia.infra.applications.core.sla;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.parameters.list.InterfaceObjectWithParameters;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationType;
import com.sydalia.infra.setup.core.components.types.ComponentInstallationTypes;
import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologiesCodes;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.sap.setup.components.RegisteredProductSap;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.ui.GuiOnlyAdminResources;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessageConstants;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;
import com.sydalia.web.setup.components.RegisteredProductWeb;

import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedList;

import org.jdom.Element;

public class SlaType implements InterfaceObjectWithParameters, Comparable<SlaType>, Cloneable {
	/**
	 * Parameter keys written by getParameters; AVAILABILITY is false for types read from files and
	 * true in the availability subclass.
	 */
	public final static String NAME = "SLA_NAME";
	public final static String AVAILABILITY = "AVAILABILITY";
	/**
	 * Indicator values: SAP response types get T, other SAP types get C, clones made by
	 * createRfcSap get R, and non-SAP types keep null.
	 */
	public final static String RFC_IND_TRANSACTIONS = "T";
	public final static String RFC_IND_RFC = "R";
	public final static String RFC_IND_CHAIN = "C";
	private UiLanguage m_language;
	private String m_name;
	private TechnologyCode m_technology;
	/**
	 * Installation types named by the CONNECTED_AGENT elements; includes requires at least one of
	 * them to be present in the environment.
	 */
	private Collection<ComponentInstallationType> m_technologyFilter;
	private String m_slaTypeCode;
	private String m_entityId;
	private String m_displayName;
	private String m_rfcInd;

	/**
	 * Used by subclasses that supply their own name, parameters and printing; every field here
	 * stays null.
	 */
	protected SlaType() {
	}

	public SlaType(String path, GuiOnlyAdminResources resources, String slaTypeCode) throws PssInternalException {
		this(new XmlBuilder(path).getRoot(), resources, slaTypeCode);
	}

	public SlaType(Element rootElement, GuiOnlyAdminResources resources, String slaTypeCode) throws PssInternalException {
		m_language = resources.getLanguage();
		m_slaTypeCode = slaTypeCode;
		RegisteredProducts products = RegisteredProducts.getInstance();
		String technologyCode = XmlUtility.getAttributeMandatory(rootElement, "type");
		m_technology = products.produceTechnology(technologyCode);
		Element entityElement = XmlUtility.getChildMandatory(rootElement, "ENTITY");
		m_entityId = XmlUtility.getAttributeMandatory(entityElement, "type");
		Element gui = XmlUtility.getChildMandatory(entityElement, "GUI_FIELDS");
		String nameResource = XmlUtility.getChildTextMandatory(gui, "ACTIVITY_TITLE");
		m_name = resources.getResource(nameResource);
		Element serverSideData = XmlUtility.getChildMandatory(rootElement, "SERVER_SIDE_DATA");
		m_technologyFilter = new LinkedList<ComponentInstallationType>();
		for (Element connectedAgent : XmlUtility.getChildren(serverSideData, "CONNECTED_AGENT")) {
			String productCode = XmlUtility.getAttributeMandatory(connectedAgent, "product");
			String componentCode = XmlUtility.getAttributeMandatory(connectedAgent, "installation");
			ComponentInstallationType type = products.getTypes().getType(productCode, componentCode, true);
			m_technologyFilter.add(type);
		}
		
		//	rfc indicator
		if (RegisteredProductSap.TECHNOLOGY_SAP.equals(m_technology)) {
			UiMessageConstants messageCode = new UiMessageConstants(m_language);
			// For SAP the name comes from a message constant, so the activity title read above is
			// not used; the response code gives indicator T and any other code gives C.
			if (m_slaTypeCode.equals(SlaTypes.SLA_TYPE_CODE_RESPONSE)) {
				m_displayName = m_technology.getResourceText(m_language) + " " + messageCode.getConstant("11658");
				m_rfcInd = RFC_IND_TRANSACTIONS;
			} else {
				m_displayName = m_technology.getResourceText(m_language) + " " +  messageCode.getConstant("11660");
				m_rfcInd = RFC_IND_CHAIN;
			}
		} else {
			// Non-SAP types have no indicator, so getDefinitions keeps every stored definition,
			// and the name is the technology text, a space and the activity title.
			m_rfcInd = null;
			m_displayName = m_technology.getResourceText(m_language) + " " + m_name;
		}
	}

	
	public String getRfcInd() {
		return m_rfcInd;
	}

	public TechnologyCode getTechnologyCode() {
		return m_technology;
	}

	public Collection<ComponentInstallationType> getTechnologyFilter() {
		return m_technologyFilter;
	}

	public String getDisplayName() throws PssInternalException {
		return m_displayName;
	}

	@Override
	public String toString() {
		return m_displayName;
	}

	/**
	 * A type applies only when its technology is in the environment and at least one declared
	 * agent installation is present, so a type with no CONNECTED_AGENT elements never applies.
	 */
	public boolean includes(TechnologiesCodes filterTechnologies, ComponentInstallationTypes filterTypes) {
		if (!filterTechnologies.contains(m_technology)) {
			return false;
		}
		for (ComponentInstallationType type : m_technologyFilter) {
			if (filterTypes.contains(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Parameters getParameters(Object args) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter(NAME, m_displayName);
		parameters.setParameter(AVAILABILITY, false);
		boolean isNotRespondingAgent = false;
		// Only the web technology sets SHOW_NON_RESPONDING to true.
		if (RegisteredProductWeb.TECHNOLOGY_WEB.equals(m_technology)) {
			isNotRespondingAgent = true;
		} else {
			isNotRespondingAgent = false;
		}
		parameters.setParameter("SHOW_NON_RESPONDING", isNotRespondingAgent);
		return parameters;
	}

	public boolean equals(Object obj) {
		// Casts and delegates to the typed overload; equals, hashCode and compareTo use only the
		// display name, so two types with the same name count as equal.
		return equals((SlaType) obj);
	}

	public boolean equals(SlaType o) {
		return m_displayName.equals(o.m_displayName);
	}

	public int hashCode() {
		return m_displayName.hashCode();
	}

	/**
	 * Builds a new SlaDefinitions on every call, so each print reads the database again.
	 */
	public SlaDefinitions getDefinitions() throws PssInternalException {
		return new SlaDefinitions(m_technology, m_entityId, m_slaTypeCode, m_language, m_rfcInd);
	}

	public Element toXml() throws PssInternalException {
		return ParametersXml.toXml(getParameters(null), "sla-type", XmlSyntax.ROWSET);
	}

	public int compareTo(SlaType o) {
		return m_displayName.compareTo(o.m_displayName);
	}

	public UiLanguage getLanguage() {
		return m_language;
	}

	public String getEntityId() {
		return m_entityId;
	}

	public String getTypeCode() {
		return m_slaTypeCode;
	}

	public void printSelfAndTable(Element request, PrintStream stream) throws PssInternalException {
		SlaDefinitions definitions = getDefinitions();
		definitions.print(request, stream);
		XmlPrinter printer = new XmlPrinter(toXml());
		printer.print(stream);
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the technology, agent list and entity
	 * with this type; only the indicator (R) and the display name (another message constant) are
	 * replaced, which keeps the clone distinct under equals.
	 */
	public SlaType createRfcSap() throws PssInternalException {
		SlaType clone;
		try {
			clone = (SlaType) this.clone();
		} catch (Exception e) {
			throw new InfraException(e, "clone failed");
		}
		clone.m_rfcInd = RFC_IND_RFC;
		UiMessageConstants messageCode = new UiMessageConstants(m_language);
		clone.m_displayName = m_technology.getResourceText(m_language) + " " + messageCode.getConstant("11659");
		return clone;
	}

	/**
	 * Requires the administrate-view permission on this type's technology code.
	 */
	public boolean hasViewPermissions(UserPermissionsManager user) throws PssInternalException {
		return user.hasPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, m_technology.getCode(), new Permission[] { UserPermissionsManager.ADMINISTRATE_VIEW });
	}

}
