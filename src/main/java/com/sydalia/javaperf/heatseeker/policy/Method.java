package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Method.
 * 
 */
public class Method implements java.io.Serializable {


    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/
    private String _name;

    /**
     * Stays null until a listener is added, so setName fires no event before that.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;

    //----------------/
    // - Constructors -/
    // ----------------/
    public Method() {
        // The name starts as null until setName is called or it is unmarshalled.
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/
    /**
     * 
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        // The support object is created on the first registration and shared by later ones.
        if (propertyChangeSupport == null) {
            propertyChangeSupport =
                    new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     */
    public String getName()
    {
        return this._name;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method notifyPropertyChangeListeners.
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(final String fieldName,
            final Object oldValue, final Object newValue)
    {
        // Without any listener the change is not reported.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue,
                newValue);
    }

    /**
     * 
     * 
     * @param pcl
     * @return boolean
     */
    public boolean removePropertyChangeListener(
            final PropertyChangeListener pcl)
    {
        // False only when no listener was ever added.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name
     * the value of field 'name'.
     */
    public void setName(final String name)
    {
        // The old value is captured first so the event can report the previous name.
        // firePropertyChange sends nothing when the old and new values are equal and non-null.
        final Object oldName = this._name;
        this._name = name;
        notifyPropertyChangeListeners("name", oldName, this._name);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return Method
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public static com.sydalia.javaperf.heatseeker.policy.Method unmarshal(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException
    {
        // Builds a new Method from the XML read from the reader.
        return (com.sydalia.javaperf.heatseeker.policy.Method) Unmarshaller
                .unmarshal(com.sydalia.javaperf.heatseeker.policy.Method.class,
                        reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // Checks this object against its Castor descriptor, for example any constraint on the
        // name.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
