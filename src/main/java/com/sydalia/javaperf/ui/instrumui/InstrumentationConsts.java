/*
 * Element names used to look up the custom and ignore sections of instrumentation config XML and
 * the java-class, class-name and methods entries inside them.
 */
package com.sydalia.javaperf.ui.instrumui;

public class InstrumentationConsts
{
    public static final String CUSTOM_CONFIG_TAG = "custom-config";
    public static final String IGNORE_CONFIG_TAG = "ignore-config";
    
    public static final String CUSTOM_NODE = "Custom";
    public static final String IGNORE_NODE = "Ignore";

    public static final String JAVA_CLASSES_TAG = "java-classes";
    public static final String JAVA_CLASS_TAG = "java-class";
    
    public static final String CLASS_NAME_TAG = "class-name";
    public static final String METHODS_TAG = "methods";
}
