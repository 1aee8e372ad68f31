/*
 * Keeps an ordered list of Jvm objects that Castor marshals to and unmarshals from XML, with
 * indexed, bulk and array accessors. Every mutator ends by calling notifyPropertyChangeListeners,
 * which does nothing until a listener has been added. List events always pass null as the old
 * value and the live list as the new value, so one event fires per mutation call, even when the
 * list did not change.
 */
package com.sydalia.javaperf.xml.objects;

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

public class Jvms implements Serializable {
    private List _jvmList = new ArrayList();
    /**
     * Stays null until addPropertyChangeListener runs. While it is null,
     * removePropertyChangeListener returns false and notifications are dropped.
     */
    private PropertyChangeSupport propertyChangeSupport;

    public Jvms() {
        super();
    }

    public void addJvm(Jvm vJvm) throws IndexOutOfBoundsException {
        _jvmList.add(vJvm);
        notifyPropertyChangeListeners("jvmList", null, _jvmList);

    }

    public void addJvm(int index, Jvm vJvm) throws IndexOutOfBoundsException {
        // The index must lie in 0..getJvmCount(). For example, with 2 Jvms, index 2 appends and
        // index 3 makes ArrayList throw before any event.
        _jvmList.add(index, vJvm);
        notifyPropertyChangeListeners("jvmList", null, _jvmList);

    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public Enumeration enumerateJvm() {
        // The enumeration walks the live list through its iterator, so changing the list meanwhile
        // makes it throw ConcurrentModificationException.
        return Collections.enumeration(_jvmList);
    }

    public Jvm getJvm(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= _jvmList.size())) {
            // Checked here so the message names the valid range; with 3 Jvms and index 5 it reads
            // not in range [0..2].
            throw new IndexOutOfBoundsException("getJvm: Index value '" + index + "' not in range [0.." + (_jvmList.size() - 1) + "]");
        }

        return (Jvm) _jvmList.get(index);
    }

    public Jvm[] getJvm() {
        Jvm[] array = new Jvm[0];
        // The empty array only fixes the element type; callers get an array apart from the list.
        return (Jvm[])_jvmList.toArray(array);
    }

    public int getJvmCount() {
        return _jvmList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public Iterator iterateJvm() {
        return _jvmList.iterator();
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

    public void removeAllJvm() {
        // Fires even when the list was already empty, since the old value passed is null.
        _jvmList.clear();
        notifyPropertyChangeListeners("jvmList", null, _jvmList);

    }

    public boolean removeJvm(Jvm vJvm) {
        boolean removed = _jvmList.remove(vJvm);
        notifyPropertyChangeListeners("jvmList", null, _jvmList);
        return removed;
    }

    public Jvm removeJvmAt(int index) {
        // The range check is left to ArrayList, so a bad index throws before the event.
        Object obj = _jvmList.remove(index);
        notifyPropertyChangeListeners("jvmList", null, _jvmList);
        return (Jvm) obj;
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setJvm(int index, Jvm vJvm)
            throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= _jvmList.size())) {
            throw new IndexOutOfBoundsException("setJvm: Index value '" + index + "' not in range [0.." + (_jvmList.size() - 1) + "]");
        }

        _jvmList.set(index, vJvm);
        notifyPropertyChangeListeners("jvmList", null, _jvmList);
    }

    public void setJvm(Jvm[] vJvmArray) {
        // The old contents are dropped before the array is read. A null array therefore leaves the
        // list empty and throws NullPointerException with no event, and null elements are stored
        // as they are.
        _jvmList.clear();
        for (int i = 0; i < vJvmArray.length; i++) {
            _jvmList.add(vJvmArray[i]);
        }
        notifyPropertyChangeListeners("jvmList", null, _jvmList);
    }

    public static Jvms unmarshal(Reader reader)
            throws MarshalException, ValidationException {
        // Static entry point that builds a new Jvms from XML text; parse or validation failures
        // surface as MarshalException or ValidationException.
        return (Jvms) Unmarshaller.unmarshal(com.sydalia.javaperf.xml.objects.Jvms.class, reader);
    }

    public void validate()
            throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
