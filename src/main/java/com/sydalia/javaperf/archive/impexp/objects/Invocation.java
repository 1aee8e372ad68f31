package com.sydalia.javaperf.archive.impexp.objects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Invocation.
 */
public class Invocation implements java.io.Serializable {
    
    
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/
    
    private java.lang.String _type;
    
    /**
     * Stays null until setName is called; nothing in this class assigns a default.
     */
    private java.lang.String _name;
    
    private java.lang.String _urimethod;
    
    private java.lang.String _uripath;
    
    /**
     * Meaningful only while _has_response_count is true; an int field alone cannot tell "unset"
     * from zero.
     */
    private int _response_count;
    
    /**
     * keeps track of state for field: _response_count
     */
    private boolean _has_response_count;
    
    /**
     * Meaningful only while _has_response_total is true.
     */
    private double _response_total;
    
    /**
     * keeps track of state for field: _response_total
     */
    private boolean _has_response_total;
    
    /**
     * Meaningful only while _has_response_min is true.
     */
    private double _response_min;
    
    /**
     * keeps track of state for field: _response_min
     */
    private boolean _has_response_min;
    
    /**
     * Meaningful only while _has_response_max is true.
     */
    private double _response_max;
    
    /**
     * keeps track of state for field: _response_max
     */
    private boolean _has_response_max;
    
    /**
     * Meaningful only while _has_sum_squares is true.
     */
    private double _sum_squares;
    
    /**
     * keeps track of state for field: _sum_squares
     */
    private boolean _has_sum_squares;
    
    /**
     * Meaningful only while _has_cpu_count is true.
     */
    private int _cpu_count;
    
    /**
     * keeps track of state for field: _cpu_count
     */
    private boolean _has_cpu_count;
    
    /**
     * Meaningful only while _has_cpu_total is true; no "has" accessor or delete counterpart reads
     * it otherwise.
     */
    private double _cpu_total;
    
    /**
     * keeps track of state for field: _cpu_total
     */
    private boolean _has_cpu_total;
    
    /**
     * Holds untyped elements, unlike the other two lists; getInvocation returns Object and
     * performs no cast.
     */
    private java.util.List _invocationList;
    
    private java.util.List _sql_statementList;
    
    private java.util.List _exceptionList;
    
    /**
     * Created lazily by the first addPropertyChangeListener call, so an instance with no listeners
     * pays nothing and every notify call is a no-op.
     */
    private PropertyChangeSupport propertyChangeSupport;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public Invocation() {
        
        //-- initialize collections
        _invocationList = new ArrayList();
        // All three lists are created here and never reassigned, so the list accessors never see
        // null.
        _sql_statementList = new ArrayList();
        _exceptionList = new ArrayList();
	}
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    /**
     * Method addException.
     * 
     * @param vException
     */
    public void addException(final com.sydalia.javaperf.archive.impexp.objects.Exception vException)
        throws java.lang.IndexOutOfBoundsException
    {
        // Null elements are accepted; the list does not reject them.
        _exceptionList.add(vException);
        // The old value is passed as null and the new value is the live list itself, so listeners
        // see the current contents rather than a before and after snapshot.
        notifyPropertyChangeListeners("exceptionList", null, this._exceptionList);
    }
    
    /**
     * Method addException.
     * 
     * @param index
     * @param vException
     */
    public void addException(final int index, final com.sydalia.javaperf.archive.impexp.objects.Exception vException)
        throws java.lang.IndexOutOfBoundsException
    {
        // Throws IndexOutOfBoundsException if index is below zero or above the current size; an
        // index equal to the size appends.
        _exceptionList.add(index, vException);
        notifyPropertyChangeListeners("exceptionList", null, this._exceptionList);
    }
    
    /**
     * Method addInvocation.
     * 
     * @param vInvocation
     */
    public void addInvocation(final java.lang.Object vInvocation)
        throws java.lang.IndexOutOfBoundsException
    {
        // Any object type is accepted; nothing checks what is added.
        _invocationList.add(vInvocation);
        notifyPropertyChangeListeners("invocationList", null, this._invocationList);
    }
    
