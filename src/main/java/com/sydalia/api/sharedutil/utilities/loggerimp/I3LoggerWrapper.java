/*
 * Adapts a Logger passed to the constructor to LoggerInterface by handing each call straight to
 * it. The context argument is ignored, so all messages go to that one logger. Because init does
 * nothing, the constructor is the only way to supply the logger.
 */
package com.sydalia.api.sharedutil.utilities.loggerimp;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.LoggerInterface;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

public class I3LoggerWrapper implements LoggerInterface {

    Logger logger = null;

    /**
     * This method is not supported for this type of logger
     */
    public void init(Conf conf) throws Exception {
    }

    public I3LoggerWrapper(Logger i3Logger) {
        logger = i3Logger;
    }

    public String getMSGTranslation(String msgId, String msg, Object[] parameters) {

        if (logger != null) {

            return logger.getMSGTranslation(msgId, msg, parameters);

        } else {
            // With no wrapped logger, the message id itself is returned in place of a translation.
            return msgId;
        }

    }

    public void trace(String context, Level level, String id, Object message, Object[] params, Object[] dumpableObjects) {

        String sMsg = (message != null ? message.toString() : null);
        // The message is turned into a string; a null message is passed on as null.
        logger.log(level, id, sMsg, params, dumpableObjects);
    }


    public void trace(String context, Level level, String id, Object message, Object[] dumpableObjects) {

        String sMsg = (message != null ? message.toString() : null);
        // This form passes null for the substitution parameters.
        logger.log(level, id, sMsg, null, dumpableObjects);
    }

    public boolean isLoggerLevelEnabled(String context, Level level) {
        return logger.isLoggerLevelEnabled(level);
    }

}
