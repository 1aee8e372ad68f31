/*
 * Copies Foresight report-manager data from the older warehouse connection ("pw-upgraded") into
 * the newer one ("pw"). It then rewrites the stored report XML and XLS files and carries four
 * registry nodes across. upgrade runs the stages in a fixed order: recovery clears rows, files and
 * registry nodes from an earlier run, loadMapInformation fills the context-id map,
 * upgradeDatabaseInfo copies the tables in one destination transaction, and the file and registry
 * stages follow. Report ids of 100000 and above get fresh sequence ids kept in m_reportIdMapping,
 * lower ids are copied unchanged, and context ids are always translated through the loaded map;
 * rows whose report or context cannot be mapped are dropped. Each stage sets m_errorMsg before
 * rethrowing, so upgrade's single handler can report which stage failed.
 */
package com.sydalia.fs.fp;

import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.files.FilesHandler;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;
import com.sydalia.shared.util.registry.QuickRegistry;
import com.sydalia.shared.util.streams.EnhancedInputStream;
import com.sydalia.shared.util.xml.XmlAnswer;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * This class is responsible for upgrade data of the Foresight product
 */
public class ForesightUpgradeData implements Runnable {
    private static final String PS_FSRP_REPORTS = "PS_FSRP_REPORTS";
    private static final String PS_FSRT_REPORT_APP_TIERS = "PS_FSRT_REPORT_APP_TIERS";
    private static final String PS_FSRC_REPORT_CATEGORIES = "PS_FSRC_REPORT_CATEGORIES";
    private static final String PS_FSRG_REPORT_PARAM_GROUPS = "PS_FSRG_REPORT_PARAM_GROUPS";
    private static final String PS_FSPV_PARAMETER_VALUES = "PS_FSPV_PARAMETER_VALUES";
    private static final String PS_FSRD_REPORT_DEPENDENCY = "PS_FSRD_REPORT_DEPENDENCY";
    private static final String PS_FSRR_REPORT_ROLES = "PS_FSRR_REPORT_ROLES";
    private static final String PS_FSMA_MAIL_ADDRESS = "PS_FSMA_MAIL_ADDRESS";
    private static final String PS_FSMG_MAIL_ADDRESS_GROUP = "PS_FSMG_MAIL_ADDRESS_GROUP";
    private static final String PS_FSML_MAIL_LIST = "PS_FSML_MAIL_LIST";
    private static final String PS_FSMR_MAIL_REPORT_GROUPS = "PS_FSMR_MAIL_REPORT_GROUPS";
    private static final String PS_FSMP_MAIL_REPORT_PROPERTIES = "PS_FSMP_MAIL_REPORT_PROPERTIES";
    private static final String PS_FSRS_REPORT_SCHEDULING = "PS_FSRS_REPORT_SCHEDULING";
    /**
     * Appended after a column prefix such as FSRT_ to form e.g. "FSRT_FSRP_ID >= 100000 "; with an
     * empty prefix it filters the reports table itself. The trailing space lets more SQL follow.
     * Reports at or above this bound are the ones that receive new ids.
     */
    private static final String UNORIGINAL_CONDITION = "FSRP_ID >= 100000 ";
    /**
     * Column prefixes placed in front of UNORIGINAL_CONDITION or "FSRP_ID", so one condition
     * serves the report-id column of each child table.
     */
    private static final String APP_TIERS_SHORT_NAME = "FSRT_";
    private static final String CATEGORIES_SHORT_NAME = "FSRC_";
    private static final String PARAM_GROUPS_SHORT_NAME = "FSRG_";
    private static final String PARAMETER_VALUES_SHORT_NAME = "FSPV_";
    private static final String DEPENDENCY_SHORT_NAME = "FSRD_";
    /**
     * Joined with the parameter-values prefix into "FSPV_CTX_ID IS NOT NULL  OR FSPV_FSRP_ID >=
     * 100000 ", both when deleting and when selecting. Rows bound to a context are therefore
     * replaced along with those of non-original reports.
     */
    private static final String CONTEXT_CONDITION = "FSPV_CTX_ID IS NOT NULL ";

    private static final String INSERT_INTO_PS_FSRP_REPORTS = "INSERT INTO PS_FSRP_REPORTS (FSRP_ID, FSRP_NAME, FSRP_SHORT_NAME, " +
            "FSRP_GENERATOR_NAME, FSRP_REPEAT_TYPE, FSRP_IS_ORIGINAL, FSRP_DEFAULT_TIME, FSRP_TEMPLATE)  VALUES(?,?,?,?,?,?,?,?)";

    private static final String INSERT_INTO_PS_FSRT_REPORT_APP_TIERS = "INSERT INTO PS_FSRT_REPORT_APP_TIERS (FSRT_FSRP_ID, " +
            "FSRT_INTE_CODE, FSRT_INLL_INIT_CODE, FSRT_INLL_INPR_CODE)  VALUES(?,?,?,?)";

    private static final String INSERT_INTO_PS_FSRC_REPORT_CATEGORIES = "INSERT INTO PS_FSRC_REPORT_CATEGORIES (FSRC_FSRP_ID, " +
            "FSRC_FSCA_ID)  VALUES(?,?)";

    private static final String INSERT_INTO_PS_FSRG_REPORT_PARAM_GROUPS = "INSERT INTO PS_FSRG_REPORT_PARAM_GROUPS " +
            "(FSRG_FSRP_ID, FSRG_FSPG_ID)  VALUES(?,?)";

    private static final String INSERT_INTO_PS_FSPV_PARAMETER_VALUES = "INSERT INTO PS_FSPV_PARAMETER_VALUES (FSPV_FSRA_ID, " +
            "FSPV_FSPG_ID, FSPV_FSRP_ID, FSPV_CTX_ID, FSPV_VALUE, FSPV_PROMPT_TEXT)  VALUES(?,?,?,?,?,?)";

    private static final String INSERT_INTO_PS_FSRD_REPORT_DEPENDENCY = "INSERT INTO PS_FSRD_REPORT_DEPENDENCY (FSRD_FSRP_ID, " +
            "FSRD_INIT_CODE, FSRD_INCA_CODE, FSRD_QUERY)  VALUES(?,?,?,?)";

    private static final String INSERT_INTO_PS_FSRR_REPORT_ROLES = "INSERT INTO PS_FSRR_REPORT_ROLES (FSRR_ID, FSRR_FSRP_ID, " +
            "FSRR_APP_ID)  VALUES(?,?,?)";

