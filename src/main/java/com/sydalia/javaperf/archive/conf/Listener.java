package com.sydalia.javaperf.archive.conf;

/**
 * Class Listener: the port the archive agent listens on and the collectors it reads from.
 */
public class Listener implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _listenPort;

    /**
     * keeps track of state for field: _listenPort
     */
    private boolean _has_listenPort;

    private Collectors _collectors;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Listener() {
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

    public void deleteListenPort() {
        this._has_listenPort = false;
    }

    public Collectors getCollectors() {
        return this._collectors;
    }

    public int getListenPort() {
        return this._listenPort;
    }

    public boolean hasListenPort() {
        return this._has_listenPort;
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

    public void setCollectors(final Collectors collectors) {
        java.lang.Object oldCollectors = this._collectors;
        this._collectors = collectors;
        notifyPropertyChangeListeners("collectors", oldCollectors, this._collectors);
    }

    public void setListenPort(final int listenPort) {
        int oldListenPort = this._listenPort;
        this._listenPort = listenPort;
        this._has_listenPort = true;
        notifyPropertyChangeListeners("listenPort", java.lang.Integer.valueOf(oldListenPort), java.lang.Integer.valueOf(this._listenPort));
    }

    public static com.sydalia.javaperf.archive.conf.Listener unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.archive.conf.Listener) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.archive.conf.Listener.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
