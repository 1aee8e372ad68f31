package com.sydalia.shared.dbms.install;

import com.sydalia.shared.dbms.dbUtility.DBUtility;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.dbms.utils.MultiLevelVersion;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Verifies the provided Oracle user account and database version.
 *
 */
public class OracleLoginVerifier extends LoginVerifier {
	private static String host = null;
	private static String port = null;
	private static String dbmsType = null;
	private static String userid = null;
	private static String password = null;
	/**
	 * Optional second account; when it is set, checkUserPassword requires oraclePassword.
	 */
	private static String oracleUserid = null;
	private static String oraclePassword = null;
	private static String dbName = null;
	private static String srvName = null;

	/**
	 * Starting point of the ORACLE ID and password verifier
	 *
	 * @param args arguments
	 */
	public static void main(String[] args)
			throws UnsupportedEncodingException {

		PrintStream ps = new PrintStream(System.out, true, "UTF-8");

		if (!setInputParameters(System.in, ps)) {
			return;
		}

		Connection conn = null;
		try {
			String url = JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(dbmsType), host, Integer.parseInt(port), dbName, null,
					null, null, userid, password, srvName);
			Driver driver = (Driver) Class.forName(JdbcUrlBuilder.getDriverClassName(dbmsType)).newInstance();
			DriverManager.registerDriver(driver);
			DriverManager.setLoginTimeout(300);

			conn = DriverManager.getConnection(url, userid, password);

			// Version and compatibility run on the connection before the optional password check,
			// so a version failure hides a missing password.
			if (!isValidOracleVersion(ps, conn)) {
				return;
			}

			// Only the presence of the password is checked; no login is tried with these
			// credentials.
			if (oracleUserid != null) {
				if (!checkUserPassword(ps)) {
					return;
				}
			}
		} catch (Exception e) {
			ps.println("+FAIL");
			ps.println("+17302:Error connecting to the instance because: %reason%");
			if (e instanceof SQLException) {
				ps.println("+PARAM reason=" + StringUtil.findAndReplace(e.getMessage(), "\n", " ") + " Oracle code=" + ((SQLException) e).getErrorCode());
			} else {
				ps.println("+PARAM reason=" + StringUtil.findAndReplace(e.getMessage(), "\n", " "));
			}
			return;
		}

