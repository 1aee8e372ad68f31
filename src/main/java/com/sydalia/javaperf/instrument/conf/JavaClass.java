package com.sydalia.javaperf.instrument.conf;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * This is a class used to store Class with its methods
 * These classes or jars will be analyzed its instructions.
 * 
 * 
 */
public class JavaClass implements Serializable {

	// --------------------------------/
	// - Class/Member Variables -/
	// --------------------------------/

	private String _clientType = "CONFIGURATION";

    /**
     * Every field other than clientType is null until it is set or unmarshalled.
     */
    private String _className;

    /**
     * May be null. Nothing in this class requires any of the className, interfaceName or
     * annotationName fields to be present.
     */
    private String _annotationName;

    /**
     * Null when no methods element was given. Callers must check before using it.
     */
    private Methods _methods;

    /**
     * This is a free string with no default here, unlike clientType.
     */
    private String _invocationType;

    private String _interfaceName;

    /**
     * The value is stored unchecked, so values other than the documented ones are accepted until
     * validate runs.
     */
    private String _methodLookupRule;

    private String _notAssignableTo;

	/**
	 * This stays null until the first listener is added.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public JavaClass() {
		super();
		// Fires no event, because no listener can exist yet. It repeats the field default.
		setClientType("CONFIGURATION");
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addPropertyChangeListener
	 * 
	 * 
	 * 
	 * @param pcl
	 */
	public void addPropertyChangeListener(
			PropertyChangeListener pcl) {
		if (propertyChangeSupport == null) {
			// This is created lazily, so an unlistened instance carries no support object.
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		propertyChangeSupport.addPropertyChangeListener(pcl);
	} // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Returns the value of field 'annotationName'. The field
	 * 'annotationName' has the following description: This variable is annotation
     * in the class that this class wants to be checked in.
     * If some class have this annotation, then this class will match and instrumented
     * the methods which match the invocationType.
	 * 
	 * @return the value of field 'annotationName'.
	 */
	public String getAnnotationName() {
		return this._annotationName;
	} // -- java.lang.String getAnnotationName()
	
	/**
	 * Returns the value of field 'className'.
	 * 
	 * @return the value of field 'className'.
	 */
	public String getClassName() {
		return this._className;
	} // -- java.lang.String getClassName()

	/**
	 * Returns the value of field 'clientType'.
	 * 
	 * @return the value of field 'clientType'.
	 */
	public String getClientType() {
		return this._clientType;
	} // -- java.lang.String getClientType()

	/**
	 * Returns the value of field 'interfaceName'. The field
	 * 'interfaceName' has the following description: This variable is interface name
     * and all the classes which implements this interface will match.
     * If the className is not null, then this className will be ignored.
	 * 
	 * @return the value of field 'interfaceName'.
	 */
	public String getInterfaceName() {
		return this._interfaceName;
	} // -- java.lang.String getInterfaceName()

	/**
	 * Returns the value of field 'invocationType'.
	 * invocationType values ClientType,ServerType,All
	 * 
	 * @return the value of field 'invocationType'.
	 */
	public String getInvocationType() {
		return this._invocationType;
	} // -- java.lang.String getInvocationType()
	
	/**
	 * Returns the value of field 'methodLookupRule'. The field
	 * 'methodLookupRule' has the following description: This is the rule used to look up the method.
     * If the value is 'all', then the methods will only search in the methods which are defined in the
     * class where the 'className/interfaceName/annotationName' attributes point,
     * while if the value is 'subAndSup', then we will search the method
     * recursively in the interfaces, super class and sub class.
	 * 
	 * @return the value of field 'methodLookupRule'.
	 */
	public String getMethodLookupRule() {
		return this._methodLookupRule;
	} // -- java.lang.String getMethodLookupRule()

	/**
	 * Returns the value of field 'methods'. The field 'methods' has
	 * the following description: This is a class used to store
	 * 'method' classes.
	 * 
	 * @return the value of field 'methods'.
	 */
	public Methods getMethods() {
		return this._methods;
	} // -- Methods getMethods()
	
	/**
	 * Returns the value of field 'notAssignableTo'. The field
	 * 'notAssignableTo' has the following description: This variable is class name which can
     * not be the parent class of className in this JavaClass element.
	 * 
	 * @return the value of field 'notAssignableTo'.
	 */
	public String getNotAssignableTo() {
		return this._notAssignableTo;
	} // -- java.lang.String getNotAssignableTo()

	/**
	 * Method isValid
	 * 
	 * 
	 * 
	 * @return boolean
	 */
	public boolean isValid() {
		try {
			// Only ValidationException yields false. Other exceptions escape.
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param out
	 */
	public void marshal(Writer out) throws MarshalException,
			ValidationException {
		// Castor serialises the mapped fields, including the nested Methods object.
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal
	 * 
	 * 
	 * 
	 * @param handler
	 */
	public void marshal(ContentHandler handler) throws IOException,
			MarshalException,
			ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method notifyPropertyChangeListeners
	 * 
	 * 
	 * 
	 * @param fieldName
	 * @param oldValue
	 * @param newValue
	 */
	protected void notifyPropertyChangeListeners(String fieldName,
			Object oldValue,
			Object newValue) {
		// Changes made before any listener is added are never reported.
		if (propertyChangeSupport == null) {
			return;
		}
		propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
	} // -- void notifyPropertyChangeListeners(java.lang.String,

	/**
	 * Method removePropertyChangeListener
	 * 
	 * 
	 * 
	 * @param pcl
	 * @return boolean
	 */
	public boolean removePropertyChangeListener(
			PropertyChangeListener pcl) {
		// This returns true whenever support exists, even if pcl was never registered.
		if (propertyChangeSupport == null) {
			return false;
		}
		propertyChangeSupport.removePropertyChangeListener(pcl);
		return true;
	} // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

	/**
	 * Sets the value of field 'annotationName'. The field
	 * 'annotationName' has the following description: This variable is annotation
     * in the class that this class wants to be checked in.
     * If some class have this annotation, then this class will match and instrumented
     * the methods which match the invocationType.
	 * 
	 * @param annotationName
	 *            the value of field 'annotationName'.
	 */
	public void setAnnotationName(String annotationName) {
		Object oldAnnotationName = this._annotationName;
		this._annotationName = annotationName;
		// As with every setter here, assigning an equal non-null value fires no event.
		notifyPropertyChangeListeners("annotationName", oldAnnotationName, this._annotationName);
	} // -- void setAnnotationName(java.lang.String)

	/**
	 * Sets the value of field 'className'.
	 * 
	 * @param className
	 *            the value of field 'className'.
	 */
	public void setClassName(String className) {
		Object oldClassName = this._className;
		this._className = className;
		// Stored as given. Null is allowed and clears the value.
		notifyPropertyChangeListeners("className", oldClassName, this._className);
	} // -- void setClassName(java.lang.String)

	/**
	 * Sets the value of field 'clientType'.
	 * 
	 * @param clientType
	 *            the value of field 'clientType'.
	 */
	public void setClientType(String clientType) {
		Object oldClientType = this._clientType;
		this._clientType = clientType;
		// This accepts any string, including null, with no check against known client types.
		notifyPropertyChangeListeners("clientType", oldClientType, this._clientType);
	} // -- void setClientType(java.lang.String)

	/**
	 * Sets the value of field 'interfaceName'. The field
	 * 'interfaceName' has the following description: This variable is interface name
     * and all the classes which implements this interface will match.
     * If the className is not null, then this className will be ignored.
	 * 
	 * @param interfaceName
	 *            the value of field 'interfaceName'.
	 */
	public void setInterfaceName(String interfaceName) {
		Object oldInterfaceName = this._interfaceName;
		this._interfaceName = interfaceName;
		// Stored as given. No precedence between interfaceName and className is applied in this
		// class.
		notifyPropertyChangeListeners("interfaceName", oldInterfaceName, this._interfaceName);
	} // -- void setInterfaceName(java.lang.String)

	/**
	 * Sets the value of field 'invocationType'.
	 * invocationType values ClientType,ServerType,All
	 * 
	 * @param invocationType
	 *            the value of field 'invocationType'.
	 */
	public void setInvocationType(String invocationType) {
		Object oldInvocationType = this._invocationType;
		this._invocationType = invocationType;
		// No check against the documented values happens here.
		notifyPropertyChangeListeners("invocationType", oldInvocationType, this._invocationType);
	} // -- void setInvocationType(java.lang.String)

	/**
	 * Sets the value of field 'methodLookupRule'. The field
	 * 'methodLookupRule' has the following description: This is the rule used to look up the method.
     * If the value is 'all', then the methods will only search in the methods which are defined in the
     * class where the 'className/interfaceName/annotationName' attributes point,
     * while if the value is 'subAndSup', then we will search the method
     * recursively in the interfaces, super class and sub class.
	 * 
	 * @param methodLookupRule
	 *            the value of field 'methodLookupRule'.
	 */
	public void setMethodLookupRule(String methodLookupRule) {
		Object oldMethodLookupRule = this._methodLookupRule;
		this._methodLookupRule = methodLookupRule;
		// This is stored unchecked. Interpreting the value is left to the callers.
		notifyPropertyChangeListeners("methodLookupRule", oldMethodLookupRule, this._methodLookupRule);
	} // -- void setMethodLookupRule(java.lang.String)

	/**
	 * Sets the value of field 'methods'. The field 'methods' has the
	 * following description: This is a class used to store 'method'
	 * classes.
	 * 
	 * @param methods
	 *            the value of field 'methods'.
	 */
	public void setMethods(Methods methods) {
		Object oldMethods = this._methods;
		this._methods = methods;
		// This keeps the caller's reference, so later changes to that Methods object are shared
		// and produce no event here.
		notifyPropertyChangeListeners("methods", oldMethods, this._methods);
	} // -- void setMethods(Methods)

	/**
	 * Sets the value of field 'notAssignableTo'. The field
	 * 'notAssignableTo' has the following description: This variable is class name which can
     * not be the parent class of className in this JavaClass element.
	 * 
	 * @param notAssignableTo
	 *            the value of field 'notAssignableTo'.
	 */
	public void setNotAssignableTo(String notAssignableTo) {
		Object oldNotAssignableTo = this._notAssignableTo;
		this._notAssignableTo = notAssignableTo;
		// This is stored as given, and null clears it.
		notifyPropertyChangeListeners("notAssignableTo", oldNotAssignableTo, this._notAssignableTo);
	} // -- void setNotAssignableTo(java.lang.String)

	/**
	 * Method unmarshal
	 * 
	 * 
	 * 
	 * @param reader
	 * @return JavaClass
	 */
	public static JavaClass unmarshal(Reader reader) throws MarshalException,
			ValidationException {
		// The cast relies on Castor's mapping for JavaClass.
		return (JavaClass) Unmarshaller
				.unmarshal(JavaClass.class, reader);
	} // -- JavaClass unmarshal(java.io.Reader)

	/**
	 * Method validate
	 */
	public void validate() throws ValidationException {
		// Each call validates with a new Validator.
		Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()

}
