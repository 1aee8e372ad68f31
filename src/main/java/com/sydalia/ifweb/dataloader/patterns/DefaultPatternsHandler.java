/*
 * Turns an input string into a generalized form by passing it through an ordered chain of pattern
 * methods. init first reads a fixed mapping resource that gives each method name the class to
 * build for it. It then walks the entity's methods element, resolves each name through that
 * mapping, loads its patterns and appends it to the chain. applyPatternsMethods tries the chain in
 * configuration order.
 */
package com.sydalia.ifweb.dataloader.patterns;

import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.ConfFactory;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;
import com.sydalia.api.sharedutil.utilities.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Default implementation of the Patterns Handler. This handler uses an ArrayList of Pattern Methods conf objects.
 * The first method that matches the input string determines the result.
 *
 */
public class DefaultPatternsHandler implements PatternsHandlerInterface {

    protected static final String PREFIX = "prefix";
    protected static final String SUFFIX = "suffix";
    protected static final String KEYWORD = "prefix-by-key";
    protected static final String REGULAR_EXP = "regex";
    protected static final String METHOD_TAG = "method";
    protected static final String METHODS_TAG = "methods";
    protected static final String PATTERNS_TAG = "patterns";
    protected static final String METHOD_MAPPING_FILE = "products/www/focalpoint/"
            + "dataloader/resources/pattern_methods_mapping.xml";
    protected AbstractPatternsMethod patternMethod;
    protected ArrayList methodsList;
    protected HashMap methodMapping; // <methodName(String), methodObj (pattern
    // method)>

    public DefaultPatternsHandler() {
    }

    public DefaultPatternsHandler(Conf entityConf) throws Exception {
        init(entityConf);
    }

    public void init(Conf entityConf) throws Exception {
        // The mapping has to be loaded before the entity's methods, because each configured name
        // is looked up in it.
        Conf methodMappingConf = ConfFactory.createXMLConf(METHOD_MAPPING_FILE);
        initMethodMapping(methodMappingConf);

        String methodName = null;
        methodsList = new ArrayList();
        try {
            Iterator methodsItr = entityConf.getConf(METHODS_TAG).getConfs(METHOD_TAG);
            Conf methodConf = null;
            while (methodsItr.hasNext()) {
                methodConf = (Conf) methodsItr.next();
                methodName = methodConf.getString("name");
                // Each name maps to one shared instance, so a name configured twice adds the same
                // object twice, and the second setPatternsList call replaces the first's patterns.
                PatternsMethodInterface method = (PatternsMethodInterface) methodMapping.get(methodName);
                method.setPatternsList(methodConf.getConf(PATTERNS_TAG));
                methodsList.add(method);
            }
        } catch (ConfigurationException ex) {
            // A configuration error stops reading further methods but keeps those already added,
            // so the handler runs with a partial chain.
            Logger.severe("6510052", "<" + METHOD_TAG + ">", ex);
        }
    }

    public String getStringToEdit(String inputString) {
        return inputString;
    }

    protected void initMethodMapping(Conf mappingConf) {
        methodMapping = new HashMap();
        Conf methodsConf = mappingConf.getConf(METHODS_TAG);
        Iterator methodsMapItr = methodsConf.getConfs(METHOD_TAG);
        Conf methodConf = null;
        String methodName = null;
        while (methodsMapItr.hasNext()) {
            methodConf = (Conf) methodsMapItr.next();
            methodName = methodConf.getString("name");
            PatternsMethodInterface methodObject = (PatternsMethodInterface) InstanceFactory.newInstance(methodConf);
            methodMapping.put(methodName, methodObject);
        }
    }

    public String applyPatternsMethods(String inputString) {

        Iterator methodsItr = methodsList.iterator();
        while (methodsItr.hasNext()) {

            PatternsMethodInterface method = (PatternsMethodInterface) methodsItr.next();
            String outputString = method.applyPatternsMethod(inputString);

            // A null result means no match, so the first non-null result wins; with prefix
            // configured before suffix, an input that matches both gets the prefix form.
            if (outputString != null) {
                return outputString;
            }
        }
        // When no method matches, or the chain is empty, the input comes back unchanged.
        return inputString;
    }
}
