package com.sydalia.javaperf.archive.conf;

/**
 * Class ThreadPool: the archive agent's processing thread pool.
 */
public class ThreadPool implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _bufferSize;

    /**
     * keeps track of state for field: _bufferSize
     */
    private boolean _has_bufferSize;

    private int _coreThreadCount;

    /**
     * keeps track of state for field: _coreThreadCount
     */
    private boolean _has_coreThreadCount;

    private int _threadQueueSize;

    /**
     * keeps track of state for field: _threadQueueSize
     */
    private boolean _has_threadQueueSize;

    private int _threadTimeout;

    /**
     * keeps track of state for field: _threadTimeout
     */
    private boolean _has_threadTimeout;

    private int _monitorInterval;

    /**
     * keeps track of state for field: _monitorInterval
     */
    private boolean _has_monitorInterval;

    /**
     * Created by the first addPropertyChangeListener call; until then no change is announced.
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThreadPool() {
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

    public void deleteBufferSize() {
        this._has_bufferSize = false;
    }

    public void deleteCoreThreadCount() {
        this._has_coreThreadCount = false;
    }

    public void deleteMonitorInterval() {
        this._has_monitorInterval = false;
    }

    public void deleteThreadQueueSize() {
        this._has_threadQueueSize = false;
    }

    public void deleteThreadTimeout() {
        this._has_threadTimeout = false;
    }

    public int getBufferSize() {
        return this._bufferSize;
    }

    public int getCoreThreadCount() {
        return this._coreThreadCount;
    }

    public int getMonitorInterval() {
        return this._monitorInterval;
    }

    public int getThreadQueueSize() {
        return this._threadQueueSize;
    }

    public int getThreadTimeout() {
        return this._threadTimeout;
    }

    public boolean hasBufferSize() {
        return this._has_bufferSize;
    }

    public boolean hasCoreThreadCount() {
        return this._has_coreThreadCount;
    }

    public boolean hasMonitorInterval() {
        return this._has_monitorInterval;
    }

    public boolean hasThreadQueueSize() {
        return this._has_threadQueueSize;
    }

    public boolean hasThreadTimeout() {
        return this._has_threadTimeout;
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

    public void setBufferSize(final int bufferSize) {
        int oldBufferSize = this._bufferSize;
        this._bufferSize = bufferSize;
        this._has_bufferSize = true;
        notifyPropertyChangeListeners("bufferSize", java.lang.Integer.valueOf(oldBufferSize), java.lang.Integer.valueOf(this._bufferSize));
    }

    public void setCoreThreadCount(final int coreThreadCount) {
        int oldCoreThreadCount = this._coreThreadCount;
        this._coreThreadCount = coreThreadCount;
        this._has_coreThreadCount = true;
        notifyPropertyChangeListeners("coreThreadCount", java.lang.Integer.valueOf(oldCoreThreadCount), java.lang.Integer.valueOf(this._coreThreadCount));
    }

    public void setMonitorInterval(final int monitorInterval) {
        int oldMonitorInterval = this._monitorInterval;
        this._monitorInterval = monitorInterval;
        this._has_monitorInterval = true;
        notifyPropertyChangeListeners("monitorInterval", java.lang.Integer.valueOf(oldMonitorInterval), java.lang.Integer.valueOf(this._monitorInterval));
    }

    public void setThreadQueueSize(final int threadQueueSize) {
        int oldThreadQueueSize = this._threadQueueSize;
        this._threadQueueSize = threadQueueSize;
        this._has_threadQueueSize = true;
        notifyPropertyChangeListeners("threadQueueSize", java.lang.Integer.valueOf(oldThreadQueueSize), java.lang.Integer.valueOf(this._threadQueueSize));
    }

    public void setThreadTimeout(final int threadTimeout) {
        int oldThreadTimeout = this._threadTimeout;
        this._threadTimeout = threadTimeout;
        this._has_threadTimeout = true;
        notifyPropertyChangeListeners("threadTimeout", java.lang.Integer.valueOf(oldThreadTimeout), java.lang.Integer.valueOf(this._threadTimeout));
    }

    public static com.sydalia.javaperf.archive.conf.ThreadPool unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (com.sydalia.javaperf.archive.conf.ThreadPool) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.archive.conf.ThreadPool.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