    private static final String INSERT_INTO_PS_FSMA_MAIL_ADDRESS = "INSERT INTO PS_FSMA_MAIL_ADDRESS (FSMA_ID, FSMA_EMAIL, " +
            "FSMA_NAME)  VALUES(?,?,?)";

    private static final String INSERT_INTO_PS_FSMG_MAIL_ADDRESS_GROUP = "INSERT INTO PS_FSMG_MAIL_ADDRESS_GROUP (FSMG_ID, " +
            "FSMG_FSMA_ID, FSMG_NAME)  VALUES(?,?,?)";

    private static final String INSERT_INTO_PS_FSML_MAIL_LIST = "INSERT INTO PS_FSML_MAIL_LIST (FSML_FSMA_ID, FSML_FSMG_ID, " +
            "FSML_FSMR_ID, FSML_CTX_ID, FSML_FSRP_ID)  VALUES(?,?,?,?,?)";

    private static final String INSERT_INTO_PS_FSMR_MAIL_REPORT_GROUPS = "INSERT INTO PS_FSMR_MAIL_REPORT_GROUPS (FSMR_ID, " +
            "FSMR_CTX_ID, FSMR_FSRP_ID)  VALUES(?,?,?)";

    private static final String INSERT_INTO_PS_FSMP_MAIL_REPORT_PROPERTIES = "INSERT INTO PS_FSMP_MAIL_REPORT_PROPERTIES " +
            "(FSMP_CTX_ID, FSMP_FSRP_ID, FSMP_SEND_FLAG)  VALUES(?,?,?)";
    /**
     * Only the first two placeholders, report id and context id, are bound; every other column
     * gets the fixed literal shown. No column list is given, so the values must follow the
     * destination table's column order exactly.
     */
    public static final String INSERT_TO_SCHEDULED_TABLE = "INSERT INTO PS_FSRS_REPORT_SCHEDULING values(?,?,NULL,NULL,0,'T','','" +
            "WAITING" +
            "','F',NULL,'F',0,0,0,0,0,0,0,NULL)";

    /**
     * Each row pairs an old id with a new one; loadMapInformation reads them into
     * m_objectIdMapping, which translates context and app-tier ids.
     */
    private static final String GET_MAPPING_INFO = "SELECT * FROM PS_INMP_UPGRADE_MAP";

    /**
     * Finds the server name and port of the installation whose init code is FP and product code
     * FS; getFSFPConnection uses only the first returned row.
     */
    private static final String GET_FSFP_SERVER = "SELECT INSM_NAME, INSM_PORT FROM PS_INLL_INSTALLATION, PS_INSM_SERVER_MACHINE " +
            "WHERE INLL_INIT_CODE = 'FP' AND INLL_INPR_CODE = 'FS' AND INLL_INSM_ID = INSM_ID";

    /**
     * Local paths. getNewFileName splits file names at the first "_" in the whole path, so neither
     * path may contain an underscore.
     */
    private static final String UDR_XML_PATH = "./products/foresight/etc/reports/udr/storage";
    private static final String UDR_XLS_PATH = "./distribution/foresight/xls";
    private static final String MAP_UDR_OBJECT_PATH = "./products/foresight/etc/reports/udr/upgrade/";
    private static final String XML_FILE_POSTFIX = ".xml";
    private static final String XLS_FILE_POSTFIX = ".xls";
    public static final String VERSION_ATT = "version";
    public static final String UPGRADE_ATT = "upgrade";
    public static final String ORIGINAL_VERSION_ATT = "original-version";
    /**
     * Attributes read from each element in the mapping files: the id string to look for and its
     * replacement.
     */
    private static final String NEW_ID_ATT = "new-id";
    private static final String ORIG_ID_ATT = "orig-id";

    /**
     * Column names in the rows returned for GET_MAPPING_INFO; their text must parse as integers.
     */
    private static final String INMP_OLD_ID_ATT = "INMP_OLD_ID";
    private static final String INMP_NEW_ID_ATT = "INMP_NEW_ID";

    /**
     * The four nodes under the first path are copied to the second after the database and file
     * stages succeed.
     */
    private static final String OLD_REGISTRY_PATH = "registry/upgraded/registry/products/foresight/focalpoint";
    private static final String NEW_REGISTRY_PATH = "registry/products/foresight/focalpoint";

    /**
     * Error number QuickRegistry reports for an absent node; the registry helpers treat it as "not
     * present" rather than as a failure.
     */
    private static final int NODE_MISSING_ERR_CODE = 11183;

    private ConnectionManager m_cm = null;
    /**
     * All reads go through the source connection and all writes through the destination, which
     * upgradeDatabaseInfo switches to manual commit.
     */
    private Connection m_srcCon = null;
    private Connection m_dstCon = null;
    /**
     * New report id to mapped context id, filled by createReportRoles and read by
     * createReportScheduling. A report with several roles keeps the context of the last role read.
     */
    private HashMap<Integer, Integer> m_reportCtx = new HashMap<Integer, Integer>();
    /**
     * Old context/object id to new, from the upgrade map table. It stays null until
     * loadMapInformation runs, so every getNewCtxID call must come after that.
     */
    private HashMap<Integer, Integer> m_objectIdMapping;
    /**
     * Old non-original report id to its sequence-generated id. Only createReportDetails fills it,
     * so it must run before any other copy step or file renaming.
     */
    private HashMap<Integer, Integer> m_reportIdMapping = new HashMap<Integer, Integer>();
    /**
     * UDR object id strings, orig-id to new-id. It stays null when the mapping directory is
     * missing or empty, and then upgradeXMLFile skips remapping.
     */
    private HashMap<String, String> m_udrIdMapping = null;
    private String m_fsfpServerName;
    private int m_fsfpServerPort;
    private FilesHandler m_filesHandler;
    /**
     * Set once createReportDetails copies at least one non-original report; it gates the tables
     * that only hold data for such reports.
     */
    private boolean m_upgradeUnoriginalReports = false;
    /**
     * Failure text for the current stage. Each stage overwrites it before rethrowing, so the
     * message printed by upgrade names the stage that failed.
     */
    private String m_errorMsg = null;
    /**
     * Static, so a connection failure in the constructor of any instance stops run from upgrading.
     */
    private static boolean upgrade = true;

