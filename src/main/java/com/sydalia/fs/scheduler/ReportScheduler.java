/*
 * Keeps each report's schedule in two places: a row in PS_FSRS_REPORT_SCHEDULING, and a
 * ScheduledReportJob task registered with an MTSManager under the key "reportId ctxId". The single
 * instance from getInstance creates sequence generators and reconciles report rows with the
 * existing contexts through checkEnvironments. It then loads every stored schedule row into the
 * manager. newReport, removeReport and updateReportTiming change the database and add, reschedule
 * or terminate the matching task. A run is bracketed by startJob, which takes a per-report "run"
 * mutex and marks the row RUNNING, and updateJobLastTime, which records the outcome and releases
 * it; file transfers use a separate "file" mutex in updateReportGetStatus.
 */
package com.sydalia.fs.scheduler;

import com.sydalia.fs.repgen.RepGenFactoryManager;
import com.sydalia.fs.shared.Environments;
import com.sydalia.fs.shared.Mutex;
import com.sydalia.fs.shared.Report;
import com.sydalia.fs.shared.ReportLister;
import com.sydalia.fs.shared.ReportSchedulerException;
import com.sydalia.fs.shared.Schedule;
import com.sydalia.fs.shared.Semaphore;
import com.sydalia.fs.util.ForesightLogger;
import com.sydalia.fs.util.PWUtil;
import com.sydalia.fs.util.ReportUtil;
import com.sydalia.shared.connectionpool.ConnectionPoolException;
import com.sydalia.shared.dbms.utils.SequenceGenerator;
import com.sydalia.shared.multiThreads.mts.IllegalMTSOperationException;
import com.sydalia.shared.multiThreads.mts.MTSManager;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.RegistryRequestBuilder;
import com.sydalia.shared.util.registry.RegistryResponseHandler;
import com.sydalia.shared.util.time.I3Time;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Process-wide scheduler reached through getInstance. The task map and the mutex map live only in
 * memory, so a new instance rebuilds its tasks from the scheduling table in initReportsInScheduler
 * and starts with no mutex held.
 */
public class ReportScheduler {

    /**
     * Takes 19 positional values. addReports and newReport bind them in this order: report id,
     * context id, two last-execution timestamps, result id, result text, a T/F flag, running
     * state, is-empty flag, next execution time, a second T/F flag, interval, time units, month
     * day, weekday, hour, minutes, seconds, start time.
     */
    public static final String INSERT_TO_SCHEDULED_TABLE =
        " insert into PS_FSRS_REPORT_SCHEDULING values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * The extra condition on FSRS_LAST_EXECUTION_RESULT_ID = 0 matches only rows that startJob has
     * reset. When it matches nothing, updateJobLastTime falls back to
     * UPDATE_TO_SCHEDULED_TABLE_TIME.
     */
    public static final String UPDATE_TO_SCHEDULED_TABLE =
        " update PS_FSRS_REPORT_SCHEDULING SET " + " FSRS_LAST_EXECUTION_START_TIME = ?, " +
        " FSRS_LAST_EXECUTION_TIME = ?, " + " FSRS_LAST_EXECUTION_RESULT_ID = ?, " +
        " FSRS_LAST_EXECUTION_RESULT = ?, " + " FSRS_RUNNING_STATE = ?, " + " FSRS_NEXT_EXECUTION_TIME = ? " +
        " WHERE FSRS_FSRP_ID = ? " + " AND FSRS_CTX_ID = ? " + " AND FSRS_LAST_EXECUTION_RESULT_ID = 0 ";

    /**
     * Same timing update without the result columns and without the result-id condition. It is the
     * fallback that updateJobLastTime uses when the conditional update touched no row.
     */
    public static final String UPDATE_TO_SCHEDULED_TABLE_TIME =
        " update PS_FSRS_REPORT_SCHEDULING SET " + " FSRS_LAST_EXECUTION_START_TIME = ?, " +
        " FSRS_LAST_EXECUTION_TIME = ?, " + " FSRS_RUNNING_STATE = ?, " + " FSRS_NEXT_EXECUTION_TIME = ? " +
        " WHERE FSRS_FSRP_ID = ? " + " AND FSRS_CTX_ID = ? ";

    /**
     * updateJobLastTime binds a null start time here after every run.
     */
    public static final String UPDATE_TO_SCHEDULED_TABLE_START_TIME =
        " update PS_FSRS_REPORT_SCHEDULING SET " + " FSRS_START_TIME = ? " + " WHERE FSRS_FSRP_ID = ? " +
        " AND FSRS_CTX_ID = ? ";

    /**
     * updateReportTiming binds parameters in this order: next run, interval, time units, month
     * day, weekday, hour, minutes, seconds, start time, then the report id and context id for the
     * WHERE clause.
     */
    public static final String UPDATE_NEXT_EXECUTION_TIME = " update PS_FSRS_REPORT_SCHEDULING SET " +
        "FSRS_NEXT_EXECUTION_TIME = ?, " + "FSRS_INTERVAL = ?, " + "FSRS_TIME_UNITS = ?, " +
        "FSRS_MONTHDAY = ?, " + "FSRS_WEEKDAY = ?, " + "FSRS_HOUR = ?, " + "FSRS_MINUTES = ?, " + "FSRS_SECONDS = ?, " + "FSRS_START_TIME = ? " +
        "WHERE FSRS_FSRP_ID = ? " + "AND FSRS_CTX_ID = ?";

    /**
     * The report id is bound twice, once for the subquery that derives FSRS_IS_EMPTY from
     * FSRP_IS_ORIGINAL and once for the WHERE clause. Resetting the result id to 0 lets the
     * conditional UPDATE_TO_SCHEDULED_TABLE match when the run finishes.
     */
    public static final String UPDATE_STATUS_TO_SCHEDULED_TABLE =
        " update PS_FSRS_REPORT_SCHEDULING SET " + " FSRS_RUNNING_STATE = ? , " +
        " FSRS_LAST_EXECUTION_RESULT_ID = 0 , " +
        " FSRS_IS_EMPTY = (SELECT distinct {pss decode (FSRP_IS_ORIGINAL,'N','F','T')} from PS_FSRP_REPORTS WHERE FSRP_ID= ?) " +
        " WHERE FSRS_FSRP_ID = ? " + " AND FSRS_CTX_ID = ? ";

    /**
     * The context id is bound first here, before the report id, unlike most other statements in
     * this class.
     */
    public static final String DELETE_SINGLE_REPORT_FROM_SCHEDULE =
        " DELETE from PS_FSRS_REPORT_SCHEDULING " + " WHERE FSRS_CTX_ID = ? " + " AND FSRS_FSRP_ID = ? ";

    public static final String DELETE_REPORT_APP_TIERS =
        " DELETE from PS_FSRT_REPORT_APP_TIERS " + " WHERE FSRT_FSRP_ID = ? ";

    public static final String DELETE_REPORT_CATEGORIES =
        " DELETE from PS_FSRC_REPORT_CATEGORIES " + " WHERE FSRC_FSRP_ID = ? ";

    /**
     * The FSRP_IS_ORIGINAL condition leaves report definitions flagged 'T' in place, so removing
     * such a report deletes only its scheduling and related rows.
     */
    public static final String DELETE_REPORT =
        " DELETE from PS_FSRP_REPORTS " + " WHERE FSRP_IS_ORIGINAL != 'T' " + " AND FSRP_ID = ?";

    public static final String DELETE_SINGLE_REPORT_FROM_ALERTS =
        " DELETE from PS_FSPA_PULSE_ALERTS " + " WHERE FSPA_REPORT_ID = ? ";

    /**
     * Column five is fixed at 2. newReport binds id, name, short name, generator, original flag,
     * creation time, template and the optional external report id.
     */
    public static final String ADD_NOT_ORIGINAL_REPORT =
        " INSERT INTO PS_FSRP_REPORTS" + " VALUES ( ?,?,?,?,2,?,?,?,?) ";

    /**
     * Like ADD_NOT_ORIGINAL_REPORT, but the original flag is fixed at 'N' and the template at
     * NULL, leaving six parameters. The last one is bound as a null integer.
     */
    public static final String ADD_NEW_REPORT =
        " INSERT INTO PS_FSRP_REPORTS" + " VALUES ( ?,?,?,?,2,'N',?,NULL,?) ";

    /**
     * Binds the report id, a technology code and two installation codes, which may be null.
     */
    public static final String INSERT_REPORT_APP_TIER =
        " INSERT INTO PS_FSRT_REPORT_APP_TIERS " + " VALUES( ? , ? , ? , ?)";

