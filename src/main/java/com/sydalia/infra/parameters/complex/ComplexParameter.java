package com.sydalia.infra.parameters.complex;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.CollectionEntryDetect;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.DetectorParametersConnections;
import com.sydalia.infra.setup.core.collection.entries.predefined.detectors.UiResponseFormatter;
import com.sydalia.infra.setup.core.scripts.result.ScriptResult;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlFlat;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;
import com.sydalia.shared.util.xml.syntax.XmlSyntaxParameters;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A parameter whose value is a list of entries (sub parameters), each a set of named attributes;
 * e.g. the ports of a web server: (ip=1.2.3.4, port=80), (ip=1.2.3.4, port=443).
 * <p>
 * Its flat value (getValue) lists the entries separated by ';', their attributes separated by ','
 * and each attribute as name=value: "ip=1.2.3.4,port=80;ip=1.2.3.4,port=443". The value is always
 * built from the entries, so changing an entry changes it.
 * <p>
 * In a parameters XML the entries are nested parameter elements holding the attributes as XML
 * attributes (a parameter without entries is marked complex="true"):
 * 
 * <pre>
 * &lt;parameter name="web-ports"&gt;
 *     &lt;parameter ip="1.2.3.4" port="80"/&gt;
 * &lt;/parameter&gt;
 * </pre>
 * 
 * In the registry each entry is a child element holding one element per attribute.
 */
public class ComplexParameter extends Parameter {

    static final long serialVersionUID = 1L;

    public static final String SUB_PARAMETERS_SEPARATOR = ";";
    public static final String ATTRIBUTES_SEPARATOR = ",";
    public static final String VALUE_SEPARATOR = "=";

    private static final String PARAMETER = "parameter";
    /**
     * Marks, in a parameters XML, a complex parameter that has no entries (so no nested elements).
     */
    private static final String ATTRIBUTE_COMPLEX = "complex";
    private static final String REGISTRY_SUB_PARAMETER = "sub-parameter-";

    private LinkedList<ComplexSubParameter> m_subParameters = new LinkedList<ComplexSubParameter>();

    /**
     * @param name
     *            parameter name
     * @param value
     *            flat value, e.g. "port=0"; "" for no entries
     * @throws PssInternalException
     *             if value is null or not in the flat format
     */
    public ComplexParameter(String name, String value) throws PssInternalException {
        super(name, value);
        setSubParameters(value);
    }

    /**
     * A parameter of a single entry with a single attribute.
     */
    public ComplexParameter(String name, String attributeName, String attributeValue) throws PssInternalException {
        super(name, "");
        addSubParameter(new String[] { attributeName }, attributeValue);
    }

    /**
     * A parameter of one entry per value, each with the single attribute $attributeName.
     */
    public ComplexParameter(String name, String attributeName, Collection<String> attributeValues) throws PssInternalException {
        super(name, "");
        for(String attributeValue : attributeValues)
            addSubParameter(new String[] { attributeName }, attributeValue);
    }

    public ComplexParameter(String name, List<ComplexSubParameter> subParameters) throws PssInternalException {
        super(name, "");
        m_subParameters.addAll(subParameters);
    }

    /**
     * Reads the parameter from a parameters XML element: its nested parameter elements, or its
     * flat value when it has none.
     */
    public ComplexParameter(Element xml, boolean validate) throws PssInternalException {
        super(xml, validate);
        List<?> subParameters = xml.getChildren(PARAMETER);
        if(subParameters.isEmpty()) {
            setSubParameters(getFlatValue(xml));
            return;
        }
        for(Iterator<?> iterator = subParameters.iterator(); iterator.hasNext();) {
            Element subXml = (Element) iterator.next();
            ComplexSubParameter subParameter = new ComplexSubParameter();
            for(Iterator<?> attributes = subXml.getAttributes().iterator(); attributes.hasNext();) {
                Attribute attribute = (Attribute) attributes.next();
                subParameter.setAttribute(attribute.getName(), attribute.getValue());
            }
            m_subParameters.add(subParameter);
        }
    }

