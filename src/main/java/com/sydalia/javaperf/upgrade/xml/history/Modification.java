/*
 * Holds one upgrade history record and converts it to and from XML through Castor's Marshaller,
 * Unmarshaller and Validator. The record has a timestamp, an installation type, JVM and database
 * identifiers, build numbers before and after, a success flag and free-text details. Every setter
 * stores the value and then reports the change to listeners registered through
 * addPropertyChangeListener; until one is added, notifyPropertyChangeListeners returns without
 * doing anything. The three primitive fields cannot be null, so each carries a _has_ flag that its
 * setter raises and its delete method clears, which lets callers tell an unset value from zero or
 * false.
 */
package com.sydalia.javaperf.upgrade.xml.history;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.types.Date;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class Modification implements java.io.Serializable {
    private Date _timestamp;
    private java.lang.String _installationType;
    private java.lang.String _jvmId;
    private java.lang.String _dbInstance;
    /**
     * The getter returns this value whatever the flag says; after deletePreUpgradeBuildNumber it
     * still returns the last stored number, so check hasPreUpgradeBuildNumber first.
     */
    private long _preUpgradeBuildNumber;
    private boolean _has_preUpgradeBuildNumber;
    private long _postUpgradeBuildNumber;
    private boolean _has_postUpgradeBuildNumber;
    private boolean _success;
    private boolean _has_success;
    private java.lang.String _details;
    /**
     * Created lazily by the first addPropertyChangeListener and then used by every notification on
     * this object.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public Modification() {
        super();
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void deletePostUpgradeBuildNumber() {
        this._has_postUpgradeBuildNumber= false;
        // Only the flag is cleared and the stored number stays; listeners get that number as the
        // old value and null as the new one, so the event always fires.
        notifyPropertyChangeListeners("postUpgradeBuildNumber", new Long(_postUpgradeBuildNumber), null);
    }

    public void deletePreUpgradeBuildNumber() {
        this._has_preUpgradeBuildNumber= false;
        notifyPropertyChangeListeners("preUpgradeBuildNumber", new Long(_preUpgradeBuildNumber), null);
    }

    public void deleteSuccess() {
        this._has_success= false;
        notifyPropertyChangeListeners("success", (this._success)? Boolean.TRUE : Boolean.FALSE, null);
    }

    public java.lang.String getDbInstance() {
        return this._dbInstance;
    }

    public java.lang.String getDetails() {
        return this._details;
    }

    public java.lang.String getInstallationType() {
        return this._installationType;
    }

    public java.lang.String getJvmId() {
        return this._jvmId;
    }

    public long getPostUpgradeBuildNumber() {
        return this._postUpgradeBuildNumber;
    }

    public long getPreUpgradeBuildNumber() {
        return this._preUpgradeBuildNumber;
    }

    public boolean getSuccess() {
        return this._success;
    }

    public Date getTimestamp() {
        return this._timestamp;
    }

    public boolean hasPostUpgradeBuildNumber() {
        return this._has_postUpgradeBuildNumber;
    }

    public boolean hasPreUpgradeBuildNumber() {
        return this._has_preUpgradeBuildNumber;
    }

    public boolean hasSuccess() {
        return this._has_success;
    }

    /**
     * Returns the same value as getSuccess, and neither accessor consults hasSuccess.
     */
    public boolean isSuccess() {
        return this._success;
    }

    /**
     * Runs validate and turns a ValidationException into false; any other exception thrown while
     * validating still reaches the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Marshalling goes through Castor's static Marshaller, so the element and field mapping come
     * from Castor's descriptor for this class rather than from code here.
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * PropertyChangeSupport skips the event when old and new values are equal and non-null. For
     * example, setting a fresh object's pre-upgrade build number to 0 raises the flag but fires
     * nothing, because the old boxed value is also 0.
     */
    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }

        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    /**
     * Returns true whenever listener support exists, even if pcl itself was never registered;
     * false only means no listener was ever added.
     */
    public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            return false;
        }

        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setDbInstance(java.lang.String dbInstance) {
        java.lang.Object oldDbInstance = this._dbInstance;
        this._dbInstance = dbInstance;
        notifyPropertyChangeListeners("dbInstance", oldDbInstance, this._dbInstance);
    }

    public void setDetails(java.lang.String details) {
        java.lang.Object oldDetails = this._details;
        this._details = details;
        notifyPropertyChangeListeners("details", oldDetails, this._details);
    }

    public void setInstallationType(java.lang.String installationType) {
        java.lang.Object oldInstallationType = this._installationType;
        this._installationType = installationType;
        notifyPropertyChangeListeners("installationType", oldInstallationType, this._installationType);
    }

    public void setJvmId(java.lang.String jvmId) {
        java.lang.Object oldJvmId = this._jvmId;
        this._jvmId = jvmId;
        notifyPropertyChangeListeners("jvmId", oldJvmId, this._jvmId);
    }

    public void setPostUpgradeBuildNumber(long postUpgradeBuildNumber) {
        java.lang.Object oldPostUpgradeBuildNumber = new Long(this._postUpgradeBuildNumber);
        this._postUpgradeBuildNumber = postUpgradeBuildNumber;
        this._has_postUpgradeBuildNumber = true;
        notifyPropertyChangeListeners("postUpgradeBuildNumber", oldPostUpgradeBuildNumber, new Long(this._postUpgradeBuildNumber));
    }

    public void setPreUpgradeBuildNumber(long preUpgradeBuildNumber) {
        java.lang.Object oldPreUpgradeBuildNumber = new Long(this._preUpgradeBuildNumber);
        this._preUpgradeBuildNumber = preUpgradeBuildNumber;
        this._has_preUpgradeBuildNumber = true;
        notifyPropertyChangeListeners("preUpgradeBuildNumber", oldPreUpgradeBuildNumber, new Long(this._preUpgradeBuildNumber));
    }

    public void setSuccess(boolean success) {
        // Booleans are boxed to the shared constants so PropertyChangeSupport can compare them:
        // changing false to true fires, and setting true a second time fires nothing.
        java.lang.Object oldSuccess = (this._success)? Boolean.TRUE : Boolean.FALSE;
        this._success = success;
        this._has_success = true;
        notifyPropertyChangeListeners("success", oldSuccess, (this._success)? Boolean.TRUE : Boolean.FALSE);
    }

    public void setTimestamp(Date timestamp) {
        java.lang.Object oldTimestamp = this._timestamp;
        this._timestamp = timestamp;
        notifyPropertyChangeListeners("timestamp", oldTimestamp, this._timestamp);
    }

    /**
     * Returns a new instance read from reader; the cast relies on Castor building an object of the
     * requested class.
     */
    public static Modification unmarshal(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (Modification) Unmarshaller.unmarshal(Modification.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