    public static final String INSERT_REPORT_CATEGORIES =
        " INSERT INTO PS_FSRC_REPORT_CATEGORIES " + " VALUES( ? , ? )";

    /**
     * updateReportGetStatus sets the flag to 'T' or 'F' depending on the transfer status it
     * receives.
     */
    public static final String UPDATE_REPORT_FILE_EXISTS =
        " UPDATE PS_FSRS_REPORT_SCHEDULING " + " SET FSRS_FILE_EXISTS = ? " + " WHERE FSRS_FSRP_ID = ? " +
        " AND FSRS_CTX_ID = ?";

    /**
     * The first branch pairs a report with each app tier of its technology. When the report names
     * an installation product, it also requires an enabled, non-deleted installation of that
     * product (and of the type, if given) on the tier. The second branch pairs reports marked
     * 'ALL' with every environment. Both branches drop pairs that already have a scheduling row.
     */
    public static final String GET_ALL_REPORTS_FOR_ADD =
        "select distinct FSRP_TEMPLATE,INAP_ID CTX_ID,FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +
        "FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE " +
        "from PS_FSRP_REPORTS, PS_FSRT_REPORT_APP_TIERS, PS_INAP_APP_TIER " +
        "WHERE FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE = INAP_INTE_CODE " +
        "AND (FSRT_INLL_INPR_CODE IS NULL OR EXISTS " +
        "(SELECT 1 FROM PS_INII_INSTANCE_APPTIER, PS_INCE_INSTANCE, PS_INIC_INST_CONNECTION, PS_INLL_INSTALLATION " +
        "WHERE INII_INAP_ID = INAP_ID AND INII_INCE_ID = INCE_ID" +
        "\tAND INCE_DELETED = 'F' AND INII_DELETED = 'F' AND INCE_ID = INIC_INCE_ID AND INIC_ENABLED = 'T' " +
        "AND INIC_INLL_ID = INLL_ID AND INLL_INPR_CODE =  FSRT_INLL_INPR_CODE AND (FSRT_INLL_INIT_CODE IS NULL OR INLL_INIT_CODE = FSRT_INLL_INIT_CODE) " +
        "AND INLL_DELETED='F' AND INLL_ENABLED ='T')) " +
        "AND NOT EXISTS (select 1 from PS_FSRS_REPORT_SCHEDULING where FSRS_CTX_ID = INAP_ID and FSRS_FSRP_ID = FSRP_ID) " +
        "UNION " +
        "select distinct FSRP_TEMPLATE,INEN_ID CTX_ID,FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +
        "FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE " +
        "from PS_FSRP_REPORTS, PS_FSRT_REPORT_APP_TIERS, PS_INEN_ENVIRONMENT " +
        "WHERE FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE = 'ALL' " +
        "AND NOT EXISTS (select 1 from PS_FSRS_REPORT_SCHEDULING where FSRS_CTX_ID = INEN_ID and FSRS_FSRP_ID = FSRP_ID) ";

    /**
     * Selects scheduled pairs that are stale: the app tier is gone, the required installation is
     * no longer enabled, or, for 'ALL' reports, the environment is gone. checkEnvironments runs
     * the same text inline.
     */
    public static final String GET_ALL_REPORTS_FOR_DELETE =
        "select FSRS_FSRP_ID, FSRS_CTX_ID from  PS_FSRS_REPORT_SCHEDULING, PS_FSRT_REPORT_APP_TIERS " +
        " where FSRS_FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE<> 'ALL' AND (NOT EXISTS (select INAP_ID from PS_INAP_APP_TIER " +
        " WHERE INAP_ID = FSRS_CTX_ID) " +
        " OR ( FSRT_INLL_INPR_CODE IS NOT NULL AND NOT EXISTS (SELECT 1 FROM PS_INII_INSTANCE_APPTIER, PS_INCE_INSTANCE, PS_INIC_INST_CONNECTION, PS_INLL_INSTALLATION" +
        " WHERE INII_INAP_ID = FSRS_CTX_ID AND INII_INCE_ID = INCE_ID AND INCE_DELETED = 'F' AND INII_DELETED='F' AND INCE_ID = INIC_INCE_ID AND INIC_ENABLED = 'T'" +
        " AND INIC_INLL_ID = INLL_ID AND INLL_INPR_CODE =  FSRT_INLL_INPR_CODE AND (FSRT_INLL_INIT_CODE IS NULL OR INLL_INIT_CODE = FSRT_INLL_INIT_CODE) AND INLL_DELETED='F' AND INLL_ENABLED ='T'))) " +
        " UNION select FSRS_FSRP_ID, FSRS_CTX_ID from  PS_FSRS_REPORT_SCHEDULING, PS_FSRT_REPORT_APP_TIERS " +
        "where FSRS_FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE= 'ALL' AND NOT EXISTS ( select INEN_ID from PS_INEN_ENVIRONMENT " +
        " WHERE INEN_ID = FSRS_CTX_ID) ";

    /**
     * initReportsInScheduler reads these columns by position, starting from index 1.
     */
    public static final String GET_REPORTS_FOR_SCHEDULING =
        "select FSRS_FSRP_ID, FSRS_CTX_ID, FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, " +
        "FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME" + " from PS_FSRS_REPORT_SCHEDULING ";

    /**
     * getReportTiming reads these five columns in this order.
     */
    public static final String GET_SCHEDULING_OF_REPORT =
        "select FSRS_NEXT_EXECUTION_TIME, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_START_TIME" +
        " from PS_FSRS_REPORT_SCHEDULING " + "WHERE FSRS_FSRP_ID = ? AND FSRS_CTX_ID = ?";

    //report runner status
    public static final String WAITING = "WAITING";
    /**
     * startJob stores RUNNING. addReports, newReport and updateJobLastTime store WAITING.
     */
    public static final String RUNNING = "RUNNING";
    /**
     * getMaxThreads returns this whenever the registry value cannot be read or parsed.
     */
    public static final int DEFAULT_MAX_THREADS = 5;

    /**
     * addReports schedules every newly synchronized report at 06:00:00 with interval 1.
     */
    public static final int DEFAULT_START_HOUR = 6;
    public static final int DEFAULT_START_MINUTES = 0;
    public static final int DEFAULT_START_SECONDS = 0;

    public static boolean isWIReady = true;

    /**
     * When false, init skips sequence creation, synchronization and task loading entirely. It must
     * be set before the first getInstance call to have any effect.
     */
    public static boolean isSchedulerStart = true;

    /**
     * Holds one Mutex per "task reportId ctxId" key, created on demand by getJobMutex.
     */
    private HashMap<String, Mutex> semaphores = new HashMap<String, Mutex>();

    private static ReportScheduler repSch = null;

    /**
     * shutdown returns this connection to the pool when it is non-null.
     */
    private Connection conn = null;

    /**
     * Created once, sized by getMaxThreads, either in startScheduler or lazily in
     * addReportToScheduler.
     */
    private MTSManager m_mtsManager = null;
    private static final String MAX_THREADS = "max-threads";
    /**
     * Registry path whose "focalpoint" child holds the max-threads element read by getMaxThreads.
     */
    public static final String MAX_THREADS_URL = "registry/products/foresight/focalpoint";

    /**
     * Mirrors the tasks handed to m_mtsManager under the same "reportId ctxId" key. It is used to
     * decide between resume and add, to find a task to reschedule or terminate, and to read next
     * run times.
     */
    private HashMap<String, ScheduledReportJob> m_tasksList = new HashMap<String, ScheduledReportJob>();

    /**
     * Used only for the finer-level trace of the generated query in checkEnvironments.
     */
    private static Logger m_logger = LogService.loadLogger("com.sydalia.fs", null, "FS", "FP", null, null, false, null);

    /**
     * Lazy singleton guarded by the class lock, so concurrent first calls build one scheduler. If
     * the constructor throws, repSch stays null and the next call tries again.
     */
    public static synchronized ReportScheduler getInstance() throws ReportSchedulerException {
        if (repSch == null)
            repSch = new ReportScheduler();

        return repSch;
    }

    protected ReportScheduler() throws ReportSchedulerException {
        init();
    }

