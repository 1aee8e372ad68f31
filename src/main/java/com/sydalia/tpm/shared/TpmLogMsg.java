package com.sydalia.tpm.shared;

/**
 * A log message of the TPM focal point: the id of the message in the resource file and the
 * parameters that replace its "%s" / "%d" markers. The text itself is resolved only when the
 * message is printed (see StringUtils.replaceStringParam(TpmLogMsg)).
 */
public class TpmLogMsg {

    /**
     * The message id in the resource file, e.g. "3900014".
     */
    public String msgId;

    /**
     * The parameters of the message, in the order of their markers. Never null.
     */
    public String[] msgParams;

    /**
     * Constructor.
     *
     * @param msgId the message id.
     * @param msgParams the message parameters.
     */
    public TpmLogMsg(String msgId, String... msgParams) {
        this.msgId = msgId;
        this.msgParams = (msgParams == null) ? new String[0] : msgParams;
    }
}
