/*
 * Merges PW response rows that share an apptier value into one row, then applies
 * flipMinusOneToNoneVal to each remaining row and numbers it. The row list is the live child list
 * of the response, so removals and replacements change the document directly.
 */
package com.sydalia.insight.jfrd.response;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.shared.util.string.EnhancedString;

import java.util.List;

import org.jdom.Element;

/**
 * <p>Title: NetworkResponseFormater.java</p>
 * <p>Description: This formater is used for applications tree in Network Pane.  Iterate through
 *    all rows and merge subsources data.  Flip "-1".
 * </p>
 */

public class NetworkResponseFormater extends BasicResponseFormater {
    private String APPTIER_TAG = "apptier";

    /**
     * Non-V8 responses name the tier column in upper case, so the same comparison works for both
     * layouts.
     */
    public NetworkResponseFormater(boolean isV8) {
        if(!isV8){
            APPTIER_TAG = EnhancedString.upper(APPTIER_TAG);
        }
    }

   public void format() throws InsightException {
      super.format();

    	handleResposeDoc();
   }

private void handleResposeDoc() throws InsightException{
	   try{
		   	Element rowElmA = null;
		   	Element rowElmB = null;

		   	List rowsList = context.pwResponse.getChildren("row");

		   	for(int i = 0; i < rowsList.size(); i++){
		   		rowElmA = (Element)rowsList.get(i);

		   		for(int j = i + 1; j < rowsList.size(); j++){
		   			rowElmB = (Element)rowsList.get(j);

		   			// A missing apptier child gives null text, and the resulting
		   			// NullPointerException is rethrown as InsightException 3010131.
		   			if(rowElmA.getChildText(APPTIER_TAG).equals(rowElmB.getChildText(APPTIER_TAG))){
		   				rowsList.remove(j);

		   				rowElmA = mergeElements(rowElmA, rowElmB, APPTIER_TAG);
		   				rowsList.set(i, rowElmA);
		   			}
		   		}
		   		flipMinusOneToNoneVal(rowElmA);
		   		// rownum is 1-based: the first remaining row gets "1".
		   		rowElmA.setAttribute("rownum", Integer.toString(i+1));
		   	}
	   	}
	   	catch( NullPointerException e )
	   	{ throw new InsightException( new PsiLogMsg("3010131"), e); }
	   	catch(Exception e ){ throw new InsightException( new PsiLogMsg("3010131"), e); }
	}
}
