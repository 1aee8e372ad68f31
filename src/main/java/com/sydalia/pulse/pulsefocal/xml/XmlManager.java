/*
 * Routes one XML message per call to a handler for samples, point agents, the GUI, service
 * control, utilities or the sitemap, chosen by the name attribute of its message or root element,
 * and writes an XML reply. run() recreates the fields m_logic, m_builder, m_element and m_outDoc,
 * and several helpers read these fields directly. Most handlers loop over <request> elements and
 * switch on the numeric id. They fill the shared Elements record, call RequestHandler for database
 * work and AlertsXmlBuilder for the reply, then send it from a finally block. Most failures become
 * XML error replies. Other helpers parse update tabs and run HSQL queries.
 */
package com.sydalia.pulse.pulsefocal.xml;

import com.sydalia.pulse.pulseInfra.multiThreads.mtq.Bulk;
import com.sydalia.pulse.pulsefocal.action.mom.MomConfig;
import com.sydalia.pulse.pulsefocal.action.mom.MomIntegrationManager;
import com.sydalia.pulse.pulsefocal.action.mom.MomStatus;
import com.sydalia.pulse.pulsefocal.control.FocalController;
import com.sydalia.pulse.pulsefocal.data.DataController;
import com.sydalia.pulse.pulsefocal.inform.InformController;
import com.sydalia.pulse.pulsefocal.logic.ActionDefinition;
import com.sydalia.pulse.pulsefocal.logic.LogicController;
import com.sydalia.pulse.pulsefocal.logic.MailAction;
import com.sydalia.pulse.pulsefocal.logic.Metric;
import com.sydalia.pulse.pulsefocal.logic.Nodes;
import com.sydalia.pulse.pulsefocal.logic.RequestHandler;
import com.sydalia.pulse.pulsefocal.snmp.PulseSnmpController;
import com.sydalia.pulse.pulsefocal.snmp.i3AlertsSNMPUtil;
import com.sydalia.pulse.pulsefocal.util.PssException;
import com.sydalia.pulse.pulsefocal.util.Util;
import com.sydalia.shared.retriever.MetaDataBuilder;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.dbms.HsqldbSequence;
import com.sydalia.shared.util.dbms.I3DbQuery;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.logger.wrapper.LogServices;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlManager class is responsible for the xml logic of the Alerts system, It will
 * activate the AlertsXmlBuilder after the inital xml will be checked
 */
public class XmlManager {

	/**
	 * Database logic for the current message, recreated by run(). SampleManagement,
	 * PointManagement and SiteMapResponse call this field directly, even where a RequestHandler
	 * parameter is also passed in.
	 */
	private RequestHandler m_logic;

	/**
	 * Reply builder for the current message, recreated by run(). i3StatusResponse reads this field
	 * rather than a parameter, so it works only after run() has assigned it.
	 */
	private AlertsXmlBuilder m_builder;

	/**
	 * Record shared by every request of one message. run() passes it to the handlers, and
	 * handleTestAction reads it when it looks up a default mail address.
	 */
	private Elements m_element;

	/**
	 * Empty response document created per message. Handlers either fill it in place through
	 * builder calls or point their local reference at a document the builder returns.
	 */
	private XMLDocument m_outDoc;

	byte[] sXml;

	String stringXml = "";

	String tempStr;

	/**
	 * Raw request text read from the client connection. It is trimmed before parsing.
	 */
	String mRequset = "";

	String mTheadName = "";

	/**
	 * Shared logger owned by FocalController. Every handler and static helper here logs through
	 * it.
	 */
	private static LogServices rLogger = FocalController.rLogger;

	/**
	 * Separator placed between the installation, server and instance parts of the exclude list
	 * that parseAgentsThresholds builds.
	 */
	private String excludeDelimiter = Util.multipleExcludeAsIsDelimiter;

	/**
	 * default constructor
	 */
	public XmlManager() {
	}

	/**
	 * This method will run simultaneously for each request
	 */
	public void run(ServerClassDataInterface clientData) {
		// this is the parsed document
		XMLDocument inDoc = null;

		// Any exception that escapes parsing or a handler is caught below and written back to the
		// client as an XML error.
		try { // catch any exception
			String who = null;
			// reading the xml from the client data

			DOMParser objDom = new DOMParser();
			// The resolver must be installed before parse() so that any external entity or DTD
			// referenced by the request resolves to empty input.
			ignoreExternalEntities(objDom);
			// New helper objects for every message. The handlers and helpers below read these
			// fields, so they must be assigned before dispatch.
			m_logic = new RequestHandler();
			m_builder = new AlertsXmlBuilder();
			m_element = new Elements();
			m_outDoc = new XMLDocument();
			// Reads the whole request body from the connection into mRequset.
			mRequset = new Util().readData(clientData);

			// Trimming removes leading whitespace, which an XML parser rejects when it appears
			// before an XML declaration.
			objDom.parse(new InputSource(new StringReader(
					mRequset.trim())));
			// retrieving the parsed xml in the document
			inDoc = objDom.getDocument();

			// get the name attribute of the message root
			who = getElementAttributeValue(inDoc, "message", "name");

			// if this is a SAMPLE request
			if (who.equalsIgnoreCase("SAMPLE")) {
				// handle the request as a sample xml
				SampleManagement(m_logic, m_builder, m_element, m_outDoc, inDoc,
						clientData);
			} else {

				// Messages other than samples are routed by the first element named root, or by a
				// prefixed name ending in root. GUI and POINT must match exactly, while SCM, UTIL
				// and SITEMAP-GUI ignore case. A missing root yields an empty string, which falls
				// through to the unknown-request error.
				who = getElementAttributeValue(inDoc, "root", "name");

				// if the who string is GUI
				if (who.compareTo("GUI") == 0) {
					// build response for requesting the gui
					GuiManagement(m_logic, m_builder, m_element, m_outDoc,
							inDoc, clientData);
				} else if (who.compareTo("POINT") == 0) {
					// building response for a specific point agent
					PointManagement(m_logic, m_builder, m_element, m_outDoc,
							inDoc, clientData);
				} else if (who.equalsIgnoreCase("SCM")) {
					// building response for the ServiceControlManager agent
					ServiceManagement(m_builder, m_outDoc, inDoc, clientData);
				} else if (who.equalsIgnoreCase("UTIL")) {
					// UTIL messages get a fixed reply, written directly by UtilManagement.
					UtilManagement(inDoc, clientData);
				} else {
					// building sitemap response
					if (who.equalsIgnoreCase("SITEMAP-GUI")) {
						// Any other name raises error 21010, which the PssException catch below
						// turns into an XML error reply.
						SitemapManagement(m_logic, m_outDoc, inDoc, m_element,
								clientData);
					} else
						throw new PssException(21010,
								"xmlManagment",
								"Unknown XML request received: " + stringXml);
				}
			}

		}
		// write the pssException as an xml error to the client
		catch (PssException pe) {
			// A PssException numbered 1401 gets no reply. The handlers use that same number when
			// they log a failed write of their own reply.
			if (1401 != pe.InternalNumber) {

				// The error document is printed into a string and sent as UTF-8 bytes. If this
				// write fails, the failure is only logged at finer level.
				StringWriter strBuff = new StringWriter();
				try {
					pe.xmlErr(inDoc).print(new PrintWriter(strBuff));
					clientData.getOutputStream().write(
							strBuff.toString().getBytes("UTF-8"));
				} catch (Exception z) {
					if (rLogger.finerActive())
						rLogger.finer("3585004:Error :" + z.getMessage(), z);
				}

			}
		}
		// write the parsing error as an xml error to the client
		catch (SAXException e) {
			// A parse failure leaves inDoc null, so xmlErr builds the error reply without the
			// request document.
			try {
				clientData.getOutputStream().write(
						PssException.xmlErr(21010, "xmlManager.SAXException",
								e, inDoc).getBytes("UTF-8"));
			} catch (Exception z) {
				if (rLogger.finerActive())
					rLogger.finer("3585005: Error :" + z.getMessage(), z);
			}
		}
		// write the general error as an xml error to the client
		catch (Exception e) {
			// Any other exception is written back the same way, under code 21012's neighbour 21010
			// with the source name xmlManager.Exception.
			try {
				clientData.getOutputStream().write(
						PssException.xmlErr(21010, "xmlManager.Exception", e,
								inDoc).getBytes("UTF-8"));
			} catch (Exception z) {
				if (rLogger.finerActive())
					rLogger.finer("3585006: Error :" + z.getMessage(), z);
			}
		}
	}

	/*
	 * This method handles sample requests sent by the points.
	 * inDoc is the parsed document object, outDoc is the response document
	 * written back to the client.
	 */
	private void SampleManagement(RequestHandler Logic,
			AlertsXmlBuilder builder, Elements element, XMLDocument outDoc,
			XMLDocument inDoc, ServerClassDataInterface clientData) {
		ResultSet rs = null; // pointer to dbload
		// Nothing in this method clears the flag, so the finally block sends outDoc whenever
		// clientData is non-null.
		boolean NeedSendXml = true; // default - need to send xml
		boolean isUrgent = false;

		Bulk bulk = null;

		try {
			// If the message element is missing, getElementByName returns null and the attribute
			// read throws. The generic catch then builds the error reply.
			XMLElement xmlMsg = getElementByName(inDoc, "message");
			String installationID = xmlMsg.getAttribute("installation_id");
			String is_urgent = xmlMsg.getAttribute("is_urgent");

			int replyToPoint;

			// While sample handling is switched off, the sample is rejected without touching the
			// points manager or the reports handler.
			if (!FocalController.getHandlePointStatus("SAMPLE")) {
				// sample handling is down -> reject the sample
				replyToPoint = Util.MSR_SAMPLE_REJECT;
			} else {
				// DOM getAttribute returns an empty string for a missing attribute, so only an
				// explicit Y (any case) marks the sample as urgent.
				if (is_urgent.equalsIgnoreCase("Y"))
					isUrgent = true;
				else
					isUrgent = false;

				// Marks the point as having sampled. An UP or RESAMPLE_AS_STARTUP reply gives OK,
				// and any other reply gives ERROR.
				String reply = InformController.pointsManager
						.updateSample(installationID);
				if ((reply.equalsIgnoreCase("UP"))
						|| ((reply.equalsIgnoreCase("RESAMPLE_AS_STARTUP")))) {
					// every thing ok. -> ready for next sample
					replyToPoint = Util.MSR_SAMPLE_OK;
				} else {
					// update of point failed
					replyToPoint = Util.MSR_SAMPLE_ERROR;
				}

				// The code set from updateSample is replaced here. The whole message becomes one
				// Bulk, and whether the reports handler accepts that Bulk alone decides between OK
				// and REJECT.
				bulk = handleMultiSamples(inDoc, is_urgent);
				if (LogicController.getReportsHandler().addReports(bulk,
						isUrgent))
					replyToPoint = Util.MSR_SAMPLE_OK;
				else
					replyToPoint = Util.MSR_SAMPLE_REJECT;
			}
			// The reply carries the numeric code, its text from getDescription and the
			// installation id. It is written into outDoc in place.
			builder.sampleEntered(outDoc, replyToPoint,
					getDescription(replyToPoint), installationID);

		} // throw pss exception (print error to out file/std.err)
		catch (PssException e) {
			// outDoc is replaced by the exception's error document only when builder.FinishBuild()
			// returns false. Otherwise the partly built reply is sent.
			m_logic.close(rs);
			if (!builder.FinishBuild()) {
				outDoc = e.xmlErr(inDoc);
			}
		} // throw general exception (print error to out file/std.err)
		catch (Exception e) {
			m_logic.close(rs);
			// The exception is logged with the request document before the error reply is chosen.
			PssException.printException(21012, "xmlManager.SampleManagement", e,
					inDoc);
			if (!builder.FinishBuild()) {
				outDoc = builder.xmlErr(21012, e, inDoc);
			}
		} finally {

			try {
				// Sends whichever document outDoc now holds: the normal reply or the error
				// document assigned in a catch block.
				if (NeedSendXml == true
						&& null != clientData) {
					StringWriter strBuff = new StringWriter();
					outDoc.print(new PrintWriter(strBuff));
					clientData.getOutputStream().write(
							strBuff.toString().getBytes("UTF-8"));
					if (rLogger.finerActive())
						rLogger.finer("3585007: XmlManager.SampleManagement"
								+ strBuff.toString());

				}
			} catch (Exception e) {
				// A failure here cannot be reported to the client, so it is only logged, under the
				// code that run() skips.
				PssException.printException(1401,
						"xmlManager.SampleManagement", e, inDoc);
			}

		}
	}

	/**
	 * Builds one Bulk for the whole sample message, holding one Elements record per <root> element
	 * in document order, each made by handleSingleSample. For example, three root elements produce
	 * a Bulk of three records. Urgency Y in any case uses the urgent Bulk constructor, and any
	 * other value, including an empty one, uses the default constructor.
	 */
	private Bulk handleMultiSamples(XMLDocument inDoc, String isUrgent) {

		Bulk bulk = null;
		Elements curElement;

		if (isUrgent.equalsIgnoreCase("Y"))
			bulk = new Bulk(true);
		else
			bulk = new Bulk();

		NodeList nlRoot = inDoc.getElementsByTagName("root");
		// Loops over every root element in the document, not just the first, so a message may
		// carry samples for several metrics.
		for (int i = 0; i <= nlRoot.getLength() - 1; i++) {
			XMLElement xmlRoot = (XMLElement) nlRoot.item(i);
			String isParent = xmlRoot.getAttribute("is_parent");

			curElement = handleSingleSample(xmlRoot, isParent, isUrgent);
			bulk.add(curElement);

		}
		return bulk;
	}

	/**
	 * Turns one <root> into a metric record. For a non-parent root, each <request> builds a fresh
	 * record and the last one is returned. For a parent root, the request whose own is_parent is Y
	 * becomes the returned record, and every other request becomes a son collected in metricSons.
	 */
	private Elements handleSingleSample(XMLElement xmlRoot, String isParent,
			String isUrgent) {
		XMLElement xmlReq;
		Elements metricElement = null;
		Elements tmpElement = null;
		List<Elements> tmpMetricList = null;


		// The son list exists only for parent roots. Non-parent roots return a record whose
		// metricSons is null.
		if (isParent.equalsIgnoreCase("Y"))
			tmpMetricList = new ArrayList<Elements>();

		NodeList nlRequest = xmlRoot.getChildrenByTagName("request");

		for (int i = 0; i <= nlRequest.getLength() - 1; i++) {
			xmlReq = (XMLElement) nlRequest.item(i);

			if (isParent.equalsIgnoreCase("Y")) {
				tmpElement = buildElement(xmlReq, isUrgent);
				// Within a parent root, the request flagged is_parent Y is the metric itself, and
				// each remaining request is one of its sons.
				if (tmpElement.is_parent.equalsIgnoreCase("Y"))
					metricElement = tmpElement;
				else { // its a parent son
					// Each son starts with zero event counters and severe_history -1. Its status,
					// updating user and update time are cleared, so sons carry no status of their
					// own.
					tmpElement.critical_event = "0";
					tmpElement.near_critical_event = "0";
					tmpElement.normal_event = "0";
					tmpElement.severe_history = "-1";
					tmpElement.updating_user = null;
					tmpElement.status = null;
					tmpElement.status_update_time = null;
					tmpMetricList.add(tmpElement);
				}
			} else {
				metricElement = buildElement(xmlReq, isUrgent);
			}
		}
		// Attaches the collected sons, or null for a non-parent root, to the returned metric
		// record.
		metricElement.metricSons = tmpMetricList;
		return metricElement;
	}

