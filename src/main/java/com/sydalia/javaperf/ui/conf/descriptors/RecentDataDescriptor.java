/*
 * Describes to Castor XML how a RecentData object maps to a RecentData element holding, in order,
 * a Slices int element and Refresh, Charting and ActivityPreview child elements. Because the
 * compositor is a sequence, the order of the addSequenceElement calls in the constructor fixes the
 * order in which the children must appear. Each child gets a handler that reads and writes the
 * RecentData through its getters and setters, plus a FieldValidator. Slices, Refresh and Charting
 * are required with at least one occurrence, while ActivityPreview is optional. Nested objects are
 * created through newInstance and then filled in using their own class descriptors.
 */
package com.sydalia.javaperf.ui.conf.descriptors;

import com.sydalia.javaperf.ui.conf.ActivityPreview;
import com.sydalia.javaperf.ui.conf.Charting;
import com.sydalia.javaperf.ui.conf.RecentData;
import com.sydalia.javaperf.ui.conf.Refresh;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.IntValidator;

/**
 * Unlike ActivityPreviewDescriptor, this class describes child elements rather than attributes.
 */
public class RecentDataDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _elementDefinition;

    /**
     * Never assigned in this class, so getNameSpacePrefix returns null.
     */
    private java.lang.String _nsPrefix;

    /**
     * Never assigned in this class, so getNameSpaceURI returns null.
     */
    private java.lang.String _nsURI;

    /**
     * Tag name this descriptor is matched against; set once in the constructor.
     */
    private java.lang.String _xmlName;

    
    //----------------/
    //- Constructors -/
    //----------------/

    public RecentDataDescriptor() {
        super();
        _xmlName = "RecentData";
        // Reported by isElementDefinition.
        _elementDefinition = true;

        
        //-- set grouping compositor
        setCompositorAsSequence();
        // These locals are reused for each child element, and every block reassigns all three.
        XMLFieldDescriptorImpl  desc           = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        
        //-- initialize element descriptors
        
        //-- _slices
        desc = new XMLFieldDescriptorImpl(int.class, "_slices", "Slices", NodeType.Element);
        // Slices is an element whose text is an int, so unlike the object children it has no
        // instance to create.
        handler = new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                RecentData target = (RecentData) object;
                // An unset count yields null, so the element is treated as absent instead of being
                // written with the field's default.
                if(!target.hasSlices()) { return null; }
                return new Integer(target.getSlices());
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    RecentData target = (RecentData) object;
                    // a null value leaves the current slice count unchanged
                    if (value == null) {
                        return;
                    }
                    // The value arrives already converted from the element text; for example,
                    // Slices text 12 becomes setSlices(12).
                    target.setSlices( ((Integer) value).intValue());
                } catch (Exception ex) {
                    // Any failure, such as a wrong cast, becomes IllegalStateException carrying
                    // the cause's toString text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // Returns null because a primitive element has no object to create.
                return null;
            }
        };
        desc.setSchemaType("int");
        desc.setHandler(handler);
        // Required here, together with minOccurs 1 below, means a RecentData without Slices fails
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // First in the sequence, so Slices must come before Refresh, Charting and ActivityPreview.
        addSequenceElement(desc);
        
        //-- validation code for: _slices
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        IntValidator typeValidator = new IntValidator();
        fieldValidator.setValidator(typeValidator);
        // The bounds span the whole int range, so the range check accepts every int; 0 and
        // negative counts both pass.
        typeValidator.setMinInclusive(Integer.MIN_VALUE);
        typeValidator.setMaxInclusive(Integer.MAX_VALUE);
        desc.setValidator(fieldValidator);
        //-- _refresh
        desc = new XMLFieldDescriptorImpl(Refresh.class, "_refresh", "Refresh", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                RecentData target = (RecentData) object;
                // There is no has check: the current Refresh reference, possibly null, is returned
                // as it is.
                return target.getRefresh();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    RecentData target = (RecentData) object;
                    // null is passed straight to setRefresh, unlike the Slices handler, which
                    // ignores null.
                    target.setRefresh( (Refresh) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // Creates an empty Refresh for the unmarshaller to fill from the child element
                // before setValue attaches it.
                return new Refresh();
            }
        };
        // The schema type here is the child's Java class name rather than an XML Schema built-in
        // type.
        desc.setSchemaType("com.sydalia.javaperf.ui.conf.Refresh");
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Second in the sequence, after Slices.
        addSequenceElement(desc);
        
        //-- validation code for: _refresh
        fieldValidator = new FieldValidator();
        // As with Slices, a RecentData without Refresh fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _charting
        desc = new XMLFieldDescriptorImpl(Charting.class, "_charting", "Charting", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                RecentData target = (RecentData) object;
                return target.getCharting();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    RecentData target = (RecentData) object;
                    target.setCharting( (Charting) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // Creates a fresh Charting whose topItems attribute is then filled through its own
                // descriptor.
                return new Charting();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.ui.conf.Charting");
        desc.setHandler(handler);
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Third in the sequence, after Refresh.
        addSequenceElement(desc);
        
        //-- validation code for: _charting
        fieldValidator = new FieldValidator();
        // A RecentData without Charting fails validation.
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _activityPreview
        desc = new XMLFieldDescriptorImpl(ActivityPreview.class, "_activityPreview", "ActivityPreview", NodeType.Element);
        handler = new XMLFieldHandler() {
            public Object getValue( Object object ) throws IllegalStateException
            {
                RecentData target = (RecentData) object;
                return target.getActivityPreview();
            }
            public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
            {
                try {
                    RecentData target = (RecentData) object;
                    target.setActivityPreview( (ActivityPreview) value);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // Creates a fresh ActivityPreview whose attributes are populated by the handlers
                // in ActivityPreviewDescriptor.
                return new ActivityPreview();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.ui.conf.ActivityPreview");
        desc.setHandler(handler);
        // Not marked required, and the validator below sets no minimum, so ActivityPreview may be
        // left out.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Last in the sequence, so when present it must follow Charting.
        addSequenceElement(desc);
        
        //-- validation code for: _activityPreview
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    } //-- com.sydalia.javaperf.ui.conf.descriptors.RecentDataDescriptor()

    /**
     * Identity field of this class; never set here.
    **/
    private XMLFieldDescriptor _identity;

    
    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method getAccessMode
     * 
     * 
     * 
     * @return the access mode specified for this class.
     */
    public AccessMode getAccessMode(
    ) {
        // Returns null, so no access mode is specified for this class.
        return null;
    } //-- AccessMode getAccessMode() 

    /**
     * Method getIdentity
     * 
     * 
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public FieldDescriptor getIdentity(
    ) {
        return _identity;
    } //-- FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass
     * 
     * 
     * 
     * @return the Java Class represented by this descriptor.
     */
    public Class getJavaClass(
    ) {
        // Binds this descriptor to RecentData, the class every handler above casts its target to.
        return com.sydalia.javaperf.ui.conf.RecentData.class;
    } //-- Class getJavaClass() 

    /**
     * Method getNameSpacePrefix
     * 
     * 
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix(
    ) {
        return _nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI
     * 
     * 
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI(
    ) {
        return _nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator
     * 
     * 
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator(
    ) {
        // The descriptor itself serves as the type validator, so checks on a RecentData use the
        // field validators registered in the constructor.
        return this;
    } //-- TypeValidator getValidator() 

    /**
     * Method getXMLName
     * 
     * 
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return _xmlName;
    } //-- java.lang.String getXMLName() 

    /**
     * Method isElementDefinition
     * 
     * 
     * 
     * @return true if XML schema definition of this Class is that
     * of a global
     *  element or element with anonymous type definition.
     */
    public boolean isElementDefinition(
    ) {
        return _elementDefinition;
    } //-- boolean isElementDefinition() 

}