    /**
     * Method addInvocation.
     * 
     * @param index
     * @param vInvocation
     */
    public void addInvocation(final int index, final java.lang.Object vInvocation)
        throws java.lang.IndexOutOfBoundsException
    {
        // Valid range is 0 to size inclusive, enforced by the list rather than by an explicit
        // check.
        _invocationList.add(index, vInvocation);
        notifyPropertyChangeListeners("invocationList", null, this._invocationList);
    }
    
    public void addPropertyChangeListener(final PropertyChangeListener pcl)
    {
        // Only the first listener creates the support object; later calls reuse it.
        if (propertyChangeSupport == null) {
        propertyChangeSupport = new PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(pcl);
    
    }
    
    /**
     * Method addSql_statement.
     * 
     * @param vSql_statement
     */
    public void addSql_statement(final com.sydalia.javaperf.archive.impexp.objects.Sql_statement vSql_statement)
        throws java.lang.IndexOutOfBoundsException
    {
        // Null elements are accepted.
        _sql_statementList.add(vSql_statement);
        notifyPropertyChangeListeners("sql_statementList", null, this._sql_statementList);
    }
    
    /**
     * Method addSql_statement.
     * 
     * @param index
     * @param vSql_statement
     */
    public void addSql_statement(final int index, final com.sydalia.javaperf.archive.impexp.objects.Sql_statement vSql_statement)
        throws java.lang.IndexOutOfBoundsException
    {
        // Throws IndexOutOfBoundsException outside 0 to size inclusive.
        _sql_statementList.add(index, vSql_statement);
        notifyPropertyChangeListeners("sql_statementList", null, this._sql_statementList);
    }
    
    /**
     * Clears only the presence flag; the stored value is kept and still returned by getCpu_count.
     */
    public void deleteCpu_count()
    {
        this._has_cpu_count= false;
    // Reports the retained value as old and null as new, so listeners can tell a delete from a
    // set.
    notifyPropertyChangeListeners("cpu_count", new Integer(_cpu_count), null);
    }
    
    /**
     * Clears only the presence flag; getCpu_total still returns the retained value.
     */
    public void deleteCpu_total()
    {
        this._has_cpu_total= false;
    notifyPropertyChangeListeners("cpu_total", new Double(_cpu_total), null);
    }
    
    /**
     * Clears only the presence flag; getResponse_count still returns the retained value.
     */
    public void deleteResponse_count()
    {
        this._has_response_count= false;
    notifyPropertyChangeListeners("response_count", new Integer(_response_count), null);
    }
    
    /**
     * Clears only the presence flag; the stored maximum is kept.
     */
    public void deleteResponse_max()
    {
        this._has_response_max= false;
    notifyPropertyChangeListeners("response_max", new Double(_response_max), null);
    }
    
    /**
     * Clears only the presence flag; the stored minimum is kept.
     */
    public void deleteResponse_min()
    {
        this._has_response_min= false;
    notifyPropertyChangeListeners("response_min", new Double(_response_min), null);
    }
    
    /**
     * Clears only the presence flag; the stored total is kept.
     */
    public void deleteResponse_total()
    {
        this._has_response_total= false;
    notifyPropertyChangeListeners("response_total", new Double(_response_total), null);
    }
    
    /**
     * Clears only the presence flag; the stored sum is kept.
     */
    public void deleteSum_squares()
    {
        this._has_sum_squares= false;
    notifyPropertyChangeListeners("sum_squares", new Double(_sum_squares), null);
    }
    
    /**
     * Method enumerateException.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateException(
    )
    {
        // Backed by the live list, so adding or removing while enumerating can fail or give
        // inconsistent results.
        return java.util.Collections.enumeration(_exceptionList);
    }
    
    /**
     * Method enumerateInvocation.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateInvocation(
    )
    {
        return java.util.Collections.enumeration(_invocationList);
    }
    
    /**
     * Method enumerateSql_statement.
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateSql_statement(
    )
    {
        return java.util.Collections.enumeration(_sql_statementList);
    }
    
    /**
     * Returns the value of field 'cpu_count'.
     * 
     * @return int
     * @return the value of field 'cpu_count'.
     */
    public int getCpu_count()
    {
        // Returns 0 before any set; check hasCpu_count to tell unset from zero.
        return this._cpu_count;
    }
    
    /**
     * Returns the value of field 'cpu_total'.
     * 
     * @return double
     * @return the value of field 'cpu_total'.
     */
    public double getCpu_total()
    {
        // Returns 0.0 before any set; check hasCpu_total to tell unset from zero.
        return this._cpu_total;
    }
    
    /**
     * Method getException.
     * 
     * @param index
     * @return Exception
     */
    public com.sydalia.javaperf.archive.impexp.objects.Exception getException(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _exceptionList.size())) {
            // An empty list gives the range text "[0..-1]".
            throw new IndexOutOfBoundsException("getException: Index value '" + index + "' not in range [0.." + (_exceptionList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.archive.impexp.objects.Exception) _exceptionList.get(index);
    }
    
    /**
     * Method getException.Returns the contents of the collection in
     * an Array.
     * 
     * @return Exception
     */
    public com.sydalia.javaperf.archive.impexp.objects.Exception[] getException(
    )
    {
        // The zero-length array only carries the element type; toArray allocates a correctly sized
        // one. An empty list yields an empty array, not null.
        com.sydalia.javaperf.archive.impexp.objects.Exception[] array = new com.sydalia.javaperf.archive.impexp.objects.Exception[0];
        return (com.sydalia.javaperf.archive.impexp.objects.Exception[]) this._exceptionList.toArray(array);
    }
    
    /**
     * Method getExceptionCount.
     * 
     * @return int
     */
    public int getExceptionCount(
    )
    {
        // Reports the current element count; zero for a new instance.
        return this._exceptionList.size();
    }
    
    /**
     * Method getInvocation.
     * 
     * @param index
     * @return Object
     */
    public java.lang.Object getInvocation(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _invocationList.size())) {
            // An empty list gives the range text "[0..-1]".
            throw new IndexOutOfBoundsException("getInvocation: Index value '" + index + "' not in range [0.." + (_invocationList.size() - 1) + "]");
        }
        
