package com.sydalia.javaperf.converter.AgentReader;

import com.sydalia.javaperf.archive.impexp.objects.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Sample.
 */
@SuppressWarnings("all")
public class Sample implements Serializable {


	    //--------------------------/
	   //- Class/Member Variables -/
	  //-------------------------/

	    /**
	     * file name, maybe useful as an identifier?
	     */
	    private java.lang.String _file;

	    /**
	     * time sample taken
	     */
	    private java.lang.String _timestamp;

	    /**
	     * ISO8601 format date stamp
	     */
	    private java.lang.String _datestamp;

	    /**
	     * interval in seconds between samples
	     */
	    private long _intervalsecs;

	    /**
	     * keeps track of state for field: _intervalsecs
	     */
	    private boolean _has_intervalsecs;

	    /**
	     * Vendor and version of the jvm
	     */
	    private java.lang.String _jvmname;

	    /**
	     * machine name running the jvm
	     */
	    private java.lang.String _hostname;


	      //----------------/
	     //- Constructors -/
	    //----------------/

	    public Sample() {
	        // All four lists are created here and never reassigned, so the list accessors never
	        // meet a null list. An empty sample marshals with zero elements of each kind.
	        super();
	        this._requestList = new ArrayList<Request>();
	        this._traceList = new ArrayList<Trace>();
	        this._activeRequestList = new ArrayList<ActiveRequest>();
	        this._globalJdbcList = new ArrayList<GlobalJdbc>();
	    }


	      //-----------/
	     //- Methods -/
	    //-----------/

	    /**
	     * 
	     * 
	     * @param vActiveRequest
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addActiveRequest(final ActiveRequest vActiveRequest)
	    throws java.lang.IndexOutOfBoundsException {
	        // The add, set, remove and clear methods change the list first and then notify. A
	        // listener therefore sees the new contents, and the event's old value is always null.
	        this._activeRequestList.add(vActiveRequest);
	        // The live list is passed as the new value, not a copy. A listener that keeps it will
	        // see later edits, and it can change this sample's contents through it.
	        notifyPropertyChangeListeners("activeRequestList", null, _activeRequestList);
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vActiveRequest
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addActiveRequest(final int index, final ActiveRequest vActiveRequest)
	    throws java.lang.IndexOutOfBoundsException {
	        // An index equal to the current size appends. An index below zero or above the size
	        // throws IndexOutOfBoundsException, and no event is fired.
	        this._activeRequestList.add(index, vActiveRequest);
	        notifyPropertyChangeListeners("activeRequestList", null, _activeRequestList);
	    }

	    /**
	     * 
	     * 
	     * @param vGlobalJdbc
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addGlobalJdbc(final GlobalJdbc vGlobalJdbc)
	    throws java.lang.IndexOutOfBoundsException {
	        this._globalJdbcList.add(vGlobalJdbc);
	        notifyPropertyChangeListeners("globalJdbcList", null, _globalJdbcList);
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vGlobalJdbc
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addGlobalJdbc(final int index, final GlobalJdbc vGlobalJdbc)
	    throws java.lang.IndexOutOfBoundsException {
	        // An index equal to the current size appends. An index below zero or above the size
	        // throws IndexOutOfBoundsException, and no event is fired.
	        this._globalJdbcList.add(index, vGlobalJdbc);
	        notifyPropertyChangeListeners("globalJdbcList", null, _globalJdbcList);
	    }

	    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
	        // Listener support is created lazily on the first registration. Until then
	        // notifyPropertyChangeListeners returns at once, so a sample built by unmarshal fires
	        // nothing.
	        if (propertyChangeSupport == null) {
	            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
	        }
	        propertyChangeSupport.addPropertyChangeListener(pcl);
	    }

	    /**
	     * 
	     * 
	     * @param vRequest
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addRequest(final Request vRequest)
	    throws java.lang.IndexOutOfBoundsException {
	        this._requestList.add(vRequest);
	        notifyPropertyChangeListeners("requestList", null, _requestList);
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vRequest
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addRequest(final int index, final Request vRequest)
	    throws java.lang.IndexOutOfBoundsException {
	        // An index equal to the current size appends. An index below zero or above the size
	        // throws IndexOutOfBoundsException, and no event is fired.
	        this._requestList.add(index, vRequest);
	        notifyPropertyChangeListeners("requestList", null, _requestList);
	    }

	    /**
	     * 
	     * 
	     * @param vTrace
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addTrace(final Trace vTrace)
	    throws java.lang.IndexOutOfBoundsException {
	        this._traceList.add(vTrace);
	        notifyPropertyChangeListeners("traceList", null, _traceList);
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vTrace
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void addTrace(final int index, final Trace vTrace)
	    throws java.lang.IndexOutOfBoundsException {
	        // An index equal to the current size appends. An index below zero or above the size
	        // throws IndexOutOfBoundsException, and no event is fired.
	        this._traceList.add(index, vTrace);
	        notifyPropertyChangeListeners("traceList", null, _traceList);
	    }

	    /**
	     * Method deleteIntervalsecs.
	     */
	    public void deleteIntervalsecs() {
	        // Only the presence flag is cleared and the old number stays in the field.
	        // getIntervalsecs keeps returning it, so callers must check hasIntervalsecs first.
	        this._has_intervalsecs= false;
	        // The event carries the retained old value and a null new value, which marks the
	        // deletion for listeners.
	        notifyPropertyChangeListeners("intervalsecs", new Long(this._intervalsecs), null);
	    }

