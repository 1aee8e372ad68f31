package com.sydalia.alerts.settings.handlers;

import com.sydalia.alerts.settings.util.Utils;
import com.sydalia.infra.message.entities.JaxbError;
import com.sydalia.infra.message.entities.JaxbRow;
import com.sydalia.infra.message.entities.JaxbRowset;
import com.sydalia.infra.message.entities.JaxbRowsetInfo;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Logger;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Per-request state is kept in ThreadLocals so that one handler instance can serve concurrent
 * requests, each thread seeing only its own user, document and element.
 */
public abstract class AlertsGUIRequestBasicHandler implements AlertsGUIRequestHandlerInterface {

	private static Logger logger = Utils.getLogger();
	private ThreadLocal<String> userId = new ThreadLocal<String>();
	private ThreadLocal<Document> requestDocument = new ThreadLocal<Document>();
	private ThreadLocal<Element> requestElement = new ThreadLocal<Element>();

	public int getUserId() {
		// Throws NumberFormatException if the user id passed to handleRequest is null or not
		// numeric.
		return Integer.parseInt(userId.get());
	}

	public Document getRequestDocument() {
		return requestDocument.get();
	}

	public Element getRequestElement() {
		return requestElement.get();
	}

	/**
	 * Handle request for every subclass.
	 * extending handlers should decide what to do with the element given.
	 * These are the steps:
	 * 1. prepares response rowset
	 * 2. checks permissions
	 * 3. calls specific handler
	 * 4. sets response header params (affected rows, error code etc)
	 * @param userIdValue
	 * @param requestDocumentValue
	 * @param requestElementValue
	 * @return JaxbRowset
	 */
	public JaxbRowset handleRequest(String userIdValue,
									Document requestDocumentValue,
									Element requestElementValue
									) throws PssInternalException {
		// These values must be set before prepareEmptyResponse and userHasPermission run, because
		// both read them through the getters.
		userId.set(userIdValue);
		requestDocument.set(requestDocumentValue);
		requestElement.set(requestElementValue);
		// prepare response rowset
		JaxbRowset responseRowset = prepareEmptyResponse();
		try{
			// Check permissions
			if (userHasPermission()){
				handle(responseRowset);
			}
			else{
				 
				// A denied request for instance "-99" is reported as 11922; every other denial is
				// reported as 11900.
				String instanceId  = getRequestElement().getAttributeValue("instance_id");
				// no permission to handle the request
				if((instanceId != null) && instanceId.equals("-99")){
					throw new InfraException(11922,"no permission");					
				}else{
					throw new InfraException(11900,"no permission");
				}
			}	

		}catch(PssInternalException internalException)
		{
			logger.warning("1002959", "Error occured while handling UI request. The error message is %s",new Object[]{internalException.getMessage()});
			// Only PssInternalException is caught; other runtime exceptions propagate to the
			// caller with no response returned.
			setResponseErrorCode(responseRowset, internalException.getErrorNumber());
		}
		//set the affected rows in the response
		setAffectedRows(responseRowset);
        // The affected-rows count is recomputed even after an error, so it always reflects the
        // actual rows, 0 if the handler added none.
        return responseRowset;
	}

	/**
	 * handle request for every subclass
	 * some handler may get&set the response object, some may change / use the DB etc
	 * @param responseRowset
	 */
	public abstract void handle(JaxbRowset responseRowset) throws PssInternalException;

	/**
	 * every childHandler should know what permissions it checks and returns
	 * @return true if the user has permission
	 * @throws PssInternalException
	 */
	public abstract boolean userHasPermission() throws PssInternalException;

	/**
	 * prepare an empty response rowset for UI
	 * id, key and desc from request element go to response
	 * rowset info is set to 1 affected row
	 * and the error is set to 0 code and "" description
	 * @return
	 */
	protected JaxbRowset prepareEmptyResponse(){
		JaxbRowset rowset = new JaxbRowset();

		rowset.setId(getRequestElement().getAttributeValue("id"));
		rowset.setKey(getRequestElement().getAttributeValue("key"));
		rowset.setDesc(getRequestElement().getAttributeValue("desc"));
		JaxbRowsetInfo rowsetInfo = new JaxbRowsetInfo();
		rowsetInfo.setAffectedRows("1");
		rowsetInfo.setMoreRows("false");
		JaxbError rowsetError = new JaxbError();
		rowsetError.setCode((short) 0);
		rowsetError.setDescription("");
		rowset.setRowsetInfo(rowsetInfo);
		rowset.setError(rowsetError);
		return rowset;
	}


	/**
	 * sets the affected rows according to the (new)
	 * number of rows inside the response rowset
	 * @param rowset
	 */
	protected void setAffectedRows(JaxbRowset rowset){
		List<JaxbRow> rows = rowset.getRow();
	    rowset.getRowsetInfo().setAffectedRows(String.valueOf(rows.size()));
	}

	/**
	 * sets a given error number in the response rowset
	 * @param rowset
	 * @param errorCode
	 */
	public void setResponseErrorCode(JaxbRowset rowset, int errorCode){
		// The cast to short truncates codes above 32767; for example, 40000 becomes -25536.
		rowset.getError().setCode((short) errorCode);
	}

}
