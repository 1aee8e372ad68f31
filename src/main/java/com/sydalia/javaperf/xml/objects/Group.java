/*
 * Holds a name and a level, both as strings, in a bean that Castor can marshal to XML and
 * unmarshal back. Both fields start as the empty string, and the constructor sets them to "" again
 * through the setters. Setters report changes to PropertyChangeListeners through a support object
 * that is created on the first listener registration. isValid returns the outcome of validate as a
 * boolean instead of throwing.
 */
package com.sydalia.javaperf.xml.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class Group implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private java.lang.String _name = "";

    private java.lang.String _level = "";

    // ----------------/
    // - Constructors -/
    // ----------------/

    public Group()
    {
        // No listener can exist during construction, so these calls fire nothing and only store ""
        // again. Later setter calls may still store null.
        setName("");
        setLevel("");
    }

    // -----------/
    // - Methods -/
    // -----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        // The support object is created lazily here. Without this step,
        // notifyPropertyChangeListeners has nothing to fire through.
        if (propertyChangeSupport == null)
        {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Returns the value of field 'level'.
     * 
     * @return the value of field 'level'.
     */
    public java.lang.String getLevel()
    {
        return this._level;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try
        {
            // Any ValidationException from validate becomes false; other exceptions still
            // propagate.
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
                    org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldObject,
                    java.lang.Object newObject)
    {
        // Before any listener is added, changes to name or level are not reported.
        if (propertyChangeSupport == null)
        {
            return;
        }
        // Equal non-null old and new values produce no event, so setLevel with the current level
        // is silent.
        propertyChangeSupport.firePropertyChange(fieldName, oldObject, newObject);
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl)
    {
        if (propertyChangeSupport == null)
        {
            // False means listeners were never enabled, not that pcl was missing.
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'level'.
     * 
     * @param level
     *            the value of field 'level'.
     */
    public void setLevel(java.lang.String level)
    {
        // The previous level is kept so listeners receive the old and new values.
        java.lang.Object oldValue = this._level;
        this._level = level;
        this.notifyPropertyChangeListeners("level", oldValue, this._level);
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name
     *            the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        java.lang.Object oldValue = this._name;
        this._name = name;
        this.notifyPropertyChangeListeners("name", oldValue, this._name);
    }

    public static Group unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
                    org.exolab.castor.xml.ValidationException
    {
        // The object that Castor unmarshals from the reader is cast to Group.
        return (Group) Unmarshaller.unmarshal(Group.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    private java.beans.PropertyChangeSupport propertyChangeSupport;
}
