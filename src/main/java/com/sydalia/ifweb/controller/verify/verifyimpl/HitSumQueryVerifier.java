/*
 * Renders the HIT_SUM value of the first result row as one status line.
 */
package com.sydalia.ifweb.controller.verify.verifyimpl;

import org.jdom.Document;
import org.jdom.Element;

public class HitSumQueryVerifier extends AbstractQueryOutputVerifier {

	@Override
	protected String getResultStr(Document doc) {
		String returnStr = "Total hits of the latest 24 hours data is: ";

		Element rootElem = doc.getRootElement();
		if(rootElem!=null){
			Element rowElem = rootElem.getChild("rowset").getChild("row");
		
			// Without a row the label is returned alone, with no value and no newline.
			if(rowElem!=null)
				returnStr = returnStr + rowElem.getChildText("HIT_SUM") + "\n";
		}
		
		return returnStr;
	}

}
