package com.sydalia.javaperf.analysis.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class InvocationGroupMapping.
 */
public class InvocationGroupMapping implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _mappingList;

    /**
     * Field _defaultMapping
     */
    private java.lang.String _defaultMapping;

    /**
     * Stays null until the first listener is added, so changes made before that fire no events.
     */
    private PropertyChangeSupport propertyChangeSupport;


    //----------------/
    //- Constructors -/
    //----------------/

    public InvocationGroupMapping() {
        super();
        // Only the list starts filled in; defaultMapping stays null until it is set or
        // unmarshalled.
        _mappingList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    public void addMapping(
            final Mapping vMapping)
    throws java.lang.IndexOutOfBoundsException {
        _mappingList.add(vMapping);
        // Listeners get null as the old value and the live list as the new value, so they cannot
        // compare before and after.
        notifyPropertyChangeListeners("mappingList", null, _mappingList);
    }

    /**
     * 
     * 
     * @param index
     * @param vMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMapping(
            final int index,
            final Mapping vMapping)
    throws java.lang.IndexOutOfBoundsException {
        // Inserting at index equal to the count appends; an index outside 0 to count throws from
        // the list.
        _mappingList.add(index, vMapping);
        notifyPropertyChangeListeners("mappingList", null, _mappingList);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method enumerateMapping.
     * 
     * @return an Enumeration over all Mapping
     * elements
     */
    public java.util.Enumeration enumerateMapping(
    ) {
        return java.util.Collections.enumeration(_mappingList);
    }

    /**
     * Returns the value of field 'defaultMapping'.
     * 
     * @return the value of field 'defaultMapping'.
     */
    public java.lang.String getDefaultMapping(
    ) {
        return this._defaultMapping;
    }

    /**
     * Method getMapping.
     * 
     * @param index
     * @return the value of the Mapping at the
     * given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public Mapping getMapping(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 ||
                index >= _mappingList.size()) {
            // On an empty list the message range reads [0..-1].
            throw new IndexOutOfBoundsException(
                    "getMapping: Index value '" + index + "' not in range ["
                    + "0.."
                    + (_mappingList.size() - 1) + "]");
        }

        return (Mapping) _mappingList.get(index);
    }

    /**
     * Method getMapping.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public Mapping[] getMapping(
    ) {
        Mapping[] array = new Mapping[0];
        // The zero-length array is only a type hint; toArray returns a new array sized to the
        // list.
        return (Mapping[]) this._mappingList.toArray(array);
    }

    /**
     * Method getMappingCount.
     * 
     * @return the size of this collection
     */
    public int getMappingCount(
    ) {
        return this._mappingList.size();
    }

    /**
     * Only ValidationException is mapped to false; other failures still propagate.
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateMapping.
     * 
     * @return an Iterator over all Mapping
     * elements
     */
    public java.util.Iterator iterateMapping(
    ) {
        // Returns an iterator over the live list, not a copy.
        return _mappingList.iterator();
    }

    public void marshal(
            final java.io.Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Without a registered listener nothing is fired.
     */
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) return;
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllMapping(
    ) {
        _mappingList.clear();
        // Fires even if the list was already empty.
        notifyPropertyChangeListeners("mappingList", null, _mappingList);
    }

    /**
     * Method removeMapping.
     * 
     * @param vMapping
     * @return true if the object was removed from the collection.
     */
    public boolean removeMapping(
            final Mapping vMapping) {
        // Matching uses equals; an event fires even when nothing was removed.
        boolean removed = _mappingList.remove(vMapping);
        notifyPropertyChangeListeners("mappingList", null, _mappingList);
        return removed;
    }

    /**
     * Method removeMappingAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Mapping removeMappingAt(
            final int index) {
        // An index out of range throws from the list, before any event is fired.
        java.lang.Object obj = _mappingList.remove(index);
        notifyPropertyChangeListeners("mappingList", null, _mappingList);
        return (Mapping) obj;
    }

    /**
     * True means a listener support exists, not that pcl was found.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'defaultMapping'.
     * 
     * @param defaultMapping the value of field 'defaultMapping'.
     */
    public void setDefaultMapping(
            final java.lang.String defaultMapping) {
        // The old value is kept before assigning, so the event carries both the old and the new
        // value.
        Object oldDefaultMapping = this._defaultMapping;
        this._defaultMapping = defaultMapping;
        notifyPropertyChangeListeners("defaultMapping", oldDefaultMapping, this._defaultMapping);
    }

    /**
     * 
     * 
     * @param index
     * @param vMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMapping(
            final int index,
            final Mapping vMapping)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 ||
                index >= _mappingList.size()) {
            // Here the index must name an existing entry; an index equal to the count is rejected.
            throw new IndexOutOfBoundsException(
                    "setMapping: Index value '" + index + "' not in range ["
                    + "0.."
                    + (_mappingList.size() - 1) + "]");
        }

        _mappingList.set(index, vMapping);
        notifyPropertyChangeListeners("mappingList", null, _mappingList);
    }

    /**
     * The old entries are cleared before the array is read, so a null array empties the list and
     * then throws.
     */
    public void setMapping(
            final Mapping[] vMappingArray) {
        //-- copy array
        _mappingList.clear();

        for (int i = 0; i < vMappingArray.length; i++) {
            _mappingList.add(vMappingArray[i]);
        }
        // One event covers the whole replacement.
        notifyPropertyChangeListeners("mappingList", null, _mappingList);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled InvocationGroupMapping
     */
    public static InvocationGroupMapping unmarshal(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // Returns a new instance; bad XML throws instead of returning null.
        return (InvocationGroupMapping) Unmarshaller.unmarshal(
                InvocationGroupMapping.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws ValidationException {
        // Checks this object against the schema rules Castor holds for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
