package com.sydalia.shared.dbms.utils;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionTimestamp;
import com.sydalia.shared.ddml.DdmlFilesReader;
import com.sydalia.shared.pw.ErrorCodesHolder;
import com.sydalia.shared.pw.HourOfOffSet;
import com.sydalia.shared.pw.OracleDateUtil;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.string.StringUtil;
import com.sydalia.shared.util.time.I3Time;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Script = FILE Command = a bunch of lines in the file Statement = one line in the file. can have new lines internaly!
 */
public class SQLScriptHandler {

    /**
     * Where are the columns files placed?
     */
    public static final String COLUMNS_FILE_LOCATION = "products/dbms/files/etc/";

    /**
     * What to add to the columns file according to the product name?
     */
    public static final String COLUMNS_FILE_NAME_POSTFIX = "_columns.properties";

    /**
     * A well known end of a statement
     */
    public static final String END_OF_STATEMENT_OR1 = "/";
    /**
     * A well known end of a statement
     */
    public static final String END_OF_STATEMENT_OR2 = ";";
    /**
     * A well known end of a statement
     */
    public static final String END_OF_STATEMENT_SQ1 = "GO";
    /**
     * String representing change end of line
     */
    public static final String CHANGE_END_OF_LINE = "pss change eol";
    /**
     * The directory in which the logs should be placed.
     */
    public static final String LOG_FOLDER = "products/dbms/files/sqlscripts/";
    /**
     * This is the LOG_FOLDER plus windows specific adaptations.
     */
    public static final String LOG_FOLDER_WIN = "products\\dbms\\files\\sqlscripts\\";

    /**
     * The registry used To save if the DB is Enterprise or not.
     */
    public static final String IS_PW_DB_ENTERPRISE_EDITION_REGISTRY_URL
            = "registry/products/pw/focalpoint/database/is-enterprise-edition";

    /**
     * This is the text that needs to be removed if we are using SE and not EE. Used by the executeSqlScript to remove
     * this command from the tablespace creation commands if we are in SE
     */
    private static final String ORACLE_TBS_COMPRESSION_CLAUSE_SYNTAX = " DEFAULT COMPRESS FOR ALL OPERATIONS";
    /**
     * This is static and is reassigned by every run overload, so all instances share the last
     * logger loaded; executeSqlScript needs run to have set it first.
     */
    public static Logger logger = null;
    /**
     * The pattern "Hms" does not zero-pad, so log names made in the same second collide and
     * different times may not sort by name.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_Hms");
    private PrintWriter out = null;
    private ResultSet m_rs = null;
    private Statement m_stmt = null;
    /**
     * Maps a column label to its print width as read from the product's columns properties file.
     */
    private HashMap<Object, Object> lengths = new HashMap<>();
    /**
     * Maps a placeholder key such as "~database~" to its replacement text.
     */
    private HashMap<String, String> replaceStrings = new HashMap<>();
    /**
     * When false, the partition placeholders and the enterprise-edition registry value are not set
     * by the pool-based run.
     */
    private boolean m_setUpgradeParams = true;

    public SQLScriptHandler() {
    }

    public SQLScriptHandler(boolean setUpgradeParams) {
        m_setUpgradeParams = setUpgradeParams;
    }

    public static void main(String[] args) throws Exception {
        SQLScriptHandler sqlh = new SQLScriptHandler();
        // The arguments are the pool name, script path and product code, with an optional "T" to
        // rename the script per DBMS and "express" to mark the log.
        if (args.length < 3) {
            throw new Exception("Usage is : SQLScriptHandler  [pool name] [path/sql_script_name.sql]  [product code]");
        }
        if (args[0] == null || args[1] == null || args[2] == null) {
            throw new Exception("Usage is : SQLScriptHandler  [pool name] [path/sql_script_name.sql]  [product code]");
        }
        boolean renameFileName = false;
        if (args.length > 3 && args[3].equals("T")) {
            renameFileName = true;
        }
        boolean express = false;
        if (args.length > 4 && args[4].equalsIgnoreCase("express")) {
            express = true;
        }
        try {
            sqlh.run(args[0], args[1], args[2], renameFileName, express);
            // Results are reported on stdout as "+OK" or "+FAIL" lines.
            System.out.println("+OK");
        } catch (Throwable th) {
            System.out.println("+FAIL");
            String exceptionMsg = th.getMessage();
            if (th instanceof PssInternalException) {
                StringWriter sw = new StringWriter();
                PrintWriter print = new PrintWriter(sw);
                ((PssInternalException) th).printMessageStackTrace(print);
                // PssInternalException output includes its message stack; newlines are flattened
                // because the "+PARAM" line must stay on one line.
                exceptionMsg = sw.toString();
            }
            System.out.println("+1605:XXX");
            System.out.println("+PARAM action=Failure in running sql script "
                    + StringUtil.findAndReplace(exceptionMsg, "\n", " ")
                    + " For more information look at the pw.install.script log.");
        }
    }

