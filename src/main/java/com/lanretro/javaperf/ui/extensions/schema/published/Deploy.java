package com.lanretro.javaperf.ui.extensions.schema.published;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * The deploy element. It can either have a focalPoint tag, or it can have an
 * agents tag.
 */
public class Deploy implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _focalPoint
	 */
	private FocalPoint _focalPoint;

	/**
	 * Field _agents
	 */
	private Agents _agents;

	/**
	 * Null until the first listener is added, so notifications before that are dropped.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Deploy() {
		// Both children start null; nothing here enforces the choice between focalPoint and agents
		// described above.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Lazily creates the support object with this Deploy as the event source.
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Returns the value of field 'agents'.
	 * 
	 * @return the value of field 'Agents'.
	 */
	public Agents getAgents() {
		return this._agents;
	}

	/**
	 * Returns the value of field 'focalPoint'.
	 * 
	 * @return the value of field 'FocalPoint'.
	 */
	public FocalPoint getFocalPoint() {
		return this._focalPoint;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// A failed validation is reported only as false; the exception text is dropped.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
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
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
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
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			// With no listeners, events are skipped.
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// False only if no listener was ever registered.
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'agents'.
	 * 
	 * @param agents
	 *            the value of field 'agents'.
	 */
	public void setAgents(Agents agents) {
		// Setting agents leaves focalPoint as it is; both may be set at once unless validation
		// rejects it.
		Object oldAgents = this._agents;
		this._agents = agents;
		this.notifyPropertyChangeListeners("agents", oldAgents, this._agents);
	}

	/**
	 * Sets the value of field 'focalPoint'.
	 * 
	 * @param focalPoint
	 *            the value of field 'focalPoint'.
	 */
	public void setFocalPoint(FocalPoint focalPoint) {
		// Setting focalPoint does not clear agents.
		Object oldFocalPoint = this._focalPoint;
		this._focalPoint = focalPoint;
		this.notifyPropertyChangeListeners("focalPoint", oldFocalPoint, this._focalPoint);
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
	 * @return the unmarshaled com.lanretro.javaperf.ui.extensions.schema.published.Deploy
	 */
	public static com.lanretro.javaperf.ui.extensions.schema.published.Deploy unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Returns a new Deploy; the cast depends on the class argument matching.
		return (com.lanretro.javaperf.ui.extensions.schema.published.Deploy) Unmarshaller.unmarshal(
				com.lanretro.javaperf.ui.extensions.schema.published.Deploy.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Checks this object, including any set child, against the Castor descriptors and throws
		// on the first failure.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