    /**
     * Reads the parameter from a registry branch: each child element is an entry, and the child
     * elements of an entry are its attributes.
     * 
     * @param validate
     *            when true a missing branch is an error, otherwise it gives no entries
     */
    public ComplexParameter(String name, Element branch, boolean validate) throws PssInternalException {
        super(name, "");
        if(branch == null) {
            if(validate)
                throw new InfraException(null, "missing value for parameter " + name);
            return;
        }
        for(Iterator<?> iterator = branch.getChildren().iterator(); iterator.hasNext();) {
            m_subParameters.add(toSubParameter((Element) iterator.next()));
        }
    }

    /**
     * Builds the entries from the results of a detection script, from the result element at
     * $path. With $connections, each child of that element is an entry whose attributes are
     * taken as the connections define; without, each child is an entry of the single attribute
     * $attributeName holding the child's text.
     */
    public ComplexParameter(String name,
                            LinkedList<ScriptResult> results,
                            String path,
                            String attributeName,
                            DetectorParametersConnections connections) throws PssInternalException {
        super(name, "");
        Element result = UiResponseFormatter.createXmlResult(results);
        if(result == null)
            return;

        if(connections == null) {
            Element main = new XmlFlat(result).getElement(path);
            if(main == null)
                return;
            for(Iterator<?> iterator = main.getChildren().iterator(); iterator.hasNext();) {
                Element child = (Element) iterator.next();
                addSubParameter(new String[] { attributeName }, child.getTextTrim());
            }
            return;
        }

        connections.setFilter(path);
        Element detected = UiResponseFormatter.getDetectedResponse(result, connections);
        if(detected == null)
            return;
        Element rowset = detected.getChild("rowset");
        for(Iterator<?> iterator = rowset.getChildren("row").iterator(); iterator.hasNext();) {
            m_subParameters.add(toSubParameter((Element) iterator.next()));
        }
    }

    private static ComplexSubParameter toSubParameter(Element xml) {
        ComplexSubParameter subParameter = new ComplexSubParameter();
        for(Iterator<?> iterator = xml.getChildren().iterator(); iterator.hasNext();) {
            Element attribute = (Element) iterator.next();
            subParameter.setAttribute(attribute.getName(), attribute.getText());
        }
        return subParameter;
    }

    /**
     * Parses a flat value into the entries, replacing the existing ones.
     */
    private void setSubParameters(String value) throws PssInternalException {
        m_subParameters.clear();
        if(value == null || value.trim().length() == 0)
            return;

        for(String subValue : value.split(SUB_PARAMETERS_SEPARATOR)) {
            if(subValue.trim().length() == 0)
                continue;
            ComplexSubParameter subParameter = new ComplexSubParameter();
            for(String attribute : subValue.split(ATTRIBUTES_SEPARATOR)) {
                int position = attribute.indexOf(VALUE_SEPARATOR);
                if(position == -1) {
                    InfraException e = new InfraException(null, "invalid '" + getName() + "' parameter format");
                    e.setErrorNumber(17875);
                    e.setParameter("parameter-name", getName());
                    throw e;
                }
                subParameter.setAttribute(attribute.substring(0, position).trim(),
                                          attribute.substring(position + VALUE_SEPARATOR.length()));
            }
            m_subParameters.add(subParameter);
        }
    }

    /**
     * Whether a parameters XML element holds a complex parameter: nested parameter elements, or
     * the complex mark of one without entries.
     */
    public static boolean isComplex(Element xml) {
        return !xml.getChildren(PARAMETER).isEmpty() || Boolean.parseBoolean(xml.getAttributeValue(ATTRIBUTE_COMPLEX));
    }

    /**
     * The flat value of a parameters XML element: its value attribute, or its value child.
     */
    public static String getFlatValue(Element xml) {
        String value = xml.getAttributeValue("value");
        if(value == null)
            value = xml.getChildText("value");
        return value;
    }

    /**
     * Whether the parameter is missing, has no entries, or (when not complex) has an empty value.
     */
    public static boolean isEmpty(Parameters parameters, String parameterName) throws PssInternalException {
        Parameter parameter = parameters.getParameter(parameterName, false);
        if(parameter == null)
            return true;
        if(parameter instanceof ComplexParameter)
            return ((ComplexParameter) parameter).isEmpty();
        return parameter.getValue() == null || parameter.getValue().trim().length() == 0;
    }

