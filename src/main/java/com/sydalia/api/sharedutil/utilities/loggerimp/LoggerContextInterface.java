package com.sydalia.api.sharedutil.utilities.loggerimp;

/**
 * These context names separate the data-loader log output. Loggers that cache per context, such as
 * I3FileLogger, keep one logger for each name.
 */
public interface LoggerContextInterface {

    /**
     * data-loader file logger context
     */
    String DL_CON = "web.dataloader";
    /**
     * data-loader file logger context
     */
    String DL_TAC_CON = "web.dataloader.tac";
    /**
     * data-loader file logger context
     * used to logger correleation rule data
     */
    String DL_WW_CORRELATION_CON = "web.dataloader.ww_correlation";
    /**
     * data-loader file logger context
     * used to logger data-loader performance information
     */
    String DL_PERF_CON = "web.dataloader.performance";
    /**
     * data-loader file logger context
     * used to logger data-loader elements availability information
     */
    String DL_AVAILABILITY = "web.dataloader.availability";
}
