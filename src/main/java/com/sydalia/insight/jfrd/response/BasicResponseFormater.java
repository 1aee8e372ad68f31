package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.shared.ErrorCode;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jdom.Element;

/**
 * This is a basic Response Formatter. It checks if the query return an error or empty rows.<br>
 * Specific formatters extend it and call its <b>format</b> method before their own processing.
 * <br>
 * How things working in the <b>format</b> method of this formatter? <br>
 * First checks for the tag of rowset-info and calculate its' affected-rows value.<br>
 * If affected-rows value equals 1 so one row has been returned.<br>
 * Hence the code check the id of the query. If it is general_tree then we don't create error because of no rows.<br>
 * If it isn't general tree we check the rows only if it is not a <b>predefined-request</b> and the request
 * does not originate from INSIGHTUI or SPRUI.
 * 
 */
public class BasicResponseFormater { 
	protected FormatterContext context;
	/**
	 * N/A marks a missing value; a text containing "-1" counts as missing too.
	 */
	private static final String NONE_VALUE = "N/A";
	private static final String NONE_VALUE_NUM = "-1";

	/**
	 * Sets the context of the response formatter
	 * @param context ref to the formatter context. Holds all information, XML Tags , and so on, which are needed to
	 * create the response of the specific query
	 */
	public void setContext(FormatterContext context) {
		this.context = context;
	}

	/**
	 * Creates the formatted response, which will be returned to the UI clients. The response is stored in 
	 * context.pwResponse member
	 * 
	 * @throws InsightException if an error occurs, while trying to reform the response
	 */
	public void format() throws InsightException {

		ResponseError responseError = context.insightRequest.getResponseError();
		try {
			Element errorTag = context.pwResponse.getChild("error");
			if (errorTag == null) {
				throw new InsightXMLException(
						new PsiLogMsg("3010023", "error"));
			}
			Element codeTag = errorTag.getChild("code");
			if (codeTag == null) {
				throw new InsightXMLException(
						new PsiLogMsg("3010023", "code"));
			}
			// A non-numeric code throws NumberFormatException, which the catch below turns into
			// 3010134.
			int retCode = Integer.parseInt(codeTag.getText());
			ErrorXml errXml = null;
			
			if (retCode != 0) {
				// Phase1 queries record a general error and stop the request; other queries get
				// their error replaced in the rowset only.
				if (isPhase1Query(context.pwQueryId)){
					responseError.setGeneralError(ErrorCode.FAILD_TO_EXEC_QUERY, 
							"Failed to execute a query, due to a database error.", "ERROR", null);
				 throw new InsightException(new PsiLogMsg("3010051"));
				}
				PsiLog.logConfig(new PsiLogMsg("3010052",
	   					 errorTag.getChildText("external-code"), errorTag.getChildText("description")));
		    	errXml = new ErrorXml(ErrorCode.FAILD_TO_EXEC_QUERY, "Failed to execute a query, due to a database error.", "ERROR", null);
		        context.pwResponse.removeChild("error");
		        context.pwResponse.removeChild("rowset-info");
		        context.pwResponse.addContent(errXml.getErrorElement());
	        } 
			else {
				Element rowsetInfoTag = context.pwResponse.getChild("rowset-info");
				if (rowsetInfoTag == null) {
					throw new InsightXMLException(new PsiLogMsg("3010023", "rowset-info"));
				}

				Element affectedRowsTag = rowsetInfoTag.getChild("affected-rows");
				if (affectedRowsTag == null) {
					throw new InsightXMLException(new PsiLogMsg("3010023", "affected-rows"));
				}

				int retAffected = Integer.parseInt(affectedRowsTag.getText());
				// One row can be a placeholder row: for detailed queries, an empty column means no
				// data.
				if (retAffected == 1){ // Only one row ws returned
		
					// Phase, baseline, general_tree, predefined-request and UI-originated requests
					// keep a single row even if columns are empty.
					if (context.pwQueryId.indexOf("phase1") == -1 && 
							!context.pwQueryId.equals("detete_phase") &&
							!context.pwQueryId.startsWith("baseline_phase") &&  
							!context.pwQueryId.startsWith("baseline_delete_phase") &&
							!context.pwQueryId.equals("general_tree")   && // & this is NOT the general_tree query
							!context.insightRequest.getRequestType().equals("predefined-request") && // This is NOT an instance query
							!context.insightRequest.getHeader().getRequestOrigin().equals("INSIGHTUI") &&
							!context.insightRequest.getHeader().getRequestOrigin().equals("SPRUI")) { // => a detailed query
						Iterator columesIterator = context.pwResponse.getChild("row").getChildren().iterator();
						while (columesIterator.hasNext()){  // an empty column means no data
							// The first empty column replaces error, info and row with warning 110
							// and stops the scan.
							if (((Element) columesIterator.next()).getText().compareTo("") != 0){
								continue;
							}
					    	errXml = new ErrorXml(ErrorCode.NO_DATA_FOUND_CODE, "No data found.", "WARNING", null);
					        context.pwResponse.removeChild("error"); 
					        context.pwResponse.removeChild("rowset-info");  
					        context.pwResponse.removeChild("row");
					        context.pwResponse.addContent(errXml.getErrorElement());
					        break;
						}
						context.pwResponse.removeChild("rowset-info");
					}
				} else if (retAffected == 0) {
					int maybeErrorCode = ErrorCode.NO_DATA_FOUND_CODE;
					if(context.pwQueryId.startsWith("NOT_AVAILABLE_")){
						// An id such as NOT_AVAILABLE_123_x__q yields code 123 and sets the rowset
						// id to q; without a following underscore, substring throws.
						String sErrorCode = context.pwQueryId.substring("NOT_AVAILABLE_".length(),context.pwQueryId.indexOf('_', "NOT_AVAILABLE_".length()));
						maybeErrorCode = Integer.parseInt(sErrorCode);
						
						context.pwResponse.setAttribute("id", context.pwQueryId.substring(context.pwQueryId.indexOf("__")+2));
					}
					errXml = new ErrorXml(maybeErrorCode, "No data found.", "WARNING", null);
					context.pwResponse.removeChild("error");
					context.pwResponse.removeChild("rowset-info");
					context.pwResponse.addContent(errXml.getErrorElement());	
				} else{ // more than one row was returned
					context.pwResponse.removeChild("rowset-info");
				}

				// PU-TOTAL queries report a more specific no-data message
				if(context.pwQueryId.startsWith("PU-TOTAL") && errXml!= null && errXml.errCode == ErrorCode.NO_DATA_FOUND_CODE){
					errXml = new ErrorXml(1300, "No data was found for the period sampled. If an activity has occurred in the monitored instance during the period sampled, " +
							"start AdminPoint and use the Verify option to check the status of Insight FocalPoint and the relevant agent. If no activity has occurred in " +
							"the monitored instance, ignore this message.", "WARNING", null);
					context.pwResponse.removeChild("error");
					context.pwResponse.removeChild("rowset-info");  
					context.pwResponse.addContent(errXml.getErrorElement());
				}
			}			
		} catch (Exception e) {
			// wrap any error in an InsightException
			throw new InsightException(new PsiLogMsg("3010134"));
		}
	}

