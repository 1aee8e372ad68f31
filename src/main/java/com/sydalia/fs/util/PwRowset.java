package com.sydalia.fs.util;

import com.sydalia.shared.util.xml.XmlUtility;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Wrapper class for XML Element returned from PW
 *
 */

public class PwRowset {

    private final static String ROWSET_XML_TAG = "rowset";
    private final static String ROW_XML_TAG = "row";
    private final static String ERROR_XML_TAG = "error";
    private final static String CODE_XML_TAG = "code";
    private final static String DESCRIPTION_XML_TAG = "description";
    private final static String AFFECTED_ROWS_XML_TAG = "affected-rows";
    private final static String ROWSET_INFO_XML_TAG = "rowset-info";
    
    // returned from PW when no data found
    private final static int NO_DATA_FOUND_ERROR_CODE = 110;
    // No Error 
    private final static int SUCCESS_CODE = 0;
    // Returned on timeout
    public final static int TIMEOUT_EXTERNAL_ERROR_CODE = 1013;
    
    /**
     * Expected layout: root/error/code, and root/rowset containing row elements,
     * rowset-info/affected-rows and an optional error.
     */
    private Element m_root;
    private XMLOutputter m_outputter = null;
    int m_errorCode = 0;

    /**
     * Wraps the given PW rowset element.
     *
     * @param pwRowsetRootElement XML Element returned by PW
     */
    public PwRowset(Element pwRowsetRootElement) {
        m_outputter = new XMLOutputter();
        m_root = pwRowsetRootElement;
        // The whole XML is serialized for the FINE log on every construction, even when FINE is
        // off.
        ForesightLogger.log(ForesightLogger.FINE, "-1",
                            "XML is: %s", new Object[]{
                            m_outputter.outputString(pwRowsetRootElement)});
    }


    /**
     * Return an iterator over all rows returned by PW.
     *
     * @return Iterator
     */
    public Iterator<Element> getRowIterator() {
        // Throws NullPointerException when there is no rowset child, depending on what XmlUtility
        // does with null.
        Element elm = m_root.getChild(ROWSET_XML_TAG);
        List<Element> list = XmlUtility.getChildren(elm, ROW_XML_TAG);
        return list.iterator();
    }

    /**
     * Return first row returned by PW.
     *
     * @return PW row Element
     */
    public Element getRow() {
        // Returns null when there are no rows, but throws when the rowset element itself is
        // missing.
        return m_root.getChild(ROWSET_XML_TAG).getChild(ROW_XML_TAG);
    }

    /**
     * return number of rows affected by PW statement.
     *
     * @return number of rows affected by last statement
     */
    public int getEffectedRows() {
        // Throws when rowset, rowset-info or affected-rows is missing, or when the text is not an
        // integer.
        return new Integer(m_root.getChild(ROWSET_XML_TAG).getChild(
                ROWSET_INFO_XML_TAG).getChildText(AFFECTED_ROWS_XML_TAG)).intValue();
    }

    /**
     * Check if PW returned an error
     *
     * @return true if error has occured
     */
    public boolean hasRowsetsError() {
        // Any positive code counts as an error, including 110 for no data found and 1 for an
        // unparsable error element.
        return (hasError(m_root) > SUCCESS_CODE);
    }

    /**
     * Check if PW returned an error in the rowsets element
     *
     * @return true if error has occured
     */
    public boolean hasRowsetError() {
        return (hasError(m_root.getChild(ROWSET_XML_TAG)) > SUCCESS_CODE);
    }
    
    /**
     * Determines if the error returned by the PW is associated with a timeout
     *
     * @return true if a timeout occured in the DB or Gateway else false
     */
    public boolean timeoutOccurred(){
        // True when either the root or the rowset error code equals TIMEOUT_EXTERNAL_ERROR_CODE.
        boolean retVal = true;
        
        int errorCodeGateway = hasError(m_root);
        
        if((errorCodeGateway!=TIMEOUT_EXTERNAL_ERROR_CODE) && 
                (hasError(m_root.getChild(ROWSET_XML_TAG))!=TIMEOUT_EXTERNAL_ERROR_CODE)){
            return false;
        }
       return retVal;     
    }

    /**
     * Utility method to flag and error.
     *
     * @param root Element to check for an error.
     *
     */
    private int hasError(Element root) {
        // Returns 0 for no error, a missing element or a missing code. Returns the parsed code
        // otherwise, and 1 when parsing fails. A negative code therefore counts as success for the
        // callers above.
        int retVal = SUCCESS_CODE;
        Element xmlErrorElement = null;

        if (root == null) {
            // If an invalid element, treat this as a success
            retVal = SUCCESS_CODE;
            return retVal;
        }
        xmlErrorElement = root.getChild(ERROR_XML_TAG);
        if (xmlErrorElement == null) {
                // No error
                retVal = 0;
        } else {
            try {
                Element xmlCodeElement =xmlErrorElement.getChild(CODE_XML_TAG);
                if (xmlCodeElement == null) {
                    retVal = SUCCESS_CODE;
                } else {
                    
                    int errorCode = Integer.parseInt(xmlCodeElement.getText());
                
                    switch (errorCode) {
                    case SUCCESS_CODE:
                        // Success
                        retVal = errorCode;
                            break;
                    // No data found is logged at FINE only, yet it still returns 110.
                    case NO_DATA_FOUND_ERROR_CODE:
                        ForesightLogger.log(ForesightLogger.FINE, "-1",
                                            "XML returned 'No data found'", null);
                        retVal = errorCode;
                        break;
                    // Unknown codes are logged as WARN, with the description when one is present.
                    default:
                        Element xmlDescriptionElement =xmlErrorElement.getChild(DESCRIPTION_XML_TAG);
                           retVal = errorCode;
        
                            if(xmlDescriptionElement!=null){      
                                ForesightLogger.log(ForesightLogger.WARN, "2510255",
                                                 null, new Object[] { xmlCodeElement.getText(), 
                                                 xmlDescriptionElement.getText()});
                            } else {
                                ForesightLogger.log(ForesightLogger.WARN, "2510254",
                                                 null, new Object[] {xmlCodeElement.getText()});
                            }
                            break;
                        }
                    }
            } catch (Exception e) {
                    ForesightLogger.log(e, ForesightLogger.WARN, "2510256", null, null);
                    retVal = 1;
                }
            }
       return retVal;    
    }
}
