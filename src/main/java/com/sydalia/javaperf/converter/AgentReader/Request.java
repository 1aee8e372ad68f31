package com.sydalia.javaperf.converter.AgentReader;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Request.
 */
@SuppressWarnings("serial")
public class Request implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The name of the Service Request
     */
    private java.lang.String _srname;

    /**
     * Specifies whether the request is a http or jms or EJB request.
     */
    private java.lang.String _type;

    /**
     * A Service Request may be used internally as
     *  meta-request or type. Ignore it for further analysis.
     */
    private boolean _internalSr;

    /**
     * keeps track of state for field: _internalSr
     */
    private boolean _has_internalSr;

    /**
     * A Service Request, (and hence it's contributors) could be
     *  part of the License. Ignore it in the perspective of the
     *  Sampler unless it falls under the Service Request.
     */
    private boolean _SR;

    /**
     * keeps track of state for field: _SR
     */
    private boolean _has_SR;

    /**
     * The HTTP-method used to access the URI.
     */
    private java.lang.String _urimethod;

    /**
     * The URI path used for accessing the URI.
     */
    private java.lang.String _uripath;

    /**
     * The Jndi name.
     */
    private java.lang.String _jndiname;

    /**
     * Number of times the request has been responded; if not
     *  encountered, default 0
     */
    private int _responseCount;

    /**
     * keeps track of state for field: _responseCount
     */
    private boolean _has_responseCount;

    /**
     * Total number of milli-seconds taken for the request to be
     *  responded to.
     */
    private double _responseTotal;

    /**
     * keeps track of state for field: _responseTotal
     */
    private boolean _has_responseTotal;

    /**
     * Number of times the CPU utilization has been captured for
     *  the request; if not encountered, default 0
     */
    private int _cpuCount;

    /**
     * keeps track of state for field: _cpuCount
     */
    private boolean _has_cpuCount;

    /**
     * Total CPU utilization encountered for the request
     */
    private double _cpuTotal;

    /**
     * keeps track of state for field: _cpuTotal
     */
    private boolean _has_cpuTotal;

    /**
     * A list of contributor of the Service Request
     */
    private java.util.List _contributorList;

    /**
     * A list of SQL statements in the Service Request
     */
    private java.util.List _sqlStatementList;

    /**
     * Field propertyChangeSupport
     */
    private java.beans.PropertyChangeSupport propertyChangeSupport;


      //----------------/
     //- Constructors -/
    //----------------/

    public Request() {
        // Both lists start empty rather than null, so counts, iteration and array getters work on
        // a fresh instance without null checks.
        super();
        _contributorList = new ArrayList();
        _sqlStatementList = new ArrayList();
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vContributor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addContributor(final Contributor vContributor)
    throws java.lang.IndexOutOfBoundsException {
        _contributorList.add(vContributor);
        // The old value is null and the new value is the live list itself, so listeners see the
        // list after the change and not a snapshot; they cannot recover what was there before.
        notifyPropertyChangeListeners("contributorList", null, _contributorList);
    }

    /**
     * 
     * 
     * @param index
     * @param vContributor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addContributor(final int index, final Contributor vContributor)
    throws java.lang.IndexOutOfBoundsException {
        // The index may equal the current size, which appends; any index above size or below 0
        // makes the list throw IndexOutOfBoundsException before listeners are notified.
        _contributorList.add(index, vContributor);
        notifyPropertyChangeListeners("contributorList", null, _contributorList);
    }

    /**
     * Method addPropertyChangeListener.
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(
            final java.beans.PropertyChangeListener pcl) {
        // The support object is created only when the first listener registers, so an instance
        // with no listeners never fires events and carries no listener state.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * 
     * 
     * @param vSqlStatement
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSqlStatement(final SqlStatement vSqlStatement)
    throws java.lang.IndexOutOfBoundsException {
        _sqlStatementList.add(vSqlStatement);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    }

    /**
     * 
     * 
     * @param index
     * @param vSqlStatement
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSqlStatement(final int index, final SqlStatement vSqlStatement)
    throws java.lang.IndexOutOfBoundsException {
        // Same bounds rule as for contributors: 0 through size inclusive is accepted, and a failed
        // insert fires no event.
        _sqlStatementList.add(index, vSqlStatement);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    }

    /**
     * Clearing only the flag leaves _cpuCount holding its last value, so getCpuCount still returns
     * that number; callers must check hasCpuCount to tell an unset count from a real one.
     * Listeners receive the retained value as the old value and null as the new one.
     */
    public void deleteCpuCount() {
        this._has_cpuCount= false;
        notifyPropertyChangeListeners("cpuCount", new java.lang.Integer(this._cpuCount), null);
    }

    /**
     * As with the count, only the presence flag is cleared; getCpuTotal keeps returning the last
     * stored total until setCpuTotal is called again.
     */
    public void deleteCpuTotal() {
        this._has_cpuTotal= false;
        notifyPropertyChangeListeners("cpuTotal", new java.lang.Double(this._cpuTotal), null);
    }

    /**
     * The boolean keeps its last value after deletion, so isInternalSr and getInternalSr cannot
     * tell "unset" from "false"; hasInternalSr is the only way to tell them apart.
     */
    public void deleteInternalSr() {
        this._has_internalSr= false;
        notifyPropertyChangeListeners("internalSr", this._internalSr ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE, null);
    }

    /**
     * The stored count is kept and only marked absent, so a later getResponseCount still returns
     * it rather than the default 0.
     */
    public void deleteResponseCount() {
        this._has_responseCount= false;
        notifyPropertyChangeListeners("responseCount", new java.lang.Integer(this._responseCount), null);
    }

    /**
     * Only the presence flag changes; the stored total stays readable through getResponseTotal.
     */
    public void deleteResponseTotal() {
        this._has_responseTotal= false;
        notifyPropertyChangeListeners("responseTotal", new java.lang.Double(this._responseTotal), null);
    }

    /**
     * The flag is cleared but _SR keeps its value, so hasSR must be consulted before trusting isSR
     * or getSR.
     */
    public void deleteSR() {
        this._has_SR= false;
        notifyPropertyChangeListeners("SR", this._SR ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE, null);
    }

    /**
     * Method enumerateContributor.
     * 
     * @return an Enumeration over all Contributor elements
     */
    public java.util.Enumeration enumerateContributor(
    ) {
        // The enumeration reads the live list; adding or removing elements while it is in use can
        // make it fail.
        return java.util.Collections.enumeration(_contributorList);
    }

    /**
     * Method enumerateSqlStatement.
     * 
     * @return an Enumeration over all SqlStatement elements
     */
    public java.util.Enumeration enumerateSqlStatement(
    ) {
        return java.util.Collections.enumeration(_sqlStatementList);
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the Contributor at the given index
     */
    public Contributor getContributor(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _contributorList.size()) {
            // The message shows the valid range; on an empty list it reads "[0..-1]", signalling
            // that no index is valid.
            throw new IndexOutOfBoundsException("getContributor: Index value '" + index + "' not in range [0.." + (_contributorList.size() - 1) + "]");
        }

        return (Contributor) _contributorList.get(index);
    }

    /**
     * Method getContributor.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public Contributor[] getContributor(
    ) {
        // A zero-length array makes toArray allocate one of exactly the list's size and of type
        // Contributor[], so the cast below cannot fail for a list holding only contributors.
        Contributor[] array = new Contributor[0];
        return (Contributor[]) _contributorList.toArray(array);
    }

    /**
     * Method getContributorCount.
     * 
     * @return the size of this collection
     */
    public int getContributorCount(
    ) {
        return _contributorList.size();
    }

    /**
     * Returns the value of field 'cpuCount'. The field
     * 'cpuCount' has the following description: Number of times
     * the CPU utilization has been captured for the request; if not
     * encountered, default 0
     * 
     * @return the value of field 'CpuCount'.
     */
    public int getCpuCount(
    ) {
        return this._cpuCount;
    }

    /**
     * Returns the value of field 'cpuTotal'. The field 'cpuTotal'
     * has the following description: Total CPU utilization
     * encountered for the request
     * 
     * @return the value of field 'CpuTotal'.
     */
    public double getCpuTotal(
    ) {
        return this._cpuTotal;
    }

    /**
     * Returns the value of field 'internalSr'. The field
     * 'internalSr' has the following description: A Service Request
     * may be used internally as meta-request or type.
     * Ignore it for further analysis.
     * 
     * @return the value of field 'InternalSr'.
     */
    public boolean getInternalSr(
    ) {
        return this._internalSr;
    }

    /**
     * Returns the value of field 'jndiname'. The field 'jndiname'
     * has the following description: The Jndi name.
     * 
     * @return the value of field 'Jndiname'.
     */
    public java.lang.String getJndiname(
    ) {
        return this._jndiname;
    }

    /**
     * Returns the value of field 'responseCount'. The field
     * 'responseCount' has the following description: Number of times
     * the request has been responded; if not encountered, default 0
     * 
     * @return the value of field 'ResponseCount'.
     */
    public int getResponseCount(
    ) {
        return this._responseCount;
    }

    /**
     * Returns the value of field 'responseTotal'. The field
     * 'responseTotal' has the following description: Total number
     * of milli-seconds taken for the request to be responded to.
     * 
     * @return the value of field 'ResponseTotal'.
     */
    public double getResponseTotal(
    ) {
        return this._responseTotal;
    }

    /**
     * Returns the value of field 'SR'. The field 'SR' has the
     * following description: A Service Request, (and hence it's
     * contributors) could be part of the License. Ignore it in the
     * perspective of the Sampler unless it falls under the Service
     * Request.
     * 
     * @return the value of field 'SR'.
     */
    public boolean getSR(
    ) {
        return this._SR;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the SqlStatement at the given index
     */
    public SqlStatement getSqlStatement(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index >= _sqlStatementList.size()) {
            throw new IndexOutOfBoundsException("getSqlStatement: Index value '" + index + "' not in range [0.." + (_sqlStatementList.size() - 1) + "]");
        }

        return (SqlStatement) _sqlStatementList.get(index);
    }

    /**
     * Method getSqlStatement.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public SqlStatement[] getSqlStatement(
    ) {
        // A zero-length SqlStatement[] is passed so toArray returns a correctly typed array sized
        // to the current list; an empty list yields an empty array, never null.
        SqlStatement[] array = new SqlStatement[0];
        return (SqlStatement[]) _sqlStatementList.toArray(array);
    }

    /**
     * Method getSqlStatementCount.
     * 
     * @return the size of this collection
     */
    public int getSqlStatementCount(
    ) {
        return _sqlStatementList.size();
    }

    /**
     * Returns the value of field 'srname'. The field 'srname' has
     * the following description: The name of the Service Request
     * 
     * @return the value of field 'Srname'.
     */
    public java.lang.String getSrname(
    ) {
        return this._srname;
    }

    /**
     * Returns the value of field 'type'. The field 'type' has the
     * following description: Specifies whether the request is a http
     * or jms or EJB request.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
    }

    /**
     * Returns the value of field 'urimethod'. The field 'urimethod'
     * has the following description: The HTTP-method used to access
     * the URI.
     * 
     * @return the value of field 'Urimethod'.
     */
    public java.lang.String getUrimethod(
    ) {
        return this._urimethod;
    }

    /**
     * Returns the value of field 'uripath'. The field 'uripath' has
     * the following description: The URI path used for accessing the
     * URI.
     * 
     * @return the value of field 'Uripath'.
     */
    public java.lang.String getUripath(
    ) {
        return this._uripath;
    }

    /**
     * Method hasCpuCount.
     * 
     * @return true if CpuCount has been set
     */
    public boolean hasCpuCount(
    ) {
        return this._has_cpuCount;
    }

    /**
     * Method hasCpuTotal.
     * 
     * @return true if CpuTotal has been set
     */
    public boolean hasCpuTotal(
    ) {
        return this._has_cpuTotal;
    }

    /**
     * Method hasInternalSr.
     * 
     * @return true if InternalSr has been set
     */
    public boolean hasInternalSr(
    ) {
        return this._has_internalSr;
    }

    /**
     * Method hasResponseCount.
     * 
     * @return true if ResponseCount has been set
     */
    public boolean hasResponseCount(
    ) {
        return this._has_responseCount;
    }

    /**
     * Method hasResponseTotal.
     * 
     * @return true if ResponseTotal has been set
     */
    public boolean hasResponseTotal(
    ) {
        return this._has_responseTotal;
    }

    /**
     * Method hasSR.
     * 
     * @return true if SR has been set
     */
    public boolean hasSR(
    ) {
        return this._has_SR;
    }

    /**
     * Returns the value of field 'internalSr'. The field
     * 'internalSr' has the following description: A Service Request
     * may be used internally as meta-request or type.
     * Ignore it for further analysis.
     * 
     * @return the value of field 'InternalSr'.
     */
    public boolean isInternalSr(
    ) {
        return this._internalSr;
    }

    /**
     * Returns the value of field 'SR'. The field 'SR' has the
     * following description: A Service Request, (and hence it's
     * contributors) could be part of the License. Ignore it in the
     * perspective of the Sampler unless it falls under the Service
     * Request.
     * 
     * @return the value of field 'SR'.
     */
    public boolean isSR(
    ) {
        return this._SR;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any validation failure is turned into false, so the cause is lost; call validate
            // directly to get the exception's message.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method iterateContributor.
     * 
     * @return an Iterator over all Contributor elements
     */
    public java.util.Iterator iterateContributor(
    ) {
        // This iterator is over the internal list itself, so its remove call changes the request
        // directly and fires no property change event.
        return _contributorList.iterator();
    }

    /**
     * Method iterateSqlStatement.
     * 
     * @return an Iterator over all SqlStatement elements
     */
    public java.util.Iterator iterateSqlStatement(
    ) {
        return _sqlStatementList.iterator();
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the "Request" have invalid values and/or
     * if a fatal mapping error occurs
     * @throws org.exolab.castor.xml.ValidationException when the
     * "Request" is invalid according to the source schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object and its contributor and statement lists as XML to the writer;
        // the writer is neither flushed nor closed here.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException when the
     * "Request" is invalid according to the source schema
     * @throws org.exolab.castor.xml.MarshalException when
     * objects within the "Request" have invalid values and/or
     * if a fatal mapping error occurs
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The same content is delivered as SAX events to the handler instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Method notifyPropertyChangeListeners.
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(final java.lang.String fieldName, final java.lang.Object oldValue, final java.lang.Object newValue) {
        // With no listener ever registered there is nothing to notify, so every setter and list
        // change passes through here at low cost.
        if (propertyChangeSupport == null) {
            return;
        }
        // An event fires only when oldValue and newValue differ or either is null; list events
        // below pass null as the old value, so they always fire.
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    }

    public void removeAllContributor(
    ) {
        // An event fires even when the list was already empty, because the old value is always
        // null.
        _contributorList.clear();
        notifyPropertyChangeListeners("contributorList", null, _contributorList);
    }

    public void removeAllSqlStatement(
    ) {
        _sqlStatementList.clear();
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    }

    /**
     * Method removeContributor.
     * 
     * @param vContributor
     * @return true if the object was removed from the collection.
     */
    public boolean removeContributor(final Contributor vContributor) {
        // The event is fired whether or not anything was removed; the return value is the only
        // sign that the list changed.
        boolean removed = _contributorList.remove(vContributor);
        notifyPropertyChangeListeners("contributorList", null, _contributorList);
        return removed;
    }

    /**
     * Method removeContributorAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public Contributor removeContributorAt(final int index) {
        // An index outside 0..size-1 throws from the list before any listener is notified.
        java.lang.Object obj = _contributorList.remove(index);
        notifyPropertyChangeListeners("contributorList", null, _contributorList);
        return (Contributor) obj;
    }

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     * @return boolean true if PropertyChangeSupport is not null
     */
    public boolean removePropertyChangeListener(
            final java.beans.PropertyChangeListener pcl) {
        // Returns false only when no listener was ever added; true does not mean pcl was actually
        // registered, only that the support object exists.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }

    /**
     * Method removeSqlStatement.
     * 
     * @param vSqlStatement
     * @return true if the object was removed from the collection.
     */
    public boolean removeSqlStatement(final SqlStatement vSqlStatement) {
        // Removal uses the element's equals, and only the first matching statement is removed; the
        // event fires even when nothing matched.
        boolean removed = _sqlStatementList.remove(vSqlStatement);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
        return removed;
    }

    /**
     * Method removeSqlStatementAt.
     * 
     * @param index
     * @return the element removed from the collection
     */
    public SqlStatement removeSqlStatementAt(final int index) {
        // The removed element is returned so the caller can keep it; a bad index throws before the
        // event.
        java.lang.Object obj = _sqlStatementList.remove(index);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
        return (SqlStatement) obj;
    }

    /**
     * 
     * 
     * @param index
     * @param vContributor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setContributor(final int index, final Contributor vContributor)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _contributorList.size()) {
            // Unlike addContributor, set accepts only existing positions 0..size-1, so it can
            // never grow the list.
            throw new IndexOutOfBoundsException("setContributor: Index value '" + index + "' not in range [0.." + (_contributorList.size() - 1) + "]");
        }

        // The replaced contributor is discarded; listeners are told only that the list changed,
        // not which element.
        _contributorList.set(index, vContributor);
    
        notifyPropertyChangeListeners("contributorList", null, _contributorList);
    }

    /**
     * 
     * 
     * @param vContributorArray
     */
    public void setContributor(final Contributor[] vContributorArray) {
        //-- copy array
        _contributorList.clear();

        // A null array throws NullPointerException here, after the list has already been cleared,
        // leaving it empty.
        for (int i = 0; i < vContributorArray.length; i++) {
                // Elements are copied one by one, so later changes to the caller's array do not
                // affect this request; null entries are stored as they are.
                _contributorList.add(vContributorArray[i]);
        }
        notifyPropertyChangeListeners("contributorList", null, _contributorList);
    }

    /**
     * Sets the value of field 'cpuCount'. The field 'cpuCount' has
     * the following description: Number of times the CPU
     * utilization has been captured for the request; if not
     * encountered, default 0
     * 
     * @param cpuCount the value of field 'cpuCount'.
     */
    public void setCpuCount(final int cpuCount) {
        // The old value is boxed before the field is overwritten; reading it afterwards would
        // report the new value as both old and new, and PropertyChangeSupport skips firing when
        // old and new are equal and non-null.
        java.lang.Object oldCpuCount= new java.lang.Integer(this._cpuCount);
        this._cpuCount = cpuCount;
        // The presence flag is set even when the new value is 0, so an explicit zero can be told
        // apart from a count that was never supplied.
        this._has_cpuCount = true;
        notifyPropertyChangeListeners("cpuCount", oldCpuCount, new java.lang.Integer(this._cpuCount));
    }

    /**
     * Sets the value of field 'cpuTotal'. The field 'cpuTotal' has
     * the following description: Total CPU utilization encountered
     * for the request
     * 
     * @param cpuTotal the value of field 'cpuTotal'.
     */
    public void setCpuTotal(final double cpuTotal) {
        // The previous total is captured first so listeners see the real old value; with equal
        // boxed values no event is fired at all.
        java.lang.Object oldCpuTotal= new java.lang.Double(this._cpuTotal);
        this._cpuTotal = cpuTotal;
        this._has_cpuTotal = true;
        notifyPropertyChangeListeners("cpuTotal", oldCpuTotal, new java.lang.Double(this._cpuTotal));
    }

    /**
     * Sets the value of field 'internalSr'. The field 'internalSr'
     * has the following description: A Service Request may be used
     * internally as meta-request or type. Ignore it for
     * further analysis.
     * 
     * @param internalSr the value of field 'internalSr'.
     */
    public void setInternalSr(final boolean internalSr) {
        // Boolean.TRUE and Boolean.FALSE are shared constants, so the old and new values compare
        // equal whenever the flag is unchanged and no event reaches listeners.
        java.lang.Object oldInternalSr= this._internalSr ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
        this._internalSr = internalSr;
        this._has_internalSr = true;
        notifyPropertyChangeListeners("internalSr", oldInternalSr, this._internalSr ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
    }

    /**
     * Sets the value of field 'jndiname'. The field 'jndiname' has
     * the following description: The Jndi name.
     * 
     * @param jndiname the value of field 'jndiname'.
     */
    public void setJndiname(final java.lang.String jndiname) {
        java.lang.Object oldJndiname= this._jndiname;
        this._jndiname = jndiname;
        notifyPropertyChangeListeners("jndiname", oldJndiname, this._jndiname);
    }

    /**
     * Sets the value of field 'responseCount'. The field
     * 'responseCount' has the following description: Number of
     * times the request has been responded; if not encountered,
     * default 0
     * 
     * @param responseCount the value of field 'responseCount'.
     */
    public void setResponseCount(final int responseCount) {
        // Captured before assignment so the event carries the real old value, for example 3 then 5
        // after setResponseCount(5).
        java.lang.Object oldResponseCount= new java.lang.Integer(this._responseCount);
        this._responseCount = responseCount;
        this._has_responseCount = true;
        notifyPropertyChangeListeners("responseCount", oldResponseCount, new java.lang.Integer(this._responseCount));
    }

    /**
     * Sets the value of field 'responseTotal'. The field
     * 'responseTotal' has the following description: Total number
     * of milli-seconds taken for the request to be responded to.
     * 
     * @param responseTotal the value of field 'responseTotal'.
     */
    public void setResponseTotal(final double responseTotal) {
        java.lang.Object oldResponseTotal= new java.lang.Double(this._responseTotal);
        // A total of 0.0 still marks the field present, since the flag below is set whatever the
        // value.
        this._responseTotal = responseTotal;
        this._has_responseTotal = true;
        notifyPropertyChangeListeners("responseTotal", oldResponseTotal, new java.lang.Double(this._responseTotal));
    }

    /**
     * Sets the value of field 'SR'. The field 'SR' has the
     * following description: A Service Request, (and hence it's
     * contributors) could be part of the License. Ignore it in the
     * perspective of the Sampler unless it falls under the Service
     * Request.
     * 
     * @param SR the value of field 'SR'.
     */
    public void setSR(final boolean SR) {
        // The old state is boxed before the assignment; setting the same value twice produces no
        // event the second time.
        java.lang.Object oldSR= this._SR ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE;
        this._SR = SR;
        this._has_SR = true;
        notifyPropertyChangeListeners("SR", oldSR, this._SR ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE);
    }

    /**
     * 
     * 
     * @param index
     * @param vSqlStatement
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSqlStatement(final int index, final SqlStatement vSqlStatement)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _sqlStatementList.size()) {
            // Only existing positions are accepted; to append, use addSqlStatement.
            throw new IndexOutOfBoundsException("setSqlStatement: Index value '" + index + "' not in range [0.." + (_sqlStatementList.size() - 1) + "]");
        }

        _sqlStatementList.set(index, vSqlStatement);
    
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    }

    /**
     * 
     * 
     * @param vSqlStatementArray
     */
    public void setSqlStatement(final SqlStatement[] vSqlStatementArray) {
        //-- copy array
        _sqlStatementList.clear();

        // The list is cleared first, so passing an empty array removes every statement; a null
        // array throws after the clear and leaves the list empty.
        for (int i = 0; i < vSqlStatementArray.length; i++) {
                _sqlStatementList.add(vSqlStatementArray[i]);
        }
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    }

    /**
     * Sets the value of field 'srname'. The field 'srname' has the
     * following description: The name of the Service Request
     * 
     * @param srname the value of field 'srname'.
     */
    public void setSrname(final java.lang.String srname) {
        java.lang.Object oldSrname= this._srname;
        this._srname = srname;
        notifyPropertyChangeListeners("srname", oldSrname, this._srname);
    }

    /**
     * Sets the value of field 'type'. The field 'type' has the
     * following description: Specifies whether the request is a http
     * or jms or EJB request.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(final java.lang.String type) {
        java.lang.Object oldType= this._type;
        this._type = type;
        notifyPropertyChangeListeners("type", oldType, this._type);
    }

    /**
     * Sets the value of field 'urimethod'. The field 'urimethod'
     * has the following description: The HTTP-method used to access
     * the URI.
     * 
     * @param urimethod the value of field 'urimethod'.
     */
    public void setUrimethod(final java.lang.String urimethod) {
        java.lang.Object oldUrimethod= this._urimethod;
        this._urimethod = urimethod;
        notifyPropertyChangeListeners("urimethod", oldUrimethod, this._urimethod);
    }

    /**
     * Sets the value of field 'uripath'. The field 'uripath' has
     * the following description: The URI path used for accessing the
     * URI.
     * 
     * @param uripath the value of field 'uripath'.
     */
    public void setUripath(final java.lang.String uripath) {
        java.lang.Object oldUripath= this._uripath;
        this._uripath = uripath;
        notifyPropertyChangeListeners("uripath", oldUripath, this._uripath);
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled Request
     */
    public static Request unmarshal(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a fresh Request from the XML; present optional numeric and boolean
        // elements go through the setters, so their has flags are set, and absent ones keep their
        // defaults with the flags false.
        return (Request) Unmarshaller.unmarshal(Request.class, reader);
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
        // A new Validator is created on every call, and the whole object graph, including nested
        // contributors and statements, is checked against the schema constraints.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
