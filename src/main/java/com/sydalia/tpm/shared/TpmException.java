package com.sydalia.tpm.shared;

import com.sydalia.shared.util.exception.PssInternalException;

/**
 * The general exception of the TPM focal point, built from a log message (a message id of the
 * TPM resource file and its parameters).
 */
public class TpmException extends PssInternalException {

    /**
     * Constructor. The message text is resolved from the resource file, and the message id and
     * parameters are kept as the log data of the exception.
     *
     * @param tpmLogMsg the message.
     * @param cause the causing error.
     */
    public TpmException(TpmLogMsg tpmLogMsg, Throwable cause) {
        super(StringUtils.replaceStringParam(tpmLogMsg), cause);
        setLogData(tpmLogMsg.msgId, tpmLogMsg.msgParams);
    }
}
