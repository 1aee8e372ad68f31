/*
 * Holds one leak record, made of two optional long values (kid, size), two strings (type,
 * allocationSite) and a Stack reference, and moves it to and from XML through Castor's Marshaller,
 * Unmarshaller and Validator. Each setter captures the old value before overwriting it and passes
 * old and new to notifyPropertyChangeListeners. That method forwards to a PropertyChangeSupport
 * created by the first addPropertyChangeListener call, so changes stay silent until then. The long
 * fields pair with boolean has flags because a primitive cannot be null.
 */
package com.sydalia.javaperf.archive.impexp.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class Leak implements Serializable {
    private long _kid;
    /**
     * True only after setKid and false again after deleteKid; the value in _kid itself is never
     * reset.
     */
    private boolean _has_kid;
    private String _type;
    private String _allocationSite;
    private long _size;
    private boolean _has_size;
    private Stack _stack;
    /**
     * Stays null until the first listener is added; notify and remove both test for null before
     * touching it.
     */
    private PropertyChangeSupport propertyChangeSupport;
    
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }
    
    /**
     * After setKid(5) then deleteKid(), hasKid() is false but getKid() still returns 5. The event
     * carries old 5 and new null, so it always fires.
     */
    public void deleteKid() {
        this._has_kid= false;
        this.notifyPropertyChangeListeners("kid", new Long(_kid),null);
    }
    
    public void deleteSize() {
        this._has_size= false;
        this.notifyPropertyChangeListeners("size", new Long(_size),null);
    }
    
    public java.lang.String getAllocationSite() {
        return _allocationSite;
    }
    
    public long getKid() {
        return this._kid;
    }
    
    public long getSize() {
        return this._size;
    }
    
    public Stack getStack() {
        return this._stack;
    }
    
    public java.lang.String getType() {
        return _type;
    }
    
    public boolean hasKid() {
        return this._has_kid;
    }
    
    public boolean hasSize() {
        return this._has_size;
    }
    
    /**
     * Turns a ValidationException into false; any runtime exception still propagates to the
     * caller.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue)
    {
        if (propertyChangeSupport == null)
        {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }
    
    /**
     * Returns false only when no listener was ever added; otherwise it returns true whether or not
     * pcl was actually registered.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    
    public void setAllocationSite(java.lang.String allocationSite) {
        Object oldAllocationSite = this._allocationSite;
        this._allocationSite = allocationSite;
        this.notifyPropertyChangeListeners("allocationSite", oldAllocationSite, this._allocationSite);
    }
    
    public void setKid(long kid) 
    {
        // The old value must be boxed before the assignment or it is lost. PropertyChangeSupport
        // skips events whose old and new values are equal and non-null, so calling setKid(5) twice
        // fires once, though the flag is set both times.
        Object oldKid = new Long(this._kid);
        this._kid = kid;
        this._has_kid = true;
        this.notifyPropertyChangeListeners("kid", oldKid, new Long(this._kid));
    }
    
    public void setSize(long size) {
        Object oldSize = new Long(this._size);
        this._size = size;
        this._has_size = true;
        this.notifyPropertyChangeListeners("size", oldSize, new Long(this._size));
    }
    
    /**
     * Stores the reference passed in as is; a null argument is accepted and reported as the new
     * value.
     */
    public void setStack(Stack stack) {
        Object oldStack = this._stack;
        this._stack = stack;
        this.notifyPropertyChangeListeners("stack", oldStack, this._stack);
    }
    
    public void setType(java.lang.String type) {
        Object oldType = this._type;
        this._type = type;
        this.notifyPropertyChangeListeners("type", oldType, this._type);
    }
    
    /**
     * Castor builds a new Leak from the XML read from reader; the cast is needed because unmarshal
     * returns Object.
     */
    public static com.sydalia.javaperf.archive.impexp.objects.Leak unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.archive.impexp.objects.Leak) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Leak.class, reader);
    }
    
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
    
}
