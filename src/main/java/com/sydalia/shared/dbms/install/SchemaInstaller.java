/*
 * Installs, repairs or upgrades a database schema described by DDML files, driving JDBC
 * connections through a fixed sequence of steps. createSchema reads the input parameters and DDML
 * files, creates the SQL Server database when it is absent, and then calls createEntireSchema.
 * That method loads the driver, builds the URL, reads the server version and checks for an earlier
 * install, then runs each table group's DDL, the install classes, the SQL scripts and the Windows
 * service commands. ddmlFix runs only the table path with the fix flag. upgradeSchema takes a
 * pooled connection, drops foreign keys using the previous DDML files, updates each group and then
 * recreates the keys. Steps share inherited fields such as m_url, dbVersion and the DBA
 * credentials, so their order matters, and most report failure through reportError and a false
 * return.
 */
package com.sydalia.shared.dbms.install;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.connectionpool.ConnectionPoolsDefinition;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.dbms.utils.DBTypes;
import com.sydalia.shared.dbms.utils.InstallParamsManager;
import com.sydalia.shared.dbms.utils.InvalidDbmsTypeException;
import com.sydalia.shared.dbms.utils.JdbcUrlBuilder;
import com.sydalia.shared.dbms.utils.SQLScriptHandler;
import com.sydalia.shared.ddml.exceptions.SqlDetailException;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.ddml.tables.Tables;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Responsible for installing the PMDB Schema objects: tables, constraints,
 * defaults, SQL scripts and services.
 */
public class SchemaInstaller extends BaseSchemaInstaller {

	/**
	 * Product key handed to setInputParameters by createSchema, ddmlFix and upgradeSchema; the
	 * two-argument constructor leaves it at "NO_PROD".
	 */
	private String m_specificProduct = "NO_PROD";

	/**
	 * Constructor with input and output streams specified
	 */
	public SchemaInstaller(InputStream iIn, PrintStream iOut) {
		super(iIn, iOut);
	}

	/**
	 * Same as the two-argument constructor, but the given product replaces "NO_PROD" for the later
	 * setInputParameters calls.
	 */
	public SchemaInstaller(InputStream iIn, PrintStream iOut,
			String product) {
		super(iIn, iOut);
		m_specificProduct = product;
	}

