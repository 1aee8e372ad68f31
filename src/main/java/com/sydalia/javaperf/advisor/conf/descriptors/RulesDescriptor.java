package com.sydalia.javaperf.advisor.conf.descriptors;

import com.sydalia.javaperf.advisor.conf.Rules;

/**
 * Castor XML descriptor that maps Rules to the "rules" element, which holds one or more "rule"
 * children.
 */
public class RulesDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    private java.lang.String _nsPrefix;
    /**
     * Every element this descriptor reads or writes must carry this namespace; a document using
     * another namespace will not match.
     */
    private java.lang.String _nsURI = "http://www.veritas.com/indepth/j2ee/SmarTuneConfigurator";
    private java.lang.String _xmlName = "rules";
    private boolean _elementDefinition;

    private org.exolab.castor.xml.XMLFieldDescriptor _identity;


    public RulesDescriptor() {
        super();
        _elementDefinition = true;
        
        // Child elements are a sequence, so they are checked in the order they are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null; 
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- initialize element descriptors

        //-- _ruleList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(com.sydalia.javaperf.advisor.conf.Rule.class, "_ruleList", "rule", org.exolab.castor.xml.NodeType.Element);
        // Because the field is multivalued, getValue returns the whole collection, while setValue
        // is called once per parsed rule element.
        handler = (new org.exolab.castor.xml.XMLFieldHandler() {
            public java.lang.Object getValue( java.lang.Object object ) 
                throws IllegalStateException
            {
                Rules target = (Rules) object;
                return target.getRule();
            }
           public void setValue( java.lang.Object object, java.lang.Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    Rules target = (Rules) object;
                    // setValue appends rather than replaces, so the rules keep the order of the
                    // document.
                    target.addRule( (com.sydalia.javaperf.advisor.conf.Rule) value);
                } catch (java.lang.Exception ex) {
                    // Any failure, including a ClassCastException, is rethrown as
                    // IllegalStateException with only the message text, so the original stack
                    // trace is lost.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // resetValue clears all rules so that filling the field again starts from an empty
            // list.
            public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    Rules target = (Rules) object;
                    target.removeAllRule();
                } catch (java.lang.Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Castor calls this to create each Rule before filling it from its element.
            public java.lang.Object newInstance(java.lang.Object parent) {
                return new com.sydalia.javaperf.advisor.conf.Rule();
            }
        } );
        desc.setSchemaType("com.sydalia.javaperf.advisor.conf.Rule");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.veritas.com/indepth/j2ee/SmarTuneConfigurator");
        desc.setRequired(true);
        // Multivalued together with minOccurs 1 means a rules element with no rule children fails
        // validation.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        
    } //-- RulesDescriptor()


//-----------/
//- Methods -/
//-----------/

    /**
     * Returns the access mode specified for this class.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // A null access mode leaves the choice to Castor's default.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode()

    /**
     * Returns the Java class mapped by this descriptor.
     * 
     * @return the Java class mapped by this descriptor.
     */
    public java.lang.Class getJavaClass()
    {
        return com.sydalia.javaperf.advisor.conf.Rules.class;
    } //-- java.lang.Class getJavaClass()

    /**
     * Returns the name of the XML Schema namespace associated with this class 
     * descriptor.
     * 
     * @return  the name of the XML Schema namespace associated with this 
     * class descriptor.
     */
    public java.lang.String getNameSpacePrefix()
    {
        return _nsPrefix;
    } //-- java.lang.String getNameSpacePrefix()

    /**
     * Returns the XML Namespace associated with this class descriptor, and 
     * hence the associated class.
     * 
     * @return  the XML Namespace associated with this class descriptor, and 
     * hence the associated class.
     */
    public java.lang.String getNameSpaceURI()
    {
        return _nsURI;
    } //-- java.lang.String getNameSpaceURI()

    /**
     * Returns the XML name associated with this class descriptor, and hence 
     * the associated class.
     * 
     * @return  the XML name associated with this class descriptor, and hence 
     * the associated class.
     */
    public java.lang.String getXMLName()
    {
        return _xmlName;
    } //-- java.lang.String getXMLName()

    /**
     * Returns the identity field of the XML that represents the class 
     * described by this descriptor.
     * 
     * @return  the identity field of the XML that represents the class 
     * described by this descriptor.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        return _identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity()

    /**
     * Returns the Type of the given class descriptor. An abstract
     * class will be specified as an extends, a normal class will
     * be a complexType.
     * 
     * @return whether this class describes an Element or not.
     */
    public boolean isElementDefinition()
    {
        return _elementDefinition;
    } //-- boolean isElementDefinition()

    /**
     * Returns the TypeValidator for this class, it should be null
     * if none exists.
     * 
     * @return the TypeValidator for this class.
     */
    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself acts as the validator, so the field validators set in the
        // constructor are the rules applied.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator()

}
