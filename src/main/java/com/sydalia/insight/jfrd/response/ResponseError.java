package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.shared.ErrorCode;

/**
 * This class extends the ErrorXml class and is used to store errors that have been gathering on the insight server response proccessing.
 *
 */
public class ResponseError extends ErrorXml {
	/**
	 *	Whether an error has occurred.
	 */
	private boolean errorOcured;
	
	/**
	 * way to check if this is an operational error or a system error. operational error 
	 * means that that this is an expected error and the system continues to work as if noting happend.
	 * System error however should immediatly stop the request execution and return a failure error request to the user.
	 */
	private boolean isOperationalError;
	
	{
		// Defaults describe a generic server error, but errorOcured stays false until one of the
		// setters marks it.
		errCode = ErrorCode.ERROR_ON_SERVER;
		errDesc = "Error occurred on the server.";
		errLevel = "ERROR";
		errorOcured = false;
		isOperationalError = false;
	}
	
	/**
	 * this method gets an error object and initializes the internal members according to it. 
	 * 
	 * @param err - the error object
	 */
	public void setGenealError(ResponseError err, boolean errOccured, boolean isOp) {
		// Copies only code, description and level from the other error; its parameters and flags
		// are replaced by the arguments.
		errCode = err.errCode;
		errDesc = err.errDesc;
		errLevel = err.errLevel;
		errorOcured = errOccured;
		isOperationalError = isOp;
	}
	

	
	/**
	 * Sets the error and marks whether it is an operational error.
	 */
	public void setGeneralError(int errorCode, String errorDesc, String errorLevel, String[] errorParapeters, boolean isOperationalError) {
		// The flag is set before delegating because the four-argument overload leaves
		// isOperationalError unchanged.
		this.isOperationalError = isOperationalError;
		setGeneralError(errorCode, errorDesc, errorLevel, errorParapeters);
	}
	
	/**
	 * Sets the error and marks that an error has occurred.
	 */
	public void setGeneralError(int errorCode, String errorDesc, String errorLevel, String[] errorParapeters) {
		// Every call through this overload marks an error as having occurred.
		errorOcured = true;
		errCode = errorCode;
		errDesc = errorDesc;
		errLevel = errorLevel;
		errParameters = errorParapeters;
	}
	
	/**
	 * @param errOcured - true or false if this is an error or not.
	 */
	public void setErrorOcured(boolean errOcured) {
		errorOcured = errOcured;
	}
	
	public void setErrorOcured(boolean errOcured, boolean isOperationalError) {
		setErrorOcured(errOcured);
		this.isOperationalError = isOperationalError;
	}

	/**
	 * @return if there was an error or not.
	 */
	public boolean getErrorOcured() {
		return errorOcured;
	}
	
	/**
	 * @return if the error that was found is an operational error, or a system error.
	 */
	public boolean getIsOperationalError() {
	  return isOperationalError;
	}
}
