/*
 * Holds an optional CleanupList and an ordered list of ExtensionEntry objects, and maps them to
 * and from XML through Castor's Marshaller and Unmarshaller. Each mutator changes the state first
 * and then reports the change to PropertyChangeListeners. The object that sends these reports is
 * created only by the first addPropertyChangeListener call, so changes made before that fire
 * nothing. isValid wraps validate and turns its ValidationException into false.
 */
package com.lanretro.javaperf.ui.extensions.schema.db;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ExtensionsList implements Serializable {
	private CleanupList _cleanupList;
	/**
	 * Created in the constructor and only ever cleared, never replaced, so it is never null. The
	 * getters cast its elements to ExtensionEntry.
	 */
	private List         _extensionEntryList;
	private PropertyChangeSupport propertyChangeSupport;

	public ExtensionsList() {
		super();
		_extensionEntryList = new ArrayList();

	}
	public void addExtensionEntry(final ExtensionEntry vExtensionEntry)
			throws IndexOutOfBoundsException {
		this._extensionEntryList.add(vExtensionEntry);
		// List events pass null as the old value and the live list as the new one.
		// PropertyChangeSupport suppresses only equal non-null pairs, so these events always fire,
		// and listeners see the list as it is after the change.
		notifyPropertyChangeListeners("extensionEntryList", null,
				this._extensionEntryList);

	}
	public void addExtensionEntry(final int index,
			final ExtensionEntry vExtensionEntry)
			throws IndexOutOfBoundsException {
		// There is no bounds check here: ArrayList throws IndexOutOfBoundsException for an index
		// below 0 or above the size, before any event is sent. An index equal to the size appends.
		this._extensionEntryList.add(index, vExtensionEntry);
		notifyPropertyChangeListeners("extensionEntryList", null,
				this._extensionEntryList);

	}
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}
	public Enumeration enumerateExtensionEntry() {
		return Collections.enumeration(this._extensionEntryList);

	}
	public CleanupList getCleanupList() {
		return this._cleanupList;

	}
	public ExtensionEntry getExtensionEntry(final int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._extensionEntryList.size())
			throw new IndexOutOfBoundsException(
					"getExtensionEntry: Index value '" + index
							+ "' not in range [0.."
							+ (this._extensionEntryList.size() - 1) + "]");
		return (ExtensionEntry) this._extensionEntryList.get(index);

	}
	public ExtensionEntry[] getExtensionEntry() {
		// The zero-length ExtensionEntry[] makes toArray return an array of that runtime type, so
		// the cast succeeds. Writing into the returned array does not change the list.
		final Object[] array = new ExtensionEntry[0];
		return (ExtensionEntry[]) this._extensionEntryList.toArray(array);

	}
	public int getExtensionEntryCount() {
		return this._extensionEntryList.size();

	}
	public boolean isValid() {
		try {
			this.validate();
		} catch (final ValidationException vex) {
			return false;
		}
		return true;

	}
	public Iterator iterateExtensionEntry() {
		return this._extensionEntryList.iterator();

	}
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);

	}
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);

	}
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) return; 
		propertyChangeSupport.firePropertyChange(fieldName,oldValue,newValue);
	}
	public void removeAllExtensionEntry() {
		this._extensionEntryList.clear();
		notifyPropertyChangeListeners("extensionEntryList", null,
				this._extensionEntryList);

	}
	public boolean removeExtensionEntry(final ExtensionEntry vExtensionEntry) {
		// The event fires whether or not anything was removed. remove uses equals and drops only
		// the first match.
		boolean removed = this._extensionEntryList.remove(vExtensionEntry);
		notifyPropertyChangeListeners("extensionEntryList", null,
				this._extensionEntryList);
		return removed;

	}
	public ExtensionEntry removeExtensionEntryAt(final int index) {
		// ArrayList throws IndexOutOfBoundsException for a bad index before the event is fired.
		final Object obj = this._extensionEntryList.remove(index);
		notifyPropertyChangeListeners("extensionEntryList", null,
				this._extensionEntryList);
		return (ExtensionEntry) obj;

	}
	public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) return false;
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}
	public void setCleanupList(final CleanupList cleanupList) {
		Object oldCleanupList = this._cleanupList;
		this._cleanupList = cleanupList;
		// Unlike the list events, this passes the old value, so setting the same non-null
		// CleanupList again fires no event.
		notifyPropertyChangeListeners("cleanupList",oldCleanupList,this._cleanupList);

	}
	public void setExtensionEntry(final int index,
			final ExtensionEntry vExtensionEntry)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= this._extensionEntryList.size())
			throw new IndexOutOfBoundsException(
					"setExtensionEntry: Index value '" + index
							+ "' not in range [0.."
							+ (this._extensionEntryList.size() - 1) + "]");
		this._extensionEntryList.set(index, vExtensionEntry);
		notifyPropertyChangeListeners("extensionEntryList", null,
				this._extensionEntryList);
		
		
	}
	public void setExtensionEntry(final ExtensionEntry[] vExtensionEntryArray) {
		// -- copy array
		this._extensionEntryList.clear();
		for (int i = 0; i < vExtensionEntryArray.length; i++) {
			this._extensionEntryList.add(vExtensionEntryArray[i]);
		}
		notifyPropertyChangeListeners("extensionEntryList", null,
				this._extensionEntryList);

	}
	public static ExtensionsList unmarshal(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ExtensionsList) Unmarshaller
				.unmarshal(ExtensionsList.class, reader);

	}
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);

	}
}
