/*
 * Holds the archive agent's configuration as a bean: two primitive settings (a time
 * synchronization period and a debug switch), each paired with a presence flag, plus five nested
 * sections held by reference. Castor builds an instance from XML through unmarshal, writes it back
 * through either marshal overload, and checks it through validate or isValid. Every setter and
 * delete method records its change and then calls notifyPropertyChangeListeners. That call does
 * nothing until addPropertyChangeListener has created the PropertyChangeSupport, so listeners only
 * learn of changes made after they register.
 */
package com.sydalia.javaperf.archive.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ArchiveAgentConfiguration
implements Serializable {
	
  // No unit is fixed by this class; the value is 0 until set, so use hasTimeSynchronizationPeriod
  // to tell an explicit 0 from no value.
  private long _timeSynchronizationPeriod;

  // True only after setTimeSynchronizationPeriod; deleteTimeSynchronizationPeriod clears it but
  // leaves the stored period in place.
  private boolean _has_timeSynchronizationPeriod;

  private boolean _debug;

  private boolean _has_debug;

  private Listener _listener;

  private DataProcessingEngine _dataProcessingEngine;

  private DataManager _dataManager;

  private ThreadPool _threadPool;

  private HistoricalData _historicalData;

  // Created lazily by the first addPropertyChangeListener; while it is null, notifications are
  // skipped and removal reports false.
  private PropertyChangeSupport propertyChangeSupport;

  public ArchiveAgentConfiguration() {
	  super();
  } 

  public void addPropertyChangeListener(PropertyChangeListener pcl) {
      if (propertyChangeSupport == null) {
          propertyChangeSupport = new PropertyChangeSupport(this);
      }
      propertyChangeSupport.addPropertyChangeListener(pcl);
  }  

  public void deleteDebug() {
      this._has_debug= false;
      // The new value passed is null, so an event always fires, while _debug itself keeps its last
      // value for getDebug.
      notifyPropertyChangeListeners("debug", (this._debug) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE, null);
  } 

  public void deleteTimeSynchronizationPeriod() {
      this._has_timeSynchronizationPeriod= false;
      // The current period is boxed as the old value so listeners see what was dropped, even
      // though the field is not reset.
      notifyPropertyChangeListeners("timeSynchronizationPeriod", new java.lang.Long(this._timeSynchronizationPeriod), null);
  } 

  public com.sydalia.javaperf.archive.conf.DataManager getDataManager() {
      return this._dataManager;
  } 
  
  public com.sydalia.javaperf.archive.conf.DataProcessingEngine getDataProcessingEngine() {
      return this._dataProcessingEngine;
  } 

  public boolean getDebug() {
      return this._debug;
  } 

  public com.sydalia.javaperf.archive.conf.HistoricalData getHistoricalData() {
      return this._historicalData;
  } 

  public com.sydalia.javaperf.archive.conf.Listener getListener() {
      return this._listener;
  }  

  public com.sydalia.javaperf.archive.conf.ThreadPool getThreadPool() {
      return this._threadPool;
  } 

  public long getTimeSynchronizationPeriod() {
      return this._timeSynchronizationPeriod;
  } 

  public boolean hasDebug() {
      return this._has_debug;
  } 

  public boolean hasTimeSynchronizationPeriod() {
      return this._has_timeSynchronizationPeriod;
  } 

  public boolean isDebug() {
      return this._debug;
  } 

  // Turns Castor's ValidationException into false; unchecked exceptions thrown by validate still
  // propagate.
  public boolean isValid() {
      try {
          validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
          return false;
      }
      return true;
  } 

  public void marshal(java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor's static Marshaller writes this object and its nested sections as XML to the given
      // writer.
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
      // PropertyChangeSupport drops the event when old and new are equal and non-null, e.g.
      // calling setDebug(true) twice fires only once, because the second call passes TRUE and
      // TRUE.
      propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  } 

  public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
      if (propertyChangeSupport == null) {
          // Returns false only when no listener was ever added; after that it returns true even if
          // pcl was never registered.
          return false;
      }
      propertyChangeSupport.removePropertyChangeListener(pcl);
      return true;
  } 

  public void setDataManager(
          final com.sydalia.javaperf.archive.conf.DataManager dataManager) {
      // Read before the assignment so listeners receive the previous section; passing the same
      // instance again fires nothing.
      Object oldDataManager = this._dataManager;
      this._dataManager = dataManager;
      notifyPropertyChangeListeners("dataManager", oldDataManager, this._dataManager);
  } 

  public void setDataProcessingEngine(
          final com.sydalia.javaperf.archive.conf.DataProcessingEngine dataProcessingEngine) {
      Object oldDataProcessingEngine = this._dataProcessingEngine;
      this._dataProcessingEngine = dataProcessingEngine;
      notifyPropertyChangeListeners("dataProcessingEngine", oldDataProcessingEngine, this._dataProcessingEngine);
  } 

  public void setDebug(boolean debug) {
      // Boxed to the shared Boolean constants so the equality check in firePropertyChange can
      // suppress calls that change nothing.
      Object oldDebug = (this._debug) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
      this._debug = debug;
      this._has_debug= true;
      notifyPropertyChangeListeners("debug", oldDebug, (this._debug) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);  
  } 

  public void setHistoricalData(
          final com.sydalia.javaperf.archive.conf.HistoricalData historicalData) {
      Object oldHistoricalData = this._historicalData;
      this._historicalData = historicalData;
      notifyPropertyChangeListeners("historicalData", oldHistoricalData, this._historicalData);
  } 

  public void setListener(final com.sydalia.javaperf.archive.conf.Listener listener) {
      Object oldListener = this._listener;
      this._listener = listener;
      notifyPropertyChangeListeners("listener", oldListener, this._listener);
  } 

  public void setThreadPool(final com.sydalia.javaperf.archive.conf.ThreadPool threadPool) {
      Object oldThreadPool = this._threadPool;
      this._threadPool = threadPool;
      notifyPropertyChangeListeners("threadPool", oldThreadPool, this._threadPool);
  } 

  public void setTimeSynchronizationPeriod(long timeSynchronizationPeriod) {
      // Example: with 0 stored, setTimeSynchronizationPeriod(60) fires old 0 and new 60 and raises
      // the flag; a second call with 60 raises the flag again but fires nothing, since the two
      // Longs are equal.
      Object oldTimeSynchronizationPeriod = new java.lang.Long(this._timeSynchronizationPeriod);
      this._timeSynchronizationPeriod = timeSynchronizationPeriod;
      this._has_timeSynchronizationPeriod= true;
      notifyPropertyChangeListeners("timeSynchronizationPeriod", oldTimeSynchronizationPeriod, new java.lang.Long(this._timeSynchronizationPeriod));
  } 

  public static com.sydalia.javaperf.archive.conf.ArchiveAgentConfiguration unmarshal(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor builds the object from the reader's XML; malformed or invalid input surfaces as
      // MarshalException or ValidationException.
      return (com.sydalia.javaperf.archive.conf.ArchiveAgentConfiguration) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.archive.conf.ArchiveAgentConfiguration.class, reader);
  } 

  public void validate()
  throws org.exolab.castor.xml.ValidationException {
      // A new Castor Validator is made on each call; it throws ValidationException on failure,
      // which isValid maps to false.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
  } 

}
