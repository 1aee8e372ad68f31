/*
 * Holds an error's code, level, description and optional parameters and renders them as a JDOM
 * error element. The static helper builds the minimal error element with only code 0, for when
 * nothing failed.
 */
package com.sydalia.insight.jfrd.response;

import org.jdom.Element;

public class ErrorXml {

    protected int errCode;
    protected String errDesc;
    protected String errLevel;
    protected String[] errParameters;

    public ErrorXml() {

    }

    public ErrorXml(int code, String desc, String level, String[] parameters) {
        errCode = code;
        errDesc = desc;
        errLevel = level;
        errParameters = parameters;
    }

    /**
     * Copies field by field, so the parameter array reference is shared, not duplicated.
     * InsightResponse passes the request's response error here to get something it can render.
     */
    public ErrorXml(ErrorXml errXml) {
        errCode = errXml.errCode;
        errDesc = errXml.errDesc;
        errLevel = errXml.errLevel;
        errParameters = errXml.errParameters;
    }

    /**
     * Children come in the order code, error-level, description. A parameters element follows only
     * when errParameters is non-null; an empty array still adds an empty parameters element.
     */
    public Element getErrorElement() {

        Element parameters = new Element("parameters");
        Element errorElm = new Element("error");

        errorElm.addContent(new Element("code").setText(String.valueOf(errCode)));
        errorElm.addContent(new Element("error-level").setText(errLevel));
        errorElm.addContent(new Element("description").setText(errDesc));
        if (errParameters != null) {
            for (int i = 0; i < errParameters.length; i++)
                parameters.addContent(new Element("parameter").setText(errParameters[i]));
            errorElm.addContent(parameters);
        }
        
        return errorElm;
    }
    
    /**
     * Carries neither level nor description, only code 0.
     */
    public static Element getNoError(){
        Element errorElm = new Element("error");
        errorElm.addContent(new Element("code").setText("0"));
        return errorElm;
    }

    protected void setErrorCode(int errorCode) {
        errCode = errorCode;
    }

    protected void setErrorDesc(String errorDesc) {
        errDesc = errorDesc;
    }

    protected void setErrorLevel(String errorLevel) {
        errLevel = errorLevel;
    }

}
