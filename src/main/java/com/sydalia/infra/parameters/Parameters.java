package com.sydalia.infra.parameters;

import com.sydalia.infra.parameters.complex.ComplexParameter;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.collection.EnhancedSet;
import com.sydalia.shared.util.communication.IpUtil;
import com.sydalia.shared.util.encryption.I3Encrypt;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.string.EnhancedString;
import com.sydalia.shared.util.ui.UiMessage;
import com.sydalia.shared.util.xml.XmlPrinter;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * a collection of named parameters, which can be saved to an xml file and
 * serialized
 */
public class Parameters implements Cloneable, Serializable
{
    /*
     * do not change this number - serialized data written by other versions
     * must stay readable
     */
    static final long serialVersionUID = 6744479387580901881L;
    
    /**
     * the password parameter name should end with this string, if the parameter
     * content should be displayed in clear mode
     */
    public final static String CLEAR = "-clear-password";
    /**
     * the password parameter name should end with this string, if the parameter
     * content should be encrypted for display (and kept encrypted in the xml
     * file)
     */
    public final static String ENCRYPTED = "-encrypted-password";
    /**
     * a default value for a parameter that should be filled by the user - it is
     * meant to make the user type a value
     */
    public final static String NEED_TO_FILL = "--- this field should be updated by the user ---";
    
    public final static String SEPARATOR = ":|;";
    private final static String SEPARATOR_TERMINATION = "SEPSEP";
    
    // the file that the parameters is saved to
    private String                       m_filePath;
    
    // parameters map, keyed by the parameter name
    private HashMap<String, Parameter>   m_parameters     = new HashMap<String, Parameter>();
    
    public void setFilePath(String path)
    {
        m_filePath = path;
    }
    
    /**
     * set the values of the of the incoming parameters
     * 
     * @param parameters
     * @throws PssInternalException
     */
    public void setParameters(Parameters parameters) throws PssInternalException
    {
        // Each parameter passes through setParameter, so password twins in this object are updated
        // as well. update() copies entries directly and skips this step.
        for(Parameter parameter : parameters.m_parameters.values()) {
            setParameter(parameter);
        }
    }
    
    /**
     * The map stores a clone rather than the caller's object, so callers cannot change a stored
     * parameter after it is set.
     */
    private void setParameterWithoutCheck(Parameter parameter) throws PssInternalException
    {
        Parameter cloned = parameter.deepClone();
        m_parameters.put(cloned.getName(),
                cloned);
    }
    
    /**
     * remove all parameters
     */
    public void removeAll()
    {
        m_parameters.clear();
    }
    
    /**
     * remove the matching parameters
     * 
     * @param name
     */
    public void removeParameter(String name)
    {
        m_parameters.remove(name);
    }
    
    /**
     * remove the matching parameters
     * 
     * @param prefix
     */
    public void removeParametersByPrefix(String prefix)
    {
        LinkedList<String> toRemove = new LinkedList<String>();
        for(String name : m_parameters.keySet()) {
            // Matching names are gathered first and removed afterwards. Removing them inside the
            // loop over keySet would throw ConcurrentModificationException.
            if(name.startsWith(prefix)) {
                toRemove.add(name);
            }
        }
        for(String name : toRemove) {
            removeParameter(name);
        }
    }
    
    /**
     * delete existing parameter with the same name as the incoming and create it
     * with the appropriate type and value
     * 
     * @param name
     * @param value
     * @throws PssInternalException
     */
    public void setParameter(String name,
                             String value) throws PssInternalException
    {
        setParameter(new Parameter(name,
                value));
    }
    
    public void setParameterIfNotSet(String name,
                                     String value) throws PssInternalException
    {
        // The lookup goes through getParameter, so a password that exists only in its twin form
        // counts as already set.
        if(getParameter(name,
                false) == null) {
            setParameter(new Parameter(name,
                    value));
        }
    }
    
    /**
     * see the string version of setParameter for the details
     */
    public void setParameter(String name,
                             Code code) throws PssInternalException
    {
        setParameter(new Parameter(name,
                code.getCode()));
    }
    
    /**
     * see the string version of setParameter for the details
     */
    public void setParameter(String name,
                             int value) throws PssInternalException
    {
        setParameter(new Parameter(name,
                value));
    }
    
