/*
 * Handles Insight data requests, both from the server framework and from the command line. A
 * request XML is parsed and validated into insightRequest, and then the request type picks one of
 * two paths. A data request runs a Plan that builds and executes SQL, is formatted by a FormatPlan
 * and is then cleaned. A predefined request builds one Step per transaction query and merges all
 * result rowsets into a single document. Errors are turned into a response document by
 * handleMainExeption. The request and the plans are kept in fields, so execute, clean and the
 * error handler all work on the state of the current request.
 */
package com.sydalia.insight.jfrd;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiConstants;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.QueryUtil;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.focalManager.controller.Controller;
import com.sydalia.insight.jfrd.plan.Plan;
import com.sydalia.insight.jfrd.plan.Step;
import com.sydalia.insight.jfrd.request.InsightRequest;
import com.sydalia.insight.jfrd.request.InsightRequestXml;
import com.sydalia.insight.jfrd.request.PredefinedQuery;
import com.sydalia.insight.jfrd.request.TransactionQuery;
import com.sydalia.insight.jfrd.response.BasicResponseFormater;
import com.sydalia.insight.jfrd.response.FormatPlan;
import com.sydalia.insight.jfrd.response.FormatterContext;
import com.sydalia.insight.jfrd.response.InsightResponse;
import com.sydalia.insight.jfrd.response.ResponseError;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class JfrdMain implements ServerClassInterface {
	private InsightRequest insightRequest;
	private Plan executionPlan;
	private FormatPlan formatPlan;

	/**
	 * Default ctor.
	 */
	public JfrdMain() {
	}

	public void serverClassFunction(ServerClassDataInterface data) throws Exception {
		Document inDoc = null;
		
		try {
			PsiLog.logDebug(PsiConstants.PSI_PERFORMANCE_DBG, "Start handling request in insight" + StringUtils.getCurrTimeStrMill());

			inDoc = data.getXml();

			Document response = null;
			insightRequest = new InsightRequestXml();
			((InsightRequestXml) insightRequest).initial(inDoc);
			//read request, check correct info 
			insightRequest.handleInsightRequest();
			//check validity
			insightRequest.checkValidity();
			
			// The FocalPoint must have finished starting and the data-retriever component must be
			// enabled. Otherwise a general error is recorded on the request, and the error
			// response is built without an exception and returned at once.
			boolean isStarted = Controller.getInstance().waitForStarted();
			if (!isStarted) {
				ResponseError responseErr = new ResponseError();
				responseErr.setGeneralError(ErrorCode.FP_IS_STARTING, "Insight FocalPoint is still Starting.", "ERROR", null);
				insightRequest.getResponseError().setGenealError(responseErr, true, false);
				
				data.putXml(handleMainExeption(null));
				return;
			}
			if (!Controller.getInstance().isComponentEnaled("data-retriever")) {
				ResponseError responseErr = new ResponseError();
				responseErr.setGeneralError(ErrorCode.DB_IS_NOT_VALID, "Error occurred in the server. Performance Wharehouse database or database listener is down or in fault", "ERROR", null);
				insightRequest.getResponseError().setGenealError(responseErr, true, false);
				
				data.putXml(handleMainExeption(null));
				return;
			}
			
			// Execute the request \\
			if (insightRequest.getRequestType().equals("predefined-request")) {
				response = executePredefinedQueries();
			} else if (insightRequest.getRequestType().equals("data-request")) {
				// Do the data request
				response = execute();
				clean();
			}
			
			PsiLog.logDebug(PsiConstants.PSI_PERFORMANCE_DBG, "Before sending data to gui " + StringUtils.getCurrTimeStrMill());
			data.putXml(response);
			PsiLog.logDebug(PsiConstants.PSI_PERFORMANCE_DBG, "After sending data to gui " + StringUtils.getCurrTimeStrMill());

			PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, response, true);

		} catch (InsightException e) {
			// ************************* generic error catch ************************
			try {
				data.putXml(handleMainExeption(e));
				// The input XML is dumped with debug level 0 only on failure, so the request that
				// caused the error can be seen.
				if (inDoc != null){
					PsiLog.printXmlDoc(0L, inDoc, true);
				}
			} catch (InsightException e1) {
				PsiLog.logError("3010007", e1);
			}
		} 
	}

	 /**
	 * handle final response document and if fail print exception.
	 * @param e
	 * @throws InsightException 
	 */
	private Document handleMainExeption(Throwable e) throws InsightException {
		try {
			List responses = new ArrayList();
			// Marks the request as failed before building the response, so InsightResponse
			// produces an error reply from the empty response list.
			insightRequest.getResponseError().setErrorOcured(true);

			// Operational errors are already described in the response, so only other exceptions
			// are logged.
			if (e != null && !insightRequest.getResponseError().getIsOperationalError()) {
				PsiLog.logError("3010007", e);
			}
			
			InsightResponse insightResponse = new InsightResponse(responses, insightRequest);
			Document finalResponse = insightResponse.prepareResponse();
			PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, finalResponse, true);
			return finalResponse;
		} catch (InsightException e1) {
			throw new InsightException(new PsiLogMsg("3010007"), e1);
		}
	}
	
	/**
	 * start handle a request.
	 * @return
	 * @throws InsightException 
	 */
	public Document execute() throws InsightException {
		// The order of steps matters: choosePlan picks the plan, prepare builds the SQL from it,
		// and execute runs that SQL. clean later relies on the executionPlan field set here.
		executionPlan = new Plan(insightRequest);
		formatPlan = new FormatPlan(insightRequest);

		// Plan the request
		executionPlan.choosePlan();

		// create the sql queries
		executionPlan.prepare();

		// Execute the request
		List responses = executionPlan.execute();
		
		// Do the formating needed on the responses
		formatPlan.format(responses);
		
		// create the final response
		InsightResponse insightResponse = new InsightResponse(responses, insightRequest);
		Document finalResponse = insightResponse.prepareResponse();
				
		return finalResponse;
	}

	public Document executePredefinedQueries() throws InsightException {
		// Create the steps needed for executing the request
		List steps = new ArrayList();
		
		Iterator requestItr = insightRequest.getdataQueries().iterator();
		while (requestItr.hasNext()) {
			Step predefinedStep = new Step();
			// Every step is built with the same request and the value 0, and is then given the
			// predefined queries of one transaction query.
			predefinedStep.buildSql(insightRequest, 0);

			TransactionQuery transactionQuery = (TransactionQuery) requestItr.next();
			
			// The transactionQuery contains only one query!!!
			Iterator queriesItr = transactionQuery.getPredefinedQueries().iterator();
			while (queriesItr.hasNext()) {
				PredefinedQuery query = (PredefinedQuery) queriesItr.next();
				predefinedStep.addPredefinedQuery(query.getQueryId(), query.getQueryName(), query.getFileName(), query.getParameters(), query.getBindVarList());
			}
			
			steps.add(predefinedStep);
		}
		
		// Execute the steps with to get the responses
		List responses = new ArrayList();
		Iterator stepsItr = steps.iterator();
		while (stepsItr.hasNext()) {
			Step predefinedStep = (Step) stepsItr.next();
			
			responses.add(predefinedStep.executeStep());
		}
		
		// Now let's format the responses
		Element elmRowsets = new Element("rowsets");
		Document docRowsets = new Document(elmRowsets);
		
		Iterator responsesItr = responses.iterator();
		while (responsesItr.hasNext()) {
			Document docResponse = (Document) responsesItr.next();

			// Each rowset's id is matched back to its transaction query, whose first predefined
			// query supplies the formatter for that rowset.
			Iterator rowsetItr = docResponse.getRootElement().getChildren("rowset").iterator();

			while (rowsetItr.hasNext()) {
				Element rowset = (Element) rowsetItr.next();
				
				FormatterContext context = new FormatterContext();
				context.pwResponse = rowset;
				context.pwQueryId = context.pwResponse.getAttributeValue("id");
				context.insightRequest = insightRequest;
				context.transactionQuery = insightRequest.getTransactionQuery(context.pwQueryId);
				// The transactionQuery contains only one query!!!
				PredefinedQuery query = (PredefinedQuery) context.transactionQuery.getPredefinedQueries().get(0);
				
				BasicResponseFormater formater = query.getFormater();
				formater.setContext(context);
				formater.format();
				
				// The rowset is detached through the iterator before it is added to elmRowsets,
				// since a JDOM element cannot belong to two parents and the live children list
				// cannot be changed outside the iterator.
				rowsetItr.remove();
				elmRowsets.addContent(rowset);
			}
		}
		
		// Add the rowsets to the responses array
		responses = new ArrayList();
		responses.add(docRowsets);
		
		// create the final response
		InsightResponse insightResponse = new InsightResponse(responses, insightRequest);
		Document finalResponse = insightResponse.prepareResponse();
		
		return finalResponse;
	}

	/**
	 * Clean - remove the temporary the data that using during the report.
	 * @return
	 * @throws InsightException
	 */
	public Document clean() throws InsightException {
		// Removes the temporary data created by the last execute, using the plan stored in
		// executionPlan.
		return executionPlan.clean();
	}

	/**
	 * main.
	 * @param args
	 */
	public static void main(String[] args) {
		JfrdMain main = new JfrdMain();
		try {
			Document response = null;
			main.readArgs(args);

			// Follows the same dispatch as serverClassFunction but prints the pretty XML to
			// standard output. It skips the startup and data-retriever checks.
			if (main.insightRequest.getRequestType().equals("predefined-request")) {
				response = main.executePredefinedQueries();
			} else if (main.insightRequest.getRequestType().equals("data-request")) {
				response = main.execute();
				main.clean();
			}
			
			PsiLog.printXmlDoc(PsiConstants.PSI_XML_DBG, response, true);
			System.out.println(new XMLOutputter(Format.getPrettyFormat()).outputString(response));
		} catch (InsightException e) {
			// ************************* generic error catch ************************
			try {
				// On failure the error document is built and debug-logged by handleMainExeption,
				// but it is not printed.
				main.handleMainExeption(e);
			} catch (InsightException e1) {
				PsiLog.logError("3010007", e1);
			}
		} 
	}
	
	/////////////////////////////////////////
	// Private functions \\
	/////////////////////////////////////////

	/**
	 * Read the input arguments.
	 * @param args
	 * @throws InsightException 
	 */
	@SuppressWarnings("deprecation")
	private void readArgs(String[] args) throws InsightException {
		if (args.length == 0) {
			System.out.println("Expecting arguments.");
			throw new InsightException("Expecting arguments.");
		}
		
		// Expects "-file <path> -dbtype <type> -debug <level>". The -dbtype and -debug slots are
		// read even when absent, so fewer than six arguments, or a level that is not numeric, ends
		// in "Invalid debug arguments."
		if (args[0].equals("-file") && (args.length > 1)) {
			File xmlFile = new File(args[1]);
			try{
				if(args[2].equals("-dbtype")){
					QueryUtil.dbType = args[3];
				}
			} catch (Exception e){ // if this arguments are empty
				System.out.print("Invalid debug arguments.");
				throw new InsightException("Invalid debug arguments.");
			}
			try {
				if(args[4].equals("-debug")){
					PsiLog.setDebugIssue(Long.parseLong(args[5]));
				}
			} catch (Exception e) { // if this arguments are empty
				System.out.print("Invalid debug arguments.");
				throw new InsightException("Invalid debug arguments.");
			}
			
			insightRequest = new InsightRequestXml();
			
			// The request is parsed and validated only when the file exists; otherwise error
			// 3010010 is raised with the file path.
			if (xmlFile.exists()) {//if we got a file. 
				((InsightRequestXml) insightRequest).initial(xmlFile);
				//read request, check correct info 
				insightRequest.handleInsightRequest();
				//check validity
				insightRequest.checkValidity();
			} else { // there is no file in the args
				 throw new InsightException(StringUtils.replaceParam("3010010" , new String[] {xmlFile.getPath()}));
			}
		} else {
			System.out.print("Invalid debug arguments.");
			throw new InsightException("Invalid debug arguments.");
		} 
	}
}
