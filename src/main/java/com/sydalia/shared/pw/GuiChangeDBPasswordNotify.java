/*
 * Handles focal-point notifications whose action free parameter holds one of GuiChangeDBPassword's
 * action constants and applies it to the local ConnectionManager. Disabling and enabling happen
 * only when CommunicationForI3FP.inI3FP is false, while refreshing the pw pool happens in either
 * case. An unrecognized action changes nothing. After any action, the method writes a plain-text
 * progress reply to the output stream.
 */
package com.sydalia.shared.pw;

import com.sydalia.shared.connectionpool.ConnectionManager;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;

import org.jdom.Element;

/**
 * A call back function for the PW password change notifications
 * sent to the focal points.
 *
 */


public class GuiChangeDBPasswordNotify implements ServerClassInterface
{
	
	public GuiChangeDBPasswordNotify()
	{	
	}
	
	/**
	 * The main function of the Class
	 * 
	 * @see ServerClassInterface.serverClassFunction()
	 */
	public void serverClassFunction(ServerClassDataInterface myData) throws Exception
	{ 
		Element rootElement = myData.getXml().getRootElement();
		Element freeParamsElement = rootElement.getChild("free-parameters");
		// If free-parameters or its action child is missing, this lookup fails before any reply is
		// written.
		String action = freeParamsElement.getChildText("action");
		if(action.equals(GuiChangeDBPassword.DISABLE_CONNECTIONS))
		{ 
			if(!CommunicationForI3FP.inI3FP)
			{
				ConnectionManager.getInstance().disableConnections();
			}
		}
		else if(action.equals(GuiChangeDBPassword.ENABLE_CONNECTIONS))
		{ 
			if(!CommunicationForI3FP.inI3FP)
			{ 
				ConnectionManager.getInstance().enableConnections();
			} 
		}
		else if(action.equals(GuiChangeDBPassword.REFRESH_POOL))
		{
			ConnectionManager.getInstance().refreshPWPool();
		}
		// The reply is two text lines, a progress marker and "+100 100", not an XML document.
		PrintStream ps = new PrintStream(myData.getOutputStream());
		ps.println("+PROGRESS");
		ps.println("+100 100");
	}
} //class
