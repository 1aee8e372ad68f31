/*
 * Holds one name/value pair, built from typed arguments or from a jdom element. Every constructor
 * path ends in init, which normalizes the name through ServerParameters.fixServerParameterName,
 * can reject a null value, and re-encrypts values whose name contains "-encrypted-password". The
 * pair can be written as XML through an XmlSyntax or sent to a PrintStream. toString masks
 * password values unless debug mode is on. Subclasses change the XML root element through
 * getRootName.
 */
package com.sydalia.infra.parameters;

import com.sydalia.infra.setup.core.server.ServerParameters;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlStreamWriter;
import com.sydalia.shared.util.xml.syntax.XmlSyntax;

import java.io.PrintStream;
import java.io.Serializable;

import org.jdom.Element;

public class Parameter implements Cloneable, Serializable {

    /**
     * A fixed serial id keeps instances serialized under this id readable after the class is
     * recompiled.
     */
    static final long serialVersionUID = 3299612042176491220L;

    protected String m_name;
    protected String m_value;

    /**
     * @param name
     * @param code
     * @throws PssInternalException
     */
    public Parameter(String name, Code code) throws PssInternalException {
        // Goes to the overload that matches the return type of getCode, so the code is stored as
        // text.
        this(name, code.getCode());
    }

    /**
     * @param name
     *            parameter name
     * @param value
     *            parameter value
     * @throws PssInternalException
     */
    public Parameter(String name, int value) throws PssInternalException {
        this(name, Integer.toString(value));
    }

    /**
     * @param name
     * @param value
     * @throws PssInternalException
     */
    public Parameter(String name, double value) throws PssInternalException {
        // Double.toString keeps the fraction, so 100.0 is stored as "100.0", not "100".
        this(name, Double.toString(value));
    }

    /**
     * @param name
     * @param value
     * @throws PssInternalException
     */
    public Parameter(String name, long value) throws PssInternalException {
        this(name, Long.toString(value));
    }

    /**
     * @param name
     * @param value
     * @throws PssInternalException
     */
    public Parameter(String name, boolean value) throws PssInternalException {
        this(name, Boolean.toString(value));
    }

    /**
     * @param name
     * @param value
     * @throws PssInternalException
     *             if value is null
     */
    public Parameter(String name, String value) throws PssInternalException {
        // Validation is on, so a null value throws an InfraException.
        init(name, value, true);
    }

    /**
     * Only the value is checked here; init rejects a null name itself.
     */
    private void validate() throws PssInternalException {
        if(m_value == null)
            throw new InfraException(null, "invalid null value for parameter "
                                           + m_name);
    }

    /**
     * @throws PssInternalException
     *             if the name is missing or the value is null
     */
    public Parameter(Element parameter) throws PssInternalException {
        this(parameter, true);
    }

    /**
     * Reads name and value from the element's attributes or child elements.
     * 
     * @param parameter
     * @param validate
     * @throws PssInternalException
     */
    protected Parameter(Element parameter, boolean validate)
        throws PssInternalException {
        String name = parameter.getAttributeValue("name");
        if(name == null)
            name = parameter.getChildText("name");

        if(name == null)
            throw new InfraException(null,
                                     "missing name attribute for parameter "
                                             + parameter.getName());
        // The value may still be null here; it is rejected only when validate is true.
        String value = getValue(parameter);
        init(name, value, validate);
    }

    /**
     * Takes $name as the name instead of reading one from the element.
     * 
     * @param name
     * @param parameter
     * @param validate
     * @throws PssInternalException
     */
    protected Parameter(String name, Element parameter, boolean validate)
        throws PssInternalException {
        // This caller gives the name, so the element's name attribute and name child are ignored.
        String value = getValue(parameter);
        init(name, value, validate);
    }

    private String getValue(Element parameter) {
        // Same order as for the name: the value attribute first, then the text of a value child.
        String value = parameter.getAttributeValue("value");
        if(value == null)
            value = parameter.getChildText("value");
        return value;
    }

    private void init(String name, String value, boolean validate)
        throws PssInternalException {

        if(name == null)
            throw new InfraException(null, "invalid null parameter ");

        // The name is normalized before the password check below, so that check sees the fixed
        // name.
        m_name = ServerParameters.fixServerParameterName(name);
        m_value = value;

        if(validate)
            validate();

        // An encrypted password is decrypted and then encrypted again with encryptI3Internal, so
        // m_value holds the internal form, not the text given.
        if(m_name.indexOf("-encrypted-password") != -1) {
            String clear = new I3Encrypt().decrypt(m_value);

            m_value = new I3Encrypt().encryptI3Internal(clear);
        }

    }

    /**
     * getter
     * 
     */
    public String getName() {
        return m_name;
    }

    /**
     * getter
     * 
     */
    public String getValue() {
        return m_value;
    }

    public Element toXml(XmlSyntax xmlSyntax) throws InfraException {
        return toXml(xmlSyntax, getRootName());
    }

    /**
     * Subclasses override this hook to change the root element; the default is "parameter".
     */
    protected String getRootName() {
        return "parameter";
    }

    protected Element toXml(XmlSyntax xmlSyntax, String rootName)
        throws InfraException {
        try {
            return xmlSyntax.toXml(getName(), getValue(), rootName);
        } catch (Exception e) {
            // The message uses toString, so a password value stays masked in the exception.
            throw new InfraException(e, "error converting " + this + " to xml");
        }
    }

    @Override
    public String toString() {
        return toString(false);
    }

    public String toString(boolean debugMode) {
        String value = getValue();

        // Names with "-clear-password" or "-encrypted-password" are masked, for example
        // ("db-clear-password",*** password ***). Debug mode shows the stored value.
        if(debugMode == false
           && (m_name.indexOf("-clear-password") != -1
               || m_name.indexOf("-encrypted-password") != -1)) {
            value = "*** password ***";
        }

        return "(" + m_name //
               + ","
               + value
               + ")";
    }

    public void print(PrintStream out) {
        // Unlike toString, this prints the stored value with no masking.
        out.println("+PARAM " + m_name + "=" + m_value);
    }

    public void printXml(PrintStream out, boolean cdata) {
        // The element is named after the parameter name, not "parameter".
        XmlStreamWriter.printXmlElement(out, m_name, m_value, null, cdata);
    }

    public Parameter deepClone() throws PssInternalException {
        try {
            // Parameter implements Cloneable, so Object.clone makes a copy whose String fields
            // point to the same strings.
            return (Parameter)clone();
        } catch (Exception e) {
            throw new InfraException(e, "internal error - we should not get here");
        }
    }

    /**
     * setter
     * 
     * @throws PssInternalException
     *             if value is null
     */
    public void setValue(String value) throws PssInternalException {
        // The value is stored before the check, so after an exception for null the field holds
        // null. setValue also skips the re-encryption that init applies.
        this.m_value = value;
        validate();
    }
}
