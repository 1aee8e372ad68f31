package com.lanretro.javaperf.ui.extensions.schema.db;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExtensionEntry.
 */
public class ExtensionEntry implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _id
	 */
	private java.lang.String _id;

	/**
	 * Field _installDate
	 */
	private java.lang.String _installDate;

	/**
	 * Field _installTime
	 */
	private java.lang.String _installTime;

	/**
	 * Field _name
	 */
	private java.lang.String _name;

	/**
	 * Field _version
	 */
	private java.lang.String _version;

	/**
	 * Field _icon
	 */
	private java.lang.String _icon;

	/**
	 * Field _status
	 */
	private java.lang.String _status;

	/**
	 * Field _dependencies
	 */
	private com.lanretro.javaperf.ui.extensions.schema.db.Dependencies _dependencies;

	/**
	 * Field _inventory
	 */
	private com.lanretro.javaperf.ui.extensions.schema.db.Inventory _inventory;

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;


	//----------------/
	//- Constructors -/
	//----------------/

	public ExtensionEntry() {
		// All fields, including the nested objects, start null.
		super();
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.ExtensionEntry()


	//-----------/
	//- Methods -/
	//-----------/

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// Lazy creation means notify must handle a null support object.
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	} //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

	/**
	 * Returns the value of field 'dependencies'.
	 * 
	 * @return the value of field 'dependencies'.
	 */
	public com.lanretro.javaperf.ui.extensions.schema.db.Dependencies getDependencies()
	{
		// Returns the held object, not a copy. Changes made through it fire on that object's own
		// listeners, not on this entry's.
		return this._dependencies;
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.Dependencies getDependencies() 

	/**
	 * Returns the value of field 'icon'.
	 * 
	 * @return the value of field 'icon'.
	 */
	public java.lang.String getIcon()
	{
		return this._icon;
	} //-- java.lang.String getIcon() 

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId()
	{
		return this._id;
	} //-- java.lang.String getId() 

	/**
	 * Returns the value of field 'installDate'.
	 * 
	 * @return the value of field 'installDate'.
	 */
	public java.lang.String getInstallDate()
	{
		// Date and time are kept as plain strings, with no parsing or format check here.
		return this._installDate;
	} //-- java.lang.String getInstallDate() 

	/**
	 * Returns the value of field 'installTime'.
	 * 
	 * @return the value of field 'installTime'.
	 */
	public java.lang.String getInstallTime()
	{
		return this._installTime;
	} //-- java.lang.String getInstallTime() 

	/**
	 * Returns the value of field 'inventory'.
	 * 
	 * @return the value of field 'inventory'.
	 */
	public com.lanretro.javaperf.ui.extensions.schema.db.Inventory getInventory()
	{
		// Same sharing as getDependencies: edits to the returned Inventory do not notify this
		// entry's listeners.
		return this._inventory;
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.Inventory getInventory() 

	/**
	 * Returns the value of field 'name'.
	 * 
	 * @return the value of field 'name'.
	 */
	public java.lang.String getName()
	{
		return this._name;
	} //-- java.lang.String getName() 

	/**
	 * Returns the value of field 'status'.
	 * 
	 * @return the value of field 'status'.
	 */
	public java.lang.String getStatus()
	{
		return this._status;
	} //-- java.lang.String getStatus() 

	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'version'.
	 */
	public java.lang.String getVersion()
	{
		return this._version;
	} //-- java.lang.String getVersion() 

	public boolean isValid()
	{
		try {
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			// Only a ValidationException is turned into false.
			return false;
		}
		return true;
	} //-- boolean isValid() 

	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Notify observers when property state changes
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(java.lang.String fieldName, java.lang.Object oldValue, java.lang.Object newValue)
	{
		if (this.propertyChangeSupport == null) {
			return;
		}
		// Equal non-null old and new values produce no event.
		this.propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

	/**
	 * @param pcl
	 * @return true if the PropertyChangeListener is successfully removed
	 */
	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// False only when no listener was ever added.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

	/**
	 * Sets the value of field 'dependencies'.
	 * 
	 * @param dependencies the value of field 'dependencies'.
	 */
	public void setDependencies(com.lanretro.javaperf.ui.extensions.schema.db.Dependencies dependencies)
	{
		java.lang.Object oldDependencies = this._dependencies;
		this._dependencies = dependencies;
		// Only replacing the object fires "dependencies". Listeners on the old object stay
		// attached to it.
		this.notifyPropertyChangeListeners("dependencies", oldDependencies, this._dependencies);
	} //-- void setDependencies(com.lanretro.javaperf.ui.extensions.schema.db.Dependencies) 

	/**
	 * Sets the value of field 'icon'.
	 * 
	 * @param icon the value of field 'icon'.
	 */
	public void setIcon(java.lang.String icon)
	{
		java.lang.Object oldIcon = this._icon;
		this._icon = icon;
		// Captured before assignment so listeners see the previous icon.
		this.notifyPropertyChangeListeners("icon", oldIcon, this._icon);
	} //-- void setIcon(java.lang.String) 

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(java.lang.String id)
	{
		java.lang.Object oldId = this._id;
		this._id = id;
		// Fires "id" with the previous and new id. Setting the same non-null value fires nothing.
		this.notifyPropertyChangeListeners("id", oldId, this._id);
	} //-- void setId(java.lang.String) 

	/**
	 * Sets the value of field 'installDate'.
	 * 
	 * @param installDate the value of field 'installDate'.
	 */
	public void setInstallDate(java.lang.String installDate)
	{
		java.lang.Object oldInstallDate = this._installDate;
		this._installDate = installDate;
		// Date and time have separate setters, so changing both fires two events.
		this.notifyPropertyChangeListeners("installDate", oldInstallDate, this._installDate);
	} //-- void setInstallDate(java.lang.String) 

	/**
	 * Sets the value of field 'installTime'.
	 * 
	 * @param installTime the value of field 'installTime'.
	 */
	public void setInstallTime(java.lang.String installTime)
	{
		java.lang.Object oldInstallTime = this._installTime;
		this._installTime = installTime;
		this.notifyPropertyChangeListeners("installTime", oldInstallTime, this._installTime);
	} //-- void setInstallTime(java.lang.String) 

	/**
	 * Sets the value of field 'inventory'.
	 * 
	 * @param inventory the value of field 'inventory'.
	 */
	public void setInventory(com.lanretro.javaperf.ui.extensions.schema.db.Inventory inventory)
	{
		java.lang.Object oldInventory = this._inventory;
		this._inventory = inventory;
		// Replacing the inventory fires one event. Edits inside it fire none here.
		this.notifyPropertyChangeListeners("inventory", oldInventory, this._inventory);
	} //-- void setInventory(com.lanretro.javaperf.ui.extensions.schema.db.Inventory) 

	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(java.lang.String name)
	{
		java.lang.Object oldName = this._name;
		this._name = name;
		this.notifyPropertyChangeListeners("name", oldName, this._name);
	} //-- void setName(java.lang.String) 

	/**
	 * Sets the value of field 'status'.
	 * 
	 * @param status the value of field 'status'.
	 */
	public void setStatus(java.lang.String status)
	{
		java.lang.Object oldStatus = this._status;
		this._status = status;
		// Status is a free string here, with no set of allowed values checked.
		this.notifyPropertyChangeListeners("status", oldStatus, this._status);
	} //-- void setStatus(java.lang.String) 

	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version the value of field 'version'.
	 */
	public void setVersion(java.lang.String version)
	{
		java.lang.Object oldVersion = this._version;
		this._version = version;
		this.notifyPropertyChangeListeners("version", oldVersion, this._version);
	} //-- void setVersion(java.lang.String) 

	public static com.lanretro.javaperf.ui.extensions.schema.db.ExtensionEntry unmarshal(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor fills the nested Dependencies and Inventory objects from the reader as well.
		return (com.lanretro.javaperf.ui.extensions.schema.db.ExtensionEntry) Unmarshaller.unmarshal(com.lanretro.javaperf.ui.extensions.schema.db.ExtensionEntry.class, reader);
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.ExtensionEntry unmarshal(java.io.Reader) 

	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		// Validates this entry through Castor's Validator. Failure throws ValidationException.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 

}
