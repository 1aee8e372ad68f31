/*
 * Holds one named invocation type as a JavaBean that Castor can read from and write to XML.
 * setName stores the value and reports the old and new values to registered listeners. marshal,
 * unmarshal and validate hand the whole object to Castor's Marshaller, Unmarshaller and Validator.
 * The listener support is created only when the first listener is added, so changes made before
 * that notify no one.
 */
package com.sydalia.javaperf.analysis.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class InvocationType.
 */
public class InvocationType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Stays null until addPropertyChangeListener first runs, so notify and remove both check for
     * null before using it.
     */
    private PropertyChangeSupport propertyChangeSupport;


    //----------------/
    //- Constructors -/
    //----------------/

    public InvocationType() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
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

    public boolean isValid(
    ) {
        try {
            validate();
        } catch (ValidationException vex) {
            // Any validation failure becomes false, and the exception's details are discarded.
            return false;
        }
        return true;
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
        // If no listener was ever added, the change is dropped without notice.
        if (propertyChangeSupport == null) return;
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if (propertyChangeSupport == null) {
            // False means no listener was ever added; true does not prove that pcl was registered,
            // since PropertyChangeSupport ignores listeners it does not hold.
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        // The old value is captured before assignment so listeners get both values;
        // PropertyChangeSupport fires nothing when they are equal and non-null, so setting "a"
        // twice notifies only once.
        Object oldName = this._name;
        this._name = name;
        notifyPropertyChangeListeners("name", oldName, this._name);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled InvocationType
     */
    public static InvocationType unmarshal(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        return (InvocationType) Unmarshaller.unmarshal(
                InvocationType.class, reader);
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