    /**
     * see the string version of setParameter for the details
     */
    public void setParameter(String name,
                             double value) throws PssInternalException
    {
        setParameter(new Parameter(name,
                value));
    }
    
    /**
     * see the string version of setParameter for the details
     */
    public void setParameter(String name,
                             long value) throws PssInternalException
    {
        setParameter(new Parameter(name,
                value));
    }
    
    /**
     * see the string version of setParameter for the details
     */
    public void setParameter(String name,
                             boolean value) throws PssInternalException
    {
        setParameter(new Parameter(name,
                value));
    }
    
    /**
     * Write the Parameters to a file.
     * This file itself wouldn't become the default file of the parameters.
     * 
     * @param fileName
     *            - name of a file, that must be saved
     * @exception PssInternalException
     */
    public void saveToFile(String fileName) throws PssInternalException
    {
        // m_filePath is not changed here, so saveToFile() still writes to the earlier path.
        new XmlPrinter(ParametersXml.toXml(this)).print(fileName);
    }
    
    /**
     * Write the Parameters to its last filePath
     * 
     * @exception PssInternalException
     */
    public void saveToFile() throws PssInternalException
    {
        new XmlPrinter(ParametersXml.toXml(this)).print(m_filePath);
    }
    
    public ComplexParameter getParameterVerifyComplex(String name,
                                                      boolean mandatory,
                                                      String... attributesStructure) throws PssInternalException
    {
        // The validation runs first, so the cast below only happens on a ComplexParameter or on
        // null.
        validateComplex(name,
                mandatory,
                attributesStructure);
        Parameter parameter = getParameter(name,
                mandatory);
        return (ComplexParameter) parameter;
    }
    
    /**
     * return the parameter if exists <br>
     * 
     * @param name
     *            - name of the parameter
     * @param mandatory
     *            - is the parameter mandatory
     * @return <code>Parameter</code> object if exists
     * @exception PssInternalException
     *                if <code>mandatory</code> is <code>true</code> and the
     *                parameter is absent
     */
    public Parameter getParameter(String name,
                                  boolean mandatory) throws PssInternalException
    {
        // A name containing either password suffix is answered from whichever form is stored. The
        // missing form is derived from the stored one and cached, so a read can add an entry to
        // the map.
        if(name.indexOf(ENCRYPTED) != -1) {
            return getParameterEncrypted(name,
                    mandatory);
        }
        
        if(name.indexOf(CLEAR) != -1) {
            return getParameterClear(name,
                    mandatory);
        }
        
        return getParameterWithoutCheck(name,
                mandatory);
        
    }
    
    private Parameter getParameterEncrypted(String encryptedName,
                                            boolean mandatory) throws PssInternalException
    {
        // Both the clear and the encrypted name are worked out from the same requested name. Each
        // lookup then uses its own exact key.
        String clearName = getClearParameterName(encryptedName);
        encryptedName = getEncryptedParameterName(encryptedName);
        
        Parameter parameter = getParameterWithoutCheck(encryptedName,
                false);
        if(parameter != null) {
            return parameter;
        }
        parameter = getParameterWithoutCheck(clearName,
                false);
        if(parameter == null) {
            if(mandatory) {
                throw new InfraException(null,
                        "one of " + encryptedName + " or " + clearName + " must be supplied");
            } else
                return null;
        }
        
        String value = parameter.getValue();
        // This path uses encryptI3Internal, while setParameter mirrors with encrypt. The two calls
        // are different, so changing either one can make the cached and mirrored encrypted values
        // disagree.
        value = new I3Encrypt().encryptI3Internal(value);
        Parameter other = new Parameter(encryptedName,
                value);
        // This goes through setParameter, so a matching clear parameter, which exists here, is
        // rewritten from the new encrypted value.
        setParameter(other);
        return other;
        
    }
    
    private Parameter getParameterClear(String encryptedName,
                                        boolean mandatory) throws PssInternalException
    {
        String clearName = getClearParameterName(encryptedName);
        encryptedName = getEncryptedParameterName(encryptedName);
        Parameter parameter = getParameterWithoutCheck(clearName,
                false);
        if(parameter != null) {
            return parameter;
        }
        parameter = getParameterWithoutCheck(encryptedName,
                false);
        if(parameter == null) {
            if(mandatory) {
                throw new InfraException(null,
                        "one of " + encryptedName + " or " + clearName + " must be supplied");
            } else
                return null;
        }
        
        String value = parameter.getValue();
        value = new I3Encrypt().decrypt(value);
        Parameter other = new Parameter(clearName,
                value);
        // The decrypted value is cached under the clear name. setParameter then re-encrypts it
        // into the existing encrypted entry.
        setParameter(other);
        return other;
    }
    
