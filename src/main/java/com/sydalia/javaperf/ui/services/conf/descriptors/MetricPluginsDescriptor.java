/*
 * Describes to Castor XML how a MetricPlugins object maps to a namespaced metric-plugins element
 * whose only content is a sequence of zero or more metric child elements, each bound to a Metric.
 * The constructor builds one multivalued field descriptor. Its handler reads the whole list
 * through getMetric, appends each unmarshalled element through addMetric and empties the list
 * through removeAllMetric. The getters then report the element name, namespace, Java class and
 * validator that Castor asks for while marshalling and unmarshalling.
 */
package com.sydalia.javaperf.ui.services.conf.descriptors;

import com.sydalia.javaperf.ui.services.conf.Metric;
import com.sydalia.javaperf.ui.services.conf.MetricPlugins;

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

public class MetricPluginsDescriptor extends XMLClassDescriptorImpl {
  private boolean _elementDefinition;
  private String _nsPrefix;
  private String _nsURI = "http://www.veritas.com/indepth/j2ee/ui_plugins";
  private String _xmlName = "metric-plugins";
  /**
   * Never assigned, so getIdentity reports no identity field for this type.
   */
  private XMLFieldDescriptor _identity;

  public MetricPluginsDescriptor() {
    super();
    this._elementDefinition = true;
    // A sequence compositor makes the child elements ordered content of metric-plugins rather than
    // attributes or a choice.
    setCompositorAsSequence();
    XMLFieldDescriptorImpl  desc           = null;
    FieldHandler            handler        = null;
    FieldValidator          fieldValidator = null;

        // The field name is only a label for the descriptor; all reads and writes of the list go
        // through the handler below.
        desc = new XMLFieldDescriptorImpl(Metric.class, "_metricList", "metric", NodeType.Element);
    handler = new XMLFieldHandler() {
        public Object getValue(Object object) 
            throws IllegalStateException
        {
            MetricPlugins target = (MetricPlugins) object;
            return target.getMetric();
        }
        // Castor calls this once for each metric element it reads, so each call appends one Metric
        // rather than replacing the list.
        public void setValue(Object object, Object value) 
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                MetricPlugins target = (MetricPlugins) object;
                target.addMetric( (Metric) value);
            }
            catch (Exception ex) {
                // A wrong value type or a failure in addMetric surfaces as IllegalStateException
                // carrying only the original message text, not the cause.
                throw new IllegalStateException(ex.toString());
            }
        }
        public void resetValue(Object object) 
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                MetricPlugins target = (MetricPlugins) object;
                target.removeAllMetric();
            }
            catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }
        // Gives the unmarshaller an empty Metric to fill from the child element before it is
        // passed to setValue.
        public Object newInstance(Object parent) {
            return new Metric();
        }
    };
    desc.setSchemaType("com.sydalia.javaperf.ui.services.conf.Metric");
    desc.setHandler(handler);
    desc.setNameSpaceURI("http://www.veritas.com/indepth/j2ee/ui_plugins");
    // Multivalued makes Castor treat the field as a collection, so getValue's result is iterated
    // and setValue is called per element.
    desc.setMultivalued(true);
    addFieldDescriptor(desc);
    addSequenceElement(desc);
        fieldValidator = new FieldValidator();
        { //-- local scope
                // A minimum of zero lets an empty metric-plugins element pass validation.
                fieldValidator.setMinOccurs(0);
        }
        desc.setValidator(fieldValidator);
  }
  
  public AccessMode getAccessMode() {
    return null;
  }
  
  public FieldDescriptor getIdentity() {
    return _identity;
  }
  
  public Class getJavaClass() {
    return MetricPlugins.class;
  }
  
  public String getNameSpacePrefix() {
    return _nsPrefix;
  }
  
  public String getNameSpaceURI() {
    return _nsURI;
  }
  
  public TypeValidator getValidator() {
    // The descriptor validates instances itself, using the field validators registered in the
    // constructor.
    return this;
  }
  
  public String getXMLName() {
    return _xmlName;
  }
  
  public boolean isElementDefinition() {
    return _elementDefinition;
  }
  
}
