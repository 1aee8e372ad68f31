package com.sydalia.javaperf.archive.impexp.objects;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
  * Class Sample.
  */
public class Sample implements java.io.Serializable {
	
	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	private java.lang.String _file;

	/**
	 * Kept as raw text; nothing in this class parses or checks its format.
	 */
	private java.lang.String _timestamp;

	private java.lang.String _datestamp;

	/**
	 * Meaningful only while _has_intervalsecs is true; a long cannot be null, so the flag marks
	 * whether a value was ever set.
	 */
	private long _intervalsecs;

	/**
	 * Set true by setIntervalsecs and false by deleteIntervalsecs; the long itself is never reset,
	 * so read hasIntervalsecs before trusting getIntervalsecs.
	 */
	private boolean _has_intervalsecs;

	/**
	 * Same pattern as _intervalsecs: the value keeps its last content after deleteAvailsecs and
	 * only _has_availsecs says whether it counts.
	 */
	private long _availsecs;

	private boolean _has_availsecs;

	private java.lang.String _jvmname;

	private java.lang.String _hostname;

	private java.lang.String _vendor;

	/**
	 * Lists are created in the constructor and only cleared or refilled afterwards, never
	 * replaced, so the list getters never see null.
	 */
	private java.util.List _invocationList;

	private java.util.List _activeInvocationList;

	private java.util.List _traceList;

	/**
	 * Single child objects start as null and stay null until their setter is called.
	 */
	private Memory _memory;

	private AppServerMetrics _appServerMetrics;

	private Platform _platform;

	private Leaks _leaks;

	private Businessviews _businessviews;

	private java.util.List _jvmStatusEventList;

	//----------------/
	//- Constructors -/
	//----------------/

	public Sample() {
		// All four lists are allocated here so that add, count and iterate methods work on a fresh
		// instance without null checks.
		super();
		this._invocationList = new ArrayList();
		this._activeInvocationList = new ArrayList();
		this._traceList = new ArrayList();
		this._jvmStatusEventList = new ArrayList();
	}

	//-----------/
	//- Methods -/
	//-----------/

	public void addActiveInvocation(ActiveInvocation vActiveInvocation)
			throws java.lang.IndexOutOfBoundsException {
		this._activeInvocationList.add(vActiveInvocation);
		// Old value is passed as null because the list is changed in place; with a null old value
		// PropertyChangeSupport always fires, even though old and new would otherwise be the same
		// list object.
		this.notifyPropertyChangeListeners("activeInvocationList", null, this._activeInvocationList);

	}

	public void addActiveInvocation(int index,
			ActiveInvocation vActiveInvocation)
			throws java.lang.IndexOutOfBoundsException {
		// Valid positions run from 0 to the current size inclusive; anything else throws
		// IndexOutOfBoundsException from the list itself.
		this._activeInvocationList.add(index, vActiveInvocation);
		this.notifyPropertyChangeListeners("activeInvocationList", null, this._activeInvocationList);

	}

	public void addInvocation(Invocation vInvocation)
			throws java.lang.IndexOutOfBoundsException {
		this._invocationList.add(vInvocation);
		this.notifyPropertyChangeListeners("invocationList", null, this._invocationList);

	}

	public void addInvocation(int index, Invocation vInvocation)
			throws java.lang.IndexOutOfBoundsException {
		this._invocationList.add(index, vInvocation);
		this.notifyPropertyChangeListeners("invocationList", null, this._invocationList);

	}

	public void addJvmStatusEvent(JvmStatusEvent vJvmStatusEvent)
			throws java.lang.IndexOutOfBoundsException {
		this._jvmStatusEventList.add(vJvmStatusEvent);
		this.notifyPropertyChangeListeners("jvmStatusEventList", null, this._jvmStatusEventList);

	}

	public void addJvmStatusEvent(int index, JvmStatusEvent vJvmStatusEvent)
			throws java.lang.IndexOutOfBoundsException {
		this._jvmStatusEventList.add(index, vJvmStatusEvent);
		this.notifyPropertyChangeListeners("jvmStatusEventList", null, this._jvmStatusEventList);

	}

