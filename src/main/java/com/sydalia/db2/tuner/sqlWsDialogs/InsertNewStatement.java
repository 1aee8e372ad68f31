/*
 * Saves a SQL statement into a workspace store through named queries, as a new entry, as an edit
 * of a stored entry, or as a current statement placed in the Default cabinet and folder. Each
 * constructor fixes the work mode, and execute() then resolves the cluster if it is unset, hashes
 * the formatted text, loads the stored row's attributes, and chooses between inserting, updating
 * properties or failing. Afterwards it adds the cabinet/folder pair if it is missing. Every query
 * runs on the connection from getPWConnection(). The getters report the hash, name, cluster and
 * failure code that execute() left behind, so they are meaningful only after it runs.
 */
package com.sydalia.db2.tuner.sqlWsDialogs;

import java.util.Objects;

import com.sydalia.db.dblayer.DBLayerException;
import com.sydalia.db.dblayer.DBStatement;
import com.sydalia.db.dblayer.RowSet;
import com.sydalia.db.dblayer.batch.SQLStatement;
import com.sydalia.db2.tuner.explain.logicalPlan.DB2ConnectionManager;
import com.sydalia.db2.tuner.explain.util.ExplainException;
import com.sydalia.db2.tuner.formatServices.Formatter;
import com.sydalia.db2.tuner.util.StatementManager;
import com.sydalia.db2.tuner.util.TunerLoggerManager;
import com.sydalia.db2.tuner.util.HashValue;

public class InsertNewStatement {

	private int m_instanceId;
	private String m_instanceName;
	private int m_clusterId;
	private String m_clusterName;
	/**
	 * Cluster that the edited statement is stored in now; the previous-row lookup and the property
	 * update use it to find that row even when m_clusterId has moved.
	 */
	private int m_prevClusterId;
	private String m_cabinet;
	private String m_folder;
	private String m_statementName;
	/**
	 * Identifier written into the info row; the NEW constructor sets it to the statement name.
	 */
	private String m_statementId;
	private String m_userName;
	private String m_comment;
	/**
	 * Hash actually written to the store: recomputed from the formatted text in NEW and EDIT,
	 * given by the caller in CURRENT, and reset to the stored hash by execute() when an edit
	 * changes neither text nor user.
	 */
	private long m_statementHv = 0;
	private String m_formattedStatementText;
	/**
	 * Hash of the row being edited; only the EDIT constructor sets it, so NEW and CURRENT keep the
	 * initial value.
	 */
	private long m_statementPrevHash = 0;
	@SuppressWarnings("deprecation")
	private final Formatter formatter = new Formatter();
	/**
	 * Starts true and is only ever set to false, so a second execute() on the same instance keeps
	 * an earlier failure.
	 */
	private boolean m_isStatusOk = true;
	/**
	 * Holds OK, STATEMENT_EXISTS or STATEMENT_NAME_EXISTS.
	 */
	private int m_failedReason = 0;
	private int m_workMode;
	/**
	 * Written into the info row; the CURRENT constructor sets "C". isNameChanged and
	 * isCollectedStatement test stored sources for a leading 'C'.
	 */
	private String m_sourceType = "M";
	private DB2ConnectionManager m_db2ConnMgr;
	/**
	 * Filled by getStatementDataFromDB from the stored row; stays null if no row was found.
	 */
	private String m_prevCabinet;
	private String m_prevFolder;
	private String m_prevStatementName;
	private String m_prevType;
	private String m_prevParsingUser;