	/**
	 * Copies the attributes of one <request> into a new Elements record and fills its items table
	 * from the child elements. Any exception is swallowed and the record is returned as filled so
	 * far. This includes a non-numeric alert value and a child node that is not an element, which
	 * fails the XMLElement cast.
	 */
	private Elements buildElement(XMLElement xmlReq, String isUrgent) {
		Elements element = new Elements();

		try {
			element.node_id = xmlReq.getAttribute("node_id");
			element.instance_id = xmlReq.getAttribute("instance_id");
			element.indicator_id = xmlReq.getAttribute("indicator_id");
			element.is_parent = xmlReq.getAttribute("is_parent");
			element.actual_sample_time = xmlReq
					.getAttribute("actual_sample_time");
			element.sample_range_start = xmlReq
					.getAttribute("sample_range_start_time");
			element.sample_range_end = xmlReq
					.getAttribute("sample_range_end_time");
			element.sample_reason = xmlReq.getAttribute("sample_reason");
			element.value = xmlReq.getAttribute("value");
			element.alert = xmlReq.getAttribute("alert");
			element.is_list = xmlReq.getAttribute("is_list");
			element.total_items = xmlReq.getAttribute("total_items");
			element.is_urgent = isUrgent;

			// is_max is set to Y and display_type is derived from the partly filled record before
			// the alert comparison below.
			element.is_max = "Y";
			element.display_type = Integer.toString(Nodes
					.getDisplayType(element));

			String number_of_breakdown_values_str = xmlReq
					.getAttribute("number_of_breakdown_values");
			int numberOfBreakDownValues = 0;
			// A missing attribute comes back as an empty string, so the parse fails quietly and
			// the breakdown count stays 0 (number_breakdown_values then holds the empty string).
			if (number_of_breakdown_values_str != null) {
				element.number_breakdown_values = number_of_breakdown_values_str;
				try {
					numberOfBreakDownValues = Integer
							.parseInt(element.number_breakdown_values);
				} catch (Exception e) {
				}
			}

			// did_status_change is Y when the alert sent by the point differs from the level that
			// Nodes.getAlertLevel reports for this element, and N otherwise.
			if (Integer.parseInt(element.alert) != Nodes
					.getAlertLevel(element)) {
				element.did_status_change = "Y";
			} else {
				element.did_status_change = "N";
			}
			NodeList nl = xmlReq.getChildNodes();

			// A 2-Dim array - each row represents an item-name
			// columns from 0 to 2 -> Item name, value, alert
			// columns from 3 to 11 ->Additional item-name
			// columns from 12 on -> breakdown values
			element.items = new String[nl.getLength()][12
					+ numberOfBreakDownValues];
			for (int j = 0; j < nl.getLength(); j++) {
				String num_of_item_names_str;
				int num_of_item_names;
				XMLElement xmlItem = (XMLElement) nl.item(j);
				XMLElement item_name_Element;
				num_of_item_names_str = xmlItem
						.getAttribute("number-of-item-names");
				// An item without a number-of-item-names attribute is treated as having one name,
				// read from its <item> child. Otherwise the first name is read from its first
				// <item-name> child.
				if (num_of_item_names_str.equals("")) {
					num_of_item_names_str = "1";
					element.items[j][0] = getStringByName(xmlItem, "item");

					// Item names longer than 255 characters are logged and cut to 255.
					element.items[j][0] = truncateString(element.items[j][0],
							255, 255, element);

				} else {
					item_name_Element = (XMLElement) (xmlItem
							.getChildrenByTagName("item-name")).item(0);
					element.items[j][0] = getStringByName(item_name_Element,
							"item-name");

					element.items[j][0] = truncateString(element.items[j][0],
							255, 255, element);
				}
				element.num_of_item_names = num_of_item_names_str;
				// The count drives how many extra name columns are filled below. A non-numeric
				// count throws, and the outer catch stops filling the record.
				num_of_item_names = Integer.parseInt(num_of_item_names_str);

				element.items[j][1] = xmlItem.getAttribute("value");
				element.items[j][2] = xmlItem.getAttribute("alert");

				// Breakdown values come from the attributes value2, value3 and so on, in column
				// order starting at 12.
				for (int k = 0; k < numberOfBreakDownValues; k++) {
					element.items[j][12 + k] = xmlItem.getAttribute("value" + (2 + k));
				}

				// Columns 3 to 11 are blanked first, so unused name slots hold empty strings
				// rather than null.
				for (int i = 0; i < 9; i++) {
					element.items[j][3 + i] = "";
				}
				// Reads the remaining names from item-name2, item-name3 and so on. Example: a
				// count of 3 fills column 3 from item-name2 and column 4 from item-name3, each
				// truncated to 255 characters.
				for (int i = 0; i < num_of_item_names - 1; i++) {
					item_name_Element = (XMLElement) (xmlItem
							.getChildrenByTagName("item-name" + (i + 2)))
							.item(0);
					element.items[j][i + 3] = getStringByName(
							item_name_Element, "item-name" + (i + 2));

					element.items[j][i + 3] = truncateString(
							element.items[j][i + 3], 255, 255, element);
				}
			}
		} catch (Exception ex) {
		}

		return element;
	}

	/**
	 * Cuts str to lengthAfter characters when it is longer than lengthBefore. The original text is
	 * logged at CONFIG level with the indicator and instance ids. lengthAfter must not exceed
	 * lengthBefore or the substring call can go past the end. With both limits at 255, a
	 * 300-character name becomes its first 255 characters.
	 */
	private String truncateString(String str, int lengthBefore, int lengthAfter,
			Elements element) {
		if (str.length() > lengthBefore) {
			FocalController.rLogger
					.log(LogServices.CONFIG, "3585028", new Object[]{str,
							element.indicator_id, element.instance_id });
			str = str.substring(0, lengthAfter);
		}
		return str;
	}

	/**
	 * Maps the three sample reply codes to readable text for the reply document. Any other code
	 * yields an empty string.
	 */
	private String getDescription(int sampleResponse) {
		switch (sampleResponse) {
		case Util.MSR_SAMPLE_OK:
			return "Sample OK";
		case Util.MSR_SAMPLE_ERROR:
			return "Sample Error";
		case Util.MSR_SAMPLE_REJECT:
			return "Sample Reject";
		default:
			return "";
		}
	}

	/*
	 * This method will handle the interface with a specific point agent.
	 * inDoc is the parsed document object, outDoc is the response document
	 * written back to the client.
	 */
	private void PointManagement(RequestHandler Logic, AlertsXmlBuilder builder,
			Elements element, XMLDocument outDoc, XMLDocument inDoc,
			ServerClassDataInterface clientData) {
		ResultSet rs = null; // pointer to dbload
		XMLElement xmlReq; // pointer to a request element
		boolean NeedSendXml = true; // default - need to send xml
		int requestId = 0;

		// One element record is reused for all requests of the message, so fields and the nodes
		// list carry over from one request to the next.
		try {

			// Collects every request element anywhere in the document, in document order.
			NodeList nlRequest = inDoc.getElementsByTagName("request");

			// catch each request alone
			for (int i = 0; i <= nlRequest.getLength() - 1; i++) {
				xmlReq = (XMLElement) nlRequest.item(i);

				// getting the request id (each type of request has unique id)
				requestId = Integer.parseInt(xmlReq.getAttribute("id"));

				switch (requestId) {
				// Point startup. It is refused with an exception, and so an error reply, while
				// init handling is switched off.
				case 21: // init the startup of a specific Point
					// check the status of the Focal handle point queue
					if (!FocalController.getHandlePointStatus("INIT")) {
						throw new Exception("Handle Init Point status is down");
					}

					element.node_id = xmlReq.getAttribute("node_id");
					element.instance_id = xmlReq.getAttribute("instance_id");
					element.instance_name = xmlReq
							.getAttribute("instance_name");

					element.technology_id = xmlReq
							.getAttribute("technology_id");
					element.installation_type = xmlReq
							.getAttribute("installation_type");
					element.product_type = xmlReq.getAttribute("product_type");
					element.server_machine_name = xmlReq
							.getAttribute("server_machine_name");

					element.installation_id = xmlReq
							.getAttribute("point_installation_id");
					// The sort key for an initialising point is its instance id.
					element.sort_id = element.instance_id;

					// running the logic + building the init xml response
					rs = m_logic.handleRequest(requestId, element);
					// initKm writes the init response into outDoc in place, using the rows
					// returned for this request.
					builder.initKm(outDoc, requestId, rs, element.node_id);

					m_logic.close(rs);
					break;

				// Point shutdown. It is refused while shutdown handling is off. Otherwise the
				// point is marked down in the points manager and outDoc is replaced by an
				// INFORMPOINT DOWN response.
				case 39:
					// check the status of the Focal handle point queue
					if (!FocalController.getHandlePointStatus("SHUTDOWN")) {
						throw new Exception(
								"Handle Shutdown Point status is down");
					}

					element.installation_id = xmlReq
							.getAttribute("installation_id");
					rs = m_logic.handleRequest(requestId, element);

					InformController.pointsManager
							.shutDownPoint(element.installation_id);

					outDoc = builder.buildINIResponse(inDoc, "INFORMPOINT",
							"DOWN", 0, false);

					m_logic.close(rs);
					break;


				// Registers the point's attributes and its node. It adds nothing to outDoc, so
				// unless another request fills it the reply is the empty document.
				case 210:
					element.node_id = xmlReq.getAttribute("node_id");
					element.instance_id = xmlReq.getAttribute("instance_id");
					element.instance_name = xmlReq
							.getAttribute("instance_name");
					element.technology_id = xmlReq
							.getAttribute("technology_id");
					element.installation_type = xmlReq
							.getAttribute("installation_type");
					element.product_type = xmlReq.getAttribute("product_type");
					element.server_machine_name = xmlReq
							.getAttribute("server_machine_name");

					element.installation_id = xmlReq
							.getAttribute("point_installation_id");
					element.sort_id = element.instance_id;

					// adding the node for the selected installation id
					element.nodes.addElement(element.node_id);
					// The node id is appended to element.nodes before the request runs, and it
					// stays there for later requests in the same message.
					m_logic.handleRequest(requestId, element);
					break;



				// The reply code passed here is requestId - 1, that is 210. Its text comes from
				// getDescription(211).
				case 211:
					element.installation_id = xmlReq.getAttribute("point_installation_id");
					m_logic.handleRequest(requestId, element);
					builder.sampleEntered(outDoc, (requestId - 1), getDescription(requestId),
							element.installation_id);
					break;

				} // end of switch
			} // end of for

		} // throw pss exception (print error to out file/std.err)
		catch (PssException e) {
			// Error handling mirrors SampleManagement: outDoc becomes an error document only when
			// FinishBuild() returns false.
			m_logic.close(rs);
			if (!builder.FinishBuild()) {
				outDoc = e.xmlErr(inDoc);
			}
		} // throw general exception (print error to out file/std.err)
		catch (Exception e) {
			m_logic.close(rs);
			PssException
					.printException(21012, "xmlManager.PointManagement", e, inDoc);
			if (!builder.FinishBuild()) {
				outDoc = builder.xmlErr(21012, e, inDoc);
			}

		} finally {

			try {
				// Sends the reply in the finally block, so a response goes out even after an
				// error. Write failures are logged under 1401.
				if (NeedSendXml == true
						&& null != clientData) {
					StringWriter strBuff = new StringWriter();
					outDoc.print(new PrintWriter(strBuff));
					clientData.getOutputStream().write(
							strBuff.toString().getBytes("UTF-8"));
					if (rLogger.finerActive())
						rLogger.finer("3585008: XmlManager.PointManagement"
								+ strBuff.toString());
				}
			} catch (Exception e) {

				PssException.printException(1401,
						"xmlManager.PointManagement", e, inDoc);

			}
		}
	}

