/*
 * Factory that picks a LogServices implementation from the static loggerMode: REGULAR_MODE and any
 * unknown value give a LoggerWrapper built from the arguments, JUNIT_MODE and NO_LOGGER_MODE give
 * a silent DummyLogger, and CONSOLE_LOGGER_MODE gives a ConsoleLogger. The shorter overloads pass
 * false for forceNewLogService, and false for isLocal, or true in getLoggerLocal.
 */
package com.sydalia.shared.util.logger.wrapper;

public class LogWizard {



    public static final int REGULAR_MODE =0; // the default behaviour
    public static final int JUNIT_MODE =1;
    public static final int NO_LOGGER_MODE =2;
    public static final int CONSOLE_LOGGER_MODE =3;

    /**
     * Public and mutable; it is read on each call, so changing it affects only loggers obtained
     * afterwards.
     */
    public static int loggerMode = REGULAR_MODE;



    public synchronized static LogServices getLogger(String moduleName, String productCode,String modCode) {
        return getLogger(moduleName,productCode,modCode,false,false);
    }

    public synchronized static LogServices getLogger(String moduleName, String productCode,
                                                     String modCode, boolean forceNewLogService)  {
        return getLogger(moduleName,productCode,modCode,forceNewLogService,false);
    }



    public synchronized static LogServices getLoggerLocal(String moduleName, String productCode, String modCode) {
        return getLogger(moduleName,productCode,modCode,false,true);
    }

    public synchronized static LogServices getLoggerLocal(String moduleName, String productCode,
                                                          String modCode, boolean forceNewLogService) {
        return getLogger(moduleName,productCode,modCode,forceNewLogService,true);
    }




    /**
     * A new object is created on every call, with no caching here, and the class lock makes these
     * static calls run one at a time.
     */
    public synchronized static LogServices getLogger(String moduleName, String productCode,
                                                     String modCode, boolean forceNewLogService, boolean isLocal)  {

        LogServices logger=null;
        switch (loggerMode)
        {
            case REGULAR_MODE:
                logger= new LoggerWrapper(moduleName, productCode,modCode,forceNewLogService,isLocal);
                break;
            case JUNIT_MODE:
                logger= new DummyLogger();
                break;
            case NO_LOGGER_MODE:
                logger= new DummyLogger();
                break;
            case CONSOLE_LOGGER_MODE:
                logger= new ConsoleLogger();
                break;
            default : logger= new LoggerWrapper(moduleName, productCode,modCode,forceNewLogService,isLocal);

        }
        return logger;
    }



}
