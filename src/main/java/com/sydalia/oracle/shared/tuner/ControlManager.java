/*
 * Stateless static helpers for tuner code. One reads a file's modification date and another reads
 * the instance startup time from V$INSTANCE. One fetches an instance's time-zone offset through a
 * predefined hsql query, rejecting replies that carry a nonzero error code at the root or rowset
 * level. Others choose a database encoding with a UTF-8 fallback and cut text until its encoded
 * form fits a byte limit.
 */
package com.sydalia.oracle.shared.tuner;

import com.sydalia.db.dblayer.DBConnection;
import com.sydalia.shared.retriever.BindVariable;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.logger.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>
 * Contains common static helper methods
 * </p>
 */
public final class ControlManager {

	/**
	 * Encoding used when the connection reports none or throws while being asked.
	 */
	private static String defaultPWEncoding = "UTF-8";
	/**
	 * Largest bytes-per-character truncStr assumes; the loop tries divisors 1, 2 and 4 up to it.
	 */
	private static int maxBytesInChar = 4;

	/**
	 * Returns null instead of a date when the file does not exist.
	 */
	public static Date getFileLastModified(File file) {
		if (!file.exists())
			return null;

		Date lastModified = new Date(file.lastModified());

		return lastModified;
	}

	public static Date getLastInstanceStartup(Connection conn) {
		try {
			//	query to be issued to the DB
			String sql = "SELECT STARTUP_TIME FROM V$INSTANCE";

			//Get statement
			Statement stmt = conn.createStatement();

			//Execute
			ResultSet rs = stmt.executeQuery(sql);

			// Expects exactly one row; with none, reading the column throws SQLException, which is
			// handled below.
			rs.next();

			Date lastStartup = rs.getTimestamp(1);

			rs.close();

			return lastStartup;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return new Date();
		}
	}

	/**
	 *
	 @param instanceId  the instance ID
	 @return TZ_OFFSET  return null if no row was found
	 @throws Exception  in an error from the Precise/i3 FocalPoint occured while trying to load instance details from Infra DB .
	 */
	public static String getTimeZoneOfInstance(String instanceId)
			throws Exception {
		String queryName = "get-time-zone-from-hsql-for-m-instance";
		String filename = "psor_tuner_general_queries.xml";
		List ArgsList = new ArrayList();
		// Bind the instance ID
		ArgsList.add(new BindVariable(1, instanceId, "Integer"));
		QueriesBuilder qb = new QueriesBuilder("hsql", false);
		qb.addPreDefinedRequest("100", queryName, filename, null, null, ArgsList);
		Document doc = qb.runRequestInFocal();
		// Both the root element and its rowset child are checked, since either level can carry an
		// error element.
		if (hasRowsetsError(doc.getRootElement()) ||
				hasRowsetError(doc.getRootElement())) {
			throw new Exception("Error returned from the Precise/i3 FocalPoint occured " +
					"while trying to load instance details from Infra DB (instanceId: " +
					instanceId + ")");
		}

		Element pwr = doc.getRootElement();
		// Only the first row's TZ_OFFSET is used; with no rows, or no such child, null is
		// returned.
		List l = pwr.getChild("rowset").getChildren("row");
		String monitoredInstanceTZOffset = null;
		Iterator i = l.iterator();
		if (i.hasNext()) {
			Element row = (Element) i.next();
			monitoredInstanceTZOffset = row.getChildText("TZ_OFFSET");
		}
		return monitoredInstanceTZOffset;
	}

	private static boolean hasRowsetsError(Element root) {
		return (hasError(root));
	}

	private static boolean hasRowsetError(Element root) {
		return (hasError(root.getChild("rowset")));
	}

	/**
	 * No error element or no code child means no error. Code 0 means no error, any other number
	 * means an error, and an unparsable code is also treated as an error.
	 */
	private static boolean hasError(Element root) {
		boolean retVal = false;
		Element xmlErrorElement = null;

		xmlErrorElement = root.getChild("error");

		if (xmlErrorElement == null) {
			retVal = false;
		} else {
			try {
				Element xmlCodeElement = xmlErrorElement.getChild("code");
				if (xmlCodeElement == null) {
					retVal = false;
				} else {
					int errorCode = Integer.parseInt(xmlCodeElement.getText());

					switch (errorCode) {
						case 0:
							retVal = false;
							break;
						default:
							retVal = true;
					}
				}
			} catch (Exception rExcp) {
				return true;
			}
		}
		return retVal;
	}

	/**
	 * Always logs the chosen encoding in the finally block, whether it came from the connection or
	 * from the fallback.
	 */
	public static String getInstanceEncoding(DBConnection cn, Logger log) {
		String enc = null;
		try {
			enc = cn.getDatabaseEncoding();
			
			if (enc == null) {
				log.config("-1", "Unknown encoding, use default UTF8 encoding", null);
				enc = defaultPWEncoding;
			}
		} catch (Throwable t) {
			log.severe("5000953",null, new Object[]{t.getMessage()},t);
			enc = defaultPWEncoding;
		}finally {
			log.config("-1", "Using " + enc + " encoding for load process", null);
		}

		return enc;
	}
	
	/**
	 * For maxSize 10 in UTF-8 and 12 two-byte characters, pass 1 cuts to 10 chars (20 bytes), and
	 * pass 2 cuts to 5 chars (10 bytes). Pass 3 then finds 10 bytes within the limit and stops,
	 * returning 5 chars.
	 */
	public static String truncStr(String text, int maxSize, String encoding) {
		if (text == null) {
			return null;
		}

		try {
			// Shrink the text until its encoded form fits in maxSize bytes
			for (int i = 1; i <= maxBytesInChar; i <<= 1) {
				if (text.length() <= maxSize) {
					if (text.getBytes(encoding).length <= maxSize) {
						break;
					}
				}

				// The last pass, with divisor 4, cuts to maxSize/4 characters without a further
				// byte check.
				text = text.substring(0, Math.min(text.length(), maxSize / i));


			}

		} catch (UnsupportedEncodingException e) {
			// For an unknown encoding, cuts straight to maxSize/4 characters without measuring
			// bytes.
			return text.substring(0, Math.min(text.length(), maxSize / maxBytesInChar));
		}
		return text;
	}
}
