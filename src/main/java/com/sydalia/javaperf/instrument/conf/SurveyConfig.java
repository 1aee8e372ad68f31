/*
 * Holds the survey configuration as a bean that Castor binds to and from XML: six boolean
 * switches, a client-type string and eight nested sections (two configs and six survey filters).
 * Each boolean has a companion presence flag, so callers can tell a value that was set from the
 * Java default false; setters raise the flag and delete methods clear it. Every setter and delete
 * call reports the change through notifyPropertyChangeListeners, which does nothing until
 * addPropertyChangeListener has created the shared PropertyChangeSupport. validate, isValid,
 * marshal and unmarshal hand the whole object to Castor's Validator, Marshaller and Unmarshaller.
 */
package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SurveyConfig implements java.io.Serializable {
	/**
	 * Starts as "CONFIGURATION". The constructor assigns the same value again through
	 * setClientType, which fires no event because no listener can exist yet.
	 */
	private java.lang.String _clientType = "CONFIGURATION";

	private boolean _surveyEnabled;

	/**
	 * True only after setSurveyEnabled has run and until deleteSurveyEnabled runs. Every _has_
	 * field below pairs with its value the same way, so a false flag means the value field holds
	 * either the default false or a leftover value.
	 */
	private boolean _has_surveyEnabled;

	private ConditionalConfig _conditionalConfig;

	private SynchronizedConfig _synchronizedConfig;

	private boolean _surveyCountersEnabled;

	private boolean _has_surveyCountersEnabled;

	private boolean _surveyCountersPerCallEnabled;

	private boolean _has_surveyCountersPerCallEnabled;

	private boolean _surveyTimersEnabled;

	private boolean _has_surveyTimersEnabled;

	private boolean _surveyTimersPerCallEnabled;

	private boolean _has_surveyTimersPerCallEnabled;

	private boolean _surveyComplexityFilterEnabled;

	private boolean _has_surveyComplexityFilterEnabled;

	private GlobalSurveyFilter _globalSurveyFilter;

	private ContainerSurveyFilter _containerSurveyFilter;

	private ApplicationSurveyFilter _applicationSurveyFilter;

	private CorrelatedSurveyFilter _correlatedSurveyFilter;

	private CorrelatingSurveyFilter _correlatingSurveyFilter;

	private BootstrapSurveyFilter _bootstrapSurveyFilter;

	/**
	 * Created lazily by the first addPropertyChangeListener call, so null means no listener was
	 * ever added and every notification is skipped.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	public SurveyConfig() {
		setClientType("CONFIGURATION");
	}

	/**
	 * Listeners added here receive events from every setter and delete method of this object. The
	 * property name in each event is the field name without its leading underscore.
	 */
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Clears only the presence flag and leaves the stored boolean as it was, so
	 * isSurveyComplexityFilterEnabled keeps returning the old value. The event carries the old
	 * value as a Boolean and null as the new value, so PropertyChangeSupport always delivers it.
	 * The other delete methods below work the same way.
	 */
	public void deleteSurveyComplexityFilterEnabled() {
		this._has_surveyComplexityFilterEnabled = false;
		notifyPropertyChangeListeners("surveyComplexityFilterEnabled", (_surveyComplexityFilterEnabled ? Boolean.TRUE : Boolean.FALSE), null);
	}

	public void deleteSurveyCountersEnabled() {
		this._has_surveyCountersEnabled = false;
		notifyPropertyChangeListeners("surveyCountersEnabled", (_surveyCountersEnabled ? Boolean.TRUE : Boolean.FALSE), null);
	}

	public void deleteSurveyCountersPerCallEnabled() {
		this._has_surveyCountersPerCallEnabled = false;
		notifyPropertyChangeListeners("surveyCountersPerCallEnabled", (_surveyCountersPerCallEnabled ? Boolean.TRUE : Boolean.FALSE), null);
	}

	public void deleteSurveyEnabled() {
		this._has_surveyEnabled = false;
		notifyPropertyChangeListeners("surveyEnabled", (_surveyEnabled ? Boolean.TRUE : Boolean.FALSE), null);
	}

	public void deleteSurveyTimersEnabled() {
		this._has_surveyTimersEnabled = false;
		notifyPropertyChangeListeners("surveyTimersEnabled", (_surveyTimersEnabled ? Boolean.TRUE : Boolean.FALSE), null);
	}

	public void deleteSurveyTimersPerCallEnabled() {
		this._has_surveyTimersPerCallEnabled = false;
		notifyPropertyChangeListeners("surveyTimersPerCallEnabled", (_surveyTimersPerCallEnabled ? Boolean.TRUE : Boolean.FALSE), null);
	}

	public ApplicationSurveyFilter getApplicationSurveyFilter() {
		return _applicationSurveyFilter;
	}

	public BootstrapSurveyFilter getBootstrapSurveyFilter() {
		return _bootstrapSurveyFilter;
	}

	public java.lang.String getClientType() {
		return _clientType;
	}

	public ConditionalConfig getConditionalConfig() {
		return _conditionalConfig;
	}

	public ContainerSurveyFilter getContainerSurveyFilter() {
		return _containerSurveyFilter;
	}

	public CorrelatedSurveyFilter getCorrelatedSurveyFilter() {
		return _correlatedSurveyFilter;
	}

	public CorrelatingSurveyFilter getCorrelatingSurveyFilter() {
		return _correlatingSurveyFilter;
	}

	public GlobalSurveyFilter getGlobalSurveyFilter() {
		return _globalSurveyFilter;
	}

	/**
	 * Returns the same field as isSurveyComplexityFilterEnabled, and neither form checks the
	 * presence flag. The get and is forms of each boolean below are interchangeable in the same
	 * way.
	 */
	public boolean getSurveyComplexityFilterEnabled() {
		return this._surveyComplexityFilterEnabled;
	}

	public boolean getSurveyCountersEnabled() {
		return this._surveyCountersEnabled;
	}

	public boolean getSurveyCountersPerCallEnabled() {
		return this._surveyCountersPerCallEnabled;
	}

	public boolean getSurveyEnabled() {
		return this._surveyEnabled;
	}

	public boolean getSurveyTimersEnabled() {
		return this._surveyTimersEnabled;
	}

	public boolean getSurveyTimersPerCallEnabled() {
		return this._surveyTimersPerCallEnabled;
	}

	public SynchronizedConfig getSynchronizedConfig() {
		return _synchronizedConfig;
	}

	/**
	 * Reports whether a value was set and not since deleted. The getter alone cannot tell this,
	 * since an unset value and false both read as false.
	 */
	public boolean hasSurveyComplexityFilterEnabled() {
		return this._has_surveyComplexityFilterEnabled;
	}

	public boolean hasSurveyCountersEnabled() {
		return this._has_surveyCountersEnabled;
	}

	public boolean hasSurveyCountersPerCallEnabled() {
		return this._has_surveyCountersPerCallEnabled;
	}

	public boolean hasSurveyEnabled() {
		return this._has_surveyEnabled;
	}

	public boolean hasSurveyTimersEnabled() {
		return this._has_surveyTimersEnabled;
	}

	public boolean hasSurveyTimersPerCallEnabled() {
		return this._has_surveyTimersPerCallEnabled;
	}

	public boolean isSurveyComplexityFilterEnabled() {
		return this._surveyComplexityFilterEnabled;
	}

	public boolean isSurveyCountersEnabled() {
		return this._surveyCountersEnabled;
	}

	public boolean isSurveyCountersPerCallEnabled() {
		return this._surveyCountersPerCallEnabled;
	}

	public boolean isSurveyEnabled() {
		return this._surveyEnabled;
	}

	public boolean isSurveyTimersEnabled() {
		return this._surveyTimersEnabled;
	}

	public boolean isSurveyTimersPerCallEnabled() {
		return this._surveyTimersPerCallEnabled;
	}

	/**
	 * Turns a ValidationException from validate into false. Any other exception thrown during
	 * validation still reaches the caller.
	 */
	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Castor's Marshaller writes this object as XML to the writer. Failures surface as
	 * MarshalException or ValidationException.
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Works like the writer form but emits SAX events to the handler, and can also raise
	 * IOException.
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Protected, so subclasses can call it too. With no PropertyChangeSupport yet, the call
	 * returns silently. PropertyChangeSupport also drops the event when the old and new values are
	 * equal and non-null.
	 */
	protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	/**
	 * Returns false only when no listener was ever added. Once the support exists, it returns true
	 * even if pcl was never registered.
	 */
	public boolean removePropertyChangeListener(PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Captures the old reference before assigning, so the event carries both values. Passing the
	 * same instance again fires nothing, because the two values are equal and non-null, while null
	 * replacing null still fires. The other object setters follow this pattern.
	 */
	public void setApplicationSurveyFilter(ApplicationSurveyFilter applicationSurveyFilter) {
		java.lang.Object oldApplicationSurveyFilter = _applicationSurveyFilter;
		this._applicationSurveyFilter = applicationSurveyFilter;
		notifyPropertyChangeListeners("applicationSurveyFilter", oldApplicationSurveyFilter, (java.lang.Object) _applicationSurveyFilter);
	}

	public void setBootstrapSurveyFilter(BootstrapSurveyFilter bootstrapSurveyFilter) {
		java.lang.Object oldBootstrapSurveyFilter = _bootstrapSurveyFilter;
		this._bootstrapSurveyFilter = bootstrapSurveyFilter;
		notifyPropertyChangeListeners("bootstrapSurveyFilter", oldBootstrapSurveyFilter, (java.lang.Object) _bootstrapSurveyFilter);
	}

	/**
	 * Accepts null, in which case a later getClientType returns null rather than the initial
	 * value.
	 */
	public void setClientType(java.lang.String clientType) {
		java.lang.Object oldClientType = _clientType;
		this._clientType = clientType;
		notifyPropertyChangeListeners("clientType", oldClientType, (java.lang.Object) _clientType);
	}

	public void setConditionalConfig(ConditionalConfig conditionalConfig) {
		java.lang.Object oldConditionalConfig = _conditionalConfig;
		this._conditionalConfig = conditionalConfig;
		notifyPropertyChangeListeners("conditionalConfig", oldConditionalConfig, (java.lang.Object) _conditionalConfig);
	}

	public void setContainerSurveyFilter(ContainerSurveyFilter containerSurveyFilter) {
		java.lang.Object oldContainerSurveyFilter = _containerSurveyFilter;
		this._containerSurveyFilter = containerSurveyFilter;
		notifyPropertyChangeListeners("containerSurveyFilter", oldContainerSurveyFilter, (java.lang.Object) _containerSurveyFilter);
	}

	public void setCorrelatedSurveyFilter(CorrelatedSurveyFilter correlatedSurveyFilter) {
		java.lang.Object oldCorrelatedSurveyFilter = _correlatedSurveyFilter;
		this._correlatedSurveyFilter = correlatedSurveyFilter;
		notifyPropertyChangeListeners("correlatedSurveyFilter", oldCorrelatedSurveyFilter, (java.lang.Object) _correlatedSurveyFilter);
	}

	public void setCorrelatingSurveyFilter(CorrelatingSurveyFilter correlatingSurveyFilter) {
		java.lang.Object oldCorrelatingSurveyFilter = _correlatingSurveyFilter;
		this._correlatingSurveyFilter = correlatingSurveyFilter;
		notifyPropertyChangeListeners("correlatingSurveyFilter", oldCorrelatingSurveyFilter, (java.lang.Object) _correlatingSurveyFilter);
	}

	public void setGlobalSurveyFilter(GlobalSurveyFilter globalSurveyFilter) {
		java.lang.Object oldGlobalSurveyFilter = _globalSurveyFilter;
		this._globalSurveyFilter = globalSurveyFilter;
		notifyPropertyChangeListeners("globalSurveyFilter", oldGlobalSurveyFilter, (java.lang.Object) _globalSurveyFilter);
	}

	/**
	 * Sets the presence flag even when the value does not change. For example, with the field
	 * false, setSurveyComplexityFilterEnabled(true) fires ("surveyComplexityFilterEnabled", FALSE,
	 * TRUE). Calling it again with true fires nothing, because old and new are both TRUE, but the
	 * flag stays true. The five boolean setters below behave alike.
	 */
	public void setSurveyComplexityFilterEnabled(boolean surveyComplexityFilterEnabled) {
		java.lang.Object oldSurveyComplexityFilterEnabled = (_surveyComplexityFilterEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._surveyComplexityFilterEnabled = surveyComplexityFilterEnabled;
		this._has_surveyComplexityFilterEnabled = true;
		notifyPropertyChangeListeners("surveyComplexityFilterEnabled", oldSurveyComplexityFilterEnabled, (java.lang.Object) (_surveyComplexityFilterEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	public void setSurveyCountersEnabled(boolean surveyCountersEnabled) {
		java.lang.Object oldSurveyCountersEnabled = (_surveyCountersEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._surveyCountersEnabled = surveyCountersEnabled;
		this._has_surveyCountersEnabled = true;
		notifyPropertyChangeListeners("surveyCountersEnabled", oldSurveyCountersEnabled, (java.lang.Object) (_surveyCountersEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	public void setSurveyCountersPerCallEnabled(boolean surveyCountersPerCallEnabled) {
		java.lang.Object oldSurveyCountersPerCallEnabled = (_surveyCountersPerCallEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._surveyCountersPerCallEnabled = surveyCountersPerCallEnabled;
		this._has_surveyCountersPerCallEnabled = true;
		notifyPropertyChangeListeners("surveyCountersPerCallEnabled", oldSurveyCountersPerCallEnabled, (java.lang.Object) (_surveyCountersPerCallEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	public void setSurveyEnabled(boolean surveyEnabled) {
		java.lang.Object oldSurveyEnabled = (_surveyEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._surveyEnabled = surveyEnabled;
		this._has_surveyEnabled = true;
		notifyPropertyChangeListeners("surveyEnabled", oldSurveyEnabled, (java.lang.Object) (_surveyEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	public void setSurveyTimersEnabled(boolean surveyTimersEnabled) {
		java.lang.Object oldSurveyTimersEnabled = (_surveyTimersEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._surveyTimersEnabled = surveyTimersEnabled;
		this._has_surveyTimersEnabled = true;
		notifyPropertyChangeListeners("surveyTimersEnabled", oldSurveyTimersEnabled, (java.lang.Object) (_surveyTimersEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	public void setSurveyTimersPerCallEnabled(boolean surveyTimersPerCallEnabled) {
		java.lang.Object oldSurveyTimersPerCallEnabled = (_surveyTimersPerCallEnabled ? Boolean.TRUE : Boolean.FALSE);
		this._surveyTimersPerCallEnabled = surveyTimersPerCallEnabled;
		this._has_surveyTimersPerCallEnabled = true;
		notifyPropertyChangeListeners("surveyTimersPerCallEnabled", oldSurveyTimersPerCallEnabled, (java.lang.Object) (_surveyTimersPerCallEnabled ? Boolean.TRUE : Boolean.FALSE));
	}

	public void setSynchronizedConfig(SynchronizedConfig synchronizedConfig) {
		java.lang.Object oldSynchronizedConfig = _synchronizedConfig;
		this._synchronizedConfig = synchronizedConfig;
		notifyPropertyChangeListeners("synchronizedConfig", oldSynchronizedConfig, (java.lang.Object) _synchronizedConfig);
	}

	/**
	 * Asks Castor's Unmarshaller to build an object from the XML in reader. The cast holds because
	 * SurveyConfig.class is given as the target class.
	 */
	public static SurveyConfig unmarshal(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (SurveyConfig) org.exolab.castor.xml.Unmarshaller.unmarshal(SurveyConfig.class, reader);
	}

	/**
	 * A new Validator checks this object against the rules Castor holds for its class, and throws
	 * ValidationException when a rule fails.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