	/**
	 * Group in which StatementManager looks up every query key below.
	 */
	private static final String SQL_WS_QUERIES = "sql_ws_statements";
	private static final String IS_STATEMNT_EXISTS = "is-statement-exists";
	private static final String IS_STATEMNT_TEXT_EXISTS = "is-statement-text-exists";
	private static final String IS_CABINET_FOLDER_EXISTS = "is-cabinet-folder-exists";
	private static final String INSERT_NEW_STATEMENT = "insert-new-statement";
	private static final String INSERT_NEW_STATEMENT_TEXT = "insert-new-statement-text";
	private static final String ADD_CABINET_FOLDER = "add-cabinet-folder";
	private static final String DELETE_PREV_STATEMENT = "delete-prev-statement";
	private static final String DELETE_PREV_STATEMENT_INFO = "delete-prev-statement-info";
	private static final String GET_CLUSTER_ID = "get-cluster-id";
	private static final String GET_STATEMENT_SOURCE = "get-statement-source";
	private static final String GET_ORG_STATEMENT_TEXT = "get-org-statement-text";
	private static final String IS_NAME_EXISTS = "is-name-exists";
	private static final String GET_PREV_STATEMENT_DATA = "get-prev-stmt-data";
	private static final String UPDATE_STATEMENT = "update-statement-info";
	private static final String DEFAULT = "Default";
	private static final int NEW = 0;
	private static final int CURRENT = 1;
	private static final int EDIT = 2;
	/**
	 * Marks a cluster id as unknown; execute() calls findClusterId when m_clusterId holds it.
	 */
	private static final int NOT_SET = -1;
	/**
	 * Failure codes reported by getFailedReason.
	 */
	private static final int OK = 0;
	private static final int STATEMENT_EXISTS = 1;
	private static final int STATEMENT_NAME_EXISTS = 2;

	/**
	 * NEW mode: the previous cluster equals the target cluster, so previous-row lookups search the
	 * cluster being written to.
	 */
	public InsertNewStatement(int instanceId, String instanceName,
			int clusterId, String cabinet, String folder, String statementName,
			String userName, String comment, String statementText,
			DB2ConnectionManager db2ConnMgr) {

		m_workMode = NEW;
		m_instanceId = instanceId;
		m_instanceName = instanceName;
		m_cabinet = cabinet;
		m_folder = folder;
		m_statementName = statementName;
		m_statementId = statementName;
		m_userName = userName;
		m_comment = comment;
		// Text is stored formatted, and execute() hashes this formatted form, so two inputs that
		// format alike get the same hash.
		m_formattedStatementText = formatter.format(statementText);
		m_clusterId = clusterId;
		m_prevClusterId = clusterId;
		m_db2ConnMgr = db2ConnMgr;
	}

	/**
	 * EDIT mode: statementHash identifies the stored row and becomes m_statementPrevHash;
	 * execute() computes the new hash from the edited text.
	 */
	public InsertNewStatement(int instanceId, String instanceName,
			int clusterId, int prevClusterId, String cabinet, String folder,
			String statementId, String statementName, String userName,
			String comment, String statementText, long statementHash,
			DB2ConnectionManager db2ConnMgr) {

		m_instanceId = instanceId;
		m_instanceName = instanceName;
		m_workMode = EDIT;
		m_cabinet = cabinet;
		m_folder = folder;
		m_statementId = statementId;
		m_statementName = statementName;
		m_userName = userName;
		m_comment = comment;
		m_formattedStatementText = formatter.format(statementText);
		m_statementPrevHash = statementHash;
		m_clusterId = clusterId;
		m_prevClusterId = prevClusterId;
		m_db2ConnMgr = db2ConnMgr;
	}

	/**
	 * CURRENT mode: the caller's hash is used as is and never recomputed. The cluster is NOT_SET
	 * so that execute() looks it up by instance, while m_prevClusterId stays NOT_SET.
	 */
	public InsertNewStatement(int instanceId, String instanceName,
			String statementId, String statementName, String userName,
			String statementText, long statementHash,
			DB2ConnectionManager db2ConnMgr) throws DBLayerException,
			ExplainException {

		m_instanceId = instanceId;
		m_instanceName = instanceName;
		m_workMode = CURRENT;
		m_cabinet = DEFAULT;
		m_folder = DEFAULT;
		m_statementId = statementId;
		m_statementName = statementName;
		m_userName = userName;
		m_comment = "";
		@SuppressWarnings("deprecation")
		Formatter f = new Formatter();
		m_formattedStatementText = f.format(statementText);
		m_db2ConnMgr = db2ConnMgr;
		m_clusterId = NOT_SET;
		m_prevClusterId = NOT_SET;
		m_clusterName = "";
		m_sourceType = "C";
		m_statementHv = statementHash;
	}

