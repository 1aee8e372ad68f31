package com.sydalia.javaperf.analysis.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class Screen.
 */
public class Screen implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _model
     */
    private java.lang.String _model;

    /**
     * Field _view
     */
    private java.lang.String _view;

    /**
     * Field _xslName
     */
    private java.lang.String _xslName;

    /**
     * Null until the first listener is added; setters fire nothing before that.
     */
    private PropertyChangeSupport propertyChangeSupport;


    //----------------/
    //- Constructors -/
    //----------------/

    public Screen() {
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
     * Returns the value of field 'model'.
     * 
     * @return the value of field 'model'.
     */
    public java.lang.String getModel(
    ) {
        return this._model;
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

    /**
     * Returns the value of field 'view'.
     * 
     * @return the value of field 'view'.
     */
    public java.lang.String getView(
    ) {
        return this._view;
    }

    /**
     * Returns the value of field 'xslName'.
     * 
     * @return the value of field 'xslName'.
     */
    public java.lang.String getXslName(
    ) {
        return this._xslName;
    }

    /**
     * Maps only ValidationException to false.
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (ValidationException vex) {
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

    /**
     * No-op when no listener was ever added.
     */
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) return;
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    /**
     * False only when no listener was ever added; says nothing about whether pcl was present.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl){
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Sets the value of field 'model'.
     * 
     * @param model the value of field 'model'.
     */
    public void setModel(
            final java.lang.String model) {
        // The prior value is kept so the event reports old and new; an unchanged non-null value
        // fires nothing.
        Object oldModel = this._model;
        this._model = model;
        notifyPropertyChangeListeners("model", oldModel, this._model);
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        Object oldName = this._name;
        this._name = name;
        notifyPropertyChangeListeners("name", oldName, this._name);
    }

    /**
     * Sets the value of field 'view'.
     * 
     * @param view the value of field 'view'.
     */
    public void setView(
            final java.lang.String view) {
        Object oldView = this._view;
        this._view = view;
        notifyPropertyChangeListeners("view", oldView, this._view);
    }

    /**
     * Sets the value of field 'xslName'.
     * 
     * @param xslName the value of field 'xslName'.
     */
    public void setXslName(
            final java.lang.String xslName) {
        // Same old and new handling as the other setters.
        Object oldXslName = this._xslName;
        this._xslName = xslName;
        notifyPropertyChangeListeners("xslName", oldXslName, this._xslName);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return the unmarshaled Screen
     */
    public static Screen unmarshal(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // Returns a new Screen or throws on malformed or invalid XML.
        return (Screen) Unmarshaller.unmarshal(Screen.class, reader);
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
        // Runs Castor's schema checks for this class on every call.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
