/*
 * Holds the tuning values for a sampling mode: an enable flag, several second and millisecond
 * durations, method thresholds and filter limits, each paired with a presence flag. Setters record
 * the old boxed value, store the new one, mark it present and notify listeners. Delete methods
 * only clear the presence flag and report null as the new value. Getters never look at the
 * presence flags, so callers must check the has methods to tell a default 0 or false from a value
 * that was set. Castor maps the object to and from XML.
 */
package com.sydalia.javaperf.xml.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class LearnMode implements Serializable {
    /**
     * Every value field has a matching _has_ flag. On a fresh object all values read false or 0
     * and every has method returns false.
     */
    private boolean _isEnabled;
    private boolean _has_isEnabled;
    private long _samplingIntervalMS;
    private boolean _has_samplingIntervalMS;
    private long _samplingDurationSec;
    private boolean _has_samplingDurationSec;
    private long _restDurationSec;
    private boolean _has_restDurationSec;
    private long _startUpDelaySec;
    private boolean _has_startUpDelaySec;
    private long _methodMinSamplesCount;
    private boolean _has_methodMinSamplesCount;
    /**
     * Boxed with new Double for events. Double.equals treats 0.0 and -0.0 as different and NaN as
     * equal to NaN, so setting -0.0 over 0.0 fires an event while setting NaN twice fires only
     * once.
     */
    private double _methodMinPercent;
    private boolean _has_methodMinPercent;
    private long _topNMethods;
    private boolean _has_topNMethods;
    private long _oipFilterMinInvocationsCount;
    private boolean _has_oipFilterMinInvocationsCount;
    private long _oipFilterMaxAvgServiceTime;
    private boolean _has_oipFilterMaxAvgServiceTime;
    /**
     * Created lazily; notifications are dropped while it is null.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public LearnMode() {
        super();
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        // The if guards only the creation; the listener is added on every call.
        if (propertyChangeSupport == null)
            propertyChangeSupport = new PropertyChangeSupport(this);
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void deleteIsEnabled() {
        _has_isEnabled = false;
        // Fires even if the value was already deleted, because a null new value always passes
        // PropertyChangeSupport's equality check.
        notifyPropertyChangeListeners("isEnabled", _isEnabled ? Boolean.TRUE : Boolean.FALSE, null);

    }

    public void deleteMethodMinPercent() {
        _has_methodMinPercent = false;
        // The stored double is kept, so getMethodMinPercent still returns it after deletion.
        notifyPropertyChangeListeners("methodMinPercent", new Double(_methodMinPercent), null);

    }

    public void deleteMethodMinSamplesCount() {
        _has_methodMinSamplesCount = false;
        notifyPropertyChangeListeners("methodMinSamplesCount", new Long(_methodMinSamplesCount), null);

    }

    public void deleteOipFilterMaxAvgServiceTime() {
        _has_oipFilterMaxAvgServiceTime = false;
        notifyPropertyChangeListeners("oipFilterMaxAvgServiceTime", new Long(_oipFilterMaxAvgServiceTime), null);

    }

    public void deleteOipFilterMinInvocationsCount() {
        _has_oipFilterMinInvocationsCount = false;
        notifyPropertyChangeListeners("oipFilterMinInvocationsCount", new Long(_oipFilterMinInvocationsCount), null);

    }

    public void deleteRestDurationSec() {
        _has_restDurationSec = false;
        notifyPropertyChangeListeners("restDurationSec", new Long(_restDurationSec), null);

    }

    public void deleteSamplingDurationSec() {
        _has_samplingDurationSec = false;
        notifyPropertyChangeListeners("samplingDurationSec", new Long(_samplingDurationSec), null);

    }

    public void deleteSamplingIntervalMS() {
        _has_samplingIntervalMS = false;
        notifyPropertyChangeListeners("samplingIntervalMS", new Long(_samplingIntervalMS), null);

    }

    public void deleteStartUpDelaySec() {
        _has_startUpDelaySec = false;
        notifyPropertyChangeListeners("startUpDelaySec", new Long(_startUpDelaySec), null);

    }

    public void deleteTopNMethods() {
        _has_topNMethods = false;
        notifyPropertyChangeListeners("topNMethods", new Long(_topNMethods), null);

    }

    public boolean getIsEnabled() {
        // Returns the stored flag even when hasIsEnabled is false.
        return _isEnabled;
    }

    public double getMethodMinPercent() {
        return _methodMinPercent;
    }

    public long getMethodMinSamplesCount() {
        return _methodMinSamplesCount;
    }

    public long getOipFilterMaxAvgServiceTime() {
        return _oipFilterMaxAvgServiceTime;
    }

    public long getOipFilterMinInvocationsCount() {
        return _oipFilterMinInvocationsCount;
    }

    public long getRestDurationSec() {
        return _restDurationSec;
    }

    public long getSamplingDurationSec() {
        return _samplingDurationSec;
    }

    public long getSamplingIntervalMS() {
        return _samplingIntervalMS;
    }

    public long getStartUpDelaySec() {
        return _startUpDelaySec;
    }

    public long getTopNMethods() {
        return _topNMethods;
    }

    public boolean hasIsEnabled() {
        return _has_isEnabled;
    }

    public boolean hasMethodMinPercent() {
        return _has_methodMinPercent;
    }

    public boolean hasMethodMinSamplesCount() {
        return _has_methodMinSamplesCount;
    }

    public boolean hasOipFilterMaxAvgServiceTime() {
        return _has_oipFilterMaxAvgServiceTime;
    }

    public boolean hasOipFilterMinInvocationsCount() {
        return _has_oipFilterMinInvocationsCount;
    }

    public boolean hasRestDurationSec() {
        return _has_restDurationSec;
    }

    public boolean hasSamplingDurationSec() {
        return _has_samplingDurationSec;
    }

    public boolean hasSamplingIntervalMS() {
        return _has_samplingIntervalMS;
    }

    public boolean hasStartUpDelaySec() {
        return _has_startUpDelaySec;
    }

    public boolean hasTopNMethods() {
        return _has_topNMethods;
    }

    /**
     * Same result as getIsEnabled.
     */
    public boolean isIsEnabled() {
        return _isEnabled;
    }

    /**
     * Runs the same check as validate but reports failure as false instead of throwing.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
        // Returns false only when no listener was ever added, and true otherwise, even when pcl
        // was not registered.
        if (propertyChangeSupport == null)
            return false;
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setIsEnabled(boolean isEnabled) {
        // The old value is boxed before the field is overwritten; reversing the order would report
        // the new value twice. Changing false to true fires false then true.
        Object oldIsEnabled = _isEnabled ? Boolean.TRUE : Boolean.FALSE;
        _isEnabled = isEnabled;
        _has_isEnabled = true;
        notifyPropertyChangeListeners("isEnabled", oldIsEnabled, _isEnabled ? Boolean.TRUE : Boolean.FALSE);

    }

    public void setMethodMinPercent(double methodMinPercent) {
        Object oldMethodMinPercent = new Double(_methodMinPercent);
        _methodMinPercent = methodMinPercent;
        _has_methodMinPercent = true;
        notifyPropertyChangeListeners("methodMinPercent", oldMethodMinPercent, new Double(_methodMinPercent));

    }

    public void setMethodMinSamplesCount(long methodMinSamplesCount) {
        // Example: on a fresh object, setMethodMinSamplesCount(0) sets the presence flag but fires
        // nothing, because Long 0 equals Long 0. A later call with 5 fires the pair 0 and 5.
        Object oldMethodMinSamplesCount = new Long(_methodMinSamplesCount);
        _methodMinSamplesCount = methodMinSamplesCount;
        _has_methodMinSamplesCount = true;
        notifyPropertyChangeListeners("methodMinSamplesCount", oldMethodMinSamplesCount, new Long(_methodMinSamplesCount));

    }

    public void setOipFilterMaxAvgServiceTime(long oipFilterMaxAvgServiceTime) {
        // The same capture, store, mark and notify order as the other setters; no range limit is
        // applied to the value.
        Object oldOipFilterMaxAvgServiceTime = new Long(_oipFilterMaxAvgServiceTime);
        _oipFilterMaxAvgServiceTime = oipFilterMaxAvgServiceTime;
        _has_oipFilterMaxAvgServiceTime = true;
        notifyPropertyChangeListeners("oipFilterMaxAvgServiceTime", oldOipFilterMaxAvgServiceTime, new Long(_oipFilterMaxAvgServiceTime));

    }

    public void setOipFilterMinInvocationsCount(long oipFilterMinInvocationsCount) {
        Object oldOipFilterMinInvocationsCount = new Long(_oipFilterMinInvocationsCount);
        _oipFilterMinInvocationsCount = oipFilterMinInvocationsCount;
        _has_oipFilterMinInvocationsCount = true;
        notifyPropertyChangeListeners("oipFilterMinInvocationsCount", oldOipFilterMinInvocationsCount, new Long(_oipFilterMinInvocationsCount));

    }

    public void setRestDurationSec(long restDurationSec) {
        Object oldRestDurationSec = new Long(_restDurationSec);
        _restDurationSec = restDurationSec;
        _has_restDurationSec = true;
        notifyPropertyChangeListeners("restDurationSec", oldRestDurationSec, new Long(_restDurationSec));

    }

    public void setSamplingDurationSec(long samplingDurationSec) {
        Object oldSamplingDurationSec = new Long(_samplingDurationSec);
        _samplingDurationSec = samplingDurationSec;
        _has_samplingDurationSec = true;
        notifyPropertyChangeListeners("samplingDurationSec", oldSamplingDurationSec, new Long(_samplingDurationSec));

    }

    public void setSamplingIntervalMS(long samplingIntervalMS) {
        Object oldSamplingIntervalMS = new Long(_samplingIntervalMS);
        _samplingIntervalMS = samplingIntervalMS;
        _has_samplingIntervalMS = true;
        notifyPropertyChangeListeners("samplingIntervalMS", oldSamplingIntervalMS, new Long(_samplingIntervalMS));

    }

    public void setStartUpDelaySec(long startUpDelaySec) {
        Object oldStartUpDelaySec = new Long(_startUpDelaySec);
        _startUpDelaySec = startUpDelaySec;
        _has_startUpDelaySec = true;
        notifyPropertyChangeListeners("startUpDelaySec", oldStartUpDelaySec, new Long(_startUpDelaySec));

    }

    public void setTopNMethods(long topNMethods) {
        Object oldTopNMethods = new Long(_topNMethods);
        _topNMethods = topNMethods;
        _has_topNMethods = true;
        notifyPropertyChangeListeners("topNMethods", oldTopNMethods, new Long(_topNMethods));

    }

    public static LearnMode unmarshal(Reader reader) throws MarshalException, ValidationException {
        // Static factory that reads a LearnMode from XML text. Fields absent from the input keep
        // their defaults, with their presence flags false.
        return (LearnMode) Unmarshaller.unmarshal(com.sydalia.javaperf.xml.objects.LearnMode.class, reader);
    }

    public void validate() throws ValidationException {
        // A new Validator is made on each call, so validation keeps no state between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
