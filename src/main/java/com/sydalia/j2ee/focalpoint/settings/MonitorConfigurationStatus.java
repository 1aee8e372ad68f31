/*
 * Keeps four monitoring flags for one cluster and moves them to and from a registry. initStatuses
 * reads them: exception, leak and production flags come from whether the cluster's instrumenter
 * config list has a config-file entry naming a given XML file, and the statistics flag comes from
 * the "enabled" attribute of the measurements tree. setStatuses and setProduction(String) write
 * the flags back by adding or removing those entries, or by flipping the attribute. The fields
 * start false and only change through the setters or initStatuses, so call initStatuses before
 * changing flags and writing them; otherwise defaults overwrite the stored state. Every registry
 * failure is logged with a code and rethrown.
 */
package com.sydalia.j2ee.focalpoint.settings;

import com.sydalia.j2ee.focalpoint.FpLogger;
import com.sydalia.shared.util.registry.QuickRegistry;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class MonitorConfigurationStatus {

	/**
	 * In-memory copies of the registry state; nothing reaches the registry until setStatuses or
	 * setProduction(String) is called.
	 */
	private boolean isMonitorException = false;
	private boolean isCollectStatistic = false;
	private boolean isMonitorLeaks = false;
	private boolean isProduction = false;

	/**
	 * Prints the defaults (all false), then prints again after two setter calls; it never touches
	 * the registry.
	 */
	public static void main(String[] args) {
		MonitorConfigurationStatus monitorConfigurationStatus = new MonitorConfigurationStatus();
		System.out.println(monitorConfigurationStatus.isCollectStatistic());
		System.out.println(monitorConfigurationStatus.isMonitorException());
		System.out.println(monitorConfigurationStatus.isMonitorLeaks());
		System.out.println(monitorConfigurationStatus.isProduction());
		monitorConfigurationStatus.setCollectStatistic(false);
		monitorConfigurationStatus.setMonitorException(true);
		
		System.out.println(monitorConfigurationStatus.isCollectStatistic());
		System.out.println(monitorConfigurationStatus.isMonitorException());
		System.out.println(monitorConfigurationStatus.isMonitorLeaks());
		System.out.println(monitorConfigurationStatus.isProduction());
	}

	/**
	 * Reads use this prefix plus the cluster name plus "/InstrumenterConfigList" or
	 * "/measurements"; writes store the tree under the prefix plus the cluster name only.
	 */
	private static final String J2EE_REGISTRY_PSTH = "/registry/clusters/j2ee/";
	public static final String INSTRUMENTERCONFIGlIST_FILENAME = "InstrumenterConfigList";
	public static final String EXCEPTIONSEEKER_FILENAME = "ExceptionSeeker.xml";
	public static final String LEAKSEEKER_FILENAME = "LeakSeeker.xml";
	public static final String SURVEY_FILENAME = "Survey.xml";
	/**
	 * The trailing space is trimmed when entries are matched or deleted, but add keeps it, so the
	 * stored entry text is "SurveyConditional.xml ".
	 */
	public static final String SURVEY_CONDITIONAL_FILENAME = "SurveyConditional.xml ";
	public static final String OVER_INSTRUMENTATION_PROTECTION_FILENAME = "OverInstrumentationProtection.xml";

	/**
	 * Production is the inverse of Survey.xml being listed: no Survey.xml entry gives isProduction
	 * true.
	 */
	public void initStatuses(String cluster) throws Exception {
			setMonitorException(getInstrumentStatus(cluster, EXCEPTIONSEEKER_FILENAME));
			setMonitorLeaks(getInstrumentStatus(cluster, LEAKSEEKER_FILENAME));
			setCollectStatistic(getStatisticStatus(cluster));
			setProduction(!getInstrumentStatus(cluster, SURVEY_FILENAME));
	}

	/**
	 * Writes only the exception, leak and statistics flags; the production flag is written by
	 * setProduction(String).
	 */
	public void setStatuses(String cluster) throws Exception {
		try {
			// set exception .
			setInstrumentStatus(cluster, EXCEPTIONSEEKER_FILENAME, isMonitorException());

			// set leaks .
			setInstrumentStatus(cluster, LEAKSEEKER_FILENAME, isMonitorLeaks());

			// set Statistics .
			setStatisticStatus(cluster, isCollectStatistic());
		}

		catch (Exception e) {
			FpLogger.getLogger().severe("-1", "Set statuses faild", null, e);
			throw new Exception("Set statuses faild", e);
		}
	}

	/**
	 * Each entry is present exactly when not in production. With isProduction true, all three
	 * passes get false, so existing entries are removed, Survey.xml is then absent and the method
	 * returns true.
	 */
	public boolean setProduction(String cluster) throws Exception {
		try {
			setInstrumentStatus(cluster, SURVEY_CONDITIONAL_FILENAME, !isProduction);

			setInstrumentStatus(cluster, OVER_INSTRUMENTATION_PROTECTION_FILENAME, !isProduction);

			setInstrumentStatus(cluster, SURVEY_FILENAME, !isProduction);
			// The result is re-read from the registry rather than taken from the field, so it
			// reflects what was actually stored; add and delete log their own failures and
			// rethrow them.
			return !getInstrumentStatus(cluster, SURVEY_FILENAME);
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020031",
					"Set cluster production status faild", null, e);
			throw new Exception("Set cluster production status faild", e);
		}
	}
	/**
	 * Takes the first child of "instrumenter-config-list" whose text contains the trimmed name, so
	 * a partial match also counts. A missing tree or child leads to a null dereference, which is
	 * caught, logged and rethrown.
	 */
	@SuppressWarnings("unchecked")
	boolean getInstrumentStatus(String cluster, String xmlFileName)	throws Exception {
		try {

			Element rootElement = QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+INSTRUMENTERCONFIGlIST_FILENAME).getChild("instrumenter-config-list");
			List<Element> instrumentationList = rootElement.getChildren();

			for (Iterator<Element> xmlDataListIterator=instrumentationList.iterator();xmlDataListIterator.hasNext();) {
				Element configFile = xmlDataListIterator.next();
				String value = configFile.getText();

				if (value.contains(xmlFileName.trim())) {
					return true;
				}
			}
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020025","Get instrumentation status faild", null, e);
			throw new Exception("Get statistic status faild", e);
		}

		return false;

	}
	/**
	 * Reads the current state first and writes only when it differs, so repeating a call with the
	 * same value changes nothing in the registry.
	 */
	private void setInstrumentStatus(String cluster, String xmlFileName, boolean isInstrumentationExist) throws Exception {
		try {
			boolean currentStatus = getInstrumentStatus(cluster, xmlFileName);

			if (currentStatus != isInstrumentationExist) {
				if (isInstrumentationExist) {
					addXmlSingleValueToInstrumenterConfigListFile(cluster, "instrumenter-config-list", xmlFileName);
				}

				else if (!isInstrumentationExist) {
					DeleteSingleValueFromInstrumenterConfigListFile(cluster, "instrumenter-config-list", xmlFileName);
				}
			}
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020026","Set instrumentation status faild", null, e);
			throw new Exception("Set statistic status faild", e);
		}

	}
	/**
	 * Only the exact string "true" counts as enabled; "TRUE" or any other value gives false. A
	 * missing attribute throws and is rethrown.
	 */
	private boolean getStatisticStatus(String cluster) throws Exception {
		try {
			Element rootElement = QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+"measurements").getChild("measurements");
			if (!rootElement.getAttribute("enabled").getValue().equals("true"))
				return false;
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020027","Get statistics status faild", null, e);
			throw new Exception("Get statistics status faild", e);
		}

		return true;
	}
	/**
	 * The tree is fetched a second time after the status read and stored even when the attribute
	 * was left unchanged.
	 */
	private void setStatisticStatus(String cluster, boolean isCollectStatistic)	throws Exception {
		try {
			boolean StatisticStatus = getStatisticStatus(cluster);
				Element rootElement = QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+"measurements");
				Element measurementsElement = rootElement.getChild("measurements");

				if (StatisticStatus != isCollectStatistic) {
					if (isCollectStatistic) {
						measurementsElement.setAttribute("enabled", "true");
					}
					else if (!isCollectStatistic) {
						measurementsElement.setAttribute("enabled", "false");
					}
				}

				QuickRegistry.setTree(J2EE_REGISTRY_PSTH+cluster, rootElement);
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020028","Get instrumentation status faild", null, e);
			throw new Exception("Set statistics status faild", e);
		}

	}
	/**
	 * Works on an element the caller already holds, with the inverse sense: false when any child's
	 * text contains the name, true otherwise, including for an element with no children.
	 */
	@SuppressWarnings("unchecked")
	public boolean isCollectorProductionStatus(Element rootElement, String xmlFileName) throws Exception {
		try {
			List<Element> instrumentationList = rootElement.getChildren();

			for (Iterator<Element> xmlDataListIterator=instrumentationList.iterator();xmlDataListIterator.hasNext();) {
				Element configFile = xmlDataListIterator.next();
				String value = configFile.getText();

				if (value.contains(xmlFileName.trim())) {
					return false;
				}
			}
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020029","Get collector production status faild", null, e);
			throw new Exception("Get collector production status faild", e);
		}

		return true;
	}
	/**
	 * Same rule as initStatuses uses for isProduction; a failure from getInstrumentStatus is
	 * logged again here before rethrowing.
	 */
	public boolean isClusterProductionStatus(String cluster) throws Exception {
		try {

			return !getInstrumentStatus(cluster, SURVEY_FILENAME);
		} catch (Exception e) {
			FpLogger.getLogger().severe("7020030","Get cluster production status faild", null, e);
			throw new Exception("Get cluster production status faild", e);
		}
	}
	/**
	 * Failures here are logged and rethrown to the caller.
	 */
	@SuppressWarnings("unchecked")
	private static void addXmlSingleValueToInstrumenterConfigListFile(String cluster,String xmlPath, String value) throws Exception {
		// The value is wrapped as a config-file element and parsed, so a name containing "<" or
		// "&" fails to parse. For example, "LeakSeeker.xml" becomes
		// "<config-file>LeakSeeker.xml</config-file>".
		Element editElement = null;
		value = "<config-file>" + value + "</config-file>";
		try {

			// The path is split on "/" and walked one child level per segment from the registry
			// tree root; a segment with no matching child makes the walk fail and the error is
			// logged and rethrown.
			String[] splitPath = xmlPath.split("/");
			Element rootElement = QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+INSTRUMENTERCONFIGlIST_FILENAME);
			editElement = rootElement;

			for (int i = 0; i < splitPath.length; i++) {
				editElement = editElement.getChild(splitPath[i]);
			}


			// The root is detached from its parsed document because JDOM refuses to add an element
			// that still has a parent. The new entry goes at the end of the list.
			Document document = new SAXBuilder().build(new ByteArrayInputStream(value.getBytes()));
			Element root = document.getRootElement();
			editElement.addContent(root.detach());
			QuickRegistry.setTree(J2EE_REGISTRY_PSTH+cluster, rootElement);
		} catch (Exception e) {
			FpLogger.getLogger()
					.severe("-1",
							"[addXmlDataToInstrumenterConfigListFile] Error detected during add elements to the registry",
							null, e);
			throw e;
		}
	}
	/**
	 * Removes every child whose trimmed value contains the trimmed name, not just the first.
	 * Removal goes through the iterator because JDOM's child list is live, and modifying it
	 * directly would break the loop.
	 */
	@SuppressWarnings("unchecked")
	public static void DeleteSingleValueFromInstrumenterConfigListFile(String cluster,String xmlPath, String value) throws Exception {
		Element editElement = null;
		try {

			String[] splitPath = xmlPath.split("/");
			Element rootElement = QuickRegistry.getTree(J2EE_REGISTRY_PSTH+cluster+"/"+INSTRUMENTERCONFIGlIST_FILENAME);

			editElement = rootElement;

			for (int i = 0; i < splitPath.length; i++) {
				editElement = editElement.getChild(splitPath[i]);
			}

			List<Element> listElem = editElement.getChildren();
			for (Iterator<Element> listOfClassElem= listElem.iterator();listOfClassElem.hasNext();) {
					Element rowElement = listOfClassElem.next();

					if (rowElement.getValue().trim().contains(value.trim())) {
						listOfClassElem.remove();

					}
				}

			// The tree is stored whether or not any entry was removed.
			QuickRegistry.setTree(J2EE_REGISTRY_PSTH+cluster, rootElement);
		} catch (Exception e) {
			FpLogger.getLogger()
					.severe("-1",
							"[DeleteXmlDataFromInstrumenterConfigListFile] Error detected during delete elements from registry",
							null, e);
			throw e;
		}
	}
	/**
	 * Returns the root element's text with descendants concatenated and trimmed, e.g.
	 * "<config-file> A.xml </config-file>" gives "A.xml".
	 */
	public static String getXmlValue(String xmlData) throws Exception {
		try {
			// external entities and DTDs are not resolved
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = builder.build(new ByteArrayInputStream(xmlData.getBytes()));

			Element rootForDelete = document.getRootElement();
			return rootForDelete.getValue().trim();
		} catch (Exception e) {
			// Only the message text of the original exception is kept; its cause and stack trace
			// are not attached.
			throw new Exception(e.toString());
		}
	}
	
	public boolean isMonitorException() {
		return isMonitorException;
	}

	public void setMonitorException(boolean isMonitorException) {
		this.isMonitorException = isMonitorException;
	}

	public boolean isCollectStatistic() {
		return isCollectStatistic;
	}

	public void setCollectStatistic(boolean isCollectStatistic) {
		this.isCollectStatistic = isCollectStatistic;
	}

	public boolean isMonitorLeaks() {
		return isMonitorLeaks;
	}

	public void setMonitorLeaks(boolean isMonitorLeaks) {
		this.isMonitorLeaks = isMonitorLeaks;
	}
	
	/**
	 * True means Survey.xml is not listed for the cluster, once loaded by initStatuses.
	 */
	public boolean isProduction() {
		return isProduction;
	}

	public void setProduction(boolean isProduction) {
		this.isProduction = isProduction;
	}

}
