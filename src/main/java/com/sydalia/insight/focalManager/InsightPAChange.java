/*
 * Gathers the instance ids touched by a sync transaction and, on commit, looks up the servers
 * hosting them and asks each one to run its SETTINGS task. initHandler creates the shared id
 * buffer. Insert, update and delete all pass through addFilteringId, which appends to that buffer.
 * commitTransaction turns the buffer into a query parameter, runs the server lookup through
 * queryDB, queues one informer request per returned server and sends them all together.
 * initHandler must run before the other calls, because they all use the buffer it creates.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.shared.util.controller.verify.TaskParameters;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.informer.InformerParameters;
import com.sydalia.shared.util.informer.InformerRequestor;
import com.sydalia.shared.util.sync.DataProvider.DataInterface;
import com.sydalia.shared.util.sync.DataProvider.DstRequestMsgData;
import com.sydalia.shared.util.sync.DataProvider.SimpleData;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandler;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Collects the ids of changed instances and, on commit, sends a settings
 * request to the servers those instances belong to.
 */

public class InsightPAChange extends DstMsgHandler {
	private static final String PW_PARAM_NAME = "ISPV_INCE_ID";
	private static final String PA_INSTANCES_PARAM = "~filter_ids~";
	private static final String SERVER_COL_NAME = "SERVER_NAME";
	private static final String FP_INSALLATION_CODE = "FP";
	private static final String INSIGHT_PROJECT_CODE = "IS";
	private static final String CHANGED_PA_SERVERS_QUERY = "IS-get-changed-pa-servers";

	@Override
	public boolean setDependencies(TaskParameters taskParameters) {
		return true;
	}

	/**
	 * Comma-separated list of collected instance ids, e.g. "12,7"; null until initHandler runs,
	 * and set back to null after a commit that found servers.
	 */
	private StringBuffer updatedInstances = null;