	/*
	 * This method will handle the interface with the user/gui.
	 * inDoc is the parsed document object, outDoc is the response document
	 * sent back to the client.
	 */
	private void GuiManagement(RequestHandler logic, AlertsXmlBuilder builder,
			Elements element, XMLDocument outDoc, XMLDocument inDoc,
			ServerClassDataInterface clientData) {

		ResultSet rs = null; // pointer to dbload
		XMLElement xmlReq; // pointer to a request element
		boolean NeedSendXml = true; // default - need to send xml
		// Set by the properties-screen cases and never reset inside the loop. Once true, it makes
		// the PssException catch below map errors to the fixed property-screen codes.
		boolean propertiesScreen8 = false; // setting this to true for screen
											// where the error table is needed
		int requestId = 0;
		Hashtable<String, String> ht = null;// parameters for a query (with
											// conditions)
		Document xmlDoc = null; // a xml document holding the query answer
		ArrayList<String> parameterNames = null;
		ArrayList<String> parameterValues = null;

		try {

			// if the GUI handler is down - reply with a system error
			if (!FocalController.getHandleGUIStatus()) {
				FocalController.rLogger.log(LogServices.INFO, "3585009");
				NeedSendXml = true;

				Exception e = new Exception();
				outDoc = builder.buildINIResponse(inDoc, null, null, 2115, true);
			} else {
				NodeList nlRequest = inDoc.getElementsByTagName("request");
				// Get the content of the document (rows of data)
				for (int i = 0; i <= nlRequest.getLength() - 1; i++) {
					xmlReq = (XMLElement) nlRequest.item(i);

					// faked_id equal to 101 takes precedence over id. When faked_id is absent or
					// has another value, requestId stays 0 and the id attribute is parsed instead.
					requestId = 0;
					try {
						String requestIdStr = xmlReq.getAttribute("faked_id");
						if (requestIdStr.equals("101"))
							requestId = 101;
					} catch (Exception e) {
					}

					if (requestId == 0)
						requestId = Integer.parseInt(xmlReq
								.getAttribute("id"));

					switch (requestId) {

						// Resample of one metric: the request document gets the node and indicator
						// attributes, and is sent to the point with mode 2.
						case 101:
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							element.node_id = xmlReq.getAttribute("node_id");
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							builder.addAttribute(inDoc, element.node_id,
									element.indicator_id);

							try {
								// The point's reply is only parsed; outDoc is then replaced by the
								// fixed 135 response. A point failure, or a reply that is not XML,
								// raises PssException and gives the 136 response instead.
								outDoc = convertStringXML(logic
										.pulsePointHandler(element, inDoc, 2));
								outDoc = builder
										.buildFlexErrorResponse(
												"135",
												"Resample request was sent");
							} catch (PssException pointException) {
								outDoc = builder
										.buildFlexErrorResponse(
												"136",
												"Resample failed. Check Alerts log files");
							}// catch

							break;

						// Technology status: the rows for the environment are written into outDoc
						// in place by TechnologyStatus.
						case 0: // technology status request
							element.environment_id = xmlReq
									.getAttribute("environment_id");
							rs = logic.handleRequest(requestId, element);
							builder.TechnologyStatus(outDoc, requestId, rs,
									element);
							logic.close(rs);
							break;


						// Heat diagram. When HeatDiagram returns false, outDoc is replaced by a
						// response with code 186.
						case 2: // heat diagram request
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.apptier_id = xmlReq
									.getAttribute("apptier_id");
							element.timestamp = xmlReq
									.getAttribute("timestamp");
							element.sort = xmlReq.getAttribute("sort");

							rs = logic.handleRequest(requestId, element);
							if (!builder.HeatDiagram(outDoc, requestId, rs,
									element)) {
								outDoc = builder.buildINIResponse(inDoc, null,
										null, 186, true);
							}
							logic.close(rs);
							break;

						case 11: // actions request
							element.timestamp = xmlReq
									.getAttribute("timestamp");

							rs = logic.handleRequest(requestId, element);
							builder.sendActions(outDoc, requestId, rs, element);
							logic.close(rs);
							break;


						// Request attributes land in differently named fields: display_back goes
						// to total_items, only_change to did_status_change, sort_by to sort, and
						// alert_color to alert_status. RequestHandler reads them under those field
						// names.
						case 78: // event viewer request
							element.timestamp = xmlReq
									.getAttribute("timestamp");

							element.display_type = xmlReq
									.getAttribute("display_type");

							element.total_items = xmlReq
									.getAttribute("display_back");
							element.did_status_change = xmlReq
									.getAttribute("only_change");
							element.sort = xmlReq.getAttribute("sort_by");
							element.alert_status = xmlReq
									.getAttribute("alert_color");
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.group_id = xmlReq.getAttribute("group_id");

							element.indicator_id = xmlReq
									.getAttribute("indicator_id");

							rs = logic.handleRequest(requestId, element);
							builder.EventViewer(outDoc, requestId, rs, element);
							logic.close(rs);
							break;



						case 110:
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							rs = logic.handleRequest(requestId, element);
							builder.MetricTab(outDoc, rs, requestId);
							logic.close(rs);
							break;

						// Sends the request to each node that handleRequest leaves in
						// element.nodes. When there are none, the reply is error 136 and break
						// leaves the switch.
						case 111: {
								element.technology_id = xmlReq
										.getAttribute("technology_id");
								element.indicator_id = xmlReq
										.getAttribute("indicator_id");
								logic.handleRequest(requestId, element);
								if (element.nodes.size() == 0) {
									outDoc = builder.buildINIResponse(inDoc, null,
											null, 136, true);
									break;
								}
								// send the request to every node of the metric
								for (int osd = 0; osd < element.nodes.size(); osd++) {
									element.node_id = element.nodes.get(osd);
									builder.addAttribute(inDoc, element.node_id,
											element.indicator_id);
									try {
										outDoc = convertStringXML(logic
												.pulsePointHandler(element, inDoc, 4));
									} catch (PssException pointException) {
										outDoc = builder.buildINIResponse(inDoc,
												null, null, 136, true);
									}
								}
								break;
							}

						// Reads the properties of one metric. Both branches below build the reply
						// from the returned rows in the same way.
						case 112:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed

							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");

							element.indicator_type = xmlReq
									.getAttribute("indicator_type");
							rs = logic.handleRequest(requestId, element);

							if (EnhancedString.upper(element.indicator_type)
									.startsWith("PARENT")) {
								outDoc = builder.buildINIResponseFromRs(inDoc,
										rs);
							} else {
								outDoc = builder.buildINIResponseFromRs(inDoc,
										rs);
							}
							logic.close(rs);
							break;

						// Metric definition update. The indicator name, explanation and program
						// come from child elements, while the other values come from attributes.
						case 113:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed

							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.instance_id = xmlReq
									.getAttribute("instance_id");

							element.indicator_name = getStringByName(xmlReq,
									"indicator_name");
							element.explanation = getStringByName(xmlReq,
									"explanation");

							// Explanations longer than 1024 characters are cut to their first
							// 1024.
							if (element.explanation.length() > 1024) {
								element.explanation = element.explanation
										.substring(0, 1024);
							}

							element.is_list = xmlReq.getAttribute("is_list");
							element.data_source = xmlReq
									.getAttribute("data_source");
							element.api = getStringByName(xmlReq, "program");
							element.reversed_threshold = xmlReq
									.getAttribute("reversed_threshold");
							// The GUI sends true or false; these become Y and N, and any other
							// value is kept as sent.
							if (element.reversed_threshold.equals("true"))
								element.reversed_threshold = "Y";
							else if (element.reversed_threshold.equals("false"))
								element.reversed_threshold = "N";


							rs = logic.handleRequest(requestId, element);

							// After the update, the request document is forwarded to every node in
							// element.nodes. The reply to the GUI is built from the returned rows,
							// not from the nodes' answer.
							Enumeration<String> nodesEnum = element.nodes
									.elements();
							List<String> nodes = Collections.list(nodesEnum);

							String response = InformController.pointsManager
									.communicateToNodes(nodes, inDoc,
											requestId, element.indicator_id,
											element);
							outDoc = builder.buildINIResponseFromRs(inDoc, rs);
							logic.close(rs);
							break;

						// Action properties of a metric for the requested action type.
						case 114:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed

							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							element.action_type = xmlReq
									.getAttribute("action_type");
							rs = logic.handleRequest(requestId, element);

							outDoc = builder.buildINIResponseFromRs(inDoc, rs);
							logic.close(rs);

							break;

						// Test action for a metric. A false result from handleTestAction gives a
						// response with code 2138, and true gives code 2601.
						case 115:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed
							// Actions - Test action
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");

							logic.handleRequest(requestId, element);
							if (false == handleTestAction(xmlReq, element, logic)) {
								outDoc = builder.buildINIResponse(inDoc, null,
										null, 2138, true);
							} else {
								outDoc = builder.buildINIResponse(inDoc, null,
										null, 2601, true);
							}
							break;

						// Reads further metric properties by technology, instance and indicator.
						case 117:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							rs = logic.handleRequest(requestId, element);
							outDoc = builder.buildINIResponseFromRs(inDoc, rs);
							logic.close(rs);
							break;

						// Metric update from the properties screen. The tabs are parsed into
						// element first, so thresholds, actions and the added exclude_list element
						// are in place before anything is forwarded.
						case 118: {
								propertiesScreen8 = true; // setting this to true for screen where the error table is needed
								boolean allInstances = false;

								element.technology_id = xmlReq.getAttribute("technology_id");
								element.instance_id = xmlReq.getAttribute("instance_id");
								element.indicator_id = xmlReq.getAttribute("indicator_id");
								element.indicator_type = xmlReq.getAttribute("indicator_type");

								parseUpdateXml(element, inDoc);

								// An instance id of *, **, -99 or a comma-separated list means the
								// change applies to several instances. Any other value is a
								// single-instance update.
								if (element.instance_id.equals("*")
										|| element.instance_id.equals("**")
										|| element.instance_id.indexOf(",") >= 0
										|| element.instance_id.equals("-99"))
									allInstances = true;

								logic.handleRequest(requestId, element);

								if (allInstances) {
									// For several instances, technology SMT goes through
									// pulsePointHandler with mode 2. Other technologies broadcast
									// the request document to every node, and the joined answer
									// becomes the reply.
									if (element.technology_id.equals("SMT")) {
										outDoc = convertStringXML(logic.pulsePointHandler(element, inDoc, 2));
									} else {
										nodesEnum = element.nodes.elements();
										nodes = Collections.list(nodesEnum);
										response = InformController.pointsManager.communicateToNodes(nodes, inDoc,requestId, "", element);
										outDoc = convertStringXML(response);
									}
								} else {
									// simple update (when single instance is changed)
									builder.addAttribute(inDoc, element.node_id,element.indicator_id);
									// A single-instance change is sent to the one point. If that
									// fails, the reply is a fixed message document.
									try {
										outDoc = convertStringXML(logic.pulsePointHandler(element, inDoc, 2));
									} catch (PssException pointException) {
										outDoc = convertStringXML("<root><message>136 error - maybe point down</message></root>");
									}// catch
								}// else
								break;
							}// case

						// After the request runs, a sync message of type all is sent through the
						// in-sync-all requestor and its reply is awaited. Success gives the named
						// response, and any failure gives code 221.
						case 119: {// case
								logic.handleRequest(requestId, element);
								ClientData syncAllClientData = null;
								try {
									// build a sync message for all inform points
									String str = new String("<sync type=\"all\"></sync>");
									Document myXml = null;

									SAXBuilder dombuilder = new SAXBuilder();
									// The fixed sync text is parsed into a JDOM document because
									// ClientData wraps a JDOM Document here.
									myXml = dombuilder.build(new ByteArrayInputStream(str.getBytes("UTF-8")));// convert string to XML document.

									// create client data wrapper for the request
									syncAllClientData = new ClientData(myXml);

									// formulate the request
									ClientRequestor requestor = new ClientRequestor("in-sync-all");
									// send and wait for reply
									syncAllClientData = requestor.sendAndReceive(syncAllClientData);
									rLogger.log(LogServices.CONFIG,"3585040");

									// building response
									outDoc = builder.buildINIResponse(inDoc,"DISABLE-ALL-METRICS-RESPONSE","~220", 0, false);

								} catch (Exception syncEx) {
									rLogger.log(LogServices.WARNING,"3585041", syncEx);
									outDoc = builder.buildINIResponse(inDoc, null, null, 221, true);
								}
								break;
							}// case


						// Same flow as case 119, with its own response name and failure code 223.
						case 120: {// case
								logic.handleRequest(requestId, element);
								ClientData syncAllClientData = null;
								try {
									// build a sync message for all inform points
									String str = new String("<sync type=\"all\"></sync>");
									Document myXml = null;
									SAXBuilder dombuilder = new SAXBuilder();
									myXml = dombuilder.build(new ByteArrayInputStream(str.getBytes("UTF-8")));// convert string to XML document.

									// create client data wrapper for the request
									syncAllClientData = new ClientData(myXml);

									// formulate the request
									ClientRequestor requestor = new ClientRequestor("in-sync-all");
									// send and wait for reply
									syncAllClientData = requestor.sendAndReceive(syncAllClientData);
									rLogger.log(LogServices.CONFIG,"3585040");

									// building response
									outDoc = builder.buildINIResponse(inDoc,"ENABLE-AVAILABILITY-METRICS-RESPONSE","~222", 0, false);

								} catch (Exception syncEx) {
									rLogger.log(LogServices.WARNING,"3585041", syncEx);
									outDoc = builder.buildINIResponse(inDoc, null, null, 223, true);
								}
								break;
							}// case

						// Rows for one metric of an instance, returned directly as the reply.
						case 773:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							rs = logic.handleRequest(requestId, element);
							outDoc = builder.buildINIResponseFromRs(inDoc, rs);
							logic.close(rs);
							break;

						// Rows for one instance, returned directly as the reply.
						case 774:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							rs = logic.handleRequest(requestId, element);
							outDoc = builder.buildINIResponseFromRs(inDoc, rs);
							logic.close(rs);
							break;

						// The HSQL query result is sent directly with putXml. NeedSendXml false
						// keeps the finally block from sending a second reply.
						case 775: // agents list
							NeedSendXml = false;
							xmlDoc = Util.queryI3InstallationDB("775", "GetAgents", null, "hsql");
							builder.buildAgents(xmlDoc);
							clientData.putXml(xmlDoc); // sending the xml document to the response
							break;

						// Agents installation types: the HSQL result is merged with the rows of
						// request 776 and sent directly.
						case 776: // agents installation types
							NeedSendXml = false;
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							xmlDoc = Util.queryI3InstallationDB("776", "GetAgentsInstallationTypes", null, "hsql");
							rs = logic.handleRequest(requestId, element);
							builder.buildAgentsInstallationtypes(xmlDoc, rs);
							logic.close(rs);
							clientData.putXml(xmlDoc); // sending the xml document to the response
							break;

						case 777:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							rs = logic.handleRequest(requestId, element);
							outDoc = builder.buildAgentsServerInstance(inDoc, rs);
							logic.close(rs);
							break;

						// Uses the rows of request 776 rather than its own id to complete the
						// licenses document.
						case 778: // licenses
							NeedSendXml = false;
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							xmlDoc = Util.queryI3InstallationDB("778", "GetLicenses", null, "hsql");
							rs = logic.handleRequest(776, element);
							builder.buildLicenses(xmlDoc, rs);
							logic.close(rs);
							clientData.putXml(xmlDoc); // sending the xml document to the response
							break;

						// Also reuses the rows of request 776, here to complete the focal points
						// document.
						case 779: // focal points
							NeedSendXml = false;
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							xmlDoc = Util.queryI3InstallationDB("779", "GetFocalPoints", null, "hsql");
							rs = logic.handleRequest(776, element);
							builder.buildFocalPoints(xmlDoc, rs);
							logic.close(rs);
							clientData.putXml(xmlDoc); // sending the xml document to the response
							break;

						// Rows for one indicator, returned as the reply.
						case 1101:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							rs = logic.handleRequest(requestId, element);
							outDoc = builder.buildINIResponseFromRs(inDoc, rs);
							logic.close(rs);
							break;

						// Like case 112, but the rows are read under request id 1122.
						case 1122:
							propertiesScreen8 = true; // setting this to true for
													// screen where the error table is needed
							element.technology_id = xmlReq
									.getAttribute("technology_id");
							element.instance_id = xmlReq
									.getAttribute("instance_id");
							element.indicator_id = xmlReq
									.getAttribute("indicator_id");
							element.indicator_type = xmlReq
									.getAttribute("indicator_type");
							rs = logic.handleRequest(requestId, element);
							outDoc = builder.buildINIResponseFromRs(inDoc, rs);
							logic.close(rs);
							break;

						case 7000:
							// requesting to get Storage Instances
							NeedSendXml = false;
							// The two-argument query uses the library's defaults for file and
							// connection type.
							xmlDoc = Util.queryI3InstallationDB("7000",	"GetStorageInstance");
							clientData.putXml(xmlDoc); // sending the xml document to the response
							break;

						// The instance settings for an environment and app tier are read from
						// HSQL, the default mail row is added, and the document is sent directly.
						case 7001: // requesting to get default mail for general settings
							NeedSendXml = false;
							element.environment_id = xmlReq.getAttribute("environment_id");
							element.apptier_id = xmlReq.getAttribute("apptier_id");
							// conditions of the query
							ht = new Hashtable<String, String>();
							ht.put("ENVIRONMENT_ID", element.environment_id);
							ht.put("APPTIER_ID", element.apptier_id);

							xmlDoc = Util.queryI3InstallationDB("7001",	"GetInstanceSettings", ht, "hsql");

							rs = logic.handleRequest(requestId, element);
							// adding the default mail setting
							builder.addDefaultMail(xmlDoc, rs);
							logic.close(rs);

							clientData.putXml(xmlDoc); // sending the xml document to the response
							break;

						// Updates an instance's alerts and SNMP settings. The old connected states
						// are read from HSQL first, so that connect or disconnect queries run only
						// for values that actually change.
						case 7002: // update instance settings in alerts schema
							try {
								// Getting alerts connected status from DB
								ht = new Hashtable<String, String>();
								String instanceId = xmlReq.getAttribute("instance_id");
								ht.put("INSTANCE_ID", instanceId);
								xmlDoc = Util.queryI3InstallationDB("7002", "GetIsAlertsConnectedToInstance", ht, "hsql");
								boolean alertsStatusOld = builder.isConnected(xmlDoc);

								// Getting snmp connected status from DB
								xmlDoc = Util.queryI3InstallationDB("7002", "GetIsSnmpConnectedToInstance", ht, "hsql");
								boolean snmpStatusOld = builder.isConnected(xmlDoc);

								// Getting action request
								element.instance_id = instanceId;
								element.alert_status = xmlReq.getAttribute("is_alerts");

								// Only the text true, in any case, enables alerts; any other
								// value, including an empty one, disables them.
								boolean alertsStatusNew;
								if (element.alert_status.equalsIgnoreCase("true")) {
									element.alert_status = "Y";
									alertsStatusNew = true;
								} else {
									element.alert_status = "N";
									alertsStatusNew = false;
								}

								element.snmp_status = xmlReq.getAttribute("is_snmp");

								boolean snmpStatusNew;
								if (element.snmp_status.equalsIgnoreCase("true")) {
									element.snmp_status = "Y";
									snmpStatusNew = true;
								} else {
									element.snmp_status = "N";
									snmpStatusNew = false;
								}

								element.default_mail = xmlReq.getAttribute("default_mail");

								logic.handleRequest(requestId, element);

								// Action for alerts status
								ht = new Hashtable<String, String>();
								ht.put("INSTANCE_ID", element.instance_id);

								// Connecting alerts requires a point connected to the instance's
								// server. Without one, the reply is code 2137 and break leaves the
								// switch, which skips the SNMP handling and the sync.
								if (alertsStatusNew != alertsStatusOld) {
									if (element.alert_status.equalsIgnoreCase("Y")) {
										xmlDoc = Util.queryI3InstallationDB("7002", "GetIsPointConnectedToInstanceServer", ht, "hsql");
										if (!builder.isConnected(xmlDoc)) {
											outDoc = builder.buildINIResponse(inDoc, null, null, 2137, true);
											FocalController.rLogger.finer("XMLManager.GUIManagement: No InformPoint is installed to sample the instance.");
											break;
										}
										xmlDoc = updateI3InstallationDB("7002","ConnectInstanceToAlerts","in_pu_instances_connections.xml", ht);
									}
									else {
										if (element.alert_status.equalsIgnoreCase("N")) {
											xmlDoc = updateI3InstallationDB("7002","DisconnectInstanceFromAlerts", "in_pu_instances_connections.xml", ht);
										}
									}
								}
								// Action for snmp
								if (snmpStatusNew != snmpStatusOld) {
									// An SNMP change also switches SNMP on or off for every metric
									// of the instance. When global SNMP is enabled, request 171 is
									// run, and its PssException is only logged.
									if (element.snmp_status.equalsIgnoreCase("Y")) {
										xmlDoc = updateI3InstallationDB("7002", "ConnectInstanceToSNMP", "in_pu_instances_connections.xml", ht);
										Nodes.enableSNMPtoAllMetrics(element.instance_id);
									} else {
										if (element.snmp_status.equalsIgnoreCase("N")) {
											xmlDoc = updateI3InstallationDB("7002", "DisconnectInstanceFromSNMP", "in_pu_instances_connections.xml", ht);
											Nodes.disableSNMPtoAllMetrics(element.instance_id);
										}
									}
									try {
										String isSNMPchecked = Util.getParam("snmp/", "run-snmp", "yes");
										if (isSNMPchecked.equalsIgnoreCase("yes")) {
											logic.handleRequest(171, element);
										}
									} catch (PssException snmpEx) {
										rLogger.finer("3585027: Internal Error while updating SNMP status settings in Alerts schema.");
									}
								}
								// The success response is built before the sync is sent, so a
								// failing sync is only logged and the GUI still sees success.
								outDoc = builder.buildINIResponse(inDoc, "UPDATE-INSTANCE-SETTINGS-RESPONSE", "~137", 0, false);

								ClientData data = null;
								try {
									String str = new String("<sync type=\"all\"></sync>");
									Document myXml = null;

									SAXBuilder dombuilder = new SAXBuilder();
									myXml = dombuilder.build(new ByteArrayInputStream(str.getBytes("UTF-8")));// convert string to XML document.

									// create client data wrapper for the request
									data = new ClientData(myXml);

									// formulate the request
									ClientRequestor requestor = new ClientRequestor("in-sync-all");
									// send and wait for reply
									data = requestor.sendAndReceive(data);
									rLogger.log(LogServices.CONFIG, "3585040");
								} catch (Exception syncEx) {
									rLogger.log(LogServices.WARNING, "3585041", syncEx);
								}

							} catch (PssException updateSettingsEx) {
								// Only a PssException produces the 138 response. Other exceptions
								// reach the generic catch of this method.
								outDoc = builder.buildINIResponse(inDoc, null, null, 138, true);
							}
							break;

						// General settings are returned as parallel name and value lists. Each
						// value is inserted at the same index as its name, so the pairs stay
						// aligned.
						case 7004: // build general settings response
							parameterNames = new ArrayList<String>();
							parameterValues = new ArrayList<String>();
							parameterNames.add(0, "HISTORICAL_TIME_PERIOD");
							// The historical time frame is held in milliseconds and reported in
							// hours. Example: 86400000 / 3600000 = 24.
							parameterValues.add(0, String.valueOf(Util.historicalTimeFrame / 3600000));

							parameterNames.add(1, "RECENT_TIME_PERIOD");
							parameterValues.add(1, String.valueOf(Util.recentTimeFrame));

							parameterNames.add(2, "MAX_ROWS_TO_RETRIEVE");
							parameterValues.add(2, String.valueOf(Util.maxRows));

							parameterNames.add(3, "WARNING_TIME_PERIOD");
							parameterValues.add(3, String.valueOf(Util.warningTimeFrame));

							parameterNames.add(4, "RUN_MAIL");
							String isGlobalMail = Util.getParam("mail/", "run-mail", "yes");
							if (isGlobalMail.equalsIgnoreCase("yes"))
								isGlobalMail = "true";
							else
								isGlobalMail = "false";
							parameterValues.add(4, isGlobalMail);

							parameterNames.add(5, "RUN_SNMP");
							String isGlobalSNMP = Util.getParam("snmp/", "run-snmp", "yes");

							if (isGlobalSNMP.equalsIgnoreCase("yes"))
								isGlobalSNMP = "true";
							else
								isGlobalSNMP = "false";
							parameterValues.add(5, isGlobalSNMP);

							// PULSE MOM Integration
							parameterNames.add(5, "RUN_MOM");
							// Inserting at index 5 pushes RUN_SNMP and its value to index 6, so
							// RUN_MOM sits at index 5 in both lists.
							boolean isGlobalMOM = Util.pulseRunMom;
							String isGlobalMOMStr;
							if (isGlobalMOM)
								isGlobalMOMStr = "true";
							else
								isGlobalMOMStr = "false";
							parameterValues.add(5, isGlobalMOMStr);

							outDoc = builder.buildINIResponse(inDoc,
									parameterNames, parameterValues, 0);
							break;


						case 7005: // update general settings in alerts schema
							try {
								// The hours from the GUI are stored as milliseconds and persisted
								// again as hours. Example: 24 * 60 * 60 * 1000 = 86400000.
								// Non-numeric input throws NumberFormatException, which reaches
								// the generic catch rather than giving the 147 response.
								Util.historicalTimeFrame = Long.parseLong(xmlReq.getAttribute("historical_time_period")) * 60 * 60 * 1000;
								Util.maxRows = Integer.parseInt(xmlReq.getAttribute("max_rows_to_retrieve"));
								Util.setParam("gui-settings/","historical-time-period",String.valueOf(Util.historicalTimeFrame / 3600000));
								Util.setParam("gui-settings/","max-rows-to-retrieve",String.valueOf(Util.maxRows));

								outDoc = builder.buildINIResponse(inDoc, "UPDATE-GENERAL-SETTINGS-RESPONSE", "~146", 0, false);
							} catch (PssException generalConfigEx) {
								outDoc = builder.buildINIResponse(inDoc, null,null, 147, true);
							}

							break;

						// Mail settings: run-mail yes or no is reported as true or false, together
						// with the mail server and sender address.
						case 7006: // build email settings response
							parameterNames = new ArrayList<String>();
							parameterValues = new ArrayList<String>();
							parameterNames.add(0, "RUN_MAIL");
							String isRunMail = Util.getParam("mail/", "run-mail", "yes");
							if (isRunMail.equalsIgnoreCase("yes"))
								isRunMail = "true";
							else
								isRunMail = "false";
							parameterValues.add(0, isRunMail);
							parameterNames.add(1, "MAIL_SERVER");
							parameterValues.add(1, Util.getExternalParam("registry/products/alerts/mail/","mail-server", ""));
							parameterNames.add(2, "EMAIL_FROM");
							parameterValues.add(2, Util.getParam("mail/", "from","alerts_manager@company.com"));
							outDoc = builder.buildINIResponse(inDoc,parameterNames, parameterValues, 0);
							break;

						// Only true, in any case, turns mail on. The flag is stored both in the
						// running Util fields and in the parameter store.
						case 7007: // update email settings in alerts schema
							try {
								String runMail = xmlReq.getAttribute("run_mail");
								if (runMail.equalsIgnoreCase("true")) {
									runMail = "yes";
									Util.pulseRunMail = true;
								} else {
									runMail = "no";
									Util.pulseRunMail = false;
								}
								Util.setParam("mail/", "run-mail", runMail);

								Util.mailServer = xmlReq.getAttribute("mail_server");
								Util.setExternalParam("registry/products/alerts/mail/","mail-server",Util.mailServer);

								Util.mailFrom = xmlReq.getAttribute("email_from");
								Util.setParam("mail/", "from", Util.mailFrom);

								outDoc = builder.buildINIResponse(inDoc,"UPDATE-EMAIL-SETTINGS-RESPONSE", "~148", 0, false);
							} catch (PssException generalConfigEx) {
								outDoc = builder.buildINIResponse(inDoc, null,null, 149, true);
							}
							break;

						// SNMP settings: the run flag plus the trap manager host, port and version
						// and the agent port and version, each with a default when unset.
						case 7008: // build SNMP settings response
							parameterNames = new ArrayList<String>();
							parameterValues = new ArrayList<String>();
							parameterNames.add(0, "RUN_SNMP");
							String isRunSNMP = Util.getParam("snmp/", "run-snmp", "yes");
							if (isRunSNMP.equalsIgnoreCase("yes"))
								isRunSNMP = "true";
							else
								isRunSNMP = "false";
							parameterValues.add(0, isRunSNMP);

							parameterNames.add(1, "SNMP_TRAP_HOST");
							parameterValues.add(1, Util.getExternalParam(
									"registry/products/alerts/snmp/snmp-traps/","manager-host",
									i3AlertsSNMPUtil.DEFAULT_SNMP_TRAP_MANAGER_HOST));
							parameterNames.add(2, "SNMP_TRAP_PORT");
							parameterValues.add(2, Util.getExternalParam(
									"registry/products/alerts/snmp/snmp-traps/","manager-port", "162"));
							parameterNames.add(3, "SNMP_TRAP_VERSION");
							parameterValues.add(3, Util.getExternalParam(
									"registry/products/alerts/snmp/snmp-traps/",
									"version", "2"));
							parameterNames.add(4, "SNMP_PORT");
							parameterValues.add(4, Util.getExternalParam(
									"registry/products/alerts/snmp/", "port",
									"161"));
							parameterNames.add(5, "SNMP_VERSION");
							parameterValues.add(5, Util.getExternalParam(
									"registry/products/alerts/snmp/",
									"version", "v2"));

							outDoc = builder.buildINIResponse(inDoc,
									parameterNames, parameterValues, 0);
							break;

						case 7009: // update snmp settings in alerts schema
							try {
								// The previous run flag is read before it is overwritten, so the
								// HSQL installation row can be replaced rather than inserted
								// twice.
								String oldRunSNMP = Util.getParam("snmp/","run-snmp", "yes");

								String runSNMP = xmlReq.getAttribute("run_snmp");
								if (runSNMP.equalsIgnoreCase("true"))
									runSNMP = "yes";
								else
									runSNMP = "no";
								Util.setParam("snmp/", "run-snmp", runSNMP);

								Util.setExternalParam(
										"registry/products/alerts/snmp/snmp-traps/",
										"manager-host", xmlReq.getAttribute("snmp_trap_host"));
								Util.setExternalParam(
										"registry/products/alerts/snmp/snmp-traps/",
										"manager-port", xmlReq.getAttribute("snmp_trap_port"));
								Util.setExternalParam(
										"registry/products/alerts/snmp/snmp-traps/",
										"version", xmlReq.getAttribute("snmp_trap_version"));
								Util.setExternalParam(
										"registry/products/alerts/snmp/", "port",xmlReq.getAttribute("snmp_port"));
								Util.setExternalParam(
										"registry/products/alerts/snmp/","version", xmlReq.getAttribute("snmp_version"));
								// The SNMP controller, when one exists, reloads the new settings.
								// A failure while refreshing is ignored.
								PulseSnmpController snmpController = PulseSnmpController.getPulseSnmpController(DataController.connectionPool);
								if (snmpController != null) {
									try {
										snmpController.refreshSettings();
									} catch (Exception e) {
									}
								}

								if (runSNMP.equalsIgnoreCase("yes")) {
									ht = new Hashtable<String, String>();
									// When SNMP is enabled, the installation row is keyed by the
									// next value of the HSQL sequence counter. If SNMP was already
									// on, the old row is deleted first and a new one inserted.
									ht.put("installation_id", String.valueOf(HsqldbSequence.getCounter()));
									if (oldRunSNMP.equalsIgnoreCase("yes"))
										xmlDoc = updateI3InstallationDB("7009", "DeleteSNMPInstallation",
												"in_pu_instances_connections.xml", ht);
									xmlDoc = updateI3InstallationDB("7009", "InsertSNMPInstallation",
											"in_pu_instances_connections.xml", ht);
								} else
									xmlDoc = updateI3InstallationDB("7009", "DeleteSNMPInstallation",
											"in_pu_instances_connections.xml", ht);

								outDoc = builder.buildINIResponse(inDoc,
										"UPDATE-SNMP-SETTINGS-RESPONSE", "~150",
										0, false);
								try {
									element.instance_id = "*"; // setting all
																// instances in
																// the snmp
																// status

									// getting Y/N status from the changed setting
									element.snmp_status = EnhancedString.upper(runSNMP.substring(0, 1));
									// The first letter of yes or no, upper-cased, gives Y or N. N
									// runs request 171 for all instances, and Y runs request 1.
									if (element.snmp_status
											.equalsIgnoreCase("N")) {

										// setting snmp_status to N in all instances
										logic.handleRequest(171, element);
									} else {
										// setting snmp_status to Y in all instances
										logic.handleRequest(1,
												element);

									}
								}// try
								catch (PssException snmpEx) {
									rLogger.finer("3585027: Internal Error while updating SNMP status settings in Alerts schema.");
								}// catch
							} // try
							catch (PssException generalConfigEx) {
								outDoc = builder.buildINIResponse(inDoc, null,
										null, 151, true);
							}// catch
							break;

						// PULSE MOM Integration
						case 7010: { // build MOM settings response
							// Reports whether MOM integration is on (Y or N), with the configured
							// server, user, domain and a status text chosen from the registration
							// status group.
							parameterNames = new ArrayList<String>();
							parameterValues = new ArrayList<String>();
							parameterNames.add(0, "RUN_MOM");

							boolean isRunMOM = Util.pulseRunMom;
							String isRunMomStr;
							if (isRunMOM)
								isRunMomStr = "Y";
							else
								isRunMomStr = "N";
							parameterValues.add(0, isRunMomStr);


							// Add MOM Configuration information to response XML
							// Also add the MOM status
							MomIntegrationManager momManager = LogicController.actionManager.getMim();
							MomConfig momConfig = momManager.getConfiguration();

							// Each name and value is inserted at index 1, so later entries push
							// earlier ones down. The final order is RUN_MOM, MOM_STATUS,
							// MOM_DOMAIN, MOM_USER_NAME, MOM_SERVER, with values moving in step.
							parameterNames.add(1, "MOM_SERVER");
							parameterValues.add(1, momConfig.getServerName());

							parameterNames.add(1, "MOM_USER_NAME");
							parameterValues.add(1, momConfig.getUserName());

							parameterNames.add(1, "MOM_DOMAIN");
							parameterValues.add(1, momConfig.getServerDomain());

							int status = momManager.getRegistrationStatus();
							parameterNames.add(1, "MOM_STATUS");


							// A status text is reported only while MOM is enabled and a
							// registration exists. Otherwise the status value is ~253.
							if (isRunMOM && status != MomStatus.MOM_NONE) {
								switch(MomStatus.getStatusGroup(status)) {
									case MomStatus.GROUP_CONNECTED:
										parameterValues.add(1, "~250");
										break;

									case MomStatus.GROUP_FAIL_COMMUNICATION:
										parameterValues.add(1, "~251");
										break;

									case MomStatus.GROUP_FAIL_CONFIGURATION:
										parameterValues.add(1, "~254");
										break;

									case MomStatus.GROUP_FAIL_GENERAL:
										parameterValues.add(1, "~252");
										break;

								}
							} else {
								parameterValues.add(1, "~253");
							}
							outDoc = builder.buildINIResponse(inDoc, parameterNames, parameterValues, 0);
							break;
						}

						// Enabling MOM registers a new configuration and maps the returned status
						// group to the reply. The run flag is persisted before registration is
						// attempted.
						case 7011: // update MOM settings in alerts schema
							try
							{
								String runMOM = xmlReq.getAttribute("run_mom");

								if (runMOM.equalsIgnoreCase("true")) {
									runMOM = "yes";
									Util.pulseRunMom = true;
									Util.setParam("mom/", "run-mom", runMOM);

									MomConfig momConfig = new MomConfig();
									momConfig.setServerName(xmlReq.getAttribute("mom_server"));
									momConfig.setUserName(xmlReq.getAttribute("mom_user_name"));
									String guiEncryptedPassword = xmlReq.getAttribute("mom_user_password");
									// The password arrives encrypted by the GUI. It is decrypted
									// and encrypted again for storage; if re-encryption fails, an
									// empty password is stored and the failure is logged.
									String clearText = new I3Encrypt().decrypt(guiEncryptedPassword);
									String momEncryptedPassword = "";
									try {
										momEncryptedPassword = new I3Encrypt().encrypt(clearText);
									} catch (InfraException ee) {
										rLogger.log(LogServices.CONFIG, "3590030", ee);
									}
									momConfig.setUserPassword(momEncryptedPassword);
									momConfig.setServerDomain(xmlReq.getAttribute("mom_domain"));

									MomIntegrationManager momManager = LogicController.actionManager.getMim();

									int momStatus = momManager.setRegistration(momConfig);

									switch(MomStatus.getStatusGroup(momStatus)) {
										case MomStatus.GROUP_CONNECTED:
											outDoc = builder.buildINIResponse(inDoc,
												"UPDATE-MOM-SETTINGS-RESPONSE", "~150", 0, false);
											break;

										case MomStatus.GROUP_FAIL_COMMUNICATION:
											outDoc = builder.buildINIResponse(inDoc,
												null, null, 2151, true);
											break;

										case MomStatus.GROUP_FAIL_CONFIGURATION:
											// Within the configuration-failure group, a duplicate
											// forwardee gives code 2150, an invalid password gives
											// 2153, and any other status gives 2152.
											if (momStatus == MomStatus.MOM_DUPLICATE_FORWARDEE)
												outDoc = builder.buildINIResponse(inDoc,
												null, null, 2150, true);
											else
												if (momStatus == MomStatus.MOM_INVALID_PASSWORD)
													outDoc = builder.buildINIResponse(inDoc,
												null, null, 2153, true);
												else
													outDoc = builder.buildINIResponse(inDoc,
												null, null, 2152, true);
											break;

										default:
											outDoc = builder.buildINIResponse(inDoc,
												null, null, 2152, true);
											break;
									}
								} else {
									// Disabling MOM needs no registration. The success response is
									// built and the flag is persisted.
									runMOM = "no";
									Util.pulseRunMom = false;
									outDoc = builder.buildINIResponse(inDoc,
												"UPDATE-MOM-SETTINGS-RESPONSE", "~150", 0, false);
									Util.setParam("mom/", "run-mom", runMOM);
								}
							}  catch(PssException generalConfigEx) {
									outDoc = builder.buildINIResponse(inDoc,
									null, null, 2152, true);
							}
						break;

						// Stores a complete MOM configuration taken directly from the request
						// without registering. Its port, status and timeout must be numeric, or
						// NumberFormatException reaches the generic catch.
						case 7012: // update MOM settings in alerts schema
							try {
								String runMOM = xmlReq.getAttribute("run_mom");

								if (runMOM.equalsIgnoreCase("true")) {
									runMOM = "yes";
									Util.pulseRunMom = true;
									Util.setParam("mom/", "run-mom", runMOM);

									MomConfig momConfig = new MomConfig();
									momConfig.setServerName(xmlReq.getAttribute("mom_server"));
									momConfig.setUserName(xmlReq.getAttribute("mom_user_name"));
									momConfig.setUserPassword(xmlReq.getAttribute("mom_user_password"));
									momConfig.setServerDomain(xmlReq.getAttribute("mom_domain"));
									momConfig.setForwardeeName(xmlReq.getAttribute("forwardee-name"));
									momConfig.setServerPort(Integer.parseInt(xmlReq.getAttribute("port")));
									momConfig.setStatus(Integer.parseInt(xmlReq.getAttribute("status")));
									momConfig.setGuid(xmlReq.getAttribute("guid"));
									momConfig.setRuleGuid(xmlReq.getAttribute("rule-guid"));
									momConfig.setRegistrationTimeout(Long.parseLong(xmlReq.getAttribute("registration-timeout")));


									MomIntegrationManager momManager = LogicController.actionManager.getMim();

									momManager.setConfiguration(momConfig);

									outDoc = builder.buildINIResponse(inDoc,
										"UPDATE-MOM-SETTINGS-RESPONSE", "~150", 0, false);
								} else {
									runMOM = "no";
									Util.pulseRunMom = false;
									outDoc = builder.buildINIResponse(inDoc,
										"UPDATE-MOM-SETTINGS-RESPONSE", "~150", 0, false);
									Util.setParam("mom/", "run-mom", runMOM);
								}
							}
							catch(PssException generalConfigEx) {
								outDoc = builder.buildINIResponse(inDoc, null, null, 2152, true);
							}
							break;

						// Only true, in any case, turns SCOM on. The flag is kept in Util and in
						// the parameter store.
						case 7014: // update SCOM settings in alerts schema
						 try{
        				String runScom = xmlReq.getAttribute("run_scom").toString();

        			  if(runScom.equalsIgnoreCase("true")){
                  runScom = "yes";
                  Util.pulseRunScom = true;
        			  }else{
        				  runScom = "no";
        				  Util.pulseRunScom = false;
        			  }
        			  Util.setParam("scom/","run-scom",runScom);
					    outDoc = builder.buildINIResponse(inDoc,"UPDATE-SCOM-SETTINGS-RESPONSE","150", 0, false);

						 }catch (PssException generalConfigEx){
						 outDoc = builder.buildINIResponse(inDoc, null, null, 149, true);
						 }
						 break;

						// Updates the status of one metric; the status text is stored upper-cased.
						case 7020: // requesting update of the status field for a specific metric
							try {
								element.instance_id = xmlReq
										.getAttribute("instance_id");
								element.node_id = xmlReq
										.getAttribute("node_id");
								element.indicator_id = xmlReq
										.getAttribute("indicator_id");
								element.status = EnhancedString.upper(xmlReq
										.getAttribute("status"));
								element.status_update_time = xmlReq
										.getAttribute("status_update_time");
								element.updating_user = xmlReq
										.getAttribute("updating_user");
								element.estimated_process_time = xmlReq
										.getAttribute("estimated_process_time");
								logic.handleRequest(requestId, element);
								outDoc = builder.buildINIResponse(inDoc,
										"UPDATE-STATUS-RESPONSE", "~152", 0,
										false);
							} catch (PssException updateStatusEx) {
								outDoc = builder.buildINIResponse(inDoc, null,
										null, 153, true);
							}
							break;

						// The HSQL query result is sent directly with putXml, bypassing the
						// finally block.
						case 70000:
							// requesting to get Sybase AppTiers
							NeedSendXml = false;
							xmlDoc = Util.queryI3InstallationDB("70000","GetSybaseAppTiers");
							clientData.putXml(xmlDoc); // sending the xml document to the response
							break;

						// Instance settings update without reading the old state. The SNMP switch
						// on the instance's metrics is applied from the new value every time, and
						// a sync is sent only when sync_needed is exactly true.
						case 70021: // update instance settings in alerts schema
							try {
								String syncNeeded;
								element.instance_id = xmlReq.getAttribute("instance_id");
								element.default_mail = xmlReq.getAttribute("default_mail");
								element.alert_status = xmlReq.getAttribute("is_alerts");
								element.snmp_status = xmlReq.getAttribute("is_snmp");
								syncNeeded = xmlReq.getAttribute("sync_needed");

								if (element.alert_status.equalsIgnoreCase("true"))
									element.alert_status = "Y";
								else
									element.alert_status = "N";

								if (element.snmp_status.equalsIgnoreCase("true"))
									element.snmp_status = "Y";
								else
									element.snmp_status = "N";

								logic.handleRequest(requestId, element);
								if (element.snmp_status.equalsIgnoreCase("Y"))
									Nodes.enableSNMPtoAllMetrics(element.instance_id);
								else {
									if (element.snmp_status.equalsIgnoreCase("N"))
										Nodes.disableSNMPtoAllMetrics(element.instance_id);
								}

								try {
									String isSNMPchecked = Util.getParam("snmp/","run-snmp", "yes");
									if (isSNMPchecked.equalsIgnoreCase("yes")) {
										logic.handleRequest(171, element);
									}
								}
								catch (PssException snmpEx) {
									rLogger.finer("3585027: Internal Error while updating SNMP status settings in Alerts schema.");
								}

								outDoc = builder.buildINIResponse(inDoc,"UPDATE-INSTANCE-SETTINGS-RESPONSE", "~137", 0, false);

								if (syncNeeded.equals("true")) {
									ClientData data = null;
									try {
										String str = new String("<sync type=\"all\"></sync>");
										Document myXml = null;

										SAXBuilder dombuilder = new SAXBuilder();
										myXml = dombuilder.build(new ByteArrayInputStream(str.getBytes("UTF-8")));

										data = new ClientData(myXml);
										ClientRequestor requestor = new ClientRequestor("in-sync-all");

										data = requestor.sendAndReceive(data);
										rLogger.log(LogServices.CONFIG, "3585040");
									}
									catch (Exception syncEx) {
										rLogger.log(LogServices.WARNING, "3585041", syncEx);
									}
								}

							}
							catch (PssException updateSettingsEx) {
								outDoc = builder.buildINIResponse(inDoc, null,
										null, 138, true);
							}
							break;

						// Same settings update as case 7009, without the HSQL installation row
						// changes.
						case 70091:// Updating SNMP settings in alerts shcema
							try {
								String oldRunSNMP = Util.getParam("snmp/","run-snmp", "yes");
								String runSNMP = xmlReq.getAttribute("run_snmp");
								if (runSNMP.equalsIgnoreCase("true"))
									runSNMP = "yes";
								else
									runSNMP = "no";
								Util.setParam("snmp/", "run-snmp", runSNMP);

								Util.setExternalParam("registry/products/alerts/snmp/snmp-traps/", "manager-host", xmlReq.getAttribute("snmp_trap_host"));
								Util.setExternalParam("registry/products/alerts/snmp/snmp-traps/", "manager-port", xmlReq.getAttribute("snmp_trap_port"));
								Util.setExternalParam("registry/products/alerts/snmp/snmp-traps/", "version", xmlReq.getAttribute("snmp_trap_version"));
								Util.setExternalParam("registry/products/alerts/snmp/", "port",xmlReq.getAttribute("snmp_port"));
								Util.setExternalParam("registry/products/alerts/snmp/", "version",xmlReq.getAttribute("snmp_version"));
								PulseSnmpController snmpController = PulseSnmpController.getPulseSnmpController(DataController.connectionPool);
								if (snmpController != null) {
									try {
										snmpController.refreshSettings();
									} catch (Exception e) {}
								}

								outDoc = builder.buildINIResponse(inDoc,"UPDATE-SNMP-SETTINGS-RESPONSE", "~150", 0, false);
								try {
									element.instance_id = "*";
									element.snmp_status = EnhancedString.upper(runSNMP.substring(0, 1));
									if (element.snmp_status.equalsIgnoreCase("N")) {
										logic.handleRequest(171, element);
									} else
										logic.handleRequest(1, element);
								}
								catch (PssException snmpEx) {
									rLogger.finer("3585027: Internal Error while updating SNMP status settings in Alerts schema.");
								}
							}
							catch (PssException generalConfigEx) {
								outDoc = builder.buildINIResponse(inDoc, null,null, 151, true);
							}
							break;

					} // end of switch
				} // end of for

			}
		}// end if

		catch (PssException e) {
			// Any PssException from a request resets the reply flag, so an error is always sent
			// even for cases that reply directly.
			logic.close(rs);
			NeedSendXml = true;
			// Code 21200 gives the system-error response 2115, whichever screen sent the request.
			if (e.InternalNumber == 21200) {
				// buidling response with System Error code
				outDoc = builder.buildINIResponse(inDoc, null, null, 2115, true);
			}
			else {
				// For property screens, errors 22003 and 22020 are passed through as response
				// codes and everything else becomes 187. Error 22020 is raised, for example, when
				// an exclude list exceeds 255 characters.
				if (propertiesScreen8) { // if the error correspond to properties screen where the error table is needed

					if (e.InternalNumber == 22003)
						outDoc = builder.buildINIResponse(inDoc, null, null, 22003, true);
					else if (e.InternalNumber == 22020) {
						outDoc = builder.buildINIResponse(inDoc, null, null, 22020, true);
					}
					else
						outDoc = builder.buildINIResponse(inDoc, null, null, 187, true);
					PssException.printException(21012, "xmlManager.GuiManagement.First", e, inDoc);
				} else { // if the error correspond to other screen where the error table is not needed

					// Other screens receive the exception's own error document, and only when
					// FinishBuild() returns false.
					if (!builder.FinishBuild())
						outDoc = e.xmlErr(inDoc);
				}
			}
		} // throw general exception (print error to out file/std.err)
		catch (Exception e) {
			// Unexpected exceptions are logged and, when FinishBuild() returns false, replaced by
			// an error document with code 21012.
			logic.close(rs);
			NeedSendXml = true;
			PssException.printException(21012, "xmlManager.GuiManagement.Second", e, inDoc);
			if (!builder.FinishBuild()) {
				outDoc = builder.xmlErr(21012, e, inDoc);
			}
		} finally {
			try {
				// putXml takes a JDOM Document, so the DOM reply is printed to text and re-parsed
				// with SAXBuilder before it is sent.
				if (NeedSendXml == true
						&& null != clientData) {
					StringWriter strBuff = new StringWriter();
					outDoc.print(new PrintWriter(strBuff));

					SAXBuilder dombuilder = new SAXBuilder();
					xmlDoc = dombuilder.build(new ByteArrayInputStream(strBuff.toString().getBytes("UTF-8")));// convert string to XML document
					clientData.putXml(xmlDoc); // sending the xml document to the response
					if (rLogger.finerActive())
						rLogger.finer("3585010: " + strBuff.toString());
				}
			}// try
			catch (Exception endE) {
				PssException.printException(1401, "xmlManager.GuiManagement",endE, inDoc);
			}// catch
		}// finally
	}// function

