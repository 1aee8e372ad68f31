package com.sydalia.insight.jfrd.request;

import com.sydalia.insight.commonutils.InsightException;
import com.sydalia.insight.commonutils.InsightXMLException;
import com.sydalia.insight.commonutils.StringUtils;
import com.sydalia.insight.commonutils.TimeUtils;

import org.jdom.Element;

/**
 * The class represents the "time-range" tag in the predefined query tag.
 * The TimeRangeXml class will be used to verify that the structure of the tag
 * is valid.
 * 
 */
public class TimeRangeXml extends TimeRange {

	/**
     * The method receives a precise predefined query XML element, and verifies that
     * the structure of the "time-range" tag is valid. Otherwise the method throws
     * an InsightException
     * 
     * @param tmpElm
     * @throws InsightException
     */
    public void initial(Element tmpElm) throws InsightException {
        
        // A missing tag is reported with code 3010023, unlike the malformed-tag code 3010028 used
        // below.
        if (tmpElm.getChild("time-range") == null)
            throw new InsightXMLException(StringUtils.replaceParam("3010023", new String[] { "time-range" }));
        try {
            // The raw bounds are kept in original_from and original_to before "to" is adjusted
            // below.
            original_from = from = tmpElm.getChild("time-range").getAttributeValue("from"); 
            original_to = to = tmpElm.getChild("time-range").getAttributeValue("to");
            
            // Null or empty "to" is left as is, so the one-second shift applies only to a given
            // upper bound.
            if (to != null && !to.equals("")) {
            	// the "to" bound is exclusive: move it back one second
            	to = TimeUtils.getDateString(TimeUtils.getLongTime(to) - 1000L);
            }
            
            summary = tmpElm.getChild("time-range").getAttributeValue("sum-level");
            // An absent sum-level defaults to "T".
            if (summary == null)
                summary = "T";
            // Boolean.valueOf yields false for a missing attribute or any text other than "true",
            // ignoring case.
            fillBlank = Boolean.valueOf(tmpElm.getChild("time-range").getAttributeValue("fill-blank"));
        } catch (NullPointerException npe) {
            // A NullPointerException while reading attributes is reported as a malformed
            // time-range tag.
            throw new InsightXMLException(StringUtils.replaceParam("3010028", new String[] { "time-range" }), npe);
        }
        
    }

}
