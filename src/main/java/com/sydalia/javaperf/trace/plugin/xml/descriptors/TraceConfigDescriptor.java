/*
 * Tells the Castor XML binder how a TraceConfig object maps to the trace-config element. It covers
 * an xmlns attribute held as a string, followed in sequence by an i3logger-mapping-config element,
 * an i3logger-log-service-config element, and repeatable handler-config, formatter-config and
 * subsystem-config elements. The constructor builds one field descriptor per mapping, each paired
 * with an anonymous handler that Castor calls to create the child object, store it on the
 * TraceConfig, read it back when writing, and, for the three list fields, clear it. The desc,
 * handler and fieldValidator locals are reused for every field, which works because each set is
 * registered before the next is built.
 */
package com.sydalia.javaperf.trace.plugin.xml.descriptors;

import com.sydalia.javaperf.trace.plugin.xml.FormatterConfig;
import com.sydalia.javaperf.trace.plugin.xml.HandlerConfig;
import com.sydalia.javaperf.trace.plugin.xml.I3loggerLogServiceConfig;
import com.sydalia.javaperf.trace.plugin.xml.I3loggerMappingConfig;
import com.sydalia.javaperf.trace.plugin.xml.SubsystemConfig;
import com.sydalia.javaperf.trace.plugin.xml.TraceConfig;

