/*
 * Reads the display options of one request from an XML element in a single constructor pass and
 * keeps them as read-only values. These are the ordered sort columns, the row limit and offset,
 * the grid-tab settings and per-column text length limits. Each child is looked up by name, and an
 * absent child leaves its default, so the getters give a complete answer as soon as the object
 * exists. Before values are read, the name sets built in the static block go to XMLUtils to check
 * the elements and attributes.
 */
package com.sydalia.db.shared;

import com.sydalia.shared.util.logger.Level;
import com.sydalia.shared.util.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jdom.Element;

/** 
 * Validates and parses and hold the <display> section of a request.
 */
public final class RequestDisplayParser {
	
    private static final Set displayMandatoryElementsTags; 
    
    /**
     * Attributes required on every sort column and on the grid-tab column; direction is
     * dereferenced later, so it must be present.
     */
    private static final Set sortColumnMandatoryAttributesTags;   
    
    /**
     * Only key is required on a max-text-len column; a missing value attribute is stored as 0.
     */
    private static final Set maxTextColumnMandatoryAttributesTags;   
    	
    private static final Set gridTabMandatoryAttributesTags;   // no attribute of <grid-tab> is mandatory
    
    /**
     * SortColumnEntity items in the order their column elements appear; SortColumnEntity equality
     * decides what counts as a duplicate.
     */
    private final ArrayList sortList = new ArrayList();  
    /**
     * Stays -1 when no max-rows element is given, while skipRows defaults to 0.
     */
    private final int maxRows;
    private final int skipRows;
    private final boolean gridTab;
    private final boolean gridTabOmitZero;
    private final String gridTabSortName;
    private final boolean gridTabSortDesc;
    /**
     * Count of max-text-len columns; the two arrays below are parallel by index and are both null,
     * with a count of 0, when the element is absent.
     */
    private final int maxTextLenColumns ;
    private final int [] maxTextLen;
    private final String [] maxTextLenColumnNames;
	   

    
    public RequestDisplayParser(Element displayElement,Logger log) {
    	
    	// The FINE check is done once and reused, so the string building for the finer messages
    	// below is skipped when that level is off.
    	boolean isLogFine = log.isLoggerLevelEnabled(Level.FINE);
    	if(isLogFine)
    		log.fine("Starting request display parsing");
    	
    	XMLUtils.validateElements(displayMandatoryElementsTags, displayElement.getChildren());
   
    	Element sortElement = displayElement.getChild("sort");
    	Element maxRowsElement = displayElement.getChild("max-rows");
    	Element skipRowsElement = displayElement.getChild("skip-rows");
    	Element gridTabElement = displayElement.getChild("grid-tab");
    	Element maxTextLenElement = displayElement.getChild("max-text-len");
    

    	if (sortElement != null) {
    		// Always add to sort order
    		
    		Iterator colItr = sortElement.getChildren("column").iterator();
    		while (colItr.hasNext()) {
    			
    			Element colElement = (Element) colItr.next();
    			 			
    			// Checks the column against the key/direction set before either attribute is read.
    			XMLUtils.validateAttributes(sortColumnMandatoryAttributesTags, colElement.getAttributes());
    			
    			String colName = colElement.getAttributeValue("key");
    			String colOrder = colElement.getAttributeValue("direction");
    		
    			if(isLogFine)
    				log.finer("Reading column " + colName + " sort order=" + colOrder);
    			
    			// Any direction other than exactly asc, for example desc or ASC, gives a
    			// descending sort.
    			boolean orderAsc = colOrder.equals("asc");
    			SortColumnEntity sortEntity = new SortColumnEntity(colName, orderAsc);
    			
    			// contains is a linear scan using SortColumnEntity equality; the first repeat ends
    			// parsing with an exception.
    			if(sortList.contains(sortEntity)) 
    				throw new IllegalArgumentException("Request Parser - Duplicate column key " + colName);
    			
    			sortList.add(sortEntity);
    		}
			   			
    	}

    	if (maxRowsElement != null) {
    		// getText is not trimmed, so surrounding spaces or an empty element make parseInt
    		// throw NumberFormatException out of the constructor.
    		maxRows = Integer.parseInt(maxRowsElement.getText());
    	}
    	else {
    		maxRows = -1;
    	}
    	
    	if (skipRowsElement != null) {
    		skipRows = Integer.parseInt(skipRowsElement.getText());
    	}
    	else {
    		skipRows = 0;
    	}
    	    	
    	if(gridTabElement != null) {
    		gridTab = true;
    		// Only the first column child of grid-tab is read, and it must carry key and
    		// direction.
    		Element colElement = gridTabElement.getChild("column");

    		XMLUtils.validateAttributes(sortColumnMandatoryAttributesTags, colElement.getAttributes());
    		
    		String colName = colElement.getAttributeValue("key");
    		String colOrder = colElement.getAttributeValue("direction");
    		
    		gridTabSortName = colName;
    		// Unlike the sort list, only exactly desc counts as descending here; any other
    		// direction is ascending.
    		gridTabSortDesc = colOrder.equals("desc");
    		
    		XMLUtils.validateAttributes(gridTabMandatoryAttributesTags, gridTabElement.getAttributes());

    		String omitZeroStr = gridTabElement.getAttributeValue("omit-zero");
    		if(omitZeroStr != null) {
    			// Only the exact text true turns omit-zero on.
    			gridTabOmitZero = omitZeroStr.equals("true");
    		}
    		else {
    			gridTabOmitZero = false;
    		}
    	}
    	else {
    		gridTab = false;
    		gridTabOmitZero = false;
    		// An empty name rather than null when there is no grid-tab, so callers always get a
    		// string.
    		gridTabSortName ="";
    		gridTabSortDesc = false;
    	}

        if(maxTextLenElement != null){
        	// Arrays are sized from the column count, and colIndex fills them in document order,
        	// one slot per column.
        	maxTextLenColumns = maxTextLenElement.getChildren("column").size();
    		maxTextLen = new int[maxTextLenColumns];
        	maxTextLenColumnNames = new String [maxTextLenColumns];
        	
        	int colIndex = 0;
    		Iterator colItr = maxTextLenElement.getChildren("column").iterator();
    		
    		while (colItr.hasNext()) {
    			
    			Element colElement = (Element) colItr.next();
      			XMLUtils.validateAttributes(maxTextColumnMandatoryAttributesTags, colElement.getAttributes());
    			String colName = colElement.getAttributeValue("key");
    			
    			maxTextLenColumnNames[colIndex] = colName;
     			String valueStr = colElement.getAttributeValue("value");
    			if(valueStr != null){
        			maxTextLen[colIndex] = Integer.parseInt(valueStr);
    			}     			
    			else{
    				// A column without value gets 0, the same result getMaxTextLen gives when
    				// there is no max-text-len element.
    				maxTextLen[colIndex] = 0;
    			}
    			colIndex++;
    		}

        }
       	else{
        	maxTextLenColumns = 0;
    		maxTextLenColumnNames = null;
    		maxTextLen = null;
        }
       	 	

    	if(isLogFine) {
    		log.finer("sortList=" + sortList);
    		log.finer("maxRows=" + maxRows + ",skipRows=" + skipRows + ",gridTab=" + gridTab + ",gridTabOmitZero=" + gridTabOmitZero);
    		log.finer("maxTextLenColumns=" + maxTextLenColumns);
    	};
    	
    }


	    
    public ArrayList getSortList() {
    	return sortList;
    }