    public ForesightUpgradeData() {
        System.out.println("+ 0 100 ST1 UPGRADE START Initialize the connection manager...");
        try {
            // Each message is set just before the call it describes, so the catch block prints the
            // one matching the call that threw.
            m_errorMsg = "+ 0 100 ST1 UPGRADE FAIL Unable to initialize the connection manager.";
            m_cm = ConnectionManager.getInstance();

            m_errorMsg = "+ 10 100 ST1 UPGRADE FAIL Unable to connect to v7 Performance Warehouse.";
            m_srcCon = m_cm.getConnection("pw-upgraded");

            m_errorMsg = "+ 15 100 ST1 UPGRADE FAIL Unable to connection to v8 Performance Warehouse.";
            m_dstCon = m_cm.getConnection("pw");
        } catch (ConnectionPoolException e) {
            System.out.println(m_errorMsg + " The following error occurred: " + e.getMessage());
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2520236", m_errorMsg + " The following error occurred: " + e.getMessage(),
                    new Object[]{e.getMessage()});
            // Returns whichever connection was already obtained, e.g. the source connection when
            // only the destination failed.
            freeConnections();
            upgrade = false;
        }
    }

    /**
     * Main method that is responsible for upgrading the Report-manager
     */
    public void upgrade() {
        try {
            // Order matters. The target is cleared first, the context map must exist before the
            // table copy translates ids, and the file stage reuses the report-id map that the
            // table copy builds.
            recovery();
            loadMapInformation();
            upgradeDatabaseInfo();
            upgradeUDRFiles();
            upgradeRegistryFile();
            System.out.println("+ 100 100 ST1 UPGRADE END Upgrade Completed Successfully...");
        } catch (Exception e) {
            // Every stage sets m_errorMsg and rethrows, so this one handler covers them all; a
            // stage that throws also stops every later stage.
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2520236", m_errorMsg + " The following error occurred: " + e.getMessage(),
                    new Object[]{e.getMessage()});
            System.out.println(m_errorMsg + ". The following error occurred: " + e.getMessage());
        } finally {
            // Runs after success or failure, returning both pooled connections.
            freeConnections();
        }
    }

    /**
     * Load the mapping information according to the PS_INMP_UPGRADE_MAP table.
     */
    private void loadMapInformation() throws Exception {
        System.out.println("+ 40 100 ST1 UPGRADE START Load upgrade definitions...");
        try {
            m_objectIdMapping = new HashMap<Integer, Integer>();
            // Sends the mapping query as a named free query and reads the answer as XML, instead
            // of using the JDBC connections. checkNoErrorAllLevels rejects an answer that carries
            // an error at any level.
            QueriesBuilder qb = new QueriesBuilder("hsql", false);
            qb.addFreeQuery("generator", GET_MAPPING_INFO, null);

            Element result = qb.sendRequestToFocal().getRootElement();
            XmlAnswer.checkNoErrorAllLevels(result);
            Element rowset = result.getChild("rowset");
            // Each row element carries the two columns as child text. A duplicate old id keeps the
            // new id of the last row, and non-numeric text throws NumberFormatException, which is
            // reported as a load failure.
            List<Element> rows = XmlUtility.getChildren(rowset, "row");
            for (int j = 0; j < rows.size(); j++) {
                Element curRow = rows.get(j);
                Integer oldId = new Integer(curRow.getChildText(INMP_OLD_ID_ATT));
                Integer newId = new Integer(curRow.getChildText(INMP_NEW_ID_ATT));
                m_objectIdMapping.put(oldId, newId);
            }
        } catch (Exception e) {
            m_errorMsg = "+ 40 100 ST1 UPGRADE FAIL Unable to load upgrade definitions.";
            throw (e);
        }
    }

    /**
     * Upgrade database data.
     */
    private void upgradeDatabaseInfo() throws Exception {
        System.out.println("+ 60 100 ST1 UPGRADE START Upgrading Report Manager reports...");
        try {
            // Manual commit keeps all table copies together; any failure below rolls back every
            // insert made in this method.
            m_dstCon.setAutoCommit(false);
            createReportDetails(); // This should be the first since we create the new id's

            // In this method these child tables receive only rows of non-original reports, so they
            // are skipped when createReportDetails found none.
            if (m_upgradeUnoriginalReports) {
                createReportAppTiers();
                createReportCategory();
                createReportParamGroup();
                createReportDependency();
            }
            // Parameter values and roles always run, because they also carry rows for original
            // reports, which keep their ids.
            createReportParamValues();
            createReportRoles();
            // Scheduling reads m_reportCtx, so it must follow createReportRoles.
            if (m_upgradeUnoriginalReports) {
                createReportScheduling();
            }
            // Addresses and groups are copied with their ids unchanged; the three mail tables
            // after them drop rows whose report or context cannot be mapped.
            createMailAddress();
            createMailAddressGroup();
            createMailList();
            createMailReportGroups();
            createMailReportProperties();
            m_dstCon.commit();
        } catch (Exception e) {
            m_dstCon.rollback();
            m_errorMsg = "+ 60 100 ST1 UPGRADE FAIL Unable to upgrade Report Manager reports.";
            throw (e);
        }
    }

    /**
     * upgrade the data in the PS_FSRP_REPORTS to the new data-base.
     */
    private void createReportDetails() throws SQLException, ConnectionPoolException {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            // The sequence named NEW_ID supplies new report ids; each value is narrowed to int.
            SequenceGenerator sg = SequenceGenerator.getGenerator("NEW_ID");
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSRP_REPORTS + " WHERE " + UNORIGINAL_CONDITION;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSRP_REPORTS);

            while (srcRset.next()) {
                // Stays false when the query returns no rows, in which case an empty batch runs.
                m_upgradeUnoriginalReports = true;
                int newReportId = (int) sg.next();
                // E.g. source report 100004 given sequence value 512 is recorded as 100004 -> 512;
                // later steps use this to rewrite child rows and UDR file names.
                m_reportIdMapping.put(new Integer(srcRset.getInt("FSRP_ID")), new Integer(newReportId));
                dstStmt.setInt(1, newReportId);
                dstStmt.setString(2, srcRset.getString("FSRP_NAME"));
                dstStmt.setString(3, srcRset.getString("FSRP_SHORT_NAME"));
                dstStmt.setString(4, srcRset.getString("FSRP_GENERATOR_NAME"));
                dstStmt.setString(5, srcRset.getString("FSRP_REPEAT_TYPE"));
                dstStmt.setString(6, srcRset.getString("FSRP_IS_ORIGINAL"));
                // The default time becomes the moment of copying and is not read from the source
                // row.
                dstStmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
                dstStmt.setString(8, srcRset.getString("FSRP_TEMPLATE"));
                dstStmt.addBatch();
            }
            // All reports go in one batch; a failure aborts the whole transaction in
            // upgradeDatabaseInfo.
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }

    /**
     * upgrade the data in the PS_FSRT_REPORT_APP_TIERS to the new data-base.
     */
    private void createReportAppTiers() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            // With the prefix the filter reads "FSRT_FSRP_ID >= 100000 ", so only rows of
            // non-original reports are read.
            String query = "SELECT * FROM " + PS_FSRT_REPORT_APP_TIERS + " WHERE " + APP_TIERS_SHORT_NAME + UNORIGINAL_CONDITION;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSRT_REPORT_APP_TIERS);

            while (srcRset.next()) {
                // getNewReportID returns -1 for a non-original report with no new id, and such
                // rows are skipped.
                int newReportId = getNewReportID(srcRset.getInt(APP_TIERS_SHORT_NAME + "FSRP_ID"));
                if (newReportId != -1) {
                    dstStmt.setInt(1, newReportId);
                    dstStmt.setString(2, srcRset.getString("FSRT_INTE_CODE"));
                    dstStmt.setString(3, srcRset.getString("FSRT_INLL_INIT_CODE"));
                    dstStmt.setString(4, srcRset.getString("FSRT_INLL_INPR_CODE"));
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }

    /**
     * upgrade the data in the PS_FSRC_REPORT_CATEGORIES to the new data-base.
     */
    private void createReportCategory() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSRC_REPORT_CATEGORIES + " WHERE " + CATEGORIES_SHORT_NAME + UNORIGINAL_CONDITION;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSRC_REPORT_CATEGORIES);

            while (srcRset.next()) {
                // Same mapping rule as the app tiers: rows whose report id maps to -1 are dropped.
                int newReportId = getNewReportID(srcRset.getInt(CATEGORIES_SHORT_NAME + "FSRP_ID"));
                if (newReportId != -1) {
                    dstStmt.setInt(1, newReportId);
                    // The category id is passed through setString unchanged.
                    dstStmt.setString(2, srcRset.getString("FSRC_FSCA_ID"));
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }

    /**
     * upgrade the data in the PS_FSRG_REPORT_PARAM_GROUPS to the new data-base
     */
    private void createReportParamGroup() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSRG_REPORT_PARAM_GROUPS + " WHERE " + PARAM_GROUPS_SHORT_NAME + UNORIGINAL_CONDITION;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSRG_REPORT_PARAM_GROUPS);

            while (srcRset.next()) {
                // Same mapping rule as the other child tables; the parameter-group id is copied
                // unchanged.
                int newReportId = getNewReportID(srcRset.getInt(PARAM_GROUPS_SHORT_NAME + "FSRP_ID"));
                if (newReportId != -1) {
                    dstStmt.setInt(1, newReportId);
                    dstStmt.setString(2, srcRset.getString("FSRG_FSPG_ID"));
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }

    }

    /**
     * upgrade the data in the PS_FSPV_PARAMETER_VALUES to the new data-base
     */
    private void createReportParamValues() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            // Selects rows that have a context or belong to a non-original report. A row with a
            // NULL context therefore always has a report id of 100000 or more and needs a mapped
            // report.
            String queryCond = CONTEXT_CONDITION + " OR " + PARAMETER_VALUES_SHORT_NAME + UNORIGINAL_CONDITION;
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSPV_PARAMETER_VALUES + " WHERE " + queryCond;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSPV_PARAMETER_VALUES);

            while (srcRset.next()) {
                // The report id is read before the context column so that wasNull below refers to
                // the context read.
                int newReportId = getNewReportID(srcRset.getInt(PARAMETER_VALUES_SHORT_NAME + "FSRP_ID"));
                // A SQL NULL context needs no mapping and is copied as NULL.
                int oldCtxId = srcRset.getInt("FSPV_CTX_ID");
                // wasNull must come right after the getInt of the context column. getInt alone
                // returns 0 for NULL, which would then be looked up as context 0.
                boolean ctxIsNull = srcRset.wasNull();
                // 0 is only a placeholder that passes the -1 check, and the bound value becomes
                // SQL NULL. E.g. report 100003 mapped to 512 with NULL context is written as
                // report 512, context NULL; report 40 with context 12 keeps 40 but is dropped
                // unless 12 has a mapping.
                int newCtxId = ctxIsNull ? 0 : getNewCtxID(oldCtxId);
                if ((newCtxId != -1) && (newReportId != -1)) {
                    // Attribute and parameter-group ids are copied as they are.
                    dstStmt.setInt(1, srcRset.getInt("FSPV_FSRA_ID"));
                    dstStmt.setString(2, srcRset.getString("FSPV_FSPG_ID"));
                    dstStmt.setInt(3, newReportId);
                    if (ctxIsNull) {
                        dstStmt.setNull(4, Types.INTEGER);
                    } else {
                        dstStmt.setInt(4, newCtxId);
                    }
                    dstStmt.setString(5, srcRset.getString("FSPV_VALUE"));
                    dstStmt.setString(6, srcRset.getString("FSPV_PROMPT_TEXT"));
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } catch (Exception e) {
            // The trace is printed before rethrowing; the rollback happens in upgradeDatabaseInfo.
            e.printStackTrace();
            throw e;
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }


    /**
     * upgrade the data in the PS_FSRD_REPORT_DEPENDENCY to the new data-base
     */
    private void createReportDependency() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSRD_REPORT_DEPENDENCY + " WHERE " + DEPENDENCY_SHORT_NAME + UNORIGINAL_CONDITION;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSRD_REPORT_DEPENDENCY);

            while (srcRset.next()) {
                // Dependency rows of reports that cannot be mapped are dropped; the query text is
                // copied unchanged.
                int newReportId = getNewReportID(srcRset.getInt(DEPENDENCY_SHORT_NAME + "FSRP_ID"));
                if (newReportId != -1) {
                    dstStmt.setInt(1, newReportId);
                    dstStmt.setString(2, srcRset.getString("FSRD_INIT_CODE"));
                    dstStmt.setString(3, srcRset.getString("FSRD_INCA_CODE"));
                    dstStmt.setString(4, srcRset.getString("FSRD_QUERY"));
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }

    /**
     * upgrade the data in the PS_FSRR_REPORT_ROLES to the new data-base
     */
    private void createReportRoles() throws Exception {
        PreparedStatement dstStmt = null;
        ResultSet srcRset = null;
        Statement srcStmt = null;

        try {
            srcStmt = m_srcCon.createStatement();
            // All roles are read, original ones included. FSRR_APP_ID is translated through the
            // context map like the other context columns.
            String query = "SELECT * FROM " + PS_FSRR_REPORT_ROLES;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSRR_REPORT_ROLES);

            while (srcRset.next()) {
                int newReportId = getNewReportID(srcRset.getInt("FSRR_FSRP_ID"));
                int newCtxId = getNewCtxID(srcRset.getInt("FSRR_APP_ID"));

                if ((newCtxId != -1) && (newReportId != -1)) {
                    // Recorded as soon as the row qualifies, so createReportScheduling sees the
                    // context even though the batch runs later.
                    m_reportCtx.put(new Integer(newReportId), new Integer(newCtxId));
                    // The role id is kept, while its report and context columns are translated.
                    dstStmt.setInt(1, srcRset.getInt("FSRR_ID"));
                    dstStmt.setInt(2, newReportId);
                    dstStmt.setInt(3, newCtxId);
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }


    /**
     * upgrade the data in the PS_FSMA_MAIL_ADDRESS to the new data-base
     */
    private void createMailAddress() throws SQLException {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            // Addresses keep their ids, so the address ids held by the group and list tables stay
            // valid.
            String query = "SELECT * FROM " + PS_FSMA_MAIL_ADDRESS;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSMA_MAIL_ADDRESS);

            while (srcRset.next()) {
                dstStmt.setInt(1, srcRset.getInt("FSMA_ID"));
                dstStmt.setString(2, srcRset.getString("FSMA_EMAIL"));
                dstStmt.setString(3, srcRset.getString("FSMA_NAME"));
                dstStmt.addBatch();
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }


    /**
     * upgrade the data in the PS_FSMG_MAIL_ADDRESS_GROUP to the new data-base
     */
    private void createMailAddressGroup() throws SQLException {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSMG_MAIL_ADDRESS_GROUP;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSMG_MAIL_ADDRESS_GROUP);

            while (srcRset.next()) {
                dstStmt.setInt(1, srcRset.getInt("FSMG_ID"));
                // The address reference is copied unchanged, matching the unchanged address ids.
                dstStmt.setInt(2, srcRset.getInt("FSMG_FSMA_ID"));
                dstStmt.setString(3, srcRset.getString("FSMG_NAME"));
                dstStmt.addBatch();
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }


    /**
     * upgrade the data in the PS_FSML_MAIL_LIST to the new data-base
     */
    private void createMailList() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSML_MAIL_LIST;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSML_MAIL_LIST);

            while (srcRset.next()) {
                int newReportId = getNewReportID(srcRset.getInt("FSML_FSRP_ID"));
                // Only context and report are translated; address, group and report-group ids are
                // copied as-is, matching tables that keep their ids.
                int newCtxId = getNewCtxID(srcRset.getInt("FSML_CTX_ID"));
                if ((newCtxId != -1) && (newReportId != -1)) {
                    dstStmt.setInt(1, srcRset.getInt("FSML_FSMA_ID"));
                    dstStmt.setInt(2, srcRset.getInt("FSML_FSMG_ID"));
                    dstStmt.setInt(3, srcRset.getInt("FSML_FSMR_ID"));
                    dstStmt.setInt(4, newCtxId);
                    dstStmt.setInt(5, newReportId);
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }


    /**
     * upgrade the data in the PS_FSMR_MAIL_REPORT_GROUPS to the new data-base
     */
    private void createMailReportGroups() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSMR_MAIL_REPORT_GROUPS;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSMR_MAIL_REPORT_GROUPS);

            while (srcRset.next()) {
                int newReportId = getNewReportID(srcRset.getInt("FSMR_FSRP_ID"));
                int newCtxId = getNewCtxID(srcRset.getInt("FSMR_CTX_ID"));
                if ((newCtxId != -1) && (newReportId != -1)) {
                    // The report-group id is kept so that mail-list rows referring to it still
                    // match.
                    dstStmt.setInt(1, srcRset.getInt("FSMR_ID"));
                    dstStmt.setInt(2, newCtxId);
                    dstStmt.setInt(3, newReportId);
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }


    /**
     * upgrade the data in the PS_FSMP_MAIL_REPORT_PROPERTIES to the new data-base
     */
    private void createMailReportProperties() throws Exception {
        PreparedStatement dstStmt = null;
        Statement srcStmt = null;
        ResultSet srcRset = null;

        try {
            srcStmt = m_srcCon.createStatement();
            String query = "SELECT * FROM " + PS_FSMP_MAIL_REPORT_PROPERTIES;
            srcRset = srcStmt.executeQuery(query);
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});

            dstStmt = m_dstCon.prepareStatement(INSERT_INTO_PS_FSMP_MAIL_REPORT_PROPERTIES);

            while (srcRset.next()) {
                int newReportId = getNewReportID(srcRset.getInt("FSMP_FSRP_ID"));
                int newCtxId = getNewCtxID(srcRset.getInt("FSMP_CTX_ID"));
                if ((newCtxId != -1) && (newReportId != -1)) {
                    // In this table the context comes first and the report second, as in the
                    // insert's column list.
                    dstStmt.setInt(1, newCtxId);
                    dstStmt.setInt(2, newReportId);
                    dstStmt.setString(3, srcRset.getString("FSMP_SEND_FLAG"));
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (dstStmt != null) {
                dstStmt.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }

    /**
     * Upgrade UDR files. 1) remove the query tag from the xml.file 2) create xsl dir
     */
    private void upgradeUDRFiles() throws Exception {
        System.out.println("+ 80 100 ST1 UPGRADE START Copying customise reports files...");
        try {
            // The server lookup must come before the files handler is built from its name and
            // port, and the id maps must be loaded before XML rewriting reads them.
            getFSFPConnection();
            loadUDRMapsID();
            m_filesHandler = new FilesHandler(m_fsfpServerName, m_fsfpServerPort);
            // When no XML files exist, the XLS step is skipped as well.
            if (upgradeUdrXmlFiles()) {
                upgradeUdrXslFiles();
            }
        } catch (Exception e) {
            m_errorMsg = "+ 80 100 ST1 UPGRADE FAIL Unable to copy customise reports files.";
            throw (e);
        }
    }

    /**
     * get the fsfp connection
     */
    private void getFSFPConnection() throws Exception {
        Statement srcStmt = null;
        ResultSet srcRset = null;
        try {
            srcStmt = m_srcCon.createStatement();
            srcRset = srcStmt.executeQuery(GET_FSFP_SERVER);

            // No matching installation raises an exception, which aborts the file stage.
            if (!srcRset.next()) {
                throw new Exception("Can't get foresihgt focal point server name");
            }

            m_fsfpServerName = srcRset.getString("INSM_NAME");
            m_fsfpServerPort = srcRset.getInt("INSM_PORT");

            ForesightLogger
                    .log(ForesightLogger.DEBUG, "2520238", "Foresight focal point information: Server name=" + m_fsfpServerName
                            + ", port= " + m_fsfpServerPort, new Object[]{m_fsfpServerName, "" + m_fsfpServerPort});

        } finally {
            if (srcRset != null) {
                srcRset.close();
            }
            if (srcStmt != null) {
                srcStmt.close();
            }
        }
    }


    /**
     * Upgrade the UDR xml files and write them under their new names
     */
    private boolean upgradeUdrXmlFiles() throws Exception {
        // The files handler supplies the names to process; an empty set returns false.
        HashSet<String> xmlFiles = m_filesHandler.getAllFilesList(UDR_XML_PATH);
        if (xmlFiles.size() == 0) {
            return false;
        }
        Iterator<String> fileIter = xmlFiles.iterator();
        XMLOutputter xmlout = new XMLOutputter();
        String curFileName;
        FileOutputStream out = null;

        while (fileIter.hasNext()) {
            curFileName = fileIter.next();
            Document curFileDoc = new XmlBuilder(m_filesHandler.getFileInputStream(curFileName)).getDocument();
            Element reportElem = curFileDoc.getRootElement();
            // Every processed root is marked with the new version, the upgrade flag and the
            // version it came from.
            reportElem.setAttribute(VERSION_ATT, "8.0");
            reportElem.setAttribute(UPGRADE_ATT, "T");
            reportElem.setAttribute(ORIGINAL_VERSION_ATT, "7.5.x");

            // Each file is expected to have a subreport element that contains a query element.
            Element subreportElm = reportElem.getChild("subreport");
            Element queryElm = subreportElm.getChild("query");
            ForesightLogger.log(ForesightLogger.DEBUG, "2520239", "Upgrade XML file: " + curFileName, new Object[]{curFileName});
            // A missing attribute counts as "false". Files marked with any other value keep their
            // query and ids, and only the version attributes change.
            if (queryElm.getAttributeValue("updated_manually", "false").equals("false")) {
                upgradeXMLFile(reportElem);
            }

            // "-1" means the context or report could not be mapped, and then the file is not
            // written.
            String newFileName = getNewFileName(curFileName, UDR_XML_PATH, XML_FILE_POSTFIX);
            if (!newFileName.equals("-1")) {
                // Written under the new name in the local directory; the stream is closed in
                // finally even if output fails.
                out = new FileOutputStream(UDR_XML_PATH + "/" + newFileName);
                try {
                    xmlout.output(reportElem, out);
                } finally {
                    out.close();
                }
            }
        }
        return true;
    }

    /*
     * Get the new file name according to the new report-id and ctx-id
     */
    private String getNewFileName(String curFileName, String path, String filePostfix) throws Exception {
        // Expects curFileName to be path, one separator, then ctx_report plus the postfix. E.g.
        // ".../storage/12_100004.xml" gives ctx "12" and report "100004"; if 12 maps to 30 and
        // 100004 to 512 the result is "30_512.xml".
        String ctxId = curFileName.substring(path.length() + 1, curFileName.indexOf("_"));
        String reportId = curFileName.substring(curFileName.indexOf("_") + 1, curFileName.indexOf(filePostfix));
        int newCtxid = getNewCtxID(Integer.parseInt(ctxId));
        int newReportId = getNewReportID(Integer.parseInt(reportId));
        // Either id unmapped gives "-1". A non-numeric part throws NumberFormatException, which
        // aborts the file stage.
        if ((newCtxid == -1) || (newReportId == -1)) {
            return "-1";
        }
        return newCtxid + "_" + newReportId + filePostfix;
    }

    /**
     * remove the query tag from the xml file and change the ids exists in the xml file
     */
    private void upgradeXMLFile(Element root) throws Exception {
        // The query element is always removed here; ids are rewritten only when mapping files were
        // loaded.
        root.getChild("subreport").removeChild("query");
        if (m_udrIdMapping != null) {
            // In selection and order the id attribute of object elements is replaced; in the
            // filter the operand1 attribute of expression elements is.
            replaceAllObjectIds(root.getChild("subreport").getChild("selection"), "object", "id");
            replaceAllObjectIds(root.getChild("subreport").getChild("order"), "object", "id");
            replaceAllObjectIds(root.getChild("subreport").getChild("filter"), "expression", "operand1");
        }
    }

    /**
     * load the data in the ID mapping files to this object
     */
    private void loadUDRMapsID() throws PssInternalException {
        File dir = new File(MAP_UDR_OBJECT_PATH);
        // listFiles returns null for a missing directory, which leaves m_udrIdMapping null. Every
        // entry found is parsed as XML.
        File[] files = dir.listFiles();
        if ((files != null) && (files.length > 0)) {
            ForesightLogger.log(ForesightLogger.DEBUG, "2520240", "Load ids mapping information. Found " + files.length + " files.",
                    new Object[]{"" + files.length});
            m_udrIdMapping = new HashMap<String, String>();
            for (int i = 0; i < files.length; i++) {
                Document curFileDoc = new XmlBuilder(files[i]).getDocument();
                Element reportElem = curFileDoc.getRootElement();
                List<Element> objects = XmlUtility.getChildren(reportElem);
                for (int j = 0; j < objects.size(); j++) {
                    Element curObject = objects.get(j);
                    // A duplicate orig-id keeps the value from the file read last.
                    m_udrIdMapping.put(curObject.getAttributeValue(ORIG_ID_ATT), curObject.getAttributeValue(NEW_ID_ATT));
                }
            }
        }
    }

    /**
     * Replace all the ids in all childs of rootElm.
     *
     * @param rootElm   - The root element
     * @param childName - The name of the child
     * @param attName   - The name of the attribute
     */
    private void replaceAllObjectIds(Element rootElm, String childName, String attName) throws Exception {
        List<Element> childs;
        // Descends until it reaches a level with a direct child named childName, then rewrites
        // attName on every direct child at that level whatever its name. E.g. a selection holding
        // object elements directly has each object's id replaced.
        if (rootElm.getChild(childName) != null) {
            List<Element> objects = XmlUtility.getChildren(rootElm);
            for (int i = 0; i < objects.size(); i++) {
                replaceObjectId(objects.get(i), attName);
            }
        } else {
            childs = XmlUtility.getChildren(rootElm);
            for (int i = 0; i < childs.size(); i++) {
                replaceAllObjectIds(childs.get(i), childName, attName);
            }
        }
    }

    private void replaceObjectId(Element elm, String attName) throws Exception {
        String curIdStr = elm.getAttributeValue(attName);
        // Ids with no entry in the map are left unchanged.
        String newIdStr = m_udrIdMapping.get(curIdStr);
        if (newIdStr != null) {
            elm.setAttribute(attName, newIdStr);
        }
    }

    /*
     * Upgrade the xsl files. Copy them to the new location, change the reportId and ctxId files
     */
    private void upgradeUdrXslFiles() throws Exception {
        // mkdir's result is ignored, so an existing directory is fine.
        new File(UDR_XLS_PATH).mkdir();
        HashSet<String> xslFiles = m_filesHandler.getAllFilesList(UDR_XLS_PATH);
        Iterator<String> fileIter = xslFiles.iterator();
        FileOutputStream out = null;
        InputStream in = null;
        String curFileName;
        while (fileIter.hasNext()) {
            curFileName = fileIter.next();
            // Same naming rule as the XML files, e.g. 12_100004.xls becomes 30_512.xls when both
            // ids map.
            String newFileName = getNewFileName(curFileName, UDR_XLS_PATH, XLS_FILE_POSTFIX);
            if (!newFileName.equals("-1")) {
                in = m_filesHandler.getFileInputStream(curFileName);
                out = new FileOutputStream(UDR_XLS_PATH + "/" + newFileName);
                try {
                    new EnhancedInputStream(in).copyTo(out);
                } finally {
                    out.close();
                }
                // After the local copy, a default files handler transfers the renamed file to
                // foresight/reports under the same name.
                new FilesHandler().transferFile("distribution/foresight/xls/" + newFileName, "foresight/reports/" + newFileName);
            }
        }
    }

    /**
     * The recovery method cleans all the table before the upgrade.
     */
    private void recovery() throws Exception {
        System.out.println("+ 20 100 ST1 UPGRADE START Initialize environment for upgrading Report Manager....");
        try {
            // The empty prefix deletes reports with FSRP_ID >= 100000 and keeps original reports;
            // the child tables drop rows of those reports.
            deleteTableWithCondition(PS_FSRP_REPORTS, "", m_dstCon);
            deleteTableWithCondition(PS_FSRT_REPORT_APP_TIERS, APP_TIERS_SHORT_NAME, m_dstCon);
            deleteTableWithCondition(PS_FSRC_REPORT_CATEGORIES, CATEGORIES_SHORT_NAME, m_dstCon);
            deleteTableWithCondition(PS_FSRG_REPORT_PARAM_GROUPS, PARAM_GROUPS_SHORT_NAME, m_dstCon);
            deleteTableWithCondition(PS_FSRD_REPORT_DEPENDENCY, DEPENDENCY_SHORT_NAME, m_dstCon);

            // Uses the same condition that createReportParamValues selects with, so a rerun does
            // not duplicate rows.
            deleteTableWithCondition(PS_FSPV_PARAMETER_VALUES, CONTEXT_CONDITION + " OR " + PARAMETER_VALUES_SHORT_NAME, m_dstCon);
            // These tables are copied in full, so they are emptied in full.
            deleteTable(PS_FSRR_REPORT_ROLES, m_dstCon);
            deleteTable(PS_FSMA_MAIL_ADDRESS, m_dstCon);
            deleteTable(PS_FSMG_MAIL_ADDRESS_GROUP, m_dstCon);
            deleteTable(PS_FSML_MAIL_LIST, m_dstCon);
            deleteTable(PS_FSMR_MAIL_REPORT_GROUPS, m_dstCon);
            deleteTable(PS_FSMP_MAIL_REPORT_PROPERTIES, m_dstCon);
            deleteTable(PS_FSRS_REPORT_SCHEDULING, m_dstCon);
            // The deletes are committed before the file and registry cleanup. A failure after this
            // point leaves nothing for the rollback below to undo.
            m_dstCon.commit();
            deleteUDRFiles();
            clearRegistryFile();
        } catch (Exception e) {
            m_dstCon.rollback();
            m_errorMsg = "+ 20 100 ST1 UPGRADE FAIL Unable to initialize the environment. ";
            throw (e);
        }
    }

    /**
     * Removes every row, with no condition; the statement is written as "DELETE " plus the table
     * name.
     */
    private void deleteTable(String tableName, Connection con) throws SQLException {
        Statement dstStmt = null;
        try {
            dstStmt = con.createStatement();
            String query = "DELETE " + tableName;
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});
            dstStmt.executeUpdate(query);
        } finally {
            if (dstStmt != null) {
                dstStmt.close();
            }
        }
    }

    /**
     * delete all the records whose report ids are at least 100000
     */
    private void deleteTableWithCondition(String tableName, String tableShortName, Connection con) throws SQLException {
        Statement dstStmt = null;
        try {
            dstStmt = con.createStatement();
            // tableShortName is any text placed before the bound test, e.g. "FSRT_" gives "DELETE
            // PS_FSRT_REPORT_APP_TIERS WHERE FSRT_FSRP_ID >= 100000 ".
            String query = "DELETE " + tableName + " WHERE " + tableShortName + UNORIGINAL_CONDITION;
            ForesightLogger.log(ForesightLogger.DEBUG, "2520237", "Execute query: " + query, new Object[]{query});
            dstStmt.executeUpdate(query);
        } finally {
            if (dstStmt != null) {
                dstStmt.close();
            }
        }
    }

    /**
     * Non-original ids use the map and original ids pass through. E.g. 42 returns 42, 100004
     * mapped to 512 returns 512, and an unmapped 100007 is logged and returns -1.
     */
    private int getNewReportID(int oldId) throws Exception {
        int newID = getNewId(oldId, m_reportIdMapping);
        if ((newID == -1) && (oldId < 100000)) {
            newID = oldId;
        } else if (newID == -1) {
            ForesightLogger.log(ForesightLogger.CONFIG, "2520241",
                    "There are no information for the non-original repoty " + oldId + ". The report will not be upgraded.", new Object[]{""
                    + oldId});
        }
        return newID;
    }

    /**
     * There is no pass-through for contexts: any id missing from the map gives -1, and a log entry
     * says its data will not be copied.
     */
    private int getNewCtxID(int oldId) throws Exception {
        int newID = getNewId(oldId, m_objectIdMapping);
        if (newID == -1) {
            ForesightLogger.log(ForesightLogger.CONFIG, "2520242", "There is no mapping id for the app-tier " + oldId
                    + " Information relates to this app-tier will not be copied to the new environment.", new Object[]{"" + oldId});
        }
        return newID;
    }

    /**
     * -1 is the sentinel for "not in the map"; callers test for it.
     */
    private int getNewId(int oldId, HashMap<Integer, Integer> hm) throws Exception {
        if (hm.get(new Integer(oldId)) != null) {
            return hm.get(new Integer(oldId)).intValue();
        }
        return -1;
    }

    private void deleteUDRFiles() {
        // Clears only the local XML and XLS directories, so renamed files from an earlier run do
        // not remain.
        deleteDirectoryContent(UDR_XML_PATH);
        deleteDirectoryContent(UDR_XLS_PATH);
    }

    private void deleteDirectoryContent(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            // the directory does not exist, so there is nothing to delete
            return;
        }
        int count = 0;
        ForesightLogger.log(ForesightLogger.DEBUG, "2520243", "Delete the content of " + path + ". Expected to delete " + files.length
                + " files.", new Object[]{path, "" + files.length});

        for (int i = 0; i < files.length; i++) {
            // we do not validate here the return value since we do not have any action to
            // do in the failure
            files[i].delete();
            // Counts attempts, since the result of delete is not checked; the logged count equals
            // the number of entries found.
            count++;
        }
        ForesightLogger.log(ForesightLogger.DEBUG, "2520244", "Succeed to delete " + count + " files.", new Object[]{"" + count});

    }

    /**
     * upgrade the registry file
     */
    private void upgradeRegistryFile() throws PssInternalException {
        System.out.println("+ 95 100 ST1 UPGRADE START Upgrade registry files...");
        try {
            // Each node is copied only if it exists under the old path.
            setRegistrySetting(OLD_REGISTRY_PATH, NEW_REGISTRY_PATH, "/mail");
            setRegistrySetting(OLD_REGISTRY_PATH, NEW_REGISTRY_PATH, "/SAVEPDF");
            setRegistrySetting(OLD_REGISTRY_PATH, NEW_REGISTRY_PATH, "/PDFDirectory");
            setRegistrySetting(OLD_REGISTRY_PATH, NEW_REGISTRY_PATH, "/GENERATE_LINK");
        } catch (PssInternalException e) {
            m_errorMsg = "+ 95 100 ST1 UPGRADE FAIL Unable to upgrade registry files.";
            throw (e);
        }
    }

    private void setRegistrySetting(String srcPath, String dstPath, String nodeName) throws PssInternalException {
        Element elm = null;
        try {
            elm = QuickRegistry.getTree(srcPath + nodeName);
        } catch (PssInternalException e) {
            // Any other registry error stops the registry stage.
            if (e.getErrorNumber() != NODE_MISSING_ERR_CODE) {
                throw (e);
            }
        }
        if (elm != null) {
            // The fetched subtree is handed to setTree at dstPath.
            QuickRegistry.setTree(dstPath, elm);
        }
    }

    /**
     * Remove the registry settings that the upgrade sets again later.
     */
    private void clearRegistryFile() throws Exception {
        ForesightLogger.log(ForesightLogger.DEBUG, "2520245", "Clear Registry File");
        // Deletes each node only if it exists, so nodes left by an earlier run are gone even when
        // the source lacks them.
        if (isRegisterSetExist(NEW_REGISTRY_PATH + "/mail")) {
            QuickRegistry.delete(NEW_REGISTRY_PATH + "/mail");
        }
        if (isRegisterSetExist(NEW_REGISTRY_PATH + "/SAVEPDF")) {
            QuickRegistry.delete(NEW_REGISTRY_PATH + "/SAVEPDF");
        }
        if (isRegisterSetExist(NEW_REGISTRY_PATH + "/PDFDirectory")) {
            QuickRegistry.delete(NEW_REGISTRY_PATH + "/PDFDirectory");
        }
        if (isRegisterSetExist(NEW_REGISTRY_PATH + "/GENERATE_LINK")) {
            QuickRegistry.delete(NEW_REGISTRY_PATH + "/GENERATE_LINK");
        }

    }

    private boolean isRegisterSetExist(String setting) throws PssInternalException {
        try {
            // Existence is tested by fetching the node; only the missing-node error number counts
            // as absent.
            QuickRegistry.getTree(setting);
        } catch (PssInternalException e) {
            if (e.getErrorNumber() != NODE_MISSING_ERR_CODE) {
                throw (e);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Free the connection with the connection manager.
     */
    private void freeConnections() {
        // Each connection is returned only if both it and the manager were obtained, so this is
        // also safe after a partial constructor failure.
        if ((m_cm != null) && (m_srcCon != null)) {
            m_cm.freeConnection(m_srcCon);
        }
        if ((m_cm != null) && (m_dstCon != null)) {
            m_cm.freeConnection(m_dstCon);
        }
    }


    /**
     * This is the starting point of the task.
     */
    public static void main(String[] args) throws Exception {
        // The upgrade runs on a new thread inside a logging thread group.
        ThreadGroup pssThreadGroup = new LogThreadGroupExtension("foresight.fp", "FS", "FP", null, null);
        // The instance given to the thread opens connections in its constructor, but run builds
        // its own instance and upgrades through that one.
        Thread t = new Thread(pssThreadGroup, new ForesightUpgradeData());
        t.start();
    }

    @Override
    public void run() {
        ForesightUpgradeData pwUpgradeSchema = new ForesightUpgradeData();
        // The flag is false if any constructor failed to get a connection.
        if (upgrade) {
            pwUpgradeSchema.upgrade();
        }
    }

    private void createReportScheduling() throws SQLException {
        PreparedStatement dstStmt = null;
        // The statement is prepared before the try, so a failure here leaves nothing to close.
        dstStmt = m_dstCon.prepareStatement(INSERT_TO_SCHEDULED_TABLE);
        try {
            // A schedule row is created for every newly created report that has a context recorded
            // by createReportRoles.
            for (Integer rId : m_reportIdMapping.values()) {
                int newReportId = rId;
                // m_reportCtx is keyed by new report id, so each value of m_reportIdMapping is the
                // right key. Original reports are never in that map, so none of them gets a
                // scheduling row here.
                Integer newCtx = m_reportCtx.get(rId);
                if (newCtx != null) {
                    dstStmt.setInt(1, newReportId);
                    dstStmt.setInt(2, newCtx.intValue());
                    dstStmt.addBatch();
                }
            }
            dstStmt.executeBatch();
        } finally {
            if (dstStmt != null) {
                dstStmt.close();
            }
        }
    }
}
