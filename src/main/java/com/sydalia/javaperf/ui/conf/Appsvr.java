package com.sydalia.javaperf.ui.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Configures the UI Appsvr section.
 */
public class Appsvr implements Serializable
{

	/**
	 * the vendor application server
	 */
	private String _vendor = "";

	/**
	 * The UI message property
	 */
	private String _uiMessageProperty = "cross_jvm_correlation_ejb";

	/**
	 * If true, only service requests are considered for matching.
	 */
	private boolean _matchOnlyServiceRequests = true;

	/**
	 * keeps track of state for field: _matchOnlyServiceRequests
	 */
	private boolean _has_matchOnlyServiceRequests;

	/**
	 * stub element
	 */
	private Stub _stub;

	/**
	 * skeleton element
	 */
	private Skeleton _skeleton;

	/**
	 * Stays null until the first listener is added, and until then notifications are skipped.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	/**
	 * The defaults are re-applied through the setters. No listener can exist yet, so no events
	 * fire here.
	 */
	public Appsvr()
	{
		super();
		setVendor("");
		setUiMessageProperty("cross_jvm_correlation_ejb");
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null)
		{
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Clears the set flag only. The value stays at its last setting, and listeners get null as the
	 * new value.
	 */
	public void deleteMatchOnlyServiceRequests()
	{
		this._has_matchOnlyServiceRequests = false;
		notifyPropertyChangeListeners("matchOnlyServiceRequests",
		        this._matchOnlyServiceRequests ? Boolean.TRUE : Boolean.FALSE,
		        null);
	}

	/**
	 * Returns the value of field 'matchOnlyServiceRequests'.
	 * 
	 * @return the value of field 'matchOnlyServiceRequests'.
	 */
	public boolean getMatchOnlyServiceRequests()
	{
		return this._matchOnlyServiceRequests;
	}

	/**
	 * Returns the value of field 'skeleton'.
	 * 
	 * @return the value of field 'skeleton'.
	 */
	public Skeleton getSkeleton()
	{
		return this._skeleton;
	}

	/**
	 * Returns the value of field 'stub'.
	 * 
	 * @return the value of field 'stub'.
	 */
	public Stub getStub()
	{
		return this._stub;
	}

	/**
	 * Returns the value of field 'uiMessageProperty'.
	 * 
	 * @return the value of field 'uiMessageProperty'.
	 */
	public String getUiMessageProperty()
	{
		return this._uiMessageProperty;
	}

	/**
	 * Returns the value of field 'vendor'. The field 'vendor' has the following
	 * description: the vendor application server
	 * 
	 * @return the value of field 'vendor'.
	 */
	public String getVendor()
	{
		return this._vendor;
	}

	/**
	 * Method hasMatchOnlyServiceRequests.
	 * 
	 * @return true if field 'matchOnlyServiceRequests' has been set
	 */
	public boolean hasMatchOnlyServiceRequests()
	{
		// False after construction and after deleteMatchOnlyServiceRequests, even though the
		// default of true is still returned.
		return this._has_matchOnlyServiceRequests;
	}

	/**
	 * Returns the value of field 'matchOnlyServiceRequests'.
	 * 
	 * @return the value of field 'matchOnlyServiceRequests'.
	 */
	public boolean isMatchOnlyServiceRequests()
	{
		return this._matchOnlyServiceRequests;
	}

	/**
	 * @return true if this object passes validation
	 */
	public boolean isValid()
	{
		// A ValidationException becomes false, and its message is lost.
		try
		{
			validate();
		}
		catch (ValidationException vex)
		{
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void marshal(java.io.Writer out) throws MarshalException,
	        ValidationException
	{
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	public void marshal(ContentHandler handler) throws java.io.IOException,
	        MarshalException, ValidationException
	{
		Marshaller.marshal(this, handler);
	}

	protected void notifyPropertyChangeListeners(String fieldName,
	        Object oldValue, Object newValue)
	{
		if (propertyChangeSupport == null)
		{
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * False means no listener was ever added.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null)
		{
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'matchOnlyServiceRequests'.
	 * 
	 * @param matchOnlyServiceRequests
	 *            the value of field 'matchOnlyServiceRequests'.
	 */
	public void setMatchOnlyServiceRequests(boolean matchOnlyServiceRequests)
	{
		// Boxed before the assignment so listeners see the old value. Equal old and new values
		// fire nothing.
		Object oldMatchOnlyServiceRequests = this._matchOnlyServiceRequests ? Boolean.TRUE
		        : Boolean.FALSE;
		this._matchOnlyServiceRequests = matchOnlyServiceRequests;
		this._has_matchOnlyServiceRequests = true;
		notifyPropertyChangeListeners("matchOnlyServiceRequests",
		        oldMatchOnlyServiceRequests,
		        this._matchOnlyServiceRequests ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Sets the value of field 'skeleton'.
	 * 
	 * @param skeleton
	 *            the value of field 'skeleton'.
	 */
	public void setSkeleton(Skeleton skeleton)
	{
		// Only the reference is replaced. Listeners receive the previous and the new object,
		// either of which may be null.
		Object oldSkeleton = this._skeleton;
		this._skeleton = skeleton;
		notifyPropertyChangeListeners("skeleton", oldSkeleton, this._skeleton);
	}

	/**
	 * Sets the value of field 'stub'.
	 * 
	 * @param stub
	 *            the value of field 'stub'.
	 */
	public void setStub(Stub stub)
	{
		Object oldStub = this._stub;
		this._stub = stub;
		notifyPropertyChangeListeners("stub", oldStub, this._stub);
	}

	/**
	 * Sets the value of field 'uiMessageProperty'.
	 * 
	 * @param uiMessageProperty
	 *            the value of field 'uiMessageProperty'.
	 */
	public void setUiMessageProperty(String uiMessageProperty)
	{
		Object oldUiMessageProperty = this._uiMessageProperty;
		this._uiMessageProperty = uiMessageProperty;
		notifyPropertyChangeListeners("uiMessageProperty",
		        oldUiMessageProperty, this._uiMessageProperty);
	}

	/**
	 * Sets the value of field 'vendor'. The field 'vendor' has the following
	 * description: the vendor application server
	 * 
	 * @param vendor
	 *            the value of field 'vendor'.
	 */
	public void setVendor(String vendor)
	{
		Object oldVendor = this._vendor;
		this._vendor = vendor;
		notifyPropertyChangeListeners("vendor", oldVendor, this._vendor);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 * @return the unmarshaled Appsvr
	 */
	public static com.sydalia.javaperf.ui.conf.Appsvr unmarshal(
	        java.io.Reader reader) throws MarshalException, ValidationException
	{
		// The cast is safe because the class is passed to the unmarshaller.
		return (com.sydalia.javaperf.ui.conf.Appsvr) Unmarshaller.unmarshal(
		        com.sydalia.javaperf.ui.conf.Appsvr.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the
	 *             schema
	 */
	public void validate() throws ValidationException
	{
		Validator validator = new Validator();
		validator.validate(this);
	}

}
