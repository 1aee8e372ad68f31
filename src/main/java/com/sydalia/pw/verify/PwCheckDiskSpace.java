/*
 * Gives the shared disk-space check the product code PW and, when space runs out, removes a pw
 * sentry indication before the base handling runs.
 */
package com.sydalia.pw.verify;

import com.sydalia.shared.util.files.BasicCheckDiskSpace;
import com.sydalia.shared.util.sentry.SentryIndication;

public class PwCheckDiskSpace extends BasicCheckDiskSpace
{
	@Override
	protected String getProductCode()
	{
		return "PW";
	}

	@Override
	protected void performUponOutOfDiskSpace(long freeKBytes, long minimumRequiredKBytes)
	{
		SentryIndication sentryInd = new SentryIndication("pw","PW","FP");
		sentryInd.remove();
		super.performUponOutOfDiskSpace(freeKBytes, minimumRequiredKBytes);
	}

}
