/*
 * Maps ControllerConfiguration to and from the "controller-configuration" XML element for the
 * Castor XML framework. The constructor registers a single field descriptor for the repeated
 * "screen" child elements. Its anonymous handler reads the list with getScreen, appends each
 * unmarshalled Screen with addScreen, clears the list with removeAllScreen and makes empty Screen
 * objects for Castor to fill. The getters at the end hand Castor the fixed element name, namespace
 * URI, target class and identity field.
 */
package com.sydalia.javaperf.analysis.conf.descriptors;

import com.sydalia.javaperf.analysis.conf.ControllerConfiguration;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ControllerConfigurationDescriptor extends XMLClassDescriptorImpl
{


      /**
       * Set to true in the constructor and returned by isElementDefinition, so Castor treats this
       * descriptor as describing a whole element.
       */
      private boolean _elementDefinition;


      /**
       * Never assigned here, so getNameSpacePrefix returns null.
       */
      private java.lang.String _nsPrefix;


      private java.lang.String _nsURI =
        "http://www.veritas.com/indepth/j2ee/Controller";


      private java.lang.String _xmlName = "controller-configuration";


      /**
       * Never assigned, so getIdentity returns null and the class has no identity field.
       */
      private XMLFieldDescriptor _identity;


      public ControllerConfigurationDescriptor() {

          super();
          _elementDefinition = true;

          // A sequence compositor means Castor expects the child elements in the order they are
          // added through addSequenceElement.
          setCompositorAsSequence();
          XMLFieldDescriptorImpl  desc           = null;
          FieldHandler            handler        = null;
          FieldValidator          fieldValidator = null;

        //---------------------/
        //- Class/Field Access -/
        //---------------------/

          desc = new XMLFieldDescriptorImpl(com.sydalia.javaperf.analysis.conf.Screen.class, "_screenList", "screen", NodeType.Element);
          // Adapts Castor's untyped get/set/reset calls to the typed ControllerConfiguration
          // methods; each call casts the target object, so it must be a ControllerConfiguration.
          handler = (new XMLFieldHandler() {
              public Object getValue( Object object ) throws IllegalStateException
              {
                  ControllerConfiguration target = (ControllerConfiguration) object;
                  return  target.getScreen();
              }
              // Castor calls this once per "screen" element, and each Screen is appended rather
              // than replacing the list; any failure is rethrown as IllegalStateException carrying
              // only the original exception's text.
              public void setValue( Object object, Object value) throws IllegalStateException, IllegalArgumentException
              {
                  try {
                      ControllerConfiguration target = (ControllerConfiguration) object;
                      target.addScreen( (com.sydalia.javaperf.analysis.conf.Screen) value);
                  } catch (Exception ex) {
                      throw new IllegalStateException(ex.toString());
                  }
              }
              // Empties the whole screen list in one call.
              public void resetValue(Object object) throws IllegalStateException, IllegalArgumentException
              {
                  try {
                      ControllerConfiguration target = (ControllerConfiguration) object;
                      target.removeAllScreen();
                  } catch (Exception ex) {
                      throw new IllegalStateException(ex.toString());
                  }
              }
              // Supplies the empty Screen that Castor fills from the element before handing it to
              // setValue.
              public Object newInstance(Object parent) {
                  return new com.sydalia.javaperf.analysis.conf.Screen();
              }
          } );
          desc.setSchemaType("com.sydalia.javaperf.analysis.conf.Screen");
          desc.setHandler( handler );
          desc.setNameSpaceURI("http://www.veritas.com/indepth/j2ee/Controller");
          // Marking the field multivalued is what makes Castor call setValue once per occurrence,
          // which pairs with the appending setter.
          desc.setMultivalued(true);
          addFieldDescriptor(desc);

        //-- validation code for: _screenList
          addSequenceElement(desc);
          fieldValidator = new FieldValidator();
          // A minimum of 0 lets a configuration have no screen elements; no maximum is set.
          fieldValidator.setMinOccurs(0);
          desc.setValidator(fieldValidator);
    }
    public AccessMode getAccessMode()
    {
      return null;
    }
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
      return  _identity;
    }
    public Class getJavaClass()
    {
      return com.sydalia.javaperf.analysis.conf.ControllerConfiguration.class;
    }
    public java.lang.String getNameSpacePrefix()
    {
      return  _nsPrefix;
    }
    public java.lang.String getNameSpaceURI()
    {
      return  _nsURI;
    }
    public TypeValidator getValidator()
    {
      // The descriptor serves as its own type validator.
      return (TypeValidator)this;
    }
    public java.lang.String getXMLName()
    {
      return  _xmlName;
    }
    public boolean isElementDefinition()
    {
      return  _elementDefinition;
    }
}
