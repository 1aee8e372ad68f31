package com.sydalia.portal.shared;

import com.sydalia.portal.wsinterface.WSResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Shared helpers of the portal: XML to and from strings and files, localized texts, and the
 * calls to the adapter web services.
 */
public class Util
{
	private static final Logger m_loggerUtil = Logger.getLogger(Util.class.getName());

	/** Tomcat home; the paths below are built on it. */
	private static final String ABS_SERVER_PATH = System.getProperty("catalina.home");

	/** Root folder of the ASD (portal) web application. */
	public static final String STR_ABS_ASD_WEBAPP_DIR_PATH = ABS_SERVER_PATH + "/webapps/ROOT";

	/** Folder of the per session files (chart images), one sub folder per session id. */
	public static final String STR_ABS_SESSION_DIR_PATH = STR_ABS_ASD_WEBAPP_DIR_PATH + "/framework/sessions";

	/** Bundle of the log messages. */
	private static final String LOGGER_MESSAGES_BUNDLE = "content.Language";

	/** Name of the request parameter that carries the adapter request XML. */
	private static final String REQUEST_PARAMETER = "request";

	private static final String ENCODING = "UTF-8";

	/**
	 * Parses a string to an XML element.
	 *
	 * @return the root element, or null if the string is not valid XML
	 */
	public static Element getElementFromString(String strXml)
	{
		if (strXml == null) {
			return null;
		}
		try {
			Document doc = newSAXBuilder().build(new StringReader(strXml));
			return doc.getRootElement();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return a parser that does not resolve external entities or DTDs
	 */
	private static SAXBuilder newSAXBuilder()
	{
		SAXBuilder saxBuilder = new SAXBuilder();
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxBuilder;
	}

	/**
	 * Writes an XML element to a string in compact format.
	 *
	 * @return the XML text, or "" if the element cannot be written
	 */
	public static String getStringFromElement(Element elxRoot)
	{
		try {
			XMLOutputter outputter = new XMLOutputter(Format.getCompactFormat());
			return outputter.outputString(elxRoot);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Reads the root element of an XML file.
	 *
	 * @return the root element, or null if the file cannot be read or parsed
	 */
	public static Element getXmlElementFromFile(String strPath)
	{
		try {
			return newSAXBuilder().build(new File(strPath)).getRootElement();
		} catch (Exception e) {
			m_loggerUtil.error("Failed to read XML file " + strPath, e);
			return null;
		}
	}

	/**
	 * Writes an XML element to a file; nothing is written if either argument is null. A write
	 * failure is logged.
	 */
	public static void writeXMLToFile(Element xmlElement, String strFileName)
	{
		if (xmlElement == null || strFileName == null) {
			return;
		}
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(strFileName), ENCODING);
			new XMLOutputter(Format.getPrettyFormat()).output(xmlElement, writer);
		} catch (Exception e) {
			m_loggerUtil.error("Failed to write XML file " + strFileName, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * @return the absolute path of a path given relative to the working folder
	 */
	public static String getFilePath(String strRelativePath)
	{
		return new File(strRelativePath).getAbsolutePath();
	}

	/**
	 * @return the URL of a resource found by the class loader of the portal classes, or null
	 */
	public static URL getResourceURLFromClassLoader(String strResourceName)
	{
		return Util.class.getClassLoader().getResource(strResourceName);
	}

	/**
	 * Builds an error element: &lt;error&gt;&lt;code&gt;..&lt;/code&gt;&lt;message&gt;..&lt;/message&gt;&lt;/error&gt;.
	 * The code element is left out when the code is null.
	 */
	public static Element createErrorElement(String strCode, String strMessage)
	{
		Element error = new Element("error");
		if (strCode != null) {
			Element code = new Element("code");
			code.setText(strCode);
			error.addContent(code);
		}
		Element message = new Element("message");
		message.setText(strMessage);
		error.addContent(message);
		return error;
	}

	/**
	 * Escapes the XML markup characters so the text can be placed in an attribute value.
	 *
	 * @return the escaped text, or "" for null
	 */
	public static String getXmlValidDataString(String strText)
	{
		if (strText == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder(strText.length());
		for (int i = 0; i < strText.length(); i++) {
			char c = strText.charAt(i);
			switch (c) {
				case '&': builder.append("&amp;"); break;
				case '<': builder.append("&lt;"); break;
				case '>': builder.append("&gt;"); break;
				case '"': builder.append("&quot;"); break;
				case '\'': builder.append("&apos;"); break;
				default: builder.append(c);
			}
		}
		return builder.toString();
	}

	/**
	 * Checks that a value is a number.
	 *
	 * @throws NumberFormatException if it is not
	 */
	public static void checkNumberFormat(String strValue)
	{
		Double.parseDouble(strValue);
	}

	/**
	 * Looks a key up in the first resource, then in the second.
	 *
	 * @return the text, or the key itself if neither resource has it
	 */
	public static String getAnyResource(String strKey, Resource res1, Resource res2)
	{
		String strValue = strKey;
		if (res1 != null) {
			strValue = res1.get(strKey);
		}
		if (strKey != null && strKey.equals(strValue) && res2 != null) {
			strValue = res2.get(strKey);
		}
		return strValue;
	}

	/**
	 * @return the log message of the key, or the key itself if there is none
	 */
	public static String getLoggerMessages(String strKey)
	{
		try {
			return ResourceBundle.getBundle(LOGGER_MESSAGES_BUNDLE).getString(strKey);
		} catch (MissingResourceException e) {
			return strKey;
		}
	}

	/**
	 * @return the log message of the key with {0}, {1}... replaced by the arguments
	 */
	public static String getLoggerMessages(String strKey, Object[] arguments)
	{
		String strPattern = getLoggerMessages(strKey);
		try {
			return MessageFormat.format(strPattern, arguments);
		} catch (IllegalArgumentException e) {
			return strPattern;
		}
	}

	/**
	 * Sends a request to an adapter web service. The parameters of the map (request parameter
	 * style, String or String[] values) and the adapter request XML are posted to the address
	 * of the adapter.
	 *
	 * @param strWsName name of the adapter
	 * @param strWsAddress address (URL) of the adapter
	 * @param mapParams parameters of the portlet and the data source
	 * @param strRequest the adapter request XML
	 * @return the response, or null if the adapter could not be reached
	 */
	@SuppressWarnings("rawtypes")
	public static WSResponse getDataFromWS(String strWsName, String strWsAddress, Map mapParams, String strRequest)
	{
		StringBuilder body = new StringBuilder();
		try {
			appendParameter(body, "_wsName", strWsName);
			if (mapParams != null) {
				for (Iterator it = mapParams.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					if ("_wsName".equals(entry.getKey())) {
						continue;
					}
					Object value = entry.getValue();
					if (value instanceof String[]) {
						String[] values = (String[]) value;
						for (int i = 0; i < values.length; i++) {
							appendParameter(body, String.valueOf(entry.getKey()), values[i]);
						}
					} else if (value != null) {
						appendParameter(body, String.valueOf(entry.getKey()), value.toString());
					}
				}
			}
			if (strRequest != null) {
				appendParameter(body, REQUEST_PARAMETER, strRequest);
			}
			return toWSResponse(post(strWsAddress, body.toString()));
		} catch (Exception e) {
			m_loggerUtil.error("Failed to get data from adapter " + strWsName + " at " + strWsAddress, e);
			return null;
		}
	}

	/**
	 * Asks an adapter for its definition (its element of the adapters XML).
	 *
	 * @param strWsName name of the adapter, may be empty when it is not known yet
	 * @param strWsAddress address (URL) of the adapter
	 * @return the response, or null if the adapter could not be reached
	 */
	public static WSResponse getAdapterPropertiesFromWS(String strWsName, String strWsAddress)
	{
		return getDataFromWS(strWsName, strWsAddress, null, null);
	}

	private static void appendParameter(StringBuilder body, String strName, String strValue) throws Exception
	{
		if (strValue == null) {
			return;
		}
		if (body.length() > 0) {
			body.append('&');
		}
		body.append(URLEncoder.encode(strName, ENCODING)).append('=').append(URLEncoder.encode(strValue, ENCODING));
	}

	private static String post(String strAddress, String strBody) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(strAddress).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + ENCODING);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(strBody.getBytes(ENCODING));
			} finally {
				out.close();
			}
			InputStream in = connection.getInputStream();
			try {
				return FileIO.read(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The error code is the code of an error element directly under the root ("0" when there is
	 * none); the rowsets are the root itself or its first rowsets descendant.
	 */
	private static WSResponse toWSResponse(String strResponse)
	{
		Element root = getElementFromString(strResponse);
		String strErrorCode = "0";
		String strRowsets = null;
		if (root != null) {
			Element error = root.getChild("error");
			if (error != null && error.getChildText("code") != null) {
				strErrorCode = error.getChildText("code");
			}
			if ("rowsets".equals(root.getName())) {
				strRowsets = strResponse;
			} else {
				Iterator rowsets = root.getDescendants(new ElementFilter("rowsets"));
				if (rowsets.hasNext()) {
					strRowsets = getStringFromElement((Element) rowsets.next());
				}
			}
		}
		return new WSResponse(strErrorCode, strResponse, strRowsets);
	}
}
