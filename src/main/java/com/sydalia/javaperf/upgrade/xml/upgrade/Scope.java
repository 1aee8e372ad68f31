package com.sydalia.javaperf.upgrade.xml.upgrade;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Class Scope.
 * 
 * 
 * 
 */
@SuppressWarnings("all")
public class Scope implements java.io.Serializable {

  // ----------------/
  // - Class/Member Variables -/
  // ----------------/

  /**
   * version # to which installation is upgraded when upgrading from
   * one of the above list of files
   */
  private java.lang.String _postUpgradeVersion;

  /**
   * minimum build # that is upgradable to above version
   */
  private int _minUpgradableBuild;

  /**
   * keeps track of state for field: _minUpgradableBuild
   */
  private boolean _has_minUpgradableBuild;

  /**
   * maximum build # that is upgradable to above version
   */
  private int _maxUpgradableBuild;

  /**
   * keeps track of state for field: _maxUpgradableBuild
   */
  private boolean _has_maxUpgradableBuild;

  /**
   * filespec for a class that performs additional checking of
   * versions
   */
  private java.lang.String _versionClassFile;

  /**
   * list of parameters needed
   */
  private java.util.List _requiredParametersList;

  /**
   * Null until a listener is added; notify and remove check for that.
   */
  private java.beans.PropertyChangeSupport propertyChangeSupport;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public Scope() {
    super();
    // Only the list is initialised. The two build numbers start at 0 with their has flags false,
    // so a 0 read before any set does not mean it was set.
    this._requiredParametersList = new ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addPropertyChangeListener.
   * 
   * @param pcl
   */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (propertyChangeSupport == null) {
      // Created lazily so objects nobody listens to carry no listener state.
      propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    }
    propertyChangeSupport.addPropertyChangeListener(pcl);
  } // -- void addPropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Method addRequiredParameters.
   * 
   * @param vRequiredParameters
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addRequiredParameters(com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters vRequiredParameters)
  throws java.lang.IndexOutOfBoundsException {
    // Null and duplicate entries are allowed; the list keeps insertion order.
    this._requiredParametersList.add(vRequiredParameters);
    // The old value is always null and the new one is the live list, so the event always fires.
    notifyPropertyChangeListeners("requiredParametersList", null, _requiredParametersList);
  } // -- void addRequiredParameters(com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters)

  /**
   * Method addRequiredParameters.
   * 
   * @param index
   * @param vRequiredParameters
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void addRequiredParameters(int index, com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters vRequiredParameters)
  throws java.lang.IndexOutOfBoundsException {
    // An index equal to the size appends; a larger one throws from the list.
    this._requiredParametersList.add(index, vRequiredParameters);
    notifyPropertyChangeListeners("requiredParametersList", null, _requiredParametersList);
  } // -- void addRequiredParameters(int, com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters)

  /**
   * Method deleteMaxUpgradableBuild.
   */
  public void deleteMaxUpgradableBuild() {
    // Only the flag is cleared; the stored number stays, so getMaxUpgradableBuild still returns
    // the last value. Check hasMaxUpgradableBuild first.
    this._has_maxUpgradableBuild = false;
    // The event reports the kept number as the old value and null as the new one, even if the
    // value was never set, in which case the old value is 0.
    notifyPropertyChangeListeners("maxUpgradableBuild", new Integer(this._maxUpgradableBuild), null);

  } // -- void deleteMaxUpgradableBuild()

  /**
   * Method deleteMinUpgradableBuild.
   */
  public void deleteMinUpgradableBuild() {
    // Clears only the flag; getMinUpgradableBuild keeps returning the last stored number.
    this._has_minUpgradableBuild = false;
    // Reports the retained number, or 0 if it was never set, as the old value and null as the new
    // one.
    notifyPropertyChangeListeners("minUpgradableBuild", new Integer(this._minUpgradableBuild), null);

  } // -- void deleteMinUpgradableBuild()

  /**
   * Method enumerateRequiredParameters.
   * 
   * @return an Enumeration over all
   * com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters
   * elements
   */
  public java.util.Enumeration enumerateRequiredParameters() {
    // Reads the live list; changing it during enumeration can make later reads fail.
    return Collections.enumeration(this._requiredParametersList);
  } // -- java.util.Enumeration enumerateRequiredParameters()