    /**
     * Failures while creating sequences or synchronizing are logged at WARN and do not stop
     * startup. A SchedulerException from startScheduler is logged and rethrown as
     * ReportSchedulerException, so getInstance fails.
     */
    private void init() throws ReportSchedulerException {
        try {
            if (isSchedulerStart) {
                try {
                    // newReport later draws report ids from the NEW_ID generator, so it must exist
                    // before any report is created.
                    SequenceGenerator.create("NEW_ID", 100000, 1, 5);
                    SequenceGenerator.create("UDR_QUERY_ID", 1, 1, 5);
                    SequenceGenerator.create("MAIL_ID", 1, 1, 5);

                    checkEnvironments(); // a way to synchronize infra data and foresight data
                } catch (Exception e) {
                    ForesightLogger.log(e, ForesightLogger.WARN, "2510204",
                                        "Failed to synchronize Infra and Foresight data.", null);
                }
                // Runs even when synchronization failed, so existing schedule rows still get
                // tasks.
                startScheduler();
            }
        } catch (SchedulerException se) {
            ForesightLogger.log(se, ForesightLogger.SEVERE, "2510060", "Foresight FocalPoint cannot be initialized.",
                                null);
            throw new ReportSchedulerException("Can't Start scheduler.", se);
        }
    }

    /**
     * Any failure, including building the manager or reading rows, is rewrapped as a single
     * SchedulerException.
     */
    void startScheduler() throws SchedulerException {
        try {
            if (m_mtsManager == null) {
                m_mtsManager = new MTSManager(getMaxThreads());
            }
            initReportsInScheduler();
        } catch (Exception e) {
            throw new SchedulerException("unable to get scheduled events", e);
        }
    }

    /**
     * Sends one registry get and parses the text of focalpoint/max-threads. For example, "8" gives
     * 8. If the element is missing, JDOM's getChild returns null and the resulting exception lands
     * in the generic catch, as does non-numeric text such as "eight"; both cases return 5.
     */
    public static int getMaxThreads() {

        try {
            RegistryRequestBuilder rrb = new RegistryRequestBuilder();
            // The same request id is used to pick the matching response out of the handler.
            rrb.addGet(33, MAX_THREADS_URL);

            RegistryResponseHandler rh = rrb.sendRequestToFocal();
            Element root = rh.getResponse(33).getChild("focalpoint");
            String maxThreads = root.getChild(MAX_THREADS).getText();
            return Integer.parseInt(maxThreads);
        } catch (PssInternalException re) {
            ForesightLogger.log(re, ForesightLogger.FINE, "2520100",
                                "No data found for registry path:" + MAX_THREADS_URL + "/" + MAX_THREADS, new Object[] {
                                MAX_THREADS_URL + "/" + MAX_THREADS });
            return DEFAULT_MAX_THREADS;

        } catch (Exception re) {
            ForesightLogger.log(re, ForesightLogger.FINE, "2520100",
                                "No data found for registry path:" + MAX_THREADS_URL + "/" + MAX_THREADS, new Object[] {
                                MAX_THREADS_URL + "/" + MAX_THREADS });
            return DEFAULT_MAX_THREADS;
        }

    }

    /**
     * Pauses the tasks rather than terminating them. It expects m_mtsManager to exist, which holds
     * once startScheduler or addReportToScheduler has run.
     */
    public void shutdown() {
        m_mtsManager.pauseAll();

        if (conn != null) {
            try {
                PWUtil.freePWConnection(conn);
            } catch (Exception exp) {
                ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510130", "Cannot free a PMDB connection.", null);
            }
        }
    }

    /**
     * A null environment id means every context is reconciled.
     */
    public synchronized void checkEnvironments() throws Exception {
        checkEnvironments(null);
    }

