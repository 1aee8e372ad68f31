/*
 * Holds the settings of one message code, read from the listener XML file of its product. The file
 * path comes from the part of the code before its first dash. load reads the element named after
 * the code and fills the action, flush, lookup, trace, clear-text and trace-type fields from it.
 * save writes a CLASS entry holding only the class name back to the file, replacing the first
 * existing element with that name. updateTraceForStatic refreshes only the trace fields from a
 * supplied entries element.
 */
package com.sydalia.infra.communication.core;

import com.sydalia.shared.util.communication.CommunicationConsts;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

public class MessageParmsData {

    static final String PORT_TYPE_PRODUCT = "PRODUCT";
    static final String PORT_TYPE_MAIN = "MAIN";

    private static final String TRACE = "trace";
    private static final String FLUSH = "flush";
    private static final String MSG_LOOKUP = "server";
    private static final String CLEAR_TEXT_ALLOWED = "clear-text-allowed";
    private static final String TRACE_TYPE = "trace-type";

    private String m_msgCode;
    private String m_msgAction = null;
    private String m_className = null;
    private org.jdom.Element cmdDoc = null;

    private boolean autoFlush = false;
    private boolean isLookup = false;
    private String msgLookupServer = null;
    /**
     * Meaningful only when traceSet is true. When the trace element is absent, it keeps its
     * earlier value.
     */
    private boolean traceOn;
    private boolean traceSet;
    private boolean m_clearTextAllowed = false;
    /**
     * Both directions are traced by default. getTraceType resets them on each read.
     */
    private boolean traceRequest = true;
    private boolean traceResponse = true;

    public MessageParmsData(String msg) throws CommunicationException {
        m_msgCode = msg;
    }

    public void load() throws CommunicationException {

        Element msgElement = getMsgFromFile();
        getAction(msgElement);
        getFlush(msgElement);
        getLookup(msgElement);
        getTrace(msgElement);
        getClearTextAllowed(msgElement);
        getTraceType(msgElement);
    }

    /**
     * Only the type attribute CLASS and the classname child are written. Flush, lookup, trace and
     * clear-text settings are not saved, so a fuller entry is replaced by this minimal one.
     */
    public void save() throws PssInternalException {
        Element entry = new Element(m_msgCode);

        entry.setAttribute(CommunicationInternalConsts.MSG_ACTION_TYPE, CommunicationInternalConsts.MSG_ACTION_CLASS);

        entry.addContent(new Element(CommunicationInternalConsts.MSG_CLASS_NAME).setText(m_className));

        Document listenerFile = loadListenerFile();

        // delete any existing entry
        listenerFile.getRootElement().removeChild(m_msgCode);

        // add the new entry
        listenerFile.getRootElement().addContent(entry);

        // save the document
        new XmlPrinter(listenerFile).print(getConfigFilePath());
    }

    public void setClassName(String name) {
        m_className = name;
    }

    private Element getMsgFromFile() throws CommunicationException {
        Element msgElement = getListenerEntry();
        if (msgElement == null) {
            throw new CommunicationException("message code (" + m_msgCode + ") not found in " + getConfigFilePath());
        }
        return msgElement;
    }

    /**
     * Rejects codes shorter than four characters or without a dash. For example, "a-b" fails on
     * length, while "in-restart-ba" passes and yields product code "in". That code is passed
     * through EnhancedString.upper and gets ".xml" appended under PATH_ENTRIES.
     */
    protected String getConfigFilePath() throws CommunicationException {
        int dashPosition = m_msgCode.indexOf("-");
        if (m_msgCode.length() < 4 || dashPosition == -1) {
            throw (new CommunicationException("invalid service id(" + m_msgCode + "). must start with '<product-code>-'"));
        }

        String productCode = m_msgCode.substring(0, dashPosition);
        return CommunicationConsts.PATH_ENTRIES + File.separator + EnhancedString.upper(productCode) + ".xml";
    }

    public Document loadListenerFile() throws CommunicationException {
        String filePath = getConfigFilePath();

        try {
            // The file is parsed again on each call; nothing here caches the document.
            return new XmlBuilder(filePath).getDocument();

        } catch (Exception e) {
            throw new CommunicationException("error loading listener file(" + filePath + ")", e);
        }
    }

