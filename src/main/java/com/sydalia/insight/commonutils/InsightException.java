package com.sydalia.insight.commonutils;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * The general exception of InSight. Built either from a log message (a message id of the InSight
 * resource file and its parameters) or from a plain text.
 *
 */
public class InsightException extends PssInternalException {

//-----------------------------------------------------------------------------------
//                  Constructors
//-----------------------------------------------------------------------------------

    /**
     * Constructor. The message text is resolved from the resource file, and the message id and
     * parameters are kept as the log data of the exception.
     *
     * @param psiLogMsg the message.
     */
    public InsightException(PsiLogMsg psiLogMsg) {
        super(StringUtils.replaceStringParam(psiLogMsg));
        setLogData(psiLogMsg.msgId, psiLogMsg.msgParams);
    }

    /**
     * Constructor.
     *
     * @param psiLogMsg the message.
     * @param cause the causing error.
     */
    public InsightException(PsiLogMsg psiLogMsg, Throwable cause) {
        super(StringUtils.replaceStringParam(psiLogMsg), cause);
        setLogData(psiLogMsg.msgId, psiLogMsg.msgParams);
    }

    /**
     * Constructor.
     *
     * @param message the message.
     */
    public InsightException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message the message.
     * @param cause the causing exception.
     */
    public InsightException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor. The message is the one of the cause.
     *
     * @param cause the causing exception.
     */
    public InsightException(Throwable cause) {
        super(cause);
    }
}
