package com.sydalia.tpm.shared;

import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;

/**
 * Loads the logger once, when the class initialises, and returns that same logger from every
 * getLogger call.
 */
public class FpLogger
{
    private static final FpLogger fpLogeer = new FpLogger();
    private Logger logger = null;
    public static FpLogger getInstance()
    {
        return fpLogeer;
    }
    public static Logger getLogger()
    {
        return FpLogger.getInstance().logger;
    }
    private FpLogger()
    {
        logger = LogService.loadLoggerUniqueComponent(Constants.SERVER_LOGGER_NAME,Constants.TPM_PRODUCTCODE, "FP",Constants.TPM_PRODUCTCODE);
    }
}
