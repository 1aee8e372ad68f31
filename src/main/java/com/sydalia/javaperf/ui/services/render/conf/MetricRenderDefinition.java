/*
 * Keeps an ordered, mutable list of Renderer entries that Castor marshals to XML, unmarshals from
 * a Reader and validates. Every method that changes the list fires a "rendererList" event with a
 * null old value and the live list itself as the new value, so listeners read the current contents
 * rather than a before-and-after pair. Listener support is created only when the first listener
 * registers. Iterators and enumerations walk the same backing list, so a removal made through an
 * iterator fires no event.
 */
package com.sydalia.javaperf.ui.services.render.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MetricRenderDefinition implements java.io.Serializable {



	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	private List _rendererList;

	private PropertyChangeSupport propertyChangeSupport;


	// ----------------/
	// - Constructors -
	// ----------------/


	{
		// The instance initializer runs before the constructor body, so the list is never null on
		// any instance built through the no-arg constructor.
		_rendererList = new ArrayList();
	}

	public MetricRenderDefinition() {
		super();
	}


	// -----------/
	// - Methods -
	// -----------/

	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}



	public void addRenderer(Renderer vRenderer)
			throws IndexOutOfBoundsException {
		_rendererList.add(vRenderer);
		// A null old value makes PropertyChangeSupport fire every time, even though the same list
		// object is passed before and after.
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}


	public void addRenderer(int index, Renderer vRenderer)
			throws IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size; an index equal to size appends, and anything
		// outside that range throws before any event fires.
		_rendererList.add(index, vRenderer);
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}

	public java.util.Enumeration enumerateRenderer() {
		return Collections.enumeration(_rendererList);
	}


	public Renderer getRenderer(int index)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _rendererList.size())) {
			// Example: with three renderers, index 3 fails with range [0..2]; on an empty list the
			// message reads [0..-1].
			throw new IndexOutOfBoundsException("getRenderer: Index value '" + index + "' not in range [0.." + (_rendererList.size() - 1) + "]");
		}

		return (Renderer) _rendererList.get(index);
	}


	public Renderer[] getRenderer() {
		Renderer[] array = new Renderer[0];
		// A zero-length array makes toArray allocate a new Renderer array sized to the list, so
		// callers receive their own array.
		return (Renderer[]) _rendererList.toArray(array);
	}


	public int getRendererCount() {
		return _rendererList.size();
	}


	public boolean isValid() {
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}


	public java.util.Iterator iterateRenderer() {
		// Removing through this iterator changes the list without firing any rendererList event.
		return _rendererList.iterator();
	}


	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}



	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}


	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue)
	{
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public void removeAllRenderer() {
		_rendererList.clear();
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}

	public boolean removePropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	public boolean removeRenderer(Renderer vRenderer) {
		boolean removed = _rendererList.remove(vRenderer);
		// Fires even when nothing matched and removed is false.
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
		return removed;
	}


	public Renderer removeRendererAt(int index) {
		// There is no explicit range check here; an out-of-range index throws from ArrayList,
		// without the custom message and before the event.
		Object obj = _rendererList.remove(index);
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
		return (Renderer) obj;
	}


	public void setRenderer(int index, Renderer vRenderer)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index >= _rendererList.size())) {
			throw new IndexOutOfBoundsException("setRenderer: Index value '" + index + "' not in range [0.." + (_rendererList.size() - 1) + "]");
		}

		_rendererList.set(index, vRenderer);
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}


	public void setRenderer(Renderer[] vRendererArray) {
		// The list is cleared before the array is read, so a null array throws
		// NullPointerException with the list already empty; null elements are added as they are.
		_rendererList.clear();

		for (int i = 0; i < vRendererArray.length; i++) {
			_rendererList.add(vRendererArray[i]);
		}
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}


	public static MetricRenderDefinition unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (MetricRenderDefinition) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.ui.services.render.conf.MetricRenderDefinition.class, reader);
	}

	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


}
