/*
 * Handles a GUI request document that asks for scheduled events to run now, checking permissions
 * and answering with one XML element per event. The login user id is read from the root, then
 * every "request" child is recorded, and only those whose predefined-request is named "run_event"
 * are acted on. For each such request, the first bind-variable becomes the alarm id and the
 * process-tech-code becomes the technology. The user must hold ADMINISTRATE_EXECUTE on that
 * technology before the subclass's handleRequest runs and appends its responses. All collected
 * responses are wrapped in one Document and written back through putXml. runProcFromScheduler is
 * the helper subclasses use to fire an alarm on a local scheduler.
 */
package com.sydalia.shared.loader.gui;

import com.sydalia.pw.scheduler.Scheduler;
import com.sydalia.pw.scheduler.SchedulerException;
import com.sydalia.shared.pw.GuiRequestParameters;
import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.LogService;
import com.sydalia.shared.util.logger.Logger;
import com.sydalia.shared.util.roles.core.UserPermissionsManager;
import com.sydalia.shared.util.roles.core.permissions.Permission;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * This class handles request form the GUI that reperesents an event that need running as schedule
 */
public abstract class GuiRunEvent implements ServerClassInterface {

	/*
	 * Constants for xml parsing.
	 */
	private final String REQUEST    = "request";
	private final String DESC       = "desc";
	private final String ID         = "id";
	private final String USER       = "login-user-id";
	private final String RUN_EVENT  = "run_event";
	
	/** parameters attribute of the request  */
	private List<GuiRequestParameters> m_requestsList= new ArrayList<GuiRequestParameters>();
	/**
	 * Set for each run_event request and read by getTechCode, so it always refers to the request
	 * being handled.
	 */
	private String m_technology="";
	
	/**
	 * Shared by all instances and used to log the permission error at CONFIG level.
	 */
	protected static final Logger m_logger = LogService.loadLogger("com.sydalia.pw.gui",null,"PW","FP",null, null, false,null);
	
	@SuppressWarnings("unchecked")
	public void serverClassFunction(ServerClassDataInterface myData)
	throws Exception {
	
		Element rootElement = myData.getXml().getRootElement();
		List<Element> requests = XmlUtility.getChildren(rootElement, REQUEST);

		Element    request;
		Element    query;
		String     predefName;
		int        alarmID;
		List<Element> responses = new ArrayList<Element>();
		String userId = null;
		
		userId = rootElement.getChildText(USER);
		
		// Requests with any other predefined name are recorded in m_requestsList but add no
		// response.
		for (int counter=0; counter<requests.size(); counter++) {
			request = requests.get(counter);
			// insert new request object to list
			m_requestsList.add(new GuiRequestParameters(request.getAttributeValue(ID),request.getAttributeValue(DESC)));
			query = request.getChild("predefined-request");
			predefName = query.getAttributeValue("name");
			//in case of a run event request
			if (predefName.equals(RUN_EVENT)){
				// Only the first bind-variable counts; a value of "2" gives alarm id 2, and a
				// non-numeric value throws NumberFormatException.
				alarmID = getBindVariable(XmlUtility.getChildren(query,"bind-variable"));
				m_technology=request.getChildText("process-tech-code");
				try{
					// Checks the user's permission on the technology code from getTechCode, so
					// "TC" or an empty code is checked as "IN".
					hasPermissionByTechnology(userId,getTechCode(),UserPermissionsManager.ADMINISTRATE_EXECUTE);
				} catch (PssInternalException e){
					// On a denied permission the error is added after any responses already built,
					// and the method returns at once, so later requests are not handled.
					responses.add(buildWrongPermissionReponse(e));
					Document guiResponse = new Document(responses);
					myData.putXml(guiResponse);
					return;
				}
				handleRequest(myData, responses, alarmID);				
			}
		}
		Document guiResponse = new Document(responses);
		myData.putXml(guiResponse);
	}


	
	protected String getTechCode()
	{
		// An empty code or "TC" both become "IN"; any other code, such as "XY", is returned
		// unchanged.
		if(m_technology.length()==0 || m_technology.equals("TC"))
			return "IN";
		return m_technology;
	}
	