	/**
	 * Runs a test of each action type found as a child of the request: mail, program, SNMP, MOM
	 * and SCOM. It returns false only when the mail part fails or there is no mail server. Program
	 * and SNMP failures are logged, and MOM and SCOM calls are not wrapped in a try, so their
	 * exceptions propagate.
	 */
	private boolean handleTestAction(XMLElement xmlReq, Elements elements,
			RequestHandler logic) throws PssException {

		Node actionNode = null;
		actionNode = xmlReq.getChildrenByTagName("mail").item(0);

		if (null != actionNode) {
			try {
				actionNode = actionNode.getFirstChild();
				// Defaults used when the mail element omits a recipient or a message text.
				String to = "nobody";
				String msgText = "testing mail action";
				String subject = "Precise Inform Alerts Action Test Mail";
				String prmName;

				while (null != actionNode) {
					prmName = EnhancedString.lower(actionNode.getNodeName());
					if (prmName.equalsIgnoreCase("to")) {
						try {
							to = actionNode.getFirstChild().getNodeValue();
						} catch (NullPointerException npe) {
							// Trying to set the default mail
							Connection dcon = DataController.getConnection();
							// An empty <to> element has no text child. The resulting
							// NullPointerException falls back to the default mail address for the
							// current m_element, using a pooled connection that is freed
							// afterwards.
							to = logic.getDefaultMail(dcon, m_element);
							DataController.freeConnection(dcon);
						}
					}

					// A message element replaces the default text only when it has content.
					if (prmName.equalsIgnoreCase("message")
							&& actionNode.getFirstChild() != null)
						msgText = actionNode.getFirstChild().getNodeValue();
					actionNode = actionNode.getNextSibling();
				}

				// With both node and indicator ids known, the test mail goes through the metric's
				// own action handling. Otherwise it is sent directly through the global mail
				// settings.
				if (null != elements.node_id && null != elements.indicator_id) {
					try {
						ActionDefinition actionDefinition = new ActionDefinition(
								"MAIL", subject, msgText, to);
						actionDefinition.setAlertStatus("Test");

						Nodes.handleTestAction(elements, actionDefinition);
					} catch (Exception e) {
						rLogger.log(LogServices.WARNING, "3585011", new Object[] { to },e);
						return false;
					}

				} else {

					// Without a metric, the global mail server is required. An empty server name
					// logs a warning and returns false.
					String port = Util.mailPort;
					String host = Util.mailServer;
					String ssl = Util.mailSsl;

					if (host.equals("")) {
						rLogger.log(LogServices.WARNING, "3585012");
						return false;
					}

					// The text tells the recipient that the test ran for all instances.
					msgText += "\nThe testing mail action was activated as for 'all instances'. In order to see a specific metric values, " + "choose an instance in the 'metric tab' and perform the Test.";
					MailAction mailAction = new MailAction(msgText, "Test", to, subject, host, port, "Test", "Test", "Test", ssl);
					// The mail action is queued through the action manager with its second
					// argument set to true.
					LogicController.getActionManager().addAction(mailAction, true);
				}
			} catch (Exception e) {
				rLogger.log(LogServices.WARNING, "3585013", e);
				return false;
			}
		}

		actionNode = xmlReq.getChildrenByTagName("messagebox").item(0);

		// Program test: run_location instance runs the program as PP_PROGRAM, and any other
		// location as PF_PROGRAM. The default location is PULSE_FOCAL.
		actionNode = xmlReq.getChildrenByTagName("program").item(0);
		if (null != actionNode) {
			String runLocation = "PULSE_FOCAL";
			String path = "";
			String prmName;

			actionNode = actionNode.getFirstChild();
			while (null != actionNode) {
				prmName = EnhancedString.lower(actionNode.getNodeName());
				if (prmName.equalsIgnoreCase("run_location"))
					runLocation = actionNode.getFirstChild().getNodeValue();
				else if (prmName.equalsIgnoreCase("path"))
					path = actionNode.getFirstChild().getNodeValue();
				actionNode = actionNode.getNextSibling();
			}



			if (runLocation.equalsIgnoreCase("instance")) {
				try {
					ActionDefinition actionDefinition = new ActionDefinition(
							"PP_PROGRAM", "", path, "");
					Nodes.handleTestAction(elements, actionDefinition);
				} catch (Exception e) {

					rLogger.log(LogServices.WARNING, "3585014", new Object[] { path } ,e);
				}
			} else {
				try {
					ActionDefinition actionDefinition = new ActionDefinition(
							"PF_PROGRAM", "", path, "");

					Nodes.handleTestAction(elements, actionDefinition);
				} catch (Exception e) {

					rLogger.log(LogServices.WARNING, "3585015",new Object[] { path } ,e);

				}
			}
		}


		// SNMP test: a trap for the metric is sent only when an SNMP controller exists. A failure
		// is logged without affecting the result.
		actionNode = xmlReq.getChildrenByTagName("snmp").item(0);
		if (null != actionNode) {

			Metric metric = Nodes.getMetric(elements.node_id,
					elements.indicator_id);

			try {

				PulseSnmpController snmpController = PulseSnmpController.getPulseSnmpController(DataController.connectionPool);
				if (snmpController != null) {
					snmpController.pulseSendTrapTest(metric);
				}

			} catch (Exception e) {
				rLogger.log(LogServices.WARNING, "3590060");
			}// catch
		}// if



		// PULSE MOM Integration
		actionNode = xmlReq.getChildrenByTagName("mom").item(0);
		// MOM and SCOM tests run only while the matching integration flag is on. Otherwise a finer
		// message is logged.
		if (null != actionNode) {

			if (!Util.pulseRunMom) {
				if (rLogger.finerActive())
					rLogger.finer("3570033: User isn't integrated with MOM server. (see registry MOM permissions) ");
			} else {
				ActionDefinition momActionDefinition = new ActionDefinition("MOM", "", "", "");
				Nodes.handleTestAction(elements, momActionDefinition);
			}// else
		}// if

		// PULSE SCOM Integration
		actionNode = xmlReq.getChildrenByTagName("scom").item(0);
		if (null != actionNode) {
			if(!Util.pulseRunScom){
				if (rLogger.finerActive())
					rLogger.finer("3570033: User isn't integrated with SCOM server. Go to alerts general settings and integrate SCOM to alerts  ");

			}//if
			else{
			ActionDefinition scomActionDefinition = new ActionDefinition("SCOM", "", "", "");
			Nodes.handleTestAction(elements, scomActionDefinition);
			}//else
		}//first if

		// Reached when the mail part, if present, succeeded; the other parts do not change the
		// result.
		return true;
	}

