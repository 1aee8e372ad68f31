/*
 * Describes one collector endpoint: a host name, a port, a retry interval in seconds, an
 * encryption switch and a free string stored as transient, read from and written to XML through
 * Castor. Port, retry interval and encryption are primitives, so each has a presence flag that its
 * setter raises and its delete method clears. Host name and transient are references where null
 * stands for unset, and they have no delete method. Every change is reported through
 * notifyPropertyChangeListeners, which stays silent until a listener has been added.
 */
package com.sydalia.javaperf.archive.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class Collector
implements Serializable {

  private String _hostName;

  // 0 until setPort is called; hasPort tells an explicit 0 from no value.
  private int _port;

  private boolean _has_port;

  // Same pattern as the port: 0 by default, with _has_retrySeconds recording whether it was set.
  private long _retrySeconds;

  private boolean _has_retrySeconds;

  private boolean _useEncryption;
  
  private boolean _has_useEncryption;
  
  // Has no presence flag; null means it was never set or was set to null.
  private String _transient;

  // Created lazily by addPropertyChangeListener; while it is null, setters and delete methods
  // notify nobody.
  private PropertyChangeSupport propertyChangeSupport;

  public Collector() {
      super();
  } 

  public void addPropertyChangeListener(PropertyChangeListener pcl) {
      if (propertyChangeSupport == null) {
          propertyChangeSupport = new PropertyChangeSupport(this);
      }
      propertyChangeSupport.addPropertyChangeListener(pcl);
  } 

  public void deletePort() {
      this._has_port= false;
      // Clears only the flag; the old port is sent as the old value with null as the new one, so
      // the event always fires.
      notifyPropertyChangeListeners("port", new java.lang.Integer(this._port), null);
  } 

  public void deleteRetrySeconds() {
      this._has_retrySeconds= false;
      notifyPropertyChangeListeners("retrySeconds", new java.lang.Long(this._retrySeconds), null);
  } 

  public void deleteUseEncryption() {
	  this._has_useEncryption = false;
	  notifyPropertyChangeListeners("useEncryption", (this._useEncryption) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE, null);
  } 
  
  public java.lang.String getHostName() {
      return this._hostName;
  } 

  public int getPort() {
      return this._port;
  } 

  public long getRetrySeconds() {
      return this._retrySeconds;
  } 

  public String getTransient() {
	  return _transient;
  }
   
  public boolean getUseEncryption() {
	  return this._useEncryption;
  }
  
  public boolean hasPort() {
      return this._has_port;
  } 

  public boolean hasRetrySeconds() {
      return this._has_retrySeconds;
  } 

  public boolean hasUseEncryption() {
	  return this._has_useEncryption;
  }
  
  public boolean isUseEncryption() {
	  return this._useEncryption;
  }
  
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
      // Equal non-null old and new values are dropped by PropertyChangeSupport, e.g. setPort(8080)
      // twice fires one event.
      propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  } 

  public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
      if (propertyChangeSupport == null) {
          // False only if no listener was ever added; otherwise true whether or not pcl was
          // registered.
          return false;        
      }
      propertyChangeSupport.removePropertyChangeListener(pcl);
      return true;
  } 

  public void setHostName(final java.lang.String hostName) {
      Object oldHostName = this._hostName;
      this._hostName = hostName;
      notifyPropertyChangeListeners("hostName", oldHostName, this._hostName);
  } 

  public void setPort(final int port) {
      // Example: from the default 0, setPort(9000) fires old 0 and new 9000 and sets _has_port.
      Object oldPort = new java.lang.Integer(this._port);
      this._port = port;
      this._has_port= true;
      notifyPropertyChangeListeners("port", oldPort, new java.lang.Integer(this._port));
  } 

  public void setRetrySeconds(final long retrySeconds) {
      // Boxed before the assignment so the event carries the previous interval.
      Object oldRetrySeconds = new java.lang.Long(this._retrySeconds);
      this._retrySeconds = retrySeconds;
      this._has_retrySeconds= true;
      notifyPropertyChangeListeners("retrySeconds", oldRetrySeconds, new java.lang.Long(this._retrySeconds));
  } 

  public void setTransient(String _transient) {
	  Object oldTransient = this._transient;
      // The parameter shadows the field, so this. is needed on the assignment; the old value was
      // read first for the event.
      this._transient = _transient;
      notifyPropertyChangeListeners("transient", oldTransient, this._transient);
 }
  
  public void setUseEncryption(final boolean useEncryption) {
	  // Boxed to the Boolean constants so firePropertyChange can skip a call that leaves the
	  // switch unchanged.
	  Object oldUseEncryption = (this._useEncryption) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
      this._useEncryption = useEncryption;
      this._has_useEncryption = true;
      notifyPropertyChangeListeners("useEncryption", oldUseEncryption, (this._useEncryption) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);  
  }
  
  public static com.sydalia.javaperf.archive.conf.Collector unmarshal(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor's Unmarshaller creates the Collector from the reader's XML and the result is cast
      // to this type.
      return (com.sydalia.javaperf.archive.conf.Collector) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.archive.conf.Collector.class, reader);
  } 

  public void validate()
  throws org.exolab.castor.xml.ValidationException {
      // A new Castor Validator is made on each call; a failure is thrown as ValidationException,
      // which isValid turns into false.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
  } 

}