	public void addPropertyChangeListener(
			java.beans.PropertyChangeListener pcl) {
	    // Support is created lazily on the first listener, so instances with no listeners carry
	    // none and notify calls return early.
	    if (propertyChangeSupport == null) {
	        propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
	    }
	    propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	public void addTrace(Trace vTrace)
			throws java.lang.IndexOutOfBoundsException {
		this._traceList.add(vTrace);
		this.notifyPropertyChangeListeners("traceList", null, this._traceList);

	}

	public void addTrace(int index, Trace vTrace)
			throws java.lang.IndexOutOfBoundsException {
		this._traceList.add(index, vTrace);
		this.notifyPropertyChangeListeners("traceList", null, this._traceList);

	}

	public void deleteAvailsecs() {
		this._has_availsecs= false;

		// New value is null to mark the value as unset; listeners receive the stale number as the
		// old value.
		this.notifyPropertyChangeListeners("availsecs", new Long(this._availsecs), null);

	}

	public void deleteIntervalsecs() {
		this._has_intervalsecs= false;

		this.notifyPropertyChangeListeners("intervalsecs", new Long(this._intervalsecs), null);

	}

	/**
	 * Method enumerateActiveInvocation.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateActiveInvocation() {
		// Enumerations and iterators read the live list; changing the list while walking it may
		// throw ConcurrentModificationException.
		return java.util.Collections.enumeration(_activeInvocationList);
	}

	/**
	 * Method enumerateInvocation.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateInvocation() {
		return java.util.Collections.enumeration(_invocationList);
	}

	/**
	 * Method enumerateJvmStatusEvent.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateJvmStatusEvent() {
		return java.util.Collections.enumeration(_jvmStatusEventList);
	}

	/**
	 * Method enumerateTrace.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateTrace() {
		return java.util.Collections.enumeration(_traceList);
	}

	public ActiveInvocation getActiveInvocation(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._activeInvocationList.size()) {
			// Message gives the valid range; on an empty list it reads "[0..-1]".
			throw new IndexOutOfBoundsException("getActiveInvocation: Index value '" + index + "' not in range [0.." + (this._activeInvocationList.size() - 1) + "]");
		}

		return (ActiveInvocation) _activeInvocationList.get(index);
	}

	/**
	 * Method getActiveInvocation.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return ActiveInvocation[]
	 */
	public ActiveInvocation[] getActiveInvocation() {
		ActiveInvocation[] array = new ActiveInvocation[0];
		// Passing a zero-length typed array makes toArray allocate a new array of the right
		// element type, so the cast succeeds and callers get a copy they can change without
		// affecting the list.
		return (ActiveInvocation[]) this._activeInvocationList.toArray(array);
	}

	/**
	 * Method getActiveInvocationCount.
	 * 
	 * @return int
	 */
	public int getActiveInvocationCount() {
		return this._activeInvocationList.size();
	}

	/**
	 * Returns the value of field 'appServerMetrics'.
	 * 
	 * @return AppServerMetrics
	 */
	public AppServerMetrics getAppServerMetrics() {
		return this._appServerMetrics;
	}

	/**
	 * Returns the value of field 'availsecs'.
	 * 
	 * @return long
	 */
	public long getAvailsecs() {
		return this._availsecs;
	}

	/**
	 * Returns the value of field 'businessviews'.
	 * 
	 * @return Businessviews
	 */
	public Businessviews getBusinessviews() {
		return this._businessviews;
	}

	/**
	 * Returns the value of field 'datestamp'.
	 * 
	 * @return String
	 */
	public java.lang.String getDatestamp() {
		return this._datestamp;
	}

	/**
	 * Returns the value of field 'file'.
	 * 
	 * @return String
	 */
	public java.lang.String getFile() {
		return this._file;
	}

	/**
	 * Returns the value of field 'hostname'.
	 * 
	 * @return String
	 */
	public java.lang.String getHostname() {
		return this._hostname;
	}

	/**
	 * Returns the value of field 'intervalsecs'.
	 * 
	 * @return long
	 */
	public long getIntervalsecs() {
		return this._intervalsecs;
	}

	public Invocation getInvocation(int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._invocationList.size()) {
			throw new IndexOutOfBoundsException("getInvocation: Index value '" + index + "' not in range [0.." + (this._invocationList.size() - 1) + "]");
		}

		return (Invocation) _invocationList.get(index);
	}

