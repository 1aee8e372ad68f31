package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound XML holder for a class name and an ordered list of Property entries. Mutators
 * notify listeners only after one has been added.
 */
public class ClassInstrumenterConfig implements java.io.Serializable {
    public ClassInstrumenterConfig() {
        // The list is created once and never replaced, so every list operation may dereference it.
        // The class name stays null until it is set.
        _propertyList = new ArrayList();
    }
    //-----------/
    //- Methods -/
    //-----------/
    public void addProperty(final com.sydalia.javaperf.instrument.conf.Property vProperty)
            throws java.lang.IndexOutOfBoundsException {
        _propertyList.add(vProperty);
        // Fires with a null old value and the live list as new. Because the values never compare
        // equal, the event always fires, and it carries the mutable list rather than a copy.
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }
    public void addProperty(final int index,
            final com.sydalia.javaperf.instrument.conf.Property vProperty)
            throws java.lang.IndexOutOfBoundsException {
        // An index equal to size appends. A negative index or one above size throws from List.add
        // before listeners are notified.
        _propertyList.add(index, vProperty);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }
    public void addPropertyChangeListener(final PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
                // Lazy creation means instances without listeners carry no PropertyChangeSupport
                // at all.
                propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    public java.util.Enumeration enumerateProperty()
    {
        // Enumerates the live list. Changing the list at the same time is not guarded.
        return Collections.enumeration(_propertyList);
    }
    /**
     * Returns the value of field 'className'. The field
     * 'className' has the following description: Class name
     * mentioned here
     * 
     * @return the value of field 'ClassName'.
     */
    public java.lang.String getClassName()
    {
        return this._className;
    }
    /**
     * Method getProperty.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the Property at the given index
     */
    public com.sydalia.javaperf.instrument.conf.Property getProperty(
            final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _propertyList.size()) {
                // For an empty list the reported range is "[0..-1]".
                throw new IndexOutOfBoundsException("getProperty: Index value '" + index + "' not in range [0.."
                        + (_propertyList.size() - 1) + "]");
        }
        return (com.sydalia.javaperf.instrument.conf.Property) _propertyList.get(index);
    }
    /**
     * Method getProperty.Returns the contents of the collection
     * in an Array.  <p>Note:  Just in case the collection
     * contents are changing in another thread, we pass a
     * 0-length Array of the correct type into the API call.  This
     * way we <i>know</i> that the Array returned is of exactly
     * the correct length.
     * 
     * @return this collection as an Array
     */
    public com.sydalia.javaperf.instrument.conf.Property[] getProperty()
    {
        com.sydalia.javaperf.instrument.conf.Property[] array = new com.sydalia.javaperf.instrument.conf.Property[0];
        // Passing a zero-length typed array makes toArray return a new array with the exact size
        // and runtime type. An empty list gives an empty array.
        return (com.sydalia.javaperf.instrument.conf.Property[]) _propertyList.toArray(array);
    }
    /**
     * Method getPropertyCount.
     * 
     * @return the size of this collection
     */
    public int getPropertyCount()
    {
        return _propertyList.size();
    }
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException maps to false. Other runtime errors from the validator
        // propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
                return false;
        }
        return true;
    }
    public java.util.Iterator iterateProperty()
    {
        // Removing through this iterator changes the list silently, with no property change event.
        return _propertyList.iterator();
    }
    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue,
            final Object newValue) {
        // Without any listener this returns immediately, so mutators cost only the change itself.
        if (propertyChangeSupport == null) {
                return;
            }
            propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }
    public void removeAllProperty()
    {
        // Notifies even if the list was already empty.
        _propertyList.clear();
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }
    public boolean removeProperty(
            final com.sydalia.javaperf.instrument.conf.Property vProperty) {
        // Removes the first equal element only. Listeners are told of a change even when removed
        // is false.
        boolean removed = _propertyList.remove(vProperty);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
        return removed;
    }
    /**
     * Method removePropertyAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public com.sydalia.javaperf.instrument.conf.Property removePropertyAt(
            final int index) {
        // No explicit bounds check here. List.remove throws on a bad index before any
        // notification.
        java.lang.Object obj = _propertyList.remove(index);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
        return (com.sydalia.javaperf.instrument.conf.Property) obj;
    }
    /**
     * 
     * 
     * @param pcl
     * @return true if the PropertyChangeListener is successfully removed
     */
    public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
                // Returns false only when no listener was ever registered. Otherwise it returns
                // true regardless of whether pcl was there.
                return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    /**
     * Sets the value of field 'className'. The field 'className'
     * has the following description: Class name mentioned here
     * 
     * @param className the value of field 'className'.
     */
    public void setClassName(final java.lang.String className) {
        java.lang.Object oldClassName = this._className;
        this._className = className;
        notifyPropertyChangeListeners("className", oldClassName, _className);
    }
    public void setProperty(final int index,
            final com.sydalia.javaperf.instrument.conf.Property vProperty)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _propertyList.size()) {
                // Replacement is limited to existing positions 0..size-1.
                throw new IndexOutOfBoundsException("setProperty: Index value '" + index + "' not in range [0.."
                        + (_propertyList.size() - 1) + "]");
        }
        _propertyList.set(index, vProperty);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }
    public void setProperty(final com.sydalia.javaperf.instrument.conf.Property[] vPropertyArray) {
        //-- copy array
        _propertyList.clear();
        for (int i = 0; i < vPropertyArray.length; i++) {
                _propertyList.add(vPropertyArray[i]);
        }
        // One event covers the whole replacement.
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }
    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     *         com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig
     */
    public static com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig unmarshal(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig) Unmarshaller.unmarshal(
                com.sydalia.javaperf.instrument.conf.ClassInstrumenterConfig.class, reader);
    }
    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    //-----------/
    //- Members -/
    //-----------/
    /**
     * Class name mentioned here
     */
    private java.lang.String _className;
    /**
     * Field _propertyList.
     */
    private List _propertyList;
    /**
     * Field propertyChangeSupport.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