    /**
     * @see getParameterValue function
     */
    public String getPasswordParameterValueAsEncrypted(String name,
                                                       boolean mandatory) throws PssInternalException
    {
        String encryptedName = getEncryptedParameterName(name);
        Parameter parameter = getParameter(encryptedName,
                mandatory);
        if(parameter == null) {
            return null;
        }
        return parameter.getValue();
    }
    
    /**
     * @see getParameterValue function
     */
    public String getPasswordParameterValueAsClear(String name,
                                                   boolean mandatory) throws PssInternalException
    {
        String clearName = getClearParameterName(name);
        Parameter parameter = getParameter(clearName,
                mandatory);
        if(parameter == null) {
            return null;
        }
        return parameter.getValue();
    }
    
    /**
     * return the parameter if exists <br>
     * 
     * @param name
     *            - name of the parameter
     * @param mandatory
     *            - is the parameter mandatory
     * @return <code>Parameter</code> object if exists
     * @exception PssInternalException
     *                if <code>mandatory</code> is <code>true</code> and the
     *                parameter is absent
     */
    public Parameter getParameterWithoutCheck(String name,
                                              boolean mandatory) throws PssInternalException
    {
        Parameter parameter = m_parameters.get(name);
        
        if(mandatory && parameter == null) {
            InfraException e = new InfraException(null,
                    "parameter " + name + " missing");
            e.setErrorNumber(17600);
            e.setParameter("name",
                    name);
            e.setCloseGui(true);
            throw e;
        }
        
        return parameter;
    }
    
    /**
     * not return exception if parameter is absent
     */
    public Parameter getParameterNotMandatory(String name)
    {
        return m_parameters.get(name);
    }
    
    /**
     * get the numeric value of a parameter
     * 
     * @param name
     * @param mandatory
     * @return
     * @throws PssInternalException
     */
    public Integer getParameterValueAsInteger(String name,
                                              boolean mandatory) throws PssInternalException
    {
        String value = getParameterValue(name,
                mandatory);
        
        // A missing optional parameter gives null rather than an exception. A value that is not a
        // number throws NumberFormatException from the Integer constructor.
        if(value == null) {
            return null;
        }
        return new Integer(value);
    }
    
    /**
     * get the numeric value of a parameter, with a default value if the
     * parameter do not exists
     * (we make no assumption but what is written - if the value is not
     * by any reason integer - we'll got a java exception)
     * @param name
     * @param defaultValue
     * @return
     * @throws PssInternalException
     */
    public int getParameterValueAsIntegerWithDefault(String name,
                                              int defaultValue) throws PssInternalException
    {
        String value = getParameterValue(name,
                false);
        
        if(value == null) {
            return defaultValue;
        }
        return new Integer(value);
    }
    
    /**
     * get the numeric value of a parameter
     * 
     * @param name
     * @param mandatory
     * @return
     * @throws PssInternalException
     */
    public Long getParameterValueAsLong(String name,
                                        boolean mandatory) throws PssInternalException
    {
        String value = getParameterValue(name,
                mandatory);
        if(value == null) {
            return null;
        }
        return new Long(value);
    }
    
    /**
     * get the boolean value of a parameter
     * 
     * @param name
     * @param mandatory
     * @return
     * @throws PssInternalException
     */
    public Boolean getParameterValueAsBoolean(String name,
                                              boolean mandatory) throws PssInternalException
    {
        
        String value = getParameterValue(name,
                mandatory);
        if(value == null) {
            return null;
        }
        // The check ignores case, because validateCollection is called with caseSensitive false.
        // The Boolean constructor also ignores case, so "TRUE" is read as true.
        validateBoolean(name,
                true);
        return new Boolean(value);
    }
    
