/*
 * Holds the descriptive strings, type choices and configured flag of one JVM metric. The
 * constructor turns null strings into text, and copy() duplicates an entry for sorting and
 * grouping. Another class in this package groups entries by MBean name, fills _children, and sets
 * _ischild on the copies.
 */
package com.sydalia.javaperf.ui.tree;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

/**
 * A basic data object that holds data for a JVM metric.
 */
public class AppServerMetricsMetaData {

    public String _mBeanName;
    public String _mBeanNameLocalizableId;
    public String _attributeName;
    public String _attributeNameLocalizableId;
    public String _description;
    public String _descriptionLocalizableId;
    /**
     * Choices for the metric's type; the renderer turns each entry into a select option and marks
     * the one equal to _selectedType.
     */
    public String[] _type;
    public String _selectedType;
    public String _groupName;
    public String _groupNameLocalizableId;
    public boolean _configured;
    public AppServerMetricsMetaData[] _children;
    
    //for copied objects from list - can be used to identify sorting sequence
    public int _src_index;
    
    //for marking object as child
    public boolean _ischild;

    //for any other use
    public Object _data;
    
    private static Trace trace = Trace.getInstance(AppServerMetricsMetaData.class);
    
    public AppServerMetricsMetaData( 
            String mBeanName, 
            String mBeanNameLocalizableId,
            String attributeName,
            String attributeNameLocalizableId,
            String description,
            String descriptionLocalizableId,
            String[] type,
            String selectedType,
            String groupName,
            String groupNameLocalizableId,
            boolean configured) {
        
        // Every string argument except the type array passes through nullToString, so later
        // equals, compareTo and concatenation on these fields never meet null.
        _mBeanName = nullToString(mBeanName);
        _mBeanNameLocalizableId = nullToString(mBeanNameLocalizableId);
        _attributeName = nullToString(attributeName);
        _attributeNameLocalizableId = nullToString(attributeNameLocalizableId);
        _description = nullToString(description);
        _descriptionLocalizableId = nullToString(descriptionLocalizableId);
        _type = type;
        _selectedType = nullToString(selectedType);
        _groupName = nullToString(groupName);
        _groupNameLocalizableId = nullToString(groupNameLocalizableId);
        _configured = configured;

    }
    
    private String nullToString(String in) {
        // A null input becomes the four-letter text "null", so it sorts and displays as that word.
        if (in==null)
            return new String("null");
        else {
           return in;
        }
    }
    
    public AppServerMetricsMetaData copy() {
         // Only the constructor fields are carried over, and the _type array is shared rather than
         // duplicated; _children, _ischild and _data start at null or false in the copy.
         AppServerMetricsMetaData x = new AppServerMetricsMetaData(
             _mBeanName, 
            _mBeanNameLocalizableId,
            _attributeName,
            _attributeNameLocalizableId,
            _description,
            _descriptionLocalizableId,
            _type,
            _selectedType,
            _groupName,
            _groupNameLocalizableId,
            _configured);

        // Copying _src_index keeps each sorted copy tied to its entry's original index, which the
        // checkbox and select handlers pass back.
        x._src_index = this._src_index;
        return x;
        
    }
    
    public void trace() {
        trace.log(TraceLevel.VERBOSE, "Data: _groupName=" + _groupName + 
                ", _mBeanName=" + _mBeanName + 
                ", _attributeName=" + _attributeName + 
                ", _description=" + _description
        );      
            
    }
}
