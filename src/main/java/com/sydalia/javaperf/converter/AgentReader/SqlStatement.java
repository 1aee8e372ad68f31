package com.sydalia.javaperf.converter.AgentReader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SqlStatement.
 */
@SuppressWarnings("all")
public class SqlStatement implements java.io.Serializable {


	      //----------------/
	     //- Constructors -/
	    //----------------/

	    public SqlStatement() {
	        // Every field starts at its default: strings null, and id and responseTime at 0 with
	        // their presence flags false.
	        super();
	    }

	      //-----------/
	     //- Methods -/
	    //-----------/

	    public void addPropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
	        // Listener support is created lazily on the first registration. Until then
	        // notifyPropertyChangeListeners returns at once and every event is dropped.
	        if (propertyChangeSupport == null) {
	            propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
	        }
	        propertyChangeSupport.addPropertyChangeListener(pcl);
	    }

	    /**
	     * Method deleteId.
	     */
	    public void deleteId() {
	        // Only the presence flag is cleared and the number is kept, so getId still returns it.
	        // Check hasId before relying on the value.
	        this._has_id= false;
	        notifyPropertyChangeListeners("id", new Long(this._id), null);
	    }

	    /**
	     * Method deleteResponseTime.
	     */
	    public void deleteResponseTime() {
	        // Only the presence flag is cleared and the number is kept, so getResponseTime still
	        // returns it. Check hasResponseTime before relying on the value.
	        this._has_responseTime= false;
	        notifyPropertyChangeListeners("responseTime", new Double(this._responseTime), null);
	    }

	    /**
	     * Returns the value of field 'collapsed_hash'. The field
	     * 'collapsed_hash' has the following description: hash code
	     * calculated after the parameters have been stripped out
	     * 
	     * @return the value of field 'collapsed_hash'.
	     */
	    public java.lang.String getCollapsed_hash(
	    ) {
	        return this._collapsed_hash;
	    }

	    /**
	     * Returns the value of field 'id'.
	     * 
	     * @return the value of field 'id'.
	     */
	    public long getId(
	    ) {
	        // This returns 0 when the id was never set, the same as an explicit 0. hasId tells the
	        // two apart.
	        return this._id;
	    }

	    /**
	     * Returns the value of field 'non_collapsed_hash'. The field
	     * 'non_collapsed_hash' has the following description: hash
	     * code calculated using the string exactly as seen
	     * 
	     * @return the value of field 'non_collapsed_hash'.
	     */
	    public java.lang.String getNon_collapsed_hash(
	    ) {
	        return this._non_collapsed_hash;
	    }

	    /**
	     * Returns the value of field 'responseTime'.
	     * 
	     * @return the value of field 'responseTime'.
	     */
	    public double getResponseTime(
	    ) {
	        // This returns 0.0 when the value was never set, so hasResponseTime must be checked to
	        // tell absent from zero.
	        return this._responseTime;
	    }

	    /**
	     * Returns the value of field 'sql'.
	     * 
	     * @return the value of field 'sql'.
	     */
	    public java.lang.String getSql(
	    ) {
	        return this._sql;
	    }

	    /**
	     * Method hasId.
	     * 
	     * @return true if the field 'id' has been set
	     */
	    public boolean hasId(
	    ) {
	        return this._has_id;
	    }

	    /**
	     * Method hasResponseTime.
	     * 
	     * @return true if the field 'responseTime' has been set
	     */
	    public boolean hasResponseTime(
	    ) {
	        return this._has_responseTime;
	    }

	    /**
	     * 
	     * 
	     * @return true if this object is valid according to the
	     * schema
	     */
	    public boolean isValid(
	    ) {
	        // A ValidationException becomes false and its detail is lost. Call validate directly
	        // to learn which rule failed.
	        try {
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
	     * @throws org.exolab.castor.xml.MarshalException if object is
	     * null or if any SAXException is thrown during marshaling
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     */
	    public void marshal(
	            final java.io.Writer out)
	    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	        Marshaller.marshal(this, out);
	    }

	    /**
	     * 
	     * 
	     * @param handler
	     * @throws java.io.IOException if an IOException occurs during
	     * marshaling
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     * @throws org.exolab.castor.xml.MarshalException if object is
	     * null or if any SAXException is thrown during marshaling
	     */
	    public void marshal(
	            final org.xml.sax.ContentHandler handler)
	    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	        Marshaller.marshal(this, handler);
	    }

	    protected void notifyPropertyChangeListeners(final java.lang.String fieldName, final java.lang.Object oldValue, final java.lang.Object newValue) {
	        if (propertyChangeSupport == null) {
	            return;
	        }
	        propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	    }

	    /**
	     * This returns true whenever listener support exists, even when the given listener was
	     * never registered.
	     */
	    public boolean removePropertyChangeListener(final java.beans.PropertyChangeListener pcl) {
	        if (propertyChangeSupport == null) {
	            return false;
	        }
	        propertyChangeSupport.removePropertyChangeListener(pcl);
	        return true;
	    }

	    /**
	     * Sets the value of field 'collapsed_hash'. The field
	     * 'collapsed_hash' has the following description: hash code
	     * calculated after the parameters have been stripped out
	     * 
	     * @param collapsed_hash the value of field 'collapsed_hash'.
	     */
	    public void setCollapsed_hash(final java.lang.String collapsed_hash) {
	        java.lang.Object oldValue = this._collapsed_hash;
	        this._collapsed_hash = collapsed_hash;
	        notifyPropertyChangeListeners("collapsed_hash", oldValue, this._collapsed_hash);
	    }

	    /**
	     * Sets the value of field 'id'.
	     * 
	     * @param id the value of field 'id'.
	     */
	    public void setId(final long id) {
	        // The old value is boxed before the overwrite, so the event reports the previous id.
	        // It reports 0 if the id had never been set.
	        java.lang.Object oldValue = new Long(this._id);
	        this._id = id;
	        // This flag must be set here, or hasId would still report the id as absent after a
	        // set.
	        this._has_id = true;
	        notifyPropertyChangeListeners("id", oldValue, new Long(this._id));
	    }

	    /**
	     * Sets the value of field 'non_collapsed_hash'. The field
	     * 'non_collapsed_hash' has the following description: hash
	     * code calculated using the string exactly as seen
	     * 
	     * @param non_collapsed_hash the value of field
	     * 'non_collapsed_hash'.
	     */
	    public void setNon_collapsed_hash(final java.lang.String non_collapsed_hash) {
	        java.lang.Object oldValue = this._non_collapsed_hash;
	        this._non_collapsed_hash = non_collapsed_hash;
	        notifyPropertyChangeListeners("non_collapsed_hash", oldValue, this._non_collapsed_hash);
	    }

	    /**
	     * Sets the value of field 'responseTime'.
	     * 
	     * @param responseTime the value of field 'responseTime'.
	     */
	    public void setResponseTime(final double responseTime) {
	        java.lang.Object oldValue = new Double(this._responseTime);
	        this._responseTime = responseTime;
	        // This flag must be set here, or hasResponseTime would still report the value as
	        // absent after a set.
	        this._has_responseTime = true;
	        notifyPropertyChangeListeners("responseTime", oldValue, new Double(this._responseTime));
	    }

	    /**
	     * Sets the value of field 'sql'.
	     * 
	     * @param sql the value of field 'sql'.
	     */
	    public void setSql(final java.lang.String sql) {
	        java.lang.Object oldValue = this._sql;
	        this._sql = sql;
	        notifyPropertyChangeListeners("sql", oldValue, this._sql);
	    }

	    /**
	     * Method unmarshal.
	     * 
	     * @param reader
	     * @throws org.exolab.castor.xml.MarshalException if object is
	     * null or if any SAXException is thrown during marshaling
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     * @return the unmarshaled
	     * com.sydalia.javaperf.converter.AgentReader.SqlStatement
	     */
	    public static com.sydalia.javaperf.converter.AgentReader.SqlStatement unmarshal(
	            final java.io.Reader reader)
	    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	        // Castor builds a new SqlStatement from the reader using the class given here.
	        return (com.sydalia.javaperf.converter.AgentReader.SqlStatement) Unmarshaller.unmarshal(com.sydalia.javaperf.converter.AgentReader.SqlStatement.class, reader);
	    }

	    /**
	     * 
	     * 
	     * @throws org.exolab.castor.xml.ValidationException if this
	     * object is an invalid instance according to the schema
	     */
	    public void validate(
	    )
	    throws org.exolab.castor.xml.ValidationException {
	        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
	        validator.validate(this);
	    }

	    private java.beans.PropertyChangeSupport propertyChangeSupport;

	    
	    private double _responseTime;

	    /**
	     * keeps track of state for field: _responseTime
	     */
	    private boolean _has_responseTime;

	    /**
	     * SQL statement identified by the non_collapsed_hash
	     */
	    private java.lang.String _sql;

	    /**
	     * secondary identifier for SQL nodes
	     */
	    private long _id;

	    /**
	     * keeps track of state for field: _id
	     */
	    private boolean _has_id;

	    /**
	     * hash code calculated using the string exactly as seen
	     */
	    private java.lang.String _non_collapsed_hash;

	    /**
	     * hash code calculated after the parameters have been
	     * stripped out
	     */
	    private java.lang.String _collapsed_hash;

}