    /**
     * get the boolean parameter with a default value
     * - if the parameter is not found - it's default value to be returned
     * @param name
     * @param defaultValue
     * @return
     * @throws PssInternalException
     */
    public boolean getParameterValueAsBooleanWithDefault(String name,
                                                  boolean defaultValue) throws PssInternalException
    {
        
        String value = getParameterValue(name,
                false);
        if(value == null) {
            return defaultValue;
        }
        // This validation runs only when a value exists, so an absent parameter still falls back
        // to the default.
        validateBoolean(name,
                true);
        return new Boolean(value);
        }
    
    /**
     * check if the parameter's value is contained in a collection of strings
     * 
     * @param parameterName
     * @param mandatory
     * @param allowedValues
     * @param caseSensitive
     * @throws PssInternalException
     */
    public void validateCollection(String parameterName,
                                   boolean mandatory,
                                   Collection<String> allowedValues,
                                   boolean caseSensitive) throws PssInternalException
    {
        String value = getParameterValue(parameterName,
                mandatory);
        if(value == null) {
            return;
        }
        // When caseSensitive is false, "Yes" matches an allowed value "yes".
        if(new EnhancedSet<String>(allowedValues).contains(value,
                caseSensitive)) {
            return;
        }
        String values = new EnhancedSet<String>(allowedValues).toNiceString(" | ");
        throw new InfraException(null,
                "parameter " + parameterName + " value (" + value
                        + ") should be one of: " + values);
    }
    
    /**
     * check if the value is a boolean value
     * 
     * @param parameterName
     * @param mandatory
     * @throws PssInternalException
     */
    public void validateBoolean(String parameterName,
                                boolean mandatory) throws PssInternalException
    {
        
        LinkedList<String> allowed = new LinkedList<String>();
        allowed.add(new Boolean(true).toString());
        allowed.add(new Boolean(false).toString());
        validateCollection(parameterName,
                mandatory,
                allowed,
                false);
    }
    
    /**
     * return the content of the parameters set
     * 
     * @return
     */
    public HashMap<String, Parameter> getParameters()
    {
        // The live map is returned, not a copy. Changes made by the caller go straight into this
        // object and skip the clone and password handling.
        return m_parameters;
    }
    
    /**
     * get the parameters as a map of names to values
     * 
     * @return
     * @see produceFromJre14
     */
    public HashMap<String, String> getSimpleMap() throws PssInternalException
    {
        HashMap<String, String> map = new HashMap<String, String>();
        for(Parameter parameter : m_parameters.values()) {
            map.put(parameter.getName(),
                    parameter.getValue());
        }
        return map;
    }
    
    public Hashtable<String, String> getJre14Parameters()
    {
        Hashtable<String, String> parameters = new Hashtable<String, String>();
        for(Parameter parameter : m_parameters.values()) {
            parameters.put(parameter.getName(),
                    parameter.getValue());
        }
        return parameters;
    }
    
    /**
     * get a memory copy of the object
     * 
     * @return
     * @throws PssInternalException
     */
    public Parameters deepClone() throws PssInternalException
    {
        Parameters cloned = null;
        try {
            cloned = (Parameters) clone();
        } catch (Exception e) {
            throw new InfraException(e,
                    "internal error - we should not get here");
        }
        // clone() is shallow, so the map is replaced here. Without this step the copy and the
        // original would share the same map.
        cloned.m_parameters = new HashMap<String, Parameter>();
        for(Parameter parameter : this.m_parameters.values()) {
            // setParameter clones each parameter again on insertion. The clone made here is
            // therefore an extra copy.
            cloned.setParameter(parameter.deepClone());
        }
        return cloned;
    }
    
