package com.sydalia.javaperf.xml.objects;

/**
 * Class Jvm: a JVM of a collector and its heat seeker settings.
 */
public class Jvm implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _id;

    private String _host;

    private String _port;

    private String _vendor;

    private HeatSeeker _heatSeeker;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Jvm() {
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

    public HeatSeeker getHeatSeeker() {
        return this._heatSeeker;
    }

    public String getHost() {
        return this._host;
    }

    public String getId() {
        return this._id;
    }

    public String getPort() {
        return this._port;
    }

    public String getVendor() {
        return this._vendor;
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

    public void setHeatSeeker(final HeatSeeker heatSeeker) {
        java.lang.Object oldHeatSeeker = this._heatSeeker;
        this._heatSeeker = heatSeeker;
        notifyPropertyChangeListeners("heatSeeker", oldHeatSeeker, this._heatSeeker);
    }

    public void setHost(final String host) {
        java.lang.Object oldHost = this._host;
        this._host = host;
        notifyPropertyChangeListeners("host", oldHost, this._host);
    }

    public void setId(final String id) {
        java.lang.Object oldId = this._id;
        this._id = id;
        notifyPropertyChangeListeners("id", oldId, this._id);
    }

    public void setPort(final String port) {
        java.lang.Object oldPort = this._port;
        this._port = port;
        notifyPropertyChangeListeners("port", oldPort, this._port);
    }

    public void setVendor(final String vendor) {
        java.lang.Object oldVendor = this._vendor;
        this._vendor = vendor;
        notifyPropertyChangeListeners("vendor", oldVendor, this._vendor);
    }

    public static com.sydalia.javaperf.xml.objects.Jvm unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.xml.objects.Jvm) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.xml.objects.Jvm.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
