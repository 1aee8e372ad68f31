/*
 * SapBiException that also carries the SAP message type, id, number and text of a failed
 * function-module call. execute fills these from a RETURN structure or from a JCo failure, and any
 * of them may be null.
 */
package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.communication.SapBiException;

public class SapBiFunctionModuleException extends SapBiException {

	private static final long serialVersionUID = 5605906514814897214L;

	private String msgType = null;
	private String msgId = null;
	private String msgNo = null;
	private String msgText = null;
	
	public SapBiFunctionModuleException(String message, String msgType, String msgId, String msgNo, String msgText) {
		super(message);
		this.msgType = msgType;
		this.msgId = msgId;
		this.msgNo = msgNo;
		this.msgText = msgText;
	}
	
	/**
	 * Also keeps the cause. execute uses this form for JCo failures, with type "E", a null id and
	 * the JCo group as the number.
	 */
	public SapBiFunctionModuleException(String message, Throwable e, String msgType, String msgId, String msgNo, String msgText) {
		super(message, e);
		this.msgType = msgType;
		this.msgId = msgId;
		this.msgNo = msgNo;
		this.msgText = msgText;
	}


	public String getMsgType() {
		return msgType;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getMsgNo() {
		return msgNo;
	}

	public String getMsgText() {
		return msgText;
	}
	

}