	/**
	 * Reads the first row only. When no row comes back it sets cluster 0 and an empty name before
	 * throwing, so the getters then report 0 rather than NOT_SET.
	 */
	private void findClusterId() throws ExplainException, DBLayerException {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[1];
		statementBindVariables[0] = m_instanceId;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					GET_CLUSTER_ID, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next()) {
				m_clusterId = rowSet.getInt("CLUSTER_ID");
				m_clusterName = rowSet.getString("CLUSTER_NAME");
			} else {
				m_clusterId = 0;
				m_clusterName = "";
				throw new ExplainException(
						"failed to find cluster id for instance:"
								+ m_instanceName + " (" + m_instanceId + ")");
			}
		} catch (DBLayerException e) {
			// Database errors are logged at info severity and rethrown unchanged; the finally
			// block closes the row set on every path.
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * In CURRENT mode this is the cluster found during execute(); in the other modes it is the
	 * value passed to the constructor.
	 */
	public int getfoundedClusterId() {
		return m_clusterId;
	}

	public String getfoundedClusterName() {
		return m_clusterName;
	}

	/**
	 * Keeps the remainder modulo 100000000, so the result has at most eight decimal digits and
	 * keeps the sign of the hash. For example, 1234567890123 gives 67890123.
	 */
	private long computeHash(String text) {

		long statementHv = 0;
		statementHv = HashValue.computeHash(text) % 100000000L;
		return statementHv;
	}

	/**
	 * The hash used by the last execute(), which in an unchanged edit is the stored hash rather
	 * than the recomputed one.
	 */
	public long getLastHash() {
		return m_statementHv;
	}

	public String getUpdatedStatementName() { // critical to store updated name, when duplicate is the problem (custom updated name user selected completely different name)
		return m_statementName;
	}

	public int getFailedReason() {
		return m_failedReason;
	}

	/**
	 * Returns false when the statement or its name already exists; failures in the database layer
	 * and a missing cluster or source row are thrown instead.
	 */
	public boolean execute() throws Exception {
		if (m_clusterId == NOT_SET) {
			findClusterId();
		}
		// Text counts as new unless the EDIT branch proves it matches the stored original.
		boolean isTextChangedOrNew = true;
		boolean isUserNameChanged = false;

		if (m_workMode != CURRENT)// not-working for current
			m_statementHv = computeHash(m_formattedStatementText); // need
																	// compute
																	// hash here
																	// (modified
																	// through
																	// editor)
		getStatementDataFromDB(); // needed in all work modes -> to identify
									// attribute change
		if (m_workMode == EDIT) {

			// Objects.equals treats two nulls as equal, and a null on only one side as a change.
			if (!Objects.equals(m_userName, getPrevParsingUser())) {

				isUserNameChanged = true;
			} else
				isUserNameChanged = false;

			// Text is compared only when the cluster is unchanged; a moved statement always keeps
			// isTextChangedOrNew true.
			if (m_clusterId == m_prevClusterId) { // check that cluster Id
													// didn't change as well as
													// statement text(doesn't
													// need to change);
				String orgText = getOriginalText();
				// Hashing the stored original the same way lets a hash match stand in for a text
				// match. An original that could not be found comes back as an empty string and is
				// hashed like any other text.
				long origTextHash = computeHash(orgText); // compute orgText
															// hash

				if (origTextHash == m_statementHv) {
					isTextChangedOrNew = false; // if text hash is same as
												// the original hash the
												// text doesn't change
					if (!isUserNameChanged) {
						m_statementHv = m_statementPrevHash; // (override hash
																// computed by
																// editor which
																// might be
																// different
																// from org
																// text
																// because format
																// need to set
																// hash as stored
																// in DB (same as
																// orgtext hash)
					}

				}
			}
		}
		// okay now start the DB sql actions
		if ((isTextChangedOrNew && !isStatementExists(m_statementHv))|| isUserNameChanged) {
			// Chosen when the text is new and no statement with its hash exists in the target
			// cluster, or whenever the parsing user changed. For example, an edit in the same
			// cluster with identical text but a new user comes here with the recomputed hash, and
			// the old row is replaced.
			insertNewStatement(m_statementHv);

		} else {

			// Reaching here means the hash already exists in the cluster, or an edit changed
			// neither text nor user.
			if (m_workMode == EDIT) {

				if (isTextChangedOrNew) {
					m_isStatusOk= false; // usually shouldn't get here (still we will notify the user)
					m_failedReason=STATEMENT_EXISTS;    // identical statement with diff system name or diff folder/cabinet exists
				} else {
					// Only attributes such as name, folder, cabinet and comment change; the stored
					// text row is left alone.
					updateStatementProps();
				}
				
			} else {
				// CURRENT mode falls through with no write and no failure when its hash already
				// exists.
				if (m_workMode == NEW){
					m_isStatusOk= false;
					m_failedReason=STATEMENT_EXISTS;
				}

			}
		}

		/* Insert cabinet; */
		if (m_workMode != CURRENT) {
			// Runs in NEW and EDIT even after a failure above, so the target cabinet/folder pair
			// can exist without the statement.
			if (!isCabinetFolderExists()) {
				insertNewCabinetFolder();
			}
		}
		return m_isStatusOk;
	}

	/**
	 * Any row for this hash in the current target cluster counts as a match.
	 */
	private boolean isStatementExists(long hash) throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[2];
		statementBindVariables[0] = hash;
		statementBindVariables[1] = m_clusterId;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					IS_STATEMNT_EXISTS, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next()) {
				return true;
			}
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
		return false;
	}

	/**
	 * Binds only the hash and no cluster, so a text row stored under this hash for any cluster
	 * counts.
	 */
	private boolean isStatementTextExists(long hash) throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[1];
		statementBindVariables[0] = hash;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					IS_STATEMNT_TEXT_EXISTS, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next()) {
				return true;
			}
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
		return false;
	}

	/**
	 * Looks up the stored text by the previous hash; when no row is found it logs at fine severity
	 * and returns an empty string instead of failing.
	 */
	private String getOriginalText() throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[1];
		statementBindVariables[0] = m_statementPrevHash;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					GET_ORG_STATEMENT_TEXT, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next())
				return rowSet.getString("ORG_TEXT");

			else {
				TunerLoggerManager.getInstance().log(
						0L, TunerLoggerManager.LOG_SEVERITY_FINE,
						"failed to find original text for statement:"
								+ m_statementName + " (" + m_statementPrevHash
								+ ")");
				return "";
			}
		} catch (DBLayerException e) {

			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * Runs the name check in non-insert mode, so a 'C' answer from isNameChanged is not treated as
	 * a conflict here.
	 */
	private void updateStatementProps() throws Exception {

		if (hasDuplicateNameProblem(false)) {
			m_isStatusOk = false;
			m_failedReason = STATEMENT_NAME_EXISTS;
		} else
			updateStatementPropsImp();
	}

	/**
	 * The bind order must match the update query: the new values come first, then previous
	 * cluster, instance and new cluster, and the hash last.
	 */
	private void updateStatementPropsImp() throws Exception {

		Object[] statementBindVariables = new Object[9];
		statementBindVariables[0] = m_userName;
		statementBindVariables[1] = m_cabinet;
		statementBindVariables[2] = m_folder;
		statementBindVariables[3] = m_statementName;
		statementBindVariables[4] = m_comment;
		statementBindVariables[5] = m_prevClusterId; // update according
														// to prev cluster id
														// need to identify
														// statement even if
														// cluster id changed
		statementBindVariables[6] = m_instanceId; // should also factor the
													// instance id into
													// identification
		statementBindVariables[7] = m_clusterId; // update to new cluster id,
													// if changed
		statementBindVariables[8] = m_statementHv;

		// The batch statement is closed on each failure path before the exception is rethrown, and
		// after a successful execute.
		DBStatement batchQuery = StatementManager.getBatchStatement(
				UPDATE_STATEMENT, SQL_WS_QUERIES, m_db2ConnMgr.getPWConnection());
		try {
			batchQuery.addBatch(statementBindVariables);
		} catch (DBLayerException e) {
			if (batchQuery != null) {
				batchQuery.close();
			}
			throw e;
		}
		try {
			batchQuery.execute();
			batchQuery.close();
		} catch (DBLayerException e) {
			if (batchQuery != null) {
				batchQuery.close();
			}
			throw e;
		}

	}

	/**
	 * In EDIT mode the old row is deleted only after the name check passes. If the name is
	 * rejected, the old row is kept.
	 */
	private void insertNewStatement(long hash) throws Exception {

		// The name check comes first, so a rejected name leaves every stored row untouched.
		if (hasDuplicateNameProblem(true)) {
			m_isStatusOk = false;
			m_failedReason = STATEMENT_NAME_EXISTS;
		} else {
			if (m_workMode == EDIT) {
				// Removed before the insert, using the old hash; rows whose source starts with 'C'
				// are kept and only the new row is added.
				deletePrevStatement(m_statementPrevHash);
			}
			// Text rows are shared by hash, so an existing text row is reused and only the info
			// row is always inserted.
			if (!isStatementTextExists(hash)) {
				insertNewStatementText(hash);
			}
			insertNewStatementInfo(hash);
		}
	}

	/**
	 * Outside EDIT mode any existing name in the target cluster, cabinet and folder is a conflict.
	 * In EDIT mode 'Y' runs that same query, 'N' is never a conflict, and 'C' is a conflict only
	 * in insert mode. For example, an edit that keeps cabinet, folder and name of a stored row
	 * whose source starts with 'C' is rejected on insert but allowed as a property update.
	 */
	private boolean hasDuplicateNameProblem(boolean insertMode)
			throws DBLayerException, ExplainException {
		if (m_workMode == EDIT) { // in edit mode
			char answer;
			answer = isNameChanged();
			if (answer == 'Y') {
				return isNameExistsImp();
			} else {
				if (answer == 'C') // name changed to one which equals to current
									// name
				{

					if (insertMode)// happy for insertMode , but if we are in
									// edit mode we want to know that name is
									// exact same as life now anyway
						return true;
					else
						return false; // in non-insert mode we want just to check
										// wheather this isn't an existing name
										// (except of a name itself, which we
										// didn't change anyway...)

				} else // answer == 'N', means we didn't even change the name
					return false; // no duplication issue
			}
		} else
			return isNameExistsImp();
	}

	/**
	 * Binds the previous cluster and previous hash. If no row matches, it returns without touching
	 * the m_prev fields, so they keep any earlier values.
	 */
	private void getStatementDataFromDB() throws ExplainException,
			DBLayerException {
		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[2];
		statementBindVariables[0] = m_prevClusterId; // cluster the statement
													// is stored in
		statementBindVariables[1] = m_statementPrevHash;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					GET_PREV_STATEMENT_DATA, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next()) {
				m_prevCabinet = rowSet.getString("CABINET");
				m_prevFolder = rowSet.getString("FOLDER");
				m_prevStatementName = rowSet.getString("NAME");
				m_prevType = rowSet.getString("SOURCE");
				m_prevParsingUser = rowSet.getString("PARSING_USER");
			} else
				return;
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * These return values cached by getStatementDataFromDB and run no query despite the declared
	 * exceptions.
	 */
	public String getPrevCabinet() throws ExplainException, DBLayerException {
		return m_prevCabinet;
	}

	public String getPrevFolder() throws ExplainException, DBLayerException {
		return m_prevFolder;
	}

	public String getPrevStatementName() throws ExplainException,
			DBLayerException {
		return m_prevStatementName;
	}

	public String getPrevType() throws ExplainException, DBLayerException {
		return m_prevType;
	}

	public String getPrevParsingUser() throws ExplainException,
			DBLayerException {
		return m_prevParsingUser;
	}

	/**
	 * Needs the previous cabinet, folder, name and type to be non-null and the type to be
	 * non-empty, since it calls equals on them and reads the first character of the type.
	 */
	private char isNameChanged() throws ExplainException, DBLayerException {
		String cabinet = getPrevCabinet();
		String folder = getPrevFolder();
		String name = getPrevStatementName();
		String type = getPrevType();
		if (cabinet.equals(m_cabinet) && folder.equals(m_folder)
				&& name.equals(m_statementName)) {
			if (type.charAt(0) == 'C') // current statement name is same as
										// current name, user needs notification
										// in this case
				return 'C';
			return 'N'; // only name doesn't change
		} else
			return 'Y';// name/ folder /cabinet changed;
	}

	/**
	 * Any row matching target cluster, name, cabinet and folder means the name is taken.
	 */
	private boolean isNameExistsImp() throws DBLayerException,
			ExplainException {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[4];
		statementBindVariables[0] = m_clusterId;
		statementBindVariables[1] = m_statementName;
		statementBindVariables[2] = m_cabinet;
		statementBindVariables[3] = m_folder;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					IS_NAME_EXISTS, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next()) {
				return true;
			}
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
		return false;
	}

	/**
	 * Rows whose source starts with 'C' are never deleted. For other rows the info row is removed
	 * before the text row.
	 */
	private void deletePrevStatement(long hash) throws Exception {
		if (!isCollectedStatement(hash)) {
			deletePrevStatementInfo(hash);
			deletePrevStatementText(hash);
		}
	}

	/**
	 * A missing source row is an error here, and it aborts insertNewStatement after the name check
	 * but before any insert.
	 */
	private boolean isCollectedStatement(long hash) throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[1];
		statementBindVariables[0] = hash;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					GET_STATEMENT_SOURCE, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next()) {
				String source = rowSet.getString("ST_SOURCE");
				// Only the first character of the stored source is compared.
				if (source.charAt(0) != 'C') {
					return false;

				} else
					return true;
			} else {

				throw new ExplainException(
						"failed to find source type for statement:"
								+ m_statementName + " (" + m_statementPrevHash
								+ ")");
			}
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * Deletes by hash alone; no cluster or instance is bound.
	 */
	private void deletePrevStatementInfo(long hash) throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[1];
		statementBindVariables[0] = hash;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					DELETE_PREV_STATEMENT_INFO, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * Deletes the row keyed by the same hash through the delete-prev-statement query, again with
	 * no cluster bound.
	 */
	private void deletePrevStatementText(long hash) throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[1];
		statementBindVariables[0] = hash;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					DELETE_PREV_STATEMENT, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * Seventeen positional binds must line up with the insert query's parameters; the null, "N"
	 * and 0 entries are fixed values for every new row.
	 */
	private void insertNewStatementInfo(long hash) throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[17];
		statementBindVariables[0] = m_instanceId;
		statementBindVariables[1] = m_clusterId;
		statementBindVariables[2] = hash;
		statementBindVariables[3] = m_statementId;
		statementBindVariables[4] = m_userName;
		statementBindVariables[5] = null;
		statementBindVariables[6] = m_sourceType;
		statementBindVariables[7] = null;
		statementBindVariables[8] = "N";
		statementBindVariables[9] = 0;
		statementBindVariables[10] = null;
		statementBindVariables[11] = 0;
		statementBindVariables[12] = 0;
		statementBindVariables[13] = m_cabinet;
		statementBindVariables[14] = m_folder;
		statementBindVariables[15] = m_statementName;
		statementBindVariables[16] = m_comment;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					INSERT_NEW_STATEMENT, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * Stores both the formatted text and its unformatted form under the same hash.
	 */
	private void insertNewStatementText(long hash) throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[3];
		statementBindVariables[0] = hash;
		statementBindVariables[1] = m_formattedStatementText;
		@SuppressWarnings("deprecation")
		Formatter f = new Formatter();
		statementBindVariables[2] = f.unFormat(m_formattedStatementText); // used
																			// for
																			// explain
		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					INSERT_NEW_STATEMENT_TEXT, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}

	/**
	 * Keyed by the target cluster, not the previous one, so moving an edited statement checks the
	 * pair in its new cluster.
	 */
	private boolean isCabinetFolderExists() throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[3];
		statementBindVariables[0] = m_clusterId;
		statementBindVariables[1] = m_cabinet;
		statementBindVariables[2] = m_folder;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					IS_CABINET_FOLDER_EXISTS, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
			if (rowSet.next()) {
				return true;
			}
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
		return false;
	}

	/**
	 * Called only after isCabinetFolderExists returned false for the same cluster, cabinet and
	 * folder.
	 */
	private void insertNewCabinetFolder() throws Exception {

		RowSet rowSet = null;
		Object[] statementBindVariables = new Object[3];
		statementBindVariables[0] = m_clusterId;
		statementBindVariables[1] = m_cabinet;
		statementBindVariables[2] = m_folder;

		try {
			SQLStatement sqlStatement = StatementManager.getSQLStatement(
					ADD_CABINET_FOLDER, SQL_WS_QUERIES);
			rowSet = sqlStatement.execute(m_db2ConnMgr.getPWConnection(), null,
					statementBindVariables, false);
		} catch (DBLayerException e) {
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_INFO, e);
			throw e;
		} finally {
			if (rowSet != null) {
				rowSet.close();
			}
		}
	}
}
