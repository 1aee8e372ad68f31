package com.sydalia.javaperf.heatseeker.policy;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds two file names and a DisableConfig; unlike the other classes it has no has-flags, so an
 * unset field is simply null.
 */
public class SurveyCalibrationConfig implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private String _beginFileName;

	private String _endFileName;

	private DisableConfig _disableConfig;

	/**
	 * My property change support system.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SurveyCalibrationConfig() {
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/
	public void addPropertyChangeListener(final PropertyChangeListener pcl) {
		// The support object exists only after the first listener is added.
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Returns the value of field 'beginFileName'.
	 * 
	 * @return the value of field 'BeginFileName'.
	 */
	public String getBeginFileName() {
		return this._beginFileName;
	}

	/**
	 * Returns the value of field 'disableConfig'.
	 * 
	 * @return the value of field 'DisableConfig'.
	 */
	public DisableConfig getDisableConfig() {
		return this._disableConfig;
	}

	/**
	 * Returns the value of field 'endFileName'.
	 * 
	 * @return the value of field 'EndFileName'.
	 */
	public String getEndFileName() {
		return this._endFileName;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// A ValidationException becomes false and its detail is dropped.
			validate();
		}
		catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Does nothing until a listener is registered.
	 */
	protected void notifyPropertyChangeListeners(final String fieldName, final Object oldValue, final Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		// Setting a field to an equal non-null value fires no event; going from null to null also
		// fires none only if both are null.
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * False only when no listener was ever added.
	 */
	public boolean removePropertyChangeListener(final PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'beginFileName'.
	 * 
	 * @param beginFileName
	 *          the value of field 'beginFileName'.
	 */
	public void setBeginFileName(final String beginFileName) {
		final Object oldBeginFileName = this._beginFileName;
		this._beginFileName = beginFileName;
		notifyPropertyChangeListeners("beginFileName", oldBeginFileName, this._beginFileName);
	}

	/**
	 * Sets the value of field 'disableConfig'.
	 * 
	 * @param disableConfig
	 *          the value of field 'disableConfig'.
	 */
	public void setDisableConfig(final DisableConfig disableConfig) {
		final Object oldDisableConfig = this._disableConfig;
		this._disableConfig = disableConfig;
		// The DisableConfig is stored by reference, so later changes made through the caller's
		// reference are not reported here.
		notifyPropertyChangeListeners("disableConfig", oldDisableConfig, this._disableConfig);
	}

	/**
	 * Sets the value of field 'endFileName'.
	 * 
	 * @param endFileName
	 *          the value of field 'endFileName'.
	 */
	public void setEndFileName(final String endFileName) {
		final Object oldEndFileName = this._endFileName;
		this._endFileName = endFileName;
		notifyPropertyChangeListeners("endFileName", oldEndFileName, this._endFileName);
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         com.sydalia.javaperf.heatseeker.policy.SurveyCalibrationConfig
	 */
	public static SurveyCalibrationConfig unmarshal(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Malformed input fails with MarshalException or ValidationException.
		return (SurveyCalibrationConfig) Unmarshaller.unmarshal(SurveyCalibrationConfig.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *           if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
