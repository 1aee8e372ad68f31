/*
 * Wraps a single name string that Castor maps to and from XML. setName reports each change to
 * listeners once addPropertyChangeListener has created the shared PropertyChangeSupport.
 */
package com.sydalia.javaperf.xml.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class Plugin implements Serializable {
    /**
     * Starts as the empty string rather than null.
     */
    private String _name = "";
    private PropertyChangeSupport propertyChangeSupport;

    public Plugin() {
        super();
        // No listener can exist yet, so this reassignment of the same empty string fires no event.
        setName("");
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public String getName() {
        return _name;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
        // Returns false only when no listener was ever added.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setName(String name) {
        Object oldName = _name;
        _name = name;
        // Fires only when old and new differ: setName("a") twice gives one event. Null is accepted
        // and fires when replacing a non-null name.
        notifyPropertyChangeListeners("name", oldName, _name);
    }

    public static Plugin unmarshal(Reader reader) throws MarshalException, ValidationException {
        // Static factory that reads a Plugin from XML text.
        return (Plugin) Unmarshaller.unmarshal(com.sydalia.javaperf.xml.objects.Plugin.class, reader);
    }

    public void validate() throws ValidationException {
        // A fresh Validator checks this object on every call; isValid reuses this method.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
