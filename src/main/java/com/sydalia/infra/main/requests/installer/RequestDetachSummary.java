/*
 * Builds the confirmation summary shown before a proxy is detached. It fills message 11758 with
 * the proxy alias in the request's UI language. The text is then wrapped as a one-row collection
 * of a single "summary" parameter and added to the response, and progress is marked complete.
 */
package com.sydalia.infra.main.requests.installer;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.requests.progress.GuiApiProgress;
import com.sydalia.shared.util.ui.UiLanguage;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlUtility;

import org.jdom.Element;

public class RequestDetachSummary extends GuiApiProgress {

    final public static String REQUEST_TYPE = "detach-summary";

    @Override
    public void performRequest(Element requestXml, Element responseXml) throws Throwable {

        UiLanguage uiLanguage = new UiLanguage(requestXml);
        // The message's text comes from its number; the only parameter filled in is the proxy
        // alias.
        UiMessage message = new UiMessage(11758);
        
        String proxyAlias = XmlUtility.getChildTextMandatory(requestXml, "proxy-alias");
        message.setParameter("proxy-alias", proxyAlias);
        
        // The text is resolved in the language read from the request, so two requests with
        // different languages give different summaries for the same alias.
        String messageStr = message.getText(uiLanguage, true);
        
        Element summary = wrapWithSelectedRowset(messageStr);
        responseXml.addContent(summary);
        updateProgressCompleted(this);
    }
    
    

    /**
     * Wraps the message as a complex parameter with one sub-parameter named "summary". The same
     * name and text are also supplied as defaults, so the collection XML has a single row holding
     * only the message.
     */
    private Element wrapWithSelectedRowset(final String messageStr) throws PssInternalException {
        
        String DUMMY= "summary";
        ComplexParameter summary = new ComplexParameter(DUMMY, "");
        String[] subParameterName = new String[] {DUMMY};
        summary.addSubParameter(subParameterName, messageStr);
        
        Parameters defaults = getDefaults(messageStr);
        final boolean actionOnly = true;
        // The true actionOnly flag and the false argument go straight to the XML conversion; the
        // sub-parameter name array picks the one column to emit.
        return summary.toCollectionXmlFormat(defaults, false, subParameterName, actionOnly);
    }
    
    private Parameters getDefaults(final String messageStr) throws PssInternalException {
        Parameters parameters = new Parameters();
        // The name must match the "summary" sub-parameter name used above so the default lines up
        // with the only column.
        parameters.setParameter("summary", messageStr);
        return parameters;
    }
}
