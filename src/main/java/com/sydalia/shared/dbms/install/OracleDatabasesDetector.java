/*
 * Reads connection parameters from standard input, connects to the instance over JDBC and prints
 * one entry per database user with that user's temporary tablespace. setInputParameters must
 * succeed first, because it fills the static fields that main then reads. Output uses a line
 * protocol on standard output. A failure prints "+FAIL", then a numbered message with %name%
 * placeholders, then "+PARAM name=value" lines that fill those placeholders.
 */
package com.sydalia.shared.dbms.install;

import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.util.install.ParametersReader;
import com.sydalia.shared.util.string.StringUtil;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

/**
 * Lists the Oracle users and their temporary tablespace names
 *
 */
public class OracleDatabasesDetector {

	/**
	 * Set only by setInputParameters; main reads them once it returns true.
	 */
	private static String host = null;
	private static String port = null;
	private static String dbmsType = null;
	private static String userid = null;
	private static String password = null;
	private static String path = null;
	private static String dbname = null;
	private static String srvName = null;

	private static final String PATH = "path";
	/**
	 * Rows come back sorted by username, so the A1, A2, ... numbering follows name order.
	 */
	private static final String QUERY = "SELECT username, temporary_tablespace FROM dba_users ORDER BY username";

	public static void main(String[] args) throws UnsupportedEncodingException {

		PrintStream ps = new PrintStream(System.out, true, "UTF-8");

		if (!setInputParameters(System.in, ps)) {
			return;
		}

		Connection conn = null;
		try {
			// A non-numeric port makes Integer.parseInt throw, which the catch below reports as
			// connection error 17302. srvName may be null because service_name is optional.
			String url = JdbcUrlBuilder.getJdbcUrl(DBTypes.getDBType(dbmsType), host, Integer.parseInt(port), dbname, null,
					null, null, userid, password, srvName);
			Driver driver = (Driver) Class.forName(JdbcUrlBuilder.getDriverClassName(dbmsType)).newInstance();
			DriverManager.registerDriver(driver);

			conn = DriverManager.getConnection(url, userid, password);
		} catch (Exception e) {
			ps.println("+FAIL");
			ps.println("+17302:Error connecting to the instance because: %reason%");
			ps.println("+PARAM reason=" + StringUtil.findAndReplace(e.getMessage(), "\n", " "));
			return;
		}

		try {

			Statement stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(QUERY);
			// Starts at 1, so the first user is A1.
			int counter = 1;

			while (rs.next()) {

				// With path "db/users" and a first row SCOTT, TEMP, this prints
				// "+db/users/A1/SCOTT/tmptablespace TEMP". Each entry is followed by "+SUCCESS"
				// and a lone "+". An empty result prints no entries.
				ps.println("+" + path + "/A" + counter + "/" + rs.getString(1) + "/tmptablespace " + rs.getString(2));
				ps.println("+SUCCESS");
				ps.println("+");
				counter++;

			}

		} catch (Exception e) {
			// If a row fails partway through, the entries already printed stay on the output ahead
			// of this "+FAIL".
			ps.println("+FAIL");
			ps.println("+17303:Error getting databases names from the requested instance because: %reason%");
			ps.println("+PARAM reason=" + StringUtil.findAndReplace(e.getMessage(), "\n", " "));
			return;
		}
	}

	/**
	 * Checks the required keys in the order dbms, host, port, userid, password, sid, path. The
	 * first missing key is reported under 17301 by name and the method stops, so fields assigned
	 * before it keep their values.
	 */
	private static boolean setInputParameters(InputStream in, PrintStream out) {
		Map<String, String> parameters = ParametersReader.getParameterAsMap(in, out);

		if (parameters == null) {
			out.println("+FAIL");
			out.println("+17300:Error getting parameters from std input for %module%");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		if ((dbmsType = parameters.get("dbms")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=dbms");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		if ((host = parameters.get("host")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=host");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		if ((port = parameters.get("port")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=port");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		if ((userid = parameters.get("userid")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=userid");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		if ((password = parameters.get("password")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=password");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		if ((dbname = parameters.get("sid")) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");
			out.println("+PARAM parameter=sid");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		if ((path = parameters.get(PATH)) == null) {
			out.println("+FAIL");
			out.println("+17301:Error getting %parameter% for %module%");

			out.println("+PARAM parameter=path");
			out.println("+PARAM module=detecting databases");
			return false;
		}

		// Optional; stays null when the key is absent and is passed to the URL builder as-is.
		srvName = parameters.get("service_name");

		return true;
	}
}
