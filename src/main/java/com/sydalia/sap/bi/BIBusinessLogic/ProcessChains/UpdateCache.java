/*
 * Runnable with an empty constructor; its run method does nothing.
 */
package com.sydalia.sap.bi.BIBusinessLogic.ProcessChains;

public class UpdateCache implements Runnable {

	public UpdateCache() {
	}

	public void run() {

	}
}