    /**
     * compare the parameters - if they refer to the same set of data
     * 
     * @param other
     * @return
     */
    public boolean equals(Parameters other,
                          boolean compareOnlyExisting) throws PssInternalException
    {
        // compare first the original to the other
        if(!equalsFirstToSecond(this,
                other)) {
            return false;
        }
        // compare only the existing parameters on the original
        if(compareOnlyExisting) {
            return true;
        }
        
        // compare the other to the original
        if(!equalsFirstToSecond(other,
                this)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * compare the first with the second
     * 
     * @param first
     * @param second
     * @return
     * @throws PssInternalException
     */
    private boolean equalsFirstToSecond(Parameters first,
                                        Parameters second) throws PssInternalException
    {
        // go over one set of parameters
        for(String firstParameterName : first.getParameters().keySet()) {
            // make sure that the other parameter set contains the parameter
            Parameter secondParameter = second.getParameter(firstParameterName,
                    false);
            if(secondParameter == null) {
                return false;
            }
            
            // different values
            String firstValue = first.getParameterValue(firstParameterName,
                    true);
            String secondValue = secondParameter.getValue();
            if(firstValue == null) {
                if(secondValue != null) {
                    return false;
                }
            } else {
                if(secondValue == null) {
                    return false;
                }
                
                if(!firstValue.equals(secondValue)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * copy all the parameters of the other into this, replacing those with the
     * same name
     */
    public void update(Parameters others)
    {
        // Entries are copied by reference without cloning or mirroring password twins. After this
        // call both objects share the same Parameter instances.
        m_parameters.putAll(others.m_parameters);
    }
    
    /**
     * get the parameter names in sorted order
     * 
     * @return
     */
    public LinkedList<String> getOrdered()
    {
        LinkedList<String> ordered = new LinkedList<String>();
        for(Parameter parameter : m_parameters.values()) {
            ordered.add(parameter.getName());
        }
        // The names are sorted so that text, XML and separator output come out in a stable order
        // regardless of HashMap order.
        Collections.sort(ordered);
        return ordered;
    }
    
    @Override
    public String toString()
    {
        return toString(false);
    }
    
    public String toString(boolean debugMode)
    {
        boolean first = true;
        String result = "";
        for(String name : getOrdered()) {
            // no new line before the first parameter
            if(first) {
                first = false;
            } else {
                // add new line in the beginning of the line
                result += "\n";
            }
            
            Parameter parameter = m_parameters.get(name);
            
            result += parameter.toString(debugMode);
        }
        return result;
    }
    
    public int size()
    {
        return m_parameters.size();
    }
    
    /**
     * print the content of the object for debug purposes
     * 
     * @param out
     */
    public void print(PrintStream out)
    {
        for(Parameter parameter : m_parameters.values()) {
            parameter.print(out);
        }
    }
    
    /**
     * print the content of the object in XML format for debug purposes
     * 
     * @param out
     */
    public void printXml(PrintStream out,
                         Set<String> cdataElements)
    {
        boolean cdata;
        for(Parameter parameter : m_parameters.values()) {
            cdata = false;
            // A null set means nothing is written as CDATA.
            if(cdataElements != null && cdataElements.contains(parameter.getName())) {
                cdata = true;
            }
            parameter.printXml(out,
                    cdata);
        }
    }
    
    /**
     * generate a Parameters object from hash table of strings - for a possible
     * compatibility with a jre14
     * 
     * @param map
     * @return
     */
    public static Parameters produceFromJre14(HashMap<String, String> map) throws PssInternalException
    {
        if(map == null) {
            return null;
        }
        Parameters parameters = new Parameters();
        for(String key : map.keySet()) {
            String value = map.get(key);
            parameters.setParameter(key,
                    value);
        }
        return parameters;
    }
    
    public void toXmlFile(String fileName) throws PssInternalException
    {
        new XmlPrinter(ParametersXml.toXml(this)).print(fileName);
    }
    
    /**
     * translating the parameters into string, using shifting separators
     * as the best way to avoid collision of using the same letters in the
     * parameters names and/or values
     * 
     * @param isForDb if true, protection from quote character will happen
     * @return
     */
    public String toStringWithSeparator(boolean isForDb)
    {
        String separator = SEPARATOR;
        String separatorQuote = "__";
        // The separator is wrapped in "__" on both sides until no name or value contains it. For
        // example, if a value holds ":|;", the next candidate is "__:|;__", then "____:|;____",
        // and so on. The loop ends once the candidate is longer than every name and value.
        while(isSeparatorFound(separator)) {
            separator = separatorQuote + separator + separatorQuote;
        }
        String result = toStringWithSeparator(separator);
        if(isForDb) {
            result = new EnhancedString(result).replaceAll("'",
                    "''");
        }
        return result;
    }
    
    /**
     * is the <code>separator</code> found in the parameters names or values
     * 
     * @param separator
     * @return
     */
    private boolean isSeparatorFound(String separator)
    {
        for(Parameter parameter : m_parameters.values()) {
            if(parameter.getName().contains(separator)) {
                return true;
            }
            
            if(parameter.getValue().contains(separator)) {
                return true;
            }
            
        }
        return false;
    }
    
    /**
     * return string represents all the parameters, ordered by name, and
     * separated by the separator
     * 
     * @param separator
     * @return
     */
    private String toStringWithSeparator(String separator)
    {
        StringBuilder result = new StringBuilder();
        // The separator is written first and SEPSEP right after it, so the reader can recover the
        // separator. A name or value containing SEPSEP would move that split point, because
        // isSeparatorFound only checks the separator itself.
        result.append(separator + SEPARATOR_TERMINATION);
        for(String name : getOrdered()) {
            Parameter parameter = m_parameters.get(name);
            // Each entry is name, separator, value, separator, so every field, including the last,
            // ends with a separator. getNextParameter depends on that trailing separator to find
            // the end of each value.
            result.append(parameter.getName() + separator + parameter.getValue()
                    + separator);
        }
        return result.toString();
    }
    
    /**
     * translate the results of toStringWithSeparator function to the object form
     * 
     * @param data
     * @return
     * @throws PssInternalException
     */
    
    public static Parameters fromStringWithSeparator(String data) throws PssInternalException
    {
        // Every failure, including the index exceptions from a truncated string, is wrapped in a
        // single exception that carries the full input text.
        try {
            return fromStringWithSeparatorWorker(data);
        } catch (Exception e) {
            throw new InfraException(e,
                    "error parsing parameters:\n" + data);
        }
    }
    
    private static Parameters fromStringWithSeparatorWorker(String data) throws PssInternalException
    {
        // The leading text up to the first SEPSEP is the separator that was chosen when writing,
        // so the reader never has to guess it. For example "__:|;__SEPSEPa__:|;__1__:|;__" yields
        // the separator "__:|;__" and one parameter, a=1.
        int position = data.indexOf(SEPARATOR_TERMINATION);
        if(position == -1) {
            throw new InfraException(null,
                    "corrupted parameters - missing separator");
        }
        
        String separator = data.substring(0,
                position);
        
        Parameters parameters = new Parameters();
        position += SEPARATOR_TERMINATION.length();
        do {
            position = getNextParameter(data,
                    position,
                    parameters,
                    separator);
        } while (position != -1);
        return parameters;
    }
    
    private static int getNextParameter(String data,
                                        int startPosition,
                                        Parameters parameters,
                                        String separator) throws PssInternalException
    {
        // The stream ends exactly after the last trailing separator. An empty parameter set
        // therefore produces no entries and returns at once.
        if(startPosition == data.length()) {
            return -1;
        }
        int nextPosition = data.indexOf(separator,
                startPosition);
        if(nextPosition == -1) {
            throw new InfraException(null,
                    "corrupted parameters - missing parameter name at position "
                            + startPosition);
        }
        
        String name = data.substring(startPosition,
                nextPosition);
        startPosition = nextPosition + separator.length();
        
        nextPosition = data.indexOf(separator,
                startPosition);
        if(nextPosition == -1) {
            throw new InfraException(null,
                    "corrupted parameters - missing parameter value at position "
                            + startPosition);
        }
        String value = data.substring(startPosition,
                nextPosition);
        // This moves past the separator that closes the value. The returned position is where the
        // next name starts, or the data length once everything has been read.
        nextPosition += separator.length();
        
        parameters.setParameter(name,
                value);
        return nextPosition;
    }
    
    public LinkedList<String> getParametersNamesWithInfix(String infix)
    {
        LinkedList<String> names = new LinkedList<String>();
        for(Iterator<String> parameters = getParameters().keySet().iterator(); parameters.hasNext();) {
            String name = parameters.next();
            if(name.indexOf(infix) != -1) {
                names.add(name);
            }
        }
        return names;
        
    }
    
    /**
     * calling this method will prevent transmitting
     * empty strings between Parameters object
     * @param parameterName
     * @throws PssInternalException
     */
    public void validateNotEmpty(String parameterName) throws PssInternalException
    {
        validateNotEmpty(parameterName,
                true);
    }
    
    /**
     * calling this method will prevent transmitting
     * empty strings between Parameters object
     * @param parameterName
     * @param mandatory
     * @throws PssInternalException
     */
    public void validateNotEmpty(String parameterName,
                                 boolean mandatory) throws PssInternalException
    {
        String value = getParameterValue(parameterName,
                mandatory);
        // An absent optional parameter gives null, and null is treated as empty here. This means
        // even a non-mandatory call throws when the parameter is missing.
        if(new EnhancedString(value).isEmptyOrNull()) {
            InfraException setupException = new InfraException(null,
                    "value must be supplied for parameter " + parameterName);
            setupException.setErrorNumber(17580);
            setupException.setParameter("parameter",
                    parameterName);
            throw setupException;
        }
    }
    
    public void validateComplex(String parameterName,
                                boolean isMandatory,
                                String... attributesStructure) throws PssInternalException
    {
        Parameter parameter = getParameter(parameterName,
                isMandatory);
        if(parameter == null) {
            return;
        }
        
        if(!(parameter instanceof ComplexParameter)) {
            InfraException e = new InfraException(null,
                    "invalid '" + parameterName + "' parameter format");
            e.setErrorNumber(17875);
            e.setParameter("parameter-name",
                    parameter.getName());
            throw e;
        }
        ComplexParameter complexParameter = (ComplexParameter) parameter;
        complexParameter.validateStructure(attributesStructure);
    }
    
    public int validateInteger(String parameterName) throws PssInternalException
    {
        // Only NumberFormatException is turned into error 17664. A missing parameter throws the
        // mandatory exception from getParameterValue instead.
        try {
            return getParameterValueAsInteger(parameterName,
                    true);
        } catch (NumberFormatException e) {
            InfraException setupException = new InfraException(e,
                    "not valid number");
            setupException.setErrorNumber(17664);
            setupException.setParameter("parameter",
                    parameterName);
            throw setupException;
        }
    }
    
    public void validateIntegerWithMinimumValue(String parameterName,
                                                int minimumValue) throws PssInternalException
    {
        int value = validateInteger(parameterName);
        if(value >= minimumValue) {
            return;
        }
        
        InfraException setupException = new InfraException(
                17695,
                "parameter is less than the minimum");
        setupException.setParameter("parameter",
                parameterName);
        setupException.setParameter("minimum-value",
                minimumValue);
        throw setupException;
    }
    
    public void validatePort(String parameterName,
                             boolean mandatory) throws PssInternalException
    {
        String value = getParameterValue(parameterName,
                mandatory);
        if(value == null) {
            return;
        }
        // The call throws if the value is not an integer, so the parse on the next line cannot
        // fail.
        validateInteger(parameterName);
        int port = Integer.parseInt(value);
        IpUtil.validatePort(port);
    }
    
    public void validateLength(String parameterName,
                               boolean mandatory,
                               int length) throws PssInternalException
    {
        String value = getParameterValue(parameterName,
                mandatory);
        if(value == null) {
            return;
        }
        // The limit is inclusive. With length 10, a value of 10 characters passes and a value of
        // 11 fails.
        if(value.length() > length) {
            Parameters uiMessageParameters = new Parameters();
            uiMessageParameters.setParameter("parameter",
                    parameterName);
            uiMessageParameters.setParameter("length",
                    length);
            
            throw new InfraException(new UiMessage(17628,
                    uiMessageParameters));
            
        }
    }
    
    public void validateEnglishAlphaNumeric(String parameterName,
                                            String additionalCharacters,
                                            boolean mandatory) throws PssInternalException
    {
        String value = getParameterValue(parameterName,
                mandatory);
        if(value != null) {
            if(!new EnhancedString(value).isEnglishAlphaNumeric(additionalCharacters)) {
                InfraException e = new InfraException(null,
                        "invalid parameter");
                e.setParameter("parameter",
                        parameterName);
                // A null set of extra characters gives error 17663. Otherwise the error is 17666
                // and it carries the allowed extras.
                if(additionalCharacters == null) {
                    e.setErrorNumber(17663);
                } else {
                    e.setErrorNumber(17666);
                    e.setParameter("additional",
                            additionalCharacters);
                }
                
                throw e;
            }
        }
    }
    
    /**
     * validate if the value should be one of the set
     * 
     * @param parameterName
     * @param mandatory
     * @param allowedValues
     * @throws PssInternalException
     */
    public void validateCollection(String parameterName,
                                   boolean mandatory,
                                   Collection<String> allowedValues,
                                   String attributeName) throws PssInternalException
    {
        // An empty or absent parameter passes without checking whether it is mandatory.
        if(ComplexParameter.isEmpty(this,
                parameterName)) {
            return;
        }
        
        // The cast assumes the stored parameter is a ComplexParameter. Any other type throws
        // ClassCastException.
        ComplexParameter complexParameter = (ComplexParameter) getParameter(parameterName,
                mandatory);
        if(complexParameter.contains(allowedValues,
                attributeName)) {
            return;
        }
        String values = new EnhancedSet<String>(allowedValues).toNiceString(" | ");
        throw new InfraException(null,
                "parameter " + attributeName + " value should be one of " + values);
    }
    
    /**
     * get the parameter value
     * 
     * @param name
     *            - name of the parameter
     * @param mandatory
     *            - is the parameter mandatory
     * @return the parameter's value, or null if the parameter is absent
     * @exception PssInternalException
     *                if <code>mandatory</code> is <code>true</code> and the
     *                parameter is absent
     */
    public String getParameterValue(String name,
                                    boolean mandatory) throws PssInternalException
    {
        Parameter parameter = getParameter(name,
                mandatory);
        
        if(parameter == null) {
            return null;
        }
        
        return parameter.getValue();
    }
    
    public String getParameterValueWithDefault(String name,
                                               Code defaultValue) throws PssInternalException
    {
        return getParameterValueWithDefault(name,
                defaultValue.getCode());
    }
    
    /**
     * return the parameter's value if exist, other return the default value
     * 
     * @param name
     * @param defaultValue
     * @return
     * @throws PssInternalException
     */
    public String getParameterValueWithDefault(String name,
                                               String defaultValue) throws PssInternalException
    {
        String result = getParameterValue(name,
                false);
        if(result == null) {
            result = defaultValue;
        }
        return result;
    }
    
    /*
     * if the name contains -encrypted-password, return the matching
     * -clear-password name, otherwise return the name as is
     */
    public static String getClearParameterName(String encryptedParameterName) throws PssInternalException
    {
        // The name is returned unchanged when it has no encrypted suffix, so a plain name maps to
        // itself.
        if(encryptedParameterName.indexOf(ENCRYPTED) == -1) {
            return encryptedParameterName;
        }
        // Every occurrence is replaced, not only the one at the end of the name.
        String clearName = new EnhancedString(encryptedParameterName).replaceAll(ENCRYPTED,
                CLEAR);
        return clearName;
    }
    
    /*
     * if the name contains -clear-password, return the matching
     * -encrypted-password name, otherwise return the name as is
     */
    public static String getEncryptedParameterName(String clearParameterName) throws PssInternalException
    {
        if(clearParameterName.indexOf(CLEAR) == -1) {
            return clearParameterName;
        }
        String encryptedName = new EnhancedString(clearParameterName).replaceAll(CLEAR,
                ENCRYPTED);
        return encryptedName;
    }
    
    /**
     * insert a parameter
     * 
     * @param parameter
     * @throws PssInternalException
     */
    public void setParameter(Parameter parameter) throws PssInternalException
    {
        // An encrypted and a clear form of the same password can both be stored. When one of them
        // is set and its twin already exists, the twin is rewritten from the new value so the two
        // stay consistent. If the twin is absent, it is not created.
        if(parameter.getName().indexOf(ENCRYPTED) != -1) {
            String clearName = getClearParameterName(parameter.getName());
            if(getParameterWithoutCheck(clearName,
                    false) != null) {
                // The twin is stored through setParameterWithoutCheck rather than setParameter.
                // Calling setParameter would mirror it back onto the parameter that is being set
                // right now.
                Parameter clearParameter = new Parameter(clearName,
                        new I3Encrypt().decrypt(parameter.getValue()));
                setParameterWithoutCheck(clearParameter);
            }
        }
        
        if(parameter.getName().indexOf(CLEAR) != -1) {
            String encryptedName = getEncryptedParameterName(parameter.getName());
            if(getParameter(encryptedName,
                    false) != null) {
                Parameter encryptedParameter = new Parameter(encryptedName,
                        new I3Encrypt().encrypt(parameter.getValue()));
                setParameterWithoutCheck(encryptedParameter);
            }
        }
        
        // The incoming parameter is stored last, so its own value wins under its name. The map
        // keeps a deep clone, which means later changes to the caller's object do not reach the
        // stored copy.
        setParameterWithoutCheck(parameter);
    }
}