	/*
	 * <root name="SCM"> <request id="2000"/> </root>
	 */
	private void ServiceManagement(AlertsXmlBuilder builder,
			XMLDocument outDoc, XMLDocument inDoc,
			ServerClassDataInterface clientData) {
		XMLElement xmlReq;
		int requestId = 0;
		// A single keep-alive request (2000) anywhere in the message suppresses the reply for the
		// whole message.
		boolean NeedSendXml = true;

		// metadata in outgoing xml
		outDoc.setVersion("1.0");
		// The response document gets an XML version and UTF-8 encoding before any content is
		// added.
		outDoc.setEncoding("UTF-8");

		// Find all <request> elements
		NodeList nlRequest = inDoc.getElementsByTagName("request");

		for (int i = 0; i <= nlRequest.getLength() - 1; i++) {
			xmlReq = (XMLElement) nlRequest.item(i);
			// There is no try around the loop, so a non-numeric id throws back into run(), which
			// writes the error reply.
			requestId = Integer.parseInt(xmlReq.getAttribute("id"));

			switch (requestId) {

				case 2000: // keep alive request
					NeedSendXml = false; // nothing is sent back
					break;

				case 3000: // get keep alive response
					boolean keepAlive = FocalController.getFocalKeepAlive();
					int errorCode = 0;
					// The keep-alive response carries 0 while the focal keep-alive check passes,
					// and 1 otherwise.
					if (keepAlive)
						errorCode = 0;
					else
						errorCode = 1;
					builder.getKeepAliveResponse(outDoc, errorCode);

					break;
			}// switch
		}// for

		try {
			// The reply is written as raw UTF-8 bytes, and write failures are logged under 1401.
			if (NeedSendXml == true
					&& null != clientData) {
				StringWriter strBuff = new StringWriter();
				outDoc.print(new PrintWriter(strBuff));
				clientData.getOutputStream().write(
						strBuff.toString().getBytes("UTF-8"));
			}
		} catch (Exception endE) {
			PssException.printException(1401, "xmlManager.", endE, inDoc);
		}
	}


