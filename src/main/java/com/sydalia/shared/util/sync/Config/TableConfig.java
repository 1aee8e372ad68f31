/*
 * Wraps one table's sync configuration element and hands out typed views of it. The src and dst
 * children become SyncNode objects, and the pk and columns children become ColumnPair objects. It
 * also implements FieldsAccess so the whole element travels as one field. getFieldValue prints the
 * element as XML text, and setFieldValue parses such text back into a new element.
 */
package com.sydalia.shared.util.sync.Config;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.sync.serialize.FieldsAccess;
import com.sydalia.shared.util.xml.XmlBuilder;
import com.sydalia.shared.util.xml.XmlPrinter;
import com.sydalia.shared.util.xml.XmlUtility;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jdom.Element;

public class TableConfig implements FieldsAccess{
    /**
     * Stays null after the no-argument constructor until setFieldValue parses an element into it.
     * Every getter reads it.
     */
    Element m_element = null;

    public TableConfig() {};
    
    public TableConfig(Element _element) {m_element = _element;}
    
    public String getSyncType() { 
        return m_element.getAttributeValue(Tags.SYNC_TYPE);
    }
    
    public boolean getIsConvert() throws PssInternalException { 
		return XmlUtility.getAttributeAsBooleanWithDefault(m_element,"convert", false);
    }
    
    /**
     * Needs a src child, because the SyncNode constructor reads attributes from the element it is
     * given. Each call builds a new SyncNode.
     */
    public SyncNode getSrcNode() {
		Element syncNodeElement = m_element.getChild(Tags.SRC_NODE) ;
		return new SyncNode(syncNodeElement);
    }
    
    public SyncNode getDstNode() {
		Element syncNodeElement = m_element.getChild(Tags.DST_NODE) ;
		return new SyncNode(syncNodeElement);
    }
    
    public ColumnPair getPKNode() {
        Element columnPairElement = m_element.getChild(Tags.PK) ;
        return new ColumnPair(columnPairElement);
    }    
    
    public ColumnPair getColumnsNode() {
        Element columnPairElement = m_element.getChild(Tags.COLUMNS) ;
        return new ColumnPair(columnPairElement);
    }
    
    /**
     * Returns null when there is no where child, and otherwise returns its text as written.
     */
    public String getWhere() {
        Element where = m_element.getChild(Tags.WHERE);
        String sWhere = null;
        if (where != null)
            sWhere = where.getText();
        return sWhere;
	}
    
    /**
     * Collects the text of each child of the dependencies element in document order. The list is
     * empty, never null, when that element is absent.
     */
    public List<String> getTableDependencies() {
    	Element dependencies = m_element.getChild(Tags.DEPENDENCIES);
    	List<String> dependenciesList = new ArrayList<String>();
    	if (dependencies != null) {    		
    		for(Object element : dependencies.getChildren()) {
    			String table = ((Element)element).getText();    	 		
    			dependenciesList.add(table);
    		}
    	}
    	return dependenciesList;
    }
    
	@Override
	public Collection<?> getFieldNameList() {
	    // Exposes exactly one logical field. The field name passed to getFieldValue or
	    // setFieldValue is not inspected.
	    ArrayList<String> fldList = new ArrayList<String>(1);
	    fldList.add("tableElement");
        return fldList;
	}
    
	@Override
	public Object getFieldValue(String fieldName) {
		return new XmlPrinter(m_element).toString() ;
	}

	@Override
	public void setFieldValue(String fieldName, Object val) {
		try {
			// The value's string form is encoded as UTF-8 bytes before parsing. If parsing fails,
			// a message is printed and m_element keeps its previous element.
			ByteArrayInputStream ba = new ByteArrayInputStream(val.toString().getBytes("UTF-8"));
			m_element    = new XmlBuilder(ba).getRoot();
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
	}	
	
	@Override
	public Collection<?> getAttributeNameList() {
		return null;
	}

	@Override
	public Object getAttributeValue(String fieldName) {
		return null;
	}

	@Override
	public void setAttributeValue(String fieldName, String val) {
		
	}   
    
    
}
