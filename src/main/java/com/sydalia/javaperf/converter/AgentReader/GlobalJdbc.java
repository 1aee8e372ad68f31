package com.sydalia.javaperf.converter.AgentReader;

/**
 * Class GlobalJdbc.
 */
public class GlobalJdbc implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Statement request name
     */
    private java.lang.String _srname;

    /**
     * This timer's response count
     */
    private int _responseCount;

    /**
     * keeps track of state for field: _responseCount
     */
    private boolean _has_responseCount;

    /**
     * This timer's response total, in milliseconds
     */
    private double _responseTotal;

    /**
     * keeps track of state for field: _responseTotal
     */
    private boolean _has_responseTotal;

    private java.util.List _sqlStatementList;

      //----------------/
     //- Constructors -/
    //----------------/

    public GlobalJdbc() {
        // The list is created here and never replaced, so it is never null and the count and
        // iteration methods work on a new instance.
        super();
        _sqlStatementList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPropertyChangeListener.
     * 
     * @param pcl
     */
    public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
        }
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Method addSqlStatement.
     * 
     * @param vSqlStatement
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSqlStatement(com.sydalia.javaperf.converter.AgentReader.SqlStatement vSqlStatement)
        throws java.lang.IndexOutOfBoundsException
    {
        // Null and duplicate statements are accepted, since the ArrayList keeps both.
        _sqlStatementList.add(vSqlStatement);
        // The old value is null and the new one is the list itself, so listeners always get an
        // event and see the live list, not a snapshot.
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    } //-- void addSqlStatement(com.sydalia.javaperf.converter.AgentReader.SqlStatement) 

    /**
     * Method addSqlStatement.
     * 
     * @param index
     * @param vSqlStatement
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSqlStatement(int index, com.sydalia.javaperf.converter.AgentReader.SqlStatement vSqlStatement)
        throws java.lang.IndexOutOfBoundsException
    {
        // The ArrayList allows index 0 through the current size, so an index equal to the size
        // appends.
        _sqlStatementList.add(index, vSqlStatement);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    } //-- void addSqlStatement(int, com.sydalia.javaperf.converter.AgentReader.SqlStatement) 

    /**
     * Method deleteResponseCount.
     */
    public void deleteResponseCount()
    {
        // Only the flag is cleared; getResponseCount still returns the old number.
        this._has_responseCount= false;
        notifyPropertyChangeListeners("responseCount",
        new java.lang.Integer(this._responseCount),
        null);
    } //-- void deleteResponseCount()

    /**
     * Method deleteResponseTotal.
     */
    public void deleteResponseTotal()
    {
        // The old total stays readable through getResponseTotal; hasResponseTotal is the only sign
        // it was deleted.
        this._has_responseTotal= false;
        notifyPropertyChangeListeners("responseTotal",
        new java.lang.Double(this._responseTotal),
        null);
    } //-- void deleteResponseTotal()

    /**
     * Method enumerateSqlStatement.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSqlStatement()
    {
        // The enumeration reads the live list; changing the list while it is read can make it
        // fail.
        return java.util.Collections.enumeration(_sqlStatementList);
    } //-- java.util.Enumeration enumerateSqlStatement() 

    /**
     * Returns the value of field 'responseCount'. The field
     * 'responseCount' has the following description: This
     * timer's response count
     * 
     * @return int
     * @return the value of field 'responseCount'.
     */
    public int getResponseCount()
    {
        return this._responseCount;
    } //-- int getResponseCount()

    /**
     * Returns the value of field 'responseTotal'. The field
     * 'responseTotal' has the following description: This
     * timer's response total, in milliseconds
     * 
     * @return double
     * @return the value of field 'responseTotal'.
     */
    public double getResponseTotal()
    {
        return this._responseTotal;
    } //-- double getResponseTotal()

    /**
     * Method getSqlStatement.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return SqlStatement
     */
    public com.sydalia.javaperf.converter.AgentReader.SqlStatement getSqlStatement(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _sqlStatementList.size())) {
            // For an empty list the message shows the range as [0..-1].
            throw new IndexOutOfBoundsException("getSqlStatement: Index value '" + index + "' not in range [0.." + (_sqlStatementList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.converter.AgentReader.SqlStatement) _sqlStatementList.get(index);
    } //-- com.sydalia.javaperf.converter.AgentReader.SqlStatement getSqlStatement(int) 

    /**
     * Method getSqlStatement.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return SqlStatement
     */
    public com.sydalia.javaperf.converter.AgentReader.SqlStatement[] getSqlStatement()
    {
        // The zero-length array only fixes the element type; toArray returns a new array sized to
        // the list, empty for an empty list.
        com.sydalia.javaperf.converter.AgentReader.SqlStatement[] array = new com.sydalia.javaperf.converter.AgentReader.SqlStatement[0];
        return (com.sydalia.javaperf.converter.AgentReader.SqlStatement[]) this._sqlStatementList.toArray(array);
    } //-- com.sydalia.javaperf.converter.AgentReader.SqlStatement[] getSqlStatement() 

    /**
     * Method getSqlStatementCount.
     * 
     * @return int
     */
    public int getSqlStatementCount()
    {
        return this._sqlStatementList.size();
    } //-- int getSqlStatementCount() 

    /**
     * Returns the value of field 'srname'. The field 'srname' has
     * the following description: Statement request name
     * 
     * @return String
     * @return the value of field 'srname'.
     */
    public java.lang.String getSrname()
    {
        return this._srname;
    } //-- java.lang.String getSrname()

    /**
     * Method hasResponseCount.
     * 
     * @return true if at least one ResponseCount has been added
     */
    public boolean hasResponseCount()
    {
        return this._has_responseCount;
    } //-- boolean hasResponseCount()

    /**
     * Method hasResponseTotal.
     * 
     * @return true if at least one ResponseTotal has been added
     */
    public boolean hasResponseTotal()
    {
        return this._has_responseTotal;
    } //-- boolean hasResponseTotal()

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method iterateSqlStatement.
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateSqlStatement()
    {
        // The iterator is backed by the live list; its remove call changes the list without
        // notifying listeners.
        return _sqlStatementList.iterator();
    } //-- java.util.Iterator iterateSqlStatement() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method notifyPropertyChangeListeners.
     * 
     * @param fieldName
     * @param oldValue
     * @param newValue
     */
    protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
    {
        // No event is built when no listener was ever added.
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName,oldValue,newValue);
    } //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

    /**
     * Method removeAllSqlStatement.
     */
    public void removeAllSqlStatement()
    {
        // Clearing an empty list still fires an event.
        _sqlStatementList.clear();
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    } //-- void removeAllSqlStatement() 

    /**
     * Method removePropertyChangeListener.
     * 
     * @param pcl
     */
    public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
    {
        // False only means no listener was ever added, not that this listener was absent.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    } //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

    /**
     * Method removeSqlStatement.
     * 
     * @param vSqlStatement
     * @return boolean
     */
    public boolean removeSqlStatement(com.sydalia.javaperf.converter.AgentReader.SqlStatement vSqlStatement)
    {
        // Matching uses SqlStatement.equals, so the first equal element is removed; listeners are
        // told even when nothing was removed.
        boolean removed = _sqlStatementList.remove(vSqlStatement);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
        return removed;
    } //-- boolean removeSqlStatement(com.sydalia.javaperf.converter.AgentReader.SqlStatement) 

    /**
     * Method removeSqlStatementAt.
     * 
     * @param index
     * @return SqlStatement
     */
    public com.sydalia.javaperf.converter.AgentReader.SqlStatement removeSqlStatementAt(int index)
    {
        // This index is not checked here; ArrayList throws IndexOutOfBoundsException for a bad
        // one, before any event is fired.
        java.lang.Object obj = _sqlStatementList.remove(index);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
        return (com.sydalia.javaperf.converter.AgentReader.SqlStatement) obj;
    } //-- com.sydalia.javaperf.converter.AgentReader.SqlStatement removeSqlStatementAt(int) 

    /**
     * Sets the value of field 'responseCount'. The field
     * 'responseCount' has the following description: This
     * timer's response count
     * 
     * @param responseCount the value of field 'responseCount'.
     */
    public void setResponseCount(int responseCount)
    {
        // The old value is boxed before the field changes so the event carries both values.
        java.lang.Object oldResponseCount = new java.lang.Integer(this._responseCount);
        this._responseCount = responseCount;
        // Setting zero still marks the count as present.
        this._has_responseCount = true;
        notifyPropertyChangeListeners("responseCount",
        oldResponseCount,
        new java.lang.Integer(this._responseCount));
    } //-- void setResponseCount(int) 

    /**
     * Sets the value of field 'responseTotal'. The field
     * 'responseTotal' has the following description: This
     * timer's response total, in milliseconds
     * 
     * @param responseTotal the value of field 'responseTotal'.
     */
    public void setResponseTotal(double responseTotal)
    {
        // The old total is captured before the assignment replaces it.
        java.lang.Object oldResponseTotal = new java.lang.Double(this._responseTotal);
        this._responseTotal = responseTotal;
        this._has_responseTotal = true;
        notifyPropertyChangeListeners("responseTotal",
        oldResponseTotal,
        new java.lang.Double(this._responseTotal));
    } //-- void setResponseTotal(double) 

    /**
     * Method setSqlStatement.
     * 
     * @param index
     * @param vSqlStatement
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSqlStatement(int index, com.sydalia.javaperf.converter.AgentReader.SqlStatement vSqlStatement)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _sqlStatementList.size())) {
            throw new IndexOutOfBoundsException("setSqlStatement: Index value '" + index + "' not in range [0.." + (_sqlStatementList.size() - 1) + "]");
        }
        
        // Unlike the two-argument add, an index equal to the size is rejected by the check above,
        // so this never grows the list.
        _sqlStatementList.set(index, vSqlStatement);
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    } //-- void setSqlStatement(int, com.sydalia.javaperf.converter.AgentReader.SqlStatement) 

    /**
     * Method setSqlStatement.
     * 
     * @param vSqlStatementArray
     */
    public void setSqlStatement(com.sydalia.javaperf.converter.AgentReader.SqlStatement[] vSqlStatementArray)
    {
        //-- copy array
        _sqlStatementList.clear();
        
        // A null array throws NullPointerException here after the list was already cleared,
        // leaving it empty with no event fired.
        for (int i = 0; i < vSqlStatementArray.length; i++) {
                this._sqlStatementList.add(vSqlStatementArray[i]);
        }
        // One event is fired for the whole replacement, not one per element.
        notifyPropertyChangeListeners("sqlStatementList", null, _sqlStatementList);
    } //-- void setSqlStatement(com.sydalia.javaperf.converter.AgentReader.SqlStatement[]) 

    /**
     * Sets the value of field 'srname'. The field 'srname' has the
     * following description: Statement request name
     * 
     * @param srname the value of field 'srname'.
     */
    public void setSrname(java.lang.String srname)
    {
        java.lang.Object oldSrname = this._srname;
        this._srname = srname;
        notifyPropertyChangeListeners("srname",
        oldSrname,
        this._srname);
    } //-- void setSrname(java.lang.String) 

    /**
     * Method unmarshal.
     * 
     * @param reader
     */
    public static com.sydalia.javaperf.converter.AgentReader.GlobalJdbc unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Unmarshalling adds statements through this class, so the list holds them in XML order.
        return (com.sydalia.javaperf.converter.AgentReader.GlobalJdbc) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.converter.AgentReader.GlobalJdbc.class, reader);
    } //-- com.sydalia.javaperf.converter.AgentReader.GlobalJdbc unmarshal(java.io.Reader) 

    /**
     * Method validate.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built on each call; it checks the object and its statements against
        // their Castor descriptors.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

    private java.beans.PropertyChangeSupport propertyChangeSupport;


}