  /**
   * Returns the value of field 'maxUpgradableBuild'. The field
   * 'maxUpgradableBuild' has the following description: maximum build
   * # that is upgradable to above version
   * 
   * @return the value of field 'maxUpgradableBuild'.
   */
  public int getMaxUpgradableBuild() {
    // Returns 0 or a stale value when hasMaxUpgradableBuild is false, so the value alone cannot
    // tell whether it was set.
    return this._maxUpgradableBuild;
  } // -- int getMaxUpgradableBuild()

  /**
   * Returns the value of field 'minUpgradableBuild'. The field
   * 'minUpgradableBuild' has the following description: minimum build
   * # that is upgradable to above version
   * 
   * @return the value of field 'minUpgradableBuild'.
   */
  public int getMinUpgradableBuild() {
    // Same rule as the maximum: only meaningful while hasMinUpgradableBuild is true.
    return this._minUpgradableBuild;
  } // -- int getMinUpgradableBuild()

  /**
   * Returns the value of field 'postUpgradeVersion'. The field
   * 'postUpgradeVersion' has the following description: version # to
   * which installation is upgraded when upgrading from one of the
   * above list of files
   * 
   * @return the value of field 'postUpgradeVersion'.
   */
  public java.lang.String getPostUpgradeVersion() {
    return this._postUpgradeVersion;
  } // -- java.lang.String getPostUpgradeVersion()

