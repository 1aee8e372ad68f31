package com.sydalia.javaperf.archive.impexp.objects;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * 
 * Class Trace.
 */
public class Trace implements java.io.Serializable
{
	// --------------------/
	// - Class/Member Variables -
	// --------------------/

	private long _id;

	/**
	 * keeps track of state for field: _id
	 */
	private boolean _has_id;

	private long _hits;

	/**
	 * keeps track of state for field: _hits
	 */
	private boolean _has_hits;

	private long _count;

	/**
	 * keeps track of state for field: _count
	 */
	private boolean _has_count;

	/**
	 * Holds Method elements in insertion order; duplicates and nulls are accepted because no add
	 * path checks for them.
	 */
	private java.util.List _methodList;

	/**
	 * Created lazily by the first addPropertyChangeListener call, so until then every notification
	 * is a no-op.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -
	// ----------------/

	public Trace()
	{
		super();
		_methodList = new ArrayList();
		_id = 0;
		_hits = 0;
		_count = 0;
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * 
	 * 
	 * @param vMethod
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addMethod(final Method vMethod) throws java.lang.IndexOutOfBoundsException
	{
		// The index-free add appends and cannot go out of bounds, even though the signature
		// declares IndexOutOfBoundsException.
		_methodList.add(vMethod);

		// List events pass null as the old value and the live list as the new one, so listeners
		// see the contents after the change, not before.
		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vMethod
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addMethod(final int index, final Method vMethod)
			throws java.lang.IndexOutOfBoundsException
	{
		// Unlike getMethod and setMethod, there is no explicit bounds check here; the list itself
		// rejects an index below 0 or above size, and size is allowed for appending.
		_methodList.add(index, vMethod);

		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	/**
	 * Add PropertyChangeListener.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(final java.beans.PropertyChangeListener listener)
	{
		// The support object is created on first registration only, which keeps instances with no
		// listeners free of it.
		if (propertyChangeSupport == null)
		{
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Method deleteCount
	 */
	public void deleteCount()
	{
		// Only the flag is cleared; getCount still returns the old value, and the event reports
		// that value as the old one and null as the new one.
		_has_count = false;

		notifyPropertyChangeListeners("count", new Long(_count), null);
	}

	/**
	 * Method deleteHits
	 */
	public void deleteHits()
	{
		_has_hits = false;

		notifyPropertyChangeListeners("hits", new Long(_hits), null);
	}

	/**
	 * Method deleteId
	 */
	public void deleteId()
	{
		_has_id = false;

		notifyPropertyChangeListeners("id", new Long(_id), null);
	}

	/**
	 * The enumeration is backed by the live list, so changing the list while enumerating may make
	 * the enumeration fail.
	 */
	public java.util.Enumeration enumerateMethod()
	{
		return java.util.Collections.enumeration(_methodList);
	}

	/**
	 * Returns the value of field 'count'.
	 * 
	 * @return the value of field 'Count'.
	 */
	public long getCount()
	{
		return _count;
	}

