package com.sydalia.nuf.services.communication;

import java.io.Serializable;
import java.util.Date;

/**
 * A log line the UI client sends to be written to the server log: its text and the time the
 * client logged it (may be null).
 */
public class LogMessage implements Serializable {

	private static final long serialVersionUID = 2254807311209944105L;

	private Date date;
	private String message;

	public LogMessage() {
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
