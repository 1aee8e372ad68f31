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
 * Maps a user agent to a browser category.
 */
public class Browser implements Serializable
{

	/**
	 * The user agent classification string to be mapped to the category.
	 */
	private String _userAgent;

	/**
	 * The category to label the given user agent type as.
	 */
	private String _category;

	/**
	 * Stays null until the first listener is added.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	public Browser()
	{
		super();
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
	 * Returns the value of field 'category'.
	 * 
	 * @return the value of field 'category'.
	 */
	public String getCategory()
	{
		// Null until set. Neither field has a default in this class.
		return this._category;
	}

	/**
	 * Returns the value of field 'userAgent'.
	 * 
	 * @return the value of field 'userAgent'.
	 */
	public String getUserAgent()
	{
		return this._userAgent;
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
		// No event is sent if no listener was ever added.
		if (propertyChangeSupport == null)
		{
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * False only when no listener was ever registered. True does not mean pcl was found.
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
	 * Sets the value of field 'category'.
	 * 
	 * @param category
	 *            the value of field 'category'.
	 */
	public void setCategory(String category)
	{
		// The old value is kept for the event. An equal or null-to-null change fires nothing.
		Object oldCategory = this._category;
		this._category = category;
		notifyPropertyChangeListeners("category", oldCategory, this._category);
	}

	/**
	 * Sets the value of field 'userAgent'.
	 * 
	 * @param userAgent
	 *            the value of field 'userAgent'.
	 */
	public void setUserAgent(String userAgent)
	{
		Object oldUserAgent = this._userAgent;
		this._userAgent = userAgent;
		notifyPropertyChangeListeners("userAgent", oldUserAgent,
		        this._userAgent);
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
	 * @return the unmarshaled Browser
	 */
	public static com.sydalia.javaperf.ui.conf.Browser unmarshal(
	        java.io.Reader reader) throws MarshalException, ValidationException
	{
		// Returns a new Browser built from the reader.
		return (com.sydalia.javaperf.ui.conf.Browser) Unmarshaller.unmarshal(
		        com.sydalia.javaperf.ui.conf.Browser.class, reader);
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
