package com.sydalia.insight.commonutils;

/**
 * A log message of InSight: the id of the message in the resource file and the parameters that
 * replace its "%s" / "%d" markers. The text itself is resolved only when the message is printed
 * (see StringUtils.replaceStringParam(PsiLogMsg)).
 */
public class PsiLogMsg {

    /**
     * The message id in the resource file, e.g. "3010037".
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
    public PsiLogMsg(String msgId, String... msgParams) {
        this.msgId = msgId;
        this.msgParams = (msgParams == null) ? new String[0] : msgParams;
    }
}
