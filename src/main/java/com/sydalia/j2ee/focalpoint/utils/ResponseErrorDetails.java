package com.sydalia.j2ee.focalpoint.utils;

/**
 * The error code and description read from the error block of a response.
 * A code of 0 means no error.
 */
public class ResponseErrorDetails {

	private int m_code;
	private String m_description;

	public ResponseErrorDetails(int code, String description) {
		m_code = code;
		m_description = description;
	}

	public int getCode() {
		return m_code;
	}

	public String getDescription() {
		return m_description;
	}
}
