package com.sydalia.db.shared;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * pssPwRowsetProcessor - a shared class, between the various Guard agents.
 * This class gets an Focaol Triever respond <rowset> (or <rowsets>) and process
 * it. <BR>
 * This class gets any Performance Warehouse retriever query result, andprocess it
 * to be extracted from / according to the retriever protocol result.
 * <P>
 * 
 * The rowset processor takes the top (root) <rowsets> document
 * and detach all the <rowset> elements into a hash map keyed by their id.
 * If more the a single row exist within the last rowset, it can be accessed with the
 * get..() functions.
 * To access all the <rowset>s, use the getRowsetResult(<idName>).
 * <P>
 * 
 * No Data Found Error Exception:<BR>
 * checkIfNoDataFound() and getFirstRow() throw a PSS no data found error (110)
 * when the result has no rows.
 * <P>
 * Full Retriever DTD
 * <P>	
 * <!ELEMENT rowsets  (rowset*)><BR>
 *	<!ELEMENT rowset (rowset-info,row*,error)><BR>
 *		<!ATTLIST rowset id     CDATA  #IMPLIED><BR>
 *  	<!ATTLIST rowset index  CDATA  #IMPLIED><BR>
 * <BR>
 *  	<!ELEMENT rowset-info (affected-rows)><BR>
 * 		<!ELEMENT affected-rows  (#PCDATA)><BR>
 * <BR>
 *  	<!ELEMENT row   (column*)><BR>
 * 		<!ATTLIST row     id    CDATA  #IMPLIED><BR>
 * 		<!ATTLIST row     index CDATA  #IMPLIED><BR>
 * <BR>
 *  	<!ELEMENT column  (#PCDATA)><BR>
 * 		<!ATTLIST column id    CDATA  #IMPLIED><BR>
 * 		<!ATTLIST column index CDATA  #IMPLIED><BR>
 * <BR>
 *  	<!ELEMENT error     (code,description?,external-code?,external-description?)><BR>
 *  	<!ELEMENT code      (#PCDATA)><BR>
 *  	<!ELEMENT description      (#PCDATA)><BR>
 *  	<!ELEMENT external-code      (#PCDATA)><BR>
 *  	<!ELEMENT external-description      (#PCDATA)><BR>
 * <P>
 */
public final class PssPwRowsetProcessor {

    // List of all the <rowset>s elements of a query result in a map
    // keyed by the <rowset>'s id.
    private Element rowsetElement;
    /**
     * Holds only the count from the last rowset parsed; earlier rowsets' counts are overwritten.
     */
    private int     affectedRows;
    /**
     * Rowsets without an id attribute go under the null key, so later ones replace earlier ones.
     */
    private HashMap  rowSetsMap = new HashMap();
    private Element  errorElement = null;
    
    /**
     * PssPwRowsetProcessor Constructor.
     *
     * @param xmlDoc given Perf Warehouse query result xml document
     * @exception PssInspectRunTimeException if error/root tag are not found in xml document
     */
    public PssPwRowsetProcessor(Document xmlDoc) {
        // Validate document was parsed into a JDOM DOM.
        if(xmlDoc == null) {
            throw(new PssInspectRunTimeException(
                      "PssPwRowsetProcessor:PssPwRowsetProcessor A null Document can not be parsed."));
        }
        
        // Validate the root tag
        XMLUtils.checkRootElement(xmlDoc, "rowsets");
        
        // Detach all the <rowset>s into a map
        Element      rowsetsElement = xmlDoc.getRootElement();
        // If the root <rowsets> has its own <error>, it must have code 0 before any rowset is read.
        if(rowsetsElement.getChild("error") != null) {
            checkErrorElement(rowsetsElement);
        }
        List rowsetList          = rowsetsElement.getChildren("rowset");
        // An empty <rowsets> is treated as malformed rather than as "no data".
        if(rowsetList.size() == 0) {
            throw(new PssInspectRunTimeException(
                      "PssPwRowsetProcessor:PssPwRowsetProcessor Can not locate <rowset> within <rowsets>"));
        }
        
        for( Iterator i = rowsetList.iterator(); i.hasNext(); ) {
            // After the loop this field points to the last rowset, and getFirstRow and
            // getRowsetResult() read from it.
            rowsetElement = (Element) i.next();
            
            // Validate th <error>.
            checkErrorElement(rowsetElement);
            
            // Locate the <rowset-info> element.
            Element infoElement = rowsetElement.getChild("rowset-info");
            if(infoElement == null) {
                throw(new PssInspectRunTimeException(
                          "PssPwRowsetProcessor:PssPwRowsetProcessor Can not locate <rowset-info> within <rowset>"));
            }
            
            // Locate the <affected-rows> tag.
            Element affectedElement = infoElement.getChild("affected-rows");
            if(affectedElement == null) {
                throw(new PssInspectRunTimeException(
                          "PssPwRowsetProcessor:PssPwRowsetProcessor Can not locate <affected-rows> within <rowset-info>"));
            }
            // A non-numeric count throws NumberFormatException, not a PSS exception.
            affectedRows = Integer.parseInt(affectedElement.getText());
            
            rowSetsMap.put(rowsetElement.getAttributeValue("id"), rowsetElement);
        }
        
        // Detaching is done in a second loop because detaching inside the getChildren loop would
        // change the live list being iterated.
        for( Iterator i = rowSetsMap.values().iterator(); i.hasNext(); ) { 
            ((Element)i.next()).detach();
        }
    }
    
    
    /**
     * checkErrorElement - General query's rowset result check. Look for a <error> tag, and check it's
     * content and thrown a XML parsing error in <code> is not = 0
     */
    private void checkErrorElement(Element parent) {
        // Also assigns the errorElement field, which then holds the last <error> checked.
        if( (errorElement = parent.getChild("error")) == null ) {
            throw(new PssInspectRunTimeException(
                      "PssPwRowsetProcessor:checkErrorElement Can not locate <error> within <rowset>"));
        }
        // Detached so that the <error> element is no longer part of the rowset returned to
        // callers.
        errorElement.detach();
        
        String errCode = errorElement.getChildText("code");
        if( errCode == null ) {
            throw(new PssInspectRunTimeException("PssPwRowsetProcessor:checkErrorElement Can not locate <code> within <error>"));
        }
        
        // These values are read but not used.
        errorElement.getChildText("description");
        errorElement.getChildText("external-code");
        String extDesc = errorElement.getChildText("external-description");
        
        if( !errCode.equals("0") ) {
            String[] parmNames = {"0"};
            String[] parmValues = {extDesc};
            // Only codes 8100 and 9100 that come with an external description become a DBMS error
            // 211 carrying that description; any other non-zero code gives a generic failure.
            if( (parmValues[0] == null) ||!(errCode.equals("8100") || (errCode.equals("9100"))) ) {
                throw(new PssInspectRunTimeException("PssPwRowsetProcessor:checkErrorElement Bad rc from PW Rertiever."));
            } else {
                throw(new PssInspectRunTimeErrorException(Constants.ERR_PW_DBMS_CONNECTION, "PssPwRowsetProcessor:checkErrorElement DBMS error.", parmNames,
                                                          parmValues));
            }
        }
    }
    
    
    /**
     * getRowsetResult - get the last processed <rowset> Element result.
     *
     * @return The last processed <rowset> element
     */
    public Element getRowsetResult() {
        return rowsetElement;
    }

    /**
     * getRowsetResult - get the <rowset>s Element result, by its id
     *
     * @param id The <rowset> id attribute
     *
     * @return The desired element
     */
    public Element getRowsetResult( String id) {
        return (Element) rowSetsMap.get(id);
    }
    
    /**
     * Checks only the last rowset's count, since affectedRows is overwritten per rowset.
     */
    public void checkIfNoDataFound() {
        if( affectedRows == 0 ) {
            throw(new PssInspectRunTimeErrorException(Constants.ERR_NO_DATA_FOUND, "PssPwRowsetProcessor:checkIfNoDataFound No data found."));
        }
    }

    /**
     * getAffectedRows - the number of affected rows in the referred rowset result.
     *
     * @return the number of affected rows in the referred rowset result.
     */
    public int getAffectedRows() {
        return affectedRows;
    }
    
    /**
     * getFirstRow - get the first <row> element result.
     *
     * @return the first <row> if have more then one <row> within the <rowset>
     *
     * @exception PssInspectRunTimeErrorException if no <row> is found.
     */
    public Element getFirstRow() {
        // Gets the first <row> from a named <rowset>.
        Element firstRow = rowsetElement.getChild("row");
        // Also thrown when affected-rows is non-zero but no <row> element is present.
        if(firstRow == null) {
            throw(new PssInspectRunTimeErrorException(Constants.ERR_NO_DATA_FOUND, "PssPwRowsetProcessor:getFirstRow No row found."));
        }
        
        return firstRow;
    }
    
    
    /**
     * getResultTagString - Get a result tag's string content.
     *
     * @param rowElement The given <rowset> <row> <column> elements tree.
     * @param tagName    The desired tag name. "string" might return.
     *
     * @throws PssInspectRunTimeException if the given tag name can't be found under the given rowset/row element.
     *
     * @return A string represent the tag content.
     */
    public String getResultTagString(Element rowElement, String tagName) {
        String columnValue = rowElement.getChildText(tagName);
        // A missing tag throws, while an empty tag returns "".
        if( columnValue == null ) {
            throw(new PssInspectRunTimeException(
                      "PssPwRowsetProcessor:getResultTagString Can not locate a tag with the name: " + tagName));
        }
        
        return columnValue;
    }
    
    //------------------------------------------------------------------------------------------
    /**
     * getResultTagTimestamp - Get a result tag's content as a Timestamp.
     *
     * @param rowElement The given <rowset> <row> <column> elements tree.
     * @param tagName    The desired tag name.
     *
     * @return The parsed Timestamp, or null if the tag content is empty.
     */
    public Timestamp getResultTagTimestamp(Element rowElement, String tagName){
        
        String columnValue = getResultTagString(rowElement, tagName);
            
        Timestamp outTimestamp = null;
        // An empty column means no timestamp and gives null instead of a parse attempt.
        if(!columnValue.equals("")){
            outTimestamp = Utils.parseGMT(columnValue);
        }
            
        return outTimestamp;
    }
}
// End pssPwRowsetProcessor class.
//------------------------------------------------------------------------------------------
