/*
 * Gives a per-message-code view of MessageParmsData entries cached in a static Hashtable shared
 * across instances. The constructor cuts the code at its first '&' and then looks it up. The
 * lookup tries the cache first, then loads the static entries once, then forces a reload, and
 * finally reads the single entry from its listener file and caches it. The getters delegate to the
 * shared data; getCmdParms hands back a clone.
 */
package com.sydalia.infra.communication.core;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.Hashtable;

import org.jdom.Element;

public class MessageParms {
    private static volatile boolean m_loaded = false;
    private static volatile Hashtable<String, MessageParmsData> m_messages = new Hashtable<String, MessageParmsData>();

    private MessageParmsData m_data;

    public MessageParms(String messageCode) throws PssInternalException {
        // For example, "in-ping&x=1" becomes "in-ping". A code with no '&' is used whole.
        String msgCode = getMyMsgCode(messageCode);
        m_data = getMsgData(msgCode);
    }

    private String getMyMsgCode(String msg) throws CommunicationException {
        String myMsgCode = msg;
        int pos = msg.indexOf("&");

        if (pos != -1) {
            myMsgCode = msg.substring(0, pos);
        }

        return myMsgCode;
    }

    /**
     * The lock is on the class, so only one thread loads at a time. force reloads even when the
     * entries are already loaded.
     */
    private static synchronized void loadIfNeeded(boolean force) throws PssInternalException {
        if (!m_loaded || force) {
            StaticListenerEntries.loadEntries();
            m_loaded = true;
        }
    }

    /**
     * Stages run only while the entry is still missing. A code that exists nowhere goes through a
     * forced reload of the static entries and then a file read on every lookup, because a failed
     * loadMsgData caches nothing.
     */
    protected MessageParmsData getMsgData(String code) throws PssInternalException {
        MessageParmsData data = m_messages.get(code);

        if (data == null) {
            loadIfNeeded(false);
        }

        data = m_messages.get(code);

        if (data == null) {
            loadIfNeeded(true);
        }

        data = m_messages.get(code);

        if (data == null) {
            data = loadMsgData(code);
        }
        return data;
    }

    /**
     * This locks the MessageParms instance, not the class. If the code has no entry, load throws
     * and nothing is added.
     */
    protected synchronized MessageParmsData loadMsgData(String code) throws PssInternalException {
        MessageParmsData data;

        data = new MessageParmsData(code);
        data.load();
        MessageParms.addEntryNotSynchronized(code, data);

        return data;
    }

    /**
     * A put replaces any existing entry for the same id.
     */
    public static void addEntryNotSynchronized(String serviceId, MessageParmsData data) {
        m_messages.put(serviceId, data);
    }

    public String getAction() {
        return m_data.getAction();
    }

    public String getClassName() {
        return m_data.getClassName();
    }

    public Element getCmdParms() {
        // The clone keeps callers from changing the cached element. Use this only when getAction
        // is CMD, since other actions store no element.
        return (Element) m_data.getCmdParms().clone();
    }

    public boolean isAutoFlush() {
        return m_data.isAutoFlush();
    }

    public boolean isClearTextAllowed() {
        return m_data.isClearTextAllowed();
    }

    public boolean isLookup() {
        return m_data.isLookup();
    }

    public String getLookupServer() {
        return m_data.getLookupServer();
    }

    public boolean isTraceSet() {
        return m_data.isTraceSet();
    }

    public boolean isTraceOn() {
        return m_data.isTraceOn();
    }

    /**
     * Clearing the flag and swapping in a new table makes the next lookup load the static entries
     * again.
     */
    public static synchronized void clearCache() {
        m_loaded = false;
        m_messages = new Hashtable<String, MessageParmsData>();
    }

    public boolean isTraceRequest() {
        return m_data.isTraceRequest();
    }

    public boolean isTraceResponse() {
        return m_data.isTraceResponse();
    }

    @Override
    public String toString() {
        return m_data.toString();
    }
}
