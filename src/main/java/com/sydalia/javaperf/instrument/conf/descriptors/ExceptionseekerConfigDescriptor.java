/*
 * Tells the Castor XML framework how an ExceptionseekerConfig object maps to and from an
 * exceptionseeker-config element. The constructor builds one field descriptor per property: a
 * string attribute client-type, then a sequence of five optional boolean flag elements and three
 * nested filter elements. Each descriptor gets an anonymous XMLFieldHandler that bridges to the
 * config's getters and setters, plus a FieldValidator. The order of the addSequenceElement calls
 * fixes the order in which those child elements are written and expected. The remaining getters
 * report the element name, the target Java class and the null namespace.
 */
package com.sydalia.javaperf.instrument.conf.descriptors;

import com.sydalia.javaperf.instrument.conf.ExceptionseekerConfig;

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
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ExceptionseekerConfigDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String _nsPrefix;
    private String _nsURI;
    private String _xmlName;
    private boolean _elementDefinition;
    /**
     * Never assigned in this class, so getIdentity returns null.
     */
    private XMLFieldDescriptor _identity;

    public ExceptionseekerConfigDescriptor() {
        super();
        _nsURI = null;
        _xmlName = "exceptionseeker-config";
        _elementDefinition = true;
        
        // Under a sequence compositor, the child elements must follow the order in which
        // addSequenceElement is called below: enabled, the four track flags, then the global,
        // container and application filters.
        setCompositorAsSequence();
        // These three locals are reused for every field; each block overwrites them, so a
        // descriptor must be fully configured before the next field's block starts.
        XMLFieldDescriptorImpl  desc           = null;
        FieldHandler            handler        = null;
        FieldValidator          fieldValidator = null;
        //-- initialize attribute descriptors
        
        desc = new XMLFieldDescriptorImpl(  java.lang.String.class, "_clientType", "client-type", NodeType.Attribute);
        // Marks the String value as immutable, so the value is replaced through the handler rather
        // than changed in place.
        desc.setImmutable(true);
        // The handler is how Castor reads and writes the client-type value; getValue passes back
        // whatever getClientType returns, including null.
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                return target.getClientType();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    target.setClientType( (String) value);
                }
                catch (Exception ex) {
                    // A value that is not a String causes a ClassCastException, which is rethrown
                    // as IllegalStateException carrying only the original's toString text.
                    throw new IllegalStateException(ex.toString());
                }
            }
            // Returning null means the handler never builds a value; the attribute text itself
            // becomes the String.
            public Object newInstance( Object parent ) { return null; }
        } );
        desc.setSchemaType( "string" );
        desc.setHandler( handler );
        desc.setMultivalued( false );
        // Added only as a field descriptor and not to the sequence, because attributes take no
        // part in child element order.
        addFieldDescriptor(desc);

        //-- validation code for: _clientType
        fieldValidator = new FieldValidator();
        { //-- local scope
            StringValidator typeValidator;
            typeValidator = new StringValidator();
            fieldValidator.setValidator( typeValidator );
            // With preserve, leading and trailing spaces in the attribute text are kept as given;
            // the validator adds no other restriction.
            typeValidator.setWhiteSpace( "preserve" );
        }
        desc.setValidator(fieldValidator);
        //-- initialize element descriptors
        
        desc = new XMLFieldDescriptorImpl(  java.lang.Boolean.TYPE, "_exceptionseekerEnabled", "exceptionseeker-enabled", NodeType.Element);
        // Boolean.TYPE means the config holds a primitive boolean, so presence is tracked
        // separately through the has/delete methods.
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // Returning null when the flag was never set makes the marshaller omit the element
                // instead of writing false; for example, a freshly built config with nothing set
                // produces no exceptionseeker-enabled element.
                if(!target.hasExceptionseekerEnabled()) {
                    return null;
                }
                // The primitive is boxed into the shared Boolean constants instead of a new
                // object.
                return (target.getExceptionseekerEnabled() ? Boolean.TRUE : Boolean.FALSE);
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // Deleting clears the has-state as well, so a later getValue returns null
                        // and the element is dropped again when written.
                        target.deleteExceptionseekerEnabled();
                        return;
                    }
                    // A value that is not a Boolean throws ClassCastException here, which the
                    // catch turns into IllegalStateException.
                    target.setExceptionseekerEnabled( ((Boolean) value).booleanValue());
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            // A boolean needs no child object, so nothing is created for it.
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setSchemaType( "boolean" );
        desc.setHandler( handler );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        // First element of the sequence.
        addSequenceElement(desc);

        //-- validation code for: _exceptionseekerEnabled
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator( typeValidator );
        }
        // BooleanValidator checks the element's content against the boolean schema type.
        desc.setValidator(fieldValidator);
        
        // Second sequence element, built the same way as the enabled flag: absent when unset,
        // deleted when given null.
        desc = new XMLFieldDescriptorImpl(  java.lang.Boolean.TYPE, "_exceptionseekerTrackCollections", "exceptionseeker-track-collections", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // Unset flags yield null so the element is skipped on output.
                if(!target.hasExceptionseekerTrackCollections()) {
                    return null;
                }
                return (target.getExceptionseekerTrackCollections() ? Boolean.TRUE : Boolean.FALSE);
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // Clears the value and its has-state when the handler receives null.
                        target.deleteExceptionseekerTrackCollections();
                        return;
                    }
                    target.setExceptionseekerTrackCollections( ((Boolean) value).booleanValue());
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setSchemaType( "boolean" );
        desc.setHandler( handler );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        // Second entry in the sequence, right after exceptionseeker-enabled.
        addSequenceElement(desc);

        //-- validation code for: _exceptionseekerTrackCollections
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator( typeValidator );
        }
        desc.setValidator(fieldValidator);
        
        // Third sequence element, an optional primitive boolean handled like the flags before it.
        desc = new XMLFieldDescriptorImpl(  java.lang.Boolean.TYPE, "_exceptionseekerTrackArrays", "exceptionseeker-track-arrays", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // Null when never set, keeping the element out of the output.
                if(!target.hasExceptionseekerTrackArrays()) {
                    return null;
                }
                return (target.getExceptionseekerTrackArrays() ? Boolean.TRUE : Boolean.FALSE);
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // A null value removes the flag rather than setting false.
                        target.deleteExceptionseekerTrackArrays();
                        return;
                    }
                    target.setExceptionseekerTrackArrays( ((Boolean) value).booleanValue());
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setSchemaType( "boolean" );
        desc.setHandler( handler );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        // Third entry in the sequence.
        addSequenceElement(desc);

        //-- validation code for: _exceptionseekerTrackArrays
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator( typeValidator );
        }
        desc.setValidator(fieldValidator);
        
        // Fourth sequence element, another optional primitive boolean flag.
        desc = new XMLFieldDescriptorImpl(  java.lang.Boolean.TYPE, "_exceptionseekerTrackStringbuffers", "exceptionseeker-track-stringbuffers", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // Returns null for an unset flag so nothing is written.
                if(!target.hasExceptionseekerTrackStringbuffers()) {
                    return null;
                }
                return (target.getExceptionseekerTrackStringbuffers() ? Boolean.TRUE : Boolean.FALSE);
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // Null clears the flag and its has-state.
                        target.deleteExceptionseekerTrackStringbuffers();
                        return;
                    }
                    target.setExceptionseekerTrackStringbuffers( ((Boolean) value).booleanValue());
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setSchemaType( "boolean" );
        desc.setHandler( handler );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        // Fourth entry in the sequence.
        addSequenceElement(desc);

        //-- validation code for: _exceptionseekerTrackStringbuffers
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator( typeValidator );
        }
        desc.setValidator(fieldValidator);
        
        // Fifth and last boolean flag in the sequence.
        desc = new XMLFieldDescriptorImpl(  java.lang.Boolean.TYPE, "_exceptionseekerTrackObjects", "exceptionseeker-track-objects", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // Null when unset, so the element is omitted.
                if(!target.hasExceptionseekerTrackObjects()) {
                    return null;
                }
                return (target.getExceptionseekerTrackObjects() ? Boolean.TRUE : Boolean.FALSE);
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // if null, use delete method for optional primitives 
                    if (value == null) {
                        // Null removes the flag instead of storing false.
                        target.deleteExceptionseekerTrackObjects();
                        return;
                    }
                    target.setExceptionseekerTrackObjects( ((Boolean) value).booleanValue());
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                return null;
            }
        } );
        desc.setSchemaType( "boolean" );
        desc.setHandler( handler );
        desc.setMultivalued( false );
        addFieldDescriptor(desc);
        // Fifth entry in the sequence, just before the nested filter elements.
        addSequenceElement(desc);

        //-- validation code for: _exceptionseekerTrackObjects
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator;
            typeValidator = new BooleanValidator();
            fieldValidator.setValidator( typeValidator );
        }
        desc.setValidator(fieldValidator);
        
        // First of three nested object elements; unlike the flags, the field holds an object, so
        // absence is simply a null reference.
        desc = new XMLFieldDescriptorImpl(  com.sydalia.javaperf.instrument.conf.GlobalExceptionseekerFilter.class, "_globalExceptionseekerFilter", "global-exceptionseeker-filter", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // A null filter is passed back as is, and the marshaller then writes no element.
                return target.getGlobalExceptionseekerFilter();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // Any value that is not a GlobalExceptionseekerFilter fails the cast and
                    // becomes IllegalStateException.
                    target.setGlobalExceptionseekerFilter( (com.sydalia.javaperf.instrument.conf.GlobalExceptionseekerFilter) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // Supplies a fresh, empty filter object that the unmarshaller fills from the child
                // element's content before handing it to setValue.
                return new com.sydalia.javaperf.instrument.conf.GlobalExceptionseekerFilter();
            }
        } );
        // The schema type is the fully qualified class name, so the child element's layout comes
        // from that class's own descriptor.
        desc.setSchemaType( "com.sydalia.javaperf.instrument.conf.GlobalExceptionseekerFilter" );
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Sixth entry in the sequence.
        addSequenceElement(desc);

        //-- validation code for: _globalExceptionseekerFilter
        fieldValidator = new FieldValidator();
        // No type validator is attached, so only the generic field checks apply to this child
        // element.
        desc.setValidator(fieldValidator);
        
        // Second nested filter, mapped the same way as the global one.
        desc = new XMLFieldDescriptorImpl(  com.sydalia.javaperf.instrument.conf.ContainerExceptionseekerFilter.class, "_containerExceptionseekerFilter", "container-exceptionseeker-filter", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // Null means no container-exceptionseeker-filter element is written.
                return target.getContainerExceptionseekerFilter();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // The cast fails for any other type, ending in IllegalStateException.
                    target.setContainerExceptionseekerFilter( (com.sydalia.javaperf.instrument.conf.ContainerExceptionseekerFilter) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // An empty filter is created for the unmarshaller to populate.
                return new com.sydalia.javaperf.instrument.conf.ContainerExceptionseekerFilter();
            }
        } );
        desc.setSchemaType( "com.sydalia.javaperf.instrument.conf.ContainerExceptionseekerFilter" );
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Seventh entry in the sequence.
        addSequenceElement(desc);

        //-- validation code for: _containerExceptionseekerFilter
        fieldValidator = new FieldValidator();
        // Only generic field checks, no type validator.
        desc.setValidator(fieldValidator);
        
        // Third and last nested filter, the final element of the sequence.
        desc = new XMLFieldDescriptorImpl(  com.sydalia.javaperf.instrument.conf.ApplicationExceptionseekerFilter.class, "_applicationExceptionseekerFilter", "application-exceptionseeker-filter", NodeType.Element);
        handler = (new XMLFieldHandler() {
            public Object getValue( Object object ) 
                throws IllegalStateException
            {
                ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                // A null reference leaves the element out on output.
                return target.getApplicationExceptionseekerFilter();
            }
            public void setValue( Object object, Object value) 
                throws IllegalStateException, IllegalArgumentException
            {
                try {
                    ExceptionseekerConfig target = (ExceptionseekerConfig) object;
                    // A wrong value type is rethrown as IllegalStateException.
                    target.setApplicationExceptionseekerFilter( (com.sydalia.javaperf.instrument.conf.ApplicationExceptionseekerFilter) value);
                }
                catch (Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }
            public Object newInstance( Object parent ) {
                // Creates the empty filter that unmarshalling fills in.
                return new com.sydalia.javaperf.instrument.conf.ApplicationExceptionseekerFilter();
            }
        } );
        desc.setSchemaType( "com.sydalia.javaperf.instrument.conf.ApplicationExceptionseekerFilter" );
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Eighth and last entry in the sequence.
        addSequenceElement(desc);

        //-- validation code for: _applicationExceptionseekerFilter
        fieldValidator = new FieldValidator();
        // Again only generic field checks apply.
        desc.setValidator(fieldValidator);
        
    }

    /**
     * No access mode is declared for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Unlike the filter descriptors, there is no parent to fall back to, so this returns the
     * unassigned field, which is null.
     */
    public FieldDescriptor getIdentity() {
        return _identity;
    }

    public Class getJavaClass() {
        return com.sydalia.javaperf.instrument.conf.ExceptionseekerConfig.class;
    }

    public String getNameSpacePrefix() {
        return _nsPrefix;
    }

    public String getNameSpaceURI() {
        return _nsURI;
    }

    /**
     * The descriptor is its own type validator, so validation runs the field validators registered
     * in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return _xmlName;
    }

    public boolean isElementDefinition() {
        return _elementDefinition;
    }

}