	protected void initHandler(DstRequestMsgData msg)
			throws PssInternalException {
		PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
				"PW ProcessAvailability: Entered initHandlers");
		// A new buffer for each message drops any ids left over from an earlier transaction.
		updatedInstances = new StringBuffer();
	}

	public int insert(DataInterface di) {
		PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
				"PW ProcessAvailability: Entered insert");
		// Insert, update and delete are handled the same way: only the id is recorded, and 0 is
		// returned whatever happens.
		addFilteringId(di);
		return 0;
	}

	public int update(DataInterface di) {
		PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
				"PW ProcessAvailability: Entered update");
		addFilteringId(di);
		return 0;
	}

	public int delete(DataInterface di) {
		PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
				"PW ProcessAvailability: Entered delete");
		addFilteringId(di);
		return 0;
	}

	public void commitTransaction() throws PssInternalException {
		PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
				"PW ProcessAvailability: Entered Commit");

		// When no ids were collected, no query runs and no requests are sent.
		if (updatedInstances.toString().length() == 0) {
			PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
					"PW ProcessAvailability: No updated instances, exiting commit");
			return;
		}

		Document dbResponse = null;
		Hashtable parameters = new Hashtable();
		// The whole list fills the ~filter_ids~ placeholder, so the lookup is a single query
		// however many ids were collected.
		parameters.put(PA_INSTANCES_PARAM, updatedInstances.toString());

		try {
			PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
					"PW ProcessAvailability: Querying servers of instances="
							+ updatedInstances.toString());

			dbResponse = queryDB(CHANGED_PA_SERVERS_QUERY, parameters);

		} catch (Exception e) {
			// A failed lookup is only logged; the ids stay in the buffer and no requests are sent.
			PsiLog.logError(StringUtils.replaceParam("3010453",
					updatedInstances.toString()), e);

			return;
		}

		int responseRowCount = QueryUtil.rowCount(dbResponse);

		if (responseRowCount > 0) {
			InformerRequestor dynConfigRequestor = new InformerRequestor();
			// Rows are read as rowset/row elements under the root, each holding a SERVER_NAME
			// child.
			List rows = dbResponse.getRootElement().getChild("rowset")
					.getChildren("row");

			InformerParameters dcp = null;
			Iterator iter = rows.iterator();
			while (iter.hasNext()) {
				Element row = (Element) iter.next();
				String serverName = row.getChildText(SERVER_COL_NAME);

				// If building one server's request fails, that failure is logged and the loop goes
				// on, so the other servers still get their requests.
				try {
					PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
							"PW ProcessAvailability: Sending config request to "
									+ serverName);

					// Create DcParameters object that specifies what task to
					// activate distantly
					// and what parameters to pass with the activation.
					dcp = new InformerParameters(INSIGHT_PROJECT_CODE,
							FP_INSALLATION_CODE, "", null, serverName, null,
							null, "SETTINGS");

					dcp.setSuppressError(false);

					// The task is not synchronized
					dcp.setSynchronized(false);

					// The request is only queued here; nothing goes out until send below.
					dynConfigRequestor.addRequest(dcp);

				} catch (Exception e) {
					PsiLog.logError("3010454", e);
				}

			}

			try {
				// All queued requests go out in one send; a failure is logged, not thrown, so the
				// commit still completes.
				dynConfigRequestor.send();
			} catch (Exception e) {
				PsiLog.logError("3010455", e);
			}

			// Only reached when servers were found; when the lookup returns zero rows, the
			// collected ids remain in the buffer.
			updatedInstances = null;
		}

	}

	private void addFilteringId(DataInterface di) {
		// The field value is parsed as a decimal long, so non-numeric text throws
		// NumberFormatException out of insert, update or delete.
		Long instanceId = new Long(di.getFieldValue(PW_PARAM_NAME).toString());

		// Negative ids are skipped, so 12, -1, 7 gives "12,7". A comma is added only when the
		// buffer already has content, so the list never starts with a separator. The debug line
		// below is written even for skipped ids.
		if (instanceId >= 0) {
			if (updatedInstances.toString().length() > 0) {
				updatedInstances.append(",");
			}

			updatedInstances.append(instanceId);
		}
		PsiLog.logDebug(PsiConstants.PSI_PA_DBG,
				"PW ProcessAvailability: Adding instance id=" + instanceId
						+ " to the update list");
	}

	/**
	 * Runs a named query from ps_is_predefined_queries.xml under project IS. Any failure running
	 * it, and any non-zero DB error code in the response, becomes an InsightException naming the
	 * query and its parameters.
	 */
	private Document queryDB(String queryName, Hashtable parameters)
			throws InsightException {
		Document dbResponse = null;
		try {
			dbResponse = QueryUtil.execPredefinedQuery(queryName,
					"ps_is_predefined_queries.xml", INSIGHT_PROJECT_CODE,
					parameters, true);
		} catch (Exception e) {
			throw new InsightException(
					"PW ProcessAvailability: " + "Error while performing "
							+ queryName + " query. parameters= "
							+ parameters.toString(), e);
		}

		int sqlCode = QueryUtil.getQueryDbErrorCode(dbResponse);
		if (sqlCode != 0) {
			String sqlErrMsg = QueryUtil.getQueryDbErrorMsg(dbResponse);

			throw new InsightException(
					"PW ProcessAvailability: " + "Error while performing "
							+ queryName + " query. parameters= "
							+ parameters.toString() + ". SQL error code: "
							+ sqlCode + ", SQL error msg: " + sqlErrMsg);
		}

		return dbResponse;
	}

	public void openTransaction() {
	}

	public void cancelTransaction() {
	}

	public void cleanup() {
	}

	public boolean isValid() {
		return true;
	}

	public java.sql.Timestamp getDstMaxUpdateTime() {
		// Always reports time zero, the epoch, as the last update time.
		return new java.sql.Timestamp(0);
	}

	public void setDstMaxUpdateTime(java.sql.Timestamp timeStamp) {
	}

	public int deleteAll() {
		return 0;
	}

	public static void main(String[] args) {
		// Manual run: initHandler ignores its message, so null is passed; then id 1008 is recorded
		// and committed, which goes through the full lookup and send path.
		InsightPAChange ISpaChange = new InsightPAChange();
		try {
			ISpaChange.initHandler(null);
			SimpleData sd = new SimpleData();
			sd.setFieldValue("ISPV_INCE_ID", "1008");
			ISpaChange.insert(sd);
			ISpaChange.commitTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