        return _invocationList.get(index);
    }
    
    /**
     * Method getInvocation.Returns the contents of the collection in
     * an Array.
     * 
     * @return Object
     */
    public java.lang.Object[] getInvocation(
    )
    {
        // Yields a fresh Object array; changing it does not change the list.
        java.lang.Object[] array = new java.lang.Object[0];
        return this._invocationList.toArray(array);
    }
    
    /**
     * Method getInvocationCount.
     * 
     * @return int
     */
    public int getInvocationCount(
    )
    {
        return this._invocationList.size();
    }
    
    /**
     * Returns the value of field 'name'.
     * 
     * @return String
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    )
    {
        return this._name;
    }
    
    /**
     * Returns the value of field 'response_count'.
     * 
     * @return int
     * @return the value of field 'response_count'.
     */
    public int getResponse_count()
    {
        // Returns 0 before any set; check hasResponse_count.
        return this._response_count;
    }
    
    /**
     * Returns the value of field 'response_max'.
     * 
     * @return double
     * @return the value of field 'response_max'.
     */
    public double getResponse_max()
    {
        // Returns 0.0 before any set; check hasResponse_max.
        return this._response_max;
    }
    
    /**
     * Returns the value of field 'response_min'.
     * 
     * @return double
     * @return the value of field 'response_min'.
     */
    public double getResponse_min()
    {
        // Returns 0.0 before any set; check hasResponse_min.
        return this._response_min;
    }
    
    /**
     * Returns the value of field 'response_total'.
     * 
     * @return double
     * @return the value of field 'response_total'.
     */
    public double getResponse_total()
    {
        // Returns 0.0 before any set; check hasResponse_total.
        return this._response_total;
    }
    
    /**
     * Method getSql_statement.
     * 
     * @param index
     * @return Sql_statement
     */
    public com.sydalia.javaperf.archive.impexp.objects.Sql_statement getSql_statement(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _sql_statementList.size())) {
            // An empty list gives the range text "[0..-1]".
            throw new IndexOutOfBoundsException("getSql_statement: Index value '" + index + "' not in range [0.." + (_sql_statementList.size() - 1) + "]");
        }
        
        return (com.sydalia.javaperf.archive.impexp.objects.Sql_statement) _sql_statementList.get(index);
    }
    
    /**
     * Method getSql_statement.Returns the contents of the collection
     * in an Array.
     * 
     * @return Sql_statement
     */
    public com.sydalia.javaperf.archive.impexp.objects.Sql_statement[] getSql_statement(
    )
    {
        // An empty list yields an empty array.
        com.sydalia.javaperf.archive.impexp.objects.Sql_statement[] array = new com.sydalia.javaperf.archive.impexp.objects.Sql_statement[0];
        return (com.sydalia.javaperf.archive.impexp.objects.Sql_statement[]) this._sql_statementList.toArray(array);
    }
    
    /**
     * Method getSql_statementCount.
     * 
     * @return int
     */
    public int getSql_statementCount(
    )
    {
        return this._sql_statementList.size();
    }
    
    /**
     * Returns the value of field 'sum_squares'.
     * 
     * @return double
     * @return the value of field 'sum_squares'.
     */
    public double getSum_squares()
    {
        // Returns 0.0 before any set; check hasSum_squares.
        return this._sum_squares;
    }
    
    /**
     * Returns the value of field 'type'.
     * 
     * @return String
     * @return the value of field 'type'.
     */
    public java.lang.String getType(
    )
    {
        return this._type;
    }
    
    /**
     * Returns the value of field 'urimethod'.
     * 
     * @return String
     * @return the value of field 'urimethod'.
     */
    public java.lang.String getUrimethod(
    )
    {
        return this._urimethod;
    }
    
    /**
     * Returns the value of field 'uripath'.
     * 
     * @return String
     * @return the value of field 'uripath'.
     */
    public java.lang.String getUripath(
    )
    {
        return this._uripath;
    }
    
    /**
     * Method hasCpu_count.
     * 
     * @return boolean
     */
    public boolean hasCpu_count(
    )
    {
        return this._has_cpu_count;
    }
    
    /**
     * Method hasCpu_total.
     * 
     * @return boolean
     */
    public boolean hasCpu_total(
    )
    {
        return this._has_cpu_total;
    }
    
    /**
     * Method hasResponse_count.
     * 
     * @return boolean
     */
    public boolean hasResponse_count(
    )
    {
        return this._has_response_count;
    }
    
    /**
     * Method hasResponse_max.
     * 
     * @return boolean
     */
    public boolean hasResponse_max(
    )
    {
        return this._has_response_max;
    }
    
    /**
     * Method hasResponse_min.
     * 
     * @return boolean
     */
    public boolean hasResponse_min(
    )
    {
        return this._has_response_min;
    }
    
    /**
     * Method hasResponse_total.
     * 
     * @return boolean
     */
    public boolean hasResponse_total(
    )
    {
        return this._has_response_total;
    }
    
    /**
     * Method hasSum_squares.
     * 
     * @return boolean
     */
    public boolean hasSum_squares(
    )
    {
        return this._has_sum_squares;
    }
    
    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid(
    )
    {
        // Converts a validation failure into false; any other exception still propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * Method iterateException.
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateException(
    )
    {
        // Iterator over the live list; remove through it skips the property-change notification.
        return this._exceptionList.iterator();
    }
    
    /**
     * Method iterateInvocation.
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateInvocation(
    )
    {
        return this._invocationList.iterator();
    }
    
    /**
     * Method iterateSql_statement.
     * 
     * @return Iterator
     */
    public java.util.Iterator iterateSql_statement(
    )
    {
        return this._sql_statementList.iterator();
    }
    
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor marshalling may validate first and throw ValidationException.
        Marshaller.marshal(this, out);
    }
    
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }
    
    /**
     * Does nothing when no listener was ever added. PropertyChangeSupport skips firing when old
     * and new are equal and non-null.
     */
    protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue)
    {
        if (propertyChangeSupport == null) {
            return;
        }
        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
    
    }
    
    public void removeAllException(
    )
    {
        // Listeners are notified even if the list was already empty.
        _exceptionList.clear();
        notifyPropertyChangeListeners("exceptionList", null, this._exceptionList);
    }
    
    public void removeAllInvocation(
    )
    {
        _invocationList.clear();
        notifyPropertyChangeListeners("invocationList", null, this._invocationList);
    }
    
    public void removeAllSql_statement(
    )
    {
        _sql_statementList.clear();
        notifyPropertyChangeListeners("sql_statementList", null, this._sql_statementList);
    }
    
    /**
     * Method removeException.
     * 
     * @param vException
     * @return boolean
     */
    public boolean removeException(final com.sydalia.javaperf.archive.impexp.objects.Exception vException)
    {
        // Removes only the first equal element; listeners are notified even when nothing was
        // removed.
        boolean removed = _exceptionList.remove(vException);
        notifyPropertyChangeListeners("exceptionList", null, this._exceptionList);
        return removed;
    }
    
    /**
     * Method removeExceptionAt.
     * 
     * @param index
     * @return Exception
     */
    public com.sydalia.javaperf.archive.impexp.objects.Exception removeExceptionAt(final int index)
    {
        // No explicit bounds check; the list throws IndexOutOfBoundsException for a bad index, and
        // listeners are not notified then.
        java.lang.Object obj = _exceptionList.remove(index);
        notifyPropertyChangeListeners("exceptionList", null, this._exceptionList);
        return (com.sydalia.javaperf.archive.impexp.objects.Exception) obj;
    }
    
    /**
     * Method removeInvocation.
     * 
     * @param vInvocation
     * @return boolean
     */
    public boolean removeInvocation(final java.lang.Object vInvocation)
    {
        boolean removed = _invocationList.remove(vInvocation);
        notifyPropertyChangeListeners("invocationList", null, this._invocationList);
        return removed;
    }
    
    /**
     * Method removeInvocationAt.
     * 
     * @param index
     * @return Object
     */
    public java.lang.Object removeInvocationAt(final int index)
    {
        // A bad index throws from the list before any notification.
        java.lang.Object obj = _invocationList.remove(index);
        notifyPropertyChangeListeners("invocationList", null, this._invocationList);
        return obj;
    }
    
    public boolean removePropertyChangeListener(final PropertyChangeListener pcl)
    {
        // Returns false only when no listener was ever added. True does not mean pcl was
        // registered.
        if (propertyChangeSupport == null) {
            return false;
        }
        propertyChangeSupport.removePropertyChangeListener(pcl);
        return true;
    }
    
    /**
     * Method removeSql_statement.
     * 
     * @param vSql_statement
     * @return boolean
     */
    public boolean removeSql_statement(final com.sydalia.javaperf.archive.impexp.objects.Sql_statement vSql_statement)
    {
        // Listeners are notified even when nothing matched.
        boolean removed = _sql_statementList.remove(vSql_statement);
        notifyPropertyChangeListeners("sql_statementList", null, this._sql_statementList);
        return removed;
    }
    
    /**
     * Method removeSql_statementAt.
     * 
     * @param index
     * @return Sql_statement
     */
    public com.sydalia.javaperf.archive.impexp.objects.Sql_statement removeSql_statementAt(final int index)
    {
        // A bad index throws before any notification.
        java.lang.Object obj = _sql_statementList.remove(index);
        notifyPropertyChangeListeners("sql_statementList", null, this._sql_statementList);
        return (com.sydalia.javaperf.archive.impexp.objects.Sql_statement) obj;
    }
    
    /**
     * Sets the value of field 'cpu_count'.
     * 
     * @param cpu_count the value of field 'cpu_count'.
     */
    public void setCpu_count(final int cpu_count)
    {
    	// Boxes the previous value before overwriting it so listeners receive both values.
    	java.lang.Object oldCpu_count = new Integer(this._cpu_count);
        this._cpu_count = cpu_count;
        this._has_cpu_count = true;
    notifyPropertyChangeListeners("cpu_count", oldCpu_count, new Integer(this._cpu_count));
    
    }
    
    /**
     * Sets the value of field 'cpu_total'.
     * 
     * @param cpu_total the value of field 'cpu_total'.
     */
    public void setCpu_total(final double cpu_total)
    {
    	// Boxes the previous value before overwriting it.
    	java.lang.Object oldCpu_total = new Double(this._cpu_total);
        this._cpu_total = cpu_total;
        this._has_cpu_total = true;
    notifyPropertyChangeListeners("cpu_total", oldCpu_total, new Double(this._cpu_total));
    
    }
    
    public void setException(final int index, final com.sydalia.javaperf.archive.impexp.objects.Exception vException)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _exceptionList.size())) {
            // Replacing requires an existing slot, so unlike add the index must be below the size.
            throw new IndexOutOfBoundsException("setException: Index value '" + index + "' not in range [0.." + (_exceptionList.size() - 1) + "]");
        }
        
        // The replaced element is discarded without being returned.
        _exceptionList.set(index, vException);
        notifyPropertyChangeListeners("exceptionList", null, this._exceptionList);
    }
    
    /**
     * A null array throws NullPointerException after the list has already been cleared, leaving it
     * empty.
     */
    public void setException(final com.sydalia.javaperf.archive.impexp.objects.Exception[] vExceptionArray)
    {
        //-- copy array
        _exceptionList.clear();
        
        // Elements are copied one by one, so later changes to the array do not reach the list.
        for (int i = 0; i < vExceptionArray.length; i++) {
                this._exceptionList.add(vExceptionArray[i]);
        }
        notifyPropertyChangeListeners("exceptionList", null, this._exceptionList);
    }
    
    public void setInvocation(final int index, final java.lang.Object vInvocation)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _invocationList.size())) {
            // Index must refer to an existing element.
            throw new IndexOutOfBoundsException("setInvocation: Index value '" + index + "' not in range [0.." + (_invocationList.size() - 1) + "]");
        }
        
        _invocationList.set(index, vInvocation);
        notifyPropertyChangeListeners("invocationList", null, this._invocationList);
    }
    
    /**
     * A null array throws after the clear, leaving the list empty.
     */
    public void setInvocation(final java.lang.Object[] vInvocationArray)
    {
        //-- copy array
        _invocationList.clear();
        
        for (int i = 0; i < vInvocationArray.length; i++) {
                this._invocationList.add(vInvocationArray[i]);
        }
        notifyPropertyChangeListeners("invocationList", null, this._invocationList);
    }
    
    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final java.lang.String name)
    {
    	// String fields carry no presence flag; null means unset.
    	java.lang.Object oldName = this._name;
        this._name = name;
    notifyPropertyChangeListeners("name", oldName, this._name);
    
    }
    
    /**
     * Sets the value of field 'response_count'.
     * 
     * @param response_count the value of field 'response_count'.
     */
    public void setResponse_count(final int response_count)
    {
    	// Boxes the previous value before overwriting it.
    	java.lang.Object oldResponse_count = new Integer(this._response_count);
        this._response_count = response_count;
        this._has_response_count = true;
    notifyPropertyChangeListeners("response_count", oldResponse_count, new Integer(this._response_count));
    
    }
    
    /**
     * Sets the value of field 'response_max'.
     * 
     * @param response_max the value of field 'response_max'.
     */
    public void setResponse_max(final double response_max)
    {
    	// Boxes the previous value before overwriting it.
    	java.lang.Object oldResponse_max = new Double(this._response_max);
        this._response_max = response_max;
        this._has_response_max = true;
    notifyPropertyChangeListeners("response_max", oldResponse_max, new Double(this._response_max));
    
    }
    
    /**
     * Sets the value of field 'response_min'.
     * 
     * @param response_min the value of field 'response_min'.
     */
    public void setResponse_min(final double response_min)
    {
    	// Boxes the previous value before overwriting it.
    	java.lang.Object oldResponse_min = new Double(this._response_min);
        this._response_min = response_min;
        this._has_response_min = true;
    notifyPropertyChangeListeners("response_min", oldResponse_min, new Double(this._response_min));
    
    }
    
    /**
     * Sets the value of field 'response_total'.
     * 
     * @param response_total the value of field 'response_total'.
     */
    public void setResponse_total(final double response_total)
    {
    	// Boxes the previous value before overwriting it.
    	java.lang.Object oldResponse_total = new Double(this._response_total);
        this._response_total = response_total;
        this._has_response_total = true;
    notifyPropertyChangeListeners("response_total", oldResponse_total, new Double(this._response_total));
    
    }
    
    public void setSql_statement(final int index, final com.sydalia.javaperf.archive.impexp.objects.Sql_statement vSql_statement)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= _sql_statementList.size())) {
            // Index must refer to an existing element.
            throw new IndexOutOfBoundsException("setSql_statement: Index value '" + index + "' not in range [0.." + (_sql_statementList.size() - 1) + "]");
        }
        
        _sql_statementList.set(index, vSql_statement);
        notifyPropertyChangeListeners("sql_statementList", null, this._sql_statementList);
    }
    
    /**
     * A null array throws after the clear, leaving the list empty.
     */
    public void setSql_statement(final com.sydalia.javaperf.archive.impexp.objects.Sql_statement[] vSql_statementArray)
    {
        //-- copy array
        _sql_statementList.clear();
        
        for (int i = 0; i < vSql_statementArray.length; i++) {
                this._sql_statementList.add(vSql_statementArray[i]);
        }
        notifyPropertyChangeListeners("sql_statementList", null, this._sql_statementList);
    }
    
    /**
     * Sets the value of field 'sum_squares'.
     * 
     * @param sum_squares the value of field 'sum_squares'.
     */
    public void setSum_squares(final double sum_squares)
    {
    	// Boxes the previous value before overwriting it.
    	java.lang.Object oldSum_squares = new Double(this._sum_squares);
        this._sum_squares = sum_squares;
        this._has_sum_squares = true;
    notifyPropertyChangeListeners("sum_squares", oldSum_squares, new Double(this._sum_squares));
    
    }
    
    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(final java.lang.String type)
    {
    	// No presence flag; null clears the value.
    	java.lang.Object oldType = this._type;
        this._type = type;
    notifyPropertyChangeListeners("type", oldType, this._type);
    
    }
    
    /**
     * Sets the value of field 'urimethod'.
     * 
     * @param urimethod the value of field 'urimethod'.
     */
    public void setUrimethod(final java.lang.String urimethod)
    {
    	java.lang.Object oldUrimethod = this._urimethod;
        this._urimethod = urimethod;
    notifyPropertyChangeListeners("urimethod", oldUrimethod, this._urimethod);
    
    }
    
    /**
     * Sets the value of field 'uripath'.
     * 
     * @param uripath the value of field 'uripath'.
     */
    public void setUripath(final java.lang.String uripath)
    {
    	java.lang.Object oldUripath = this._uripath;
        this._uripath = uripath;
    notifyPropertyChangeListeners("uripath", oldUripath, this._uripath);
    
    }
    
    /**
     * Method unmarshal.
     * 
     * @param reader
     * @return Invocation
     */
    public static com.sydalia.javaperf.archive.impexp.objects.Invocation unmarshal(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from XML; it has no listeners, because support is created only on
        // demand.
        return (com.sydalia.javaperf.archive.impexp.objects.Invocation) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Invocation.class, reader);
    }
    
    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator on each call checks this object against Castor's descriptor rules.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
