/*
 * Builds the error element placed in dialog responses. An instance holds a code, level,
 * description and optional parameters, taken either directly or from a UiMessage. getErrorElement
 * writes these out as child elements. getNoError reads no fields and returns an element whose only
 * child is a code of 0.
 */
package com.sydalia.infra.dialogs.utils;

import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import org.jdom.Element;

public class DialogsErr {

	protected int errCode;
	
	protected String errDesc;
	
	protected String errLevel;
	
    protected String[] errParameters;
    
    /**
     * When set, its parameters replace errParameters in the output.
     */
    private UiMessage m_uiMessage;

    
    public DialogsErr() {}
    
    public DialogsErr(int code, String desc, String level, String[] parameters){
        
        errCode = code;
        errDesc = desc;
        errLevel = level;
        errParameters = parameters;
        m_uiMessage = null;
    }
    
    public DialogsErr(UiMessage uiMessage, String level)
            throws PssInternalException {
        m_uiMessage = uiMessage;
        errCode = m_uiMessage.getCode();
        errDesc = m_uiMessage.getText();
        errLevel = level;
        errParameters = null;
    }
    
    public Element getNoError(){
        
        Element errorElm = new Element("error");
        errorElm.addContent(new Element("code").setText("0"));
        return errorElm;
    }

    /**
     * Writes the children in a fixed order: code, error-level, description, then parameters if
     * there are any.
     */
    public Element getErrorElement() throws PssInternalException {
        
        Element errorElm = new Element("error");
        errorElm.addContent(new Element("code").setText(String.valueOf(errCode)));
        errorElm.addContent(new Element("error-level").setText(errLevel));
        errorElm.addContent(new Element("description").setText(errDesc));
        addParameters(errorElm);
        return errorElm;
    }
    
    private void addParameters(Element errorElm) throws PssInternalException {

        // UiMessage parameters take precedence. When neither source is set, no parameters element
        // is written.
        if (m_uiMessage != null) {
            errorElm.addContent(ParametersXml.toXml(m_uiMessage.getParameters()));
        } else if (errParameters != null) {

            Element parameters = new Element("parameters");
            for (int i = 0; i < errParameters.length; i++){
                parameters.addContent(new Element("parameter").setText(errParameters[i]));
            }
            errorElm.addContent(parameters);
        }
    }
    
    
    
}
