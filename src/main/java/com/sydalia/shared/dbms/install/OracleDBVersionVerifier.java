package com.sydalia.shared.dbms.install;

import com.sydalia.shared.dbms.dbUtility.DBUtility;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.InvalidVersionException;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.string.StringUtil;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

/**
 * Verifies the provided Oracle database version against the configured Oracle version requirements.
 *
 */
public class OracleDBVersionVerifier extends LoginVerifier {

	/**
	 * Set once by setInputParameters and read by main and isValidOracleVersion, so each run
	 * handles exactly one database per process.
	 */
	private static String host = null;
	private static String port = null;
	private static String dbmsType = null;
	private static String userid = null;
	private static String password = null;
	private static String dbName = null;
	private static String srvName = null;

	/**
	 * Starting point of the Oracle database version verifier
	 *
	 * @param args arguments
	 */
	public static void main(String[] args)
			throws UnsupportedEncodingException {

		// Autoflush is on, so each protocol line reaches the caller as soon as it is printed.
		PrintStream ps = new PrintStream(System.out, true, "UTF-8");

		// setInputParameters has already printed its own +FAIL block, so main only returns here.
		if (!setInputParameters(System.in, ps)) {
			return;
		}

		Connection conn = null;
		try {
			// Integer.parseInt throws NumberFormatException on a non-numeric port; the catch below
			// reports it as a connection error.
			String url = JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(dbmsType), host, Integer.parseInt(port), dbName, null,
					null, null, userid, password, srvName);
			Driver driver = (Driver) Class.forName(JdbcUrlBuilder.getDriverClassName(dbmsType)).newInstance();
			DriverManager.registerDriver(driver);
			// Login timeout is 300 seconds and applies to every DriverManager connection in this
			// JVM.
			DriverManager.setLoginTimeout(300);

			conn = DriverManager.getConnection(url, userid, password);

			// A failed version check has printed its own output, so main returns without printing
			// +OK.
			if (!isValidOracleVersion(ps, conn)) {
				return;
			}
		} catch (Exception e) {
			ps.println("+FAIL");
			// %reason% is filled in by the +PARAM reason line that follows.
			ps.println("+17302:Error connecting to the instance because: %reason%");
			if (e instanceof SQLException) {
				// Newlines are flattened to spaces so the reason stays on one protocol line; the
				// vendor error code is appended for SQL failures.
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

		// Checks run in order and stop at the first missing key, so only one missing parameter is
		// reported per run.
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

		// service_name is optional and may stay null when passed to the URL builder.
		srvName = parameters.get("service_name");

		return true;
	}

	/**
	 * Checks if the current Oracle database version is valid according to the configured
	 * Oracle version requirements.

	 * @param out PrintStream object
	 * @param conn open connection to the database
	 * @return true if the database version is valid
	 * @throws SQLException
	 * @throws InvalidVersionException
	 * @throws Exception
	 */
	private static boolean isValidOracleVersion(PrintStream out, Connection conn) throws SQLException, InvalidVersionException, Exception {

		DBUtility dbUtill = DBUtility.handlerFactory(dbmsType);
		// Example: "... Release 11.2.0.4.0 - 64bit" gives index at the start of "11.2.0.4.0" (8 =
		// "Release ".length()), and the substring ends at the next space. Text without "Release"
		// yields index 7 and a wrong substring, and text with no later space makes indexOf return
		// -1, which throws.
		m_dbVersion = dbUtill.getDatabaseEdition(conn);
		// take the version number that follows "Release "
		int index = m_dbVersion.indexOf("Release") + 8;
		m_dbVersion = m_dbVersion.substring(index, m_dbVersion.indexOf(" ", index + 1));

		// Relies on m_dbVersion, set above, as the version being checked.
		return (isValidVersion(out, "registry/products/pw/versions/parameters/oracle"));
	}
}
