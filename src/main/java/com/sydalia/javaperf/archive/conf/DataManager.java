/*
 * Carries data-manager settings: a pool name, an aging timespan, a short-SQL size in characters,
 * and switches for overflow and for running the optimizer, mapped to XML through Castor. The four
 * primitive settings each have a presence flag that their setter raises and their delete method
 * clears without resetting the value. The pool name is a reference where null means unset. Each
 * setter and delete method captures the old value, stores the new state and then reports both
 * through notifyPropertyChangeListeners, which does nothing before the first listener is added.
 */
package com.sydalia.javaperf.archive.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class DataManager implements Serializable {

	  // No presence flag; null means unset.
	  private String _poolName;

	  private boolean _overflowEnabled;

	  private boolean _has_overflowEnabled;

	  // No unit is fixed here; 0 until set, with _has_agingTimespan telling an explicit 0 from no
	  // value.
	  private long _agingTimespan;

	  private boolean _has_agingTimespan;

	  // 0 until set; _has_shortSqlSizeInCharacters records whether a value was given.
	  private int _shortSqlSizeInCharacters;
	  
	  private boolean _has_shortSqlSizeInCharacters;

	  private boolean _runOptimizer;
	  
	  private boolean _has_runOptimizer;
	  
	  // Null until addPropertyChangeListener first runs; until then no events are sent and removal
	  // reports false.
	  private PropertyChangeSupport propertyChangeSupport;

	  public DataManager() {
	      super();
	  } 
	  
	  public void addPropertyChangeListener(PropertyChangeListener pcl) {
	      if (propertyChangeSupport == null) {
	          propertyChangeSupport = new PropertyChangeSupport(this);
	      }
	      propertyChangeSupport.addPropertyChangeListener(pcl);
	  } 

	  public void deleteAgingTimespan() {
	      this._has_agingTimespan= false;
	      // Only the flag is cleared; getAgingTimespan keeps returning the old value, which is
	      // also sent as the event's old value.
	      notifyPropertyChangeListeners("agingTimespan", new java.lang.Long(this._agingTimespan), null);
	  } 
	  
	  public void deleteOverflowEnabled() {
		this._has_overflowEnabled= false;
		// A null new value means this event always fires, even though _overflowEnabled is
		// unchanged.
		notifyPropertyChangeListeners("overflowEnabled", (this._overflowEnabled) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE, null);
	  }
	  
	  public void deleteRunOptimizer() {
		  this._has_runOptimizer= false;
		  notifyPropertyChangeListeners("runOptimizer", (this._runOptimizer) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE, null);
	  }
	  
	  public void deleteShortSqlSizeInCharacters() {
		this._has_shortSqlSizeInCharacters= false;
		// The size stays stored after the flag is cleared, so callers should check
		// hasShortSqlSizeInCharacters before trusting it.
		notifyPropertyChangeListeners("shortSqlSizeInCharacters", new java.lang.Integer(this._shortSqlSizeInCharacters), null);	  
	  }
	  
	  public long getAgingTimespan() {
	      return this._agingTimespan;
	  } 
	  
	  public boolean getOverflowEnabled( ) {
		return this._overflowEnabled;
	  }
	  
	  public String getPoolName( ) {
	        return this._poolName;
	  }
	  
	  public boolean getRunOptimizer( ) {
		return this._runOptimizer;
	  }
	  
	  public int getShortSqlSizeInCharacters( ) {
		return this._shortSqlSizeInCharacters;	  
	  }
	  
	  public boolean hasAgingTimespan() {
	      return this._has_agingTimespan;
	  }
	  
	  public boolean hasOverflowEnabled( ) {
		return this._has_overflowEnabled;
	  }
		
	  public boolean hasRunOptimizer( ) {
		return this._has_runOptimizer;
	  }
	  
	  public boolean hasShortSqlSizeInCharacters( ) {
		return this._has_shortSqlSizeInCharacters;
	  }
	  
	  public boolean isOverflowEnabled() {
		return this._overflowEnabled;
	  }

	  public boolean isRunOptimizer( ) {
	    return this._runOptimizer;
      }
	  
	  public boolean isValid() {
	      try {
	          validate();
	      } catch (org.exolab.castor.xml.ValidationException vex) {
	          // Only ValidationException is mapped to false; unchecked exceptions from validate
	          // still propagate.
	          return false;
	      }
	      return true;
	  } 

     public void marshal(java.io.Writer out)
	  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	      // Castor's static Marshaller writes these settings as XML to the writer.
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
	      // Equal non-null old and new values are dropped by PropertyChangeSupport, so re-applying
	      // a setting produces no event.
	      propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	  } 

	  public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
	      if (propertyChangeSupport == null) {
	          return false;        
	      }
	      propertyChangeSupport.removePropertyChangeListener(pcl);
	      // True whenever support exists, even if pcl was never registered.
	      return true;
	  } 
	  
	  public void setAgingTimespan(long agingTimespan) {
	      // Example: from the default 0, setAgingTimespan(3600) fires old 0 and new 3600 and sets
	      // the flag; repeating it fires nothing, since the Longs are equal.
	      Object oldAgingTimespan = new java.lang.Long(this._agingTimespan);
	      this._agingTimespan = agingTimespan;
	      this._has_agingTimespan= true;
	      notifyPropertyChangeListeners("agingTimespan", oldAgingTimespan, new java.lang.Long(this._agingTimespan));
	  } 
	  
	  public void setOverflowEnabled(boolean overflowEnabled) {
		// Boxed to the Boolean constants so firePropertyChange can suppress a call that changes
		// nothing.
		Object oldOverflowEnabled = (this._overflowEnabled) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
		this._overflowEnabled = overflowEnabled;
		this._has_overflowEnabled= true;
		notifyPropertyChangeListeners("overflowEnabled", oldOverflowEnabled, (this._overflowEnabled) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
	  }
	  
	  public void setPoolName(String poolName) {
		// Setting an equal string again fires nothing, since firePropertyChange compares with
		// equals; a change to or from null always fires.
		Object oldPoolName = this._poolName;
		this._poolName = poolName;
		notifyPropertyChangeListeners("poolName", oldPoolName, this._poolName);			
	  }
	  
	  public void setRunOptimizer(boolean runOptimizer) {
		Object oldRunOptimizer = (this._runOptimizer) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
		this._runOptimizer = runOptimizer;
		this._has_runOptimizer= true;
		notifyPropertyChangeListeners("runOptimizer", oldRunOptimizer, (this._runOptimizer) ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
	  }
	  
	  public void setShortSqlSizeInCharacters(int shortSqlSizeInCharacters) {
		// The current size is boxed before the assignment so listeners get the previous value.
		Object oldShortSqlSizeInCharacters = new java.lang.Integer(this._shortSqlSizeInCharacters);
		this._shortSqlSizeInCharacters = shortSqlSizeInCharacters;
		this._has_shortSqlSizeInCharacters= true;
		notifyPropertyChangeListeners("shortSqlSizeInCharacters", oldShortSqlSizeInCharacters, new java.lang.Integer(this._shortSqlSizeInCharacters));	  }
	  
	  public static DataManager unmarshal(final java.io.Reader reader)
	  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	      // Castor's Unmarshaller builds a DataManager from the reader's XML; bad input surfaces
	      // as MarshalException or ValidationException.
	      return (DataManager) org.exolab.castor.xml.Unmarshaller.unmarshal(DataManager.class, reader);
	  } 

	  public void validate()
	  throws org.exolab.castor.xml.ValidationException {
	      // A new Castor Validator is made on each call, and isValid reuses this method to answer
	      // true or false.
	      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
	      validator.validate(this);
	  } 
	
	}
