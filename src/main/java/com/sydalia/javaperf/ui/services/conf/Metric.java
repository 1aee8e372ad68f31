/*
 * Describes one metric by name, implementation and description, plus two ordered lists of
 * Localization and Property entries, and signals changes to registered PropertyChangeListeners.
 * Scalar setters send the old and new value. Each list method here sends "localizationList" or
 * "propertyList" with null as the old value and the live list as the new value, so listeners see
 * the list after the change. Listener support exists only after the first
 * addPropertyChangeListener. The object is written to and read from XML through Castor's
 * Marshaller and Unmarshaller and checked with its Validator.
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

public class Metric implements Serializable {
    private String _name;
    private String _impl;
    private String _description;
    /**
     * Both lists are created empty in the constructor and never reassigned, so getters, iterators
     * and events always refer to the same list objects.
     */
    private List<Localization> _localizationList;
    private List<Property> _propertyList;
    /**
     * Null until the first listener is added, which is when events start being delivered.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public Metric() {
        super();
        _localizationList = new ArrayList<Localization>();
        _propertyList = new ArrayList<Property>();
    }

    /**
     * The event's old value is null, so PropertyChangeSupport never suppresses it and listeners
     * hear about every add.
     */
    public void addLocalization(final Localization vLocalization) throws IndexOutOfBoundsException {
        _localizationList.add(vLocalization);
        notifyPropertyChangeListeners("localizationList", null, _localizationList);
    }

    /**
     * ArrayList.add accepts indexes 0 to size inclusive: with 2 entries, index 2 appends and index
     * 3 throws IndexOutOfBoundsException before any event fires.
     */
    public void addLocalization(final int index, final Localization vLocalization) throws IndexOutOfBoundsException {
        _localizationList.add(index, vLocalization);
        notifyPropertyChangeListeners("localizationList", null, _localizationList);
    }

    public void addProperty(final Property vProperty) throws IndexOutOfBoundsException {
        _propertyList.add(vProperty);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }

    public void addProperty(final int index, final Property vProperty) throws IndexOutOfBoundsException {
        _propertyList.add(index, vProperty);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }

    public void addPropertyChangeListener(final PropertyChangeListener pcL) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcL);
    }

    /**
     * Wraps the live list, so changing the list while walking the enumeration can make it fail
     * with ConcurrentModificationException.
     */
    public Enumeration enumerateLocalization() {
        return Collections.enumeration(_localizationList);
    }

    public Enumeration enumerateProperty() {
        return Collections.enumeration(_propertyList);
    }

    public String getDescription() {
        return _description;
    }

    public String getImpl() {
        return _impl;
    }

    public Localization getLocalization(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index < _localizationList.size()) {
            return _localizationList.get(index);
        }
        // With an empty list the message reads "not in range [0..-1]", since the upper bound
        // printed is size minus one.
        throw new IndexOutOfBoundsException("getLocalization: Index value '" + index + "' not in range [0.." + (_localizationList.size() - 1) + "]");
    }

    /**
     * Given a zero-length Localization[], toArray allocates a new array of that runtime type sized
     * to the list, so the cast succeeds and changes to the array leave the list untouched.
     */
    public Localization[] getLocalization() {
        final Localization[] array = new Localization[0];
        return (Localization[]) _localizationList.toArray((Object[]) array);
    }

    public int getLocalizationCount() {
        return _localizationList.size();
    }

    public String getName() {
        return _name;
    }

    public Property getProperty(final int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index < _propertyList.size()) {
            return _propertyList.get(index);
        }
        throw new IndexOutOfBoundsException("getProperty: Index value '" + index + "' not in range [0.." + (_propertyList.size() - 1) + "]");
    }

    public Property[] getProperty() {
        final Property[] array = new Property[0];
        return (Property[]) _propertyList.toArray((Object[]) array);
    }

    public int getPropertyCount() {
        return _propertyList.size();
    }

    /**
     * Turns a ValidationException into false so callers can test validity without catching.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Returns the list's own iterator; removing through it changes the list without firing any
     * event.
     */
    public Iterator iterateLocalization() {
        return _localizationList.iterator();
    }

    public Iterator iterateProperty() {
        return _propertyList.iterator();
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue,
            final Object newValue) {
        // No listener added yet means no support object, so the event is dropped.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllLocalization() {
        _localizationList.clear();
        notifyPropertyChangeListeners("localizationList", null, _localizationList);
    }

    public void removeAllProperty() {
        _propertyList.clear();
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }

    /**
     * Fires even when vLocalization was not found and nothing changed; the boolean tells callers
     * whether it was removed. Matching uses equals, which Localization does not override, so only
     * the same instance matches.
     */
    public boolean removeLocalization(final Localization vLocalization) {
        final boolean removed = _localizationList.remove(vLocalization);
        notifyPropertyChangeListeners("localizationList", null, _localizationList);
        return removed;
    }

    /**
     * An index outside 0 to size-1 makes ArrayList.remove throw before the event is sent.
     */
    public Localization removeLocalizationAt(final int index) {
        final Object obj = _localizationList.remove(index);
        notifyPropertyChangeListeners("localizationList", null, _localizationList);
        return (Localization) obj;
    }

    public boolean removeProperty(final Property vProperty) {
        final boolean removed = _propertyList.remove(vProperty);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
        return removed;
    }

    public Property removePropertyAt(final int index) {
        final Object obj = _propertyList.remove(index);
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
        return (Property) obj;
    }

    /**
     * Returns false only if no listener was ever added, true otherwise whether or not pcL was
     * registered.
     */
    public boolean removePropertyChangeListener(final PropertyChangeListener pcL) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcL);
        return true;
    }

    public void setDescription(final String description) {
        final Object oldDescription = _description;
        _description = description;
        notifyPropertyChangeListeners("description", oldDescription, _description);
    }

    public void setImpl(final String impl) {
        final Object oldImpl = _impl;
        _impl = impl;
        notifyPropertyChangeListeners("impl", oldImpl, _impl);
    }

    /**
     * Unlike addLocalization(int, Localization), only an existing slot from 0 to size-1 is
     * accepted; an index equal to size throws here with the range message.
     */
    public void setLocalization(final int index, final Localization vLocalization) throws IndexOutOfBoundsException {
        if (index >= 0 && index < _localizationList.size()) {
            _localizationList.set(index, vLocalization);
            notifyPropertyChangeListeners("localizationList", null, _localizationList);
            return;
        }
        throw new IndexOutOfBoundsException("setLocalization: Index value '" + index + "' not in range [0.." + (_localizationList.size() - 1) + "]");
    }

    /**
     * Clears first and then copies, so a null array throws NullPointerException with the list
     * already emptied; one event is sent after all entries are copied, not one per entry.
     */
    public void setLocalization(final Localization[] vLocalizationArray) {
        _localizationList.clear();
        for (int i = 0; i < vLocalizationArray.length; ++i) {
            _localizationList.add(vLocalizationArray[i]);
        }
        notifyPropertyChangeListeners("localizationList", null, _localizationList);
    }

    public void setName(final String name) {
        final Object oldName = _name;
        _name = name;
        notifyPropertyChangeListeners("name", oldName, _name);
    }

    public void setProperty(final int index, final Property vProperty) throws IndexOutOfBoundsException {
        if (index >= 0 && index < _propertyList.size()) {
            _propertyList.set(index, vProperty);
            notifyPropertyChangeListeners("propertyList", null, _propertyList);
            return;
        }
        throw new IndexOutOfBoundsException("setProperty: Index value '" + index + "' not in range [0.." + (_propertyList.size() - 1) + "]");
    }

    public void setProperty(final Property[] vPropertyArray) {
        _propertyList.clear();
        for (int i = 0; i < vPropertyArray.length; ++i) {
            _propertyList.add(vPropertyArray[i]);
        }
        notifyPropertyChangeListeners("propertyList", null, _propertyList);
    }

    /**
     * Metric.class tells the Unmarshaller which type to build from the XML in reader, which is why
     * the cast holds.
     */
    public static Metric unmarshal(final Reader reader) throws MarshalException, ValidationException {
        return (Metric) Unmarshaller.unmarshal(Metric.class, reader);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
