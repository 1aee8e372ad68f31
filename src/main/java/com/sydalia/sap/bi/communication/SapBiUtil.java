/*
 * Shared constants and static helpers for the BI adapter: resource paths built onto one config
 * root, XML tag names, error codes, and a logger created once when the class loads. The XML
 * helpers convert between JDOM elements, strings and files; on failure they log and return an
 * empty string or null instead of throwing. The date helpers format and parse in GMT, with
 * 'yyyy-MM-dd HH:mm:ss' as the default pattern. getConfigParameter rereads the adapter config file
 * on every call, and buildFilter joins filter values with ';' onto an existing filter.
 */
package com.sydalia.sap.bi.communication;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.EscapeStrategy;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class has several helper functions and constants
 */
public class SapBiUtil {

	public static final String STR_CONFIG_PATH = "products/sap/focalpoint/bi/";
	/**
	 * Each path below is a suffix of STR_CONFIG_PATH, so changing the root moves the logger,
	 * resources and requests folders together; e.g. ADAPTER_CONFIG_FILE resolves to
	 * products/sap/focalpoint/bi/resources/SAPAdapterConfig.xml.
	 */
	public static final String STR_LOGGER_PATH = STR_CONFIG_PATH + "logger/";
	public static final String STR_RESOURCES_PATH = STR_CONFIG_PATH + "resources/";

	public static final String ADAPTER_CONFIG_FILE = STR_RESOURCES_PATH + "SAPAdapterConfig.xml";
	public static final String PROCESS_LOG_ERROR_LIST_FILE = STR_RESOURCES_PATH + "SAPProcessLogErrorList.xml";
	public static final String RESPOND_TEMPLATE = STR_RESOURCES_PATH + "SapBiResponse.xml";

	public static final String REQUESTS_FOLDER = "requests/";
	public static final String REQUESTS_PATH = STR_CONFIG_PATH + REQUESTS_FOLDER;

	// XML tags strings:
	public static final String REQUEST = "request";
	public static final String PARAMETERS = "parameters";
	public static final String PARAMETER = "parameter";
	public static final String ID = "id";
	public static final String INSTANCE = "instance";
	public static final String ERROR = "error";
	public static final String ERROR_CODE = "-1";
	public static final String TEXT = "text";
	public static final String URL = "url";

	private static final String logFileName = "sap.bi";
	private static final String logName = "com.sydalia.sap.bi";
	/**
	 * Built once in the static initializer, so it exists before any helper here runs; every helper
	 * in this class logs through it.
	 */
	public static final Logger logger = LogService.loadLogger(logName, null, "SP", "FP", null, null, false, logFileName);

	// Error codes
	public static final String SAP_BI_RETRIEVE_DATA_FAILURE = "2330000";
	public static final String SAP_BI_CONNECTION_FAILURE = "2330001";
	public static final String SAP_BI_GENERAL_FAILURE = "2330002";
	public static final String SAP_BI_ILLEGAL_PC_EXECUTION_FAILURE = "2330003";

	/**
	 * shouldEscape returns true for U+00AE alone, so that character is written as a character
	 * reference while this strategy leaves all others unescaped.
	 */
	private static class EnhancedEscapeStrategy implements EscapeStrategy {

		@Override
		public boolean shouldEscape(char ch) {

			// This is for correct displaying the ® character
			if (ch == '\u00ae') {
				return true;
			}
			return false;

		}

	}

	public static String getStringFromElement(Element elxRoot) {
		try {
			Format format = Format.getCompactFormat();
			format.setEscapeStrategy(new EnhancedEscapeStrategy());
			XMLOutputter outputter = new XMLOutputter(format);
			// The compact format drops indentation; afterwards every double quote, including those
			// around attribute values, becomes a single quote, e.g. <a b="1"/> becomes <a b='1'/>.
			return outputter.outputString(elxRoot).replaceAll("\"", "'");
		} catch (Exception e) {
			logger.fine("Failed getting string from element", e);
		}
		// Reached only when serialization threw, so callers get an empty string rather than null.
		return "";
	}