	    /**
	     * Method enumerateActiveRequest.
	     * 
	     * @return an Enumeration over all possible elements of
	     * this collection
	     */
	    public java.util.Enumeration enumerateActiveRequest(
	    ) {
	        // The enumeration reads the live list. Adding to or removing from the list while it is
	        // being walked makes the next step fail.
	        return Collections.enumeration(this._activeRequestList);
	    }

	    /**
	     * Method enumerateGlobalJdbc.
	     * 
	     * @return an Enumeration over all possible elements of
	     * this collection
	     */
	    public java.util.Enumeration enumerateGlobalJdbc(
	    ) {
	        return Collections.enumeration(this._globalJdbcList);
	    }

	    /**
	     * Method enumerateRequest.
	     * 
	     * @return an Enumeration over all possible elements of
	     * this collection
	     */
	    public java.util.Enumeration enumerateRequest(
	    ) {
	        return Collections.enumeration(this._requestList);
	    }

	    /**
	     * Method enumerateTrace.
	     * 
	     * @return an Enumeration over all possible elements of
	     * this collection
	     */
	    public java.util.Enumeration enumerateTrace(
	    ) {
	        return Collections.enumeration(this._traceList);
	    }

	    /**
	     * Method getActiveRequest.
	     * 
	     * @param index
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     * @return the value of the ActiveRequest at the given
	     * index
	     */
	    public ActiveRequest getActiveRequest(final int index)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._activeRequestList.size()) {
	            // For an empty list the message reads "not in range [0..-1]", because the upper
	            // bound is size minus one.
	            throw new IndexOutOfBoundsException("getActiveRequest: Index value '" + index + "' not in range [0.." + (this._activeRequestList.size() - 1) + "]");
	        }
	        
	        return (ActiveRequest) _activeRequestList.get(index);
	    }

	    /**
	     * Method getActiveRequest.Returns the contents of the
	     * collection in an Array.  <p>Note:  Just in case the
	     * collection contents are changing in another thread, we
	     * pass a 0-length Array of the correct type into the API
	     * call.  This way we <i>know</i> that the Array returned
	     * is of exactly the correct length.
	     * 
	     * @return this collection as an Array
	     */
	    public ActiveRequest[] getActiveRequest(
	    ) {
	        ActiveRequest[] array = new ActiveRequest[0];
	        // Passing a zero-length array of the element type makes toArray allocate one of the
	        // exact size and type. With two requests the result has length 2, and with none it has
	        // length 0, never null.
	        return (ActiveRequest[]) this._activeRequestList.toArray(array);
	    }

	    /**
	     * Method getActiveRequestCount.
	     * 
	     * @return the size of this collection
	     */
	    public int getActiveRequestCount(
	    ) {
	        return this._activeRequestList.size();
	    }

	    /**
	     * Returns the value of field 'datestamp'. The field
	     * 'datestamp' has the following description: ISO8601
	     * format date stamp
	     * 
	     * @return the value of field 'datestamp'.
	     */
	    public java.lang.String getDatestamp(
	    ) {
	        return this._datestamp;
	    }

	    /**
	     * Returns the value of field 'file'. The field 'file' has
	     * the following description: file name, maybe useful as an
	     * identifier?
	     * 
	     * @return the value of field 'file'.
	     */
	    public java.lang.String getFile(
	    ) {
	        return this._file;
	    }

	    /**
	     * Method getGlobalJdbc.
	     * 
	     * @param index
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     * @return the value of the GlobalJdbc at the given index
	     */
	    public GlobalJdbc getGlobalJdbc(final int index)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._globalJdbcList.size()) {
	            throw new IndexOutOfBoundsException("getGlobalJdbc: Index value '" + index + "' not in range [0.." + (this._globalJdbcList.size() - 1) + "]");
	        }
	        
	        return (GlobalJdbc) _globalJdbcList.get(index);
	    }

	    /**
	     * Method getGlobalJdbc.Returns the contents of the
	     * collection in an Array.  <p>Note:  Just in case the
	     * collection contents are changing in another thread, we
	     * pass a 0-length Array of the correct type into the API
	     * call.  This way we <i>know</i> that the Array returned
	     * is of exactly the correct length.
	     * 
	     * @return this collection as an Array
	     */
	    public GlobalJdbc[] getGlobalJdbc(
	    ) {
	        GlobalJdbc[] array = new GlobalJdbc[0];
	        // Passing a zero-length array of the element type makes toArray allocate one of the
	        // exact size and type, so an empty list gives a length-0 array.
	        return (GlobalJdbc[]) this._globalJdbcList.toArray(array);
	    }

	    /**
	     * Method getGlobalJdbcCount.
	     * 
	     * @return the size of this collection
	     */
	    public int getGlobalJdbcCount(
	    ) {
	        return this._globalJdbcList.size();
	    }

	    /**
	     * Returns the value of field 'hostname'. The field
	     * 'hostname' has the following description: machine name
	     * running the jvm
	     * 
	     * @return the value of field 'hostname'.
	     */
	    public java.lang.String getHostname(
	    ) {
	        return this._hostname;
	    }

	    /**
	     * Returns the value of field 'intervalsecs'. The field
	     * 'intervalsecs' has the following description: interval in
	     * seconds between samples
	     * 
	     * @return the value of field 'intervalsecs'.
	     */
	    public long getIntervalsecs(
	    ) {
	        // This returns 0 when the value was never set, the same as an explicit 0.
	        // hasIntervalsecs tells the two apart.
	        return this._intervalsecs;
	    }

	    /**
	     * Returns the value of field 'jvmname'. The field 'jvmname'
	     * has the following description: Vendor and version of the
	     * jvm
	     * 
	     * @return the value of field 'jvmname'.
	     */
	    public java.lang.String getJvmname(
	    ) {
	        return this._jvmname;
	    }

	    /**
	     * Returns the value of field 'memory'.
	     * 
	     * @return the value of field 'memory'.
	     */
	    public Memory getMemory(
	    ) {
	        // This stays null until setMemory is called, because the constructor does not create
	        // it.
	        return this._memory;
	    }

	    /**
	     * Method getRequest.
	     * 
	     * @param index
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     * @return the value of the Request at the given index
	     */
	    public Request getRequest(final int index)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._requestList.size()) {
	            throw new IndexOutOfBoundsException("getRequest: Index value '" + index + "' not in range [0.." + (this._requestList.size() - 1) + "]");
	        }
	        
	        return (Request) _requestList.get(index);
	    }

	    /**
	     * Method getRequest.Returns the contents of the collection
	     * in an Array.  <p>Note:  Just in case the collection
	     * contents are changing in another thread, we pass a
	     * 0-length Array of the correct type into the API call.
	     *  This way we <i>know</i> that the Array returned is of
	     * exactly the correct length.
	     * 
	     * @return this collection as an Array
	     */
	    public Request[] getRequest(
	    ) {
	        Request[] array = new Request[0];
	        // Passing a zero-length array of the element type makes toArray allocate one of the
	        // exact size and type, so an empty list gives a length-0 array.
	        return (Request[]) this._requestList.toArray(array);
	    }

	    /**
	     * Method getRequestCount.
	     * 
	     * @return the size of this collection
	     */
	    public int getRequestCount(
	    ) {
	        return this._requestList.size();
	    }

	    /**
	     * Returns the value of field 'timestamp'. The field
	     * 'timestamp' has the following description: time sample
	     * taken
	     * 
	     * @return the value of field 'timestamp'.
	     */
	    public java.lang.String getTimestamp(
	    ) {
	        return this._timestamp;
	    }

	    /**
	     * Method getTrace.
	     * 
	     * @param index
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     * @return the value of the Trace at the given index
	     */
	    public Trace getTrace(final int index)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._traceList.size()) {
	            throw new IndexOutOfBoundsException("getTrace: Index value '" + index + "' not in range [0.." + (this._traceList.size() - 1) + "]");
	        }
	        
	        return (Trace) _traceList.get(index);
	    }

	    /**
	     * Method getTrace.Returns the contents of the collection in
	     * an Array.  <p>Note:  Just in case the collection contents
	     * are changing in another thread, we pass a 0-length Array
	     * of the correct type into the API call.  This way we 
	     * <i>know</i> that the Array returned is of exactly the
	     * correct length.
	     * 
	     * @return this collection as an Array
	     */
	    public Trace[] getTrace(
	    ) {
	        Trace[] array = new Trace[0];
	        // Passing a zero-length array of the element type makes toArray allocate one of the
	        // exact size and type, so an empty list gives a length-0 array.
	        return (Trace[]) this._traceList.toArray(array);
	    }

	    /**
	     * Method getTraceCount.
	     * 
	     * @return the size of this collection
	     */
	    public int getTraceCount(
	    ) {
	        return this._traceList.size();
	    }

	    /**
	     * Method hasIntervalsecs.
	     * 
	     * @return true if the field 'intervalsecs' has been set
	     */
	    public boolean hasIntervalsecs(
	    ) {
	        return this._has_intervalsecs;
	    }

	    /**
	     * 
	     * 
	     * @return true if this object is valid according to the
	     * schema
	     */
	    public boolean isValid(
	    ) {
	        // A ValidationException becomes false and its detail is lost. Call validate directly
	        // to learn which rule failed.
	        try {
	            validate();
	        } catch (org.exolab.castor.xml.ValidationException vex) {
	            return false;
	        }
	        return true;
	    }

	    /**
	     * Method iterateActiveRequest.
	     * 
	     * @return an Iterator over all possible elements in this
	     * collection
	     */
	    public java.util.Iterator iterateActiveRequest(
	    ) {
	        // The iterator is over the live list, so its remove deletes from this sample without
	        // firing any property change event.
	        return this._activeRequestList.iterator();
	    }

	    /**
	     * Method iterateGlobalJdbc.
	     * 
	     * @return an Iterator over all possible elements in this
	     * collection
	     */
	    public java.util.Iterator iterateGlobalJdbc(
	    ) {
	        return this._globalJdbcList.iterator();
	    }

	    /**
	     * Method iterateRequest.
	     * 
	     * @return an Iterator over all possible elements in this
	     * collection
	     */
	    public java.util.Iterator iterateRequest(
	    ) {
	        return this._requestList.iterator();
	    }

	    /**
	     * Method iterateTrace.
	     * 
	     * @return an Iterator over all possible elements in this
	     * collection
	     */
	    public java.util.Iterator iterateTrace(
	    ) {
	        return this._traceList.iterator();
	    }

	    /**
	     * 
	     * 
	     * @param out
	     * @throws org.exolab.castor.xml.MarshalException if object is
	     * null or if any SAXException is thrown during marshaling
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     */
	    public void marshal(
	            final java.io.Writer out)
	    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	        // The static Castor marshaller writes this object as XML to the writer.
	        Marshaller.marshal(this, out);
	    }

	    /**
	     * 
	     * 
	     * @param handler
	     * @throws java.io.IOException if an IOException occurs during
	     * marshaling
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     * @throws org.exolab.castor.xml.MarshalException if object is
	     * null or if any SAXException is thrown during marshaling
	     */
	    public void marshal(
	            final org.xml.sax.ContentHandler handler)
	    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	        Marshaller.marshal(this, handler);
	    }

	    /**
	     * PropertyChangeSupport skips the event when the old and new values are equal and
	     * non-null. Null old values on list events ensure those events always fire.
	     */
	    protected void notifyPropertyChangeListeners(final java.lang.String fieldName, final java.lang.Object oldValue, final java.lang.Object newValue) {
	        if (propertyChangeSupport == null) {
	            return;
	        }
	        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	    }

	    /**
	     * Method removeActiveRequest.
	     * 
	     * @param vActiveRequest
	     * @return true if the object was removed from the
	     * collection.
	     */
	    public boolean removeActiveRequest(final ActiveRequest vActiveRequest) {
	        // Removal uses the element's equals and takes out only the first match. The event
	        // fires even when nothing was removed.
	        boolean removed = _activeRequestList.remove(vActiveRequest);
	        notifyPropertyChangeListeners("activeRequestList", null, _activeRequestList);
	        return removed;
	    }

	    /**
	     * Method removeActiveRequestAt.
	     * 
	     * @param index
	     * @return the element removed from the collection
	     */
	    public ActiveRequest removeActiveRequestAt(final int index) {
	        // An index out of range throws from the list before any event fires.
	        java.lang.Object obj = this._activeRequestList.remove(index);
	        notifyPropertyChangeListeners("activeRequestList", null, _activeRequestList);
	        return (ActiveRequest) obj;
	    }

	    public void removeAllActiveRequest(
	    ) {
	        // The event fires even when the list was already empty.
	        this._activeRequestList.clear();
	        notifyPropertyChangeListeners("activeRequestList", null, _activeRequestList);
	    }

	    public void removeAllGlobalJdbc(
	    ) {
	        this._globalJdbcList.clear();
	        notifyPropertyChangeListeners("globalJdbcList", null, _globalJdbcList);
	    }

	    public void removeAllRequest(
	    ) {
	        this._requestList.clear();
	        notifyPropertyChangeListeners("requestList", null, _requestList);
	    }

	    public void removeAllTrace(
	    ) {
	        this._traceList.clear();
	        notifyPropertyChangeListeners("traceList", null, _traceList);
	    }

	    /**
	     * Method removeGlobalJdbc.
	     * 
	     * @param vGlobalJdbc
	     * @return true if the object was removed from the collection.
	     */
	    public boolean removeGlobalJdbc(final GlobalJdbc vGlobalJdbc) {
	        boolean removed = _globalJdbcList.remove(vGlobalJdbc);
	        notifyPropertyChangeListeners("globalJdbcList", null, _globalJdbcList);
	        return removed;
	    }

	    /**
	     * Method removeGlobalJdbcAt.
	     * 
	     * @param index
	     * @return the element removed from the collection
	     */
	    public GlobalJdbc removeGlobalJdbcAt(final int index) {
	        java.lang.Object obj = this._globalJdbcList.remove(index);
	        notifyPropertyChangeListeners("globalJdbcList", null, _globalJdbcList);
	        return (GlobalJdbc) obj;
	    }

	    /**
	     * This returns true whenever listener support exists, even when the given listener was
	     * never registered. It returns false only before any listener was ever added.
	     */
	    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
	        if (propertyChangeSupport == null) {
	            return false;
	        }
	        propertyChangeSupport.removePropertyChangeListener(pcl);
	        return true;
	    }

	    /**
	     * Method removeRequest.
	     * 
	     * @param vRequest
	     * @return true if the object was removed from the collection.
	     */
	    public boolean removeRequest(final Request vRequest) {
	        boolean removed = _requestList.remove(vRequest);
	        notifyPropertyChangeListeners("requestList", null, _requestList);
	        return removed;
	    }

	    /**
	     * Method removeRequestAt.
	     * 
	     * @param index
	     * @return the element removed from the collection
	     */
	    public Request removeRequestAt(final int index) {
	        java.lang.Object obj = this._requestList.remove(index);
	        notifyPropertyChangeListeners("requestList", null, _requestList);
	        return (Request) obj;
	    }

	    /**
	     * Method removeTrace.
	     * 
	     * @param vTrace
	     * @return true if the object was removed from the collection.
	     */
	    public boolean removeTrace(final Trace vTrace) {
	        boolean removed = _traceList.remove(vTrace);
	        notifyPropertyChangeListeners("traceList", null, _traceList);
	        return removed;
	    }

	    /**
	     * Method removeTraceAt.
	     * 
	     * @param index
	     * @return the element removed from the collection
	     */
	    public Trace removeTraceAt(final int index) {
	        java.lang.Object obj = this._traceList.remove(index);
	        notifyPropertyChangeListeners("traceList", null, _traceList);
	        return (Trace) obj;
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vActiveRequest
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void setActiveRequest(final int index, final ActiveRequest vActiveRequest)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._activeRequestList.size()) {
	            throw new IndexOutOfBoundsException("setActiveRequest: Index value '" + index + "' not in range [0.." + (this._activeRequestList.size() - 1) + "]");
	        }
	        
	        // The bounds check above leaves set only for replacing an existing slot. It never
	        // grows the list, unlike add with an index.
	        this._activeRequestList.set(index, vActiveRequest);
	        notifyPropertyChangeListeners("activeRequestList", null, _activeRequestList);
	    }

	    /**
	     * 
	     * 
	     * @param vActiveRequestArray
	     */
	    public void setActiveRequest(final ActiveRequest[] vActiveRequestArray) {
	        //-- copy array
	        _activeRequestList.clear();
	        
	        for (int i = 0; i < vActiveRequestArray.length; i++) {
	                this._activeRequestList.add(vActiveRequestArray[i]);
	        }
	        // A single event is sent for the whole replacement, not one for each element.
	        notifyPropertyChangeListeners("activeRequestList", null, _activeRequestList);
	    }

	    /**
	     * Sets the value of field 'datestamp'. The field
	     * 'datestamp' has the following description: ISO8601 format
	     * date stamp
	     * 
	     * @param datestamp the value of field 'datestamp'.
	     */
	    public void setDatestamp(final java.lang.String datestamp) {
	        java.lang.Object oldValue = this._datestamp;
	        this._datestamp = datestamp;
	        notifyPropertyChangeListeners("datestamp", oldValue, this._datestamp);
	    }

	    /**
	     * Sets the value of field 'file'. The field 'file' has the
	     * following description: file name, maybe useful as an
	     * identifier?
	     * 
	     * @param file the value of field 'file'.
	     */
	    public void setFile(final java.lang.String file) {
	        java.lang.Object oldValue = this._file;
	        this._file = file;
	        notifyPropertyChangeListeners("file", oldValue, this._file);
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vGlobalJdbc
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void setGlobalJdbc(final int index, final GlobalJdbc vGlobalJdbc)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._globalJdbcList.size()) {
	            throw new IndexOutOfBoundsException("setGlobalJdbc: Index value '" + index + "' not in range [0.." + (this._globalJdbcList.size() - 1) + "]");
	        }
	        
	        this._globalJdbcList.set(index, vGlobalJdbc);
	        notifyPropertyChangeListeners("globalJdbcList", null, _globalJdbcList);
	    }

	    /**
	     * 
	     * 
	     * @param vGlobalJdbcArray
	     */
	    public void setGlobalJdbc(final GlobalJdbc[] vGlobalJdbcArray) {
	        //-- copy array
	        _globalJdbcList.clear();
	        
	        for (int i = 0; i < vGlobalJdbcArray.length; i++) {
	                this._globalJdbcList.add(vGlobalJdbcArray[i]);
	        }
	        notifyPropertyChangeListeners("globalJdbcList", null, _globalJdbcList);
	    }

	    /**
	     * Sets the value of field 'hostname'. The field 'hostname'
	     * has the following description: machine name running the
	     * jvm
	     * 
	     * @param hostname the value of field 'hostname'.
	     */
	    public void setHostname(final java.lang.String hostname) {
	        java.lang.Object oldValue = this._hostname;
	        this._hostname = hostname;
	        notifyPropertyChangeListeners("hostname", oldValue, this._hostname);
	    }

	    /**
	     * Sets the value of field 'intervalsecs'. The field
	     * 'intervalsecs' has the following description: interval in
	     * seconds between samples
	     * 
	     * @param intervalsecs the value of field 'intervalsecs'.
	     */
	    public void setIntervalsecs(final long intervalsecs) {
	        // The old value is boxed before the overwrite, so the event reports the previous
	        // number. It reports 0 if the value had never been set.
	        java.lang.Object oldValue = new Long(this._intervalsecs);
	        this._intervalsecs = intervalsecs;
	        // This flag must be set here, or hasIntervalsecs would still report the field as
	        // absent after a set.
	        this._has_intervalsecs = true;
	        notifyPropertyChangeListeners("intervalsecs", oldValue, new Long(this._intervalsecs));
	    }

	    /**
	     * Sets the value of field 'jvmname'. The field 'jvmname' has
	     * the following description: Vendor and version of the jvm
	     * 
	     * @param jvmname the value of field 'jvmname'.
	     */
	    public void setJvmname(final java.lang.String jvmname) {
	        java.lang.Object oldValue = this._jvmname;
	        this._jvmname = jvmname;
	        notifyPropertyChangeListeners("jvmname", oldValue, this._jvmname);
	    }

	    /**
	     * Sets the value of field 'memory'.
	     * 
	     * @param memory the value of field 'memory'.
	     */
	    public void setMemory(final Memory memory) {
	        java.lang.Object oldValue = this._memory;
	        this._memory = memory;
	        notifyPropertyChangeListeners("memory", oldValue, this._memory);
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vRequest
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void setRequest(final int index, final Request vRequest)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._requestList.size()) {
	            throw new IndexOutOfBoundsException("setRequest: Index value '" + index + "' not in range [0.." + (this._requestList.size() - 1) + "]");
	        }
	        
	        this._requestList.set(index, vRequest);
	        notifyPropertyChangeListeners("requestList", null, _requestList);
	    }

	    /**
	     * 
	     * 
	     * @param vRequestArray
	     */
	    public void setRequest(final Request[] vRequestArray) {
	        //-- copy array
	        _requestList.clear();
	        
	        for (int i = 0; i < vRequestArray.length; i++) {
	                this._requestList.add(vRequestArray[i]);
	        }
	        notifyPropertyChangeListeners("requestList", null, _requestList);
	    }

	    /**
	     * Sets the value of field 'timestamp'. The field 'timestamp'
	     * has the following description: time sample taken
	     * 
	     * @param timestamp the value of field 'timestamp'.
	     */
	    public void setTimestamp(final java.lang.String timestamp) {
	        java.lang.Object oldValue = this._timestamp;
	        this._timestamp = timestamp;
	        notifyPropertyChangeListeners("timestamp", oldValue, this._timestamp);
	    }

	    /**
	     * 
	     * 
	     * @param index
	     * @param vTrace
	     * @throws java.lang.IndexOutOfBoundsException if the
	     * index given is outside the bounds of the collection
	     */
	    public void setTrace(final int index, final Trace vTrace)
	    throws java.lang.IndexOutOfBoundsException {
	        //-- check bounds for index
	        if (index < 0 || index >= this._traceList.size()) {
	            throw new IndexOutOfBoundsException("setTrace: Index value '" + index + "' not in range [0.." + (this._traceList.size() - 1) + "]");
	        }
	        
	        this._traceList.set(index, vTrace);
	        notifyPropertyChangeListeners("traceList", null, _traceList);
	    }

	    /**
	     * 
	     * 
	     * @param vTraceArray
	     */
	    public void setTrace(final Trace[] vTraceArray) {
	        //-- copy array
	        _traceList.clear();
	        
	        for (int i = 0; i < vTraceArray.length; i++) {
	                this._traceList.add(vTraceArray[i]);
	        }
	        notifyPropertyChangeListeners("traceList", null, _traceList);
	    }

	    /**
	     * Method unmarshal.
	     * 
	     * @param reader
	     * @throws org.exolab.castor.xml.MarshalException if object is
	     * null or if any SAXException is thrown during marshaling
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     * @return the unmarshaled com.sydalia.javaperf.converter.AgentReader.Sample
	     */
	    public static com.sydalia.javaperf.converter.AgentReader.Sample unmarshal(
	            final java.io.Reader reader)
	    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	        // Castor builds a new Sample from the reader using the class given here. Errors in the
	        // XML surface as MarshalException or ValidationException.
	        return (com.sydalia.javaperf.converter.AgentReader.Sample) Unmarshaller.unmarshal(com.sydalia.javaperf.converter.AgentReader.Sample.class, reader);
	    }

	    /**
	     * 
	     * 
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     */
	    public void validate(
	    )
	    throws org.exolab.castor.xml.ValidationException {
	        // A fresh Validator checks this object against the Castor descriptors on each call.
	        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
	        validator.validate(this);
	    }

		private java.util.List _requestList;

		private java.beans.PropertyChangeSupport propertyChangeSupport;



		private Memory _memory;





		private java.util.List _traceList;


		private java.util.List _activeRequestList;


		private java.util.List _globalJdbcList;

}
