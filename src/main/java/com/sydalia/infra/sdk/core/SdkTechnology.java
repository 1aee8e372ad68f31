/*
 * Loads an SDK technology by code and reads its integration settings from the registry entry
 * registry/external/<technology>/etd/application/integration. The constructor resolves the code
 * through RegisteredProducts and reads the agent-type attribute at once. If that entry cannot be
 * read, construction fails with InfraException.
 */
package com.sydalia.infra.sdk.core;

import com.sydalia.infra.setup.core.product.RegisteredProducts;
import com.sydalia.infra.setup.core.types.technology.TechnologyCode;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.File;

import org.jdom.Element;

public class SdkTechnology {

	public static final String SESSION_NAME = "technology";
	private static final String REGISTRY_EXTERNAL_PATH = "registry"
			+ File.separatorChar + "external" + File.separatorChar;
	/**
	 * Begins with a separator so it appends straight after the technology code; with "/" this
	 * gives registry/external/X1/etd/application/integration.
	 */
	private static final String ETD_INTEGRATION_PATH = File.separatorChar
			+ "etd" + File.separatorChar + "application"
			+ File.separatorChar + "integration";

	private TechnologyCode m_technologyCode;
	private String m_agentType;

	public SdkTechnology(String code) throws PssInternalException {

		m_technologyCode = RegisteredProducts.getInstance()
				.produceTechnologyDynamic(code);
		initTechnologyParameters();
	}

	public TechnologyCode getTechnologyCode() {
		return m_technologyCode;
	}

	public String getTechnologyAgentType() {
		return m_agentType;
	}

	private void initTechnologyParameters() throws PssInternalException {
		setTechnologyAgentType();
	}

	public void setTechnologyAgentType() throws PssInternalException {

		String techConfigPath = REGISTRY_EXTERNAL_PATH + m_technologyCode
				+ ETD_INTEGRATION_PATH;

		try {
			Element integration = QuickRegistry.getTree(techConfigPath);
			// A missing agent-type attribute leaves m_agentType null rather than failing.
			m_agentType = integration.getAttributeValue("agent-type");
		} catch (Exception e) {
			throw new InfraException(e, "cannot get configuration for ("
					+ techConfigPath + ")");
		}
	}

	public boolean isNetworkDefined(TechnologyCode techCode)
			throws PssInternalException {

		String techConfigPath = REGISTRY_EXTERNAL_PATH + m_technologyCode
				+ ETD_INTEGRATION_PATH;
		try {
			Element integration = QuickRegistry.getTree(techConfigPath);
			// Only the exact value "yes" returns true; a missing network attribute raises an
			// exception that is rewrapped as InfraException.
			return integration.getAttributeValue("network").equals("yes");
		} catch (Exception e) {
			throw new InfraException(e, "error in retrieving data from "
					+ "INFRA DB");
		}
	}

}