    /**
     * Runs in three phases. First it inserts scheduling rows for original reports that have no row
     * yet. Then it terminates the tasks of stale pairs. Finally it deletes the related rows of
     * those pairs and commits. A non-null EnvId must parse as an int, and it limits only the first
     * phase; the stale-pair query always covers every context. Any failure is logged, resources
     * are closed, and the exception is rethrown to the caller.
     */
    public synchronized void checkEnvironments(String EnvId) throws Exception {
        Connection con = null;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        PreparedStatement delStmt = null;
        PreparedStatement delStmtAlrts = null;
        PreparedStatement delStmtRoles = null;
        PreparedStatement delStmtResults = null;
        ResultSet rset = null;
        String query = null;
        try {
            con = PWUtil.getPWConnection();
            // original reports not yet scheduled are added to the scheduler
            if (EnvId != null)
                query = getAllOriginalReportsForAddQuery("AND INAP_INEN_ID = ? ", "AND INEN_ID = ? ");
            else
                query = getAllOriginalReportsForAddQuery("", "");
            m_logger.finer("query: " + query);
            pstmt = con.prepareStatement(query);
            // Both union branches carry a placeholder, so the same id is bound to each.
            if (EnvId != null) {
                pstmt.setInt(1, Integer.parseInt(EnvId));
                pstmt.setInt(2, Integer.parseInt(EnvId));
            }
            rset = pstmt.executeQuery();
            ArrayList<Report> reports = new ArrayList<Report>();
            Set<String> rep_names = new HashSet<String>();
            while (rset.next()) {
                // Each row becomes a Report built in English.
                Report rep = new Report(rset, 0, "en");
                reports.add(rep);
                rep_names.add(rep.getName());
            }
            rset.close();
            rset = null;
            pstmt.close();
            pstmt = null;
            // addReports takes its own connection from PWUtil and also creates tasks for the
            // scheduled reports.
            if (reports.size() > 0)
                addReports(reports);

            // scheduled reports whose context no longer exists are removed
            stmt = con.createStatement();
            rset = stmt.executeQuery(
                "select FSRS_FSRP_ID, FSRS_CTX_ID from  PS_FSRS_REPORT_SCHEDULING, PS_FSRT_REPORT_APP_TIERS " +
                " where FSRS_FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE<> 'ALL' AND (NOT EXISTS (select INAP_ID from PS_INAP_APP_TIER " +
                " WHERE INAP_ID = FSRS_CTX_ID) " +
                " OR ( FSRT_INLL_INPR_CODE IS NOT NULL AND NOT EXISTS (SELECT 1 FROM PS_INII_INSTANCE_APPTIER, PS_INCE_INSTANCE, PS_INIC_INST_CONNECTION, PS_INLL_INSTALLATION" +
                " WHERE INII_INAP_ID = FSRS_CTX_ID AND INII_INCE_ID = INCE_ID AND INCE_DELETED = 'F' AND INII_DELETED='F' AND INCE_ID = INIC_INCE_ID AND INIC_ENABLED = 'T'" +
                " AND INIC_INLL_ID = INLL_ID AND INLL_INPR_CODE =  FSRT_INLL_INPR_CODE AND (FSRT_INLL_INIT_CODE IS NULL OR INLL_INIT_CODE = FSRT_INLL_INIT_CODE) AND INLL_DELETED='F' AND INLL_ENABLED ='T'))) " +
                " UNION select FSRS_FSRP_ID, FSRS_CTX_ID from  PS_FSRS_REPORT_SCHEDULING, PS_FSRT_REPORT_APP_TIERS " +
                "where FSRS_FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE= 'ALL' AND NOT EXISTS ( select INEN_ID from PS_INEN_ENVIRONMENT " +
                " WHERE INEN_ID = FSRS_CTX_ID) ");

            // Pairs are only collected here; the deletes run after this result set and statement
            // are closed.
            ArrayList<int[]> repToDelete = new ArrayList<int[]>();
            while (rset.next()) {
                int repId = rset.getInt(1);
                int ctxId = rset.getInt(2);
                //delete all relevant tables
                repToDelete.add(new int[] {repId, ctxId});
                String repName = ReportUtil.reportFileName(ctxId, repId);
                //notify of log and of deletion
                ForesightLogger.log(ForesightLogger.CONFIG, "2510080", "Deleting the following report: " + repName +
                                    ".", new Object[] { repName });
                // The in-memory task is terminated before its rows are deleted, so it cannot fire
                // against a row that is gone.
                removeReportFromScheduler("" + repId, "" + ctxId);
            }
            rset.close();
            rset = null;
            stmt.close();
            stmt = null;
            if (!repToDelete.isEmpty()) {
                // Each of the four statements is prepared once and re-bound for every stale pair.
                delStmt = con.prepareStatement("DELETE FROM PS_FSRS_REPORT_SCHEDULING WHERE FSRS_FSRP_ID=? and FSRS_CTX_ID=?");
                delStmtAlrts = con.prepareStatement("DELETE FROM PS_FSPA_PULSE_ALERTS WHERE FSPA_REPORT_ID=?");
                delStmtRoles = con.prepareStatement("DELETE FROM PS_FSRR_REPORT_ROLES WHERE FSRR_FSRP_ID=? AND FSRR_APP_ID=?");
                delStmtResults =
                    con.prepareStatement("DELETE FROM PS_FSSV_SUMMARY_VALUES WHERE FSSV_FSRP_ID=? AND FSSV_CTX_ID=?");
                for (int i = 0; i < repToDelete.size(); i++) {
                    int[] repids = repToDelete.get(i);

                    // Per pair, deletes run in this order: summary values, the scheduling row,
                    // alerts, then roles.
                    delStmtResults.setInt(1, repids[0]);
                    delStmtResults.setInt(2, repids[1]);
                    delStmtResults.executeUpdate();

                    delStmt.setInt(1, repids[0]);
                    delStmt.setInt(2, repids[1]);
                    delStmt.executeUpdate();

                    // Alerts are keyed by the full context id, an underscore and the report id.
                    // For report 5 this is "<full id of the context>_5".
                    String reportFullId =
                        Environments.getEnvironments().getFullContexID(repids[1]) + "_" + repids[0] + "";
                    delStmtAlrts.setString(1, reportFullId);
                    delStmtAlrts.executeUpdate();

                    delStmtRoles.setInt(1, repids[0]);
                    delStmtRoles.setInt(2, repids[1]);
                    delStmtRoles.executeUpdate();
                }

                delStmt.close();
                delStmt = null;
                delStmtAlrts.close();
                delStmtAlrts = null;
                delStmtRoles.close();
                delStmtRoles = null;
                delStmtResults.close();
                delStmtResults = null;
            }
            // The commit covers the deletes when the pooled connection is not in auto-commit mode.
            con.commit();
            PWUtil.freePWConnection(con);
        } catch (Exception exp) {
            ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510085",
                                "Encountered an error while checking environment reports.", null);
            if (rset != null)
                rset.close();
            if (stmt != null)
                stmt.close();
            if (delStmt != null)
                delStmt.close();
            if (delStmtAlrts != null)
                delStmtAlrts.close();
            if (delStmtRoles != null)
                delStmtRoles.close();
            if (delStmtResults != null)
                delStmtResults.close();
            if (con != null)
                PWUtil.freePWConnection(con);
            throw exp;
        }
    }

    /**
     * filter1 is spliced into the app-tier branch and filter2 into the environment branch. Each
     * filter must start with "AND" and end with a space, because it sits between a
     * space-terminated clause and the next "AND". Empty strings give the unfiltered query. Unlike
     * GET_ALL_REPORTS_FOR_ADD, only reports with FSRP_IS_ORIGINAL='T' are returned.
     */
    public String getAllOriginalReportsForAddQuery(String filter1, String filter2) {
        return "select distinct FSRP_TEMPLATE,INAP_ID CTX_ID,FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE " +
            "from PS_FSRP_REPORTS, PS_FSRT_REPORT_APP_TIERS, PS_INAP_APP_TIER " +
            "WHERE FSRP_IS_ORIGINAL='T' AND FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE = INAP_INTE_CODE " + filter1 +
            "AND (FSRT_INLL_INPR_CODE IS NULL OR EXISTS " +
            "(SELECT 1 FROM PS_INII_INSTANCE_APPTIER, PS_INCE_INSTANCE, PS_INIC_INST_CONNECTION, PS_INLL_INSTALLATION " +
            "WHERE INII_INAP_ID = INAP_ID AND INII_INCE_ID=INCE_ID AND INCE_DELETED='F' AND INII_DELETED='F' AND INCE_ID = INIC_INCE_ID AND INIC_ENABLED = 'T' " +
            "AND INIC_INLL_ID = INLL_ID AND INLL_INPR_CODE =  FSRT_INLL_INPR_CODE AND (FSRT_INLL_INIT_CODE IS NULL OR INLL_INIT_CODE = FSRT_INLL_INIT_CODE) " +
            "AND INLL_DELETED='F' AND INLL_ENABLED ='T')) " +
            "AND NOT EXISTS (select 1 from PS_FSRS_REPORT_SCHEDULING where FSRS_CTX_ID = INAP_ID and FSRS_FSRP_ID = FSRP_ID) " +
            "UNION " +
            "select distinct FSRP_TEMPLATE,INEN_ID CTX_ID,FSRP_ID,FSRP_NAME,FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +
            "FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE " +
            "from PS_FSRP_REPORTS, PS_FSRT_REPORT_APP_TIERS, PS_INEN_ENVIRONMENT " +
            "WHERE FSRP_IS_ORIGINAL='T' AND FSRP_ID = FSRT_FSRP_ID AND FSRT_INTE_CODE = 'ALL' " + filter2 +
            "AND NOT EXISTS (select 1 from PS_FSRS_REPORT_SCHEDULING where FSRS_CTX_ID = INEN_ID and FSRS_FSRP_ID = FSRP_ID) ";
    }

    /**
     * Inserts one scheduling row per report, using the default 06:00:00 time, then registers a
     * task for each report whose repeat type is not NEVER. A failure stops the loop, frees the
     * connection and rethrows; rows inserted earlier in the loop and their tasks stay as they are.
     */
    public void addReports(ArrayList<Report> reports) throws Exception {
        int size = reports.size();
        ForesightLogger.log(ForesightLogger.CONFIG, "2510090", "Found " + size +
                            " reports to add during Foresight and Infra synchronization.", new Object[] { new Integer(size) });
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = PWUtil.getPWConnection();
            pstmt = con.prepareStatement(INSERT_TO_SCHEDULED_TABLE);
            for (int i = 0; i < reports.size(); i++) {
                Report rep = reports.get(i);
                Schedule sch = rep.getSchedule();
                int ctx_id = rep.getCtx_id();

                pstmt.setInt(1, rep.getID());
                pstmt.setInt(2, ctx_id);
                // A new row has no last execution, result id 0, an empty result text and the
                // WAITING state.
                PWUtil.setTimestamp(pstmt, 3, null);
                PWUtil.setTimestamp(pstmt, 4, null);
                pstmt.setInt(5, 0);
                pstmt.setString(6, "");
                // Flag 7 is 'T' here. newReport sets it to 'F' for a brand-new document.
                pstmt.setString(7, "T");
                pstmt.setString(8, WAITING);
                pstmt.setString(9, "F"); //FSRS_IS_EMPTY

                int repeatType = sch.getRepeatType();
                // The same instant is used to compute the first run and is stored as the start
                // time (parameter 19) and passed to the task.
                Timestamp now = new Timestamp(I3Time.getTime());
                Timestamp nextTime = null;
                int interval = 0;
                // repeat type 7 is never scheduled
                if (repeatType != Schedule.NEVER) {
                    // Interval 1 with the report's own repeat type. A NEVER report keeps a null
                    // next time and interval 0.
                    nextTime = ScheduledReportJob.getNextRun(DEFAULT_START_SECONDS, DEFAULT_START_MINUTES,
                                                             DEFAULT_START_HOUR, 0, 0, repeatType, 1, now);
                    interval = 1;
                }

                if (nextTime == null) {
                    // Without a next run, parameter 10 is set to SQL NULL.
                    pstmt.setNull(10, Types.DATE);
                } else {
                    PWUtil.setTimestamp(pstmt, 10, new Timestamp(nextTime.getTime()));
                }

                pstmt.setString(11, "F");
                pstmt.setInt(12, interval);
                pstmt.setInt(13, repeatType);
                // Both day fields are stored as 0 for these default schedules.
                pstmt.setInt(14, 0);
                pstmt.setInt(15, 0);
                pstmt.setInt(16, DEFAULT_START_HOUR);
                pstmt.setInt(17, DEFAULT_START_MINUTES);
                pstmt.setInt(18, DEFAULT_START_SECONDS);
                pstmt.setTimestamp(19, now);

                pstmt.executeUpdate();
                // Clears the bindings so the reused statement carries nothing over to the next
                // report.
                pstmt.clearParameters();
                // Registered only after its row is inserted, with the same defaults and start time
                // that were stored.
                if (repeatType != Schedule.NEVER) {
                    addReportToScheduler(String.valueOf(rep.getID()), String.valueOf(ctx_id), 0, 0,
                                         DEFAULT_START_HOUR, DEFAULT_START_MINUTES, DEFAULT_START_SECONDS, repeatType,
                                         interval, now);
                }
            }
            pstmt.close();
            PWUtil.freePWConnection(con);
        } catch (Exception exp) {
            if (pstmt != null) {
                pstmt.close();
            }
            if (con != null) {
                PWUtil.freePWConnection(con);
            }

            throw exp;
        }
    }

    /**
     * Delegates with a null external report id.
     */
    public int newReport(String oldDocName, String ctxId, String newName, String technologies, String set,
                         String docType) throws Exception {
        return newReport(oldDocName, ctxId, newName, technologies, set, docType, null);
    }

    /**
     * Creates a report definition with a new id from NEW_ID, either blank or copied from
     * oldDocName, and returns that id. It also writes its parameter groups, technologies,
     * categories and an unscheduled scheduling row (time units 0, next run null) in one
     * transaction. No task is created here. On any failure it rolls back, refreshes ReportLister
     * ids, logs and rethrows.
     */
    public int newReport(String oldDocName, String ctxId, String newName, String technologies, String set,
                         String docType, String reportId) throws Exception {
        int repId = 0;
        Connection con = null;
        boolean isNew = true;
        Report oldRep = null;
        String categories = set;

        PreparedStatement pstmt = null;
        Statement stmnt = null;
        try {
            // Any name not starting with "NewDoc" is looked up. If the lookup returns null, the
            // report is inserted as new, but isNew stays false, so flag 7 is still 'T'.
            if (!oldDocName.startsWith("NewDoc")) {
                ReportLister rl = new ReportLister("en");
                oldRep = rl.getReport(oldDocName);
                isNew = false;
            }
            con = PWUtil.getPWConnection();
            // Auto-commit is turned off so every insert below commits or rolls back together.
            con.setAutoCommit(false);
            long currentTime = I3Time.getTime();
            SequenceGenerator sg = SequenceGenerator.getGenerator("NEW_ID");
            // The long sequence value is narrowed to int for the id columns.
            repId = (int) sg.next(); //new unique ID - using the API

            if (oldRep == null) {
                ForesightLogger.log(ForesightLogger.CONFIG, "2510095",
                                    "Adding the following user defined report: " + newName, new Object[] { newName });
                pstmt = con.prepareStatement(ADD_NEW_REPORT);
                pstmt.setInt(1, repId);
                pstmt.setString(2, newName);
                pstmt.setString(3, newName);
                // The new name fills both name and short name, and the generator is the
                // user-defined one.
                pstmt.setString(4, RepGenFactoryManager.getInstance().getUserDefinedReportGenerator());
                PWUtil.setTimestamp(pstmt, 5, new Timestamp(currentTime));
                pstmt.setNull(6, Types.INTEGER);
            } else {
                ForesightLogger.log(ForesightLogger.CONFIG, "2510100",
                                    "Copying the report " + oldDocName + " to " + newName,
                                    new Object[] { oldDocName, newName });

                pstmt = con.prepareStatement(ADD_NOT_ORIGINAL_REPORT);
                pstmt.setInt(1, repId);
                pstmt.setString(2, newName);
                pstmt.setString(3, newName);
                pstmt.setString(4, oldRep.getGeneratorName());
                // A "UD" copy gets original flag 'N'; any other docType gets 'F'.
                if (docType.equals("UD")) {
                    pstmt.setString(5, "N");
                } else {
                    pstmt.setString(5, "F");
                }
                PWUtil.setTimestamp(pstmt, 6, new Timestamp(currentTime));
                pstmt.setString(7, oldRep.getRepTemplate());
                pstmt.setString(8, reportId);
            }
            pstmt.executeUpdate();
            pstmt.close();

            stmnt = con.createStatement();
            if (oldRep == null) { //insert new param association with the 'New' group
                // repId is an int, so concatenating it into the SQL needs no quoting.
                stmnt.executeUpdate("insert into PS_FSRG_REPORT_PARAM_GROUPS values(" + repId + ", 'New')");
            } else { //copy param assosiation from the original report to the new one
                // Insert-select that copies every parameter-group link of the source report to the
                // new id.
                stmnt.executeUpdate("insert into PS_FSRG_REPORT_PARAM_GROUPS select " + repId +
                                    ", FSRG_FSPG_ID from PS_FSRG_REPORT_PARAM_GROUPS where FSRG_FSRP_ID = " +
                                    oldRep.getID());
            }
            // Both strings are comma lists. They must be non-null, because StringTokenizer throws
            // on null.
            String[] cats = parseCategories(categories);

            String[] techs = parseCategories(technologies);

            pstmt = con.prepareStatement(INSERT_REPORT_APP_TIER);

            String inll_code = null;
            String inpr_code = null;
            boolean isCA = false;

            // "CA" or "ALL" in any case is stored as "ALL" and sets isCA for the rest of the loop.
            // When copying, the source report's installation codes are read only while isCA is
            // false, and later rows keep the last codes read. For example, "J2EE,CA" stores the
            // source codes on both rows, while "CA,J2EE" stores null codes on both.
            for (int i = 0; i < techs.length; i++) {
                if (techs[i].equalsIgnoreCase("CA") || techs[i].equalsIgnoreCase("ALL")) {
                    techs[i] = "ALL";
                    isCA = true;
                }

                if (oldRep != null && !isCA) {
                    inll_code = oldRep.getInllCode();
                    inpr_code = oldRep.getInprCode();
                }

                pstmt.setInt(1, repId);
                pstmt.setString(2, techs[i]);
                pstmt.setString(3, inll_code);
                pstmt.setString(4, inpr_code);
                pstmt.executeUpdate();
                pstmt.clearParameters();
            }

            pstmt.close();
            stmnt.close();

            pstmt = con.prepareStatement(INSERT_REPORT_CATEGORIES);

            // Each category must be an integer. For example, "3,x" throws NumberFormatException
            // and the whole report is rolled back.
            for (int i = 0; i < cats.length; i++) {
                pstmt.setInt(1, repId);
                pstmt.setInt(2, Integer.parseInt(cats[i]));
                pstmt.executeUpdate();
                pstmt.clearParameters();
            }

            pstmt.close();

            pstmt = con.prepareStatement(INSERT_TO_SCHEDULED_TABLE);
            if (!isNew) {
                pstmt.setString(7, "T");
            } else {
                pstmt.setString(7, "F");
            }
            pstmt.setInt(1, repId);
            pstmt.setInt(2, Integer.parseInt(ctxId));

            // A new report records the current time as its last execution. A copy of a "jasper"
            // report records none. Any other copy inherits the source's last execution time, or
            // nulls if it has none.
            if (oldRep == null) {
                PWUtil.setTimestamp(pstmt, 3, new Timestamp(currentTime));
                PWUtil.setTimestamp(pstmt, 4, new Timestamp(currentTime));
            } else if (oldRep.getGeneratorName().equals("jasper"))
            {
                PWUtil.setTimestamp(pstmt, 3, null);
                PWUtil.setTimestamp(pstmt, 4, null);
            } else {
                if (oldRep.getLast_execution() == null) {
                    pstmt.setNull(3, Types.TIMESTAMP);
                    pstmt.setNull(4, Types.TIMESTAMP);
                } else {
                    PWUtil.setTimestamp(pstmt, 3, new Timestamp(oldRep.getLast_execution().getTime()));
                    PWUtil.setTimestamp(pstmt, 4, new Timestamp(oldRep.getLast_execution().getTime()));
                }
            }

            pstmt.setInt(5, 0);
            pstmt.setString(6, "");
            pstmt.setString(8, WAITING);
            // The is-empty flag (parameter 9) is 'T' only for "UD" documents.
            if (docType.equals("UD")) {
                pstmt.setString(9, "T");
            } else {
                pstmt.setString(9, "F");
            }

            // No schedule yet: null next run, with interval, time units and all time fields at 0.
            pstmt.setNull(10, Types.DATE);
            pstmt.setString(11, "F");
            pstmt.setInt(12, 0);
            pstmt.setInt(13, 0);
            pstmt.setInt(14, 0);
            pstmt.setInt(15, 0);
            pstmt.setInt(16, 0);
            pstmt.setInt(17, 0);
            pstmt.setInt(18, 0);
            pstmt.setNull(19, Types.TIMESTAMP);

            pstmt.executeUpdate();

            pstmt.close();
            con.commit();
            // Called after the commit here and also in the failure path below.
            ReportLister.initIds();
            PWUtil.freePWConnection(con);
            return repId;
        } catch (Exception e) {
            if (pstmt != null)
                pstmt.close();
            if (stmnt != null)
                stmnt.close();
            if (con != null) {
                con.rollback();
                PWUtil.freePWConnection(con);
            }
            ReportLister.initIds();
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2510105",
                                "Encountered an error while adding a new report.", null);
            throw e;
        }
    }

    /**
     * Brackets a file transfer with the report's "file" mutex. A status starting with "start"
     * acquires it and one starting with "end" releases it. Except for "start-copy" and statuses
     * ending in "error", the file-exists flag is written: "F" for "end-get", "T" otherwise. For
     * example, "start-get" gives T, "end-get" gives F, and "end-error" only releases.
     */
    public void updateReportGetStatus(String reportId, String ctxId, String status) throws Exception {
        String repName = ReportUtil.reportFileName(ctxId, reportId);
        Mutex jobMutex = getJobMutex(reportId, ctxId, "file");
        if (status.startsWith("start")) {
            try {
                // A bounded wait, so a holder that never sends its "end" status cannot block
                // transfers forever.
                jobMutex.acquire(300000);
            } catch (Semaphore.Timed_out e) {
                ForesightLogger.log(ForesightLogger.SEVERE, "2510224", "Unable to acquire lock for report " + repName +
                                    ".", new Object[] { repName });
                // After the timeout, the mutex is released and then acquired with no limit.
                // Holding this object's lock keeps two timed-out callers from interleaving those
                // two steps.
                synchronized (this) {
                    jobMutex.release();
                    jobMutex.acquire();
                }
            }
        }
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            if (!(status.equals("start-copy") || status.endsWith("error"))) {
                con = PWUtil.getPWConnection();
                pstmt = con.prepareStatement(UPDATE_REPORT_FILE_EXISTS);
                String fileExists = "T";
                if (status.equals("end-get"))
                    fileExists = "F";
                pstmt.setString(1, fileExists);
                pstmt.setInt(2, Integer.parseInt(reportId));
                pstmt.setInt(3, Integer.parseInt(ctxId));
                pstmt.executeUpdate();
                pstmt.close();
                PWUtil.freePWConnection(con);
            }
            if (status.startsWith("end"))
                jobMutex.release();
        } catch (Exception e) {
            if (pstmt != null)
                pstmt.close();
            if (con != null)
                PWUtil.freePWConnection(con);
            ForesightLogger.log(e, ForesightLogger.WARN, "2510115", "Unable to update report: %s status.", new Object[] {
                                reportId });
            // On failure the mutex is released whatever the status was, then the exception is
            // rethrown.
            jobMutex.release();
            throw e;
        }
    }

    /**
     * Rebuilds the task list from every scheduling row. Rows whose time units equal 7 get no task.
     * Any error is wrapped in a SchedulerException, which startScheduler rewraps again.
     */
    private void initReportsInScheduler() throws SchedulerException {
        Connection con = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {
            con = PWUtil.getPWConnection();
            stmt = con.createStatement();
            rset = stmt.executeQuery(GET_REPORTS_FOR_SCHEDULING);

            while (rset.next()) {
                // The pre-increment makes the first read use index 1, following the column order
                // of GET_REPORTS_FOR_SCHEDULING.
                int i = 0;
                int repId = rset.getInt(++i);
                int ctxId = rset.getInt(++i);
                int interval = rset.getInt(++i);
                int timeUnits = rset.getInt(++i);
                int monthDay = rset.getInt(++i);
                int weekDay = rset.getInt(++i);
                int hour = rset.getInt(++i);
                int mintues = rset.getInt(++i);
                int seconds = rset.getInt(++i);
                Timestamp startDate = rset.getTimestamp(++i);

                if (timeUnits != 7) {
                    addReportToScheduler(repId + "", ctxId + "", monthDay, weekDay, hour, mintues, seconds,
                                         timeUnits, interval, startDate);
                }
            }
            rset.close();
            rset = null;
            stmt.close();
            stmt = null;
            con.commit();
            PWUtil.freePWConnection(con);
        } catch (Exception ex) {
            throw new SchedulerException("Error could not retrieve events from events table", ex);
        }
    }

    /**
     * Registers one task per "reportId ctxId" key and creates the manager if it is still missing.
     * Failures are only logged, so callers continue as if the task had been added.
     */
    private void addReportToScheduler(String reportId, String ctxId, int monthDay, int weekDay, int hour, int minutes,
                                      int seconds, int timeUnits, int interval,
                                      Timestamp startDate) throws SchedulerException {
        if (m_mtsManager == null) {
            m_mtsManager = new MTSManager(getMaxThreads());
        }

        ScheduledReportJob task = null;
        String key = reportId + " " + ctxId;
        try {
            // A key already present is resumed with its existing job. The arguments passed in are
            // not applied to it.
            if (m_tasksList.containsKey(key)) {
                m_mtsManager.resume(key);
            } else {
                task =
                        new ScheduledReportJob(reportId, ctxId, monthDay, weekDay, hour, minutes, seconds, timeUnits,
                                               interval, startDate);
                m_mtsManager.addTask(key, task);
                m_tasksList.put(key, task);
            }
        } catch (Exception e) {
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2510180", "Unable to schedule report: " + key,
                                new Object[] { reportId, ctxId });
        }
    }

    /**
     * Terminates the task, deletes the generated report through its generator factory, then
     * deletes the scheduling, alert, app-tier, category and non-original definition rows. Any
     * failure frees the connection, logs and rethrows.
     */
    public void removeReport(String reportId, String ctxId) throws Exception {
        if (reportId == null || ctxId == null) {
            ForesightLogger.log(ForesightLogger.CONFIG, "2510120",
                                "Error trying to remove report with id " + reportId + " and context id " + ctxId + ".",
                                new Object[] { reportId, ctxId });
        }
        String repName = ReportUtil.reportFileName(ctxId, reportId);
        ForesightLogger.log(ForesightLogger.CONFIG, "2520016", "Deleting the following report: " + repName + ".",
                            new Object[] { repName });
        removeReportFromScheduler(reportId, ctxId);

        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            // The generated output goes before the rows, while the factory can still be resolved
            // by report id.
            RepGenFactoryManager.getInstance().getFactory(reportId).deleteReport(repName);

            con = PWUtil.getPWConnection();
            pstmt = con.prepareStatement(DELETE_SINGLE_REPORT_FROM_SCHEDULE);
            pstmt.setInt(1, Integer.parseInt(ctxId));
            pstmt.setInt(2, Integer.parseInt(reportId));
            pstmt.executeUpdate();
            pstmt.close();

            // Alerts are keyed as in checkEnvironments: the full context id, "_", then the report
            // id.
            String reportFullId = Environments.getEnvironments().getFullContexID(Integer.parseInt(ctxId)) + "_" +
                reportId;
            pstmt = con.prepareStatement(DELETE_SINGLE_REPORT_FROM_ALERTS);
            pstmt.setString(1, reportFullId);
            pstmt.executeUpdate();
            pstmt.close();

            pstmt = con.prepareStatement(DELETE_REPORT_APP_TIERS);
            pstmt.setInt(1, Integer.parseInt(reportId));
            pstmt.executeUpdate();
            pstmt.close();

            pstmt = con.prepareStatement(DELETE_REPORT_CATEGORIES);
            pstmt.setInt(1, Integer.parseInt(reportId));
            pstmt.executeUpdate();
            pstmt.close();

            pstmt = con.prepareStatement(DELETE_REPORT);
            pstmt.setInt(1, Integer.parseInt(reportId));
            pstmt.executeUpdate();
            pstmt.close();

            PWUtil.freePWConnection(con);
        } catch (Exception e) {
            if (pstmt != null) {
                pstmt.close();
            }
            if (con != null) {
                try {
                    PWUtil.freePWConnection(con);
                } catch (Exception exp) {
                    ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510130", "Cannot free a PMDB connection.", null);
                }
            }
            ForesightLogger.log(e, ForesightLogger.CONFIG, "2510135",
                                "Encountered an error while trying to remove the following report: " + repName,
                                new Object[] { repName });
            throw e;
        }
    }

    /**
     * An unknown key is a no-op. If terminate throws IllegalMTSOperationException, the exception
     * is logged and the entry stays in m_tasksList, because it is removed only after terminate
     * succeeds.
     */
    public void removeReportFromScheduler(String reportId, String ctxId) throws Exception {
        String key = reportId + " " + ctxId;
        try {
            if (m_tasksList.containsKey(key)) {
                m_mtsManager.terminate(key);
                m_tasksList.remove(key);
            }
        } catch (IllegalMTSOperationException e) {
            ForesightLogger.log(ForesightLogger.CONFIG, "2510120", "Unable to remove report with ID " + reportId +
                                " and environment ID " + ctxId, new Object[] {
                                reportId, ctxId });
        }
    }

    /**
     * Joins the scheduling row, the report and its app tiers, with the technology left-joined. The
     * technology column reads 'ALL' when the tier is 'ALL' or its technology is missing or
     * deleted. Only the first row is used when a report has several tiers. Returns null when no
     * row is found or when any error occurs; errors are logged.
     */
    public Report findReport(String reportId, String ctxId, String lang) {
        Report result = null;
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            con = PWUtil.getPWConnection();
            pstmt =
                    con.prepareStatement(" select  distinct CASE WHEN FSRT_INTE_CODE = 'ALL' THEN 'ALL' ELSE COALESCE(INTE_CODE,'ALL') END INTE_CODE,FSRP_TEMPLATE,FSRP_ID,FSRP_NAME," +
                                         "FSRP_SHORT_NAME,FSRP_GENERATOR_NAME,FSRP_REPEAT_TYPE, " +

                                         " FSRP_DEFAULT_TIME,FSRP_IS_ORIGINAL,FSRS_CTX_ID,FSRS_LAST_EXECUTION_START_TIME, " +
                                         " FSRS_LAST_EXECUTION_TIME,FSRS_LAST_EXECUTION_RESULT_ID,FSRS_LAST_EXECUTION_RESULT," +
                                         "FSRS_IS_EMPTY, " + " FSRS_RUNNING_STATE,FSRS_FILE_EXISTS,FSRS_NEXT_EXECUTION_TIME,FSRS_ALERT," +
                                         "FSRT_INLL_INIT_CODE,FSRT_INLL_INPR_CODE, " +
                                         " FSRS_INTERVAL, FSRS_TIME_UNITS, FSRS_MONTHDAY, FSRS_WEEKDAY, FSRS_HOUR, FSRS_MINUTES, FSRS_SECONDS, FSRS_START_TIME " +
                                         "from PS_FSRS_REPORT_SCHEDULING," + "PS_FSRP_REPORTS, " +
                                         "PS_FSRT_REPORT_APP_TIERS LEFT OUTER JOIN PS_INTE_TECHNOLOGY ON (FSRT_INTE_CODE=INTE_CODE and INTE_DELETED='F') " +
                                         " WHERE FSRS_FSRP_ID = FSRP_ID " + " AND FSRP_ID = ? " +
                                         " AND FSRS_CTX_ID = ? " + " AND FSRP_ID = FSRT_FSRP_ID ");

            pstmt.setInt(1, Integer.parseInt(reportId));
            pstmt.setInt(2, Integer.parseInt(ctxId));
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                Report rep = new Report(rs, lang);
                result = rep;
            }
            rs.close();
            pstmt.close();
            PWUtil.freePWConnection(con);
        } catch (Exception e) {
            String repName = ReportUtil.reportFileName(ctxId, reportId);
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (con != null) {
                    PWUtil.freePWConnection(con);
                }
            } catch (Exception exp) {
                ForesightLogger.log(exp, ForesightLogger.SEVERE, "2510130", "Cannot free a PMDB connection.", null);
            }
            ForesightLogger.log(e, ForesightLogger.CONFIG, "2510140",
                                "Encountered an error while looking for the following report: " + repName,
                                new Object[] { repName });
        }
        return result;
    }

    /**
     * Returns null when no task is registered for the pair. Otherwise it wraps the task's next
     * schedule time in milliseconds.
     */
    public Timestamp getJobNextTime(String reportId, String ctxId) {
        String key = reportId + " " + ctxId;
        ScheduledReportJob task = m_tasksList.get(key);
        if (task == null)
            return null;
        return new Timestamp(task.nextScheduleTime());
    }

    /**
     * Derives the schedule fields from the report's Schedule and then either updates the existing
     * task and asks the manager to reschedule it, or adds a new task. It then writes the task's
     * next run and fields to the row. For NEVER, every field and the interval stay 0, but a task
     * is still updated or added. Errors are logged, not thrown.
     */
    public void updateReportTiming(Report rep, String ctxId) {
        Connection con = null;
        PreparedStatement pstmt = null;
        String repId = rep.getId();
        try {
            Schedule sch = rep.getSchedule();
            int repeatType = sch.getRepeatType();
            int monthday = 0;
            int weekday = 0;
            int hour = 0;
            int min = 0;
            int seconds = 0;
            int interval = 0;
            if (repeatType != Schedule.NEVER) {
                interval = 1;
                Timestamp now = new Timestamp(I3Time.getTime());
                // A start time in the past is moved to now. For example, a start of yesterday
                // 08:00 becomes the current time.
                if (sch.getRepeatStartTime().before(now))
                    sch.setRepeatStartTime(now);
                monthday = Integer.parseInt(sch.getMonthday());
                weekday = Integer.parseInt(sch.getWeekday());
                seconds = Integer.parseInt(sch.getSeconds());
                // Hourly schedules read getMinutes and keep hour 0. All others read getHour and
                // getMin.
                if (repeatType == Schedule.HOURLY) {
                    min = Integer.parseInt(sch.getMinutes());
                } else {
                    hour = Integer.parseInt(sch.getHour());
                    min = Integer.parseInt(sch.getMin());
                }
            }
            Timestamp repeatStartTime = sch.getRepeatStartTime();

            String key = repId + " " + ctxId;
            ScheduledReportJob task = m_tasksList.get(key);
            if (task != null) {
                task.setScheduledReportJob(repId, ctxId, monthday, weekday, hour, min, seconds, repeatType, interval,
                                           repeatStartTime);
                m_mtsManager.reschedule(key);
            } else {
                addReportToScheduler(repId, ctxId, monthday, weekday, hour, min, seconds, repeatType, interval,
                                     repeatStartTime);
            }

            con = PWUtil.getPWConnection();
            pstmt = con.prepareStatement(UPDATE_NEXT_EXECUTION_TIME);

            int i = 0;

            // Looked up again because addReportToScheduler may have just created the task.
            task = m_tasksList.get(key);
            Timestamp nextTime = task.getScheduledRun();
            if (nextTime != null) {
                PWUtil.setTimestamp(pstmt, ++i, nextTime);
            } else {
                pstmt.setNull(++i, Types.TIMESTAMP);
            }

            // The pre-increment binds positions 2 through 11, in the order of
            // UPDATE_NEXT_EXECUTION_TIME.
            pstmt.setInt(++i, interval);
            pstmt.setInt(++i, repeatType);
            pstmt.setInt(++i, monthday);
            pstmt.setInt(++i, weekday);
            pstmt.setInt(++i, hour);
            pstmt.setInt(++i, min);
            pstmt.setInt(++i, seconds);
            PWUtil.setTimestamp(pstmt, ++i, repeatStartTime);

            pstmt.setInt(++i, Integer.parseInt(repId));
            pstmt.setInt(++i, Integer.parseInt(ctxId));
            pstmt.executeUpdate();
            pstmt.close();
            PWUtil.freePWConnection(con);
        } catch (SQLException e) {
            ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150",
                                "Encountered an error while updating report execution time.", null);
        } catch (ConnectionPoolException e) {
            ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150",
                                "Encountered an error while updating report execution time.", null);
        } catch (Exception e) {
            ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150",
                                "Encountered an error while updating report execution time.", null);
        }
        // Runs after both the success path and the logged-error paths.
        try {
            if (pstmt != null) {
                pstmt.close();
            }
            if (con != null) {
                PWUtil.freePWConnection(con);
            }
        } catch (Exception exp) {
            ForesightLogger.log(exp, ForesightLogger.INFO, "2510130", "Can't free connection in updateReportTiming:",
                                null);
        }
    }

    /**
     * Records a finished run and always releases the "run" mutex in the finally block. It first
     * tries the update that requires result id 0. If that matches no row, it falls back to the
     * time-only update. Either way the start time is cleared. Database and pool errors are logged,
     * not thrown.
     */
    public synchronized void updateJobLastTime(String repId, String ctxId, int exec_result, String error_message,
                                               long startTime) {
        Mutex jobMutex = getJobMutex(repId, ctxId, "run");
        // Apostrophes become spaces only when the first one sits after index 0. For example,
        // "it's" becomes "it s", while a message whose only apostrophe is its first character is
        // left unchanged.
        if (error_message != null && error_message.indexOf("'") > 0) {
            error_message = error_message.replace('\'', ' ');
        }
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            try {
                con = PWUtil.getPWConnection();
                pstmt = con.prepareStatement(UPDATE_TO_SCHEDULED_TABLE);

                long currentMillis = I3Time.getTime();

                PWUtil.setTimestamp(pstmt, 1, new Timestamp(startTime));
                PWUtil.setTimestamp(pstmt, 2, new Timestamp(currentMillis));

                pstmt.setInt(3, exec_result);
                pstmt.setString(4, error_message);
                pstmt.setString(5, WAITING);
                Timestamp nextTime = getJobNextTime(repId, ctxId);
                // Long.MAX_VALUE is treated as "no next run" and stored as null.
                if (nextTime != null && (nextTime.getTime() == Long.MAX_VALUE)) {
                    nextTime = null;
                }
                Timestamp now = new Timestamp(currentMillis);
                // Only a future time is stored. For example, with now at 10:00, a next run of
                // 11:00 is written and 09:59 becomes null.
                if (nextTime != null && nextTime.after(now)) {
                    PWUtil.setTimestamp(pstmt, 6, nextTime);
                } else {
                    pstmt.setNull(6, Types.DATE);
                }
                pstmt.setInt(7, Integer.parseInt(repId));
                pstmt.setInt(8, Integer.parseInt(ctxId));
                int result_count = pstmt.executeUpdate();

                pstmt.close();

                pstmt = con.prepareStatement(UPDATE_TO_SCHEDULED_TABLE_START_TIME);
                pstmt.setNull(1, Types.DATE);
                pstmt.setInt(2, Integer.parseInt(repId));
                pstmt.setInt(3, Integer.parseInt(ctxId));

                pstmt.executeUpdate();
                pstmt.close();

                // Zero rows means the result id was not 0, so the row is updated without the
                // result columns. Here the next time is stored even if it is not after now.
                if (result_count == 0) {
                    pstmt = con.prepareStatement(UPDATE_TO_SCHEDULED_TABLE_TIME);

                    PWUtil.setTimestamp(pstmt, 1, new Timestamp(startTime));
                    PWUtil.setTimestamp(pstmt, 2, new Timestamp(currentMillis));

                    pstmt.setString(3, WAITING);
                    nextTime = getJobNextTime(repId, ctxId);
                    if (nextTime != null && (nextTime.getTime() == Long.MAX_VALUE)) {
                        nextTime = null;
                    }
                    if (nextTime != null) {
                        PWUtil.setTimestamp(pstmt, 4, new Timestamp(nextTime.getTime()));
                    } else {
                        pstmt.setNull(4, Types.DATE);
                    }

                    pstmt.setInt(5, Integer.parseInt(repId));
                    pstmt.setInt(6, Integer.parseInt(ctxId));
                    pstmt.executeUpdate();
                    pstmt.close();
                }

                PWUtil.freePWConnection(con);
            } catch (SQLException e) {
                try {
                    if (pstmt != null) {
                        pstmt.close();
                    }
                    PWUtil.freePWConnection(con);
                } catch (Exception exp) {
                    ForesightLogger.log(e, ForesightLogger.SEVERE, "2510130", "Cannot free a PMDB connection.", null);
                }
                ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150",
                                    "Encountered an error while updating report execution time.", null);
            } catch (ConnectionPoolException e) {
                try {
                    if (pstmt != null) {
                        pstmt.close();
                    }
                    if (con != null) {
                        PWUtil.freePWConnection(con);
                    }
                } catch (Exception exp) {
                    ForesightLogger.log(e, ForesightLogger.SEVERE, "2510130", "Cannot free a PMDB connection.", null);
                }
                ForesightLogger.log(e, ForesightLogger.CONFIG, "2510150",
                                    "Encountered an error while updating report execution time.", null);
            }
        } finally {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (con != null) {
                    PWUtil.freePWConnection(con);
                }
                jobMutex.release();
            } catch (Exception e) {
                ForesightLogger.log(e, ForesightLogger.CONFIG, "2510160", "Failed to release a mutex semaphore.", null);
            }
        }
    }

    /**
     * Takes the "run" mutex without waiting, marks the row RUNNING and resets its result id.
     * Returns false when the mutex is already held or the acquire is interrupted. On a database or
     * pool error the mutex is released again.
     */
    public boolean startJob(String jobId, String ctxId) {
        Mutex jobMutex = getJobMutex(jobId, ctxId, "run");
        try {
            if (!jobMutex.acquire(0)) {
                return false;
            }
        } catch (InterruptedException ie) {
            return false;
        }
        Connection con = null;
        PreparedStatement pstmt = null;

        try {
            con = PWUtil.getPWConnection();
            pstmt = con.prepareStatement(UPDATE_STATUS_TO_SCHEDULED_TABLE);

            pstmt.setString(1, RUNNING);
            pstmt.setInt(2, Integer.parseInt(jobId));
            // The job id is bound twice, for the is-empty subquery and for the WHERE clause.
            pstmt.setInt(3, Integer.parseInt(jobId));
            pstmt.setInt(4, Integer.parseInt(ctxId));

            pstmt.executeUpdate();

            pstmt.close();

            PWUtil.freePWConnection(con);
        } catch (SQLException e) {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                PWUtil.freePWConnection(con);
            } catch (Exception exp) {
                ForesightLogger.log(e, ForesightLogger.SEVERE, "2510130", "Cannot free a PMDB connection.", null);
            }
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2510165", "Failed to start report execution.", null);
            jobMutex.release();
        } catch (ConnectionPoolException e) {
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
                if (con != null) {
                    PWUtil.freePWConnection(con);
                }
            } catch (Exception exp) {
                ForesightLogger.log(e, ForesightLogger.SEVERE, "2510130", "Cannot free a PMDB connection.", null);
            }
            ForesightLogger.log(e, ForesightLogger.SEVERE, "2510165", "Failed to start report execution", null);
            jobMutex.release();
        }
        return true;
    }

    /**
     * Overlays the stored timing columns onto the Schedule of the report that findReport returns.
     * Returns null when the report is not found or any error occurs.
     */
    public Report getReportTiming(String repId, String ctxId, String lang) {
        try {

            Report rep = findReport(repId, ctxId, lang);
            if (rep == null) {
                return null;
            }
            Schedule sch = rep.getSchedule();

            // The I3Time offset is in seconds and is converted to milliseconds. For example, 3600
            // becomes 3,600,000.
            long i3timeoffset = I3Time.getOffsetSeconds() * 1000;
            Connection con = null;
            PreparedStatement pstmt = null;

            ResultSet rset = null;

            con = PWUtil.getPWConnection();

            pstmt = con.prepareStatement(GET_SCHEDULING_OF_REPORT);
            pstmt.setInt(1, Integer.parseInt(repId));
            pstmt.setInt(2, Integer.parseInt(ctxId));
            rset = pstmt.executeQuery();

            while (rset.next()) {
                {
                    int i = 0;
                    Timestamp nextFireTime = rset.getTimestamp(++i);

                    Timestamp now = new Timestamp(I3Time.getTime());
                    // A missing or past next run shows now. A future one is shifted by the offset.
                    // The check is made before the shift is added.
                    if (nextFireTime == null || (nextFireTime.getTime() < now.getTime()))
                        sch.setDefaultTime(now);
                    else {
                        nextFireTime.setTime(nextFireTime.getTime() + i3timeoffset);
                        sch.setDefaultTime(nextFireTime);
                    }
                    int timeUnits = rset.getInt(++i);
                    String monthDay = rset.getString(++i);
                    String weekDay = rset.getString(++i);
                    Timestamp startDate = rset.getTimestamp(++i);
                    // A null start date becomes the current time and is used for both the start
                    // and the end of the repeat.
                    if (startDate == null)
                        startDate = new Timestamp(I3Time.getTime());
                    sch.setRepeatStartTime(startDate);
                    sch.setRepeatEndTime(startDate);
                    sch.setRepeatType(timeUnits);
                    sch.setMonthday(monthDay);
                    sch.setWeekday(weekDay);
                }
            }
            rset.close();
            rset = null;
            pstmt.close();

            PWUtil.freePWConnection(con);

            return rep;
        } catch (Exception e) {
            ForesightLogger.log(e, ForesightLogger.SEVERE, "-1", "Error in getReportTiming.", null);
            return null;
        }
    }

    /**
     * Splits on commas and skips empty tokens. For example, "1,,2" gives ["1","2"] and "" gives an
     * empty array.
     */
    public String[] parseCategories(String categories) {
        StringTokenizer st = new StringTokenizer(categories, ",");
        ArrayList<String> elems = new ArrayList<String>();
        while (st.hasMoreTokens())
            elems.add(st.nextToken());

        String[] result = new String[elems.size()];
        for (int i = 0; i < elems.size(); i++)
            result[i] = elems.get(i);
        return result;
    }

    /**
     * Appends add as one more element. For example, ("3,4", 5) gives ["3","4","5"] and ("", 5)
     * gives ["5"].
     */
    public String[] parseCategories(String categories, int add) {
        if (categories.length() > 0) {
            return parseCategories(categories + "," + add);
        } else {
            return parseCategories("" + add);
        }
    }

    /**
     * Mutexes are keyed by task, report id and context id separated by spaces, so "run", "1"
     * and "23" and "run", "12" and "3" get distinct keys. Entries are never removed, and the map
     * keeps one mutex per key for the life of the singleton.
     */
    private synchronized Mutex getJobMutex(String jobId, String ctxId, String task) {
        // Look-up-or-create happens under the map's lock, so concurrent callers with the same key
        // always receive the same Mutex.
        synchronized (semaphores) {
            String key = task + " " + jobId + " " + ctxId;
            if (semaphores.containsKey(key))
                return semaphores.get(key);
            else {
                Mutex new_M = new Mutex();
                semaphores.put(key, new_M);
                return new_M;
            }
        }
    }

    public static void main(String args[]) throws Exception {
    }

}
