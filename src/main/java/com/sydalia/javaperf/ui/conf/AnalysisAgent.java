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
 * Configures the UI Analysis Agent.
 */
public class AnalysisAgent implements Serializable
{

	/**
	 * The inactive archive setting.
	 */
	private String _inactiveArchive;

	/**
	 * Stays null until the first listener is added.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	public AnalysisAgent()
	{
		super();
	}

	/**
	 * Lazily creates the support object on the first registration.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		if (propertyChangeSupport == null)
		{
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Returns the value of field 'inactiveArchive'.
	 * 
	 * @return the value of field 'inactiveArchive'.
	 */
	public String getInactiveArchive()
	{
		// Null until set. Nothing in this class provides a default.
		return this._inactiveArchive;
	}

	/**
	 * @return true if this object passes validation
	 */
	public boolean isValid()
	{
		// Any ValidationException is reported as false, without its detail.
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
		// With no support object, the change is applied but no event is sent.
		if (propertyChangeSupport == null)
		{
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * False only when no listener was ever added. Removing an unknown listener still returns true.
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
	 * Sets the value of field 'inactiveArchive'.
	 * 
	 * @param inactiveArchive
	 *            the value of field 'inactiveArchive'.
	 */
	public void setInactiveArchive(String inactiveArchive)
	{
		// The old value is captured first. A null-to-null or equal change produces no event.
		Object oldInactiveArchive = this._inactiveArchive;
		this._inactiveArchive = inactiveArchive;
		notifyPropertyChangeListeners("inactiveArchive", oldInactiveArchive,
		        this._inactiveArchive);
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
	 * @return the unmarshaled AnalysisAgent
	 */
	public static com.sydalia.javaperf.ui.conf.AnalysisAgent unmarshal(
	        java.io.Reader reader) throws MarshalException, ValidationException
	{
		// Always returns a new object built from the reader.
		return (com.sydalia.javaperf.ui.conf.AnalysisAgent) Unmarshaller
		        .unmarshal(com.sydalia.javaperf.ui.conf.AnalysisAgent.class,
		                reader);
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
