/*
 * Turns a query rowset into an availability status reply. The base formatter first rewrites the
 * error block. If the result is the no-data warning, it becomes a success with one row whose
 * status column holds 1. Otherwise the returned row loses its AGE column.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLog;
import com.sydalia.insight.shared.ErrorCode;
import com.sydalia.shared.util.string.EnhancedString;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * This formatter creates the Availability Status XML
 * 
 */
public class AvailabilityStatusResponseFormater extends BasicResponseFormater {
	
	@Override
	public void format() throws InsightException { 
		
		super.format();
		Element availabilityStatusTag;
		
		Element errorTag = context.pwResponse.getChild("error");
		
		// Parses the code that super.format left in the error tag. When the base formatter found
		// no rows, that code is NO_DATA_FOUND_CODE.
		if (Integer.parseInt(errorTag.getChildText("code")) == ErrorCode.NO_DATA_FOUND_CODE){

			errorTag.removeChild("error-level");
			errorTag.removeChild("description");
			// With level and description gone and code set to 0, the client sees an empty result
			// as a normal answer, and the added row carries the status.
			errorTag.getChild("code").setText("0");
			
			availabilityStatusTag = new Element("row");
           
           Element availabilityTag = new Element(EnhancedString.upper("status"))
			   .setText("1");
           
           availabilityStatusTag.addContent(availabilityTag);
			context.pwResponse.addContent(availabilityStatusTag);
		} else {         
			availabilityStatusTag = context.pwResponse.getChild("row");
         
			// Only the first row child is edited here.
			availabilityStatusTag.removeChild("AGE");
		}
	     
	}
	
	/**
	 * just for test
	 * @param args
	 */
	public static void main(String args[]){
		
		AvailabilityStatusResponseFormater asrf = new AvailabilityStatusResponseFormater();
		
		try{
			Document d = new SAXBuilder().build(new File("E:/I3/resp2.xml"));
			
			// The test harness points the context's response at the first rowset of the loaded
			// document before formatting, then prints the detached result.
			asrf.context.pwResponse = d.getRootElement().getChild("rowset");
			
			asrf.format();
			
			PsiLog.printXmlDoc(0L, new Document((Element)asrf.context.pwResponse.detach()), true);
			
		} catch (InsightException ie){
			ie.printMessageStackTrace(System.out);
		}catch (Exception e){
			System.out.println(e);
		}
   
	}
	
}
