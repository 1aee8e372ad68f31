package com.sydalia.sap.FocalPoint.SettingsDialogs;

import com.sydalia.sap.FocalPoint.ISLogger;
import com.sydalia.sap.FocalPoint.ResponseBuilder;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.logger.Level;

import org.jdom.Document;
import org.jdom.Element;

/**
 * DialogsManager - Server class that handles settings dialog requests
 */
public class DialogsManager implements ServerClassInterface
{
	/**
	 * Constructor, does nothing
	 */
	public DialogsManager()
	{
	}
	
	/**
	 * Logs the request (if log level is high enough) and passes it to a DialogInfo for processing
	 * @param data ServerClassDataInterface containing the request and will contain the response
	 * 
	 */
    public void serverClassFunction(ServerClassDataInterface data) throws Exception
    {
    	DialogInfo dialogInfo;
    	
        // DialogInfo.execute catches its own failures. This catch covers the other calls here and
        // answers with the generic 25400.
        try
        {
            Document request = data.getXml();
            
        	ISLogger.writeLogXML(Level.FINER, request, "The dialog request recieved:", true);

    		dialogInfo =  new DialogInfo();
    		// The request is read again from data rather than reusing request.
    		dialogInfo.execute(data.getXml());
    	    data.putXml(dialogInfo.getResponse());

        }
        catch(Exception e)
        {
            // This is just in case...
            ISLogger.writeLogString(Level.SEVERE, "Severe error in the dialogs mechanism");
            Element response = ResponseBuilder.createResponse();
            ResponseBuilder.setResponseError(response, 25400);
            
            data.putXml(new Document(response));
        }

    }
}
