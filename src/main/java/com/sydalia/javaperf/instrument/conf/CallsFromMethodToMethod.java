package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound XML holder for a list of InvocationRelationship entries plus a client type and
 * logger config. Every mutator fires a PropertyChangeEvent, but only after a listener has been
 * registered.
 */
public class CallsFromMethodToMethod implements java.io.Serializable {
    public CallsFromMethodToMethod() {
        // This goes through the setter, so it re-assigns the field's own default of
        // "CONFIGURATION". No event fires here because no listener can exist yet during
        // construction.
        setClientType("CONFIGURATION");
        // The list is created here and never reassigned, so every list method can assume it is
        // non-null.
        _invocationRelationshipList = new ArrayList();
    }
    //-----------/
    //- Methods -/
    //-----------/
    public void addInvocationRelationship(
            final com.sydalia.javaperf.instrument.conf.InvocationRelationship vInvocationRelationship)
            throws java.lang.IndexOutOfBoundsException {
        _invocationRelationshipList.add(vInvocationRelationship);
        // The old value is passed as null and the new value is the live list itself.
        // PropertyChangeSupport skips an event only when old and new are equal and non-null, so
        // this event always fires. Listeners receive the mutable list, not a snapshot.
        notifyPropertyChangeListeners("invocationRelationshipList", null, _invocationRelationshipList);
    }
    public void addInvocationRelationship(final int index,
            final com.sydalia.javaperf.instrument.conf.InvocationRelationship vInvocationRelationship)
            throws java.lang.IndexOutOfBoundsException {
        // List.add(index, e) accepts index == size (append) but rejects negative values or values
        // above size. In that case it throws before any event is fired.
        _invocationRelationshipList.add(index, vInvocationRelationship);
        notifyPropertyChangeListeners("invocationRelationshipList", null, _invocationRelationshipList);
    }
    public void addPropertyChangeListener(final PropertyChangeListener pcl) {
        // The support object is created lazily. Until the first listener is added,
        // notifyPropertyChangeListeners returns without doing anything.
        if (propertyChangeSupport == null) {
                propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    public java.util.Enumeration enumerateInvocationRelationship()
    {
        // The enumeration reads the live list. Changing the list while enumerating is not guarded
        // here.
        return Collections.enumeration(_invocationRelationshipList);
    }
    /**
     * Returns the value of field 'clientType'.
     * 
     * @return the value of field 'ClientType'.
     */
    public java.lang.String getClientType()
    {
        return this._clientType;
    }
    /**
     * Method getInvocationRelationship.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the InvocationRelationship at the given
     * index
     */
    public com.sydalia.javaperf.instrument.conf.InvocationRelationship getInvocationRelationship(
            final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _invocationRelationshipList.size()) {
                // For an empty list the message reads "[0..-1]", because size()-1 is -1.
                throw new IndexOutOfBoundsException("getInvocationRelationship: Index value '" + index
                        + "' not in range [0.." + (_invocationRelationshipList.size() - 1) + "]");
        }
        return (com.sydalia.javaperf.instrument.conf.InvocationRelationship) _invocationRelationshipList
                .get(index);
    }
    /**
     * Method getInvocationRelationship.Returns the contents of
     * the collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public com.sydalia.javaperf.instrument.conf.InvocationRelationship[] getInvocationRelationship() {
        // A zero-length array lets toArray allocate a new array of the right runtime type and
        // exact size. With an empty list the result is an empty array, never null.
        com.sydalia.javaperf.instrument.conf.InvocationRelationship[] array = new com.sydalia.javaperf.instrument.conf.InvocationRelationship[0];
        return (com.sydalia.javaperf.instrument.conf.InvocationRelationship[]) _invocationRelationshipList
                .toArray(array);
    }
    /**
     * Method getInvocationRelationshipCount.
     * 
     * @return the size of this collection
     */
    public int getInvocationRelationshipCount() {
        return _invocationRelationshipList.size();
    }
    /**
     * Returns the value of field 'LoggerConfig'.
     * 
     * @return the value of field 'LoggerConfig'.
     */
    public com.sydalia.javaperf.instrument.conf.LoggerConfig getLoggerConfig() {
        return this._loggerConfig;
    }
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Turns a schema validation failure into false. Other runtime exceptions from validate
        // still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
                return false;
        }
        return true;
    }
    public java.util.Iterator iterateInvocationRelationship()
    {
        // The iterator is backed by the live list. Calling remove on it changes the list without
        // firing a property change event.
        return _invocationRelationshipList.iterator();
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
        // With no listener ever added, notification is a no-op. This is also the case for objects
        // created by the constructor or by unmarshalling without a listener.
        if (propertyChangeSupport == null) {
                return;
            }
            propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }
    public void removeAllInvocationRelationship()
    {
        // Fires even when the list was already empty.
        _invocationRelationshipList.clear();
        notifyPropertyChangeListeners("invocationRelationshipList", null, _invocationRelationshipList);
    }
    public boolean removeInvocationRelationship(
            final com.sydalia.javaperf.instrument.conf.InvocationRelationship vInvocationRelationship) {
        // Removes the first element equal to the argument. An event fires even if nothing was
        // removed.
        boolean removed = _invocationRelationshipList.remove(vInvocationRelationship);
        notifyPropertyChangeListeners("invocationRelationshipList", null, _invocationRelationshipList);
        return removed;
    }
    /**
     * Method removeInvocationRelationshipAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public com.sydalia.javaperf.instrument.conf.InvocationRelationship removeInvocationRelationshipAt(
            final int index) {
        // There is no explicit bounds check here, unlike the get and set methods. An invalid index
        // makes List.remove throw before any event fires.
        java.lang.Object obj = _invocationRelationshipList.remove(index);
        notifyPropertyChangeListeners("invocationRelationshipList", null, _invocationRelationshipList);
        return (com.sydalia.javaperf.instrument.conf.InvocationRelationship) obj;
    }
    /**
     * 
     * 
     * @param pcl
     * @return true if the PropertyChangeListener is successfully removed
     */
    public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
                // Returns false only when no listener was ever added. Otherwise it returns true,
                // even if pcl was not registered.
                return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    /**
     * Sets the value of field 'clientType'.
     * 
     * @param clientType the value of field 'clientType'.
     */
    public void setClientType(final java.lang.String clientType) {
        java.lang.Object oldClientType = this._clientType;
        this._clientType = clientType;
        notifyPropertyChangeListeners("clientType", oldClientType, _clientType);
    }
    public void setInvocationRelationship(final int index,
            final com.sydalia.javaperf.instrument.conf.InvocationRelationship vInvocationRelationship)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _invocationRelationshipList.size()) {
                // Only existing slots 0..size-1 can be replaced. Appending must go through
                // addInvocationRelationship.
                throw new IndexOutOfBoundsException("setInvocationRelationship: Index value '" + index
                        + "' not in range [0.." + (_invocationRelationshipList.size() - 1) + "]");
        }
        _invocationRelationshipList.set(index, vInvocationRelationship);
        notifyPropertyChangeListeners("invocationRelationshipList", null, _invocationRelationshipList);
    }
    public void setInvocationRelationship(
            final com.sydalia.javaperf.instrument.conf.InvocationRelationship[] vInvocationRelationshipArray) {
        //-- copy array
        _invocationRelationshipList.clear();
        for (int i = 0; i < vInvocationRelationshipArray.length; i++) {
                _invocationRelationshipList.add(vInvocationRelationshipArray[i]);
        }
        // One event is fired for the whole replacement, not one per element.
        notifyPropertyChangeListeners("invocationRelationshipList", null, _invocationRelationshipList);
    }
    /**
     * Sets the value of field 'LoggerConfig'.
     * 
     * @param loggerConfig the value of field 'LoggerConfig'.
     */
    public void setLoggerConfig(final com.sydalia.javaperf.instrument.conf.LoggerConfig loggerConfig) {
        java.lang.Object oldLoggerConfig = this._loggerConfig;
        this._loggerConfig = loggerConfig;
        notifyPropertyChangeListeners("loggerConfig", oldLoggerConfig, _loggerConfig);
    }
    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled
     *         com.sydalia.javaperf.instrument.conf.CallsFromMethodToMethod
     */
    public static com.sydalia.javaperf.instrument.conf.CallsFromMethodToMethod unmarshal(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.instrument.conf.CallsFromMethodToMethod) Unmarshaller
                .unmarshal(com.sydalia.javaperf.instrument.conf.CallsFromMethodToMethod.class, reader);
    }
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call. Validation rules come from Castor's descriptors
        // for this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    //-----------/
    //- Members -/
    //-----------/
    /**
     * Field _clientType.
     */
    private java.lang.String _clientType = "CONFIGURATION";
    /**
     * Field _loggerConfig.
     */
    private com.sydalia.javaperf.instrument.conf.LoggerConfig _loggerConfig;
    /**
     * Field _invocationRelationshipList.
     */
    private List _invocationRelationshipList;
    /**
     * Field propertyChangeSupport.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