	/**
	 * Check if its a PG1 or PG2
	 * @param queryId the query id
	 * @return true if the query id contains "phase1"
	 */
	public boolean isPhase1Query(String queryId) {
		return (queryId.indexOf("phase1")>-1);
	}	
	
	/**
	 * Adds the column values of elmB to those of elmA, skipping the identifier column.
	 * @param elmA the first row, which receives the result
	 * @param elmB the second row
	 * @param identifierTag name of the column that is not merged
	 */
	protected Element mergeElements(Element elmA, Element elmB, String identifierTag) {
		double sumAB = 0;
		List colsA = elmA.getChildren();
		List colsB = elmB.getChildren();

		for (int x = 0; x<colsA.size(); x++) {
			Element columnA = (Element)colsA.get(x);
			Element columnB = (Element)colsB.get(x);
		
			if (!columnA.getName().equals(identifierTag)) {
					
				// Missing values are never summed; a usable number from either side wins, and B is
				// checked first.
				if ((columnA.getText().equals(NONE_VALUE) || columnA.getText().indexOf(NONE_VALUE_NUM) != -1) || 
						(columnB.getText().equals(NONE_VALUE) || columnB.getText().indexOf(NONE_VALUE_NUM) != -1)) {
					
					if (StringUtils.isNumeric(columnB.getText()) && columnB.getText().indexOf(NONE_VALUE_NUM) == -1) {
						
						columnA.setText(columnB.getText());
					} else {
						if (StringUtils.isNumeric(columnA.getText()) && columnA.getText().indexOf(NONE_VALUE_NUM) == -1) {
							//NOOP we already have a value
						} else {
							columnA.setText(NONE_VALUE);
						}
					}
					
				} else {
					
					sumAB = Double.parseDouble(columnA.getText()) + Double.parseDouble(columnB.getText());
					columnA.setText(String.valueOf(sumAB));
				}
			}
		}
		
		return elmA;
	}

	/**
	 * change all values starting with '-1' to 'N/A'
	 * @param elm
	 */
	public void flipMinusOneToNoneVal(Element elm) { 
		for(ListIterator columnIterator = elm.getChildren().listIterator(); columnIterator.hasNext(); ) {
			Element tmpElm = (Element) columnIterator.next();
			// Only text starting with "-1" is replaced, unlike the "contains" test in
			// mergeElements.
			if(tmpElm.getText().indexOf(NONE_VALUE_NUM)==0)
				tmpElm.setText(NONE_VALUE);
		}
	}
}