  /**
   * Method getRequiredParameters.
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   * @return the value of the
   * com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters at
   * the given index
   */
  public com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters getRequiredParameters(int index)
  throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._requiredParametersList.size()) {
      throw new IndexOutOfBoundsException("getRequiredParameters: Index value '" + index + "' not in range [0.." + (this._requiredParametersList.size() - 1) + "]");
    }

    // The cast depends on only RequiredParameters entering the untyped list.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters) _requiredParametersList.get(index);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters getRequiredParameters(int)

  /**
   * Method getRequiredParameters. Returns the contents of the collection in an Array.
   * 
   * @return this collection as an Array
   */
  public com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters[] getRequiredParameters() {
    com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters[] array = new com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters[0];
    // Returns a new array of the right size, separate from the list.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters[]) this._requiredParametersList.toArray(array);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters[] getRequiredParameters()

  /**
   * Method getRequiredParametersCount.
   * 
   * @return the size of this collection
   */
  public int getRequiredParametersCount() {
    // 0 for a new object; the list is never null.
    return this._requiredParametersList.size();
  } // -- int getRequiredParametersCount()

  /**
   * Returns the value of field 'versionClassFile'. The field
   * 'versionClassFile' has the following description: filespec for a
   * class that performs additional checking of versions
   * 
   * @return the value of field 'versionClassFile'.
   */
  public java.lang.String getVersionClassFile() {
    return this._versionClassFile;
  } // -- java.lang.String getVersionClassFile()

  /**
   * Method hasMaxUpgradableBuild.
   * 
   * @return true if MaxUpgradableBuild has been set
   */
  public boolean hasMaxUpgradableBuild() {
    // The only way to tell an unset maximum from one explicitly set to 0.
    return this._has_maxUpgradableBuild;
  } // -- boolean hasMaxUpgradableBuild()

  /**
   * Method hasMinUpgradableBuild.
   * 
   * @return true if MinUpgradableBuild has been set
   */
  public boolean hasMinUpgradableBuild() {
    // The only way to tell an unset minimum from one explicitly set to 0.
    return this._has_minUpgradableBuild;
  } // -- boolean hasMinUpgradableBuild()

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    try {
      // Only ValidationException becomes false.
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  } // -- boolean isValid()

  /**
   * Method iterateRequiredParameters.
   * 
   * @return an Iterator over all
   * com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters
   * elements
   */
  public java.util.Iterator iterateRequiredParameters() {
    // Removing through this iterator fires no property event.
    return this._requiredParametersList.iterator();
  } // -- java.util.Iterator iterateRequiredParameters()

  /**
   * Method marshal.
   * 
   * @param out
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   */
  public void marshal(java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor normally uses the has flags to decide whether the build numbers are written, so a
    // deleted value is left out even though it is still stored.
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  } // -- void marshal(java.io.Writer)

  /**
   * Method marshal.
   * 
   * @param handler
   * @throws java.io.IOException if an IOException occurs during
   *         marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   */
  public void marshal(org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Sends the same content as SAX events to the given handler.
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  } // -- void marshal(org.xml.sax.ContentHandler)

  /**
   * Method notifyPropertyChangeListeners.
   * 
   * @param fieldName
   * @param oldValue
   * @param newValue
   */
  protected void notifyPropertyChangeListeners(String fieldName, Object oldValue, Object newValue) {
    if (propertyChangeSupport == null) {
      // Nothing to notify until a listener has been added.
      return;
    }
    propertyChangeSupport.firePropertyChange(fieldName, oldValue, newValue);
  } // -- void notifyPropertyChangeListeners(String, Object, Object)

  /**
   * Method removeAllRequiredParameters.
   */
  public void removeAllRequiredParameters() {
    // Fires even when the list was already empty.
    this._requiredParametersList.clear();
    notifyPropertyChangeListeners("requiredParametersList", null, _requiredParametersList);
  } // -- void removeAllRequiredParameters()

  /**
   * Method removePropertyChangeListener.
   * 
   * @param pcl
   * @return boolean
   */
  public boolean removePropertyChangeListener(java.beans.PropertyChangeListener pcl) {
    if (propertyChangeSupport == null) {
      // False only when no listener was ever added.
      return false;
    }
    propertyChangeSupport.removePropertyChangeListener(pcl);
    return true;
  } // -- boolean removePropertyChangeListener(java.beans.PropertyChangeListener)

  /**
   * Method removeRequiredParameters.
   * 
   * @param vRequiredParameters
   * @return true if the object was removed from the collection.
   */
  public boolean removeRequiredParameters(com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters vRequiredParameters) {
    // Matches by RequiredParameters.equals, which is not overridden, so only the same instance is
    // removed; the event fires either way.
    boolean removed = _requiredParametersList.remove(vRequiredParameters);
    notifyPropertyChangeListeners("requiredParametersList", null, _requiredParametersList);
    return removed;
  } // -- boolean removeRequiredParameters(com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters)

  /**
   * Method removeRequiredParametersAt.
   * 
   * @param index
   * @return the element removed from the collection
   */
  public com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters removeRequiredParametersAt(int index) {
    // Removes by position; an out-of-range index throws before any event fires.
    java.lang.Object obj = this._requiredParametersList.remove(index);
    notifyPropertyChangeListeners("requiredParametersList", null, _requiredParametersList);
    return (com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters) obj;
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters removeRequiredParametersAt(int)

  /**
   * Sets the value of field 'maxUpgradableBuild'. The field
   * 'maxUpgradableBuild' has the following description: maximum build
   * # that is upgradable to above version
   * 
   * @param maxUpgradableBuild the value of field
   * 'maxUpgradableBuild'.
   */
  public void setMaxUpgradableBuild(int maxUpgradableBuild) {
    // The old value is boxed before the assignment. If no value was set it is 0, and an unchanged
    // value fires no event.
    Object oldMaxUpgradableBuild = new Integer(this._maxUpgradableBuild);
    this._maxUpgradableBuild = maxUpgradableBuild;
    // The flag is set on every call, so setting the same value still marks the field as present.
    this._has_maxUpgradableBuild = true;
    notifyPropertyChangeListeners("maxUpgradableBuild", oldMaxUpgradableBuild, new Integer(this._maxUpgradableBuild));
  } // -- void setMaxUpgradableBuild(int)

  /**
   * Sets the value of field 'minUpgradableBuild'. The field
   * 'minUpgradableBuild' has the following description: minimum build
   * # that is upgradable to above version
   * 
   * @param minUpgradableBuild the value of field
   * 'minUpgradableBuild'.
   */
  public void setMinUpgradableBuild(int minUpgradableBuild) {
    // Boxed old value captured first; if unset, 0 is reported as the old value.
    Object oldMinUpgradableBuild = new Integer(this._minUpgradableBuild);
    this._minUpgradableBuild = minUpgradableBuild;
    // Marks the field as present even if the number did not change. Nothing checks that min is at
    // most max.
    this._has_minUpgradableBuild = true;
    notifyPropertyChangeListeners("minUpgradableBuild", oldMinUpgradableBuild, new Integer(this._minUpgradableBuild));
  } // -- void setMinUpgradableBuild(int)

  /**
   * Sets the value of field 'postUpgradeVersion'. The field
   * 'postUpgradeVersion' has the following description: version # to
   * which installation is upgraded when upgrading from one of the
   * above list of files
   * 
   * @param postUpgradeVersion the value of field
   * 'postUpgradeVersion'.
   */
  public void setPostUpgradeVersion(java.lang.String postUpgradeVersion) {
    Object oldPostUpgradeVersion = this._postUpgradeVersion;
    this._postUpgradeVersion = postUpgradeVersion;
    // Null is allowed; nothing relates this version to the build range.
    notifyPropertyChangeListeners("postUpgradeVersion", oldPostUpgradeVersion, this._postUpgradeVersion);
  } // -- void setPostUpgradeVersion(java.lang.String)

  /**
   * Method setRequiredParameters.
   * 
   * @param index
   * @param vRequiredParameters
   * @throws java.lang.IndexOutOfBoundsException if the index
   *         given is outside the bounds of the collection
   */
  public void setRequiredParameters(int index, com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters vRequiredParameters)
  throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._requiredParametersList.size()) {
      // This check keeps set from growing the list; only indexes from 0 to size minus 1 are
      // accepted.
      throw new IndexOutOfBoundsException("setRequiredParameters: Index value '" + index + "' not in range [0.." + (this._requiredParametersList.size() - 1) + "]");
    }

    this._requiredParametersList.set(index, vRequiredParameters);
    notifyPropertyChangeListeners("requiredParametersList", null, _requiredParametersList);
  } // -- void setRequiredParameters(int, com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters)

  /**
   * Method setRequiredParameters.
   * 
   * @param vRequiredParametersArray
   */
  public void setRequiredParameters(com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters[] vRequiredParametersArray) {
    //-- copy array
    _requiredParametersList.clear();

    // Copies the array's elements one by one; a null array throws after the list has already been
    // cleared.
    for (int i = 0; i < vRequiredParametersArray.length; i++) {
      this._requiredParametersList.add(vRequiredParametersArray[i]);
    }
    // One event for the whole replacement, with the live list as the new value.
    notifyPropertyChangeListeners("requiredParametersList", null, _requiredParametersList);
  } // -- void setRequiredParameters(com.sydalia.javaperf.upgrade.xml.upgrade.RequiredParameters[])

  /**
   * Sets the value of field 'versionClassFile'. The field
   * 'versionClassFile' has the following description: filespec for a
   * class that performs additional checking of versions
   * 
   * @param versionClassFile the value of field 'versionClassFile'.
   */
  public void setVersionClassFile(java.lang.String versionClassFile) {
    Object oldVersionClassFile = this._versionClassFile;
    this._versionClassFile = versionClassFile;
    // Only the file spec is stored; nothing here loads or runs the class it names.
    notifyPropertyChangeListeners("versionClassFile", oldVersionClassFile, this._versionClassFile);
  } // -- void setVersionClassFile(java.lang.String)

  /**
   * Method unmarshal.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is null
   *         or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this object is
   *         an invalid instance according to the schema
   * @return the unmarshaled com.sydalia.javaperf.upgrade.xml.upgrade.Scope
   */
  public static com.sydalia.javaperf.upgrade.xml.upgrade.Scope unmarshal(java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // Castor builds the Scope and its nested RequiredParameters from the reader.
    return (com.sydalia.javaperf.upgrade.xml.upgrade.Scope) org.exolab.castor.xml.Unmarshaller.unmarshal(com.sydalia.javaperf.upgrade.xml.upgrade.Scope.class, reader);
  } // -- com.sydalia.javaperf.upgrade.xml.upgrade.Scope unmarshal(java.io.Reader)

  /**
   * Method validate.
   * 
   * @throws org.exolab.castor.xml.ValidationException if this object
   *         is an invalid instance according to the schema
   */
  public void validate()
  throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    // Validation runs through Castor's descriptors for this class and the objects it holds.
    validator.validate(this);
  } // -- void validate()

}
