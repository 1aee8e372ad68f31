package com.sydalia.infra.i3focalpoint;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.files.BasicCheckDiskSpace;

/**
 * Disk space check of the FocalPoint.
 */
public class CheckDiskSpace extends BasicCheckDiskSpace
{
	@Override
	protected String getProductCode()
	{
		return RegisteredProductInfrastructure.PRODUCT_CODE.getCode();
	}
	
	
	/**
	 * Additional steps in out of disk space scenario
	 * @param freeKBytes Free disk space in KBytes
	 * @param minimumRequiredKBytes Minimum free disk space required
	 */
	@Override
	protected void performUponOutOfDiskSpace(long freeKBytes, long minimumRequiredKBytes)
	{
		// Removes the FocalPoint sentry indication before the base out-of-disk handling runs, so
		// the base handling happens with the indication already gone.
		I3FocalPointMain.sentry(false);
		super.performUponOutOfDiskSpace(freeKBytes, minimumRequiredKBytes);
	}	
}
