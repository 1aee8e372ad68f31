package com.sydalia.javaperf.ui.conf;

/**
 * Class Skeleton: the identifiers marking the skeleton (server) side of a cross-JVM call, the counterpart of Stub.
 */
public class Skeleton implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _startIdentifier;

    private String _endIdentifier;

    private String _identifier;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Skeleton() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public String getEndIdentifier() {
        return this._endIdentifier;
    }

    public String getIdentifier() {
        return this._identifier;
    }

    public String getStartIdentifier() {
        return this._startIdentifier;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(
            final java.lang.String fieldName,
            final java.lang.Object oldValue,
            final java.lang.Object newValue) {
        if (this.propertyChangeSupport == null) {
            return;
        }
        this.propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
        if (this.propertyChangeSupport == null) {
            return false;
        }
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setEndIdentifier(final String endIdentifier) {
        java.lang.Object oldEndIdentifier = this._endIdentifier;
        this._endIdentifier = endIdentifier;
        notifyPropertyChangeListeners("endIdentifier", oldEndIdentifier, this._endIdentifier);
    }

    public void setIdentifier(final String identifier) {
        java.lang.Object oldIdentifier = this._identifier;
        this._identifier = identifier;
        notifyPropertyChangeListeners("identifier", oldIdentifier, this._identifier);
    }

    public void setStartIdentifier(final String startIdentifier) {
        java.lang.Object oldStartIdentifier = this._startIdentifier;
        this._startIdentifier = startIdentifier;
        notifyPropertyChangeListeners("startIdentifier", oldStartIdentifier, this._startIdentifier);
    }

    public static com.sydalia.javaperf.ui.conf.Skeleton unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.ui.conf.Skeleton) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.conf.Skeleton.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