	/**
	 * Answers request 900 with a fixed UTIL response written directly to the connection. Other ids
	 * are ignored, and exceptions are only logged.
	 */
	private void UtilManagement(XMLDocument inDoc,
			ServerClassDataInterface clientData) {
		XMLElement xmlReq;
		int requestId = 0;
		String mode;

		try {

			// Find all <request> elements
			NodeList nlRequest = inDoc.getElementsByTagName("request");

			// catch each request alone
			for (int i = 0; i <= nlRequest.getLength() - 1; i++) {
				xmlReq = (XMLElement) nlRequest.item(i);
				requestId = Integer.parseInt(xmlReq.getAttribute("id"));

				switch (requestId) {

					case 900:
						mode = xmlReq.getAttribute("mode");

						// A fixed reply: nothing in the request changes its content.
						String sxml = "<?xml version='1.0'?><root name='UTIL'><response id='900'/></root>";
						if (null != clientData)
							clientData.getOutputStream().write(
									sxml.getBytes("UTF-8"));


						break;
				}// switch
			}// for
		}// end try
		catch (Exception e) {
			PssException.printException(21012, "xmlManager.UtilManagement", e,
					inDoc);
		}
	}// function

	/*
	 * <root name='SITEMAP-GUI'> <request id='151'/> </root>
	 */
	private void SitemapManagement(RequestHandler logic, XMLDocument outDoc,
			XMLDocument inDoc, Elements element,
			ServerClassDataInterface clientData) {
		boolean NeedSendXml = true; // default - need to send xml
		int requestId = 0;

		try {

			// if the sitemap handler is down - send back the unchanged document
			if (!FocalController.getHandleSiteMapStatus()) {
				// While sitemap handling is off, the empty response document is sent back
				// unchanged.
				NeedSendXml = true;
			} else {
				// Find all <request> elements
				NodeList nlRequest = inDoc.getElementsByTagName("request");

				// catch each request alone
				for (int i = 0; i <= nlRequest.getLength() - 1; i++) {
					XMLElement xmlReq = (XMLElement) nlRequest.item(i);
					requestId = Integer.parseInt(xmlReq.getAttribute("id"));
					switch (requestId) {
						// Case 15 fills the request document itself. Each environment gets alerts
						// data under its app tiers, then the document is sent back with the status
						// appended.
						case 15: {
							// populate the enterprise XML
							NodeList EnvList = inDoc
									.getElementsByTagName("environment");
							for (int j = 0; j <= EnvList.getLength() - 1; j++) {
								XMLElement xmlEnv = (XMLElement) EnvList
										.item(j);
								// The environment id is read from the ENV_ID child and stored on
								// the shared element before that environment's rows are queried.
								element.environment_id = getStringByName(xmlEnv, "ENV_ID");

								// populate an Enviroment
								SiteMapResponse(requestId, xmlEnv, inDoc,
										element);

								// OUT document is IN document since the function
								// adds data
								// into the OUT Xml
							}

							// send the i3 status
							outDoc = inDoc;

							// Status is appended with request id 151 and the sitemap flag set,
							// into the enriched request document.
							i3StatusResponse(151, logic, outDoc, element, true);
							break;
						}

						// Alone, case 151 writes the status into the separate empty response
						// document, with the sitemap flag off.
						case 151: {

							// send the i3 status
							// if not running the case 15 response alone, must
							// add the OUT document
							// otherwise the OUT Xml is actually IN Xml+new data
							// filled to the IN Xml
							i3StatusResponse(requestId, logic, outDoc, element,
									false);
							break;
						}

					}

				}
			}

		}
		// throw pss exception (print error to out file/std.err)
		catch (PssException e) {
			// A PssException is logged and outDoc becomes its error document, which the finally
			// block sends. Other exception types are not caught here.
			PssException.printException(21012,
					"xmlManager.SitemapManagement", e, inDoc);
			outDoc = e.xmlErr(inDoc);
		} finally {
			try {
				if (NeedSendXml == true
						&& null != clientData) {
					StringWriter strBuff = new StringWriter();
					outDoc.print(new PrintWriter(strBuff));
					clientData.getOutputStream().write(
							strBuff.toString().getBytes("UTF-8"));
					if (rLogger.finerActive())
						rLogger.finer("3585016: " + strBuff.toString());
				}
			} catch (Exception endE) {
				PssException.printException(1401,
						"xmlManager.SiteMapManagement", endE, inDoc);
			}
		} // fin
	}

	/**
	 * Runs the status query for requestId and lets m_builder write the result into outDoc in
	 * place. Any failure is logged and rethrown as PssException 21012, which SitemapManagement
	 * turns into an error reply.
	 */
	private void i3StatusResponse(int requestId, RequestHandler logic,
			XMLDocument outDoc, Elements element, boolean isSitemap)
			throws PssException {

		try {
			ResultSet rs = logic.handleRequest(requestId, element);

			// i3Status response
			m_builder.i3Status(outDoc, rs, requestId, isSitemap);

			logic.close(rs);
		} catch (Exception e) {
			rLogger
					.finer("3585017: Internal Error in method XMLManager.i3StatusResponse");
			throw new PssException(21012, "xmlmanager.i3StatusResponse",
					"Internal Error in method XMLManager.i3StatusResponse");
		}
	}

