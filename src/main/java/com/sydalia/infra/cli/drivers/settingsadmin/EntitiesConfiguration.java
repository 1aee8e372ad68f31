package com.sydalia.infra.cli.drivers.settingsadmin;

import com.sydalia.infra.dialogs.DialogsConsts;
import com.sydalia.infra.dialogs.utils.DialogsUtils;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.List;

import org.jdom.Element;

/**
 * The technologies' configurations of the settings dialogs, as the dialogs read them: one file per
 * technology, its root a TECHNOLOGY element (attribute type holding the technology code) listing
 * the ENTITY elements the technology supports.
 */
public class EntitiesConfiguration {

	/**
	 * SLA type of a service time SLA, its configuration in the sla/service folder.
	 */
	public static final String SLA_TYPE_SERVICE = "S";

	/**
	 * SLA type of a response time SLA, its configuration in the sla/response folder.
	 */
	public static final String SLA_TYPE_RESPONSE = "R";

	private static final EntitiesConfiguration m_instance = new EntitiesConfiguration();

	public static EntitiesConfiguration getInstance() {
		return m_instance;
	}

	/**
	 * @return the grouping configuration of the technology, or null when there is none
	 */
	public Element getGroupingConfigurationByTechnology(String technologyCode) throws PssInternalException {
		return getByTechnology(DialogsConsts.GROUPING_DIRECTORY, technologyCode);
	}

	/**
	 * @return the configuration of the technology's SLAs of the type, or null when there is none
	 */
	public Element getSlaConfigurationByTechnologyAndType(String technologyCode, String slaType) throws PssInternalException {
		if (SLA_TYPE_SERVICE.equals(slaType)) {
			return getByTechnology(DialogsConsts.SERVICE_TIME_SLA_DIRECTORY, technologyCode);
		}
		if (SLA_TYPE_RESPONSE.equals(slaType)) {
			return getByTechnology(DialogsConsts.RESPONSE_TIME_SLA_DIRECTORY, technologyCode);
		}
		return null;
	}

	private Element getByTechnology(String folder, String technologyCode) throws PssInternalException {
		if (technologyCode == null) {
			return null;
		}
		List<Element> technologies = DialogsUtils.getXmlElementsInDirectory(folder);
		for (Element technology : technologies) {
			if (technologyCode.equals(technology.getAttributeValue("type"))) {
				return technology;
			}
		}
		return null;
	}
}
