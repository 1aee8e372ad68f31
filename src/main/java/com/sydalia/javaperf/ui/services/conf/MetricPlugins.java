/*
 * Holds an ordered list of Metric entries as an object Castor can marshal to and unmarshal from
 * XML. Every list method here fires a "metricList" property change, with null as the old value and
 * the live list as the new value, once a listener has been added with addPropertyChangeListener.
 * Index-based getters and setters check 0 to size-1 themselves and throw IndexOutOfBoundsException
 * naming the valid range. validate runs Castor's Validator over the object, and isValid reports
 * its outcome as a boolean.
 */
package com.sydalia.javaperf.ui.services.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MetricPlugins implements Serializable {
    /**
     * Created once in the constructor and never reassigned; getMetric(), iterateMetric and
     * enumerateMetric all work from this same list.
     */
    private List<Metric> _metricList;
    private PropertyChangeSupport propertyChangeSupport;

    public MetricPlugins() {
        super();
        _metricList = new ArrayList<Metric>();
    }

    /**
     * Because the old value is null, PropertyChangeSupport sends this event on every add rather
     * than comparing values.
     */
    public void addMetric(final Metric vMetric) throws IndexOutOfBoundsException {
        _metricList.add(vMetric);
        notifyPropertyChangeListeners("metricList", null, _metricList);
    }

    public void addMetric(final int index, final Metric vMetric) throws IndexOutOfBoundsException {
        _metricList.add(index, vMetric);
        notifyPropertyChangeListeners("metricList", null, _metricList);
    }

    public void addPropertyChangeListener(final PropertyChangeListener pcL) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcL);
    }

    public Enumeration enumerateMetric() {
        return Collections.enumeration(_metricList);
    }

    /**
     * For 3 metrics, index 3 fails with "not in range [0..2]"; a negative index fails the same
     * way.
     */
    public Metric getMetric(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index < _metricList.size()) {
            return _metricList.get(index);
        }
        throw new IndexOutOfBoundsException("getMetric: Index value '" + index + "' not in range [0.." + (_metricList.size() - 1) + "]");
    }

    /**
     * Returns a fresh Metric[] sized to the list; changing the array does not change the list.
     */
    public Metric[] getMetric() {
        final Metric[] array = new Metric[0];
        return (Metric[]) _metricList.toArray((Object[]) array);
    }

    public int getMetricCount() {
        return _metricList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * The list's own iterator; removals made through it send no event.
     */
    public Iterator iterateMetric() {
        return _metricList.iterator();
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue,
            final Object newValue) {
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllMetric() {
        _metricList.clear();
        notifyPropertyChangeListeners("metricList", null, _metricList);
    }

    /**
     * The event fires whether or not vMetric was found; matching uses equals, which Metric does
     * not override, so only the same instance is removed.
     */
    public boolean removeMetric(final Metric vMetric) {
        final boolean removed = _metricList.remove(vMetric);
        notifyPropertyChangeListeners("metricList", null, _metricList);
        return removed;
    }

    public Metric removeMetricAt(final int index) {
        final Object obj = _metricList.remove(index);
        notifyPropertyChangeListeners("metricList", null, _metricList);
        return (Metric) obj;
    }

    /**
     * Returns false only when no listener was ever added.
     */
    public boolean removePropertyChangeListener(final PropertyChangeListener pcL) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcL);
        return true;
    }

    /**
     * Replaces an existing slot only; an index equal to size throws here, whereas addMetric(int,
     * Metric) would append.
     */
    public void setMetric(final int index, final Metric vMetric) throws IndexOutOfBoundsException {
        if (index >= 0 && index < _metricList.size()) {
            _metricList.set(index, vMetric);
            notifyPropertyChangeListeners("metricList", null, _metricList);
            return;
        }
        throw new IndexOutOfBoundsException("setMetric: Index value '" + index + "' not in range [0.." + (_metricList.size() - 1) + "]");
    }

    /**
     * A null array throws NullPointerException after the list has been cleared; a full copy sends
     * a single event.
     */
    public void setMetric(final Metric[] vMetricArray) {
        _metricList.clear();
        for (int i = 0; i < vMetricArray.length; ++i) {
            _metricList.add(vMetricArray[i]);
        }
        notifyPropertyChangeListeners("metricList", null, _metricList);
    }

    public static MetricPlugins unmarshal(final Reader reader) throws MarshalException, ValidationException {
        return (MetricPlugins) Unmarshaller.unmarshal(MetricPlugins.class, reader);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
