/*
 * Holds a metric-collection flag, with a separate presence flag, and an ordered list of Group
 * objects, and maps itself to and from XML through Castor's Marshaller, Unmarshaller and
 * Validator. Each mutator first changes state and then reports through
 * notifyPropertyChangeListeners. That method does nothing until addPropertyChangeListener has
 * created the shared PropertyChangeSupport. List events carry null as the old value and the live
 * list as the new one, so listeners see the list only after the change.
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

public class InstrumentationLevel implements Serializable {
    /**
     * Defaults to false. Both getters return it whether or not _has_metricCollectionEnabled is
     * set, so only the presence flag tells an unset value from an explicit false.
     */
    private boolean _metricCollectionEnabled = false;
    private boolean _has_metricCollectionEnabled;
    private List _groupList = new ArrayList();
    private PropertyChangeSupport propertyChangeSupport;

    public InstrumentationLevel() {
        super();
    }

    public void addGroup(Group vGroup) throws IndexOutOfBoundsException {
        _groupList.add(vGroup);
        // A null old value makes PropertyChangeSupport fire every time, because it skips an event
        // only when old and new are equal and non-null.
        notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public void addGroup(int index, Group vGroup) throws IndexOutOfBoundsException {
        _groupList.add(index, vGroup);
        notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public void addPropertyChangeListener( PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void deleteMetricCollectionEnabled() {
        _has_metricCollectionEnabled = false;
        // Only the presence flag is cleared and the stored boolean stays. The event therefore
        // reports that boolean as the old value with null as the new one, and the getters keep
        // returning it.
        notifyPropertyChangeListeners("metricCollectionEnabled", (_metricCollectionEnabled ? Boolean.TRUE : Boolean.FALSE), null);
    }

    public Enumeration enumerateGroup() {
        return Collections.enumeration(_groupList);
    }

    public Group getGroup(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= _groupList.size())) {
            // For an empty list the message reads range [0..-1], since size minus one is -1.
            throw new IndexOutOfBoundsException("getGroup: Index value '" + index + "' not in range [0.." + (_groupList.size() - 1) + "]");
        }
        return (Group) _groupList.get(index);
    }

    public Group[] getGroup() {
        Group[] array = new Group[0];
        // The zero-length array only supplies the runtime type. toArray hands back a Group[]
        // separate from the list, so writing into it leaves the list untouched.
        return (Group[]) _groupList.toArray(array);
    }

    public int getGroupCount() {
        return _groupList.size();
    }

    public boolean getMetricCollectionEnabled() {
        return _metricCollectionEnabled;
    }

    public boolean hasMetricCollectionEnabled() {
        return _has_metricCollectionEnabled;
    }

    public boolean isMetricCollectionEnabled() {
        return _metricCollectionEnabled;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public Iterator iterateGroup() {
        return _groupList.iterator();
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

    public void removeAllGroup() {
        _groupList.clear();
        notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public boolean removeGroup(Group vGroup) {
        // The event fires even when nothing was removed. The return value is the only sign of
        // whether vGroup was found by equals.
        boolean removed = _groupList.remove(vGroup);
        notifyPropertyChangeListeners("groupList", null, _groupList);
        return removed;
    }

    public Group removeGroupAt(int index) {
        // There is no range check here; ArrayList throws IndexOutOfBoundsException for a bad index
        // before any event fires.
        Object obj = _groupList.remove(index);
        notifyPropertyChangeListeners("groupList", null, _groupList);
        return (Group) obj;
    }

    public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            return false;
        }
        // Returns true once any listener was ever added, even if pcl itself was never registered.
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    public void setGroup(int index, Group vGroup) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= _groupList.size())) {
            throw new IndexOutOfBoundsException("setGroup: Index value '" + index + "' not in range [0.." + (_groupList.size() - 1) + "]");
        }

        _groupList.set(index, vGroup);
        notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public void setGroup(Group[] vGroupArray) {
        // Clearing comes first, so a null array empties the list and then throws
        // NullPointerException without firing an event.
        _groupList.clear();
        for (int i = 0; i < vGroupArray.length; i++) {
            _groupList.add(vGroupArray[i]);
        }
        notifyPropertyChangeListeners("groupList", null, _groupList);
    }

    public void setMetricCollectionEnabled(boolean metricCollectionEnabled) {
        Object oldMetricCollectionEnabled = (_metricCollectionEnabled ? Boolean.TRUE : Boolean.FALSE);
        _metricCollectionEnabled = metricCollectionEnabled;
        _has_metricCollectionEnabled = true;
        // Setting the current value still sets the presence flag but fires nothing, because the
        // old and new Booleans are equal. For example, passing false to a fresh object fires
        // nothing.
        notifyPropertyChangeListeners("metricCollectionEnabled", oldMetricCollectionEnabled, _metricCollectionEnabled ? Boolean.TRUE : Boolean.FALSE);
    }

    public static InstrumentationLevel unmarshal(Reader reader) throws MarshalException, ValidationException {
        return (InstrumentationLevel) Unmarshaller.unmarshal(com.sydalia.javaperf.xml.objects.InstrumentationLevel.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