    public boolean isEmpty() {
        return m_subParameters.isEmpty();
    }

    public LinkedList<ComplexSubParameter> getSubParameters() {
        return m_subParameters;
    }

    public void addSubParameter(ComplexSubParameter subParameter) {
        m_subParameters.add(subParameter);
    }

    /**
     * Adds an entry whose attributes are $names with the $values in the same order.
     */
    public void addSubParameter(String[] names, String... values) throws PssInternalException {
        if(names.length != values.length)
            throw new InfraException(null, "parameter " + getName() + ": " + names.length + " attributes "
                                           + Arrays.asList(names) + " but " + values.length + " values");
        ComplexSubParameter subParameter = new ComplexSubParameter();
        for(int i = 0; i < names.length; i++)
            subParameter.setAttribute(names[i], values[i]);
        m_subParameters.add(subParameter);
    }

    /**
     * The values of attribute $attributeName over all the entries that have it.
     */
    public LinkedList<String> getCrossAttributeValues(String attributeName) {
        LinkedList<String> values = new LinkedList<String>();
        for(ComplexSubParameter subParameter : m_subParameters) {
            ComplexParameterAttribute attribute = subParameter.getAttribute(attributeName);
            if(attribute != null)
                values.add(attribute.getValue());
        }
        return values;
    }

    public LinkedList<Integer> getCrossAttributeValuesAsInteger(String attributeName) throws PssInternalException {
        LinkedList<Integer> values = new LinkedList<Integer>();
        for(ComplexSubParameter subParameter : m_subParameters) {
            Integer value = subParameter.getAttributeValueAsInteger(attributeName, false);
            if(value != null)
                values.add(value);
        }
        return values;
    }

    /**
     * Whether every value of attribute $attributeName is one of $allowedValues.
     */
    public boolean contains(Collection<String> allowedValues, String attributeName) {
        for(String value : getCrossAttributeValues(attributeName)) {
            if(!allowedValues.contains(value))
                return false;
        }
        return true;
    }

    /**
     * Verifies that every entry has exactly the attributes $attributesStructure (any entry when
     * none are given).
     */
    public void validateStructure(String... attributesStructure) throws PssInternalException {
        if(attributesStructure == null || attributesStructure.length == 0)
            return;
        List<String> structure = Arrays.asList(attributesStructure);
        for(ComplexSubParameter subParameter : m_subParameters) {
            boolean valid = subParameter.getSize() == structure.size();
            for(String attributeName : structure)
                valid &= subParameter.getAttribute(attributeName) != null;
            if(!valid) {
                InfraException e = new InfraException(null, "invalid '" + getName() + "' parameter format, each entry should have "
                                                            + structure + " but found (" + subParameter + ")");
                e.setErrorNumber(17875);
                e.setParameter("parameter-name", getName());
                throw e;
            }
        }
    }

    /**
     * Verifies that every entry of this parameter is one of the entries of $allowed.
     */
    public void verifyCollection(ComplexParameter allowed) throws PssInternalException {
        for(ComplexSubParameter subParameter : m_subParameters) {
            if(!allowed.getSubParameters().contains(subParameter))
                throw new InfraException(null, "parameter " + getName() + " value (" + subParameter
                                               + ") should be one of: " + allowed.getValue());
        }
    }

    /**
     * The values of attribute $attributeName, one line per entry, for a script input.
     * 
     * @param mandatory
     *            when true every entry must have the attribute
     */
    public LinkedList<String> toScriptInputLines(String attributeName, boolean mandatory) throws PssInternalException {
        LinkedList<String> lines = new LinkedList<String>();
        for(ComplexSubParameter subParameter : m_subParameters) {
            String value = subParameter.getAttributeValue(attributeName, mandatory);
            if(value != null)
                lines.add(value);
        }
        return lines;
    }

