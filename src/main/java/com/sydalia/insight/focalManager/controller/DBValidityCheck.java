package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.QueryUtil;

import org.jdom.Document;
import org.jdom.Element;

/**
 * This class extends the ValidityCheck and perform the actual check on the DB.
 * If the check fails, relevant messages are written to the log file.
 */
public class DBValidityCheck extends ValidityCheck {
	public DBValidityCheck() {}

	public DBValidityCheck(Element checkElm) {
		super(checkElm);
	}

	/**
	 * In this check we're querying the DB for an amount of instances in the DB.
	 * if the attempt to query the DB fails, we know that the DB is down.
	 */
	public void runCheck() {
		// Fails on either the query-layer error code or the database error code, and passes that
		// error's text as the message parameter. An exception is reported through
		// errorRunningValidityCheck instead.
		Document response = null;

		// A failed dependency returns without setting any status.
		if(!super.checkDependencies()) {
			return;
		}

		// check DB connectivy
		try {
			response = QueryUtil.execSingleFreeQuery("IVP DB CHECK",
													   "SELECT count(*) COUNT FROM PS_INCE_INSTANCE",
													   0,
													   10000,
													   0,
													   "IS",
													   true,
													   true);
			if (QueryUtil.getQueryErrorCode(response) != 0) {
				getErrorBlock().setMsgParamsValues(new String[]{QueryUtil.getQueryErrorMsg(response)});
				setFailStatus();
			} else {
				if (QueryUtil.getQueryDbErrorCode(response) != 0) {
					getErrorBlock().setMsgParamsValues(new String[]{QueryUtil.getQueryDbErrorMsg(response)});
					setFailStatus();
				} else {
					setSuccessStatus();
				}
			}
		}
		catch (Exception e) {
			errorRunningValidityCheck(e);
		}
	}

	/**
	 * the DB check should always run.
	 *
	 * @return true if relevant - always.
	 */
	public boolean isRelevant() {
		return true;
	}
}