    private void getAction(Element msgElement) throws CommunicationException {
        m_msgAction = msgElement.getAttributeValue(CommunicationInternalConsts.MSG_ACTION_TYPE);
        if (m_msgAction == null) {
            throw new CommunicationException("missing type attribute for message " + m_msgCode);
        } else if (m_msgAction.equals(CommunicationInternalConsts.MSG_ACTION_CMD)) {
            // The element is detached from its parsed document and kept on its own as the command
            // parameters. Its children stay, so the later getters still read them.
            msgElement.detach();
            cmdDoc = msgElement;
        } else {
            // For any other type value, the text of the classname child becomes the class name, or
            // null if that child is absent.
            m_className = msgElement.getChildText(CommunicationInternalConsts.MSG_CLASS_NAME);
        }
    }

    public void setAction(String type) {
        m_msgAction = type;
    }

    /**
     * Only the presence of the flush element counts; its text is ignored.
     */
    private void getFlush(Element msgElement) throws CommunicationException {
        Element flush = msgElement.getChild(MessageParmsData.FLUSH);
        if (flush != null) {
            autoFlush = true;
        } else {
            autoFlush = false;
        }
    }

    private void getClearTextAllowed(Element msgElement) throws CommunicationException {
        Element allowed = msgElement.getChild(MessageParmsData.CLEAR_TEXT_ALLOWED);
        if (allowed != null) {
            m_clearTextAllowed = true;
        } else {
            m_clearTextAllowed = false;
        }
    }

    private void getTraceType(Element msgElement) throws CommunicationException {
        Element traceType = msgElement.getChild(MessageParmsData.TRACE_TYPE);
        traceRequest = true;
        traceResponse = true;

        // Any text other than "request" or "response" leaves both directions on.
        if (traceType != null) {
            String type = traceType.getText();
            if (type.equals("request")) {
                traceRequest = true;
                traceResponse = false;
            } else if (type.equals("response")) {
                traceResponse = true;
                traceRequest = false;
            }
        }
    }

    private void getLookup(Element msgElement) throws CommunicationException {
        if (msgElement.getChild(MSG_LOOKUP) == null) {
            isLookup = false;
        } else {
            isLookup = true;
            // The lookup server is the text of the server element, which may be empty.
            msgLookupServer = msgElement.getChild(MSG_LOOKUP).getText();
        }
    }

    private void getTrace(Element msgElement) throws CommunicationException {

        Element trace = msgElement.getChild(TRACE);
        if (trace == null) {
            traceSet = false;
        } else {
            traceSet = true;
            // Only a case-insensitive "true" with no surrounding spaces sets tracing on; any other
            // text sets it off.
            traceOn = new Boolean(trace.getText()).booleanValue();
        }
    }

    public String getAction() {
        return m_msgAction;
    }

    public String getClassName() {
        return m_className;
    }

    public Element getCmdParms() {
        return cmdDoc;
    }

    public boolean isAutoFlush() {
        return autoFlush;
    }

    public boolean isClearTextAllowed() {
        return m_clearTextAllowed;
    }

    public boolean isLookup() {
        return isLookup;
    }

    public String getLookupServer() {
        return msgLookupServer;
    }

    public boolean isTraceSet() {
        return traceSet;
    }

    public boolean isTraceOn() {
        return traceOn;
    }

    public boolean isTraceRequest() {
        return traceRequest;
    }

    public boolean isTraceResponse() {
        return traceResponse;
    }

    public void setAllowClearText(boolean allowed) {
        m_clearTextAllowed = allowed;
    }

    private Element getListenerEntry() throws CommunicationException {
        Document listenerFile = loadListenerFile();
        return listenerFile.getRootElement().getChild(m_msgCode);
    }

    /**
     * Looks up the code passed in rather than m_msgCode. If that code has no entry, every field
     * stays as it was.
     */
    public void updateTraceForStatic(String msgCode, Element entries) throws CommunicationException {
        Element entry = entries.getChild(msgCode);
        if (entry == null) {
            return;
        }

        getTrace(entry);
        getTraceType(entry);

    }

    @Override
    public String toString() {
        return m_msgCode;
    }
}
