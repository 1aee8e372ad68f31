/*
 * Reads request parameters from the context section of an incoming request, and builds the
 * rowsets/rowset/error XML used for error answers. The context parsers go from context to the
 * navigation predicates or to the time-frame element. The error builders either put JDOM elements
 * together directly or escape text into a string and parse it with buildDocFromString. The getters
 * read the code and description from an error block, and getRealSummaryLevel maps some
 * summary-level letters onto others.
 */
package com.sydalia.tpm.shared;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.ui.UiMessageXml;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RequestParser {

    //**** Context parsers

    @SuppressWarnings("unchecked")
    public static Map<String, String> parseRequestParameters(Element paramsElement) {
        // A later predicate with the same key overwrites an earlier one. A predicate with no key
        // attribute makes put throw, because Hashtable refuses null keys, and one with no value
        // child throws at getText.
        Hashtable<String, String> resultParamsMap = new Hashtable<String, String>();

        Element contextElement = paramsElement.getChild(XMLTags.CONTEXT);
        Element navigationElement = contextElement.getChild(XMLTags.NAVIGATION);
        List<Element> parameterPredicatesList = navigationElement.getChildren(XMLTags.PREDICATE);
        Iterator<Element> parameterPredicatesIterator = parameterPredicatesList.iterator();
        while (parameterPredicatesIterator.hasNext()) {
            Element parameterPredicateElement = parameterPredicatesIterator.next();
            String paramName = parameterPredicateElement.getAttributeValue("key");
            Element valueElement = parameterPredicateElement.getChild(XMLTags.VALUE);
            String paramValue = valueElement.getText();
            resultParamsMap.put(paramName, paramValue);
        }

        return resultParamsMap;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> parseTimeFrameParameters(Element paramsElement) {
        Hashtable<String, String> resultParamsMap = new Hashtable<String, String>();

        Element contextElement = paramsElement.getChild(XMLTags.CONTEXT);
        Element timeFrameElement = contextElement.getChild(XMLTags.TIME_FRAME);
        // The from, to and summary-level children must all be present; otherwise getChild returns
        // null and getText throws.
        resultParamsMap.put("from", timeFrameElement.getChild("from").getText());
        resultParamsMap.put("to", timeFrameElement.getChild("to").getText());
        resultParamsMap.put(XMLTags.TIME_FRAME_SUMMARY_LEVEL, timeFrameElement.getChild(XMLTags.TIME_FRAME_SUMMARY_LEVEL).getText());
        return resultParamsMap;
    }

    // ** Error handlers

    public static Document buildEmptyResponse(String GuiID, int errorCode, String desc) {
        // A null description is replaced, so the description element always has text.
        if (desc == null) {
            desc = "No Error";
        }
        // GuiID and desc are escaped because they are joined into markup; once parsed, the
        // document holds their original characters. Text that still can't be parsed makes this
        // return null.
        return buildDocFromString("<rowsets><rowset id=\"" + escapeXml(GuiID) + "\"><error><code>" + errorCode + "</code><description>" + escapeXml(desc)
                + "</description></error></rowset></rowsets>");
    }

    public static Document buildErrorResponseForUI(int errorCode, String desc) {
        if (desc == null) {
            desc = "No Error";
        }
        return buildDocFromString("<rowsets><error><code>" + errorCode + "</code><description>" + escapeXml(desc) + "</description></error></rowsets>");
    }

    // escapes text placed into xml content or attribute values
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // The ampersand is replaced first so the & of the entities added afterwards is not escaped
        // again; for example, a<b&c becomes a&lt;b&amp;c. Apostrophes are left as they are, which
        // is enough because the only attribute written here is in double quotes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * When a throwable is given, PssInternalException.getError turns it into a UiMessage. Unless
     * that message has the general-error code, its XML replaces the error element built from
     * errorCode and errorDesc.
     */
    public static Element buildErrorResponseElem(String requestId, int errorCode, String errorDesc, Throwable e) throws PssInternalException {
        Element responseRowsets = new Element(XMLTags.ROWSETS);
        Element responseRowset = new Element(XMLTags.ROWSET);
        responseRowset.setAttribute(new Attribute(XMLTags.ID, requestId));
        Element errorElement = getErrorTag(errorCode, errorDesc);
        if (e != null) {

            UiMessage message = PssInternalException.getError(e);
            if (message.getCode() != UiMessage.CODE_GENERAL_ERROR) {
                errorElement = UiMessageXml.toXml(message, XMLTags.ERROR);
            }
        }

        responseRowset.addContent(errorElement);
        responseRowsets.addContent(responseRowset);

        return responseRowsets;

    }

    /**
     * A string that is not well-formed gives null rather than an exception, so callers must check
     * for a null Document.
     */
    public static Document buildDocFromString(String docString) {
        try {
            SAXBuilder builder = new SAXBuilder();
            // external entities are resolved to nothing
            builder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            StringReader sr = new StringReader(docString);
            return builder.build(sr);
        } catch (Exception je) {
            return null;
        }
    }

    public static Element getErrorTag(int errorCode, String desc) {
        Element errorElement = new Element(XMLTags.ERROR);
        Element errorCodeElem = new Element(XMLTags.CODE);
        errorCodeElem.setText("" + errorCode);
        Element errorDesc = new Element(XMLTags.DESCRIPTION);
        errorDesc.setText(desc);
        errorElement.addContent(errorCodeElem);
        errorElement.addContent(errorDesc);
        return errorElement;
    }

    public static Element noError() {
        // Parses the constant "0", so the code written here is the value that the error getters
        // treat as success.
        return getErrorTag(Integer.parseInt(XMLTags.NO_ERROR_CODE), XMLTags.NO_ERROR_DESC);
    }

    // ** Values retrievers

    public static String getErrorDescription(Element response) {
        // A missing code or description child comes out as the text "null" in the result, while a
        // missing error block throws.
        Element errorBlock = response.getChild(XMLTags.ERROR);
        String errorCode = errorBlock.getChildText(XMLTags.CODE);
        String errorDescription = errorBlock.getChildText(XMLTags.DESCRIPTION);

        return "errorCode:" + errorCode + " errorDescription:" + errorDescription;
    }

    public static int getErrorCode(Element response) {
        Element errorBlock = response.getChild(XMLTags.ERROR);
        String error = errorBlock.getChildText(XMLTags.CODE);
        // 0 means no error. A missing error block or code throws.
        return new Integer(error).intValue();
    }

    public static ResponseErrorDetails getErrorDetails(Element response) {
        Element errorBlock = response.getChild(XMLTags.ERROR);
        String errorCode = errorBlock.getChildText(XMLTags.CODE);
        String errorDesc = errorBlock.getChildText(XMLTags.DESCRIPTION);
        // The code must be a decimal integer string; anything else throws NumberFormatException.
        return new ResponseErrorDetails(new Integer(errorCode).intValue(), errorDesc);
    }

    public static String getRealSummaryLevel(String summaryLevel) {
        // Examples: "V" gives "S", "G" gives "T", and "D" is returned unchanged. A null
        // summaryLevel throws at the first equals, unlike the null-tolerant comparisons used for
        // H, G and A.
        if (summaryLevel.equals("U") || summaryLevel.equals("V") || summaryLevel.equals("X") || summaryLevel.equals("Z")) {
            return "S";
        } else if ("H".equals(summaryLevel) || "G".equals(summaryLevel)
                || "A".equals(summaryLevel)) {
            return "T";
        } else { // any other summary level is kept as is
            return summaryLevel;
        }
    }

}
