package com.sydalia.javaperf.status.descriptors;

import com.sydalia.javaperf.status.StatusDetails;

/**
 * Castor descriptor that maps StatusDetails to the "status-details" element, holding a sequence of
 * zero or more "status-detail" child elements.
 */
public class StatusDetailsDescriptor
extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _elementDefinition;

    private java.lang.String _nsPrefix;

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    /**
     * Never assigned here, so getIdentity always returns null and the class has no identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatusDetailsDescriptor() {
        // All of these fields are read back by the overriding getters below, so the element name
        // and namespace set here are what marshaling and unmarshaling use.
        super();
        _nsURI = "http://www.sydalia.com/indepth/j2ee/Status";
        _xmlName = "status-details";
        _elementDefinition = true;

        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _statusDetailList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.sydalia.javaperf.status.StatusDetail.class, "_statusDetailList", "status-detail", org.exolab.castor.xml.NodeType.Element);
        // The handler casts each object to StatusDetails, so this descriptor only works on that
        // class; any other type fails with a ClassCastException.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                StatusDetails target = (StatusDetails) object;
                return target.getStatusDetail();
            }
            // Called once for each status-detail element read, so the values accumulate through
            // addStatusDetail instead of replacing the list.
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    StatusDetails target = (StatusDetails) object;
                    target.addStatusDetail( (com.sydalia.javaperf.status.StatusDetail) value);
                } catch (Exception ex) {
                    // Any failure, including a bad cast of the value, is rethrown as
                    // IllegalStateException and only its message text is kept.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Clears the whole list, which is how Castor resets a multivalued field.
            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                 try {
                     StatusDetails target = (StatusDetails) object;
                     target.removeAllStatusDetail();
                 } catch (Exception ex) {
                     throw new IllegalStateException(ex.toString());
                 }
            }
            // Supplies an empty StatusDetail for the unmarshaller to fill in from each child
            // element.
            public Object newInstance(Object parent) {
                return new com.sydalia.javaperf.status.StatusDetail();
            }
        } );
        desc.setSchemaType("com.sydalia.javaperf.status.StatusDetail");
        desc.setHandler(handler);
        // Must match the namespace set on the class, otherwise the child elements would not be
        // matched when unmarshaling.
        desc.setNameSpaceURI("http://www.sydalia.com/indepth/j2ee/Status");
        // Marks the field as a collection so that repeated elements go through setValue one at a
        // time.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        // Its position in the sequence compositor sets the child element order; any field added
        // later follows it.
        addSequenceElement(desc);

        //-- validation code for: _statusDetailList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // A minimum of zero lets a status-details element with no children pass validation. No
            // maximum is set.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    } //-- com.sydalia.javaperf.status.descriptors.StatusDetailsDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // A null access mode leaves the choice to Castor's default.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return _identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass()
    {
        return com.sydalia.javaperf.status.StatusDetails.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        return _nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI()
    {
        return _nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor validates instances itself through its base class.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        return _xmlName;
    } //-- java.lang.String getXMLName() 

    /**
     * Method isElementDefinition.
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     * element or element with anonymous type definition.
     */
    public boolean isElementDefinition()
    {
        return _elementDefinition;
    } //-- boolean isElementDefinition() 

}
