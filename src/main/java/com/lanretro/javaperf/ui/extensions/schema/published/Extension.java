package com.lanretro.javaperf.ui.extensions.schema.published;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Extension.
 */
public class Extension implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _id
	 */
	private String _id;

	/**
	 * Field _name
	 */
	private String _name;

	/**
	 * Field _description
	 */
	private String _description;

	/**
	 * Field _icon
	 */
	private String _icon;

	/**
	 * Field _author
	 */
	private String _author;

	/**
	 * Field _date
	 */
	private String _date;

	/**
	 * Field _version
	 */
	private String _version;

	/**
	 * Field _homePage
	 */
	private String _homePage;

	/**
	 * Field _updateUrl
	 */
	private String _updateUrl;

	/**
	 * Field _target
	 */
	private String _target;

	/**
	 * Field _minVersion
	 */
	private String _minVersion;

	/**
	 * Field _maxVersion
	 */
	private String _maxVersion;

	/**
	 * Field _requires
	 */
	private Requires _requires;

	/**
	 * Field _messages
	 */
	private Messages _messages;

	/**
	 * Field _resources
	 */
	private Resources _resources;

	/**
	 * Field _deploy
	 */
	private Deploy _deploy;

	/**
	 * Null until the first listener is registered, so changes before that go unreported.
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public Extension() {
		// Every field starts null; the version and date fields are plain strings and are neither
		// parsed nor compared here.
		super();
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// Created lazily with this Extension as the event source.
			propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * Returns the value of field 'author'.
	 * 
	 * @return the value of field 'Author'.
	 */
	public String getAuthor() {
		return this._author;
	}

	/**
	 * Returns the value of field 'date'.
	 * 
	 * @return the value of field 'Date'.
	 */
	public String getDate() {
		return this._date;
	}

	/**
	 * Returns the value of field 'deploy'.
	 * 
	 * @return the value of field 'Deploy'.
	 */
	public Deploy getDeploy() {
		return this._deploy;
	}

	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public String getDescription() {
		return this._description;
	}

	/**
	 * Returns the value of field 'homePage'.
	 * 
	 * @return the value of field 'HomePage'.
	 */
	public String getHomePage() {
		return this._homePage;
	}

	/**
	 * Returns the value of field 'icon'.
	 * 
	 * @return the value of field 'Icon'.
	 */
	public String getIcon() {
		return this._icon;
	}

	/**
	 * The id of the extension, preferably following the java reverse domain
	 * name scheme.
	 * 
	 * @return the value of field 'Id'.
	 */
	public String getId() {
		// The id is stored as given; nothing here checks its format or uniqueness.
		return this._id;
	}

	/**
	 * Returns the value of field 'maxVersion'.
	 * 
	 * @return the value of field 'MaxVersion'.
	 */
	public String getMaxVersion() {
		// Returned as the raw string; no version comparison is done in this class.
		return this._maxVersion;
	}

	/**
	 * Returns the value of field 'messages'.
	 * 
	 * @return the value of field 'Messages'.
	 */
	public Messages getMessages() {
		return this._messages;
	}

	/**
	 * Returns the value of field 'minVersion'.
	 * 
	 * @return the value of field 'MinVersion'.
	 */
	public String getMinVersion() {
		// Like maxVersion, a raw string that is not checked against it.
		return this._minVersion;
	}

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'Name'.
	 */
	public String getName() {
		return this._name;
	}

	/**
	 * Returns the value of field 'requires'.
	 * 
	 * @return the value of field 'Requires'.
	 */
	public Requires getRequires() {
		return this._requires;
	}

	/**
	 * Returns the value of field 'resources'.
	 * 
	 * @return the value of field 'Resources'.
	 */
	public Resources getResources() {
		return this._resources;
	}

	/**
	 * Returns the value of field 'target'.
	 * 
	 * @return the value of field 'Target'.
	 */
	public String getTarget() {
		return this._target;
	}

	/**
	 * Returns the value of field 'updateUrl'.
	 * 
	 * @return the value of field 'UpdateUrl'.
	 */
	public String getUpdateUrl() {
		return this._updateUrl;
	}

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public String getVersion() {
		return this._version;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Any ValidationException is mapped to false and its message is dropped.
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
			// Returns at once when no listener was ever added.
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	}

	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// False only if no listener was ever added, not whether pcl was present.
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	}

	/**
	 * Sets the value of field 'author'.
	 * 
	 * @param author
	 *            the value of field 'author'.
	 */
	public void setAuthor(String author) {
		Object oldAuthor = this._author;
		this._author = author;
		// Each setter fires with the field's own property name; an unchanged value fires no event.
		this.notifyPropertyChangeListeners("author", oldAuthor, this._author);
	}

	/**
	 * Sets the value of field 'date'.
	 * 
	 * @param date
	 *            the value of field 'date'.
	 */
	public void setDate(String date) {
		Object oldDate = this._date;
		this._date = date;
		this.notifyPropertyChangeListeners("date", oldDate, this._date);
	}

	/**
	 * Sets the value of field 'deploy'.
	 * 
	 * @param deploy
	 *            the value of field 'deploy'.
	 */
	public void setDeploy(Deploy deploy) {
		Object oldDeploy = this._deploy;
		this._deploy = deploy;
		// Listeners receive the Deploy object itself, so later changes inside it raise events only
		// on that object.
		this.notifyPropertyChangeListeners("deploy", oldDeploy, this._deploy);
	}

	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description
	 *            the value of field 'description'.
	 */
	public void setDescription(String description) {
		Object oldDescription = this._description;
		this._description = description;
		this.notifyPropertyChangeListeners("description", oldDescription, this._description);
	}

	/**
	 * Sets the value of field 'homePage'.
	 * 
	 * @param homePage
	 *            the value of field 'homePage'.
	 */
	public void setHomePage(String homePage) {
		Object oldHomePage = this._homePage;
		this._homePage = homePage;
		this.notifyPropertyChangeListeners("homePage", oldHomePage, this._homePage);
	}

	/**
	 * Sets the value of field 'icon'.
	 * 
	 * @param icon
	 *            the value of field 'icon'.
	 */
	public void setIcon(String icon) {
		Object oldIcon = this._icon;
		this._icon = icon;
		this.notifyPropertyChangeListeners("icon", oldIcon, this._icon);
	}

	/**
	 * The id of the extension, preferably following the java reverse domain
	 * name scheme.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(String id) {
		Object oldId = this._id;
		this._id = id;
		// The id is replaced without a check; an equal old value sends no event.
		this.notifyPropertyChangeListeners("id", oldId, this._id);
	}

	/**
	 * Sets the value of field 'maxVersion'.
	 * 
	 * @param maxVersion
	 *            the value of field 'maxVersion'.
	 */
	public void setMaxVersion(String maxVersion) {
		Object oldMaxVersion = this._maxVersion;
		this._maxVersion = maxVersion;
		// No ordering against minVersion is enforced here.
		this.notifyPropertyChangeListeners("maxVersion", oldMaxVersion, this._maxVersion);
	}

	/**
	 * Sets the value of field 'messages'.
	 * 
	 * @param messages
	 *            the value of field 'messages'.
	 */
	public void setMessages(Messages messages) {
		Object oldMessages = this._messages;
		this._messages = messages;
		this.notifyPropertyChangeListeners("messages", oldMessages, this._messages);
	}

	/**
	 * Sets the value of field 'minVersion'.
	 * 
	 * @param minVersion
	 *            the value of field 'minVersion'.
	 */
	public void setMinVersion(String minVersion) {
		Object oldMinVersion = this._minVersion;
		this._minVersion = minVersion;
		// No ordering against maxVersion is enforced here.
		this.notifyPropertyChangeListeners("minVersion", oldMinVersion, this._minVersion);
	}

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name
	 *            the value of field 'name'.
	 */
	public void setName(String name) {
		Object oldName = this._name;
		this._name = name;
		this.notifyPropertyChangeListeners("name", oldName, this._name);
	}

	/**
	 * Sets the value of field 'requires'.
	 * 
	 * @param requires
	 *            the value of field 'requires'.
	 */
	public void setRequires(Requires requires) {
		Object oldRequires = this._requires;
		this._requires = requires;
		this.notifyPropertyChangeListeners("requires", oldRequires, this._requires);
	}

	/**
	 * Sets the value of field 'resources'.
	 * 
	 * @param resources
	 *            the value of field 'resources'.
	 */
	public void setResources(Resources resources) {
		Object oldResources = this._resources;
		this._resources = resources;
		this.notifyPropertyChangeListeners("resources", oldResources, this._resources);
	}

	/**
	 * Sets the value of field 'target'.
	 * 
	 * @param target
	 *            the value of field 'target'.
	 */
	public void setTarget(String target) {
		Object oldTarget = this._target;
		this._target = target;
		this.notifyPropertyChangeListeners("target", oldTarget, this._target);
	}

	/**
	 * Sets the value of field 'updateUrl'.
	 * 
	 * @param updateUrl
	 *            the value of field 'updateUrl'.
	 */
	public void setUpdateUrl(String updateUrl) {
		Object oldUpdateUrl = this._updateUrl;
		this._updateUrl = updateUrl;
		// Stored as a string; nothing here parses or contacts it.
		this.notifyPropertyChangeListeners("updateUrl", oldUpdateUrl, this._updateUrl);
	}

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version
	 *            the value of field 'version'.
	 */
	public void setVersion(String version) {
		Object oldVersion = this._version;
		this._version = version;
		this.notifyPropertyChangeListeners("version", oldVersion, this._version);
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
	 * @return the unmarshaled com.lanretro.javaperf.ui.extensions.schema.published.Extension
	 */
	public static com.lanretro.javaperf.ui.extensions.schema.published.Extension unmarshal(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds a new Extension through Castor; the cast relies on the class argument.
		return (com.lanretro.javaperf.ui.extensions.schema.published.Extension) Unmarshaller.unmarshal(
				com.lanretro.javaperf.ui.extensions.schema.published.Extension.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// Validates this object against the Castor descriptors and throws on the first failure.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