	/**
	 * Appends an <alerts> element to each <app-tier> of one environment element, with one child
	 * per result row naming the group (status, activity, service or trending). The row's alert
	 * value is the text and its count is the num_of_instances attribute. Rows must arrive grouped
	 * by apptier_id; a tier that appears again later gets a second alerts element.
	 */
	private void SiteMapResponse(int requestId, XMLElement envOutDoc,
			XMLDocument outDoc, Elements element) throws PssException {
		ResultSet appRs = null;
		ResultSet OSRs = null;
		// Group ids in the group_id column mapped to child element names. Ids 1, 2, 4 and 5 are
		// named; there is no case for 3.
		final int STATUS_SET = 1;
		final int ACTIVITY_SET = 2;
		final int SERVICE_SET = 4;
		final int TRENDING_SET = 5;
		XMLElement xmlApp = null, xmlNodes;
		boolean appFound = false;
		String setCaption = "empty-set";

		String setAlertCnt, newDbAppID, setStatus, xmlAppTech, xmlAppID;
		int i, appIndex, setID;

		try {
			// populate an Enviroment
			appRs = m_logic.handleRequest(requestId, element);

			// Find all <app-tier> elements
			NodeList appList = envOutDoc.getElementsByTagName("app-tier");

			// A null or empty result set adds nothing. An empty one is only logged at finer level.
			if (appRs != null) {
				if (appRs.next()) {
					// for each apptier row within this environment retrieve the
					// ID
					boolean MoreApp = true;
					// The outer loop handles one app tier per pass; the inner loop consumes its
					// consecutive rows.
					do {

						String dbAppID = appRs.getString(appRs
								.findColumn("apptier_id"));

						// search the pointer of the reslut ID in the OUT
						// document
						appFound = false;
						appIndex = -1;
						// Looks up the tier in the environment's <app-tier> children by their
						// APPTIER_ID text, ignoring case.
						for (i = 0; i <= appList.getLength() - 1; i++) {
							xmlApp = (XMLElement) appList.item(i);
							xmlAppID = getStringByName(xmlApp, "APPTIER_ID");
							if (xmlAppID.equalsIgnoreCase(dbAppID)) {
								appFound = true;
								appIndex = i;
								break;
							}
						}

						// stop if apptier not in outxml
						if (!appFound) {
							// A tier id missing from the document is logged and ends processing of
							// the whole environment, skipping any remaining rows.
							rLogger.log(LogServices.INFO, "3585018",	new Object[] { element.environment_id, dbAppID });
							return;
						}

						// add an alerts element to each app
						xmlNodes = (XMLElement) outDoc.createElement("alerts");
						// The new alerts element is attached to the matched tier before its set
						// children are added.
						appList.item(appIndex).appendChild(xmlNodes);

						// for each app set
						do {

							xmlAppTech = getStringByName(xmlApp,
									"APPTIER_TECHNOLOGY");

							// Example: a row with group_id 2 and cnt_ince 4 adds <activity
							// num_of_instances="4"> holding that row's alert text.
							setID = appRs.getInt(appRs.findColumn("group_id"));
							setStatus = appRs.getString(appRs
									.findColumn("alert"));
							setAlertCnt = appRs.getString(appRs
									.findColumn("cnt_ince"));


							// find the set caption
							switch (setID) {
								case STATUS_SET:
									setCaption = "status";
									break;
								case ACTIVITY_SET:
									setCaption = "activity";
									break;
								case SERVICE_SET:
									setCaption = "service";
									break;
								case TRENDING_SET:
									setCaption = "trending";
									break;
							}

							// create the set node
							XMLElement xmlNode = (XMLElement) outDoc.createElement(setCaption);

							// set set elements
							if (setStatus != null)
								xmlNode.appendChild(outDoc.createTextNode(setStatus));
							if (setAlertCnt != null)
								xmlNode.setAttribute("num_of_instances", setAlertCnt);

							xmlNodes.appendChild(xmlNode);
							// Caption and row values are cleared after each row before the next
							// one is read.
							setCaption = "";
							setID = 0;
							setStatus = "";
							setAlertCnt = "";

							if (xmlAppTech.equalsIgnoreCase("OS")
									|| xmlAppTech.equalsIgnoreCase("ST")) {

							}

							// When rows run out, the sentinel 0 stands in for the next tier id.
							// This ends the inner loop for any tier id other than 0, and MoreApp
							// false ends the outer one.
							if (appRs.next()) {
								newDbAppID = appRs.getString(appRs.findColumn("apptier_id"));
								MoreApp = true;
							} else {
								newDbAppID = "0";
								MoreApp = false;
							}
						} while (newDbAppID.compareTo(dbAppID) == 0);

					} while (MoreApp);
				} else {
					if (rLogger.finerActive())
						rLogger.finer("3585019: Alerts/InformFocal does not have any data for environment: "+ element.environment_id);
				}
			}
			m_logic.close(appRs);

		} catch (Exception e) {
			// Any failure, including a missing column, is logged and rethrown as PssException
			// 21012. The finally block still closes both result sets.
			PssException.printException(21012, "xmlManager.SitemapResponse", e);
			throw new PssException(21012, "xmlmanager.SiteMapResponse",
					"Internal Error in method XMLManager.SiteMapResponse");
		} finally {
			try {
				m_logic.close(appRs);
				m_logic.close(OSRs);
			} catch (Exception e) {
				if (rLogger.finerActive())
					rLogger.finer("3585020:Error :" + e.getMessage(), e);

			}

		}
	}

	/*
	 * Function will return an XML element by its name out of a parsed document. doc is the parsed document. vFindElementName is the xml element that
	 * you are searching for.
	 *
	 * NOTE - this method does not include finestActive() section in order to keep the trace of the "main flow" of the program unpolluted
	 */
	private XMLElement getElementByName(XMLDocument doc, String vFindElementName) {
		// set an array of nodes with the tag name of the element
		NodeList nl = doc.getElementsByTagName(vFindElementName);
		// Returns the first matching element anywhere in the document, or null when there is none.
		// Callers read attributes from the result directly.
		return (XMLElement) nl.item(0);
	}

	/*
	 * Function will return the text of the first element with the given name inside xmlIn. vFindElementName is the xml node that you are searching for.
	 */
	private String getStringByName(XMLElement xmlIn, String vFindElementName) {
		// Returns the value of the first child node of the first descendant element with this tag.
		// A missing element throws inside the try and yields an empty string, as does an element
		// with no children. Example: <explanation>High load</explanation> gives "High load".
		try {
			// set an array of nodes with the tag name of the element
			NodeList nl = xmlIn.getElementsByTagName(vFindElementName);

			// if no text was entered in the tag - return a empty string and not
			// null
			if (nl.item(0).getFirstChild() == null) {
				return "";
			} else {
				return nl.item(0).getFirstChild().getNodeValue();
			}
		} catch (Exception e) {
			if (rLogger.finestActive())
				rLogger.finest("3585021: Error :" + e.getMessage(), e);

			return "";
		}
	}

	/*
	 * Function returns the value of an attribute of an element. doc is the parsed document, vFindElementName is the element name and vFindAttribName is
	 * the attribute name. return value is the value of the attribute. <element Name><attribut Name> <-- vFindAttribName="xxxx"<-- vFindElementName
	 */
	private String getElementAttributeValue(XMLDocument doc,
			String vFindElementName, String vFindAttribName) {
		// set an array of nodes with the tag name "*" - all tags
		NodeList nl = doc.getElementsByTagName("*");
		// Walks every element in document order and returns the attribute of the first one whose
		// name equals the requested name, or contains a colon and ends with it. Example: ns:root
		// matches root. An empty string is returned when nothing matches.
		XMLElement e = null;

		// run on all nodes
		for (int j = 0; j < nl.getLength(); j++) {
			// set node pointer to element
			e = (XMLElement) nl.item(j);

			// the element in the xml may be in the following format
			// <name space name>:<element name>
			// check if the element tag name contains the requested name
			if ((e.getNodeName().compareTo(vFindElementName) == 0)
					|| ((e.getNodeName().endsWith(vFindElementName)) && (e
							.getNodeName().indexOf(":") != -1))) {
				// getting the value of the attribute
				return e.getAttribute(vFindAttribName);
			}
		}

		// if not found return empty string
		return "";
	}

	/*
	 * Reads the changed tabs of an update request into the element.
	 */
	private int parseUpdateXml(Elements element, XMLDocument inDoc) throws PssException {
		// Reads each <tab> of an update request into element. It sets a changed flag per tab and
		// fills only the fields present in that tab. Failures are rethrown as PssException: 22020
		// is kept as is, and everything else becomes 22014.
		try {
			NodeList nlUpdateTab = inDoc.getElementsByTagName("tab");
			XMLElement rowi;

			for (int iUpdate = 0; iUpdate < nlUpdateTab.getLength(); iUpdate++) {
				XMLElement xmlUpdate = (XMLElement) nlUpdateTab.item(iUpdate);

				// Metric tab
				if (xmlUpdate.getAttribute("name").equalsIgnoreCase("metric")) {
					// A metric tab always marks the metric changed. Program-based fields are read
					// only when sample_using is program, which also sets isUdfChanged.
					element.isMetricChanged = true;
					// program based metric information
					if (xmlUpdate.getElementsByTagName("sample_using").item(0) != null &&
						getStringByName(xmlUpdate, "sample_using").equalsIgnoreCase("program")) {
						element.isUdfChanged = true;

						if (xmlUpdate.getElementsByTagName("indicator_name").item(0) != null)
							element.indicator_name = getStringByName(xmlUpdate, "indicator_name");
						if (xmlUpdate.getElementsByTagName("explanation").item(0) != null)
							element.explanation = getStringByName(xmlUpdate, "explanation");
						if (xmlUpdate.getElementsByTagName("data_source").item(0) != null)
							element.data_source = EnhancedString.upper(getStringByName(xmlUpdate, "data_source"));
						if (xmlUpdate.getElementsByTagName("program").item(0) != null)
							element.api  = getStringByName(xmlUpdate, "program");
						if (xmlUpdate.getElementsByTagName("is_list").item(0) != null)
							element.is_list = getStringByName(xmlUpdate, "is_list");
						if (xmlUpdate.getElementsByTagName("reversed_threshold").item(0) != null) {
							element.reversed_threshold = getStringByName(xmlUpdate, "reversed_threshold");
							if (element.reversed_threshold.equals("true"))
								element.reversed_threshold = "Y";
							else if (element.reversed_threshold.equals("false"))
								element.reversed_threshold = "N";
						}
					}
				}

				// description tab:
				if (xmlUpdate.getAttribute("name").equalsIgnoreCase(
						"description")) {
					// A description tab can change only the explanation.
					element.isMetricChanged = true;
					if (xmlUpdate.getElementsByTagName("explanation").item(0) != null)
						element.explanation = getStringByName(xmlUpdate, "explanation");
				}

				// Sampling tab
				if (xmlUpdate.getAttribute("name").equalsIgnoreCase("sampling")){
					// Sampling tab fields are copied only for the tags present, leaving other
					// sampling values untouched.
					element.isSampleChanged = true;

					if (xmlUpdate.getElementsByTagName("is_important").item(0) != null)
						element.is_important = getStringByName(xmlUpdate,"is_important");
					if (xmlUpdate.getElementsByTagName("is_enabled").item(0) != null)
						element.is_enabled = getStringByName(xmlUpdate, "is_enabled");
					if (xmlUpdate.getElementsByTagName("ignore_planned_downtime").item(0) != null)
						element.ignore_planned_downtime = getStringByName(xmlUpdate, "ignore_planned_downtime");
					if (xmlUpdate.getElementsByTagName("timing_base").item(0) != null)
						element.timing_base = getStringByName(xmlUpdate, "timing_base");
					if (xmlUpdate.getElementsByTagName("sample_rate").item(0) != null)
						element.sampling_rate = getStringByName(xmlUpdate, "sample_rate");
					if (xmlUpdate.getElementsByTagName("sample_period").item(0) != null)
						element.sampling_period = getStringByName(xmlUpdate,	"sample_period");
				}

				// Activity tab
				if (xmlUpdate.getAttribute("name").equalsIgnoreCase("activity")) {
					element.isActivityChanged = true;
					if (xmlUpdate.getElementsByTagName("is_enabled").item(0) != null)
						element.is_enabled = getStringByName(xmlUpdate, "is_enabled");
					// An activity tab always sets is_important to false, whether or not it carries
					// is_enabled.
					element.is_important = "false";
				}

				// Thresholds tab:
				else if (xmlUpdate.getAttribute("name").equalsIgnoreCase("thresholds")) {
					// Thresholds read through getStringByName become an empty string when the tag
					// is absent, so min_value_to_sample, for example, ends up empty rather than
					// unchanged.
					element.isThresholdsChanged = true;

					if (xmlUpdate.getElementsByTagName("min_value_to_sample") != null)
						element.min_value_to_sample = getStringByName(xmlUpdate, "min_value_to_sample");
					// The GUI's N/A for the minimum sample value is stored as 0.
					if (element.min_value_to_sample.equals("N/A"))
						element.min_value_to_sample = "0";

					// The kind of threshold table decides the parser: focals, licenses, agents or
					// parent metrics. Without any of these tables, the plain warning, severe,
					// include and exclude values are read.
					if (xmlUpdate.getElementsByTagName("focals-thresholds").item(0) != null) {
						parseFocalsThresholds(element, xmlUpdate, inDoc);
					} else if (xmlUpdate.getElementsByTagName("licenses-thresholds").item(0) != null) {
						parseLicensesThresholds(element, xmlUpdate, inDoc);
						if (xmlUpdate.getElementsByTagName("severe_threshold") != null)
							element.critical_threshold = getStringByName(xmlUpdate, "severe_threshold");
						if (xmlUpdate.getElementsByTagName("warning_threshold") != null)
							element.warning_threshold = getStringByName(xmlUpdate, "warning_threshold");
					} else if (xmlUpdate.getElementsByTagName("agents-thresholds").item(0) != null) {
						parseAgentsThresholds(element, xmlUpdate, inDoc);
					} else if (xmlUpdate.getElementsByTagName("parent_metric_table").item(0) != null) {

						// Each row of the parent metric table becomes a Parent entry with its own
						// thresholds, enabled flag and include and exclude lists.
						NodeList rowsParentList = xmlUpdate.getElementsByTagName("rows");
						XMLElement rowsParent = (XMLElement) rowsParentList.item(0);
						NodeList nlParent = rowsParent.getElementsByTagName("row");
						for (int iParent = 0; iParent < nlParent.getLength(); iParent++) {
							XMLElement xmlParent = (XMLElement) nlParent.item(iParent);

							String id = getStringByName(xmlParent, "INDICATOR_ID");
							String warningT = getStringByName(xmlParent, "WARNING_THRESHOLD");
							String criticalT = getStringByName(xmlParent, "CRITICAL_THRESHOLD");
							String enabled = getStringByName(xmlParent, "IS_ENABLED");

							// Inverting the IS_ENABLED field in order to fit the internal representation of the query
							if (enabled.equals("10")) {
								enabled = "N";
							} else {
								enabled = "Y";
							}
							String include_list = getStringByName(xmlParent, "INCLUDE_LIST");
							String exclude_list = getStringByName(xmlParent, "EXCLUDE_LIST");

							element.parent.addElement(element.new Parent(id, warningT, criticalT, enabled, include_list, exclude_list));
						}// for set the parentxml
					} else { // if the update is for simple metric
						if (xmlUpdate.getElementsByTagName("warning_threshold") != null)
							element.warning_threshold = getStringByName(xmlUpdate, "warning_threshold");
						if (xmlUpdate.getElementsByTagName("severe_threshold") != null)
							element.critical_threshold = getStringByName(xmlUpdate, "severe_threshold");
						if (xmlUpdate.getElementsByTagName("include_list") != null)
							element.include_list = getStringByName(xmlUpdate, "include_list");
						if (xmlUpdate.getElementsByTagName("exclude_list") != null)
							element.exclude_list = getStringByName(xmlUpdate, "exclude_list");

					}
				}

				/*
				 * Actions Tab
				 */
				else if (xmlUpdate.getAttribute("name").equalsIgnoreCase("actions")) {
					// One action type per tab. Each row of the tab's first table becomes an
					// ActionDefinition carrying that row's alert status and lasting value.
					element.isActionsChanged = true;

					// getting the action type
					String actionType = getStringByName(xmlUpdate, "action-type");
					element.action_type = actionType;

					NodeList tables = xmlUpdate.getElementsByTagName("table");
					XMLElement table = (XMLElement) tables.item(0);

					NodeList rowsParentList = table.getElementsByTagName("rows");
					XMLElement rowsParent = (XMLElement) rowsParentList.item(0);

					NodeList rows = rowsParent.getElementsByTagName("row");

					// Mail action definition handling
					if (actionType.equals("MAIL")) {
						// A mail row keeps its TEXT as the message and its PARAMETERS as the
						// recipient.
						for (int iRow = 0; iRow < rows.getLength(); iRow++) {
							rowi = (XMLElement) rows.item(iRow);
							String alert_status = getStringByName(rowi, "ALERT_STATUS");
							String lasting = getStringByName(rowi, "LASTING");
							String message = getStringByName(rowi, "TEXT");
							String to = getStringByName(rowi, "PARAMETERS");

							ActionDefinition actionDef = new ActionDefinition("MAIL", lasting, message, to);
							actionDef.setAlertStatus(alert_status);
							element.action.addElement(actionDef);

						}
					}

					// handling message box actions
					else if (actionType.equals("MSGBOX")) {
						// A message box row keeps only its text.
						for (int iRow = 0; iRow < rows.getLength(); iRow++) {
							rowi = (XMLElement) rows.item(iRow);
							String alert_status = getStringByName(rowi, "ALERT_STATUS");
							String lasting = getStringByName(rowi, "LASTING");
							String message = getStringByName(rowi, "TEXT");

							ActionDefinition actionDefinition = new ActionDefinition("MSGBOX", lasting, message, "");
							actionDefinition.setAlertStatus(alert_status);
							element.action.addElement(actionDefinition);
						}
					}

					// handling program actions
					else if (actionType.equals("%PROGRAM%")) {
						for (int iRow = 0; iRow < rows.getLength(); iRow++) {
							rowi = (XMLElement) rows.item(iRow);
							String run_location = getStringByName(rowi,"ACTION_TYPE");
							String alert_status = getStringByName(rowi,"ALERT_STATUS");
							String lasting = getStringByName(rowi, "LASTING");
							String path = getStringByName(rowi, "TEXT");
							// A program row with ACTION_TYPE 2 becomes PP_PROGRAM, and any other
							// value becomes PF_PROGRAM; TEXT holds the program path.
							if (run_location.equalsIgnoreCase("2")) {
								run_location = "PP_PROGRAM";
							} else {
								run_location = "PF_PROGRAM";
							}
							ActionDefinition actionDefinition = new ActionDefinition(run_location, lasting, path, "");
							actionDefinition.setAlertStatus(alert_status);
							element.action.addElement(actionDefinition);
						}
					}

					// handling SNMP, MOM and SCOM actions
					else {
						// Any action type other than the ones above is treated as SNMP, MOM or,
						// for every remaining type, SCOM. These carry no text or recipient.
						for (int iRow = 0; iRow < rows.getLength(); iRow++) {
							rowi = (XMLElement) rows.item(iRow);
							String alert_status = getStringByName(rowi, "ALERT_STATUS");
							String lasting = getStringByName(rowi, "LASTING");
							ActionDefinition actionDefinition = null;
							if (actionType.equals("SNMP")) {
								actionDefinition = new ActionDefinition("SNMP",	lasting, "", "");
							} else if (actionType.equals("MOM")) {
								actionDefinition = new ActionDefinition("MOM",lasting, "", "");
							} else {
								actionDefinition = new ActionDefinition("SCOM", lasting, "", "");
							}
							actionDefinition.setAlertStatus(alert_status);
							element.action.addElement(actionDefinition);
						}



					}
				}
			}
		} catch (Exception e) {
			// Keeps the 22020 code, which marks an over-long exclude list, so GuiManagement can
			// report it as its own response code.
			if (e instanceof PssException) {
				PssException new_e = (PssException) e;
				if (new_e.InternalNumber == 22020) {
					throw new PssException(22020,"xmlManager.parseUpdateXml", e);
				}
			}
			throw new PssException(22014, "xmlManager.parseUpdateXml", e);
		}
		// The return value is always 1 and carries no status.
		return 1;
	}

