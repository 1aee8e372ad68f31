/*
 * Refreshes the hour group manager unless the process runs in either the I3 focal point or the PW
 * focal point. It then reports completion by writing "+PROGRESS" and "+100 100" to the request's
 * output stream.
 */
package com.sydalia.shared.loader.gui;

import com.sydalia.shared.pw.HourGroupsManager;
import com.sydalia.shared.pw.PwFocalPointNotifier;
import com.sydalia.shared.util.communication.CommunicationForI3FP;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.PrintStream;

public class GuiUpdHourMap implements ServerClassInterface {

	public void serverClassFunction(ServerClassDataInterface myData) throws Exception {
		
	    PrintStream ps = new PrintStream(myData.getOutputStream());
	    
	    if ((!CommunicationForI3FP.inI3FP) && (!PwFocalPointNotifier.inPwFP))
	    {
	        HourGroupsManager.refreshHourGroupManager(); 
	    }
		
        ps.println("+PROGRESS");
        ps.println("+100 100");
        
	}

}