    /**
     * Runs a PW script file.
     *
     * @param conn        DB connection.
     * @param sqlFileName The script to run.
     * @param product     the product name...
     * @param dbmsType    used to determine if the script is to oracle thins or mssql things...
     * @param dbmsVersion the DB version.
     * @throws Exception whatever we got...
     */
    public void run(Connection conn, String sqlFileName, String product, String dbmsType, String dbmsVersion)
            throws Exception {
        // Get the logger - this will be the output methods...
        logger = LogService.loadLogger("pw.install.script", null, "IN", "INBA", null, null, false, null);
        fillHashTable(product);
        try {
            boolean ignoreErrors = shouldIgnoreErrors(conn, product);
            executeSqlScript(conn, product, dbmsType, dbmsVersion, sqlFileName, ignoreErrors);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2050040", new Object[]{e.getMessage()}, e);
            throw e;
        }
    }

    /**
     * Runs a PW script given as a string.
     *
     * @param conn         DB connection.
     * @param sqlString    <b>the whole sql script as it should run.</b> the script to run. Caution, if not executing
     *                     ignoreErrors the DB may be left in the middle of the script!.
     * @param product      the product name...
     * @param ignoreErrors Should we accept errors like object already existing?
     * @throws Exception whatever we got...
     */
    public void run(Connection conn, String sqlString, String product, boolean ignoreErrors) throws Exception {
        // Get the logger - this will be the output methods...
        logger = LogService.loadLogger("pw.install.script", null, "IN", "INBA", null, null, false, null);
        fillHashTable(product);
        try {
            BufferedReader sqlBuffer = new BufferedReader(new StringReader(sqlString));
            // we know an active ConnectionTimestamp will be sent - otherwise we are in big trouble...
            executeSqlScript(conn, product, ((ConnectionTimestamp) conn).getPoolType(),
                    ((ConnectionTimestamp) conn).getPoolVersion(), null, sqlBuffer, ignoreErrors);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2050040", new Object[]{e.getMessage()}, e);
            throw e;
        }
    }

    /**
     * Runs a PW script file.
     *
     * @param conn         DB connection.
     * @param sqlFileName  the script to run. if caring for errors, the end of the file may be left behind!
     * @param product      the product name...
     * @param dbmsType     used to determine if the script is to oracle thins or mssql things...
     * @param dbmsVersion  the DB version.
     * @param ignoreErrors Should we accept errors like object already existing?
     * @throws Exception whatever we got...
     */
    public void run(Connection conn, String sqlFileName, String product, String dbmsType, String dbmsVersion,
            boolean ignoreErrors) throws Exception {
        // Get the logger - this will be the output methods...
        logger = LogService.loadLogger("pw.install.script", null, "IN", "INBA", null, null, false, null);
        fillHashTable(product);
        try {
            executeSqlScript(conn, product, dbmsType, dbmsVersion, sqlFileName, ignoreErrors);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2050040", new Object[]{e.getMessage()}, e);
            throw e;
        }
    }

