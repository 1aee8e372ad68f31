package com.lanretro.javaperf.ui.extensions.schema.published;

import java.beans.PropertyChangeSupport;
import java.util.Collections;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class Renderers.
 * 
 */
public class Renderers implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Internal list of renderer objects
	 */
	private java.util.List _rendererList;

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Renderers() {
		super();
		// The list is created eagerly so every accessor can assume it is non-null; an empty list
		// means no renderer elements.
		_rendererList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addPropertyChangeListener.
	 * 
	 * @param pcl
	 *            the listener to add
	 */
	public void addPropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		// Listener support is created lazily, so an instance with no listeners carries none and
		// notifications are skipped.
		if (this.propertyChangeSupport == null) {
			this.propertyChangeSupport = new PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * 
	 * 
	 * @param vRenderer
	 */
	public void addRenderer(final Renderer vRenderer)
			throws java.lang.IndexOutOfBoundsException {
		_rendererList.add(vRenderer);
		// Old value is always null and the new value is the live list itself, so listeners see the
		// current contents, not a snapshot, and the event fires even when nothing changed.
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vRenderer
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addRenderer(final int index, final Renderer vRenderer)
			throws java.lang.IndexOutOfBoundsException {
		// No explicit bounds check here; ArrayList accepts index equal to size (append) and throws
		// IndexOutOfBoundsException beyond it.
		_rendererList.add(index, vRenderer);
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}

	/**
	 * Method enumerateRenderer.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateRenderer() {
		// The enumeration reads the live list; changing the list while enumerating can throw
		// ConcurrentModificationException on the next read.
		return Collections.enumeration(_rendererList);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @return the value of the Renderer at the given index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public Renderer getRenderer(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _rendererList.size()) {
			// For an empty list the message reads "not in range [0..-1]", since size minus one is
			// -1.
			throw new IndexOutOfBoundsException("getRenderer: Index value '"
					+ index + "' not in range [0.."
					+ (_rendererList.size() - 1) + "]");
		}

		return (Renderer) _rendererList.get(index);
	}

	/**
	 * Method getRenderer.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public Renderer[] getRenderer() {
		// A zero-length array makes toArray allocate a correctly typed Renderer array of the
		// list's size; changing the array returned never touches the list.
		final Renderer[] array = new Renderer[0];
		return (Renderer[]) this._rendererList.toArray(array);
	}

	/**
	 * Method getRendererCount.
	 * 
	 * @return the size of this collection
	 */
	public int getRendererCount() {
		return _rendererList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any validation failure is turned into false; the exception detail is dropped, so
			// call validate directly to learn the cause.
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method iterateRenderer.
	 * 
	 * @return an Iterator over all possible elements in this collection
	 */
	public java.util.Iterator iterateRenderer() {
		return _rendererList.iterator();
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor marshals this object through its descriptor class and validates it first by
		// default, which is why ValidationException can surface here.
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
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method notifyPropertyChangeListeners.
	 * 
	 * @param fieldName
	 *            name of the changed field
	 * @param oldValue
	 *            previous value
	 * @param newValue
	 *            new value
	 */
	protected void notifyPropertyChangeListeners(final String fieldName,
			final Object oldValue, final Object newValue) {
		// Without a listener ever registered there is nothing to fire, so every mutator stays
		// cheap until someone subscribes.
		if (this.propertyChangeSupport == null) {
			return;
		}
		this.propertyChangeSupport.firePropertyChange(fieldName, oldValue,
				newValue);
	}

	public void removeAllRenderer() {
		_rendererList.clear();
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}

	/**
	 * Method removePropertyChangeListener.
	 * 
	 * @param pcl
	 *            the listener to remove
	 * @return true if any listener support was present
	 */
	public boolean removePropertyChangeListener(
			final java.beans.PropertyChangeListener pcl) {
		if (this.propertyChangeSupport == null) {
			// Returns false only when no listener was ever added; true does not mean this
			// particular listener was registered.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * 
	 * 
	 * @param vRenderer
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeRenderer(final Renderer vRenderer) {
		final boolean removed = _rendererList.remove(vRenderer);
		// The event fires even when nothing was removed, so listeners must not read it as proof of
		// a change.
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @return the element removed from the collection
	 */
	public Renderer removeRendererAt(final int index) {
		// Negative or too large indexes throw IndexOutOfBoundsException from the list before any
		// event fires.
		final Object obj = _rendererList.remove(index);
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
		return (Renderer) obj;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vRenderer
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setRenderer(final int index, final Renderer vRenderer)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _rendererList.size()) {
			throw new IndexOutOfBoundsException("setRenderer: Index value '"
					+ index + "' not in range [0.."
					+ (_rendererList.size() - 1) + "]");
		}

		_rendererList.set(index, vRenderer);
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}

	/**
	 * 
	 * 
	 * @param vRendererArray
	 */
	public void setRenderer(final Renderer[] vRendererArray) {
		// -- copy array
		_rendererList.clear();

		// A null array throws NullPointerException after the list was already cleared, leaving it
		// empty; null entries are copied as they are.
		for (int i = 0; i < vRendererArray.length; i++) {
			_rendererList.add(vRendererArray[i]);
		}
		notifyPropertyChangeListeners("rendererList", null, _rendererList);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled com.lanretro.javaperf.ui.extensions.schema.published.Renderers
	 */
	public static com.lanretro.javaperf.ui.extensions.schema.published.Renderers unmarshal(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds a fresh instance from the reader; the cast holds because the target class
		// is passed explicitly.
		return (com.lanretro.javaperf.ui.extensions.schema.published.Renderers) Unmarshaller
				.unmarshal(
						com.lanretro.javaperf.ui.extensions.schema.published.Renderers.class,
						reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		// A new Validator per call checks this object against its generated descriptor, including
		// nested content.
		validator.validate(this);
	}

}
