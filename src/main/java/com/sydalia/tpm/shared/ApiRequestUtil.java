/*
 * Builds and reads the XML pieces of an API request. addPredicate, buildReferralElement,
 * buildParametersElement, buildContextElement and buildRequestElement each create one element and
 * nest the elements passed to them. A full request is assembled from the inside out: predicates
 * into a navigation element, then context, then parameters, then request. getPredicateValue and
 * removePredicate look predicates up by their key attribute.
 */
package com.sydalia.tpm.shared;

import java.util.List;

import org.jdom.Element;

public class ApiRequestUtil 
{

    public static final String KEY = "key";
    public static final String OP = "op";	
    public static final String PREDICATE = "predicate";
    public static final String VALUE = "value";


    /**
     * This method builds simple fiter element for navigation element (Request level)
     * @param colunName
     * @param operation
     * @param value
     * @return the predicate element
     */
    public static Element addPredicate(String colunName , String operation,String value)
    {
        Element element = new Element(PREDICATE);
        element.setAttribute(KEY,colunName);
        // The op attribute is left out entirely when operation is null rather than set to an empty
        // value.
        if(operation != null)
        {
            element.setAttribute(OP,operation);
        }
        Element valueElm = new Element(VALUE);
        valueElm.setText(value);
        element.addContent(valueElm);
        return element;
    }
    
    /**
     * Returns the value text of the first predicate whose key matches, or null when none matches;
     * an exception, such as a predicate with no key attribute making equals run on null, also
     * yields null.
     */
    public static String getPredicateValue(List<Element>predicateList,String predicateName)
    {
        String predicateValue = null;
        try
        {
            for (Element element : predicateList)
            {
                if(element.getAttributeValue(KEY).equals(predicateName))
                {
                    predicateValue=element.getChildText(VALUE);
                    break;
                }
            }
        }
        catch(Exception e)
        {
            predicateValue = null;
        }
        return predicateValue;
    }
    
    /**
     * Removes every predicate whose key matches, not only the first; an exception ends the loop
     * silently and keeps any removals already made.
     */
    public static void removePredicate(Element predicatesElement, List<Element> predicateList ,String predicateName)
    {
        try
        {
            for (Element element : predicateList)
            {
                if(element.getAttributeValue(KEY).equals(predicateName))
                {
                    predicatesElement.removeContent(element);
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    public static Element buildReferralElement(String sphere,String method,String entity)
    {
        Element referralElement = new Element("referral");
        referralElement.addContent(new Element("sphere").setText(sphere));
        referralElement.addContent(new Element("method").setText(method));
        referralElement.addContent(new Element("entity").setText(entity));
        return referralElement;
    }
    
    /**
     * The same id is written to both the id and key attributes, and the product attributes always
     * come from Constants.
     */
    public static Element buildRequestElement(String id , String code,Element referral ,Element parameters,Element columns)
    {
        Element requestElem = new Element("request");
        requestElem.setAttribute("id" ,id); 
        requestElem.setAttribute(KEY ,id);
        requestElem.setAttribute("code", code );
        requestElem.setAttribute("product" ,  Constants.TPM_FP_CODE );
        requestElem.setAttribute("product-code", Constants.TPM_PRODUCTCODE);
        requestElem.addContent(referral);
        requestElem.addContent(parameters);
        requestElem.addContent(columns);
        return requestElem;
    }
    
    public static Element buildContextElement(Element navigation,Element timeFrame)
    {
        Element contextElem = new Element("context");
        
        contextElem.addContent(navigation);
        // An empty filter element always sits between navigation and the time frame, and the time
        // frame is added only when it is not null.
        contextElem.addContent(new Element("filter"));
        if(timeFrame != null)
        {
            contextElem.addContent(timeFrame);
        }
        return contextElem;
    }
    
    public static Element buildParametersElement( Element display , Element context)
    {
        Element parametersElem = new Element("parameters");
        parametersElem.addContent(display);
        parametersElem.addContent(context);
        return parametersElem;
    }

}