	/**
	 * Parses the whole string as a document and keeps just its root; malformed or null input is
	 * logged at fine level and yields null.
	 */
	public static Element getElementFromString(String strXml) {
		try {
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader(strXml));
			return doc.getRootElement();
		} catch (Exception e) {
			logger.fine("Failed getting element from string " + strXml, e);
			return null;
		}
	}

	/**
	 * Any failure from XmlBuilder is caught and logged at info level, so a missing or unparsable
	 * file returns null and callers must check for it.
	 */
	public static Element getXmlElementFromFile(String strPath) {
		try {
			XmlBuilder xb = new XmlBuilder(new File(strPath));
			return xb.getDocument().getRootElement();
		} catch (Exception e) {
			logger.info("Cannot get xml element from file " + strPath, e);
		}
		return null;
	}

	public static String getStringFromFile(String strFileName) throws IOException {
		File file = new File(strFileName);
		FileInputStream fis = new FileInputStream(file);
		FileChannel fc = fis.getChannel();

		// The file length is cast to int, so this reads at most one buffer of that size in a
		// single read call; the stream is closed once the read is done.
		ByteBuffer bbFile;
		try {
			int intFileLen = (int) file.length();
			bbFile = ByteBuffer.allocateDirect(intFileLen);

			fc.read(bbFile);
		} finally {
			fis.close();
		}
		// Flipping switches the buffer from writing to reading, so get() starts at position 0 and
		// stops after the bytes actually read.
		bbFile.flip();
		StringBuffer sb = new StringBuffer(bbFile.capacity());
		while (bbFile.hasRemaining()) {
			// Each byte is cast straight to a char, one char per byte, with no charset decoding;
			// e.g. byte 0x41 gives 'A'.
			sb.append((char) bbFile.get());
		}

		return sb.toString();
	}

	/* Date and String functions */

	public static Date parseString2Date(String date) throws SapBiException {
		return parseString2Date(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Null or empty input returns null instead of throwing; text the pattern cannot parse is
	 * wrapped in SapBiException with the ParseException as its cause.
	 */
	public static Date parseString2Date(String date, String format) throws SapBiException {
		if (date == null || "".equals(date)) {
			return null;
		}

		// A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Dates are handled in GMT
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date retDate = null;
		try {
			retDate = sdf.parse(date);
		} catch (ParseException pe) {
			throw new SapBiException("Parsing of the time has failed.", pe);
		}
		return retDate;
	}

	public static String parseDate2String(Date date) throws SapBiException {
		return parseDate2String(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Uses the same GMT rule as parsing, so a round trip with one pattern gives back the same
	 * second; e.g. new Date(0) formats as 1970-01-01 00:00:00.
	 */
	public static String parseDate2String(Date date, String format) throws SapBiException {
		if (date == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Dates are handled in GMT
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		return sdf.format(date);
	}

	public static Date parseLong2Date(long date) throws SapBiException {
		return new Date(date);
	}

	public static String parseLong2DateString(long date) throws SapBiException {
		return parseDate2String(new Date(date));
	}

	/**
	 * Rereads and parses the adapter config file on each call, then takes the text of the root's
	 * direct child with the given name; a missing child gives null, and non-numeric text throws
	 * NumberFormatException.
	 */
	public static Integer getConfigParameter(String name) {
		// Open and load SAPAdapter configurations from configuration file
		Element elm = getXmlElementFromFile(SapBiUtil.ADAPTER_CONFIG_FILE);
		Element row = elm.getChild(name);
		if (row == null) {
			return null;
		}
		return Integer.parseInt(row.getText());
	}

	public static boolean isEmptyFilter(String filter) {
		// Besides null and whitespace-only strings, the literal text "null" also counts as empty.
		return (filter == null || filter.equals("null") || filter.trim().length() == 0);
	}

	/**
	 * Combines the given values into one ';'-separated filter string,
	 * appended to the existing filter value if it is not empty.
	 * @param filterValues
	 * @param existingFilterValue
	 * @return the combined filter string
	 */
	public static String buildFilter(List<String> filterValues, String existingFilterValue) {

		// firstValue becomes false when an existing filter is kept, so the first new value is
		// still preceded by ';'. E.g. existing "a" with values [b, c] gives "a;b;c", existing
		// "null" with [b] gives "b", and no values with an empty existing filter give "".
		int size = filterValues.size();
		boolean firstValue = true;
		StringBuffer newFilterValue = new StringBuffer();
		if (!isEmptyFilter(existingFilterValue)) {
			newFilterValue.append(existingFilterValue);
			firstValue = false;
		}

		for (int i = 0; i < size; i++) {

			if (firstValue) {
				firstValue = false;
			} else {
				newFilterValue.append(';');
			}
			newFilterValue.append(filterValues.get(i));
		}
		return newFilterValue.toString();
	}
}
