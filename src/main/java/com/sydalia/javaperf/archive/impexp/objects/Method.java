/*
 * Holds a method record, made of two strings (name, classname) and an optional long updatetime,
 * with Castor XML marshalling and validation and JavaBeans change events. The strings mark absence
 * with null, while updatetime, being a primitive, uses a separate has flag that setUpdatetime
 * raises and deleteUpdatetime lowers. Each setter passes old and new values to
 * notifyPropertyChangeListeners. That method is a no-op until addPropertyChangeListener has lazily
 * created the PropertyChangeSupport.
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

public class Method implements Serializable {
    private String _name;
    private String _classname;
    private long _updatetime;
    private boolean _has_updatetime;
    /**
     * Null until the first addPropertyChangeListener call.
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
     * After setUpdatetime(7) then deleteUpdatetime(), hasUpdatetime() is false but getUpdatetime()
     * still returns 7. The event's new value is null, so it always fires.
     */
    public void deleteUpdatetime() {
        this._has_updatetime= false;
        this.notifyPropertyChangeListeners("updatetime", new Long(_updatetime),null);
    }
    
    public java.lang.String getClassname() {
        return _classname;
    }
    
    public java.lang.String getName() {
        return _name;
    }
    
    public long getUpdatetime() {
        return this._updatetime;
    }
    
    public boolean hasUpdatetime() {
        return this._has_updatetime;
    }
    
    /**
     * Turns a ValidationException into false; runtime exceptions still propagate.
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
     * Returns false only when no listener was ever added, not when pcl was simply unknown.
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
    
    /**
     * Setting the same non-null classname twice fires once, because PropertyChangeSupport skips
     * equal non-null pairs; null to null still fires.
     */
    public void setClassname(java.lang.String classname) {
        Object oldClassname = this._classname;
        this._classname = classname;
        this.notifyPropertyChangeListeners("classname", oldClassname, this._classname);
    }
    
    public void setName(java.lang.String name) {
        Object oldName = this._name;
        this._name = name;
        this.notifyPropertyChangeListeners("name", oldName, this._name);
    }
    
    /**
     * The old value is boxed before the assignment. setUpdatetime(0) on a new object fires
     * nothing, since Long 0 equals Long 0, yet hasUpdatetime() turns true.
     */
    public void setUpdatetime(long updatetime) {
        Object oldUpdatetime = new Long(this._updatetime);
        this._updatetime = updatetime;
        this._has_updatetime = true;
        this.notifyPropertyChangeListeners("updatetime", oldUpdatetime, new Long(this._updatetime));
    }
    
    /**
     * Castor builds a new Method from the XML in reader and the cast narrows the returned Object.
     */
    public static com.sydalia.javaperf.archive.impexp.objects.Method unmarshal(java.io.Reader reader) throws MarshalException, ValidationException {
        return (com.sydalia.javaperf.archive.impexp.objects.Method) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Method.class, reader);
    }
    
    /**
     * A new Validator is created per call; problems surface as ValidationException.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
    
}
