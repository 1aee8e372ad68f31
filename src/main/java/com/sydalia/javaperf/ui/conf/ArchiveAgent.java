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
 * Configures the UI Archive Agent connection.
 */
public class ArchiveAgent implements Serializable
{
	
	/**
	 * host name or ip address of an archive agent
	 */
	private String _host;

	/**
	 * port of an archive agent
	 */
	private int _port;

	/**
	 * keeps track of state for field: _port
	 */
	private boolean _has_port;

	/**
	 * Stays null until the first listener is added.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	public ArchiveAgent()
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
	 * The port value stays as it was. Only the set flag is cleared, and listeners get null as the
	 * new value.
	 */
	public void deletePort()
	{
		this._has_port = false;
		notifyPropertyChangeListeners("port", new Integer(this._port), null);
	}

	/**
	 * Returns the value of field 'host'. The field 'host' has the following
	 * description: host name or ip address of an archive agent
	 * 
	 * @return the value of field 'host'.
	 */
	public String getHost()
	{
		return this._host;
	}

	/**
	 * Returns the value of field 'port'. The field 'port' has the following
	 * description: port of an archive agent
	 * 
	 * @return the value of field 'port'.
	 */
	public int getPort()
	{
		// Returns 0 until setPort is called. Use hasPort to tell an unset port from port 0.
		return this._port;
	}

	/**
	 * Method hasPort.
	 * 
	 * @return true if field 'port' has been set
	 */
	public boolean hasPort()
	{
		return this._has_port;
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
		// Without listeners, the change is silently not reported.
		if (propertyChangeSupport == null)
		{
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * False only when no listener was ever registered.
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
	 * Sets the value of field 'host'. The field 'host' has the following
	 * description: host name or ip address of an archive agent
	 * 
	 * @param host
	 *            the value of field 'host'.
	 */
	public void setHost(String host)
	{
		Object oldHost = this._host;
		this._host = host;
		notifyPropertyChangeListeners("host", oldHost, this._host);
	}

	/**
	 * Sets the value of field 'port'. The field 'port' has the following
	 * description: port of an archive agent
	 * 
	 * @param port
	 *            the value of field 'port'.
	 */
	public void setPort(int port)
	{
		// The old port is captured before overwriting it. Setting the same number fires no event
		// but still marks the port as set.
		Object oldPort = new Integer(this._port);
		this._port = port;
		this._has_port = true;
		notifyPropertyChangeListeners("port", oldPort,
		        new Integer(this._port));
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
	 * @return the unmarshaled ArchiveAgent
	 */
	public static com.sydalia.javaperf.ui.conf.ArchiveAgent unmarshal(
	        java.io.Reader reader) throws MarshalException, ValidationException
	{
		// Returns a new instance parsed from the reader.
		return (com.sydalia.javaperf.ui.conf.ArchiveAgent) Unmarshaller
		        .unmarshal(com.sydalia.javaperf.ui.conf.ArchiveAgent.class,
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
