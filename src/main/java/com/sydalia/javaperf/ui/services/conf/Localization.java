/*
 * Holds two strings, a language and a properties value, as a bean that tells registered
 * PropertyChangeListeners about each setter call, and can be written to or read from XML through
 * Castor's Marshaller and Unmarshaller. Listener support is created on the first
 * addPropertyChangeListener call, so changes made before then reach nobody. validate checks the
 * object with Castor's Validator, and isValid reports the outcome as a boolean.
 */
package com.sydalia.javaperf.ui.services.conf;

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

public class Localization implements Serializable {
    private String _language;
    private String _properties;
    /**
     * Stays null until the first listener is added; notifyPropertyChangeListeners and
     * removePropertyChangeListener both test for that null.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public Localization() {
        super();
    }

    public void addPropertyChangeListener(final PropertyChangeListener pcL) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcL);
    }

    public String getLanguage() {
        return _language;
    }

    public String getProperties() {
        return _properties;
    }

    /**
     * Turns a ValidationException from validate into false, so callers can test without catching;
     * other runtime exceptions still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue,
            final Object newValue) {
        // If no listener was ever added there is no support object, so the change is dropped
        // silently.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    /**
     * Returns false only when no listener was ever added; otherwise true, even if pcL was never
     * registered.
     */
    public boolean removePropertyChangeListener(final PropertyChangeListener pcL) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcL);
        return true;
    }

    public void setLanguage(final String language) {
        // The old value is captured before the assignment so the event carries both values;
        // PropertyChangeSupport sends nothing when old and new are equal and non-null, for example
        // setting "en" over "en".
        final Object oldLanguage = _language;
        _language = language;
        notifyPropertyChangeListeners("language", oldLanguage, _language);
    }

    public void setProperties(final String properties) {
        final Object oldProperties = _properties;
        _properties = properties;
        notifyPropertyChangeListeners("properties", oldProperties, _properties);
    }

    /**
     * Metric-style reader: Localization.class tells the Unmarshaller which type to build, which is
     * why the cast holds.
     */
    public static Localization unmarshal(final Reader reader) throws MarshalException, ValidationException {
        return (Localization) Unmarshaller.unmarshal(Localization.class, reader);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
