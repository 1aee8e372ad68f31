/*
 * Loads a single static logger under the "sql.focal" log name, tagged with technology "SQ" and
 * installation "FP". It is created once when the class initializes and shared by every caller.
 */
package com.sydalia.sqlserver.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Common Logger initialization for SQLServer FP code
 */
public final class SqlServerSharedLogger {

    public static final Logger logger = LogService.loadLogger(
            Constants.SQLSERVER_FOCAL_LOG,
            null,
            Constants.SQLSERVER_TECHNOLOGY,
            Constants.INSTALLATION_FP,
            null,
            Constants.SQLSERVER_TECHNOLOGY,
            false,
            null);

    private static Level myLogLevel = Level.INFO;

}
