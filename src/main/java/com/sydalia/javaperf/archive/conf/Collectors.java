/*
 * Holds an ordered list of Collector entries for Castor XML mapping, with indexed and bulk ways to
 * add, read, replace and remove them. Each mutating method changes _collectorList first and then
 * calls notifyPropertyChangeListeners with a null old value and the live list as the new value.
 * Because the old value is null, every mutation reaches registered listeners, even one that
 * changed nothing. Reads return either a copied array or iterators over the live list. Listener
 * support is created lazily by addPropertyChangeListener.
 */
package com.sydalia.javaperf.archive.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class Collectors
implements Serializable {

  // Created in the constructor and never replaced, so it is never null; like any ArrayList it
  // accepts null entries.
  private List _collectorList;

  private PropertyChangeSupport propertyChangeSupport;

  public Collectors() {
      super();
      _collectorList = new ArrayList();
  } 

  public void addCollector(
          final com.sydalia.javaperf.archive.conf.Collector vCollector)
  throws IndexOutOfBoundsException {
      _collectorList.add(vCollector);
      // A null old value makes PropertyChangeSupport fire on every call, and listeners receive the
      // list itself, not a copy.
      notifyPropertyChangeListeners("collectorList", null, _collectorList);
  } 

  public void addCollector(
          final int index,
          final com.sydalia.javaperf.archive.conf.Collector vCollector)
  throws IndexOutOfBoundsException {
      // Valid indexes run from 0 to size inclusive; e.g. with 2 entries, index 2 appends while
      // index 3 makes ArrayList throw IndexOutOfBoundsException before any event fires.
      _collectorList.add(index, vCollector);
      notifyPropertyChangeListeners("collectorList", null, _collectorList);
  } 

  public void addPropertyChangeListener(PropertyChangeListener pcl) {
      if (propertyChangeSupport == null) {
          propertyChangeSupport = new PropertyChangeSupport(this);
      }
      propertyChangeSupport.addPropertyChangeListener(pcl);
  } 

  public java.util.Enumeration enumerateCollector() {
      // Wraps the list's own iterator, so a structural change made during enumeration makes the
      // next read throw ConcurrentModificationException.
      return Collections.enumeration(_collectorList);
  } 

  public com.sydalia.javaperf.archive.conf.Collector getCollector(
          final int index)
  throws IndexOutOfBoundsException {
      // check bounds for index
      if (index < 0 || index >= _collectorList.size()) {
          // Example: with 3 entries, index 5 reports the range [0..2]; on an empty list any index
          // fails and the range reads [0..-1].
          throw new IndexOutOfBoundsException("getCollector: Index value '" + index + "' not in range [0.." + (_collectorList.size() - 1) + "]");
      }

      return (com.sydalia.javaperf.archive.conf.Collector) _collectorList.get(index);
  } 

  public com.sydalia.javaperf.archive.conf.Collector[] getCollector() {
      // toArray with a zero-length typed array allocates a new Collector[] of the list's size, so
      // the caller gets an array the list does not share.
      com.sydalia.javaperf.archive.conf.Collector[] array = new com.sydalia.javaperf.archive.conf.Collector[0];
      return (com.sydalia.javaperf.archive.conf.Collector[]) _collectorList.toArray(array);
  } 

  public int getCollectorCount() {
      return _collectorList.size();
  } 

  public boolean isValid() {
      try {
          validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
          return false;
      }
      return true;
  } 

  public java.util.Iterator iterateCollector() {
      // Live iterator: its remove edits _collectorList without firing any property change event.
      return _collectorList.iterator();
  } 

  public void marshal(java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Marshaller.marshal(this, out);
  } 

  public void marshal(org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
  } 

  protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
      if (propertyChangeSupport == null) {
          return;
      }
      propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  } 

  public void removeAllCollector() {
      _collectorList.clear();
      notifyPropertyChangeListeners("collectorList", null, _collectorList);
  } 

  public boolean removeCollector(
          final com.sydalia.javaperf.archive.conf.Collector vCollector) {
      // Collector does not override equals, so this removes the first entry that is the same
      // instance; the event fires even when nothing matched.
      boolean removed = _collectorList.remove(vCollector);
      notifyPropertyChangeListeners("collectorList", null, _collectorList);
      return removed;
  } 

  public com.sydalia.javaperf.archive.conf.Collector removeCollectorAt(
          final int index) {
      // There is no bounds check here; ArrayList throws IndexOutOfBoundsException for a bad index
      // before the event.
      Object obj = _collectorList.remove(index);
      notifyPropertyChangeListeners("collectorList", null, _collectorList);
      return (com.sydalia.javaperf.archive.conf.Collector) obj;
  } 

  public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
      if (propertyChangeSupport == null) {
          return false;        
      }
      propertyChangeSupport.removePropertyChangeListener(pcl);
      return true;
  } 

  public void setCollector(
          final int index,
          final com.sydalia.javaperf.archive.conf.Collector vCollector)
  throws IndexOutOfBoundsException {
      // check bounds for index
      if (index < 0 || index >= _collectorList.size()) {
          // Unlike the indexed addCollector, index equal to size is rejected here, because set
          // replaces an entry and cannot append.
          throw new IndexOutOfBoundsException("setCollector: Index value '" + index + "' not in range [0.." + (_collectorList.size() - 1) + "]");
      }

      _collectorList.set(index, vCollector);
      notifyPropertyChangeListeners("collectorList", null, _collectorList);
  } 

  public void setCollector(
          final com.sydalia.javaperf.archive.conf.Collector[] vCollectorArray) {
      // -- copy array
      _collectorList.clear();

      // The list was cleared just before this loop, so a null array throws NullPointerException
      // here with the list already empty and no event fired.
      for (int i = 0; i < vCollectorArray.length; i++) {
          _collectorList.add(vCollectorArray[i]);
      }
      // One event covers the whole copy rather than one per element.
      notifyPropertyChangeListeners("collectorList", null, _collectorList);
  } 

  public static com.sydalia.javaperf.archive.conf.Collectors unmarshal(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      return (com.sydalia.javaperf.archive.conf.Collectors) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.archive.conf.Collectors.class, reader);
  } 

  public void validate()
  throws org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      // Runs Castor's validation over this object; a failure is thrown as ValidationException,
      // which isValid turns into false.
      validator.validate(this);
  } 

}
