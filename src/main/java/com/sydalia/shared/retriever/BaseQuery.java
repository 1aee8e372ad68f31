package com.sydalia.shared.retriever;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.io.OutputStream;
import java.util.Properties;

import org.jdom.Element;

/**
 * Abstract Class for the query now it's can be: Data,Free,BulletResolve,joint
 */
public abstract class BaseQuery implements Runnable {

    /**
     * The OutputStream where to write the result to.
     */
    protected OutputStream m_os = null;
    /**
     * The XML root Element contains all the relevant Data for the current
     * query.
     */
    private Element m_queryRootElement = null;
    /**
     * Set only by setReturnColumnsTypes, and nothing in this class sets it back to false.
     */
    protected boolean returnTypes = false;
    /**
     * Hash table keeps all the information about the query An undefined number
     * of items.
     */
    protected Properties errorInformationProps = new Properties();
    /**
     * The logger.
     */
    protected Logger logger = RetrieverLogger.getLogger();
    /**
     * The ID of this query.
     */
    protected String queryId = null;
    /**
     * The color for smart link.
     */
    private String m_smartLinkColor = null;

    /**
     * The root element must carry an "id" attribute, because Properties rejects a null value.
     * types must not be null.
     */
    protected BaseQuery(Element queryRootElement, OutputStream os, String types) {
        m_queryRootElement = queryRootElement;
        m_os = os;

        setQueryId(queryRootElement.getAttributeValue("id"));
        // Every later logProperties dump carries the query id, so logged errors can be traced to
        // their query.
        errorInformationProps.setProperty("queryId", queryId);
        setReturnColumnsTypes(types);
    }

    public void setQueryId(String id) {
        queryId = id;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setSmartLinkColor(String color) {
        m_smartLinkColor = color;
    }

    public String getSmartLinkColor() {
        return m_smartLinkColor;
    }

    protected Element getQueryRootElement() {
        return m_queryRootElement;
    }

    protected OutputStream getOutputStream() {
        return m_os;
    }

    protected void setReturnColumnsTypes(String types) {
        // Only the exact, case-sensitive string "true" turns column types on. Any other value
        // leaves the flag as it is.
        if (types.equals("true")) {
            returnTypes = true;
        }
    }

    /**
     * The logging for the util of all the Query's hash table's items.
     *
     * @param level
     * @param isError specify if the log is for an error
     */
    public void logProperties(Level level, boolean isError) {
        // Both branches dump the same properties and differ only in the message key.
        if (isError) {
            logger.log(level, "2050000", null,
                    new Object[]{errorInformationProps.toString()}, (Throwable) null);
        } else {
            logger.log(level, "2050005", null,
                    new Object[]{errorInformationProps.toString()}, (Throwable) null);
        }
    }

    public abstract void executeQuery() throws RetrieverException;
}
