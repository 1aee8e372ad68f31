package com.sydalia.oracle.pv;

import com.sydalia.db.roles.RolesManager;
import com.sydalia.db.roles.UserRequestPermission;
import com.sydalia.oracle.fp.FpRequestHandler;
import com.sydalia.oracle.shared.PssOracleFpLoggers;
import com.sydalia.oracle.shared.XmlUtilities;
import com.sydalia.shared.util.logger.LogThreadGroupExtension;

import java.io.OutputStream;
import java.io.PrintStream;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Threaded implementation of batch collection manager
 */
public final class FpCollectionsManager extends FpRequestHandler {

	//--------------------------------------------------------------------------------------
	/**
	 * (Global) XML tags and characteristics of the main request document 
	 */
	private static final String [] rootElementsTags = 
		{"request", "user"};
	/**
	 * Each flags array matches its tags array by index, so both arrays must keep the same length
	 * and order.
	 */
	private static final boolean [] rootElementsMandatoryFlags =  
		{true, true};		
	private static final String [] rootAttributesTags =  
		{"name"};
	private static final boolean [] rootAttributesMandatoryFlags =  
		{false};		
    																		
	/**
	 * 	XML tags and characteristics of request document 
	 */
	private static final String [] requestElementsTags = 
		{"collections"};
	private static final boolean [] requestElementsMandatoryFlags =  
		{true};		
		
	/**
	 * 	XML tags and characteristics of user element 
	 */
	private static final String [] userAttributesTags = 
		{"id"};
	/**
	 * The user id attribute is mandatory, because the permission check below needs it.
	 */
	private static final boolean [] userAttributesMandatoryFlags =  
		{true};		
    
	
	//--------------------------------------------------------------------------------------
	/**
	 * 	Whether parsing ended successfully 
	 */
	private boolean parsingSuccess= false;
	

	//--------------------------------------------------------------------------------------
	/**
	 * 	Starts the handler in its own thread group
	 */
	public static void
	main(String [] args) throws Exception {
		// The arguments are kept in the inherited static field before the thread starts, so the
		// handler can read them when it runs.
		threadArgs = args;
		// The handler runs in a logging thread group, so log output from its thread is grouped
		// under "oracle.focal".
		ThreadGroup pssThreadGroup = new LogThreadGroupExtension("oracle.focal");
		new Thread(pssThreadGroup, new FpCollectionsManager()).start();
	}

	//--------------------------------------------------------------------------------------
	/**
	 * 	Constructor
	 */
	public FpCollectionsManager() {
		super();
	}

	//--------------------------------------------------------------------------------------
	/**
	 * 	Actual logic of request execution
	 * 
	 *  @param inpDoc			The input request document
	 *  @param xmlOutputStream	The output stream for the response XML
	 */
	protected void
	executeLogic(Document inpDoc, OutputStream xmlOutputStream) {
		PrintStream xmlOutputPrintStream =
			new PrintStream (xmlOutputStream);
		// The XML declaration is written before any validation, so it comes first in the stream
		// even when the permission error output follows.
		xmlOutputPrintStream.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		
		//	parse xml doc
		XmlUtilities.checkRootElement(inpDoc, "root");
		Element rootElement = inpDoc.getRootElement();
		XmlUtilities.validateAttributes(rootAttributesTags, rootAttributesMandatoryFlags,
				rootElement.getAttributes());
		XmlUtilities.validateElements(rootElementsTags, rootElementsMandatoryFlags,
				rootElement.getChildren());

		// Validation above made "request" mandatory, so this element and "user" below are expected
		// to be present.
		Element requestElement = rootElement.getChild("request");
		XmlUtilities.validateElements(requestElementsTags, requestElementsMandatoryFlags,
				requestElement.getChildren());

		Element userElement = rootElement.getChild("user");
		XmlUtilities.validateAttributes(userAttributesTags, userAttributesMandatoryFlags,
				userElement.getAttributes());
		
		// The request "id" attribute is not among the validated tags, so this value can be null.
		String myRequestId = requestElement.getAttributeValue("id");
		String userId = userElement.getAttributeValue("id");
		Element collectionsElement = requestElement.getChild("collections");
		
        //  Here we check permissions for user:request{myRequestId} combination
        
 		RolesManager rolesManager = RolesManager.getInstance();
		// The whole request element is passed, not only its id, so the roles manager can decide on
		// its full content.
		UserRequestPermission userPermission =
		    rolesManager.checkPermission (userId, requestElement);
		
		//	If we have no permission for the relevant request, we're done here
		if (userPermission.getPermission() == 0) {
		    if (PssOracleFpLoggers.guiLogFine)
		        PssOracleFpLoggers.guiLogger.fine
		        ("FpCollectionsManager:executeLogic - returning no permissions error.");
	   	    Element permissionErrorElement =
	   	        userPermission.getDisplayedErrorElement();
	        XmlUtilities.outputXmlStreamStartElement(xmlOutputPrintStream, "rowsets");
	   	    XmlUtilities.outputXmlStreamElement(xmlOutputPrintStream, permissionErrorElement);
	        XmlUtilities.outputXmlStreamEndElement(xmlOutputPrintStream, "rowsets");
	        return;
		}
		
		//	Now accept the request and run the logic for batch collections setup
		PssPvCollectionsManager collectionsManager =
			new PssPvCollectionsManager (myRequestId, collectionsElement);
		if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("collectionsManager created");
		
		// The command must run before putXmlOutput, because the output reports what this run
		// produced.
		collectionsManager.runCollectionsCommand();
		if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("collectionsManager finished processing");
		
	 	collectionsManager.putXmlOutput(xmlOutputPrintStream);
	 	if (PssOracleFpLoggers.guiLogFine)
            PssOracleFpLoggers.guiLogger.fine("collectionsManager XML output prepared");
	}
}