	private void hasPermissionByTechnology(String userId, String techCode,Permission permission) throws PssInternalException{
		// The user id must parse as an integer; otherwise NumberFormatException escapes, which the
		// caller's PssInternalException handler does not catch.
		UserPermissionsManager userPermsnMgr = new UserPermissionsManager(new Integer(userId).intValue());
		userPermsnMgr.verifyPermission(UserPermissionsManager.RESOURCE_TYPE_TECHNOLOGY, techCode, new Permission[] {permission});
	}
	
	/**
	 * handle the request according to the Focal point
	 * must be override in the child class.
	 */
	protected abstract void handleRequest (ServerClassDataInterface myData,List<Element> responses,int alarmID)
	throws Exception,CommunicationException, SchedulerException;
	
	/**
	 * run the scheduler throw local JVM 
	 * @param responses
	 * @param alarmID
	 * @param focal
	 * @throws SchedulerException
	 */
	protected void runProcFromScheduler(List<Element> responses,int alarmID,String focal)throws SchedulerException{
		
		// Getting the scheduler sits outside the try, so a failure here propagates as
		// SchedulerException instead of becoming an error response.
		Scheduler sc = Scheduler.getInstance(focal);
		try {
			sc.runAlarmNow(alarmID);
			// give the server a chance to invoke the job.
			try {Thread.sleep(3000);} catch(Exception e){};
			responses.add(buildReponse(null));
		} catch (Exception e) {
			// Any failure from runAlarmNow becomes an error response with code 8301 rather than
			// being thrown.
			responses.add(buildReponse(e));
		}
	}
	
	


	/**
	 * get integer value of the scheduler id
	 * @param bindElements
	 * @return
	 */
	private int getBindVariable(List<Element> bindElements) {
		

		return Integer.parseInt(bindElements.get(0).getAttributeValue("value"));
	}
	
	/**
	 * Build the error response
	 * @param e
	 * @return
	 */
	private Element buildWrongPermissionReponse(PssInternalException e) {
		Element root = new Element("rowsets");
		Element error = new Element("error"); 
		if (e != null){
			// The error element comes from ExceptionHandler, which also logs it; the code-0 branch
			// is taken only for a null exception.
			error = ExceptionHandler.logAndReturnXmlError(e, m_logger, Level.CONFIG);
		}
		else{
			Element code = new Element("code").setText("0");
			error.addContent(code);
		}
		root.addContent(error);
		
		return root;
	}

	
	/**
	 * generate the response xml document
	 * @param e the exception, or null on success
	 * @return the result document 
	 */
	private Element buildReponse(Exception e) {

		Element root = new Element("rowsets");
		Element error = new Element("error"); 
		
		if (e != null) {
			
			// A failure gives rowsets/error holding a "description" parameter with the exception
			// message, or a fixed text when the message is null, followed by code 8301.
			Element parameters = new Element("parameters");
			Element parameter = new Element("parameter");
			parameter.setAttribute(new Attribute("name","description"));
			if(e.getMessage() != null)
				parameter.setAttribute(new Attribute("value",e.getMessage()));
			else
				parameter.setAttribute(new Attribute("value","Run Event inner error."));
			parameters.addContent(parameter);
			Element code = new Element("code").setText("8301");
			error.addContent(parameters);
			error.addContent(code);	
		}
		else
		{
			// Success is reported as an error element with code 0.
			Element code = new Element("code").setText("0");
			error.addContent(code);
		}
		root.addContent(error);
		
		return root;
	}


	
	/**
	 * Builds a sample run_event request for alarm 2, sends it through a ClientRequestor to the
	 * "pw-gui-run-event" service and prints the returned XML.
	 */
	public static void main (String args[]) throws Exception {
		try{
		
			SAXBuilder builder = new SAXBuilder();
			Document doc = builder.build(new StringReader("<root name=\"GUI\"><user id=\"15\"/><request id=\"100\" desc=\"event\">"+
							"<predefined-request name=\"run_event\"><bind-variable id=\"1\" value=\"2\" type=\"integer\"/></predefined-request>"+
							"</request></root>"));
			ClientData data = new ClientData(doc);
			ClientRequestor requestor = new ClientRequestor("pw-gui-run-event", "/product_n_code/PW/FP");
			ClientData resp = requestor.sendAndReceive(data);
	
			new XMLOutputter().output(resp.getReturnedXml(),System.out);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
