/*
 * Holds one dialog error's code, description, level and optional parameter texts, and renders them
 * as a JDOM "error" element. getNoError ignores the fields and always returns an error element
 * with code "0".
 */
package com.sydalia.ifweb.focalpoint.webdialogs.utils;

import org.jdom.Element;

public class DialogsErr {


    protected int errCode;
    protected String errDesc;
    protected String errLevel;
    protected String errParameters[];

    //=========================================================================
    //=                                                                       =
    //= Class constructors.                                                   =
    //=                                                                       =
    //=========================================================================

    public DialogsErr() {
    }

    /**
     * The parameter array is stored by reference, so later changes to the caller's array show up
     * in getErrorElement.
     */
    public DialogsErr(int theErrCode, String theErrDesc, String theErrLevel, String params[]) {
        errCode = theErrCode;
        errDesc = theErrDesc;
        errLevel = theErrLevel;
        errParameters = params;
    }

    /*
     The function gets and return error element.
     */
    public Element getNoError() {
        Element errorElm = new Element("error");
        errorElm.addContent(new Element("code").setText("0"));
        return errorElm;
    }

    /*
     The function gets and return error element.
     */
    public Element getErrorElement() {
        // Example: code 11053, level "E", description "d" and params ["x"] give error/code
        // "11053", error-level "E", description "d" and parameters/parameter "x".
        Element parameters = new Element("parameters");
        Element errorElm = new Element("error");
        errorElm.addContent(new Element("code").setText(String.valueOf(errCode)));
        errorElm.addContent(new Element("error-level").setText(errLevel));
        errorElm.addContent(new Element("description").setText(errDesc));
        // With a null array no parameters element is added; an empty array adds an empty one.
        if (errParameters != null) {
            for (int i = 0; i < errParameters.length; i++) {
                parameters.addContent(new Element("parameter").setText(errParameters[i]));
            }
            errorElm.addContent(parameters);
        }

        return errorElm;
    }

}