public class TraceConfigDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String _nsPrefix;

    private java.lang.String _nsURI = "http://www.vendor.example/javaperf/Trace.xsd";

    private java.lang.String _xmlName = "trace-config";

    private boolean _elementDefinition;

    /**
     * Not assigned in this class, so getIdentity returns null and trace-config has no identity
     * field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public TraceConfigDescriptor() {
        super();
        _elementDefinition = true;
        // Under the sequence compositor, child elements are expected in the order of the
        // addSequenceElement calls below: mapping config, then log service config, then handler,
        // formatter and subsystem configs.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // The xmlns value is mapped as an ordinary attribute field. It gets no namespace URI and
        // is not added to the sequence, since attributes take no part in element order.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_xmlns", "xmlns", org.exolab.castor.xml.NodeType.Attribute);
        // Immutable means the binder builds the String from the attribute text instead of creating
        // an empty object and filling it in.
        desc.setImmutable(true);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
			public Object getValue(final Object object) throws IllegalStateException {
                final TraceConfig target = (TraceConfig) object;
                return target.getXmlns();
            }

            @Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.setXmlns((java.lang.String) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public Object newInstance(final Object parent) {
                return null;
            }
        };
        desc.setSchemaType("string");
        desc.setHandler(handler);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator typeValidator;
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        fieldValidator.setValidator(typeValidator);
        // Whitespace preserve keeps the attribute text as read, with no trimming or collapsing of
        // spaces.
        typeValidator.setWhiteSpace("preserve");
        desc.setValidator(fieldValidator);
        // Single-valued element, handled through a plain getter and setter rather than add and
        // removeAll methods like the list fields below.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(I3loggerMappingConfig.class, "_i3loggerMappingConfig", "i3logger-mapping-config", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
			public Object getValue(final Object object) throws IllegalStateException {
                final TraceConfig target = (TraceConfig) object;
                return target.getI3loggerMappingConfig();
            }

            @Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.setI3loggerMappingConfig((I3loggerMappingConfig) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public Object newInstance(final Object parent) {
                // Castor fills this fresh I3loggerMappingConfig from the nested element's content
                // and then passes it to setValue.
                return new I3loggerMappingConfig();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.trace.plugin.xml.I3loggerMappingConfig");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.vendor.example/javaperf/Trace.xsd");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        // No occurrence bounds are set on this validator, unlike the three list fields below,
        // which each set a minimum of zero.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // Same single-valued pattern as the mapping config, placed second in the sequence.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(I3loggerLogServiceConfig.class, "_i3loggerLogServiceConfig", "i3logger-log-service-config", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
			public Object getValue(final Object object) throws IllegalStateException {
                final TraceConfig target = (TraceConfig) object;
                return target.getI3loggerLogServiceConfig();
            }

            @Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.setI3loggerLogServiceConfig((I3loggerLogServiceConfig) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public Object newInstance(final Object parent) {
                return new I3loggerLogServiceConfig();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.trace.plugin.xml.I3loggerLogServiceConfig");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.vendor.example/javaperf/Trace.xsd");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        // First of the three repeated elements; each handler-config occurrence becomes one
        // HandlerConfig added to the target.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(HandlerConfig.class, "_handlerConfigList", "handler-config", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
			public Object getValue(final Object object) throws IllegalStateException {
                final TraceConfig target = (TraceConfig) object;
                return target.getHandlerConfig();
            }

            @Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    // Called once per handler-config element, so the elements reach
                    // addHandlerConfig one by one in the order they are read.
                    target.addHandlerConfig((HandlerConfig) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.removeAllHandlerConfig();
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public Object newInstance(final Object parent) {
                return new HandlerConfig();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.trace.plugin.xml.HandlerConfig");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.vendor.example/javaperf/Trace.xsd");
        // Multivalued makes the binder pass every occurrence to setValue separately.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            // A minimum of zero lets the document omit handler-config entirely; no maximum is set
            // here.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        // Formatter configs follow the same pattern: created by newInstance, added by
        // addFormatterConfig and cleared by removeAllFormatterConfig.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(FormatterConfig.class, "_formatterConfigList", "formatter-config", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
			public Object getValue(final Object object) throws IllegalStateException {
                final TraceConfig target = (TraceConfig) object;
                return target.getFormatterConfig();
            }

            @Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.addFormatterConfig((FormatterConfig) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.removeAllFormatterConfig();
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public Object newInstance(final Object parent) {
                return new FormatterConfig();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.trace.plugin.xml.FormatterConfig");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.vendor.example/javaperf/Trace.xsd");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            // A minimum of zero makes formatter-config optional as well.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
        // Last element in the sequence, so subsystem-config elements are expected after every
        // formatter-config.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SubsystemConfig.class, "_subsystemConfigList", "subsystem-config", org.exolab.castor.xml.NodeType.Element);
        handler = new org.exolab.castor.xml.XMLFieldHandler() {

            @Override
			public Object getValue(final Object object) throws IllegalStateException {
                final TraceConfig target = (TraceConfig) object;
                return target.getSubsystemConfig();
            }

            @Override
			public void setValue(final Object object, final Object value) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.addSubsystemConfig((SubsystemConfig) value);
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public void resetValue(final Object object) throws IllegalStateException, IllegalArgumentException {
                try {
                    final TraceConfig target = (TraceConfig) object;
                    target.removeAllSubsystemConfig();
                } catch (final Exception ex) {
                    throw new IllegalStateException(ex.toString());
                }
            }

            @Override
			public Object newInstance(final Object parent) {
                return new SubsystemConfig();
            }
        };
        desc.setSchemaType("com.sydalia.javaperf.trace.plugin.xml.SubsystemConfig");
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.vendor.example/javaperf/Trace.xsd");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);
        addSequenceElement(desc);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            // A minimum of zero makes subsystem-config optional too; no maximum is set.
            fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is supplied for this class descriptor.
        return null;
    }

    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return _identity;
    }

    @Override
	public java.lang.Class getJavaClass() {
        return com.sydalia.javaperf.trace.plugin.xml.TraceConfig.class;
    }

    @Override
	public java.lang.String getNameSpacePrefix() {
        return _nsPrefix;
    }

    @Override
	public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor object itself acts as the type validator for TraceConfig.
        return this;
    }

    @Override
	public java.lang.String getXMLName() {
        // Root element name, matched when a TraceConfig is read and used when one is written.
        return _xmlName;
    }

    @Override
	public boolean isElementDefinition() {
        return _elementDefinition;
    }
}
