package com.sydalia.nuf.model;

import java.io.Serializable;

/**
 * Control data sent to the UI along with a data model or with one of its lists: the error (code,
 * message, details and its parameters), whether it is only a warning, and the row counts the
 * server reported for the request.
 */
public class ModelMetaData implements Serializable {

	private static final long serialVersionUID = 6125412760393617461L;

	private String errorCode;
	private String errorMessage;
	private String errorDetails;
	private String[] paramNames;
	private String[] paramValues;
	private Boolean warning;
	private Long totalRows;
	private Long affectedRows;
	private Boolean moreRows;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorDetails() {
		return errorDetails;
	}

	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	/**
	 * Names of the error parameters; paramValues holds their values in the same order.
	 */
	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}

	public String[] getParamValues() {
		return paramValues;
	}

	public void setParamValues(String[] paramValues) {
		this.paramValues = paramValues;
	}

	/**
	 * True when the error only warns: the data that came with it is still shown.
	 */
	public Boolean getWarning() {
		return warning;
	}

	public void setWarning(Boolean warning) {
		this.warning = warning;
	}

	public Long getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(Long totalRows) {
		this.totalRows = totalRows;
	}

	public Long getAffectedRows() {
		return affectedRows;
	}

	public void setAffectedRows(Long affectedRows) {
		this.affectedRows = affectedRows;
	}

	/**
	 * True when the server had more rows than it returned.
	 */
	public Boolean getMoreRows() {
		return moreRows;
	}

	public void setMoreRows(Boolean moreRows) {
		this.moreRows = moreRows;
	}
}