	/**
	 * Method getInvocation.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return Invocation[]
	 */
	public Invocation[] getInvocation() {
		Invocation[] array = new Invocation[0];
		return (Invocation[]) this._invocationList.toArray(array);
	}

	/**
	 * Method getInvocationCount.
	 * 
	 * @return int
	 */
	public int getInvocationCount() {
		return this._invocationList.size();
	}

	public JvmStatusEvent getJvmStatusEvent(int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._jvmStatusEventList.size()) {
			throw new IndexOutOfBoundsException("getJvmStatusEvent: Index value '" + index + "' not in range [0.." + (this._jvmStatusEventList.size() - 1) + "]");
		}

		return (JvmStatusEvent) _jvmStatusEventList.get(index);
	}

	/**
	 * Method getJvmStatusEvent.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return JvmStatusEvent[]
	 */
	public JvmStatusEvent[] getJvmStatusEvent() {
		JvmStatusEvent[] array = new JvmStatusEvent[0];
		return (JvmStatusEvent[]) this._jvmStatusEventList.toArray(array);
	}

	/**
	 * Method getJvmStatusEventCount.
	 * 
	 * @return int
	 */
	public int getJvmStatusEventCount() {
		return this._jvmStatusEventList.size();
	}

	/**
	 * Returns the value of field 'jvmname'.
	 * 
	 * @return String
	 */
	public java.lang.String getJvmname() {
		return this._jvmname;
	}

	/**
	 * Returns the value of field 'leaks'.
	 * 
	 * @return Leaks
	 */
	public Leaks getLeaks() {
		return this._leaks;
	}

	/**
	 * Returns the value of field 'memory'.
	 * 
	 * @return Memory
	 */
	public Memory getMemory() {
		return this._memory;
	}

	/**
	 * Returns the value of field 'platform'.
	 * 
	 * @return Platform
	 */
	public Platform getPlatform() {
		return this._platform;
	}

	/**
	 * Returns the value of field 'timestamp'.
	 * 
	 * @return String
	 */
	public java.lang.String getTimestamp() {
		return this._timestamp;
	}

	public Trace getTrace(int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._traceList.size()) {
			throw new IndexOutOfBoundsException("getTrace: Index value '" + index + "' not in range [0.." + (this._traceList.size() - 1) + "]");
		}

		return (Trace) _traceList.get(index);
	}

	/**
	 * Method getTrace.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return Trace[]
	 */
	public Trace[] getTrace() {
		Trace[] array = new Trace[0];
		return (Trace[]) this._traceList.toArray(array);
	}

	/**
	 * Method getTraceCount.
	 * 
	 * @return int
	 */
	public int getTraceCount() {
		return this._traceList.size();
	}

	/**
	 * Returns the value of field 'vendor'.
	 * 
	 * @return String
	 */
	public java.lang.String getVendor() {
		return this._vendor;
	}

	/**
	 * Method hasAvailsecs.
	 * 
	 * @return boolean
	 */
	public boolean hasAvailsecs() {
		return this._has_availsecs;
	}

	/**
	 * Method hasIntervalsecs.
	 * 
	 * @return boolean
	 */
	public boolean hasIntervalsecs() {
		return this._has_intervalsecs;
	}

	/**
	 * Method isValid.
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		// Turns the validation exception into a boolean; the reason for failure is discarded.
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateActiveInvocation.
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateActiveInvocation() {
		return this._activeInvocationList.iterator();
	}

	/**
	 * Method iterateInvocation.
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateInvocation() {
		return this._invocationList.iterator();
	}

	/**
	 * Method iterateJvmStatusEvent.
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateJvmStatusEvent() {
		return this._jvmStatusEventList.iterator();
	}

	/**
	 * Method iterateTrace.
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateTrace() {
		return this._traceList.iterator();
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor marshals by reflection or mapping on the bean getters, so renaming a getter or
		// setter changes the XML it writes and reads.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * notifyPropertyChangeListeners
	 */
	protected void notifyPropertyChangeListeners(java.lang.String fieldName, 
	        java.lang.Object oldFieldValue, 
	        java.lang.Object newFieldValue) 
	{
	    // No listener was ever added, so there is nothing to notify.
	    if (this.propertyChangeSupport == null) 
	    { 
	        return;
	    }
	    this.propertyChangeSupport.firePropertyChange(fieldName, oldFieldValue, newFieldValue);
	}

	public boolean removeActiveInvocation(
			ActiveInvocation vActiveInvocation) {
		// Notifies even when nothing was removed; the return value tells whether the element was
		// present.
		boolean removed = _activeInvocationList.remove(vActiveInvocation);
		this.notifyPropertyChangeListeners("activeInvocationList", null, this._activeInvocationList);

		return removed;
	}

	public ActiveInvocation removeActiveInvocationAt(int index) {
		// No explicit bounds check here; an out-of-range index throws from the list before any
		// notification is sent.
		Object obj = this._activeInvocationList.remove(index);
		this.notifyPropertyChangeListeners("activeInvocationList", null, this._activeInvocationList);

		return (ActiveInvocation) obj;
	}

	public void removeAllActiveInvocation() {
		this._activeInvocationList.clear();
		this.notifyPropertyChangeListeners("activeInvocationList", null, this._activeInvocationList);

	}

	public void removeAllInvocation() {
		this._invocationList.clear();
		this.notifyPropertyChangeListeners("invocationList", null, this._invocationList);

	}

	public void removeAllJvmStatusEvent() {
		this._jvmStatusEventList.clear();
		this.notifyPropertyChangeListeners("jvmStatusEventList", null, this._jvmStatusEventList);

	}

	public void removeAllTrace() {
		this._traceList.clear();
		this.notifyPropertyChangeListeners("traceList", null, this._traceList);

	}

	public boolean removeInvocation(Invocation vInvocation) {
		boolean removed = _invocationList.remove(vInvocation);
		this.notifyPropertyChangeListeners("invocationList", null, this._invocationList);

		return removed;
	}

	public Invocation removeInvocationAt(int index) {
		Object obj = this._invocationList.remove(index);
		this.notifyPropertyChangeListeners("invocationList", null, this._invocationList);

		return (Invocation) obj;
	}

	public boolean removeJvmStatusEvent(
			JvmStatusEvent vJvmStatusEvent) {
		boolean removed = _jvmStatusEventList.remove(vJvmStatusEvent);
		this.notifyPropertyChangeListeners("jvmStatusEventList", null, this._jvmStatusEventList);

		return removed;
	}

	public JvmStatusEvent removeJvmStatusEventAt(int index) {
		Object obj = this._jvmStatusEventList.remove(index);
		this.notifyPropertyChangeListeners("jvmStatusEventList", null, this._jvmStatusEventList);

		return (JvmStatusEvent) obj;
	}

	public boolean removePropertyChangeListener(
			java.beans.PropertyChangeListener pcl) {
	    // Returns false only when no listener was ever registered; true does not mean pcl was
	    // actually present.
	    if (propertyChangeSupport == null) {
	        return false;
	    }
	    propertyChangeSupport.removePropertyChangeListener(pcl);
	    return true;
	}

	public boolean removeTrace(Trace vTrace) {
		boolean removed = _traceList.remove(vTrace);
		this.notifyPropertyChangeListeners("traceList", null, this._traceList);

		return removed;
	}

	public Trace removeTraceAt(int index) {
		Object obj = this._traceList.remove(index);
		this.notifyPropertyChangeListeners("traceList", null, this._traceList);

		return (Trace) obj;
	}

	public void setActiveInvocation(int index,
			ActiveInvocation vActiveInvocation)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._activeInvocationList.size()) {
			throw new IndexOutOfBoundsException("setActiveInvocation: Index value '" + index + "' not in range [0.." + (this._activeInvocationList.size() - 1) + "]");
		}

		this._activeInvocationList.set(index, vActiveInvocation);
		this.notifyPropertyChangeListeners("activeInvocationList", null, this._activeInvocationList);

	}

	public void setActiveInvocation(
			ActiveInvocation[] vActiveInvocationArray) {
		//-- copy array
		_activeInvocationList.clear();

		for (int i = 0; i < vActiveInvocationArray.length; i++) {
			this._activeInvocationList.add(vActiveInvocationArray[i]);
		}
		this.notifyPropertyChangeListeners("activeInvocationList", null, this._activeInvocationList);

	}

	/**
	 * Sets the value of field 'appServerMetrics'.
	 * 
	 * @param appServerMetrics the value of field 'appServerMetrics'.
	 */
	public void setAppServerMetrics(
			AppServerMetrics appServerMetrics) {
		Object oldAppServerMetrics = this._appServerMetrics;

		this._appServerMetrics = appServerMetrics;
		this.notifyPropertyChangeListeners("appServerMetrics", oldAppServerMetrics, this._appServerMetrics);

	}

	/**
	 * Sets the value of field 'availsecs'.
	 * 
	 * @param availsecs the value of field 'availsecs'.
	 */
	public void setAvailsecs(long availsecs) {
		// Boxed before overwriting so listeners get the previous value; a value reported before
		// any set is 0 even if it was never set.
		Object oldAvailsecs = new Long(this._availsecs);

		this._availsecs = availsecs;
		// Marks the value as present even when it is set to 0.
		this._has_availsecs = true;
		this.notifyPropertyChangeListeners("availsecs", oldAvailsecs, new Long(this._availsecs));

	}

	/**
	 * Sets the value of field 'businessviews'.
	 * 
	 * @param businessviews the value of field 'businessviews'.
	 */
	public void setBusinessviews(Businessviews businessviews) {
		Object oldBusinessviews = this._businessviews;

		this._businessviews = businessviews;
		this.notifyPropertyChangeListeners("businessviews", oldBusinessviews, this._businessviews);

	}

	/**
	 * Sets the value of field 'datestamp'.
	 * 
	 * @param datestamp the value of field 'datestamp'.
	 */
	public void setDatestamp(java.lang.String datestamp) {
		Object oldDatestamp = this._datestamp;

		this._datestamp = datestamp;
		this.notifyPropertyChangeListeners("datestamp", oldDatestamp, this._datestamp);

	}

	/**
	 * Sets the value of field 'file'.
	 * 
	 * @param file the value of field 'file'.
	 */
	public void setFile(java.lang.String file) {
		Object oldFile = this._file;

		this._file = file;
		this.notifyPropertyChangeListeners("file", oldFile, this._file);

	}

	/**
	 * Sets the value of field 'hostname'.
	 * 
	 * @param hostname the value of field 'hostname'.
	 */
	public void setHostname(java.lang.String hostname) {
		Object oldHostname = this._hostname;

		this._hostname = hostname;
		this.notifyPropertyChangeListeners("hostname", oldHostname, this._hostname);

	}

	/**
	 * Sets the value of field 'intervalsecs'.
	 * 
	 * @param intervalsecs the value of field 'intervalsecs'.
	 */
	public void setIntervalsecs(long intervalsecs) {
		Object oldIntervalsecs = new Long(this._intervalsecs);

		this._intervalsecs = intervalsecs;
		this._has_intervalsecs = true;
		this.notifyPropertyChangeListeners("intervalsecs", oldIntervalsecs, new Long(this._intervalsecs));

	}

	public void setInvocation(int index, Invocation vInvocation)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._invocationList.size()) {
			throw new IndexOutOfBoundsException("setInvocation: Index value '" + index + "' not in range [0.." + (this._invocationList.size() - 1) + "]");
		}

		this._invocationList.set(index, vInvocation);
		this.notifyPropertyChangeListeners("invocationList", null, this._invocationList);

	}

	public void setInvocation(Invocation[] vInvocationArray) {
		//-- copy array
		_invocationList.clear();

		for (int i = 0; i < vInvocationArray.length; i++) {
			this._invocationList.add(vInvocationArray[i]);
		}
		this.notifyPropertyChangeListeners("invocationList", null, this._invocationList);

	}

	public void setJvmStatusEvent(int index,
			JvmStatusEvent vJvmStatusEvent)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._jvmStatusEventList.size()) {
			throw new IndexOutOfBoundsException("setJvmStatusEvent: Index value '" + index + "' not in range [0.." + (this._jvmStatusEventList.size() - 1) + "]");
		}

		this._jvmStatusEventList.set(index, vJvmStatusEvent);
		this.notifyPropertyChangeListeners("jvmStatusEventList", null, this._jvmStatusEventList);

	}

	public void setJvmStatusEvent(
			JvmStatusEvent[] vJvmStatusEventArray) {
		//-- copy array
		_jvmStatusEventList.clear();

		for (int i = 0; i < vJvmStatusEventArray.length; i++) {
			this._jvmStatusEventList.add(vJvmStatusEventArray[i]);
		}
		this.notifyPropertyChangeListeners("jvmStatusEventList", null, this._jvmStatusEventList);

	}

	/**
	 * Sets the value of field 'jvmname'.
	 * 
	 * @param jvmname the value of field 'jvmname'.
	 */
	public void setJvmname(java.lang.String jvmname) {
		Object oldJvmname = this._jvmname;

		this._jvmname = jvmname;
		this.notifyPropertyChangeListeners("jvmname", oldJvmname, this._jvmname);

	}

	/**
	 * Sets the value of field 'leaks'.
	 * 
	 * @param leaks the value of field 'leaks'.
	 */
	public void setLeaks(Leaks leaks) {
		Object oldLeaks = this._leaks;

		this._leaks = leaks;
		this.notifyPropertyChangeListeners("leaks", oldLeaks, this._leaks);

	}

	/**
	 * Sets the value of field 'memory'.
	 * 
	 * @param memory the value of field 'memory'.
	 */
	public void setMemory(Memory memory) {
		Object oldMemory = this._memory;

		this._memory = memory;
		this.notifyPropertyChangeListeners("memory", oldMemory, this._memory);

	}

	/**
	 * Sets the value of field 'platform'.
	 * 
	 * @param platform the value of field 'platform'.
	 */
	public void setPlatform(Platform platform) {
		Object oldPlatform = this._platform;

		this._platform = platform;
		this.notifyPropertyChangeListeners("platform", oldPlatform, this._platform);

	}

	/**
	 * Sets the value of field 'timestamp'.
	 * 
	 * @param timestamp the value of field 'timestamp'.
	 */
	public void setTimestamp(java.lang.String timestamp) {
		Object oldTimestamp = this._timestamp;

		this._timestamp = timestamp;
		this.notifyPropertyChangeListeners("timestamp", oldTimestamp, this._timestamp);

	}

	public void setTrace(int index, Trace vTrace)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._traceList.size()) {
			throw new IndexOutOfBoundsException("setTrace: Index value '" + index + "' not in range [0.." + (this._traceList.size() - 1) + "]");
		}

		this._traceList.set(index, vTrace);
		this.notifyPropertyChangeListeners("traceList", null, this._traceList);

	}

	public void setTrace(Trace[] vTraceArray) {
		//-- copy array
		_traceList.clear();

		for (int i = 0; i < vTraceArray.length; i++) {
			this._traceList.add(vTraceArray[i]);
		}
		this.notifyPropertyChangeListeners("traceList", null, this._traceList);

	}

	/**
	 * Sets the value of field 'vendor'.
	 * 
	 * @param vendor the value of field 'vendor'.
	 */
	public void setVendor(java.lang.String vendor) {
		Object oldVendor = this._vendor;

		this._vendor = vendor;
		this.notifyPropertyChangeListeners("vendor", oldVendor, this._vendor);

	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return Sample
	 */
	public static Sample unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Static factory: Castor builds a new Sample from the XML and the cast matches the
		// requested class.
		return (Sample) Unmarshaller.unmarshal(Sample.class, reader);
	}

	/**
	 * Method validate.
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator is built on each call; failures are reported as ValidationException.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

	/**
	 * Null until addPropertyChangeListener is first called; every notify method checks for this.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;
}
