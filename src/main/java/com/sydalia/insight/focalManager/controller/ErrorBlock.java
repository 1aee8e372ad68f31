package com.sydalia.insight.focalManager.controller;

import com.sydalia.insight.commonutils.StringUtils;

/**
 * This class holds all the information for an error written to the log.
 */
public class ErrorBlock {
	/** PSIS message code, as written in the resource file	 */
	private String msgCode;

	// msg description in the resource file
	private String msgDesc;

    /** Actual msg parames as defined in the resource file */
	private String[] msgParams;
	private String[] msgParamsValues;

	private static final String CR = getCR();

	/**
	 * constructor
	 *
	 * @param msgCode The msg cod eas written in the resource file
	 * @param msgDesc Description of the error as written in the resource file
	 * @param msgParams The holder for the error params as defined in the resource file
	 */
	public ErrorBlock(String msgCode, String msgDesc, String[] msgParams) {
		this.msgCode = msgCode;
		this.msgDesc = msgDesc;
		this.msgParams = msgParams;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getMsgDesc() {
		return msgDesc;
	}

	public void setMsgDesc(String msgDesc) {
		this.msgDesc = msgDesc;
	}

	public String[] getMsgParams() {
		return msgParams;
	}

	public void setMsgParams(String[] params) {
		this.msgParams = params;
	}

	public String[] getMsgParamsValues() {
		return msgParamsValues;
	}

	public void setMsgParamsValues(String[] values) {
		this.msgParamsValues = values;
	}

	/**
	 * Produces "+code: text" followed by one "+PARAM name=value" line for each pair. Pairs stop at
	 * the shorter of the names and values, so extra entries are dropped.
	 */
	public String formatIVPErr() {
		String errTxt = StringUtils.replaceStringParam(msgDesc,msgParamsValues);
		String ivpMsg = "+" + msgCode + ": " +  errTxt + CR;
		if (msgParamsValues != null && msgParams != null) {
			for (int i=0; i<msgParamsValues.length && i<msgParams.length; ++i) {
				ivpMsg += "+PARAM " + msgParams[i] + "=" + msgParamsValues[i] + CR;
			}
		}
		return(ivpMsg);
	}

	/**
	 * With no values set, the raw description is returned with its placeholders left unreplaced.
	 */
	public String formatLogErr() {
		String logMsg = msgDesc;
		if (msgParamsValues != null) {
			logMsg = StringUtils.replaceStringParam(msgDesc, msgParamsValues);
		}
		return (logMsg);
	}

	public static String getCR() {
		return StringUtils.newLine();
	}
}
