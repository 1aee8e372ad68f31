/*
 * Holds one shared logger, created when the class loads, for the Sybase focal log with the Sybase
 * technology and product codes and the FP installation type.
 */
package com.sydalia.sybase.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/** the logger of the SybaseShared library.
 * 
 */
public final class SybaseSharedLogger {
	private static Level myLogLevel = Level.INFO;
	public static final Logger logger = LogService.loadLogger(Constants.SYBASE_FOCAL_LOG,
			null,Constants.SYBASE_TECHNOLOGY,
			Constants.INSTALLATION_FP,
			null,Constants.SYBASE_PRODUCT_CODE,false,null);
}