    public int getMaxRows() {
    	return maxRows;
    }
    
    public int getSkipRows() {
    	return skipRows;
    }
    
    public boolean getGridTab() {
    	return gridTab;
    }
    
    public boolean getGridTabOmitZero() {
    	return gridTabOmitZero;
    }
    
    public String getGridTabSortName() {
    	return gridTabSortName;
    }
    
    public boolean getGridTabSortDesc() {
    	return gridTabSortDesc;
    }
    
    public int getMaxTextLenColumns() {
    	return maxTextLenColumns;
    }
    
    
    /**
     * When the arrays exist, colIndex must be below getMaxTextLenColumns or the array access
     * throws; with two columns, only 0 and 1 are valid.
     */
    public int getMaxTextLen(int colIndex){
    	// if the length needs to be modified for this column (colIndex), this function returns its new value, else 0 
    	if (maxTextLen!=null){
    		return  maxTextLen[colIndex];
    	}    
    	else{
    		return 0;
    	}
    }

    /**
     * The null test is on maxTextLen, not on the names array; the constructor sets or clears both
     * together.
     */
    public String  getMaxTextLenColumn(int colIndex){
    	// if the length needs to be modified for this column (colIndex), this function returns its name, else null 
    	if (maxTextLen!=null){
    		return  maxTextLenColumnNames[colIndex];
    	}    
    	else{
    		return null;
    	}
    }

   static {
	   // Runs once when the class loads, so all instances share these sets.
	   displayMandatoryElementsTags =  RequestsParser.emptySet;	 
	   sortColumnMandatoryAttributesTags = new HashSet(Arrays.asList(new String[] {"key","direction"}));
	   maxTextColumnMandatoryAttributesTags = new HashSet(Arrays.asList(new String[] {"key"}));
	   gridTabMandatoryAttributesTags = RequestsParser.emptySet;
   }

}
