/*
 * Handles running out of disk space by first removing the product's "FP" sentry indication, then
 * running the inherited out-of-space handling.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.files.BasicCheckDiskSpace;
import com.sydalia.shared.util.sentry.SentryIndication;

/**
 * Implements BasicCheckDiskSpace with db specific functionality
 */
public class CheckDiskSpace extends BasicCheckDiskSpace {

	/**
	 * Read once when the class loads, so later changes to the global params are not seen.
	 */
	private static final String productCode = GlobalParamsMgr.getParams().getParam("product");
	private static final String productFolder = GlobalParamsMgr.getParams().getParam("product-folder");
	
	protected String getProductCode() {
		return productCode;
	}
	
	@Override
	protected void performUponOutOfDiskSpace(long freeKBytes, long minimumRequiredKBytes) {
		// for db free placeholder option
		SentryIndication sentryIndication = new SentryIndication(productFolder, productCode, "FP");
		sentryIndication.remove();
		
		// Runs after the removal, so the base handling still happens.
		super.performUponOutOfDiskSpace(freeKBytes, minimumRequiredKBytes);
		
	}
	

}