    /**
     * The entries as the UI rowset: a row per entry, holding an element per attribute.
     */
    public Element toUiXmlFormat() {
        Element rowset = new Element("rowset");
        for(ComplexSubParameter subParameter : m_subParameters) {
            Element row = new Element("row");
            for(ComplexParameterAttribute attribute : subParameter.getAttributes())
                row.addContent(new Element(attribute.getName()).setText(attribute.getValue()));
            rowset.addContent(row);
        }
        return rowset;
    }

    /**
     * The parameter as a UI collection: the entries as the detected rows, the $defaults of the
     * attributes $names as the selected row, and whether the field is enabled.
     * 
     * @param isCleaned
     *            when true the selected rows are removed from the detected ones
     */
    public Element toCollectionXmlFormat(Parameters defaults, boolean isCleaned, String[] names, boolean enabled) throws PssInternalException {
        DetectorParametersConnections connections = new DetectorParametersConnections();
        for(String name : names)
            connections.addImmediateConnection(name);

        Element detected = new Element(UiResponseFormatter.DETECTED);
        detected.addContent(toUiXmlFormat());

        Element selected = null;
        if(defaults != null)
            selected = CollectionEntryDetect.getSelectedSection(connections, defaults, detected, isCleaned);

        return UiResponseFormatter.getCombinedResponse(getName(), selected, detected, enabled);
    }

    /**
     * The parameter as a registry branch named after it.
     */
    public Element toRegistryXmlFormat() {
        Element branch = new Element(getName());
        int index = 1;
        for(ComplexSubParameter subParameter : m_subParameters) {
            Element subXml = new Element(REGISTRY_SUB_PARAMETER + index++);
            for(ComplexParameterAttribute attribute : subParameter.getAttributes())
                subXml.addContent(new Element(attribute.getName()).setText(attribute.getValue()));
            branch.addContent(subXml);
        }
        return branch;
    }

    /**
     * The parameter as a parameters XML element with nested entries.
     */
    public Element toXmlNiceFormat() {
        return toXmlNiceFormat(getRootName());
    }

    private Element toXmlNiceFormat(String rootName) {
        Element xml = new Element(rootName);
        xml.setAttribute("name", getName());
        if(m_subParameters.isEmpty())
            xml.setAttribute(ATTRIBUTE_COMPLEX, Boolean.toString(true));
        for(ComplexSubParameter subParameter : m_subParameters) {
            Element subXml = new Element(PARAMETER);
            for(ComplexParameterAttribute attribute : subParameter.getAttributes())
                subXml.setAttribute(attribute.getName(), attribute.getValue());
            xml.addContent(subXml);
        }
        return xml;
    }

    /**
     * In the parameters syntax the entries are written nested, so the parameter is read back as
     * complex; other syntaxes get the flat value.
     */
    @Override
    protected Element toXml(XmlSyntax xmlSyntax, String rootName) throws InfraException {
        if(xmlSyntax instanceof XmlSyntaxParameters)
            return toXmlNiceFormat(rootName);
        return super.toXml(xmlSyntax, rootName);
    }

    /**
     * The flat value, built from the entries.
     */
    @Override
    public String getValue() {
        StringBuilder result = new StringBuilder();
        for(ComplexSubParameter subParameter : m_subParameters) {
            if(result.length() > 0)
                result.append(SUB_PARAMETERS_SEPARATOR);
            result.append(subParameter.toString());
        }
        return result.toString();
    }

    /**
     * Replaces the entries by those of the flat $value.
     */
    @Override
    public void setValue(String value) throws PssInternalException {
        super.setValue(value);
        setSubParameters(value);
    }

    @Override
    public void print(PrintStream out) {
        out.println("+PARAM " + getName() + "=" + getValue());
    }

    @Override
    public void printXml(PrintStream out, boolean cdata) {
        XmlStreamWriter.printXmlElement(out, getName(), getValue(), null, cdata);
    }

    /**
     * A copy whose entries can be changed without changing this parameter.
     */
    @Override
    public Parameter deepClone() throws PssInternalException {
        ComplexParameter cloned = (ComplexParameter) super.deepClone();
        cloned.m_subParameters = new LinkedList<ComplexSubParameter>();
        for(ComplexSubParameter subParameter : m_subParameters)
            cloned.m_subParameters.add(subParameter.deepClone());
        return cloned;
    }
}