		ps.println("+OK");
	}

	/**
	 * Fetching parameters
	 *
	 * @param in InputStream to read from
	 * @param out Printstream to write error to
	 * @return true if the parameters were taken OK or false if something went wrong
	 */
	private static boolean setInputParameters(InputStream in, PrintStream out) {
		Map<String, String> parameters = ParametersReader.getParameterAsMap(in, out);

		if (parameters == null) {
			out.println("+FAIL");
			out.println("+17300:Error getting parameters from std input for %module%");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		if ((dbmsType = parameters.get("dbms")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=dbms");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		if ((host = parameters.get("host")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=host");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		if ((port = parameters.get("port")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=port");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		if ((userid = parameters.get("userid")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=userid");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		if ((password = parameters.get("password")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=password");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		if ((dbName = parameters.get("sid")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=sid");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		srvName = parameters.get("service_name");

		// optional Oracle user; its password is required only when the user is given
		oracleUserid = parameters.get("oracleUserId");
		// The key is read as "orcalePassword", spelled as it stands; callers must send that exact
		// key, and the failure output uses the same name.
		oraclePassword = parameters.get("orcalePassword");

		return true;
	}

	/**
	 * Checks if the current Oracle database version is valid according to the configured
	 * Oracle version requirements and that the compatibility level is 8.1 or higher.
	 * @param out PrintStream for writing output
	 * @param conn open connection to the database
	 * @return true if the version and compatibility level are valid
	 * @throws SQLException
	 * @throws InvalidVersionException
	 * @throws Exception
	 */
	private static boolean isValidOracleVersion(PrintStream out, Connection conn) throws SQLException, InvalidVersionException, Exception

	{

		/*
		 * take the version number that follows "Release "
		 *
		 */
		DBUtility dbUtill = DBUtility.handlerFactory(dbmsType);
		m_dbVersion = dbUtill.getDatabaseEdition(conn);
		// Same "Release " parsing as OracleDBVersionVerifier, with the same failure when the text
		// has no "Release" or no later space.
		int index = m_dbVersion.indexOf("Release") + 8;
		m_dbVersion = m_dbVersion.substring(index, m_dbVersion.indexOf(" ", index + 1));
		/*
		  1) not supported version - fail

		*/
		if (!isNotSupportedVersion(out, "registry/products/pw/versions/parameters/oracle")) {
			return false;
		}

		/*
		 * 2) if compatibility level is less then 8.1 - fail
		 */
		Statement stmt = null;
		ResultSet rset = null;
		// Example: compatible "8.0.5" compares below 8.1 and fails; "10.2.0" passes.
		MultiLevelVersion ver8i = new MultiLevelVersion("8.1");
		try {
			stmt = conn.createStatement();
			rset = stmt.executeQuery("select value from v$parameter where name ='compatible'");
			// If v$parameter has no 'compatible' row, the check is skipped and the method returns
			// true.
			if (rset.next()) {
				String dbLevel = rset.getString(1);
				MultiLevelVersion comp = new MultiLevelVersion(dbLevel);
				if (comp.compareTo(ver8i) < 0) {
					out.println("+FAIL");
					out.println("+17305:Error database compatibility level is %level% and should be 8.1 and up");
					out.println("+PARAM level=" + dbLevel);
					// Early return leaves rset and stmt non-null, so the finally block closes
					// them.
					return false;
				}
			}

			// clean up
			rset.close();
			// Nulling after close keeps the finally block from closing them a second time.
			rset = null;

			stmt.close();
			stmt = null;
		} catch (SQLException se) {
			// Rethrown unchanged; main reports it with its error code.
			throw se;
		} finally {
			if (rset != null) {
				rset.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		}

		return true;
	}

	/**
	 * This method gets a list of release nodes and compares dbVer with each of them.
	 * A release matches if it equals dbVer or if dbVer lies within [release.0 & release.100].
	 * @param verList The list of release nodes
	 * @param dbVer The current DB version
	 * @param supportedVersionsList if not null, receives the aliases of the releases that did not match
	 * @throws InvalidVersionException If the provided version is invalid
	 * @return true if dbVer matches one of the releases
	 */
	public static boolean isVersionInList(List<Element> verList, MultiLevelVersion dbVer, StringBuffer supportedVersionsList) throws InvalidVersionException {

		Element versionElm = null;
		String versionS, versionAlias;
		int counter;

		// An empty list returns false and appends nothing.
		if (verList.size() > 0) {
			for (counter = 0; counter < verList.size(); counter++) {
				versionElm = verList.get(counter);

				versionS = versionElm.getText();
				if (versionElm.getAttributeValue("alias") != null) {
					versionAlias = versionElm.getAttributeValue("alias");
				} else {
					versionAlias = versionS;
				}

				// Stops at the first match, so supportedVersionsList then holds only the aliases
				// of the entries tried before it.
				if (isVersionsCompared(dbVer, versionS)) {
					return true;
				}

				if (supportedVersionsList != null) {
					supportedVersionsList.append(versionAlias);
					// Each failed alias is followed by "; ", so the list ends with a trailing
					// separator.
					supportedVersionsList.append("; ");
				}
			} //loop through version list
		} //end if

		return false;
	}

	/**
	 * Compare two Version strings
	 * @param dbVer Version object
	 * @param compare2Ver Version String
	 * @return true if dbVer equals compare2Ver or lies between compare2Ver.0 and compare2Ver.100
	 * @exception InvalidVersionException Will be thrown if the version String is
	 * not a multi level version string
	 */
	public static boolean isVersionsCompared(MultiLevelVersion dbVer, String compare2Ver) throws InvalidVersionException {

		MultiLevelVersion current0Version = null;
		MultiLevelVersion current100Version = null;
		MultiLevelVersion currentVersion = null;

		// Example: "11.2" matches dbVer 11.2 exactly, or dbVer inside 11.2.0 to 11.2.100 as
		// isBetween defines it; 11.2.101 fails.
		currentVersion = new MultiLevelVersion(compare2Ver);
		// A version string that MultiLevelVersion cannot parse throws InvalidVersionException
		// instead of returning false.
		current0Version = new MultiLevelVersion(compare2Ver + ".0");
		current100Version = new MultiLevelVersion(compare2Ver + ".100");
		if (dbVer.compareTo(currentVersion) != 0) {
			if (!dbVer.isBetween(current0Version, current100Version)) {
				return false;
			}
		}
		return true;
	} // end isVersionsCompared

	/**
	 * Checks if dbVer matches one of the version nodes, or one of their release nodes when present.
	 *
	 * @param verList list of version nodes
	 * @param dbVer the current DB version
	 * @param supportedVersionsList receives a description of the versions that did not match
	 * @return true if dbVer is supported
	 * @throws InvalidVersionException
	 */
	public static boolean isVersionInSupportedList(List<Element> verList, MultiLevelVersion dbVer,
	                                               StringBuffer supportedVersionsList) throws InvalidVersionException {

		int i;
		Element versionElm = null;
		String versionS, versionAlias;
		List<Element> releaseLst = null;
		StringBuffer releaseList = new StringBuffer("");

		for (i = 0; i < verList.size(); i++) {
			//get the parent version node

			versionElm = verList.get(i);

			//get the version string
			versionS = versionElm.getText().trim();
			if (versionElm.getAttributeValue("alias") != null) {
				versionAlias = versionElm.getAttributeValue("alias");
			} else {
				versionAlias = versionS;
			}

			// get list of the release nodes
			releaseLst = XmlUtility.getChildren(versionElm, "release");
			// When release children are present, only they are tried; the parent's own text is
			// never compared.
			if (releaseLst.size() > 0) {
				// Reset for each version so each summary line lists only its own releases.
				releaseList = new StringBuffer("");
				if (isVersionInList(releaseLst, dbVer, releaseList)) {
					return true;
				}
			} else {
				if (isVersionsCompared(dbVer, versionS)) {
					return true;
				}
			}

			// if you got here then current version is not supported
			supportedVersionsList.append("~   * ");
			supportedVersionsList.append(versionAlias);
			if (releaseLst.size() > 0) {
				supportedVersionsList.append(": ");
				// Example: alias "11g" with unmatched releases 11.1 and 11.2 adds "~   * 11g:
				// 11.1; 11.2; ".
				supportedVersionsList.append(releaseList.toString());
			}
		} // end for

		return false;
	}

	/**
	 * Check if password was provided
	 *
	 * @param out PrintStream for writing output if required
	 * @return true if the password was fetched successfully
	 */
	private static boolean checkUserPassword(PrintStream out) {
		if (oraclePassword == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=orcalePassword");
			out.println("+PARAM module=verify oracle");
			return false;
		}

		return true;
	}
}