	/**
	 * Returns the value of field 'hits'.
	 * 
	 * @return the value of field 'Hits'.
	 */
	public long getHits()
	{
		return _hits;
	}

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'Id'.
	 */
	public long getId()
	{
		return _id;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public Method getMethod(final int index) throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index >= _methodList.size()))
		{
			throw new IndexOutOfBoundsException("getMethod: Index value '" + index + "' not in range [0.."
					+ (_methodList.size() - 1) + "]");
		} //-- end if

		return (Method) _methodList.get(index);
	}

	/**
	 * Method getMethod.
	 * 
	 * @return the value
	 */
	public Method[] getMethod()
	{
		// A zero-length array lets toArray allocate a correctly typed Method array of exactly the
		// list's size; the caller gets a new array, so changing it does not touch the list.
		final Method[] array = new Method[0];
		return (Method[]) _methodList.toArray(array);

	}

	/**
	 * Method getMethodCount.
	 * 
	 * @return the value
	 */
	public int getMethodCount()
	{
		return _methodList.size();
	}

	/**
	 * Method hasCount.
	 * 
	 * @return true if Count has been set
	 */
	public boolean hasCount()
	{
		return _has_count;
	}

	/**
	 * Method hasHits.
	 * 
	 * @return true if Hits has been set
	 */
	public boolean hasHits()
	{
		return _has_hits;
	}

	/**
	 * Method hasId.
	 * 
	 * @return true if Id has been set
	 */
	public boolean hasId()
	{
		return _has_id;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Turns validation failure into false; only ValidationException is caught, so any other
		// runtime exception from validate still propagates.
		try
		{
			validate();
		} catch (final ValidationException vex)
		{
			return false;
		}
		return true;
	}

	/**
	 * Method iterateMethod.
	 * 
	 * @return an Iterator over all possible elements in this collection
	 */
	public java.util.Iterator iterateMethod()
	{
		// The iterator is backed by the live list; removing through it bypasses the property
		// change notification.
		return _methodList.iterator();
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Castor looks up the class descriptor and writes this object as XML; validation may run
		// first and raise ValidationException.
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	/**
	 * Provides a method in order to notify all registered PropertyChangeListener when a property changes.
	 * 
	 * @param property
	 *            the name of the property
	 * @param old
	 *            the old value
	 * @param n
	 *            the new value
	 */
	protected void notifyPropertyChangeListeners(final String property, final Object old, final Object n)
	{
		if (propertyChangeSupport == null)
		{
			// With no listener ever registered, nothing is fired, so the setters cost no event
			// objects beyond the boxed values.
			return;
		}
		// PropertyChangeSupport skips the event when old and new are equal and non-null; the list
		// events always fire because their old value is null.
		propertyChangeSupport.firePropertyChange(property, old, n);
	}

	public void removeAllMethod()
	{
		_methodList.clear();

		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	/**
	 * 
	 * 
	 * @param vMethod
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMethod(final Method vMethod)
	{
		// Matches by equals and removes only the first occurrence; the event fires even when
		// nothing was removed.
		final boolean removed = _methodList.remove(vMethod);

		notifyPropertyChangeListeners("methodList", null, _methodList);

		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public Method removeMethodAt(final int index)
	{
		// The list throws IndexOutOfBoundsException for a bad index before any event is fired.
		final java.lang.Object obj = _methodList.remove(index);

		notifyPropertyChangeListeners("methodList", null, _methodList);

		return (Method) obj;
	}

	/**
	 * Remove PropertyChangeListener.
	 * 
	 * @param listener
	 *            The PropertyChangeListener to be removed
	 * @return True if the listener was found and removed.
	 */
	public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener listener)
	{
		if (propertyChangeSupport == null)
		{
			// Returns true whenever support exists, even if this listener was never registered.
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(listener);
		return true;
	}

	/**
	 * Sets the value of field 'count'.
	 * 
	 * @param count
	 *            the value of field 'count'.
	 */
	public void setCount(final long count)
	{
		// The old value is boxed before assignment so that the event carries both the previous and
		// the new number.
		final Object oldCount = new Long(_count);

		_count = count;
		// Setting the value always marks it present, including when it is set to 0, so hasCount
		// can tell an explicit 0 from an unset field.
		_has_count = true;

		notifyPropertyChangeListeners("count", oldCount, new Long(_count));
	}

	/**
	 * Sets the value of field 'hits'.
	 * 
	 * @param hits
	 *            the value of field 'hits'.
	 */
	public void setHits(final long hits)
	{
		final Object oldHits = new Long(_hits);

		_hits = hits;
		_has_hits = true;

		notifyPropertyChangeListeners("hits", oldHits, new Long(_hits));
	}

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(final long id)
	{
		// An id set equal to its previous value still marks it present, but the event is
		// suppressed because old and new are equal.
		final Object oldId = new Long(_id);

		_id = id;
		_has_id = true;

		notifyPropertyChangeListeners("id", oldId, new Long(_id));
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vMethod
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setMethod(final int index, final Method vMethod) throws java.lang.IndexOutOfBoundsException
	{
		// check bounds for index
		if ((index < 0) || (index >= _methodList.size()))
		{
			throw new IndexOutOfBoundsException("setMethod: Index value '" + index + "' not in range [0.."
					+ (_methodList.size() - 1) + "]");
		}

		_methodList.set(index, vMethod);

		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	/**
	 * 
	 * 
	 * @param vMethodArray
	 */
	public void setMethod(final Method[] vMethodArray)
	{
		// -- copy array
		_methodList.clear();

		for (int i = 0; i < vMethodArray.length; i++)
		{
			_methodList.add(vMethodArray[i]);
		}
		notifyPropertyChangeListeners("methodList", null, _methodList);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled Trace
	 */
	public static Trace unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
	{
		// Castor builds a new Trace from XML; the cast holds because the root class is passed
		// explicitly.
		return (Trace) Unmarshaller.unmarshal(com.sydalia.javaperf.archive.impexp.objects.Trace.class, reader);
	}

	public void validate() throws ValidationException
	{
		// A new Validator is used on each call, so validation keeps no state between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