	/**
	 * Returns <code>true</code> unless the PMDB general information table
	 * already contains rows, indicating that this pw install has not yet run.
	 * 
	 * @return <code>true</code> if no previously installed PMDB was found
	 */
	private boolean checkPreviousInstall() {
		// The check only applies when shortDdmlName is "in", ignoring case; for any other DDML the
		// database is treated as fresh without connecting.
		if (!shortDdmlName.equalsIgnoreCase("in")) {
			return true;
		}
		Connection conn = null;
		Statement stmt = null;
		try {
			// With Windows authentication the URL alone identifies the caller, because the builder
			// was given useAuth "true"; otherwise the connection user and password are passed
			// explicitly.
			if (!useWinAuthentication) {
				conn = DriverManager.getConnection(m_url, m_userid, m_password);
			} else {
				conn = DriverManager.getConnection(m_url);
			}
		} catch (SQLException e) {
			// A connection failure is not reported here; the install proceeds as if fresh and the
			// later steps open their own connections.
			return true;
		}
		ResultSet rs;
		try {
			stmt = conn.createStatement();
			if (dbmsType.equals("mssql")) {
				// On SQL Server the session is switched to the target database so that the
				// unqualified table name below resolves inside it.
				stmt.execute("use [" + sid + "]");
			}
			// Any row in this table marks an existing install; the rows themselves are not read.
			rs = stmt.executeQuery("SELECT * FROM PW_PWGI_GENERAL_INFORMATION");
			// if there are rows then the PMDB schema is already installed
			if (rs.next()) {
				UiMessage message = new UiMessage(8536,
						"The selected database already contains a PMDB");
				reportError(message);
				return false;
			}
		} catch (SQLException e) {
			// an exception might mean table is not found which might mean
			// that this is a clean install
			return true;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException exp) {
			}
		}
		// Reached when the table exists but is empty, which still counts as a fresh install.
		return true;
	}

	/**
	 * Creates the database if it does not exist and the user provided the
	 * configuration parameters.
	 * 
	 * @return <code>true</code> if the database was created successfully
	 */
	private boolean createDatabase() {
		// Only SQL Server databases are created here; for every other type the database is assumed
		// to exist already.
		if (!dbmsType.equals("mssql")) {
			return true;
		}
		// Port 0 is used when no port was given; a non-numeric port makes Integer.parseInt throw
		// NumberFormatException, which is not caught in this method.
		int portInt = 0;
		if (m_port != null) {
			portInt = Integer.parseInt(m_port);
		}
		String useAuth = "false";
		if (useWinAuthentication) {
			useAuth = "true";
		}
		Connection conn = null;
		Statement stmt = null;
		// The URL points at "master" because the target database may not exist yet; m_url is
		// overwritten here and later rebuilt for sid by loadJdbcDriver inside createEntireSchema.
		try {
			// connect to the dbms (master db)
			m_url = JdbcUrlBuilder
					.getJdbcUrl(DBTypes.getDBType(dbmsType), host, portInt,
							"master", null, null, m_instanceName, m_userid,
							m_password, m_srvName, useAuth);
		} catch (InvalidDbmsTypeException e) {
			UiMessage message = new UiMessage(8529,
					"Unable to connect to URL: %url%. The following error occurred: %message%.");
			// m_url still holds its earlier value here, since the assignment above did not
			// complete.
			message.setParameterSafe("url", m_url);
			message.setParameterSafe("message", StringUtil.findAndReplace(e
					.getMessage(), "\n", " "));
			reportError(message);
			return false;
		}
		try {
			// if not using windows authentication, connect
			if (!useWinAuthentication) {
				conn = DriverManager.getConnection(m_url, m_userid, m_password);
			} else {
				// if using windows authentication, connect
				conn = DriverManager.getConnection(m_url);
			}
		} catch (SQLException e) {
			UiMessage message = new UiMessage(8529,
					"Unable to connect to URL: %url%. The following error occurred: %message%.");
			message.setParameterSafe("url", m_url);
			message.setParameterSafe("message", StringUtil.findAndReplace(e
					.getMessage(), "\n", " "));
			reportError(message);
			return false;
		}
		String createDbStmt = null;
		try {
			// The lookup compares names with upper on both sides, so "pw" matches an existing
			// "PW"; sid is bound as a parameter rather than concatenated.
			PreparedStatement lookupStmt = conn
					.prepareStatement("select * from sys.databases where upper(name) = upper(?)");
			lookupStmt.setString(1, sid);
			ResultSet rs = lookupStmt.executeQuery();
			boolean databaseExists = rs.next();
			// The lookup statement is closed before the early return; the finally block only sees
			// stmt and conn.
			lookupStmt.close();
			// if there are rows then the database already exists
			if (databaseExists) {
				// An existing database is accepted as is: none of the parameters below are
				// required, and no ALTER options are applied.
				return true;
			}
			stmt = conn.createStatement();
			// Each of the seven settings is read from parameters into an inherited field and is
			// mandatory; the first one missing is reported and creation stops before any DDL runs.
			if (null == (dataPath = parameters.get("data-path"))) {
				reportMissingParameter("data-path");
				return false;
			}
			m_logger.fine("DATA_PATH: " + dataPath);
			if (null == (dataSize = parameters.get("data-size"))) {
				reportMissingParameter("data-size");
				return false;
			}
			m_logger.fine("DATA_SIZE: " + dataSize);
			if (null == (dataGrowth = parameters.get("data-growth"))) {
				reportMissingParameter("data-growth");
				return false;
			}
			m_logger.fine("DATA_GROWTH: " + dataGrowth);
			if (null == (logPath = parameters.get("log-path"))) {
				reportMissingParameter("log-path");
				return false;
			}
			m_logger.fine("LOG_PATH: " + logPath);
			if (null == (logSize = parameters.get("log-size"))) {
				reportMissingParameter("log-size");
				return false;
			}
			m_logger.fine("LOG_SIZE: " + logSize);
			if (null == (logGrowth = parameters.get("log-growth"))) {
				reportMissingParameter("log-growth");
				return false;
			}
			m_logger.fine("LOG_GROWTH: " + logGrowth);
			if (null == (collation = parameters.get("collation"))) {
				reportMissingParameter("collation");
				return false;
			}
			m_logger.fine("COLLATION: " + collation);
			// Example: sid "PW", data-path "D:\data", data-size "100", data-growth "10" give
			// CREATE DATABASE [PW] ON PRIMARY (NAME = N'PW', FILENAME = N'D:\data\PW.mdf' , SIZE =
			// 100 MB , FILEGROWTH = 10 MB).
			createDbStmt = "CREATE DATABASE [" + sid + "] ON PRIMARY";
			createDbStmt += " (NAME = N'" + sid + "', FILENAME = N'" + dataPath
					+ "\\" + sid + ".mdf' , SIZE = " + dataSize
					+ " MB , FILEGROWTH = " + dataGrowth + " MB)";
			// The log file is named after sid with "_log", e.g. PW_log.ldf under log-path; its
			// growth is a percentage, while data growth is in MB.
			String logName = sid + "_log";
			createDbStmt += " LOG ON (NAME = N'" + logName + "', FILENAME = N'"
					+ logPath + "\\" + logName + ".ldf' , SIZE = " + logSize
					+ " MB , FILEGROWTH = " + logGrowth + " %)";
			// A filegroup clause is appended only when filegroupName is set and differs from
			// "PRIMARY"; the collation is always appended last.
			if (filegroupName != null && !filegroupName.equals("PRIMARY")) {
				createDbStmt += ",FILEGROUP [" + filegroupName + "]";
			}
			createDbStmt += " COLLATE " + collation;
			// The options below run one at a time after creation; if one fails, the database
			// already exists, so a rerun finds it in sys.databases and skips both creation and
			// these options.
			stmt.execute(createDbStmt);
			stmt.execute("ALTER DATABASE [" + sid + "] SET ANSI_NULL_DEFAULT OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET ANSI_NULLS OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET ANSI_PADDING OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET ANSI_WARNINGS OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET ARITHABORT OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET AUTO_CLOSE OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET AUTO_CREATE_STATISTICS ON");
			stmt.execute("ALTER DATABASE [" + sid + "] SET AUTO_SHRINK OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET AUTO_UPDATE_STATISTICS ON");
			stmt.execute("ALTER DATABASE [" + sid + "] SET CURSOR_CLOSE_ON_COMMIT OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET CURSOR_DEFAULT GLOBAL");
			stmt.execute("ALTER DATABASE [" + sid + "] SET CONCAT_NULL_YIELDS_NULL OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET NUMERIC_ROUNDABORT OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET QUOTED_IDENTIFIER OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET RECURSIVE_TRIGGERS OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET DISABLE_BROKER");
			stmt.execute("ALTER DATABASE [" + sid + "] SET AUTO_UPDATE_STATISTICS_ASYNC ON");
			stmt.execute("ALTER DATABASE [" + sid + "] SET DATE_CORRELATION_OPTIMIZATION OFF");
			stmt.execute("ALTER DATABASE [" + sid + "] SET PARAMETERIZATION SIMPLE");
			stmt.execute("ALTER DATABASE [" + sid + "] SET READ_WRITE");
			stmt.execute("ALTER DATABASE [" + sid + "] SET RECOVERY SIMPLE");
			stmt.execute("ALTER DATABASE [" + sid + "] SET MULTI_USER");
			stmt.execute("ALTER DATABASE [" + sid + "] SET PAGE_VERIFY CHECKSUM");
		} catch (SQLException e) {
			UiMessage message = new UiMessage(
					8529,
					"Unable to create database using command: %createDbStmt%. The following error occurred: %message%.");
			// createDbStmt is still null when the failure came from the lookup query rather than
			// from building or running the statement.
			message.setParameterSafe("createDbStmt", createDbStmt);
			message.setParameterSafe("message", StringUtil.findAndReplace(e
					.getMessage(), "\n", " "));
			m_logger.severe("2050401", null, null, e);
			reportError(message);
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException exp) {
			}
		}
		return true;
	}

	/**
	 * Creates the schema including tables, defaults, sql scripts and services.
	 * 
	 * @return <code>true</code> if the schema was created successfully
	 * @throws PssInternalException
	 */
	private boolean createEntireSchema(boolean isDdmlFixOnly)
			throws PssInternalException {
		// Besides registering the driver, this builds m_url for the target sid, which every
		// connection opened after it depends on.
		if (!loadJdbcDriver()) {
			return false;
		}

		/* Determine DBMS version */
		if (!setDBVersion()) {
			// setDBVersion also sets the DBA credentials for non-"in" DDMLs, and createTables
			// relies on them and on dbVersion.
			return false;
		}

		m_outputHandler.reportProgress(0, 100, "CONNECT", "START",
				"Connecting to database...");

		// A DDML fix works on an existing schema, so the fresh-install check is skipped in that
		// mode.
		if (!isDdmlFixOnly) {
			/* confirm a fresh install has been made */
			if (!checkPreviousInstall()) {
				return false;
			}
		}

		// One progress object is passed through tables, defaults, scripts and services, so each
		// step's increments build on the previous step's total.
		ProgressDetails progress = new ProgressDetails();

		if (!createTables(progress, isDdmlFixOnly)) {
			return false;
		}

		// unless only fixing the DDML, execute the following 3 steps:
		// 1. create defaults
		// 2. run sql scripts
		// 3. create services

		if (!isDdmlFixOnly) {

			// Defaults and SQL scripts share this one connection, opened after createTables has
			// finished with its own connections.
			Connection conn = getConnectionAfterTablesCreated();
			if (conn == null) {
				return false;
			}

			/* create defaults */
			if (!createDefaults(conn, progress)) {
				return false;
			}

			/* run sql scripts */
			if (!runSqlScripts(conn, progress)) {
				return false;
			}

			/* create NT services */
			if (!createServices(progress)) {
				return false;
			}

			try {
				// A failure while closing is ignored because all schema work has already
				// completed.
				conn.close();
			} catch (SQLException e) {
				// ignore
			}
		}
		// report that the schema was created successfully
		m_outputHandler.reportProgress(100, 100, "CREATE", "END",
				"Schema creation completed successfully.");

		return true;
	}

	/**
	 * Opens a connection to the schema database after the tables were created.
	 * 
	 * @return the connection, or <code>null</code> if it could not be opened
	 */
	private Connection getConnectionAfterTablesCreated() {

		/* reconnect to create defaults and run sql scripts */

		Statement stmt = null;
		Connection conn = null;
		try {
			if (!useWinAuthentication) {
				conn = DriverManager.getConnection(m_url, m_userid, m_password);
			} else {
				conn = DriverManager.getConnection(m_url);
			}
			// On SQL Server the session is switched to sid before the connection is handed out to
			// defaults and scripts.
			if (dbmsType.equals("mssql")) {
				stmt = conn.createStatement();
				stmt.execute("use [" + sid + "]");
				stmt.close();
			}
		} catch (Exception e) {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e2) {

			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e2) {

			}
			// if there is a problem connecting then report the exception
			UiMessage message = new UiMessage(
					8539,
					"Unable to create schema defaults using url: %url% and user: %user%. The following error occurred: %message%.");
			message.setParameterSafe("url", m_url);
			message.setParameterSafe("user", m_userid);
			// The null check chooses between passing the null message through unchanged and
			// passing it with newlines flattened to spaces.
			if (e.getMessage() != null) {
				message.setParameterSafe("message", StringUtil.findAndReplace(
						e.getMessage(), "\n", " "));
			} else {
				message.setParameterSafe("message", e.getMessage());
			}
			m_logger.severe("2050405", null, null, e);
			reportError(message);
			return null;
		}
		return conn;
	}

	/**
	 * Runs every table group in list order, reconnecting only when the required user changes, and
	 * advances the shared progress after each group that succeeds.
	 */
	private boolean createTables(ProgressDetails progress, boolean isDdmlFixOnly)
			throws com.sydalia.shared.util.exception.PssInternalException {
		Connection conn = null;
		progress.setCurrent(0);
		// get total weight of all tables, defaults, services and sql scripts
		int totalSize = tables.size() + installClasses.size()
				+ serviceClasses.size() + sqlScriptFiles.size();
		// An empty install (no tables, classes, services or scripts) would divide by zero below,
		// so the total is forced to 1.
		if (totalSize == 0) {
			totalSize = 1;
		}
		// Integer division spreads 98 points: e.g. 5 tables, 3 classes, 0 services and 2 scripts
		// give 98 / 10 = 9 per item, so progress reaches 90 before the final report jumps to 100.
		progress.setIncrement(98 / totalSize);
		// Starting with the empty string forces a connection for the first group, unless that
		// group's user is itself empty.
		String lastUser = "";
		for (int i = 0; i < tables.size(); i++) {
			Tables tabs = tables.get(i);
			m_outputHandler.reportProgress(progress.getCurrent(), 100, "CREATE",
					"START", descriptions.get(i) + " ...");
			m_logger.info("2050037", "%s.", new Object[] { descriptions.get(i) });
			// users, descriptions and tables are parallel lists indexed by i, so they must stay
			// the same length and order.
			String currentUser = users.get(i);
			// Consecutive groups with the same user reuse one connection; the previous connection
			// is closed before the next is opened.
			if (!lastUser.equals(currentUser)) {
				try {
					if (conn != null) {
						conn.close();
					}
					if (!useWinAuthentication) {
						// Groups marked "DBA" (any case) connect with dbaUserid and dbaPassword,
						// all others with m_userid and m_password, unless Windows authentication
						// is used.
						if (currentUser.equalsIgnoreCase("DBA")) {
							conn = DriverManager.getConnection(m_url,
									dbaUserid, dbaPassword);
						} else {
							conn = DriverManager.getConnection(m_url, m_userid,
									m_password);
						}
					} else {
						conn = DriverManager.getConnection(m_url);
					}
					lastUser = currentUser;
				} catch (SQLException e) {
					UiMessage message = new UiMessage(
							8537,
							"Unable to connect to URL: %url% with user: %user%. The following error occurred: %message%.");
					message.setParameterSafe("url", m_url);
					// The reported user is m_userid once a DBA group has completed, and dbaUserid
					// before that.
					if (dbaConnected) {
						message.setParameterSafe("user", m_userid);
					} else {
						message.setParameterSafe("user", dbaUserid);
					}
					message.setParameterSafe("message",
							StringUtil.findAndReplace(e.getMessage(), "\n",
									" "));
					m_logger.severe("2050403", null, null, e);
					reportError(message);
					return false;
				}
			}
			try {
				// Each group gets a fresh ConnectionTimestamp around the current connection,
				// carrying the DBMS type, the version read by setDBVersion and the partition flag.
				ConnectionTimestamp conT = new ConnectionTimestamp(conn,
						dbmsType, dbVersion, usePartitions, 4, 30,
						"schema creator", false, false);
				conT.setActivatePres(true);
				// Fix mode calls ddmlFix on the group; otherwise the full DBMS-specific DDL is
				// executed. Both receive acceptExistingObjects and installationType.
				if (isDdmlFixOnly) {
					tabs.ddmlFix(dbmsType, dbVersion, usePartitions, conT,
							acceptExistingObjects, m_logger, installationType);
				} else {
					tabs.executeDBMSSpecificDDL(dbmsType, dbVersion,
							usePartitions, conT, acceptExistingObjects,
							m_logger, installationType);
				} // if(isDdmlFixOnly)
			} catch (SqlDetailException sde) {
				UiMessage message = new UiMessage(
						8538,
						"Unable to create Database Entities. The following error occurred: %message%.");
				message.setParameterSafe(
						"message",
						StringUtil.findAndReplace(sde.getMessage(), "\n", " ")
								+ " with exception " + sde.getSQLException()
								+ " on statement " + sde.getStatement());
				m_logger.severe("2050404", null, null, sde);
				reportError(message);
				return false;
			} catch (SQLException sqle) {
				UiMessage message = new UiMessage(
						8538,
						"Unable to create Database Entities. The following error occurred: %message%.");
				message.setParameterSafe("message", StringUtil.findAndReplace(
						sqle.getMessage(), "\n", " "));
				m_logger.severe("2050404", null, null, sqle);
				reportError(message);
				return false;
			} catch (Throwable th) {
				UiMessage message = new UiMessage(
						8538,
						"Unable to create Database Entities. The following error occurred: %message%.");
				if (th.getMessage() != null) {
					message.setParameterSafe("message", StringUtil
							.findAndReplace(th.getMessage(), "\n", " "));
				} else {
					message.setParameterSafe("message", th.getMessage());
				}
				m_logger.severe("2050404", null, null, th);
				reportError(message);
				return false;
			}
			// Progress only advances after a group succeeds, and dbaConnected changes only after a
			// DBA group has run.
			progress.addIncrement();
			if (currentUser.equalsIgnoreCase("DBA")) {
				dbaConnected = true;
			}
		}
		return true;
	}

	private boolean loadJdbcDriver() {
		try {
			// The driver class name is looked up from dbmsType and instantiated reflectively, then
			// registered so that DriverManager.getConnection can use it.
			m_driver = (Driver) Class
					.forName(JdbcUrlBuilder.getDriverClassName(dbmsType))
					.newInstance();
			DriverManager.registerDriver(m_driver);
		} catch (Exception e) {
			UiMessage message = new UiMessage(
					8528,
					"Unable to load JDBC driver: %driver%. The following error occurred: %message%.");
			// The class-name lookup is repeated only for the message; if it throws, for example
			// for an unknown type, "Unknown" is shown instead.
			try {
				message.setParameter("driver", JdbcUrlBuilder
						.getDriverClassName(dbmsType));
			} catch (Throwable th) {
				message.setParameterSafe("driver", "Unknown");
			}
			if (e.getMessage() != null) {
				message.setParameterSafe("message", StringUtil.findAndReplace(
						e.getMessage(), "\n", " "));
			} else {
				message.setParameterSafe("message", e.getMessage());
			}
			m_logger.severe("2050402", null, null, e);
			reportError(message);
			return false;
		}
		String useAuth = "false";
		if (useWinAuthentication) {
			useAuth = "true";
		}
		try {
			// build the JDBC url for connecting to the DBMS
			int portInt = 0;
			if (m_port != null) {
				portInt = Integer.parseInt(m_port);
			}
			// This URL targets sid itself and replaces the "master" URL that createDatabase may
			// have stored in m_url.
			m_url = JdbcUrlBuilder
					.getJdbcUrl(DBTypes.getDBType(dbmsType), host, portInt,
							sid, null, null, m_instanceName, m_userid,
							m_password, m_srvName, useAuth);
		} catch (Exception e) {
			UiMessage message = new UiMessage(
					8529,
					"Unable to connect to URL: %url%. The following error occurred: %message%.");
			message.setParameterSafe("url", m_url);
			if (e.getMessage() != null) {
				message.setParameterSafe("message", StringUtil.findAndReplace(
						e.getMessage(), "\n", " "));
			} else {
				message.setParameterSafe("message", e.getMessage());
			}
			m_logger.severe("2050403", null, null, e);
			reportError(message);
			return false;
		}
		return true;
	}

	/**
	 * Scans all elements of a type containing class names. Each named class is
	 * instantiated, casted to a SchemaInstall class and used to create schema
	 * defaults.
	 */
	private boolean createDefaults(Connection conn, ProgressDetails progress)
			throws PssInternalException {
		// call each class's install method
		for (int i = 0; i < installClasses.size(); i++) {
			// Unlike createTables, progress is advanced before the class runs, so a failing class
			// has already been counted.
			progress.addIncrement();
			Element element = installClasses.get(i);
			// The "name" attribute must hold a fully qualified class with a public no-argument
			// constructor that implements SchemaInstall; otherwise the exception is caught below
			// and reported.
			String className = element.getAttributeValue("name");
			String description = element.getAttributeValue("description");

			if (description != null) {
				m_outputHandler.reportProgress(progress.getCurrent(), 100,
						"CREATE", "START", description + " ...");
			} else {
				m_outputHandler.reportProgress(progress.getCurrent(), 100,
						"CREATE", "START", "Executing class " + className
								+ " ...");
			}

			try {
				Class<?> object = Class.forName(className);
				SchemaInstall sci = (SchemaInstall) object.newInstance();
				// All install classes run in list order on the same connection supplied by
				// createEntireSchema.
				sci.install(conn);
			} catch (Exception e) {
				m_logger.log(Level.SEVERE, "2050149", null,
						new Object[] { className }, e);
				UiMessage message = new UiMessage(
						8540,
						"Unable to create schema defaults from class: %class%. The following error occurred: %message%.");
				message.setParameterSafe("class", className);

				if (e.getMessage() != null) {
					message.setParameterSafe("message", StringUtil
							.findAndReplace(e.getMessage(), "\n", " "));
				} else {
					message.setParameterSafe("message", e.getMessage());
				}
				reportError(message);
				return false;
			}
		}
		return true;
	}

	/**
	 * Scans all elements of a type containing service commands. On Windows
	 * each command is executed to create a schema service.
	 * 
	 * @throws PssInternalException
	 */
	private boolean createServices(ProgressDetails progress)
			throws com.sydalia.shared.util.exception.PssInternalException {
		// if the platform is Windows then create NT Services
		if (osFlavor.equalsIgnoreCase("Windows")) {
			// call each service command
			for (int i = 0; i < serviceClasses.size(); i++) {
				// Service commands run only when osFlavor is "Windows" (any case); on other
				// platforms their progress increments are never added.
				progress.addIncrement();
				Element element = serviceClasses.get(i);
				String command = element.getAttributeValue("command");
				String description = element.getAttributeValue("description");
				if (description != null) {
					m_outputHandler.reportProgress(progress.getCurrent(), 100,
							"CREATE", "START", description + " ...");
				} else {
					m_outputHandler.reportProgress(progress.getCurrent(), 100,
							"CREATE", "START", "Executing command " + command
									+ " ...");
				}

				// execute the SC command and close its streams once it is done
				InputStream inputStream = null;
				OutputStream outputStream = null;
				InputStream errorStream = null;
				try {
					// Runtime.exec(String) splits the command on whitespace into program and
					// arguments.
					Process p = Runtime.getRuntime().exec(command);
					// waitFor blocks until the command exits; the process streams are closed only
					// afterwards.
					int returnCode = p.waitFor();

					// when the process is done running, close the streams
					inputStream = p.getInputStream();
					outputStream = p.getOutputStream();
					errorStream = p.getErrorStream();
					if (inputStream != null) {
						inputStream.close();
					}
					if (outputStream != null) {
						outputStream.close();
					}
					if (errorStream != null) {
						errorStream.close();
					}
					// Any non-zero exit code stops the remaining services and is reported along
					// with a hint about the services console.
					if (returnCode != 0) {
						m_logger.severe("2050150", null, new Object[] { command,
								new Integer(returnCode) });
						UiMessage message = new UiMessage(
								8541,
								"Unable to create service from command: %command%. The following error occurred: %message%.");
						message.setParameter("command", command);
						message
								.setParameter(
										"message",
										"received "
												+ returnCode
												+ " as return code. Make sure the services console is not open and retry");
						reportError(message);
						return false;
					}
				} catch (Exception e) {
					// if there is a problem running this command then notify
					// user
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
						if (errorStream != null) {
							errorStream.close();
						}
					} catch (IOException ioExp) {
						// ignore
					}
					m_logger.severe("2050150", null, new Object[] { command,
							e.getMessage() }, e);
					UiMessage message = new UiMessage(
							8541,
							"Unable to create service from command: %command%. The following error occurred: %message%.");
					message.setParameterSafe("command", command);
					if (e.getMessage() != null) {
						message
								.setParameterSafe("message", StringUtil
										.findAndReplace(e.getMessage(), "\n",
												" "));
					} else {
						message.setParameterSafe("message", e.getMessage());
					}
					reportError(message);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Scans all elements of a type containing SQL script names. Each named
	 * script is load into the DB.
	 */
	private boolean runSqlScripts(Connection conn, ProgressDetails progress) {
		// call each sql script file
		for (int i = 0; i < sqlScriptFiles.size(); i++) {
			progress.addIncrement();
			Element element = sqlScriptFiles.get(i);
			String name = element.getAttributeValue("name");
			String description = element.getAttributeValue("description");

			try {
				// A new script handler is created for each script.
				SQLScriptHandler sqlh = new SQLScriptHandler();
				new InstallParamsManager(true);
				// Auto-commit is switched off on the shared connection before each script, so
				// committing is left to the script handler.
				conn.setAutoCommit(false);
				// The script name is resolved and run by SQLScriptHandler together with
				// shortDdmlName, dbmsType and dbVersion.
				sqlh.run(conn, name, shortDdmlName, dbmsType, dbVersion);
				// The progress message is emitted only after the script has run, unlike the other
				// loops, which report before the work.
				if (description != null) {
					m_outputHandler.reportProgress(progress.getCurrent(), 100,
							"CREATE", "START", description + " ...");
				} else {
					m_outputHandler.reportProgress(progress.getCurrent(), 100,
							"CREATE", "START", "Loading SQL script " + name
									+ " ...");
				}
			} catch (Exception e) {
				// if there is a problem run this sql scripts then notify user
				m_logger.severe("2050151", null,
						new Object[] { name, e.getMessage() }, e);
				UiMessage message = new UiMessage(
						8542,
						"Unable to run SQL script: %script%. The following error occurred: %message%.");
				message.setParameterSafe("script", name);
				if (e.getMessage() != null) {
					message.setParameterSafe("message", StringUtil
							.findAndReplace(e.getMessage(), "\n", " "));
				} else {
					message.setParameterSafe("message", e.getMessage());
				}
				reportError(message);
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets the <code>dbVersion</code> member according to the db setting
	 * 
	 * @return <code>false</code> if we have an error in the db version setting
	 */
	private boolean setDBVersion() {
		// For DDMLs other than "in", the DBA credentials are replaced with the connection user's,
		// so createTables opens "DBA" groups as m_userid too.
		if (!shortDdmlName.equalsIgnoreCase("in")) {
			// use the connection user as the DBA user
			dbaUserid = m_userid;
			dbaPassword = m_password;
		}
		Connection conn = null;
		try {
			if (!useWinAuthentication) {
				// The version is read over a DBA connection, which also checks early that those
				// credentials work.
				conn = DriverManager.getConnection(m_url, dbaUserid, dbaPassword);
			} else {
				conn = DriverManager.getConnection(m_url);
			}
		} catch (SQLException e) {
			UiMessage message = new UiMessage(
					8537,
					"Unable to connect to the selected database with user %user%. The following error occurred: %message%.");
			message.setParameterSafe("user", dbaUserid);
			message.setParameterSafe("url", m_url);
			message.setParameterSafe("message", StringUtil.findAndReplace(e
					.getMessage(), "\n", " "));
			reportError(message);
			m_logger.log(Level.SEVERE, "2050152", null, null, e);
			return false;
		}
		try {
			if (dbmsType.equals("oracle")) {
				DatabaseMetaData dbData = conn.getMetaData();
				String ver = dbData.getDatabaseProductVersion();
				// Oracle takes the text after "Release " up to the next dot: "Oracle Database 11g
				// Release 11.2.0.1.0" gives index at "11.2..." and dbVersion "11".
				int index = ver.indexOf("Release") + 8;
				dbVersion = ver.substring(index, ver.indexOf(".", index));
				return true;
			}
			if (dbmsType.equals("mssql")) {
				DatabaseMetaData dbData = conn.getMetaData();
				// SQL Server keeps the full product version string reported by the driver.
				dbVersion = dbData.getDatabaseProductVersion();
				return true;
			}
			if (dbmsType.equals("udb")) {
				DatabaseMetaData dbData = conn.getMetaData();
				// DB2 UDB strips the first three characters and inserts dots: "SQL09075" becomes
				// "09075" and then "09.07.5".
				String productVersion = dbData.getDatabaseProductVersion()
						.substring(3);
				dbVersion = productVersion.substring(0, 2) + "."
						+ productVersion.substring(2, 4) + "."
						+ productVersion.substring(4, 5);
				return true;
			} else {
				// Any other dbmsType is rejected here, before any table DDL is attempted.
				UiMessage message = new UiMessage(17311,
						"Received invalid dbms type: %dbtype%.");
				message.setParameter("dbtype", dbmsType);
				reportError(message);
				return false;
			}
		} catch (Exception e) {
			m_logger.log(Level.SEVERE, "2050154", null, null, e);
			UiMessage message = new UiMessage(8543,
					"Unable to validate database. The following error occurred: %message%.");
			if (e.getMessage() != null) {
				message.setParameterSafe("message", StringUtil.findAndReplace(
						e.getMessage(), "\n", " "));
			} else {
				message.setParameterSafe("message", e.getMessage());
			}
			reportError(message);
			return false;
		} finally {
			try {
				// The finally block closes the connection on every exit path, including the early
				// returns above.
				conn.close();
			} catch (Exception ee) {
			}
		}
	}

	/**
	 * Creates a PMDB schema. Reads the input parameters and the DDML files,
	 * creates the database when needed and then creates the tables, defaults,
	 * SQL scripts and services. On failure the DDML file is renamed with a
	 * ".failed" suffix.
	 */
	@Override
	public void createSchema() throws PssInternalException {
		m_logger.fine("create schema starting");
		// read input parameters from the input stream
		if (!setInputParameters(m_specificProduct)) {
			try {
				File file = new File(ddmlName);
				file.renameTo(new File(ddmlName + ".failed"));
			} catch (RuntimeException e) {
			}
			return;
		}
		// read PMDB schema
		if (!readDdmlFiles()) {
			try {
				File file = new File(ddmlName);
				file.renameTo(new File(ddmlName + ".failed"));
			} catch (RuntimeException e) {
			}
			return;
		}
		// create the database if it does not exist yet
		if (!createDatabase()) {
			return;
		}
		// create the PMDB schema
		if (!createEntireSchema(false)) {
			try {
				File file = new File(ddmlName);
				file.renameTo(new File(ddmlName + ".failed"));
			} catch (RuntimeException e) {
			}
			return;
		}
	}

	/**
	 * Reads the input parameters and the DDML files and applies the DDML fix
	 * to the schema tables only.
	 */
	public void ddmlFix() throws PssInternalException {
		// read input parameters from the input stream
		if (!setInputParameters(m_specificProduct)) {
			return;
		}
		// read PMDB schema
		if (!readDdmlFiles()) {
			return;
		}
		// fix the PMDB schema
		if (!createEntireSchema(true)) {
			return;
		}
	}

	/**
	 * Reads the input parameters and the DDML files and upgrades the existing
	 * schema against the former DDML version.
	 */
	public void upgradeSchema() {
		// read input parameters from the input stream
		if (!setInputParameters(m_specificProduct, "UPGRADE")) {
			return;
		}
		// read PMDB schema
		if (!readDdmlFiles()) {
			return;
		}
		// upgrade the PMDB schema
		upgradeEntireSchema();
	}

	/**
	 * Closes a possibly null connection and only logs a warning if closing fails.
	 */
	private void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				m_logger.warning("Could not close connection", e);
			}
		}

	}

	/**
	 * @return <code>true</code> if the schema was upgraded successfully
	 */
	private boolean upgradeEntireSchema() {
		// The connection comes from the named pool in ConnectionManager rather than from
		// DriverManager, so loadJdbcDriver is not part of this path.
		String poolName = getPoolName(m_inputStreamProduct);
		try {
			m_outputHandler.reportProgress(0, 100, "CONNECT", "START",
					"Connecting to database...");
		} catch (Exception exp) {
			m_logger.warning("Could not report progress", exp);
		}

		// getting connection to pool
		Connection conn = null;
		try {
			conn = ConnectionManager.getInstance().getConnection(poolName);
		} catch (ConnectionPoolException e1) {
			m_logger.warning("Could not get DB connection for pool " + poolName,
					e1);
			return false;
		}

		try {
			// dbVersion is taken from the pool definition for this connection instead of from
			// setDBVersion.
			dbVersion = ConnectionPoolsDefinition.getInstance().getDbmsVersion(
					conn, dbmsType);
		} catch (ConnectionPoolException e1) {
			m_logger.warning("Could not get DB version", e1);
			closeConnection(conn);
			return false;
		}

		// get total weight of all tables, defaults, services and sql scripts
		int currentWeight = 0;
		int totalSize = tables.size() + installClasses.size()
				+ serviceClasses.size() + sqlScriptFiles.size();
		if (totalSize == 0) {
			totalSize = 1;
		}
		// Same spread as createTables: 98 points divided by the total item count using integer
		// division.
		int weightIncrement = (98 - currentWeight) / totalSize;

		// Foreign keys are dropped from the old definitions before any group changes and recreated
		// after all of them, so tables can be altered without key conflicts.
		if (!dropForiegnKeysLoop(conn)) {
			closeConnection(conn);
			return false;
		}

		for (int i = 0; i < tables.size(); i++) {
			Tables tabs = tables.get(i);

			Tables oldDDMLTab = null;
			// The old DDML is looked up under the upgrade path using the group's origin file name;
			// if that fails and an earlier version file was in use, the alternate name is tried.
			String oldDDMPath = getUpgradeOldDDMLPath();
			String fileName = tabs.getOriginFileNameForUpgrade(true);
			String oldFileName = oldDDMPath + fileName;

			try {
				XmlBuilder ob = new XmlBuilder(oldFileName);
				Document oldDoc = ob.getDocument();

				oldDDMLTab = new Tables(oldDoc, System.out, tabs
						.getsubStitutions(), dbmsType, dbVersion);
				// This progress line is only emitted when the first old file loads.
				m_outputHandler.reportProgress(currentWeight, 100, "UPGRADE",
						"START", descriptions.get(i) + " ...");
			} catch (Exception exp) {

				if (tabs.isFormerVersionFileWasInUse()) {
					try {
						oldFileName = oldDDMPath
								+ tabs.getOriginFileNameForUpgrade(false);
						XmlBuilder ob = new XmlBuilder(oldFileName);
						Document oldDoc = ob.getDocument();

						oldDDMLTab = new Tables(oldDoc, System.out, tabs
								.getsubStitutions(), dbmsType, dbVersion);

					} catch (Exception e) {
						m_logger
								.info(
										"2050037",
										"%s",
										new Object[] { "old ddml file is null, install the schema. Tring to load file: "
												+ oldFileName }, exp);
					}

				} else {
					m_logger
							.info(
									"2050037",
									"%s",
									new Object[] { "old ddml file is null, install the schema: "
											+ oldFileName }, exp);
				}

			}

			try {
				ConnectionTimestamp conT = new ConnectionTimestamp(conn,
						dbmsType, dbVersion, usePartitions, 4, 30,
						"schema creator", false, false);
				conT.setActivatePres(true);
				// Without an old definition the group is installed from scratch; otherwise update
				// DDL is generated against the old group.
				if (oldDDMLTab == null) {
					tabs.executeDBMSSpecificDDL(dbmsType, dbVersion,
							usePartitions, conT, acceptExistingObjects,
							m_logger, installationType);
				} else {
					tabs.executeUpdateDDL(dbmsType, dbVersion, usePartitions,
							conT, acceptExistingObjects, m_logger,
							installationType, oldDDMLTab);
				}
			} catch (SqlDetailException sde) {
				UiMessage message = new UiMessage(8538,
						"Unable to upgrade Database Entities. The following error occurred: %message%.");
				message.setParameterSafe("message", StringUtil
						.findAndReplace(sde.getMessage(), "\n", " ")
						+ " with exception "
						+ sde.getSQLException()
						+ " on statement "
						+ sde.getStatement());
				m_logger.severe("2050400", null,
						new Object[] { tabs.getProduct() }, sde);
				reportError(message);
				closeConnection(conn);
				return false;
			} catch (SQLException sqle) {
				UiMessage message = new UiMessage(8538,
						"Unable to upgrade Database Entities. The following error occurred: %message%.");
				message.setParameterSafe("message", StringUtil
						.findAndReplace(sqle.getMessage(), "\n", " "));
				m_logger.severe("2050400", null,
						new Object[] { tabs.getProduct() }, sqle);
				reportError(message);
				closeConnection(conn);
				return false;
			} catch (InvalidDbmsTypeException idte) {
				UiMessage message = new UiMessage(17311,
						"Received invalid dbms type: %dbtype%.");
				message.setParameterSafe("dbtype", dbmsType);
				m_logger.severe("2050400", null,
						new Object[] { tabs.getProduct() }, idte);
				reportError(message);
				closeConnection(conn);
				return false;
			} catch (Throwable th) {
				UiMessage message = new UiMessage(8538,
						"Unable to upgrade Database Entities. The following error occurred: %message%.");
				if (th.getMessage() != null) {
					message.setParameterSafe("message", StringUtil
							.findAndReplace(th.getMessage(), "\n", " "));
				} else {
					message.setParameterSafe("message", th.getMessage());
				}
				m_logger.severe("2050400", null,
						new Object[] { tabs.getProduct() }, th);
				reportError(message);
				closeConnection(conn);
				return false;
			}
			// The progress weight advances only after a group has been upgraded without error.
			currentWeight += weightIncrement;
		}

		if (!createForiegKeysLoop(conn)) {
			closeConnection(conn);
			return false;
		}

		// report that the schema was upgraded successfully
		try {
			m_outputHandler.reportProgress(100, 100, "UPGRADE", "Finished",
					"Upgrade schema ...");
		} catch (PssInternalException e) {
			m_logger.warning("Could not report progress", e);
		}

		closeConnection(conn);
		return true;
	}

	private String getPoolName(String specificProduct) {
		String poolName = null;
		// For product "ORTUN" (any case) the pool name joins sid with the logical host when set,
		// else the host: sid "PW", host "db1" gives "PW-db1"; every other product uses "pw".
		if (specificProduct != null
				&& specificProduct.equalsIgnoreCase("ORTUN")) {
			if (logical_host == null) {
				poolName = sid + "-" + host;
			} else {
				poolName = sid + "-" + logical_host;
			}

		} else {
			poolName = "pw";
		}
		return poolName;
	}

	/**
	 * Recreates the foreign keys of every current table group on the shared connection, stopping
	 * at the first group that fails.
	 */
	private boolean createForiegKeysLoop(Connection conn) {
		for (int i = 0; i < tables.size(); i++) {
			Tables tabs = tables.get(i);

			try {
				ConnectionTimestamp conT = new ConnectionTimestamp(conn,
						dbmsType, dbVersion, usePartitions, 4, 30,
						"schema creator", false, false);
				conT.setActivatePres(true);

				// This call receives the raw connection rather than the ConnectionTimestamp built
				// just above.
				tabs.executeDBMSSpecificCreateForiegnKeys(dbmsType, dbVersion,
						usePartitions, conn, acceptExistingObjects, m_logger,
						installationType);

			} catch (SqlDetailException sde) {
				UiMessage message = new UiMessage(8538,
						"Unable to create foreign keys. The following error occurred: %message%.");
				message.setParameterSafe("message", StringUtil
						.findAndReplace(sde.getMessage(), "\n", " ")
						+ " with exception "
						+ sde.getSQLException()
						+ " on statement "
						+ sde.getStatement());
				m_logger.severe("2050406", null, null, sde);
				reportError(message);
				return false;
			} catch (SQLException sqle) {
				UiMessage message = new UiMessage(8538,
						"Unable to create foreign keys. The following error occurred: %message%.");
				message.setParameterSafe("message", StringUtil
						.findAndReplace(sqle.getMessage(), "\n", " "));
				m_logger.severe("2050406", null, null, sqle);
				reportError(message);
				return false;
			} catch (InvalidDbmsTypeException idte) {
				UiMessage message = new UiMessage(17311,
						"Received invalid dbms type: %dbtype%.");
				message.setParameterSafe("dbtype", dbmsType);
				m_logger.severe("2050406", null, null, idte);
				reportError(message);
				return false;
			} catch (Throwable th) {
				UiMessage message = new UiMessage(8538,
						"Unable to create foreign keys. The following error occurred: %message%.");
				if (th.getMessage() != null) {
					message.setParameterSafe("message", StringUtil
							.findAndReplace(th.getMessage(), "\n", " "));
				} else {
					message.setParameterSafe("message", th.getMessage());
				}
				m_logger.severe("2050406", null, null, th);
				reportError(message);
				return false;
			}
		}
		return true;
	}

	/**
	 * Loads each group's old DDML the same way upgradeEntireSchema does and drops the foreign keys
	 * it defines, using the old definitions.
	 */
	private boolean dropForiegnKeysLoop(Connection conn) {
		for (int i = 0; i < tables.size(); i++) {
			Tables tabs = tables.get(i);

			Tables oldDDMLTab = null;
			String oldDDMPath = getUpgradeOldDDMLPath();
			String fileName = tabs.getOriginFileNameForUpgrade(true);
			String oldFileName = oldDDMPath + fileName;
			try {
				XmlBuilder ob = new XmlBuilder(oldFileName);
				Document oldDoc = ob.getDocument();

				oldDDMLTab = new Tables(oldDoc, System.out, tabs
						.getsubStitutions(), dbmsType, dbVersion);
			} catch (Exception exp) {
				if (!tabs.isFormerVersionFileWasInUse()) {
					// A group with no old file and no former version file in use has nothing to
					// drop and is skipped.
					continue;
				} else {

					try {
						oldFileName = oldDDMPath
								+ tabs.getOriginFileNameForUpgrade(false);
						XmlBuilder ob = new XmlBuilder(oldFileName);
						Document oldDoc = ob.getDocument();

						oldDDMLTab = new Tables(oldDoc, System.out, tabs
								.getsubStitutions(), dbmsType, dbVersion);

					} catch (Exception e) {
						// If the alternate old file also fails to load, the method returns true at
						// once, so later groups get no drop either.
						return true;
					}

				}

			}
			try {
				ConnectionTimestamp conT = new ConnectionTimestamp(conn,
						dbmsType, dbVersion, usePartitions, 4, 30,
						"schema creator", false, false);
				conT.setActivatePres(true);
				oldDDMLTab
						.executeDBMSSpecificDropForiengnKeys(dbmsType,
								dbVersion, usePartitions, conT,
								acceptExistingObjects, m_logger,
								installationType);
			} catch (SqlDetailException sde) {
				UiMessage message = new UiMessage(8538,
						"Unable to drop foreign keys. The following error occurred: %message%.");
				message.setParameterSafe("message", StringUtil
						.findAndReplace(sde.getMessage(), "\n", " ")
						+ " with exception "
						+ sde.getSQLException()
						+ " on statement "
						+ sde.getStatement());
				m_logger.severe("2050407", null, null, sde);
				reportError(message);
				return false;
			} catch (SQLException sqle) {
				UiMessage message = new UiMessage(8538,
						"Unable to upgrade Database Entities. The following error occurred: %message%.");
				message.setParameterSafe("message", StringUtil
						.findAndReplace(sqle.getMessage(), "\n", " "));
				m_logger.severe("2050407", null, null, sqle);
				reportError(message);
				return false;
			} catch (InvalidDbmsTypeException idte) {
				UiMessage message = new UiMessage(17311,
						"Received invalid dbms type: %dbtype%.");
				message.setParameterSafe("dbtype", dbmsType);
				m_logger.severe("2050407", null, null, idte);
				reportError(message);
				return false;
			} catch (Throwable th) {
				UiMessage message = new UiMessage(8538,
						"Unable to upgrade Database Entities. The following error occurred: %message%.");
				if (th.getMessage() != null) {
					message.setParameterSafe("message", StringUtil
							.findAndReplace(th.getMessage(), "\n", " "));
				} else {
					message.setParameterSafe("message", th.getMessage());
				}
				m_logger.severe("2050407", null, null, th);
				reportError(message);
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates the schema
	 */
	public static void main(String[] args) {
		// The statement terminator is set to "^" before any DDL is parsed; the installer uses
		// System.in and System.out and the default "NO_PROD" product.
		Table.patchEndOfStatementIndicator("^");
		try {
			SchemaInstaller installer = new SchemaInstaller(System.in,
					System.out);
			installer.createSchema();
		} catch (Exception e) {
			// report the failure and end with an error status
			throw new RuntimeException(e);
		}
	}
}
