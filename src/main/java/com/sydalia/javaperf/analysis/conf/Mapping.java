package com.sydalia.javaperf.analysis.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class Mapping.
 */
public class Mapping implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.util.List _invocationTypeList;

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _abbrev
     */
    private java.lang.String _abbrev;

    /**
     * Stays null until a listener is added; before that, setters and list changes fire nothing.
     */
    private PropertyChangeSupport propertyChangeSupport;


    //----------------/
    //- Constructors -/
    //----------------/

    public Mapping() {
        super();
        // The list always exists, while name and abbrev start as null.
        _invocationTypeList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    public void addInvocationType(
            final InvocationType vInvocationType)
    throws java.lang.IndexOutOfBoundsException {
        // Appends without a bounds check; the declared exception is not raised here.
        _invocationTypeList.add(vInvocationType);
        // Event carries null as old and the live list as new, so listeners cannot tell what
        // changed.
        notifyPropertyChangeListeners("invocationTypeList", null, _invocationTypeList);
    }

    /**
     * 
     * 
     * @param index
     * @param vInvocationType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInvocationType(
            final int index,
            final InvocationType vInvocationType)
    throws java.lang.IndexOutOfBoundsException {
        // Allows an index from 0 up to the count; the count itself appends.
        _invocationTypeList.add(index, vInvocationType);
        notifyPropertyChangeListeners("invocationTypeList", null, _invocationTypeList);
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method enumerateInvocationType.
     * 
     * @return an Enumeration over all
     * InvocationType elements
     */
    public java.util.Enumeration enumerateInvocationType(
    ) {
        return java.util.Collections.enumeration(_invocationTypeList);
    }

    /**
     * Returns the value of field 'abbrev'.
     * 
     * @return the value of field 'abbrev'.
     */
    public java.lang.String getAbbrev(
    ) {
        return this._abbrev;
    }

    /**
     * Method getInvocationType.
     * 
     * @param index
     * @return the value of the InvocationType
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public InvocationType getInvocationType(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 ||
                index >= _invocationTypeList.size()) {
            // An empty list gives the range text [0..-1].
            throw new IndexOutOfBoundsException(
                    "getInvocationType: Index value '" + index + "' not in range ["
                    + "0.."
                    + (_invocationTypeList.size() - 1) + "]");
        }

        return (InvocationType) _invocationTypeList.get(index);
    }

    /**
     * Method getInvocationType.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public InvocationType[] getInvocationType(
    ) {
        InvocationType[] array = new InvocationType[0];
        // The result is a fresh array; writing to it does not change the list.
        return (InvocationType[]) this._invocationTypeList.toArray(array);
    }

    /**
     * Method getInvocationTypeCount.
     * 
     * @return the size of this collection
     */
    public int getInvocationTypeCount(
    ) {
        return this._invocationTypeList.size();
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Other exceptions besides ValidationException are not caught.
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
     * Method iterateInvocationType.
     * 
     * @return an Iterator over all
     * InvocationType elements
     */
    public java.util.Iterator iterateInvocationType(
    ) {
        // Iterates the live list; changing the list during iteration can make the iterator fail.
        return _invocationTypeList.iterator();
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

    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) return;
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllInvocationType(
    ) {
        _invocationTypeList.clear();
        // Fires even when nothing was in the list.
        notifyPropertyChangeListeners("invocationTypeList", null, _invocationTypeList);
    }

    /**
     * Method removeInvocationType.
     * 
     * @param vInvocationType
     * @return true if the object was removed from the collection.
     */
    public boolean removeInvocationType(
            final InvocationType vInvocationType) {
        // Uses equals to find a match; an event fires even when nothing was removed.
        boolean removed = _invocationTypeList.remove(vInvocationType);
        notifyPropertyChangeListeners("invocationTypeList", null, _invocationTypeList);
        return removed;
    }

    /**
     * Method removeInvocationTypeAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public InvocationType removeInvocationTypeAt(
            final int index) {
        // A bad index throws before any event is fired.
        java.lang.Object obj = _invocationTypeList.remove(index);
        notifyPropertyChangeListeners("invocationTypeList", null, _invocationTypeList);
        return (InvocationType) obj;
    }

    /**
     * True does not mean pcl was registered.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'abbrev'.
     * 
     * @param abbrev the value of field 'abbrev'.
     */
    public void setAbbrev(
            final java.lang.String abbrev) {
        // Old value is captured first so the event reports the change; equal non-null values fire
        // nothing.
        Object oldAbbrev = this._abbrev;
        this._abbrev = abbrev;
        notifyPropertyChangeListeners("abbrev", oldAbbrev, this._abbrev);
    }

    /**
     * 
     * 
     * @param index
     * @param vInvocationType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInvocationType(
            final int index,
            final InvocationType vInvocationType)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 ||
                index >= _invocationTypeList.size()) {
            // Set only replaces an entry; index must be below the count.
            throw new IndexOutOfBoundsException(
                    "setInvocationType: Index value '" + index + "' not in range ["
                    + "0.."
                    + (_invocationTypeList.size() - 1) + "]");
        }

        _invocationTypeList.set(index, vInvocationType);
        notifyPropertyChangeListeners("invocationTypeList", null, _invocationTypeList);
    }

    /**
     * Clears before reading the array, so a null array leaves the list empty and throws.
     */
    public void setInvocationType(
            final InvocationType[] vInvocationTypeArray) {
        //-- copy array
        _invocationTypeList.clear();

        for (int i = 0; i < vInvocationTypeArray.length; i++) {
            _invocationTypeList.add(vInvocationTypeArray[i]);
        }
        // One event for the whole replacement.
        notifyPropertyChangeListeners("invocationTypeList", null, _invocationTypeList);
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        // Same old and new pattern as setAbbrev.
        Object oldName = this._name;
        this._name = name;
        notifyPropertyChangeListeners("name", oldName, this._name);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Mapping
     */
    public static Mapping unmarshal(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // New instance from XML, or an exception on bad input.
        return (Mapping) Unmarshaller.unmarshal(Mapping.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
