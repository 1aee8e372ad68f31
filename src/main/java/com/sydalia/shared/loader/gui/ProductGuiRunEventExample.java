/*
 * Shows a product-side handler that always fires the alarm on the local scheduler obtained for
 * product code "PW". Its result is added to the GUI responses.
 */
package com.sydalia.shared.loader.gui;

import com.sydalia.pw.scheduler.SchedulerException;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;

import java.util.List;

import org.jdom.Element;

public class ProductGuiRunEventExample extends GuiRunEvent {
	public static final String PRODUCT_CODE = "PW";
	
protected void handleRequest(ServerClassDataInterface myData,List<Element> responses,int alarmID)throws Exception, CommunicationException, SchedulerException {

		runProcFromScheduler(responses, alarmID,PRODUCT_CODE);		
	}
}
