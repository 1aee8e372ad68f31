package com.sydalia.javaperf.archive.conf;

/**
 * Class HistoricalData: how the archive agent samples and queues historical data.
 */
public class HistoricalData implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _sampleInterval;

    /**
     * keeps track of state for field: _sampleInterval
     */
    private boolean _has_sampleInterval;

    private int _retryInterval;

    /**
     * keeps track of state for field: _retryInterval
     */
    private boolean _has_retryInterval;

    private int _queueSizeLimit;

    /**
     * keeps track of state for field: _queueSizeLimit
     */
    private boolean _has_queueSizeLimit;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalData() {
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

    public void deleteQueueSizeLimit() {
        this._has_queueSizeLimit = false;
    }

    public void deleteRetryInterval() {
        this._has_retryInterval = false;
    }

    public void deleteSampleInterval() {
        this._has_sampleInterval = false;
    }

    public int getQueueSizeLimit() {
        return this._queueSizeLimit;
    }

    public int getRetryInterval() {
        return this._retryInterval;
    }

    public int getSampleInterval() {
        return this._sampleInterval;
    }

    public boolean hasQueueSizeLimit() {
        return this._has_queueSizeLimit;
    }

    public boolean hasRetryInterval() {
        return this._has_retryInterval;
    }

    public boolean hasSampleInterval() {
        return this._has_sampleInterval;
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

    public void setQueueSizeLimit(final int queueSizeLimit) {
        int oldQueueSizeLimit = this._queueSizeLimit;
        this._queueSizeLimit = queueSizeLimit;
        this._has_queueSizeLimit = true;
        notifyPropertyChangeListeners("queueSizeLimit", java.lang.Integer.valueOf(oldQueueSizeLimit), java.lang.Integer.valueOf(this._queueSizeLimit));
    }

    public void setRetryInterval(final int retryInterval) {
        int oldRetryInterval = this._retryInterval;
        this._retryInterval = retryInterval;
        this._has_retryInterval = true;
        notifyPropertyChangeListeners("retryInterval", java.lang.Integer.valueOf(oldRetryInterval), java.lang.Integer.valueOf(this._retryInterval));
    }

    public void setSampleInterval(final int sampleInterval) {
        int oldSampleInterval = this._sampleInterval;
        this._sampleInterval = sampleInterval;
        this._has_sampleInterval = true;
        notifyPropertyChangeListeners("sampleInterval", java.lang.Integer.valueOf(oldSampleInterval), java.lang.Integer.valueOf(this._sampleInterval));
    }

    public static com.sydalia.javaperf.archive.conf.HistoricalData unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.archive.conf.HistoricalData) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.archive.conf.HistoricalData.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
