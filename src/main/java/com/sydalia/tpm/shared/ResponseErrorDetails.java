package com.sydalia.tpm.shared;

/**
 * The error details read from a response: either the error code and description of one error
 * block, or the joined descriptions of all the failed queries of a response together with the
 * number of queries that returned valid rows. A code of 0 means no error.
 */
public class ResponseErrorDetails {

	private int m_code;
	private String m_description;
	private int m_numOfValidRows;

	/**
	 * The details of one error block.
	 *
	 * @param code the error code, 0 for no error.
	 * @param description the error description.
	 */
	public ResponseErrorDetails(int code, String description) {
		m_code = code;
		m_description = description;
	}

	/**
	 * The details of all the queries of a response.
	 *
	 * @param description the descriptions of the failed queries, empty when none failed.
	 * @param numOfValidRows the number of queries that returned without an error.
	 */
	public ResponseErrorDetails(String description, int numOfValidRows) {
		m_description = description;
		m_numOfValidRows = numOfValidRows;
	}

	public int getCode() {
		return m_code;
	}

	public String getDescription() {
		return m_description;
	}

	public int getNumOfValidRows() {
		return m_numOfValidRows;
	}

	public String toString() {
		return m_description;
	}
}
