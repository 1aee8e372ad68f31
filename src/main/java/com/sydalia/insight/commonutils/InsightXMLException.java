package com.sydalia.insight.commonutils;

import java.io.StringWriter;

import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A specialized Exception that deals with InSight-XML. (just is constructed with the default
 * InsightException).
 *
 */
public class InsightXMLException extends InsightException {
    
//-----------------------------------------------------------------------------------
//                  Constructors
//-----------------------------------------------------------------------------------
    
    /**
     * Constructor.
     *
     * @param psiLogMsg the message.
     */
    public InsightXMLException(PsiLogMsg psiLogMsg) {
        super(psiLogMsg);
    }
    
    /**
     * Constructor.
     *
     * @param psiLogMsg the message.
     * @param cause the causing error.
     */
    public InsightXMLException(PsiLogMsg psiLogMsg, Throwable cause) {
        super(psiLogMsg, cause);
    }
    
    /**
     * Constructor.
     *
     * @param message the message.
     */
    public InsightXMLException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param message the message.
     * @param cause the causing exception.
     */
    public InsightXMLException(String message, Throwable cause) {
        super(message, cause);
    }
    
//-----------------------------------------------------------------------------------
//                  Main Methods
//-----------------------------------------------------------------------------------

    /**
     * Create a message out of an element.
     *
     * @param message The message.
     * @param element The element.
     * @return The message created.
     */
    public static String toMessage(String message, Element element) {
        StringWriter sw = new StringWriter();
        try {
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            // Failure to render falls back to the bare message, so this method never throws.
            outputter.output(element, sw);

            // The result is the message, then " in element :", a newline, and the pretty-printed
            // XML.
            return message + " in element :\n" + sw.toString();
        } catch (Exception e) {
            return message;
        }
    }
}
