package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.focalManager.controller.ErrorManager;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Post-processes the PA availability rowset after the basic formatter has run, turning error code
 * 110 into a single placeholder row and an all-down result into error code 110.
 */
public class PAAvailabilityStatusResponseFormater extends BasicResponseFormater {
	public PAAvailabilityStatusResponseFormater() {
	}

	/**
	 * @throws com.sydalia.insight.commonutils.InsightException
	 * @see BasicResponseFormater#format()
	 * 
	 * This class is used to process the JFR response object for the "PA Availability" and "PA Availability
	 * by instances" dimension requests  
	 */
	public void format() throws InsightException {
		//first call the basic formater 
		super.format();
		//if we got an error message from the server then check if the error was "Pa not responding" message.
		//if this error was returned from the server, it means that there are no rown in the RS, so set a "no status row" error
		Element row = null;
		// Assumes the response always carries an "error" child with a numeric "code"; a missing
		// element or non-numeric code throws here.
		Element error = context.pwResponse.getChild("error");
		//if this is an error and not a valid XML response then check what error was returned from the server
		if (Integer.parseInt(error.getChildText("code")) == ErrorCode.NO_DATA_FOUND_CODE) {
			//the error returned from the server is "No status row".
			//set the code to 0 and replase the error message with the new "unknown PA status" message.
			error.removeChild("error-level");
			// Code 110 is rewritten to 0 so the caller treats the reply as a normal result
			// carrying one placeholder row instead of a failure.
			error.removeChild("description");
			error.getChild("code").setText("0");
			row = new Element("row");
			row.addContent(new Element(EnhancedString.upper("process_name")).setText(ErrorManager.getInstance().getMessage("UNKNOWN_PA_STATUS")));
			// The placeholder row uses status "1", so the row-filtering branch would keep it if it
			// ran again.
			row.addContent(new Element(EnhancedString.upper("status")).setText("1"));
			//add a row with the new message to the rowset
			context.pwResponse.addContent(row);
		}
		else {
			//this is not an error message so check the returned rows of data.
			//because we don`t use the returned "real" status, but use the status from the cache, we delete the rows that has status 0
			Iterator it = context.pwResponse.getChildren("row").iterator();
			int count = 0;
			while (it.hasNext()) {
				// A row without a STATUS child throws a NullPointerException here.
				if (((Element) it.next()).getChildText("STATUS").equals("0"))
					it.remove();
				else
				    ++count;
			}
			// Only rows with status 0 are removed, so a count of 0 means every row was dropped (or
			// none came back), and the reply is then reported as error 110.
			if (count == 0) {
				//if all the PAs are down then set the error to be PA not responding
				error.getChild("code").setText(String.valueOf(110));
			}
		}
	}
	
	public static void main(String[] args) {
		// This builds AvailabilityStatusResponseFormater, not this class, so running it does not
		// exercise the format method above.
		AvailabilityStatusResponseFormater asrf = new AvailabilityStatusResponseFormater();
		try {
			Document doc = new SAXBuilder().build(new File("E:/I3/resp2.xml"));
			asrf.context.pwResponse = doc.getRootElement().getChild("rowset");
			asrf.format();
			PsiLog.printXmlDoc(0L, new Document((Element)asrf.context.pwResponse.detach()), true);
		}
		catch (InsightException ie) {
			ie.printMessageStackTrace(System.out);
		}
		catch (Exception e) {
			System.out.println(e);
		}
	}


}
