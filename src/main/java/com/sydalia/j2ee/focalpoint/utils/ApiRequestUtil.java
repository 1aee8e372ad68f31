/*
 * Builds and reads the JDOM pieces of a client request. The pieces are predicate elements of the
 * form predicate key=... op=... with a value child, and the referral, request, context and
 * parameters wrappers that nest them. A request holds a referral, parameters and columns;
 * parameters holds display and context; context holds navigation, an empty filter and an optional
 * time frame. The predicate, key and value names here equal the XMLTags constants, so predicates
 * made here are read back by RequestParser.parseRequestParameters.
 */
package com.sydalia.j2ee.focalpoint.utils;

import java.util.List;

import org.jdom.Element;

public class ApiRequestUtil {

    public static final String KEY       = "key";
    public static final String OP        = "op";
    public static final String VALUE     = "value";
    public static final String PREDICATE = "predicate";

    public static Element addPredicate(String colunName, String operation, String value) {
        Element element = new Element(PREDICATE);

        element.setAttribute(KEY, colunName);

        // With a null operation the op attribute is left off entirely rather than written empty.
        if (operation != null) {
            element.setAttribute(OP, operation);
        }

        Element valueElm = new Element(VALUE);
        valueElm.setText(value);
        element.addContent(valueElm);
        return element;
    }


    /**
     * This method takes a List of Elements, which represent a predicate list, and returns the value of a predicate with the name of the 'predicateName'.
     * 
     * @param predicateList
     * @param predicateName
     * @return
     */
    public static String getPredicateValue(List<Element> predicateList, String predicateName) {
        try {
            for (Element element : predicateList) {
                // The first predicate whose key matches wins. A predicate with no key attribute
                // makes equals throw on null, and the catch then returns null, so the search ends
                // there.
                if (element.getAttributeValue(KEY).equals(predicateName)) {
                    return element.getChildText(VALUE);
                }
            }
        } catch (Exception e) {
            return null;
        }

        return null;
    }


    /**
     * This method removes a predicate from a predicate list.
     * 
     * @param predicatesElement
     * @param predicateList
     * @param predicateName
     */
    public static void removePredicate(Element predicatesElement, List<Element> predicateList, String predicateName) {
        try {
            for (Element element : predicateList) {
                // Every predicate whose key matches is removed from predicatesElement, not just
                // the first. Any exception ends the scan quietly with no error reported to the
                // caller.
                if (element.getAttributeValue(KEY).equals(predicateName)) {
                    predicatesElement.removeContent(element);
                }
            }
        } catch (Exception e) {
            return;
        }
    }


    public static Element buildReferralElement(String sphere, String method, String entity) {
        Element referralElement = new Element(XMLTags.REFERRAL);

        referralElement.addContent(new Element(XMLTags.SPHERE).setText(sphere));
        referralElement.addContent(new Element(XMLTags.METHOD).setText(method));
        referralElement.addContent(new Element(XMLTags.ENTITY).setText(entity));

        return referralElement;
    }


    public static Element buildRequestElement(String id, String code, Element referral, Element parameters, Element columns) {
        Element requestElem = new Element(XMLTags.REQUEST);
        // The same id is written to both the id and key attributes.
        requestElem.setAttribute("id", id);
        requestElem.setAttribute("key", id);
        requestElem.setAttribute(XMLTags.CODE, code);
        requestElem.setAttribute("product", "JE/FP");
        requestElem.setAttribute("product-code", "JE");
        // JDOM refuses to attach an element that already has a parent, so the referral, parameters
        // and columns passed in must be detached ones.
        requestElem.addContent(referral);
        requestElem.addContent(parameters);
        requestElem.addContent(columns);
        return requestElem;
    }


    public static Element buildContextElement(Element navigation, Element timeFrame) {
        Element contextElem = new Element(XMLTags.CONTEXT);
        contextElem.addContent(navigation);
        // An empty filter element always sits between navigation and the optional time frame.
        contextElem.addContent(new Element("filter"));
        if (timeFrame != null) {
            contextElem.addContent(timeFrame);
        }
        return contextElem;
    }


    public static Element buildParametersElement(Element display, Element context) {
        // <parameters>
        Element parametersElem = new Element(XMLTags.PARAMETERS);
        parametersElem.addContent(display);
        parametersElem.addContent(context);
        return parametersElem;
    }
}
