/*
 * Holds a configuration tree with four parts: a client type string, optional JavaClasses and
 * AllCallsToMethod objects, and an ordered list of InvocationRelationship entries. Castor's
 * Marshaller and Unmarshaller write it to XML and read it back. Every mutator stores its value
 * first and then reports through notifyPropertyChangeListeners, which does nothing until
 * addPropertyChangeListener has lazily created the PropertyChangeSupport. List mutators always
 * pass null as the old value and the live list as the new one, so each list change fires an event.
 * validate runs a Castor Validator over the object, and isValid turns its outcome into a boolean.
 */
package com.sydalia.javaperf.instrument.conf;

import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class DisableConfig implements java.io.Serializable {
    /**
     * Starts as "CONFIGURATION". The constructor sets the same value again through setClientType,
     * which fires no event because no listener can exist yet.
     */
    private java.lang.String _clientType = "CONFIGURATION";

    private JavaClasses _javaClasses;

    /**
     * Raw list of InvocationRelationship elements. It is created in the constructor and never
     * replaced, so the enumerate and iterate views always work on this same object.
     */
    private java.util.List _invocationRelationshipList;

    private AllCallsToMethod _allCallsToMethod;

    /**
     * Created lazily by addPropertyChangeListener. While it is null, notifications are skipped and
     * removePropertyChangeListener returns false.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    public DisableConfig() {
        super();
        setClientType("CONFIGURATION");
        // Every list method assumes this list is non-null, so it must be created here before any
        // add, get or remove call.
        _invocationRelationshipList = new ArrayList();
    }

    public void addInvocationRelationship(
            InvocationRelationship vInvocationRelationship)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The event carries null as the old value, so PropertyChangeSupport
        // fires it even though the new value is the same list object every time.
        _invocationRelationshipList.add(vInvocationRelationship);
        notifyPropertyChangeListeners
            ("invocationRelationshipList", null, _invocationRelationshipList);
    }

    public void addInvocationRelationship(
            int index,
            InvocationRelationship vInvocationRelationship)
            throws java.lang.IndexOutOfBoundsException {
        // Follows List.add rules: index may range from 0 to the current size inclusive. On a
        // 3-element list, index 3 appends and index 4 throws IndexOutOfBoundsException before any
        // event fires.
        _invocationRelationshipList.add(index, vInvocationRelationship);
        notifyPropertyChangeListeners
            ("invocationRelationshipList", null, _invocationRelationshipList);
    }

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public java.util.Enumeration enumerateInvocationRelationship(){
        // The Enumeration walks the live list rather than a copy, so changing the list while
        // enumerating fails the way its iterator does.
        return Collections.enumeration(_invocationRelationshipList);
    }

    public AllCallsToMethod getAllCallsToMethod(){
        return _allCallsToMethod;
    }

    public java.lang.String getClientType(){
        return _clientType;
    }

    public InvocationRelationship getInvocationRelationship(
            int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _invocationRelationshipList.size()) {
            // For an empty list the message reads "[0..-1]", because size()-1 is printed directly.
            throw new IndexOutOfBoundsException("getInvocationRelationship: Index value '" + index + "' not in range [0.." + (_invocationRelationshipList.size() - 1) + "]");
        }
        return (InvocationRelationship) _invocationRelationshipList.get(index);
    }

    public InvocationRelationship[] getInvocationRelationship(){
        InvocationRelationship[] array = new InvocationRelationship[0];
        // The zero-length argument only supplies the element type; toArray allocates a correctly
        // sized InvocationRelationship array, so callers receive a new array rather than the
        // internal list.
        return (InvocationRelationship[]) _invocationRelationshipList.toArray(array);
    }

    public int getInvocationRelationshipCount(){
        return _invocationRelationshipList.size();
    }

    public JavaClasses getJavaClasses(){
        return _javaClasses;
    }

    public boolean isValid() {
        try {
            // Only a ValidationException becomes false; any other exception propagates to the
            // caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public java.util.Iterator iterateInvocationRelationship(){
        // Removing through this iterator changes the list without firing a property change event.
        return _invocationRelationshipList.iterator();
    }

    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        // PropertyChangeSupport skips the event only when old and new values are equal and
        // non-null. For example, calling setJavaClasses twice with the same instance fires nothing
        // the second time.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllInvocationRelationship(){
        _invocationRelationshipList.clear();
        notifyPropertyChangeListeners
            ("invocationRelationshipList", null, _invocationRelationshipList);
    }

    public boolean removeInvocationRelationship(
            InvocationRelationship vInvocationRelationship){
        // The event fires even when no element matched and removed is false.
        final boolean removed = _invocationRelationshipList.remove(vInvocationRelationship);
        notifyPropertyChangeListeners
            ("invocationRelationshipList", null, _invocationRelationshipList);
        return removed;
    }

    public InvocationRelationship removeInvocationRelationshipAt(
            int index){
        // No bounds check is done here; ArrayList.remove throws IndexOutOfBoundsException for a
        // bad index before any event fires.
        Object obj = _invocationRelationshipList.remove(index);
        notifyPropertyChangeListeners
            ("invocationRelationshipList", null, _invocationRelationshipList);
        return (InvocationRelationship) obj;
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            // Returns false only when no listener was ever added. Otherwise it returns true
            // whether or not pcl was actually registered.
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setAllCallsToMethod(
            final AllCallsToMethod allCallsToMethod){
        // The old value is captured before overwriting so the event can report both values.
        Object oldAllCallsToMethod = _allCallsToMethod;
        this._allCallsToMethod = allCallsToMethod;
        notifyPropertyChangeListeners
            ("allCallsToMethod", oldAllCallsToMethod, this._allCallsToMethod);
    }

    public void setClientType(
            final java.lang.String clientType){
        Object oldClientType = _clientType;
        this._clientType = clientType;
        notifyPropertyChangeListeners
            ("clientType", oldClientType, this._clientType);
    }

    public void setInvocationRelationship(
            int index,
            InvocationRelationship vInvocationRelationship)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _invocationRelationshipList.size()) {
            throw new IndexOutOfBoundsException("setInvocationRelationship: Index value '" + index + "' not in range [0.." + (_invocationRelationshipList.size() - 1) + "]");
        }
        // Replaces in place. Unlike the add(index) form, an index equal to the size is rejected by
        // the check above.
        _invocationRelationshipList.set(index, vInvocationRelationship);
        notifyPropertyChangeListeners
            ("invocationRelationshipList", null, _invocationRelationshipList);
    }

    public void setInvocationRelationship(
            final InvocationRelationship[] vInvocationRelationshipArray){
        //-- copy array
        _invocationRelationshipList.clear();
        // The list is cleared first and then filled element by element. It ends with exactly the
        // array's entries in order, later changes to the caller's array do not affect it, and one
        // event fires after the whole copy.
        for (int i = 0; i < vInvocationRelationshipArray.length; i++) {
            _invocationRelationshipList.add(vInvocationRelationshipArray[i]);
        }
        notifyPropertyChangeListeners
            ("invocationRelationshipList", null, _invocationRelationshipList);
    }

    public void setJavaClasses(
            final JavaClasses javaClasses){
        Object oldJavaClasses = _javaClasses;
        this._javaClasses = javaClasses;
        notifyPropertyChangeListeners
            ("javaClasses", oldJavaClasses, this._javaClasses);
    }

    public static DisableConfig unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a DisableConfig from the reader's XML; the cast assumes Unmarshaller
        // returns that class for the class argument given.
        return (DisableConfig) Unmarshaller.unmarshal(DisableConfig.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // A fresh Validator is used on each call. It throws ValidationException when Castor's
        // checks fail, and isValid relies on that exception.
        validator.validate(this);
    }

}
