package com.sydalia.pw.sdk;

/**
 * PW SDK constants
 */
public final class Constants {


    // directory where PRODUCTS level files are located
    public static final String BIN_DIR = "products/pw/bin/";
    
    // root directory of PUBLISHED files
    public static final String PLUGIN_PUBLISH_DIR = "products/pw/plug-in/dist_files/"; 
    
    // directory of the transform templates
    public static final String PLUGIN_TMPL_DIR = BIN_DIR;
    
    // directory of plugin registry. ends with a "/" separator  
    public static final String PLUGIN_REGISTRY_DIR = "/registry/external/";

    // directory of plugin etd file. ends with a "/" separator  
    public static final String PLUGIN_ETD_FILE = "/registry/external/etd/";
    
    
}
