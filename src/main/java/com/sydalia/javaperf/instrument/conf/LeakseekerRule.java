package com.sydalia.javaperf.instrument.conf;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LeakseekerRule.
 */
public class LeakseekerRule implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _leakseekerIfPackageList
	 */
	private java.util.List _leakseekerIfPackageList;

	/**
	 * Field _leakseekerIfClassList
	 */
	private java.util.List _leakseekerIfClassList;

	/**
	 * Field _leakseekerIfImplementsList
	 */
	private java.util.List _leakseekerIfImplementsList;

	/**
	 * Field _leakseekerIfExtendsList
	 */
	private java.util.List _leakseekerIfExtendsList;

	/**
	 * Created lazily by the first addPropertyChangeListener call. While it is null, every mutator
	 * skips notification, so a rule with no listeners fires no events.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;


	// ----------------/
	// - Constructors -/
	// ----------------/

	public LeakseekerRule() {
		super();
		// All four lists start empty and are never reassigned, so the getters, iterators and
		// enumerations never see a null list. An empty list marshals as no child elements.
		this._leakseekerIfPackageList = new java.util.ArrayList();
		this._leakseekerIfClassList = new java.util.ArrayList();
		this._leakseekerIfImplementsList = new java.util.ArrayList();
		this._leakseekerIfExtendsList = new java.util.ArrayList();
	}


	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addLeakseekerIfClass
	 * 
	 * @param vLeakseekerIfClass
	 */
	public void addLeakseekerIfClass(
			final LeakseekerIfClass vLeakseekerIfClass)
			throws java.lang.IndexOutOfBoundsException {
		// Every mutator passes null as the old value and the live list as the new one.
		// PropertyChangeSupport fires whenever old and new are not both non-null and equal, so
		// each call notifies even when nothing changed.
		this._leakseekerIfClassList.add(vLeakseekerIfClass);
		notifyPropertyChangeListeners("leakseekerIfClassList", null,
				_leakseekerIfClassList);
	}

	/**
	 * Method addLeakseekerIfClass
	 * 
	 * @param index
	 * @param vLeakseekerIfClass
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void addLeakseekerIfClass(final int index,
			final LeakseekerIfClass vLeakseekerIfClass)
			throws java.lang.IndexOutOfBoundsException {
		// The index may equal the current size, which appends. Anything below 0 or above size
		// makes ArrayList throw IndexOutOfBoundsException, and then no event fires.
		this._leakseekerIfClassList.add(index, vLeakseekerIfClass);
		notifyPropertyChangeListeners("leakseekerIfClassList", null,
				_leakseekerIfClassList);
	}

	/**
	 * Method addLeakseekerIfExtends
	 * 
	 * @param vLeakseekerIfExtends
	 */
	public void addLeakseekerIfExtends(
			final LeakseekerIfExtends vLeakseekerIfExtends)
			throws java.lang.IndexOutOfBoundsException {
		this._leakseekerIfExtendsList.add(vLeakseekerIfExtends);
		notifyPropertyChangeListeners("leakseekerIfExtendsList", null,
				_leakseekerIfExtendsList);
	}

	/**
	 * Method addLeakseekerIfExtends
	 * 
	 * @param index
	 * @param vLeakseekerIfExtends
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void addLeakseekerIfExtends(final int index,
			final LeakseekerIfExtends vLeakseekerIfExtends)
			throws java.lang.IndexOutOfBoundsException {
		// The index range is the same as for the indexed class add: 0 to size inclusive. Out of
		// range, the list throws before any listener is notified.
		this._leakseekerIfExtendsList.add(index, vLeakseekerIfExtends);
		notifyPropertyChangeListeners("leakseekerIfExtendsList", null,
				_leakseekerIfExtendsList);
	}

	/**
	 * Method addLeakseekerIfImplements
	 * 
	 * @param vLeakseekerIfImplements
	 */
	public void addLeakseekerIfImplements(
			final LeakseekerIfImplements vLeakseekerIfImplements)
			throws java.lang.IndexOutOfBoundsException {
		this._leakseekerIfImplementsList.add(vLeakseekerIfImplements);
		notifyPropertyChangeListeners("leakseekerIfImplementsList", null,
				_leakseekerIfImplementsList);
	}

	/**
	 * Method addLeakseekerIfImplements
	 * 
	 * @param index
	 * @param vLeakseekerIfImplements
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void addLeakseekerIfImplements(final int index,
			final LeakseekerIfImplements vLeakseekerIfImplements)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to size inclusive. Any other value throws from ArrayList, and
		// listeners are not told.
		this._leakseekerIfImplementsList.add(index, vLeakseekerIfImplements);
		notifyPropertyChangeListeners("leakseekerIfImplementsList", null,
				_leakseekerIfImplementsList);
	}

	/**
	 * Method addLeakseekerIfPackage
	 * 
	 * @param vLeakseekerIfPackage
	 */
	public void addLeakseekerIfPackage(
			final LeakseekerIfPackage vLeakseekerIfPackage)
			throws java.lang.IndexOutOfBoundsException {
		this._leakseekerIfPackageList.add(vLeakseekerIfPackage);
		notifyPropertyChangeListeners("leakseekerIfPackageList", null,
				_leakseekerIfPackageList);
	}

	/**
	 * Method addLeakseekerIfPackage
	 * 
	 * @param index
	 * @param vLeakseekerIfPackage
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void addLeakseekerIfPackage(final int index,
			final LeakseekerIfPackage vLeakseekerIfPackage)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to size inclusive. An index outside that range throws from
		// ArrayList before any notification.
		this._leakseekerIfPackageList.add(index, vLeakseekerIfPackage);
		notifyPropertyChangeListeners("leakseekerIfPackageList", null,
				_leakseekerIfPackageList);
	}

	/**
	 * Method addPropertyChangeListener
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		// Lazy creation means a rule with no listeners carries no support object. The null check
		// is not synchronized, so two threads adding the first listener at once may each create
		// one.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new java.beans.PropertyChangeSupport(
					this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	} //-- void addPropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Method enumerateLeakseekerIfClass
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLeakseekerIfClass() {
		// The Enumeration reads the live list. Changing the list while enumerating can throw
		// ConcurrentModificationException partway through.
		return java.util.Collections
				.enumeration(this._leakseekerIfClassList);
	} //-- java.util.Enumeration enumerateLeakseekerIfClass() 

	/**
	 * Method enumerateLeakseekerIfExtends
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLeakseekerIfExtends() {
		return java.util.Collections
				.enumeration(this._leakseekerIfExtendsList);
	} //-- java.util.Enumeration enumerateLeakseekerIfExtends() 

	/**
	 * Method enumerateLeakseekerIfImplements
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLeakseekerIfImplements() {
		return java.util.Collections
				.enumeration(this._leakseekerIfImplementsList);
	} //-- java.util.Enumeration enumerateLeakseekerIfImplements() 

	/**
	 * Method enumerateLeakseekerIfPackage
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateLeakseekerIfPackage() {
		return java.util.Collections
				.enumeration(this._leakseekerIfPackageList);
	} //-- java.util.Enumeration enumerateLeakseekerIfPackage() 

	/**
	 * Method getLeakseekerIfClass
	 * 
	 * @param index
	 * @return LeakseekerIfClass
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public LeakseekerIfClass getLeakseekerIfClass(final int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfClassList.size()) {
			// The message shows the valid range. When the list is empty it reads "[0..-1]",
			// because size minus one is -1.
			throw new IndexOutOfBoundsException("getLeakseekerIfClass: Index value '"
					+ index + "' not in range ["
					+ 0 + ".." + (this._leakseekerIfClassList.size() - 1) + "]");
		}

		return (LeakseekerIfClass) _leakseekerIfClassList.get(index);
	}

	/**
	 * Method getLeakseekerIfClass
	 * 
	 * @return LeakseekerIfClass[]
	 */
	public LeakseekerIfClass[] getLeakseekerIfClass() {
		// A zero-length array makes toArray allocate a new array of the right runtime type. The
		// result is a snapshot, so later changes to the list do not show in it.
		LeakseekerIfClass[] array = new LeakseekerIfClass[0];
		return (LeakseekerIfClass[]) this._leakseekerIfClassList
				.toArray(array);
	}

	/**
	 * Method getLeakseekerIfClassCount
	 * 
	 * @return int
	 */
	public int getLeakseekerIfClassCount() {
		// The count is the number of entries held, and null entries count too, since the add
		// methods accept null.
		return this._leakseekerIfClassList.size();
	} //-- int getLeakseekerIfClassCount() 

	/**
	 * Method getLeakseekerIfExtends
	 * 
	 * @param index
	 * @return LeakseekerIfExtends
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public LeakseekerIfExtends getLeakseekerIfExtends(final int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfExtendsList.size()) {
			// On an empty list the reported range is "[0..-1]".
			throw new IndexOutOfBoundsException(
					"getLeakseekerIfExtends: Index value '" + index
							+ "' not in range [" + 0 + ".."
							+ (this._leakseekerIfExtendsList.size() - 1) + "]");
		}

		return (LeakseekerIfExtends) _leakseekerIfExtendsList.get(index);
	}

	/**
	 * Method getLeakseekerIfExtends
	 * 
	 * @return LeakseekerIfExtends[]
	 */
	public LeakseekerIfExtends[] getLeakseekerIfExtends() {
		// Returns a fresh typed snapshot. Writing into the returned array does not change the
		// rule.
		LeakseekerIfExtends[] array = new LeakseekerIfExtends[0];
		return (LeakseekerIfExtends[]) this._leakseekerIfExtendsList
				.toArray(array);
	}

	/**
	 * Method getLeakseekerIfExtendsCount
	 * 
	 * @return int
	 */
	public int getLeakseekerIfExtendsCount() {
		return this._leakseekerIfExtendsList.size();
	} //-- int getLeakseekerIfExtendsCount() 

	/**
	 * Method getLeakseekerIfImplements
	 * 
	 * @param index
	 * @return LeakseekerIfImplements
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public LeakseekerIfImplements getLeakseekerIfImplements(final int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfImplementsList.size()) {
			// On an empty list the reported range is "[0..-1]".
			throw new IndexOutOfBoundsException(
					"getLeakseekerIfImplements: Index value '" + index
							+ "' not in range [" + 0 + ".."
							+ (this._leakseekerIfImplementsList.size() - 1) + "]");
		}

		return (LeakseekerIfImplements) _leakseekerIfImplementsList.get(index);
	}

	/**
	 * Method getLeakseekerIfImplements
	 * 
	 * @return LeakseekerIfImplements[]
	 */
	public LeakseekerIfImplements[] getLeakseekerIfImplements() {
		// Returns a fresh typed snapshot of the list, separate from the live list.
		LeakseekerIfImplements[] array = new LeakseekerIfImplements[0];
		return (LeakseekerIfImplements[]) this._leakseekerIfImplementsList
				.toArray(array);
	}

	/**
	 * Method getLeakseekerIfImplementsCount
	 * 
	 * @return int
	 */
	public int getLeakseekerIfImplementsCount() {
		return this._leakseekerIfImplementsList.size();
	} //-- int getLeakseekerIfImplementsCount() 

	/**
	 * Method getLeakseekerIfPackage
	 * 
	 * @param index
	 * @return LeakseekerIfPackage
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public LeakseekerIfPackage getLeakseekerIfPackage(final int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfPackageList.size()) {
			// On an empty list the reported range is "[0..-1]".
			throw new IndexOutOfBoundsException(
					"getLeakseekerIfPackage: Index value '" + index
							+ "' not in range [" + 0 + ".."
							+ (this._leakseekerIfPackageList.size() - 1) + "]");
		}

		return (LeakseekerIfPackage) _leakseekerIfPackageList.get(index);
	}

	/**
	 * Method getLeakseekerIfPackage
	 * 
	 * @return LeakseekerIfPackage[]
	 */
	public LeakseekerIfPackage[] getLeakseekerIfPackage() {
		// Returns a fresh typed snapshot of the list, separate from the live list.
		LeakseekerIfPackage[] array = new LeakseekerIfPackage[0];
		return (LeakseekerIfPackage[]) this._leakseekerIfPackageList
				.toArray(array);
	}

	/**
	 * Method getLeakseekerIfPackageCount
	 * 
	 * @return int
	 */
	public int getLeakseekerIfPackageCount() {
		return this._leakseekerIfPackageList.size();
	} //-- int getLeakseekerIfPackageCount() 

	/**
	 * Method isValid
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false. Any runtime exception thrown inside
			// the validator still propagates to the caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method iterateLeakseekerIfClass
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateLeakseekerIfClass() {
		// The iterator is backed by the live list, so its remove call changes the rule without
		// notifying listeners.
		return this._leakseekerIfClassList.iterator();
	} //-- java.util.Iterator iterateLeakseekerIfClass() 

	/**
	 * Method iterateLeakseekerIfExtends
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateLeakseekerIfExtends() {
		return this._leakseekerIfExtendsList.iterator();
	} //-- java.util.Iterator iterateLeakseekerIfExtends() 

	/**
	 * Method iterateLeakseekerIfImplements
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateLeakseekerIfImplements() {
		return this._leakseekerIfImplementsList.iterator();
	} //-- java.util.Iterator iterateLeakseekerIfImplements() 

	/**
	 * Method iterateLeakseekerIfPackage
	 * 
	 * @return Iterator
	 */
	public java.util.Iterator iterateLeakseekerIfPackage() {
		return this._leakseekerIfPackageList.iterator();
	} //-- java.util.Iterator iterateLeakseekerIfPackage() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor marshalling may validate the object first, which is why ValidationException can
		// be thrown here.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method notifyPropertyChangeListeners
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(
			final java.lang.String fieldName, final java.lang.Object oldValue,
			final java.lang.Object newValue) {
		// With no listener ever registered there is nothing to notify. This check also keeps
		// mutators cheap before the first listener is added.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object)

	/**
	 * Method removeAllLeakseekerIfClass
	 */
	public void removeAllLeakseekerIfClass() {
		// Clearing an already empty list still fires an event.
		this._leakseekerIfClassList.clear();
		notifyPropertyChangeListeners("leakseekerIfClassList", null,
				_leakseekerIfClassList);
	} //-- void removeAllLeakseekerIfClass() 

	/**
	 * Method removeAllLeakseekerIfExtends
	 */
	public void removeAllLeakseekerIfExtends() {
		this._leakseekerIfExtendsList.clear();
		notifyPropertyChangeListeners("leakseekerIfExtendsList", null,
				_leakseekerIfExtendsList);
	} //-- void removeAllLeakseekerIfExtends() 

	/**
	 * Method removeAllLeakseekerIfImplements
	 */
	public void removeAllLeakseekerIfImplements() {
		this._leakseekerIfImplementsList.clear();
		notifyPropertyChangeListeners("leakseekerIfImplementsList", null,
				_leakseekerIfImplementsList);
	} //-- void removeAllLeakseekerIfImplements() 

	/**
	 * Method removeAllLeakseekerIfPackage
	 */
	public void removeAllLeakseekerIfPackage() {
		this._leakseekerIfPackageList.clear();
		notifyPropertyChangeListeners("leakseekerIfPackageList", null,
				_leakseekerIfPackageList);
	} //-- void removeAllLeakseekerIfPackage() 

	/**
	 * Method removeLeakseekerIfClass
	 * 
	 * @param vLeakseekerIfClass
	 * @return boolean
	 */
	public boolean removeLeakseekerIfClass(
			final LeakseekerIfClass vLeakseekerIfClass) {
		// remove matches by equals and drops only the first match. The event fires even when
		// nothing was removed and false is returned.
		boolean removed = _leakseekerIfClassList
				.remove(vLeakseekerIfClass);
		notifyPropertyChangeListeners("leakseekerIfClassList", null,
				_leakseekerIfClassList);
		return removed;
	}

	/**
	 * Method removeLeakseekerIfClassAt
	 * 
	 * @param index
	 * @return LeakseekerIfClass
	 */
	public LeakseekerIfClass removeLeakseekerIfClassAt(final int index) {
		// An index outside 0 to size-1 throws from ArrayList, so no event fires in that case.
		java.lang.Object obj = this._leakseekerIfClassList.remove(index);
		notifyPropertyChangeListeners("leakseekerIfClassList", null,
				_leakseekerIfClassList);
		return (LeakseekerIfClass) obj;
	}

	/**
	 * Method removeLeakseekerIfExtends
	 * 
	 * @param vLeakseekerIfExtends
	 * @return boolean
	 */
	public boolean removeLeakseekerIfExtends(
			final LeakseekerIfExtends vLeakseekerIfExtends) {
		// Removes the first entry equal to the argument. The event fires even when the result is
		// false.
		boolean removed = _leakseekerIfExtendsList
				.remove(vLeakseekerIfExtends);
		notifyPropertyChangeListeners("leakseekerIfExtendsList", null,
				_leakseekerIfExtendsList);
		return removed;
	}

	/**
	 * Method removeLeakseekerIfExtendsAt
	 * 
	 * @param index
	 * @return LeakseekerIfExtends
	 */
	public LeakseekerIfExtends removeLeakseekerIfExtendsAt(final int index) {
		// An out-of-range index throws from ArrayList before any notification.
		java.lang.Object obj = this._leakseekerIfExtendsList.remove(index);
		notifyPropertyChangeListeners("leakseekerIfExtendsList", null,
				_leakseekerIfExtendsList);
		return (LeakseekerIfExtends) obj;
	}

	/**
	 * Method removeLeakseekerIfImplements
	 * 
	 * @param vLeakseekerIfImplements
	 * @return boolean
	 */
	public boolean removeLeakseekerIfImplements(
			final LeakseekerIfImplements vLeakseekerIfImplements) {
		// Removes the first entry equal to the argument. The event fires whatever the result.
		boolean removed = _leakseekerIfImplementsList
				.remove(vLeakseekerIfImplements);
		notifyPropertyChangeListeners("leakseekerIfImplementsList", null,
				_leakseekerIfImplementsList);
		return removed;
	}

	/**
	 * Method removeLeakseekerIfImplementsAt
	 * 
	 * @param index
	 * @return LeakseekerIfImplements
	 */
	public LeakseekerIfImplements removeLeakseekerIfImplementsAt(final int index) {
		// An out-of-range index throws from ArrayList before listeners are told.
		java.lang.Object obj = this._leakseekerIfImplementsList
				.remove(index);
		notifyPropertyChangeListeners("leakseekerIfImplementsList", null,
				_leakseekerIfImplementsList);
		return (LeakseekerIfImplements) obj;
	}

	/**
	 * Method removeLeakseekerIfPackage
	 * 
	 * @param vLeakseekerIfPackage
	 * @return boolean
	 */
	public boolean removeLeakseekerIfPackage(
			final LeakseekerIfPackage vLeakseekerIfPackage) {
		// Removes the first entry equal to the argument. The event fires even when nothing was
		// removed.
		boolean removed = _leakseekerIfPackageList
				.remove(vLeakseekerIfPackage);
		notifyPropertyChangeListeners("leakseekerIfPackageList", null,
				_leakseekerIfPackageList);
		return removed;
	}

	/**
	 * Method removeLeakseekerIfPackageAt
	 * 
	 * @param index
	 * @return LeakseekerIfPackage
	 */
	public LeakseekerIfPackage removeLeakseekerIfPackageAt(final int index) {
		// An out-of-range index throws from ArrayList before any notification.
		java.lang.Object obj = this._leakseekerIfPackageList.remove(index);
		notifyPropertyChangeListeners("leakseekerIfPackageList", null,
				_leakseekerIfPackageList);
		return (LeakseekerIfPackage) obj;
	}

	/**
	 * Method removePropertyChangeListener
	 * 
	 * @param pcl
	 * @return boolean
	 */
	public boolean removePropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		// Returns false only when no listener was ever added. Otherwise it returns true, even if
		// pcl was never registered.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Method setLeakseekerIfClass
	 * 
	 * @param index
	 * @param vLeakseekerIfClass
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void setLeakseekerIfClass(final int index,
			final LeakseekerIfClass vLeakseekerIfClass)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfClassList.size()) {
			// Unlike the indexed add, replacing requires an existing slot, so index == size is
			// rejected here.
			throw new IndexOutOfBoundsException("setLeakseekerIfClass: Index value '"
					+ index + "' not in range ["
					+ 0 + ".." + (this._leakseekerIfClassList.size() - 1) + "]");
		}

		this._leakseekerIfClassList.set(index, vLeakseekerIfClass);
		notifyPropertyChangeListeners("leakseekerIfClassList", null,
				_leakseekerIfClassList);
	}

	/**
	 * Method setLeakseekerIfClass
	 * 
	 * @param vLeakseekerIfClassArray
	 */
	public void setLeakseekerIfClass(
			final LeakseekerIfClass[] vLeakseekerIfClassArray) {
		//-- copy array
		_leakseekerIfClassList.clear();

		// The list is cleared before the loop, so a null array throws NullPointerException after
		// the old entries are already gone. Array order is kept and duplicates stay.
		for (int i = 0; i < vLeakseekerIfClassArray.length; i++) {
			this._leakseekerIfClassList.add(vLeakseekerIfClassArray[i]);
		}
		notifyPropertyChangeListeners("leakseekerIfClassList", null,
				_leakseekerIfClassList);
	}

	/**
	 * Method setLeakseekerIfExtends
	 * 
	 * @param index
	 * @param vLeakseekerIfExtends
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void setLeakseekerIfExtends(final int index,
			final LeakseekerIfExtends vLeakseekerIfExtends)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfExtendsList.size()) {
			// Only existing slots can be replaced, from 0 to size-1.
			throw new IndexOutOfBoundsException("setLeakseekerIfExtends: Index value '"
					+ index + "' not in range [" + 0 + ".."
					+ (this._leakseekerIfExtendsList.size() - 1) + "]");
		}

		this._leakseekerIfExtendsList.set(index, vLeakseekerIfExtends);
		notifyPropertyChangeListeners("leakseekerIfExtendsList", null,
				_leakseekerIfExtendsList);
	}

	/**
	 * Method setLeakseekerIfExtends
	 * 
	 * @param vLeakseekerIfExtendsArray
	 */
	public void setLeakseekerIfExtends(
			final LeakseekerIfExtends[] vLeakseekerIfExtendsArray) {
		//-- copy array
		_leakseekerIfExtendsList.clear();

		// A null array throws after clear, which leaves the list empty. Entries keep the array's
		// order.
		for (int i = 0; i < vLeakseekerIfExtendsArray.length; i++) {
			this._leakseekerIfExtendsList.add(vLeakseekerIfExtendsArray[i]);
		}
		notifyPropertyChangeListeners("leakseekerIfExtendsList", null,
				_leakseekerIfExtendsList);
	}

	/**
	 * Method setLeakseekerIfImplements
	 * 
	 * @param index
	 * @param vLeakseekerIfImplements
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void setLeakseekerIfImplements(final int index,
			final LeakseekerIfImplements vLeakseekerIfImplements)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfImplementsList.size()) {
			// Only existing slots can be replaced, from 0 to size-1.
			throw new IndexOutOfBoundsException(
					"setLeakseekerIfImplements: Index value '" + index
							+ "' not in range [" + 0 + ".."
							+ (this._leakseekerIfImplementsList.size() - 1) + "]");
		}

		this._leakseekerIfImplementsList.set(index, vLeakseekerIfImplements);
		notifyPropertyChangeListeners("leakseekerIfImplementsList", null,
				_leakseekerIfImplementsList);
	}

	/**
	 * Method setLeakseekerIfImplements
	 * 
	 * @param vLeakseekerIfImplementsArray
	 */
	public void setLeakseekerIfImplements(
			final LeakseekerIfImplements[] vLeakseekerIfImplementsArray) {
		//-- copy array
		_leakseekerIfImplementsList.clear();

		// A null array throws after the list has already been cleared.
		for (int i = 0; i < vLeakseekerIfImplementsArray.length; i++) {
			this._leakseekerIfImplementsList
					.add(vLeakseekerIfImplementsArray[i]);
		}
		notifyPropertyChangeListeners("leakseekerIfImplementsList", null,
				_leakseekerIfImplementsList);
	}

	/**
	 * Method setLeakseekerIfPackage
	 * 
	 * @param index
	 * @param vLeakseekerIfPackage
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 *             given is outside the bounds of the collection
	 */
	public void setLeakseekerIfPackage(final int index,
			final LeakseekerIfPackage vLeakseekerIfPackage)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index >= this._leakseekerIfPackageList.size()) {
			// Only existing slots can be replaced, from 0 to size-1.
			throw new IndexOutOfBoundsException(
					"setLeakseekerIfPackage: Index value '" + index
							+ "' not in range [" + 0 + ".."
							+ (this._leakseekerIfPackageList.size() - 1) + "]");
		}

		this._leakseekerIfPackageList.set(index, vLeakseekerIfPackage);
		notifyPropertyChangeListeners("leakseekerIfPackageList", null,
				_leakseekerIfPackageList);
	}

	/**
	 * Method setLeakseekerIfPackage
	 * 
	 * @param vLeakseekerIfPackageArray
	 */
	public void setLeakseekerIfPackage(
			final LeakseekerIfPackage[] vLeakseekerIfPackageArray) {
		//-- copy array
		_leakseekerIfPackageList.clear();

		// A null array throws after the list has already been cleared, and no event fires.
		for (int i = 0; i < vLeakseekerIfPackageArray.length; i++) {
			this._leakseekerIfPackageList.add(vLeakseekerIfPackageArray[i]);
		}
		notifyPropertyChangeListeners("leakseekerIfPackageList", null,
				_leakseekerIfPackageList);
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 * @return LeakseekerRule
	 */
	public static com.sydalia.javaperf.instrument.conf.LeakseekerRule unmarshal(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds the instance through its no-argument constructor and its setters. The cast
		// assumes the unmarshalled root maps to this class.
		return (com.sydalia.javaperf.instrument.conf.LeakseekerRule) Unmarshaller
				.unmarshal(
						com.sydalia.javaperf.instrument.conf.LeakseekerRule.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on every call and checks the object against its Castor
		// descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
