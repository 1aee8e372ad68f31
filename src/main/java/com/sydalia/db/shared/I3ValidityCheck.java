/*
 * Process-wide singleton that records whether a connectivity check through
 * CommunicationVerifier.verifyI3FP succeeded. runCheck stores true on success and false on any
 * Exception; getStatus returns the last result, which is false before the first check.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.communication.CommunicationVerifier;
import com.sydalia.shared.util.logger.Logger;

public final class I3ValidityCheck {
	private static I3ValidityCheck myInstance = null;
	private boolean checkStatus = false;
	private Logger log = null;

	/**
	 * Only the first call's logger is kept; loggers passed to later calls are ignored.
	 */
	public static synchronized I3ValidityCheck getInstance(Logger log) {
		if (myInstance == null) {
			myInstance = new I3ValidityCheck(log);
		}
		return myInstance;
	}

	private I3ValidityCheck(Logger log) {
		this.log = log;
	}

	public void runCheck() {
		try {
			log.fine("Checking if #product-IN# #installation-FP# is up");
			CommunicationVerifier verifier = new CommunicationVerifier();
			verifier.verifyI3FP();
			checkStatus = true;
		} catch (Exception e) {
			log.fine("cannot connect to #product-IN# #installation-FP#", e);
			checkStatus = false;
		}
		log.fine("#product-IN# #installation-FP# status is set to " + checkStatus);
	}


	public boolean getStatus() {
		return checkStatus;
	}
}
