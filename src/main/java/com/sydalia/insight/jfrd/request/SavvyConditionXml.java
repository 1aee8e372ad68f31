/*
 * Fills a SavvyCondition from a filter or drilldown element; an element with any other name leaves
 * all fields unset.
 */
package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.PsiLogMsg;
import com.sydalia.insight.commonutils.StringUtils;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class SavvyConditionXml extends SavvyCondition {
	/**
	 * Initializes the condition from a filter or drilldown element
	 * 
	 * @param condition
	 */
	public void initial(Element condition) throws InsightException {
		if (condition.getName().compareTo("filter") == 0 || condition.getName().compareTo("drilldown") == 0) {
			try {
				savvyName = condition.getAttributeValue("source");
				// Source OS gets service id 0 with no apptier_id needed; any other source requires
				// a non-empty integer apptier_id, and a non-integer value surfaces as
				// DataConversionException.
				if (savvyName.equals("OS"))
					serviceId = 0;
				else {
					Attribute appTierAtt = condition.getAttribute("apptier_id");
					if (appTierAtt == null)
						throw new InsightXMLException(new PsiLogMsg("3010023", new String[] { "apptier_id" }));
					String appTierAttVal = appTierAtt.getValue();
					if (appTierAttVal.length() == 0 || appTierAttVal.equals(""))
						throw new InsightXMLException(new PsiLogMsg("3010024", new String[] { "apptier_id" }));
					serviceId = appTierAtt.getIntValue();
				}
			} catch (DataConversionException e) {
				throw new InsightXMLException(StringUtils.replaceParam("3010027", new String[] { "filter" }), e);
			} catch (NullPointerException e) {
				// A missing source attribute leaves savvyName null, so the equals call above
				// throws and is reported here as an XML error.
				throw new InsightXMLException(StringUtils.replaceParam("3010028", new String[] { "filter" }), e);
			}

			Element predicatElem = condition.getChild("predicate");
			// A predicate is mandatory for filter but optional for drilldown, where predicate then
			// stays null.
			if (predicatElem == null) {
				if (condition.getName().compareTo("filter") == 0) 
					throw new InsightXMLException(StringUtils.replaceParam("3010024", new String[] { "filter" }));
			}
			if (predicatElem != null) {
				predicate = new PredicateXml();
				((PredicateXml) predicate).initial(predicatElem);
			}
		}
	}

}
