package com.sydalia.insight.shared.stc;

/**
 * A logger interface that logs messages at different levels based on their severity.
 */
public interface SmartlinkLoggerInterface
{



/**
 * Logs a message at Level.FINE.  This level should be very verbose.
 *
 * @param msg message to be logged
 */
  public void logFine(String msg);
    
    
/**
 * Logs a message with parameters at Level.FINE.
 *
 * @param msgId the message to be logged
 * @param params message parameters
 */
  public void logFineMsg(String msgId, String[] params);

/**
 * Logs a message and an object at Level.FINE.
 *
 * @param msgId message to be logged.
 * @param data object to be logged.
 */
    public void logFine(String msgId, Object data);



/**
 * Logs a message at Level.CONFIG.
 *
 * @param msgId the message to be logged.
 */
  public void logConfig(String msgId);
    




/**
 * Logs a message at Level.INFO.
 *
 * @param msgId the resource key for the class resource bundle.
 * @param alternateText text to use if the message identifier cannot be found.
 * @param params values to be logged in a parameter list.
 */
  public void logInfo(String msgId, String alternateText, String[] params);



/**
 * Logs a message at Level.FINER, intended for high volume logging.
 *
 * @param msgId the logging message string.
 */
  public void logFiner(String msgId);




/**
 * Logs a message at Level.WARNING together with the throwable that caused it.
 *
 * @param msgId a String that specifies the message identifier, which is required.
 * @param alternateText text to use if the message identifier cannot be found.
 * @param params additional data necessary for formatting of msgId
 * @param thrown a Throwable that specifies the failure.
 */
  public void logWarning(String msgId,
                         String alternateText,
                         Object[] params,
                         Throwable thrown);






/**
 * Logs a message at Level.WARNING together with the throwable that caused it.
 *
 * @param msgId the resource key for the class resource bundle.
 * @param alternateText text to use if the message identifier cannot be found.
 * @param params values to be logged in a parameter list.
 * @param thrown a Throwable that specifies the failure.
 */
  public void logWarning(String msgId,
                         String alternateText,
                         String[] params,
                         Throwable thrown);






/**
 * Logs a message at Level.WARNING.
 *
 * @param msgId the logging message string.
 * @param alternateText text to use if the message identifier cannot be found.
 */
    public void logWarning(String msgId, String alternateText);





/**
 * Logs a message with parameters at Level.WARNING.
 *
 * @param msgId the resource key for the class resource bundle.
 * @param alternateText text to use if the message identifier cannot be found.
 * @param params values to be logged in a parameter list.
 */
  public void logWarning(String msgId,
                         String alternateText,
                         Object[] params);






/**
 * Logs a message with parameters at Level.SEVERE.
 *
 * @param msgId the resource key for the class resource bundle.
 * @param alternateText text to use if the message identifier cannot be found.
 * @param params values to be logged in a parameter list.
 */
  public void logSevere(String msgId,
                        String alternateText,
                        String[] params);





/**
 * Logs a message at Level.SEVERE together with the throwable that caused it.
 *
 * @param msgId the resource key for the class resource bundle.
 * @param alternateText text to use if the message identifier cannot be found.
 * @param params values to be logged in a parameter list.
 * @param thrown a Throwable that specifies the failure.
 */
  public void logSevere(String msgId,
                        String alternateText,
                        String[] params,
                        Throwable thrown);


/**
 * @return true if FINE msgs should be sent to log.
 */
  public boolean isDebugLevelFine();


/**
 * @return true if FINER msgs should be sent to log.
 */
  public boolean isDebugLevelFiner();
}
