package com.sydalia.javaperf.ui.conf;

/**
 * Class Refresh: whether and how often the recent data view refreshes.
 */
public class Refresh implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _enabled;

    /**
     * keeps track of state for field: _enabled
     */
    private boolean _has_enabled;

    private long _interval;

    /**
     * keeps track of state for field: _interval
     */
    private boolean _has_interval;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Refresh() {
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

    public void deleteEnabled() {
        this._has_enabled = false;
    }

    public void deleteInterval() {
        this._has_interval = false;
    }

    public boolean getEnabled() {
        return this._enabled;
    }

    public long getInterval() {
        return this._interval;
    }

    public boolean hasEnabled() {
        return this._has_enabled;
    }

    public boolean hasInterval() {
        return this._has_interval;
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

    public void setEnabled(final boolean enabled) {
        boolean oldEnabled = this._enabled;
        this._enabled = enabled;
        this._has_enabled = true;
        notifyPropertyChangeListeners("enabled", (oldEnabled ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE), (this._enabled ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE));
    }

    public void setInterval(final long interval) {
        long oldInterval = this._interval;
        this._interval = interval;
        this._has_interval = true;
        notifyPropertyChangeListeners("interval", java.lang.Long.valueOf(oldInterval), java.lang.Long.valueOf(this._interval));
    }

    public static com.sydalia.javaperf.ui.conf.Refresh unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.ui.conf.Refresh) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.conf.Refresh.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
