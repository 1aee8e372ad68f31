package com.sydalia.infra.informer.core;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlPrinter;

import org.jdom.Element;

/**
 * The values of a failed informer task kept in the Infra DB (INFF_INFORMER_FAILURES), so that the
 * task can be rerun. The key is the source agent, the destination installation, the informed
 * service and the mode; the free parameters are kept with the indication.
 */
public class FailuresRerunParameters {

	private static final String QUERIES_FILE = "in_informer.xml";

	private AgentProperties m_srcAgentProperties;
	private AgentProperties m_dstAgentProperties;
	private String m_mode;
	private Element m_freeParameters;
	private String m_msgCode;

	public FailuresRerunParameters(AgentProperties srcAgentProperties,
			AgentProperties dstAgentProperties,
			String mode,
			Element freeParameters,
			String msgCode) {
		m_srcAgentProperties = srcAgentProperties;
		m_dstAgentProperties = dstAgentProperties;
		m_mode = mode;
		m_freeParameters = freeParameters;
		m_msgCode = msgCode;
	}

	/**
	 * @param withFreeParameters true for the insert, which also stores the free parameters; false
	 * gives the key only.
	 */
	public Parameters getParameters(boolean withFreeParameters) throws PssInternalException {
		Parameters parameters = new Parameters();
		parameters.setParameter("SOURCE_PRODUCT_CODE", m_srcAgentProperties.getProductCode());
		parameters.setParameter("SOURCE_INSTALLATION_CODE", m_srcAgentProperties.getInstallationCode());
		parameters.setParameter("SOURCE_TECHNOLOGY_CODE", m_srcAgentProperties.getTechnologyCode());
		parameters.setParameter("SOURCE_SERVER_NAME", m_srcAgentProperties.getServerName());
		parameters.setParameter("SOURCE_INSTANCE_NAME", m_srcAgentProperties.getInstanceName());
		parameters.setParameter("SOURCE_ENVIRONMENT_NAME", m_srcAgentProperties.getEnvironmentName());
		parameters.setParameter("DEST_INSTALLATION_ID", m_dstAgentProperties.getInstallationId());
		parameters.setParameter("MSG_CODE", m_msgCode);
		parameters.setParameter("WORK_MODE", m_mode);
		if (withFreeParameters) {
			parameters.setParameter("FREE_PARAMETERS", new XmlPrinter(m_freeParameters).toString());
		}
		return parameters;
	}

	/**
	 * Removes the failure indication of this task.
	 */
	public void delete() throws PssInternalException {
		I3DbQuery.runAndCheck("DeleteFailureIndication", QUERIES_FILE, getParameters(false));
	}
}
