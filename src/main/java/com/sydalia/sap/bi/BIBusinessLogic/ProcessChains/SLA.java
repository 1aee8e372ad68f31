package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

import com.sydalia.sap.bi.communication.SapBiUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Computes the SLA of process chain executions. The near breach and breach thresholds (in
 * seconds) are read once, when the object is built, from the SLA definitions file:
 *
 * <pre>
 * {@code
 * <sla>
 *   <default nearBreach="3600" breach="7200"/>
 *   <chain name="ZPC_DAILY" nearBreach="1800" breach="2700"/>
 * </sla>
 * }
 * </pre>
 *
 * A chain without its own definition takes the default one; with neither (or no file) the
 * thresholds are 0 and every execution is GREEN.
 */
public class SLA {

	public static final String SLA_DEFINITIONS_FILE = SapBiUtil.STR_RESOURCES_PATH + "SAPProcessChainsSLA.xml";

	private static final String DEFAULT = "default";
	private static final String CHAIN = "chain";
	private static final String NAME = "name";
	private static final String NEAR_BREACH = "nearBreach";
	private static final String BREACH = "breach";

	/**
	 * The thresholds of one definition, in seconds.
	 */
	private static class SLADefinition {
		private double m_nearBreach;
		private double m_breach;

		SLADefinition(double nearBreach, double breach) {
			m_nearBreach = nearBreach;
			m_breach = breach;
		}
	}

	/**
	 * The SLA of one execution, with the thresholds (in seconds) it was judged by.
	 */
	public static class SLADefinitionResult {
		private SLAResult m_sla;
		private double m_nearBreachThreshold;
		private double m_breachThreshold;

		public SLADefinitionResult(SLAResult sla, double nearBreachThreshold, double breachThreshold) {
			m_sla = sla;
			m_nearBreachThreshold = nearBreachThreshold;
			m_breachThreshold = breachThreshold;
		}

		public SLAResult getSla() {
			return m_sla;
		}

		public double getNearBreachThreshold() {
			return m_nearBreachThreshold;
		}

		public double getBreachThreshold() {
			return m_breachThreshold;
		}
	}

	private SLADefinition m_default = null;
	private Map<String, SLADefinition> m_chains = new HashMap<String, SLADefinition>();

	public SLA() {
		Element root = SapBiUtil.getXmlElementFromFile(SLA_DEFINITIONS_FILE);
		if (root == null) {
			return;
		}
		Element defaultElm = root.getChild(DEFAULT);
		if (defaultElm != null) {
			m_default = readDefinition(defaultElm);
		}
		List<Element> chains = root.getChildren(CHAIN);
		for (Element chain : chains) {
			m_chains.put(chain.getAttributeValue(NAME), readDefinition(chain));
		}
	}

	/**
	 * Judges the duration of a process chain execution: below the near breach threshold it is
	 * GREEN, below the breach threshold YELLOW, otherwise RED.
	 * @param technicalName the technical name of the process chain
	 * @param duration the duration of the execution, in milliseconds
	 * @return the SLA and the thresholds (in seconds) of the chain
	 */
	public SLADefinitionResult getPCSLA(String technicalName, long duration) {
		SLADefinition definition = m_chains.get(technicalName);
		if (definition == null) {
			definition = m_default;
		}
		if (definition == null) {
			return new SLADefinitionResult(SLAResult.GREEN, 0, 0);
		}

		SLAResult sla;
		if (duration < definition.m_nearBreach * 1000) {
			sla = SLAResult.GREEN;
		} else if (duration < definition.m_breach * 1000) {
			sla = SLAResult.YELLOW;
		} else {
			sla = SLAResult.RED;
		}
		return new SLADefinitionResult(sla, definition.m_nearBreach, definition.m_breach);
	}

	private SLADefinition readDefinition(Element elm) {
		return new SLADefinition(Double.parseDouble(elm.getAttributeValue(NEAR_BREACH)),
				Double.parseDouble(elm.getAttributeValue(BREACH)));
	}
}
