package com.sydalia.sap.bi.rfc;

import com.sydalia.sap.bi.communication.ConnectionParameters;
import com.sydalia.sap.bi.communication.SapBiException;

/**
 * A client for BAPI_MESSAGE_GETDETAIL function module .
 * Some of the message variables are optional, so the constructor gets an array[4] for all SAP message variables
 * and this class sends only the entries which aren't empty.
 */
public class ErrorMessageFormatter extends FunctionModuleHandler {
	/**
	 * Create a new object
	 * @param params The input parameters
	 * @throws SapBiException If a SAP related error occurs.
	 */
	public ErrorMessageFormatter(ConnectionParameters params, String id, String number, String[] msgVar) throws SapBiException {
		super(params);

		// Parameters are sent after connect and before execute; the message text is only available
		// after execute.
		connect(FunctionModuleConstants.BAPI_MESSAGE_GET_DETAIL);
		send_parm(FunctionModuleConstants.FIELD_ID, id);
		send_parm(FunctionModuleConstants.FIELD_NUMBER, number);

		String lang = params.getLanguage();

		// With no language set in the parameters, "E" is used; otherwise the language is
		// upper-cased.
		if (lang == null) {
			lang = "E";
		} else {
			lang = lang.toUpperCase();
		}
		
		send_parm(FunctionModuleConstants.FIELD_LANGUAGE, lang);
		// Requests the message text in the "ASC" text format.
		send_parm(FunctionModuleConstants.FIELD_TEXT_FORMAT, "ASC");
		
		String[] msgVarName = new String[] { 
				"MESSAGE_V1", 
				"MESSAGE_V2",
				"MESSAGE_V3", 
				"MESSAGE_V4" };
		
		// Send the variables which aren't empty.
		for (int i = 0; i < msgVarName.length; i++) {
			// msgVar must have at least four entries, and none of them may be null; empty strings
			// are skipped, so those variables are never sent.
			if (msgVar[i].length() > 0) {
				send_parm(msgVarName[i], msgVar[i]);
			}
		}
		
		execute();
	}

	/**
	 * Get the formatted error message
	 * @return The message
	 */
	public String getErrorMessage() {
		// Valid only after the constructor has executed the function module.
		return get_string(FunctionModuleConstants.FIELD_MESSAGE);
	}
}