    /**
     * <b>Work for PW only, please do not use in general!</b> Runs a script and writes a log of its output.
     *
     * @param poolName       The name of the pool - the connection is freed so please reuse.
     * @param sqlFileName    the script
     * @param product        the product
     * @param renameFileName should we rename the script according to the DB...
     * @param express        should we know that this is express?
     * @throws Exception if we got...
     */
    public void run(String poolName, String sqlFileName, String product, boolean renameFileName, boolean express)
            throws Exception {
        // Get the logger - this will be the output methods...
        logger = LogService.loadLogger("pw.install.script", null, "IN", "INBA", null, null, false, null);
        ConnectionManager cm = null;
        Connection conn = null;
        // Only this overload opens the output log, so only here are prompt lines and SELECT
        // results written out.
        String checkupLogName = LOG_FOLDER + product + "." + "sqlscript." + formatter.format(new Date()) + ".log";
        if (express) {
            checkupLogName = checkupLogName + ".express";
        }
        out = new PrintWriter(new BufferedWriter(new FileWriter(checkupLogName)));
        try {
            cm = ConnectionManager.getInstance();
            conn = cm.getConnection(poolName, true);
            String dbName = cm.getPoolAttribute(poolName, "db-name");
            // need the version to know what is in the DB.
            String poolVersion = cm.getPoolVersion(poolName);
            addReplacedValues("database", "'" + dbName + "'");
            // the partition high value is the start of the next day.
            if (m_setUpgradeParams) {
                // The UTC offset in hours is taken off the current time (3.6E06 ms per hour), then
                // the end of that day plus 1 second gives the next day's midnight as the partition
                // high value.
                Timestamp currentTime = new Timestamp((long) (I3Time.getTime()
                        - 3.6E06 * HourOfOffSet.getHourOfOffSet()));
                Timestamp partitionHighValueTimestamp = DateUtil.addSecs(DateUtil.getEndOfDayInLocalTime(currentTime),
                        1);
                String sysdate = OracleDateUtil.getOracleToDate(partitionHighValueTimestamp);
                addReplacedValues("partition-high-value-oracle", sysdate);
                addReplacedValues("partition-high-value-sqlserver", partitionHighValueTimestamp.toString());
                SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                // The partition name has the form PWJH_yyyy_MM_dd_HH_mm_ss, built from that same
                // high value.
                String partName = "PWJH_" + format.format(partitionHighValueTimestamp);
                addReplacedValues("partition-name", partName);
                if (cm.isPWUsePartitions(conn)) {
                    QuickRegistry.setValue(IS_PW_DB_ENTERPRISE_EDITION_REGISTRY_URL, "1");
                } else {
                    QuickRegistry.setValue(IS_PW_DB_ENTERPRISE_EDITION_REGISTRY_URL, "0");
                }
            }
            String dbmsType = null;
            if (conn instanceof ConnectionTimestamp) {
                dbmsType = ((ConnectionTimestamp) conn).getPoolType();
            } else {
                dbmsType = cm.getPoolType(poolName);
            }
            String fileName = sqlFileName;
            if (renameFileName) {
                fileName = renameFileName(sqlFileName, dbmsType);
            }
            boolean ignoreErrors = shouldIgnoreErrors(conn, product);
            executeSqlScript(conn, product, dbmsType, poolVersion, fileName, ignoreErrors);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "2050040", new Object[]{e.getMessage()}, e);
            throw e;
        } finally {
            if (cm != null) {
                // Freed even when conn is null after a failed getConnection; the trailing note
                // gives how the manager treats it.
                cm.freeConnection(conn); // it will be freed only if cm try to create the connection.
            }
        }
    }

    /**
     * the method checks if a line is comment line.
     *
     * @return boolean true if the line is comment line, false if it's not comment line.
     */
    private boolean checkIfRemark(String line) {
        if (line.startsWith("--")) {
            return true;
        } else if (line.startsWith("prompt")) {
            if (out != null) {
                try {
                    // Text after "prompt " (7 characters) goes to the log; a bare "prompt" throws
                    // here and is ignored.
                    out.println(line.substring(line.indexOf("prompt") + 7));
                } catch (IndexOutOfBoundsException e) {
                    // empty line in text... ignore
                }
            }
            return true;
        }
        return false;
    }

    /**
     * executing sql script
     *
     * @param conn                  DB connection
     * @param productName
     * @param dbmsType
     * @param dbmsVersion
     * @param sqlName               the sql file to be executed
     * @param acceptExistingObjects whether errors like already existing objects are accepted
     * @throws PssInternalException
     */
    private void executeSqlScript(Connection conn, String productName, String dbmsType, String dbmsVersion,
            String sqlName, boolean acceptExistingObjects) throws PssInternalException {
        executeSqlScript(conn, productName, dbmsType, dbmsVersion, sqlName, null, acceptExistingObjects);
    }

    /**
     * executing sql script
     *
     * @param conn                  DB connection
     * @param productName
     * @param dbmsType
     * @param dbmsVersion
     * @param sqlName               the sql name to be executed
     * @param sqlBuffer             buffer which can be used instead of the sqlfile.
     * @param acceptExistingObjects whether the script should discard exceptions like that you're willing to run this
     *                              only if needed.
     * @throws PssInternalException
     */
    public void executeSqlScript(Connection conn, String productName, String dbmsType, String dbmsVersion,
            String sqlName, BufferedReader sqlBuffer, boolean acceptExistingObjects) throws PssInternalException {
        // The statement terminator; a "pss change eol" line can swap it for a single other
        // character for the rest of the script.
        String orEnd2 = END_OF_STATEMENT_OR2;
        String command = "";
        int[] endStatement = null;
        boolean useLine = false;

        try {
            BufferedReader bf;
            if (sqlBuffer != null) {
                bf = sqlBuffer;
            } else {
                bf = new BufferedReader(new FileReader(sqlName));
            }
            String line = bf.readLine();
            while (line != null) {
                // Remark lines are tested against the raw line, so an indented "--" is not treated
                // as a comment.
                if (checkIfRemark(line)) {
                    line = bf.readLine();
                    continue;
                }
                if (checkIfReplaceEol(line)) {
                    orEnd2 = replaceEol(line);
                    line = bf.readLine();
                    continue;
                } // end of we got replace EOL command...

                endStatement = getIndexOfEndOfStatement(line, dbmsType, orEnd2);
                if (endStatement != null) {
                    // Text before the terminator is appended to the collected lines; the
                    // terminator itself is dropped.
                    command += line.substring(0, endStatement[0]);

                    if (!command.equals("")) {
                        try {
                            // DDML substitution runs before placeholder replacement, so its output
                            // can still hold "~key~" placeholders.
                            command = DdmlFilesReader.getSubstituted(command);
                            command = replaceValues(command);
                            logger.fine("Running command:\n" + command);
                            m_stmt = conn.createStatement();
                            // SELECT commands are only run when a log is open; otherwise they are
                            // skipped. Case must be all upper or all lower.
                            if (command.startsWith("SELECT") || command.startsWith("select")) {
                                if (out != null) {
                                    buildResultTable(command);
                                }
                            } else {
                                m_stmt.execute(command);
                            }
                            m_stmt.close();
                        } catch (SQLException sqle) {
                            logger.fine("sqle error code:\n" + sqle.getErrorCode());
                            ErrorCodesHolder ech = null;
                            try {
                                ech = ErrorCodesHolder.getInstance();
                            } catch (Exception e) {
                                logger.severe("2050069", null, null, e);
                                throw new InfraException(sqle, " script: " + sqlName + ", command: " + command
                                        + ", error code: " + sqle.getErrorCode());
                            }
                            if (dbmsType == null) {
                                throw new InfraException(sqle, " script: " + sqlName + ", command: " + command
                                        + ", error code: " + sqle.getErrorCode());
                            }
                            // When errors are not accepted, any SQL error stops the script, and
                            // commands already run stay uncommitted since the commit is only at
                            // the end.
                            if (!acceptExistingObjects) {
                                throw new InfraException(sqle, " script " + sqlName + ", command " + command);
                            }
                            // For an invalid-option error the compression clause is removed and
                            // the command retried once; an exists or not-exists error on the retry
                            // is still accepted.
                            if (ech.isInvalidOptionSqlCode(dbmsType, null, sqle.getErrorCode())) {
                                // we had bad option - that means we run SE and had used a command with syntax
                                // of some option - and now we need to write it without that option
                                String standardEditionCmd = "";
                                try {
                                    standardEditionCmd = command.replace(ORACLE_TBS_COMPRESSION_CLAUSE_SYNTAX, "");
                                    m_stmt.execute(standardEditionCmd);
                                } catch (SQLException tablespaceSqlE) {
                                    if (!ech.isObjectExistsSqlCode(dbmsType, null, tablespaceSqlE.getErrorCode())
                                            && !ech.isObjectNotExistsSqlCode(dbmsType, null,
                                            tablespaceSqlE.getErrorCode())) {
                                        throw new InfraException(tablespaceSqlE,
                                                " script: " + sqlName + ", command: " + standardEditionCmd
                                                        + ", error code: "
                                                        + tablespaceSqlE.getErrorCode());
                                    }
                                }
                            } else if (!ech.isObjectExistsSqlCode(dbmsType, null, sqle.getErrorCode())
                                    && !ech.isObjectNotExistsSqlCode(dbmsType, null, sqle.getErrorCode())) {

                                throw new InfraException(sqle, " script: " + sqlName + ", command: " + command
                                        + ", error code: " + sqle.getErrorCode());
                            }

                            if (m_stmt != null) {
                                m_stmt.close();
                            }
                        }// end of catch SQL exceptions of statement execution.
                        command = "";
                    }
                    // the rest of the line after the end of statement is handled as a new line
                    if (!line.substring(endStatement[0] + endStatement[1]).equals("")) {
                        useLine = true;
                    }
                    if (!useLine) {
                        line = bf.readLine();
                    } else {
                        line = line.substring(endStatement[0] + endStatement[1]);
                        useLine = false;
                    }
                } else // endStatement == null
                {
                    // Lines with no terminator are joined with a space; a command never ended
                    // before end of file is never run.
                    command = command + line;
                    if (!command.equals("")) {
                        command += " ";
                    }
                    if (!useLine) {
                        line = bf.readLine();
                    }
                }
            }
            // A single commit comes after the whole script, so this relies on auto-commit being
            // off to make the script atomic.
            conn.commit();
        } // end of other exceptions
        catch (Exception e) {
            if (m_stmt != null) {
                try {
                    m_stmt.close();
                } catch (Throwable t) {
                }
            }
            // Every failure, SQL ones included, is wrapped here once more with the script name and
            // the command in progress.
            throw new InfraException(e, "Recieved error when executing script " + sqlName + " in command " + command);
        } // end of finally
        finally {
            if (out != null) {
                // out is closed after the first script, so one instance writes its log only once.
                out.close();
            }
        }
    }

    /**
     * replace End Of Line token
     *
     * @param line in the Script
     * @return the token of End Of Line.
     */
    private String replaceEol(String line) {
        String eol = END_OF_STATEMENT_OR2;
        if (line != null && line.startsWith(CHANGE_END_OF_LINE)) {
            // The new terminator is the single character after the 15-character marker plus a
            // separator, so "pss change eol $" sets "$"; a shorter line throws
            // StringIndexOutOfBoundsException.
            eol = line.substring(15, 16);
        }
        return eol;
    }

    /**
     * check if it is replace End Of Line toke
     *
     * @param line in the Script
     * @return true if it is replace token
     */
    private boolean checkIfReplaceEol(String line) {
        if (line != null && line.startsWith(CHANGE_END_OF_LINE)) {
            return true;
        }
        return false;
    }

    /**
     * The method builds a result table and write it to output file.
     *
     * @param command - SQL select command.
     * @throws SQLException
     */
    private void buildResultTable(String command) throws SQLException {
        out.println(command);
        boolean firstRun = true;
        StringBuffer strbuf = new StringBuffer();
        StringBuffer strbuf2 = new StringBuffer();
        StringBuffer strbuf3 = null;
        // Column widths come from the label map with a default of 30; values are cut or
        // space-padded to that width.
        m_rs = m_stmt.executeQuery(command);
        ResultSetMetaData rsm = m_rs.getMetaData();
        while (m_rs.next()) {
            strbuf3 = new StringBuffer();
            int length;
            for (int counter = 1; counter <= rsm.getColumnCount(); counter++) {
                length = getLength(rsm.getColumnLabel(counter));
                if (firstRun) {
                    strbuf.append(rsm.getColumnLabel(counter));
                    // A label longer than its width is not cut, which pushes the header out of
                    // line with the columns.
                    int counter2 = length - rsm.getColumnLabel(counter).length();
                    for (; counter2 > 0; counter2--) {
                        strbuf.append(" ");
                    }
                    for (int counter3 = 0; counter3 < length; counter3++) {
                        strbuf2.append("=");
                    }
                    strbuf.append(" ");
                    strbuf2.append(" ");
                }
                // getString is called several times per cell, so the driver must allow repeated
                // reads of one column.
                if (m_rs.getString(counter) == null) {
                    for (int counter2 = 0; counter2 < length; counter2++) {
                        strbuf3.append(" ");
                    }
                } else if (m_rs.getString(counter).length() > length) {
                    strbuf3.append(m_rs.getString(counter).substring(0, length));
                } else {
                    strbuf3.append(m_rs.getString(counter));
                    int counter2 = length - m_rs.getString(counter).length();
                    for (; counter2 > 0; counter2--) {
                        strbuf3.append(" ");
                    }
                }
                strbuf3.append(" ");
            }
            if (firstRun) {
                out.println(strbuf.toString());
                out.println(strbuf2.toString());
                firstRun = false;
            }
            out.println(strbuf3.toString());
        }
        // The closing "=" line is empty when no rows were returned, because the header is only
        // built on the first row.
        out.println(strbuf2.toString());
    }

    /**
     * fills the hashmap that holds how long should the columns be.
     */
    private void fillHashTable(String product) {
        Properties properties = new Properties();
        try {
            // A missing or unreadable file leaves the map empty, so every column gets the default
            // width of 30.
            properties.load(
                    new FileInputStream(COLUMNS_FILE_LOCATION + EnhancedString.lower(product) + COLUMNS_FILE_NAME_POSTFIX));
        } catch (Throwable th) {
            // no matter what happened - infrastructure should not harm the process at will...
            return; // we just do not put the values in so they will each be 30 in breadth.
        }
        Enumeration<Object> keys = properties.keys();
        Enumeration<Object> values = properties.elements();
        // keys() and elements() are assumed to enumerate in matching order so that each key pairs
        // with its value.
        for (int i = 0; i < properties.size(); i++) {
            lengths.put(keys.nextElement(), values.nextElement());
        }
    }

    private int getLength(String columnName) {
        if (lengths.get(columnName) == null) {
            return 30;
        }
        // the lengths are loaded from a properties file as strings
        return Integer.parseInt(String.valueOf(lengths.get(columnName)).trim());
    }

    /**
     * the method returns the index of end of statement and the length of the end of statement token.
     *
     * @param line
     * @param dbmsType
     * @param orEnd2
     * @return int[] - int[0] is index of end of statement, int[1] is the length of the end of statement token, null if
     * the line is not an end of statement.
     */
    private int[] getIndexOfEndOfStatement(String line, String dbmsType, String orEnd2) {
        int[] endStatement = null;
        String trimLine = line.trim();
        if (dbmsType.equalsIgnoreCase("oracle")) {
            // A line that is only "/" ends the statement; the index is taken on the trimmed line,
            // so it is 0.
            if (trimLine.equalsIgnoreCase(END_OF_STATEMENT_OR1)) {
                endStatement = new int[2];
                endStatement[0] = trimLine.indexOf(END_OF_STATEMENT_OR1);
                endStatement[1] = END_OF_STATEMENT_OR1.length();
            }
            if (endStatement == null && trimLine.indexOf(orEnd2) != -1) {
                endStatement = new int[2];
                // The match is on the trimmed line but the index is taken on the raw line, so
                // leading spaces still give the right cut point. A terminator inside a string
                // literal also counts.
                endStatement[0] = line.indexOf(orEnd2);
                endStatement[1] = orEnd2.length();
            }
        } else // sql server
        {
            // Any dbmsType other than oracle is treated as SQL Server, where "GO" alone on a line,
            // in any case, ends the statement. A null dbmsType throws here.
            if (trimLine.equalsIgnoreCase(END_OF_STATEMENT_SQ1)) {
                endStatement = new int[2];
                endStatement[0] = 0;
                endStatement[1] = END_OF_STATEMENT_SQ1.length();
            }
            if (endStatement == null && trimLine.indexOf(orEnd2) != -1) {
                endStatement = new int[2];
                endStatement[0] = line.indexOf(orEnd2);
                endStatement[1] = orEnd2.length();
            }
        }
        return endStatement;
    }

    /**
     * Decides whether errors like already existing objects are ignored. Currently they always are.
     */
    private boolean shouldIgnoreErrors(Connection conn, String product) {
        return true;
    }

    private String renameFileName(String sqlFileName, String dbmsType) {
        String newFileName = EnhancedString.lower(sqlFileName);
        // The index is taken on the original name but applied to the lowered one; both have the
        // same length, and a name without ".sql" throws. "a.sql" with oracle gives "a_oracle.sql".
        int index = sqlFileName.indexOf(".sql");
        newFileName = newFileName.substring(0, index) + "_" + dbmsType + newFileName.substring(index);
        return newFileName;
    }

    /**
     * Usually replacing stuff for the install procedure - replacing ~database~ etc. Only the first occurrence of each
     * key is replaced.
     *
     * @param command
     * @return the command with the replaced values
     */
    private String replaceValues(String command) {
        String newcommand = command;
        Iterator<String> keys = replaceStrings.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // The map has no set order, so when one replacement holds another key the result
            // depends on iteration order.
            int index = newcommand.indexOf(key);
            if (index > -1) {
                newcommand = newcommand.substring(0, index) + replaceStrings.get(key)
                        + newcommand.substring(index + key.length());
            }
        }
        return newcommand;
    }

    /**
     * Adds a value to be replaced in the commands of the script. A name that does not start with "~" is used as the
     * key "~name~"; the key found in a command is replaced by the given value.
     *
     * @param name  the key to replace
     * @param value the value to put instead of the key
     */
    public void addReplacedValues(String name, String value) {
        String key = name;
        if (!name.startsWith("~")) {
            key = "~" + key + "~";
        }
        replaceStrings.put(key, value);
    }

} // end of SQLScriptHandler class