	/*
	 * Builds the exclude list out of the PRODUCT_CODE of each row, separated by ';'.
	 */
	public void parseFocalsThresholds(Elements element, XMLElement xmlUpdate, XMLDocument inDoc) throws PssException{
		// Focal thresholds are fixed at warning 1 and critical 2. The exclude list joins each
		// row's PRODUCT_CODE with semicolons. Example: codes A and B give "A;B", and a row without
		// the tag adds an empty entry, as in "A;;B".
		element.warning_threshold = "1";
		element.critical_threshold = "2";
		StringBuffer excludeString = new StringBuffer();

		NodeList rowsParentList = xmlUpdate.getElementsByTagName("rows");
		XMLElement rowsParent = (XMLElement) rowsParentList.item(0);
		NodeList rows = rowsParent.getElementsByTagName("row");
		for (int iRow = 0; iRow < rows.getLength(); iRow++) {
			XMLElement rowi = (XMLElement) rows.item(iRow);

			String productCode = getStringByName(rowi, "PRODUCT_CODE");

			if (productCode!=null){
				excludeString.append(productCode);
				excludeString.append(';');
			}

		}
		// Removes the trailing semicolon; an empty table leaves an empty list.
		if (excludeString.length()!=0) {
			excludeString.deleteCharAt(excludeString.length() - 1);
		}
		element.exclude_list = excludeString.toString();

		// Lists over 255 characters are rejected with 22020 before the request document is
		// touched.
		if (element.exclude_list.length() > 255 ){
			throw new PssException(22020, "xmlManager.parseAgentsThresholds", "Exclude list to long");
		}

		// The computed list is also appended to the tab in the request document, so the document
		// later forwarded to points carries it.
		addElement(element,xmlUpdate,inDoc,"exclude_list",element.exclude_list);
	}

	/*
	 * Builds the exclude list out of PRODUCT_CODE||INSTALLATION_CODE of each row, separated by ';'.
	 */
	public void parseLicensesThresholds(Elements element, XMLElement xmlUpdate, XMLDocument inDoc) throws PssException {
		// Joins PRODUCT_CODE||INSTALLATION_CODE pairs with semicolons. Example: rows (P1, I1) and
		// (P2, I2) give "P1||I1;P2||I2". Thresholds are left to the caller, which reads them after
		// this returns.
		StringBuffer excludeString = new StringBuffer();

		NodeList rowsParentList = xmlUpdate.getElementsByTagName("rows");
		XMLElement rowsParent = (XMLElement) rowsParentList.item(0);
		NodeList rows = rowsParent.getElementsByTagName("row");
		for (int iRow = 0; iRow < rows.getLength(); iRow++) {
			XMLElement rowi = (XMLElement) rows.item(iRow);

			String productCode = getStringByName(rowi, "PRODUCT_CODE");
			String installationCode =  getStringByName(rowi, "INSTALLATION_CODE");
			if (productCode != null && installationCode != null) {
				excludeString.append(productCode);
				excludeString.append("||");
				excludeString.append(installationCode);
				excludeString.append(';');
			}
		}
		if (excludeString.length()!=0) {//if not trivial
			excludeString.deleteCharAt(excludeString.length() - 1);//deleting the last ';'
		}

		element.exclude_list = excludeString.toString();

		// Same 255-character limit and error code as the focal list.
		if (element.exclude_list.length() > 255) {
			throw new PssException(22020, "xmlManager.parseAgentsThresholds","Exclude list to long");
		}

		addElement(element, xmlUpdate, inDoc, "exclude_list",element.exclude_list);
	}

	/*
	 * Builds the exclude list out of the INSTALLATION_CODE of each row, followed by the
	 * server and instance exclude lists, joined with the exclude delimiter.
	 */
	public void parseAgentsThresholds(Elements element, XMLElement xmlUpdate,	XMLDocument inDoc) throws PssException {
		// Agent thresholds are fixed at warning 1 and critical 2. Installation codes are joined
		// with semicolons before the server and instance lists are appended.
		element.warning_threshold = "1";
		element.critical_threshold = "2";
		StringBuffer excludeString = new StringBuffer();

		NodeList rowsParentList = xmlUpdate.getElementsByTagName("rows");
		XMLElement rowsParent = (XMLElement) rowsParentList.item(0);
		NodeList rows = rowsParent.getElementsByTagName("row");

		for (int iRow = 0; iRow < rows.getLength(); iRow++) {
			XMLElement rowi = (XMLElement) rows.item(iRow);

			String installationCode = getStringByName(rowi, "INSTALLATION_CODE");

			if (installationCode!=null){
				excludeString.append(installationCode);
				excludeString.append(';');
			}

		}
		if (excludeString.length()!=0) {
			excludeString.deleteCharAt(excludeString.length() - 1);
		}

		String serversExcludeList = getStringByName(xmlUpdate, "server-exclude-list");
		String instancesExcludeList = getStringByName(xmlUpdate,"instance-exclude-list");

		// The three parts are always joined by the delimiter, even when empty. Example: codes X
		// and Y with server list s and no instances give "X;Y" + d + "s" + d, where d is
		// excludeDelimiter.
		element.exclude_list = excludeString.toString()+excludeDelimiter
				+ serversExcludeList+excludeDelimiter
				+ instancesExcludeList;

		// The 255-character limit counts the delimiters as well.
		if (element.exclude_list.length() > 255){
			throw new PssException(22020, "xmlManager.parseAgentsThresholds", "Exclude list to long");
		}

		addElement(element,xmlUpdate,inDoc,"exclude_list",element.exclude_list);
	}

	/**
	 * Appends <elName>elValue</elName> as a new child of the tab element in the request document.
	 */
	private void addElement(Elements element, XMLElement xmlUpdate,	XMLDocument inDoc, String elName, String elValue) {
		XMLElement newElement = (XMLElement) inDoc.createElement(elName);
		newElement.appendChild(inDoc.createTextNode(elValue));
		xmlUpdate.appendChild(newElement);
	}


	/**
	 * Fills element.items with technology and instance rows, reading columns 2, 3, 6, 7 and 8. A
	 * single instance is loaded when restartFocal is false, and the whole environment list when it
	 * is true. With restartFocal, a synthetic i3 Status row is appended. Failures become
	 * PssException 22014.
	 */
	public static void parseEnvironmentXml(Elements element, boolean restartFocal) throws PssException {
		try {
			QueriesBuilder qb = new QueriesBuilder("pw", false);
			MetaDataBuilder mtbd = new MetaDataBuilder();
			mtbd.setTimeout(30000);

			Hashtable<String, String> ht = new Hashtable<String, String>();

			// Without restart, only the instance named by element.instance_id is queried.
			if (!restartFocal) {
				ht.put("INSTANCE_ID", element.instance_id);
				qb.addPreDefinedRequest("500", "GetInstance", null, null,"in_pu_predefined_queries.xml", mtbd, ht, null);
			} else
				qb.addPreDefinedRequest("500", "GetEnvsList", null, null,	"in_pu_predefined_queries.xml", mtbd, null, null);


			Document xmlDoc = qb.runRequestInFocal();

			Element xmlRoot = xmlDoc.getRootElement();
			// checkAnswer validates the query reply before its rowset is read.
			I3DbQuery.checkAnswer(xmlRoot, "free-query", "free-query");

			// get the xml table
			Element xmlRequest = xmlRoot.getChild("rowset");

			// get the rows of the table
			List<?> xmlListRows = (List<?>) xmlRequest.getChildren("row");

			// One extra row is reserved for the synthetic status entry added on restart; without
			// restart, that row stays null.
			element.items = new String[xmlListRows.size() + 1][14];
			element.total_items = Integer.toString(xmlListRows.size());

			Element xmlElement;
			int currentIterator = 0;
			boolean increment = false;

			// The loop bound comes from total_items, which was just set to the row count.
			for (int i = 0; i < Integer.parseInt(element.total_items); i++) {
				xmlElement = (Element) xmlListRows.get(i);

				element.items[i][2] = xmlElement
						.getChildTextTrim("TECHNOLOGY_ID");
				element.items[i][3] = xmlElement
						.getChildTextTrim("TECHNOLOGY_NAME");
				element.items[i][6] = xmlElement.getChildTextTrim("INSTANCE_ID");
				element.items[i][7] = xmlElement.getChildTextTrim("INSTANCE_NAME");
				element.items[i][8] = xmlElement.getChildTextTrim("SNMP_STATUS");
				currentIterator = i;
				increment = true;

			}
			// Example: with 3 rows, the last index is 2, so the status entry goes to row 3 and
			// total_items becomes 4. With no rows it goes to row 0 and total_items becomes 1.
			if (restartFocal) {
				if (increment)
					currentIterator++;
				element.items[currentIterator][2] = "AM";
				element.items[currentIterator][3] = "i3 Status";
				element.items[currentIterator][6] = "88";
				element.items[currentIterator][7] = "i3 Status";
				element.items[currentIterator][8] = "N";
				int numOfItems = Integer.parseInt(element.total_items);
				numOfItems++;
				element.total_items = Integer.toString(numOfItems);

			}

		} catch (Exception e) {
			throw new PssException(22014, "xmlManager.parseEnvironmentXml", e);
		}
	}

	/**
	 * Convenience overload using the default predefined query file and no parameters.
	 */
	public Document updateI3InstallationDB(String queryId, String queryName)
		throws PssException {
	return (updateI3InstallationDB(queryId, queryName, null, null));
	}

	/**
	 * Runs a predefined HSQL query or update through the focal service and returns its reply
	 * document. A null file name means the default predefined queries file, and the metadata
	 * timeout is 30000. Any failure is rethrown as PssException 22014.
	 */
	public Document updateI3InstallationDB(String queryId, String queryName,
		String fileName, Hashtable<String, String> ht) throws PssException {
	try {
		if (fileName == null)
			fileName = "in_pu_predefined_queries.xml";

		QueriesBuilder qb = new QueriesBuilder("hsql", false);
		MetaDataBuilder mtbd = new MetaDataBuilder();
		mtbd.setTimeout(30000);

		qb
				.addPreDefinedRequest(queryId, queryName, null, null, fileName, mtbd, ht,	null);

		// Send the request and retrieve the result as xml
		Document xmlDoc = qb.sendRequestToFocal();

		// The reply is serialised only for the finest-level log line; the returned document is the
		// one received.
		String xmlIn = new XMLOutputter().outputString(xmlDoc);
		if (rLogger.finestActive())
			rLogger.finest("3585023: In method updateI3InstallationDB: Answer retrieved from HSQL for query " + queryName + " of file " + fileName + " : " + xmlIn);
		return xmlDoc;

	} catch (Exception e) {
		// Forward exceprion
		throw new PssException(22014, "xmlManager.updateI3InstallationDB", e);
	}
}

	/**
	 * Parses a string into an Oracle DOM document with external entities resolved to empty input.
	 * Any parse failure becomes PssException 21012, which callers such as case 101 catch to send a
	 * failure reply.
	 */
	public static XMLDocument convertStringXML(String text) throws PssException {
		try {

			oracle.xml.parser.v2.DOMParser parser = new oracle.xml.parser.v2.DOMParser();
			ignoreExternalEntities(parser);
			parser.parse(new StringReader(text));
			return parser.getDocument();


		} catch (Exception e) { // catch any exception
			throw new PssException(21012, "xmlManager.convertStringXML", e);

		}
	}

	/**
	 * Makes every external entity or DTD reference resolve to an empty stream, so parsing never
	 * reads content from outside the text given.
	 */
	private static void ignoreExternalEntities(DOMParser parser) {
		parser.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
	}


	/**
	 * Sends the data to the pu-focal service and reads its reply.
	 *
	 * @param msgCodeString
	 * @param outData the data to send
	 * @return the reply, or null on failure
	 */
	public static String sendAndRecieveFocalStream(String msgCodeString, String outData) {
		// Sends outData as UTF-8 to the pu-focal service on the configured host and port, with
		// Util.communicationTimeout as the timeout, and returns the reply text. Every failure is
		// logged and yields null, so callers must check for null.
		try {
			// create a pu-send data bufer
			ByteArrayInputStream input = new ByteArrayInputStream(outData.getBytes("UTF-8"));
			// The port defaults to 8234 and the host to the local bind address when the parameters
			// are unset.
			ClientData data = new ClientData(input);

			// get port number for pu-focal
			int port = Integer.parseInt(Util.getParam("infra/","pulse-focal-port", "8234"));

			// get which is the host to send
			String host = Util.getParam("infra/", "pulse-focal-host",SiteConfigParms.getLocalBindAddress());

			// formulate the communication
			ClientRequestor requestor = new ClientRequestor("pu-focal", host,port);

			// set the timeout parameter
			requestor.setTimeout(Util.communicationTimeout);

			// send and wait for reply, or throw an exception
			ClientData resp = requestor.sendAndReceive(data);

			// The reply is read back as text through Util.readDataStream.
			return Util.readDataStream(resp);

		} catch (CommunicationException e) {
			// An interrupted exchange is logged with the timeout divided by 1000; for example,
			// 30000 is reported as 30.
			if (e.isInterrupted()) {

				rLogger.log(LogServices.WARNING,"3585024",new Object[] { new Long(Util.communicationTimeout / 1000) }, e);

			} else {
				rLogger.log(LogServices.WARNING,"3585025", e);

			}
			// Communication failures return null instead of throwing.
			return null;

		} catch (Exception e) {
			rLogger.log(LogServices.WARNING,"3585026", e);

			return null;
		}

	}
}
