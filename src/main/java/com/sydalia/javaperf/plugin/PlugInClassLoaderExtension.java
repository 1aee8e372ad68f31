package com.sydalia.javaperf.plugin;

/**
 * Lets outside code add class loaders that are searched before the plug-in's own classpath.
 */
public interface PlugInClassLoaderExtension {
    /**
     * Return the ClassLoader represented by this extension.
     */
    public ClassLoader getClassLoader();
}
