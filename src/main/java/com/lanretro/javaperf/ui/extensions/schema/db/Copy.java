package com.lanretro.javaperf.ui.extensions.schema.db;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class Copy.
 */
public class Copy implements java.io.Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _from
	 */
	private java.lang.String _from;

	/**
	 * Field _to
	 */
	private java.lang.String _to;

	/**
	 * Field _overwritten
	 */
	private java.lang.String _overwritten;

	/**
	 * Field propertyChangeSupport
	 */
	private java.beans.PropertyChangeSupport propertyChangeSupport;


	//----------------/
	//- Constructors -/
	//----------------/

	public Copy() {
		// All three fields start null until a setter or unmarshal sets them.
		super();
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.Copy()


	//-----------/
	//- Methods -/
	//-----------/

	public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// The support object is created lazily, so instances with no listeners never allocate
			// one.
			this.propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
		}
		this.propertyChangeSupport.addPropertyChangeListener(pcl);
	} //-- void addPropertyChangeListener(java.beans.PropertyChangeListener) 

	/**
	 * Returns the value of field 'from'.
	 * 
	 * @return the value of field 'from'.
	 */
	public java.lang.String getFrom()
	{
		return this._from;
	} //-- java.lang.String getFrom() 

	/**
	 * Returns the value of field 'overwritten'.
	 * 
	 * @return the value of field 'overwritten'.
	 */
	public java.lang.String getOverwritten()
	{
		// Held as a string. No format is checked here.
		return this._overwritten;
	} //-- java.lang.String getOverwritten() 

	/**
	 * Returns the value of field 'to'.
	 * 
	 * @return the value of field 'to'.
	 */
	public java.lang.String getTo()
	{
		return this._to;
	} //-- java.lang.String getTo() 

	public boolean isValid()
	{
		try {
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			// Only a validation failure maps to false. Other exceptions propagate.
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
		// PropertyChangeSupport skips the event when old and new are equal and non-null.
		this.propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} //-- void notifyPropertyChangeListeners(java.lang.String, java.lang.Object, java.lang.Object) 

	/**
	 * @param pcl
	 * @return true if the PropertyChangeListener is successfully removed
	 */
	public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl)
	{
		if (this.propertyChangeSupport == null) {
			// Returns false only when no listener was ever added, not when pcl is missing.
			return false;
		}
		this.propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} //-- boolean removePropertyChangeListener(java.beans.PropertyChangeListener) 

	/**
	 * Sets the value of field 'from'.
	 * 
	 * @param from the value of field 'from'.
	 */
	public void setFrom(java.lang.String from)
	{
		// The old value is read before the assignment so listeners receive both values.
		java.lang.Object oldFrom = this._from;
		this._from = from;
		this.notifyPropertyChangeListeners("from", oldFrom, this._from);
	} //-- void setFrom(java.lang.String) 

	/**
	 * Sets the value of field 'overwritten'.
	 * 
	 * @param overwritten the value of field 'overwritten'.
	 */
	public void setOverwritten(java.lang.String overwritten)
	{
		// Same capture-then-assign order as setFrom, so the event carries the previous value.
		java.lang.Object oldOverwritten = this._overwritten;
		this._overwritten = overwritten;
		this.notifyPropertyChangeListeners("overwritten", oldOverwritten, this._overwritten);
	} //-- void setOverwritten(java.lang.String) 

	/**
	 * Sets the value of field 'to'.
	 * 
	 * @param to the value of field 'to'.
	 */
	public void setTo(java.lang.String to)
	{
		java.lang.Object oldTo = this._to;
		this._to = to;
		this.notifyPropertyChangeListeners("to", oldTo, this._to);
	} //-- void setTo(java.lang.String) 

	public static com.lanretro.javaperf.ui.extensions.schema.db.Copy unmarshal(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds the object from the reader. Parse and validation failures surface as the
		// declared exceptions.
		return (com.lanretro.javaperf.ui.extensions.schema.db.Copy) Unmarshaller.unmarshal(com.lanretro.javaperf.ui.extensions.schema.db.Copy.class, reader);
	} //-- com.lanretro.javaperf.ui.extensions.schema.db.Copy unmarshal(java.io.Reader) 

	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		// A new Validator is created per call, so validate keeps no state between calls.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 

}
