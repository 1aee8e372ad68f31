/*
 * Validity check that passes when the connection pool for project IS authenticates.
 */
package com.sydalia.insight.focalManager.controller;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.connectionpool.ConnectionPoolException;

import org.jdom.Element;

/**
 * Check that the connection pool to the DB server is open.
 */
public class ConnPoolValidityCheck extends ValidityCheck {

	public ConnPoolValidityCheck() {
	}

	public ConnPoolValidityCheck(Element checkElm) {
		super(checkElm);
	}

	@Override
	public void runCheck() {
		// Failed dependencies skip the authentication attempt entirely.
		if (super.checkDependencies() == false) {
			return;
		}

		try {
			ConnectionManager cm = ConnectionManager.getInstance();
			// A false result or a ConnectionPoolException marks the check failed; any other
			// exception is reported through errorRunningValidityCheck.
			if (cm.authenticatePool("IS") == false) {
				setFailStatus();
			} else {
				setSuccessStatus();
			}
		} catch (ConnectionPoolException e) {
			setFailStatus();
		} catch (Exception e) {
			errorRunningValidityCheck(e);
		}

	}

	@Override
	public boolean isRelevant() {
		return true;
	}

}
