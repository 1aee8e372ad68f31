/*
 * Parses incoming request XML into plain maps and builds the error-carrying documents and elements
 * sent back. parseRequestParameters and parseTimeFrameParameters both walk from parameters into
 * context and assume every element on the path exists, so a missing level raises
 * NullPointerException. The response builders assemble XML text, escape caller text first, and
 * parse it through buildDocFromString, while getErrorTag builds the same error shape directly as
 * elements. The getError readers expect an error child holding code and description.
 */
package com.sydalia.j2ee.focalpoint.utils;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Encapsulate all Client's Request parsing logic
 * 
 *  
 */

public class RequestParser {

    public static Map<String, String> parseRequestParameters(Element paramsElement) {
        Map<String, String> resultParamsMap = new Hashtable<String, String>();

        Element contextElement = paramsElement.getChild(XMLTags.CONTEXT);

        Element navigationElement = contextElement.getChild(XMLTags.NAVIGATION);

        // Predicates are found by the XMLTags names, the same ones ApiRequestUtil.addPredicate
        // writes.
        List<Element> parameterPredicatesList = navigationElement.getChildren(XMLTags.PREDICATE);

        Iterator<Element> parameterPredicatesIterator = parameterPredicatesList.iterator();
        while (parameterPredicatesIterator.hasNext()) {
            Element parameterPredicateElement = parameterPredicatesIterator.next();

            String paramName = parameterPredicateElement.getAttributeValue(XMLTags.KEY);
            Element valueElement = parameterPredicateElement.getChild(XMLTags.VALUE);
            String paramValue = valueElement.getText();
            // A repeated key overwrites the earlier value, and Hashtable rejects null, so a
            // predicate lacking its key attribute throws here. Example: predicate key="host" with
            // value "db1" yields {host=db1}.
            resultParamsMap.put(paramName, paramValue);
        }

        return resultParamsMap;
    }


    public static Map<String, String> parseTimeFrameParameters(Element paramsElement) {
        Map<String, String> resultParamsMap = new Hashtable<String, String>();

        Element contextElement = paramsElement.getChild(XMLTags.CONTEXT);

        Element timeFrameElement = contextElement.getChild(XMLTags.TIME_FRAME);

        // The from, to and summary-level children must all be present, and the map keys are those
        // tag names themselves.
        resultParamsMap.put(XMLTags.TIME_FRAME_FROM, timeFrameElement.getChild(XMLTags.TIME_FRAME_FROM).getText());
        resultParamsMap.put(XMLTags.TIME_FRAME_TO, timeFrameElement.getChild(XMLTags.TIME_FRAME_TO).getText());
        resultParamsMap.put(XMLTags.TIME_FRAME_SUMMARY_LEVEL, timeFrameElement.getChild(XMLTags.TIME_FRAME_SUMMARY_LEVEL).getText());

        return resultParamsMap;
    }


    public static Document buildEmptyResponse(String GuiID, int errorCode, String desc) {
        if (desc == null) desc = "No Error";
        // Example: buildEmptyResponse("g1", 0, null) gives rowsets, then rowset id="g1", holding
        // an error with code 0 and description "No Error". A null GuiID escapes to null and is
        // concatenated as the text null.
        return buildDocFromString("<rowsets><rowset id=\"" + escapeXml(GuiID) + "\"><error><code>" + errorCode + "</code><description>" + escapeXml(desc)
                + "</description></error></rowset></rowsets>");
    }


    public static Document buildErrorResponseForUI(int errorCode, String desc) {
        if (desc == null) desc = "No Error";
        return buildDocFromString("<rowsets><error><code>" + errorCode + "</code><description>" + escapeXml(desc) + "</description></error></rowsets>");
    }


    // Escapes XML markup characters so that text can be placed inside element content or attribute values
    private static String escapeXml(String text) {
        if (text == null) return null;
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped twice. Apostrophes stay, since the builders here wrap attribute values in double
        // quotes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }


    public static Document buildDocFromString(String docString) {
        try {
            SAXBuilder builder = new SAXBuilder();
            // external entities and DTDs are never resolved
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader sr = new StringReader(docString);
            return builder.build(sr);
        } catch (Exception je) {
            // Any parse failure returns null, so callers of the builders above get null rather
            // than an exception.
            return null;
        }
    }


    public static Element getErrorTag(int errorCode, String desc) {
        Element errorElement = new Element("error");
        Element errorCodeElem = new Element("code");
        errorCodeElem.setText("" + errorCode);
        Element errorDesc = new Element("description");
        errorDesc.setText(desc);
        errorElement.addContent(errorCodeElem);
        errorElement.addContent(errorDesc);
        return errorElement;
    }


    public static Element noError() {
        // Code 0 and "No Error", with the code parsed from the string constant.
        return getErrorTag(Integer.parseInt(XMLTags.NO_ERROR_CODE), XMLTags.NO_ERROR_DESC);
    }


    /**
     * Returns a String that describes the error code and text that are stored in a given Response Object
     * @param response
     * @return
     */
    public static String getErrorDescription(Element response) {
        Element errorBlock = response.getChild(XMLTags.ERROR);

        String errorCode = errorBlock.getChildText(XMLTags.CODE);

        String errorDescription = errorBlock.getChildText(XMLTags.DESCRIPTION);

        // A missing code or description child appears as the text null in the result.
        return "errorCode:" + errorCode + " errorDescription:" + errorDescription;
    }


    /**
     * Returns the raw error code, with 0 meaning success, and throws if the error block or code is
     * missing.
     */
    public static int getErrorCode(Element response) {
        Element errorBlock = response.getChild(XMLTags.ERROR);

        String error = errorBlock.getChildText(XMLTags.CODE);
        // Blank or non-numeric code text makes the Integer constructor throw
        // NumberFormatException.
        return (new Integer(error)).intValue();
    }

    public static ResponseErrorDetails getErrorDetails(Element response) {
        Element errorBlock = response.getChild(XMLTags.ERROR);

        String errorCode = errorBlock.getChildText(XMLTags.CODE);

        String errorDesc = errorBlock.getChildText(XMLTags.DESCRIPTION);

        // The code is parsed the same way as in getErrorCode, so the same text rules apply.
        return new ResponseErrorDetails((new Integer(errorCode)).intValue(), errorDesc);

    }
}
