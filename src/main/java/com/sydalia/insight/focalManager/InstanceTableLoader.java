/*
 * Rebuilds the instance table when notified. handleEvent does nothing unless the focal is up, and
 * otherwise delegates to reload. reload sends a clean request and a build request as one batch
 * through the focal, and turns any SQL or query error into an exception. When reload fails, the
 * controller is asked to run its checks before the failure is rethrown.
 */
package com.sydalia.insight.focalManager;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.shared.retriever.QueriesBuilder;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.DataProvider.DstRequestNotifyOnly;
import com.sydalia.shared.util.sync.SyncComm.DstMsgHandlerNotifyOnly;

import org.jdom.Document;

public class InstanceTableLoader extends DstMsgHandlerNotifyOnly {
	private static final String INSTANCE_TABLE_NAME = "PS_ISCE_INSTANCE";
	private static final String CLEAN_INSTANCE_TABLE_QUERY = "IS-clean-instances-table";
	private static final String BUILD_INSTANCE_TABLE_QUERY = "IS-build-instances-table";

	public void handleEvent(DstRequestNotifyOnly msg)
			throws PssInternalException {
		if (!Controller.getInstance().isFocalUp()) {
			return;
		}
		try {
			reload();
		} catch (Exception e) {
			// A failure to request the checks is ignored, so the original error is the one
			// rethrown.
			try {
				Controller.getInstance().requestToRunChecks();
			} catch (Exception e2) {
			}
			throw new PssInternalException(e);
		}
	}

	public void reload() throws InsightException {
		Document dbResponse = null;

		try {
			// When the component is disabled, nothing is sent and the 3010160 exception is raised
			// instead.
			if (Controller.getInstance().isComponentEnaled("Instance-table-loader")) {

				QueryUtil.authenticatePool();

				// The batch holds two predefined requests from ps_is_predefined_queries.xml, with
				// clean added before build.
				QueriesBuilder queryBuilder = new QueriesBuilder(
						"IS", true);

				// Clean table
				queryBuilder.addPreDefinedRequest("clean",
						CLEAN_INSTANCE_TABLE_QUERY, null, null,
						"ps_is_predefined_queries.xml", null, null, null);

				// Build table
				queryBuilder.addPreDefinedRequest("build",
						BUILD_INSTANCE_TABLE_QUERY, null, null,
						"ps_is_predefined_queries.xml", null, null, null);

				PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG,
						queryBuilder.toDocument(), true);

				dbResponse = queryBuilder.runRequestInFocal();

				PsiLog.printXmlDoc(PsiConstants.PSI_SQL_DBG,
						dbResponse, true);

				// The DB error code is checked before the query error code; either one being
				// non-zero aborts with message 3010046 for the table.
				int sqlCode = QueryUtil.getQueryDbErrorCode(dbResponse);
				if (sqlCode != 0) {
					throw new InsightException(StringUtils.replaceParam(
							"3010046", INSTANCE_TABLE_NAME,
							QueryUtil.getQueryDbErrorMsg(dbResponse)));
				}

				int errCode = QueryUtil.getQueryErrorCode(dbResponse);

				if (errCode != 0) {
					throw new InsightException(StringUtils.replaceParam(
							"3010046", INSTANCE_TABLE_NAME,
							QueryUtil.getQueryErrorMsg(dbResponse)));

				}

			} else {
				throw new InsightException(new PsiLogMsg("3010160",
						"InstanceTableLoader"));

			}

		} catch (Exception e) {
			// Every exception from the block, including the InsightExceptions thrown above, is
			// wrapped again as 3010044, with the specific error kept as its cause.
			throw new InsightException(StringUtils.replaceParam("3010044",
					INSTANCE_TABLE_NAME), e);

		}

	}

	public static void main(String[] args) {
		try {
			PsiLog.setDebugIssue(PsiConstants.PSI_SQL_DBG);
			new InstanceTableLoader().reload();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
