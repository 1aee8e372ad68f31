/*
 * Checks once per run whether the process working directory still has the free space that the
 * registry requires for a product, and reacts when it does not. Subclasses supply the product code
 * and may replace the reaction. The default reaction logs a severe message and ends the JVM.
 * Because it is a Runnable, the caller decides how often the check repeats.
 */
package com.sydalia.shared.util.files;

import com.sydalia.infra.setup.components.RegisteredProductInfrastructure;
import com.sydalia.shared.util.communication.ListenerPortsData;
import com.sydalia.shared.util.communication.SiteConfigParms;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.registry.QuickRegistry;

public abstract class BasicCheckDiskSpace implements Runnable
{

    /**
     * Static, so every subclass logs through this one logger.
     */
    private static Logger m_logger = LogService.loadLogger("com.sydalia.shared.util.files.AbstractCheckDiskSpace", null, "IN", "INBA", null, null, false); 

    protected abstract String getProductCode();
    
    ///////////////////////////////////////////
    // >>> CAN OVERRIDE >>>

    protected void performUponOutOfDiskSpace (long freeKBytes, long minimumRequiredKBytes)
    {
    	m_logger.severe("1001941", "out of disk space",
                        new Object[] { freeKBytes, minimumRequiredKBytes });
        // Ends the whole JVM with status 1; a subclass that must keep running has to override this
        // method.
        System.exit(1);
    }


    // <<< CAN OVERRIDE <<<
    ////////////////////////////////////////


    
    public static long getMinimumRequiredKBytes(String productCode) throws PssInternalException
    {
        // The product code becomes one path segment, e.g. code "AB" reads
        // /registry/products/infrastructure/disk_space/products/AB/minimum-required-free-space-kb.
        String path =  "/registry/products/infrastructure/disk_space/products/" + productCode + "/minimum-required-free-space-kb";
    	return QuickRegistry.getValueLong(path);
    }

    @Override
    public void run ()
    {
    	long freeKBytes;
    	long minimumRequiredKBytes;
    	try
    	{
    		// Free space is measured for "." (the working directory) through a FilesHandler bound
    		// to the local address and the infrastructure product's port, whatever product the
    		// subclass reports.
    		freeKBytes = new FilesHandler(SiteConfigParms.getLocalBindAddress(),
                                          new ListenerPortsData().getProductPort(RegisteredProductInfrastructure.PRODUCT_CODE.getCode())).freeSpaceKilobytes(".");
    		minimumRequiredKBytes = getMinimumRequiredKBytes(getProductCode());
    	}
    	catch ( Exception e )
    	{
    		// A failure in either lookup only logs a warning and skips this check, so it can never
    		// trigger the out-of-space action.
    		m_logger.warning("1001940", "failed getting free space", null, e);
    		return;
    	}
		String message = "Check free space for i3fp. Required(" + minimumRequiredKBytes + "KB) free(" + freeKBytes + "KB)";
		m_logger.fine(message);
    	// Strict comparison: with 1000 KB required, 1000 free passes and 999 free triggers the
    	// action.
    	if (freeKBytes < minimumRequiredKBytes)
    	{
            performUponOutOfDiskSpace(freeKBytes, minimumRequiredKBytes);
        } 
    }
    
}
